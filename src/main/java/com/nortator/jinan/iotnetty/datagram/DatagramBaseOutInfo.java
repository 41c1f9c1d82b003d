/*
 * Base for outgoing messages: it keeps the id and command byte. getMessagePackage pairs the
 * command with the subclass payload from getDatagram, which is rebuilt on every call.
 */
package com.nortator.jinan.iotnetty.datagram;

public abstract class DatagramBaseOutInfo {
    /**
     *   指令
     */
    private byte command;

    private  byte id;

    public DatagramBaseOutInfo(byte id,byte command)
    {
        this.command = command;
        this.id = id;
    }


    public byte getId() {
        return id;
    }

    abstract  public byte[] getDatagram();

    public MessagePackage getMessagePackage(){
        MessagePackage outPackage = new MessagePackage(this.command,getDatagram());
        return outPackage;
    }

}
