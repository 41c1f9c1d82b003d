/*
 * Reads a switch-machine reply: byte 0 is the id and byte 1 the status, so the array must hold at
 * least two bytes.
 */
package com.nortator.jinan.iotnetty.datagram;

public class AppSwitchMachineInInfo extends DatagramBaseInInfo {
    //状态
    private byte status;

    public AppSwitchMachineInInfo(byte[] data){
        setId(data[0]);
        setStatus(data[1]);
    }

    public byte getStatus()
    {
        return  status;
    }

    public void  setStatus(byte status){
        this.status = status;
    }
}
