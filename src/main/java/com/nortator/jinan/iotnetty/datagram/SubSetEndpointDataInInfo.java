/*
 * Parses a set-endpoint reply with the same layout as the get reply: status in byte 1, id in bytes
 * 2-3 high byte first, types in bytes 4 and 5, value length in bytes 6-7 and the value from byte
 * 8.
 */
package com.nortator.jinan.iotnetty.datagram;

public class SubSetEndpointDataInInfo {
    private byte status;
    private EndpointDataInfo endpointDataInfo;

    public SubSetEndpointDataInInfo(byte[] data){
        if (data == null || data.length < 8) {
            throw new IllegalArgumentException("endpoint data too short");
        }
        status = data[1];
        int id = (data[3]&0xFF) | ((data[2]&0xFF)<<8);
        int dataLength = (data[7]&0xFF ) | ((data[6]&0xFF)<<8);
        // Rejects a length field larger than the bytes after the 8-byte head, for example 2 with a
        // 9-byte array.
        if (dataLength > data.length - 8) {
            throw new IllegalArgumentException("endpoint data length exceeds package: " + dataLength);
        }
        byte[] dataVaule = new byte[dataLength];
        for (int i=0;i<dataLength;i++){
            dataVaule[i] = data[i+8];
        }
        endpointDataInfo = new EndpointDataInfo(id,data[4],data[5],dataVaule);
    }

    public byte getStatus(){
        return  status;
    }
    public EndpointDataInfo getEndpointDataInfo()
    {
        return  endpointDataInfo;
    }
}
