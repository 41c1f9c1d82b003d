/*
 * Parses a binding reply: byte 0 is the id, byte 1 the status, and bytes 2 to 17 are copied into
 * adminInfo.
 */
package com.nortator.jinan.iotnetty.datagram;

public class MachineBindingInInfo  extends DatagramBaseInInfo {
    //状态
    private byte status;
    //用户名数据段
    private byte[] adminInfo;

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public byte[] getAdminInfo() {
        return adminInfo;
    }

    public void setAdminInfo(byte[] adminInfo) {
        this.adminInfo = adminInfo;
    }

    public MachineBindingInInfo(byte[] data){
        setId(data[0]);
        setStatus(data[1]);
        // The array must hold at least 18 bytes or this copy throws
        // ArrayIndexOutOfBoundsException; bytes after index 17 are ignored.
        byte[] userByteArr =new byte[16];
        for (int i=0;i<16;i++)
        {
            userByteArr[i] = data[2+i];
        }
        this.adminInfo = userByteArr;
    }
}
