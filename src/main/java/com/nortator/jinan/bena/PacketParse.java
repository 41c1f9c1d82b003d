/*
 * Checks a received frame and, for a 0x03 response, extracts its payload. The constructor tests
 * the 0xAA head, the 0x55 tail, checkCode, then the length field, and returns at the first failure
 * with isParse false and data and readBuffer null. On success, data holds the payload and
 * readBuffer reads it from the start.
 */
package com.nortator.jinan.bena;

import android.util.Log;

import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.utils.buffer.ReadBuffer;

public class PacketParse {
    public byte[] sourceBuff;
    public byte[] data;
    public static final byte RET_TRAN_CODE = 0x03;
    public byte type;
    public ReadBuffer readBuffer;
    public int len;
    public int msgId;
    public boolean isParse;

    public boolean checkCode(byte[] data){

        return true;
    }
    public PacketParse(byte[] databuff) {
        sourceBuff = databuff;
        isParse = false;
        // 帧头
        if (sourceBuff[0] != (byte) 0xAA) {
            Log.e("PacketParse","帧头格式不对");
            return;
        }
        // 帧尾
        if (sourceBuff[sourceBuff.length - 1] != 0x55) {
            Log.e("PacketParse","帧尾格式不对");
            return;
        }
        // 校验码
        if (!checkCode(sourceBuff)) {
            Log.e("PacketParse","校验码不对");
            return;
        }

        // 长度码
        if (sourceBuff.length < 4) {
            Log.e("PacketParse","长度码不对");
            return;
        }
        // Payload length is the value byte2Short reads at offset 1, less 8; a value below 8 fails
        // the next check.
        len = XlinkUtils.byte2Short(sourceBuff, 1) - 8;
        if (len < 0) {
            Log.e("PacketParse","长度码不对");
            return;
        }
        // 透传请求回应
        if (sourceBuff[3] != RET_TRAN_CODE) {
            // Other command codes return without a log line, so isParse is the only signal callers
            // get.
            return;
        }
        // Keeps arraycopy in bounds. A 20-byte frame with 18 at offset 1 gives len 10, within 11,
        // and copies bytes 9 to 18, stopping before the tail. data[0] therefore repeats type.
        if (sourceBuff.length < 11 || len > sourceBuff.length - 9) {
            Log.e("PacketParse","长度码不对");
            return;
        }
        // 设备类型
        type = sourceBuff[9];
        // A signed byte, so values above 0x7F give a negative msgId.
        msgId = sourceBuff[10];
        data = new byte[len];
        System.arraycopy(sourceBuff, 9, data, 0, len);
        readBuffer = new ReadBuffer(data, 0);
        isParse = true;
    }

    @Override
    public String toString(){
        String string = "··isParse:"+isParse;
        String string2 = "··type:"+String.format("%02X",type);
        String string3 = "··msgId:"+msgId;
        String string4 = "··len:"+len;
        String string5 = "··data:"+ XlinkUtils.getHexBinString(data);
        return string+string2+string3+string4+string5;
    }
}
