package com.nortator.jinan.iotnetty.datagram;

/**
 * Base of the datagrams the server sends; byte 0 of each is its id.
 */
public class DatagramBaseInInfo {
    private byte id;

    public DatagramBaseInInfo() {
    }

    public byte getId() {
        return id;
    }

    public void setId(byte id) {
        this.id = id;
    }
}
