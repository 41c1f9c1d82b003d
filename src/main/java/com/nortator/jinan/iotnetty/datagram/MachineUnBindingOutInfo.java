/*
 * Builds the 29-byte payload for an unbinding request, sent with command MACHINE_UNBIND_IN (0x03),
 * with the same layout as the binding request.
 */
package com.nortator.jinan.iotnetty.datagram;

import com.nortator.jinan.iotnetty.util.BytesUtil;

public class MachineUnBindingOutInfo extends DatagramBaseOutInfo {
    //mac
    private long mac;
    //user
    private String user;
    //产品ID
    private int productId;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public long getMac() {
        return mac;
    }

    public void setMac(long mac) {
        this.mac = mac;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public MachineUnBindingOutInfo(byte id,String mac, String user,String productId) {
        super(id, CommandConstant.MACHINE_UNBIND_IN);
        // Non-decimal mac or product id text throws NumberFormatException here.
        this.mac =Long.parseLong(mac);
        this.user =user;
        this.productId = Integer.parseInt(productId);
    }

    @Override
    public byte[] getDatagram() {
        // Byte 0 is the id and bytes 1 to 16 are zero. The mac ends at byte 24 and the product id
        // ends at byte 28.
        byte [] datagram = new byte[29];
        datagram[0] = getId();
        //adminid 16字节 16
        for (int i=0;i<16;i++){
            datagram[1+i] = 0x00;
        }
        //mac地址
        byte[] macArr = BytesUtil.longToByteArray( mac );
        for (int i=0;i<macArr.length;i++){
            // Element i goes to byte 24 - i, so the BytesUtil array is written back to front with
            // its first element at byte 24.
            datagram[24-i] = macArr[i];
        }
        byte[] productArr = BytesUtil.intToByteArray(productId);
        for (int i=0;i<productArr.length;i++){
            datagram[28-i] = productArr[i];
        }
        return datagram;
    }}
