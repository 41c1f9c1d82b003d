/*
 * Reads a heartbeat reply with the id in byte 0 and the status in byte 1.
 */
package com.nortator.jinan.iotnetty.datagram;

public class HeartbeatInInfo  extends DatagramBaseInInfo {
    private byte status;

    public HeartbeatInInfo(byte[] data){
        setId(data[0]);
        status = data[1];
    }


    public byte getStatus() {
        return status;
    }
}
