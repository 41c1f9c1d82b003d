/*
 * Parses a report of endpoint data, which has no status byte. The id is in bytes 1-2, the point
 * type in 3, the data type in 4, the length in 5-6, and the value starts at byte 7. Byte 0 is not
 * read.
 */
package com.nortator.jinan.iotnetty.datagram;

public class SubUpEndpointDataInInfo {
    private EndpointDataInfo endpointDataInfo;

    public SubUpEndpointDataInInfo(byte[] data){
        if (data == null || data.length < 7) {
            throw new IllegalArgumentException("endpoint data too short");
        }
        int id = (data[2]&0xFF) | ((data[1]&0xFF)<<8);
        int dataLength = (data[6]&0xFF ) | ((data[5]&0xFF)<<8);
        // With exactly 7 bytes, only a length field of 0 passes, giving an empty value.
        if (dataLength > data.length - 7) {
            throw new IllegalArgumentException("endpoint data length exceeds package: " + dataLength);
        }
        byte[] dataVaule = new byte[dataLength];
        for (int i=0;i<dataLength;i++){
            dataVaule[i] = data[i+7];
        }
        endpointDataInfo = new EndpointDataInfo(id,data[3],data[4],dataVaule);
    }
    public EndpointDataInfo getEndpointDataInfo()
    {
        return  endpointDataInfo;
    }
}
