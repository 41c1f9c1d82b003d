/*
 * Builds the app heartbeat payload, sent with command HEARTBEAT_APP_IN (0x70): the id, a zero
 * byte, then the token as ASCII.
 */
package com.nortator.jinan.iotnetty.datagram;

import java.nio.charset.StandardCharsets;

public class HeartbeatOutInfo extends DatagramBaseOutInfo {
    private  String token;

    public HeartbeatOutInfo(byte id,String token) {
        super(id,CommandConstant.HEARTBEAT_APP_IN);
        this.token =token;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public byte[] getDatagram() {
        // Characters outside US-ASCII become '?', and a null token throws here. Example: token
        // "ab" gives a 4-byte payload.
        byte[] tokenByteArr = this.token.getBytes( StandardCharsets.US_ASCII );
        byte[] datagram = new byte[2+tokenByteArr.length];
        datagram[0] = getId();
        datagram[1] = 0x00;
        for (int i=0;i<tokenByteArr.length;i++){
            datagram[2 + i] = tokenByteArr[i];
        }
        return datagram;
    }
}
