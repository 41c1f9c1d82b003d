/*
 * Converts between a framed byte package and its command and payload. A frame is 0xAA, a two-byte
 * length, the command, the payload, an XOR checksum and 0x55.
 */
package com.nortator.jinan.iotnetty.datagram;

import com.nortator.jinan.iotnetty.util.BytesUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class MessagePackage {
    private  byte[] data;
    private  byte command;

    public MessagePackage(ByteBuf msg){
        byte[] data = new byte[msg.readableBytes()];
        // Reads every readable byte, which advances the buffer's reader index to its end.
        msg.readBytes(data);
        if (data.length < 6) {
            throw new IllegalArgumentException("package too short: " + data.length);
        }
        // The command sits at byte 3, and the payload is bytes 4 through length - 3. Example: AA
        // 00 04 01 05 cs 55 gives command 0x01 and payload {0x05}.
        command = data[3];
        this.data = new byte[data.length- 6];
        for (int i=4;i<data.length-2;i++)
        {
            this.data[i-4] =  data[i];
        }
    }
    public MessagePackage(byte command,byte[] data){
        this.data = data;
        this.command =command;
    }

    public byte getCommand() {
        return command;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getPackage(){
        byte[] target = new byte[data.length + 6];
        target[0] = (byte)0xAA;
        // The length field counts the payload plus 3. Example: command 0x20 with payload {0x01}
        // gives length 4, checksum 00^04^20^01 = 0x25, and frame AA 00 04 20 01 25 55.
        int dataLength = data.length+3;
        target[1] = (byte) (dataLength >>> 8);
        target[2] = (byte) dataLength;
        target[3] = this.command;
        // Bytes are sign-extended into the int, but only the low 8 bits survive the cast below, so
        // the result is the plain byte XOR.
        int hash = target[1] ^ target[2] ^command;
        for(int i=0;i<data.length;i++){
            hash = hash ^ data[i];
            target[i+4] = data[i];
        }
        target[target.length -2] = (byte)hash ;
        target[target.length -1] =(byte) 0x55 ;
        return target;
    }

    public ByteBuf getPackageByteBuf(){
        return Unpooled.copiedBuffer(getPackage());
    }

    /**
     * Hex text of the payload only, without the frame.
     */
    public  String getPackageDataString(){
        return  BytesUtil.bytesToHexString( data);
    }
}
