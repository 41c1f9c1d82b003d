/*
 * Holds one endpoint record: a 16-bit id, a point type, a data type and an optional value. It
 * encodes the record high byte first, either as a 4-byte header for queries or as a full record
 * with a 2-byte length and the value.
 */
package com.nortator.jinan.iotnetty.datagram;

import java.io.Serializable;

public class EndpointDataInfo implements Serializable {

    private  int id;
    private  byte pointType;
    private  byte dataType;
    private  byte[] dataValue;


    //设置包、上报包使用,带数据体
    public EndpointDataInfo(int id,byte pointType,byte dataType,byte[] data){
        this.id = id;
        this.pointType = pointType;
        this.dataType = dataType;
        this.dataValue = data;
    }

    //查询包使用，查询的时候没有数据域
    public EndpointDataInfo(int id,byte pointType,byte dataType){
        this.id = id;
        this.pointType = pointType;
        this.dataType = dataType;
    }


    public int getId() {
        return id;
    }

    public byte getPointType() {
        return pointType;
    }

    public byte getDataType() {
        return dataType;
    }

    public byte[] getDataValue() {
        return dataValue;
    }

    //查询包使用
    public byte[] getHeaderDatagram(){
        // Only the low 16 bits of id are written, high byte first.
        byte[] datagram = new byte[]{
                (byte) (getId() >> 8 & 0xFF),
                (byte) (getId() & 0xFF),
                getPointType(),
                getDataType()
        };
        return datagram;
    }

    public byte[] getDatagram() {
        int dataLength = this.dataValue.length;
        // Example: id 0x0102 with value {0x0A, 0x0B} gives 8 bytes: 01 02, point type, data type,
        // 00 02, 0A 0B.
        byte[] datagram = new byte[dataLength+6];
        datagram[0]  = (byte)( getId() >> 8 & 0xFF );
        datagram[1] = (byte)( getId() & 0xFF );
        datagram[2] = getPointType();
        datagram[3] = getDataType();
        //数据域长度
        datagram[4] = (byte)( dataLength >> 8 & 0xFF );
        datagram[5] = (byte)( dataLength & 0xFF );

        for (int i=0;i<dataLength;i++){
            datagram[6+i] = this.dataValue[i];
        }
        return  datagram;
    }
}
