package com.nortator.jinan.manage;

import com.nortator.jinan.bena.Host;
import com.nortator.jinan.utils.buffer.WriteBuffer;

public class SendTask {
    public SendTask(WriteBuffer data, PacketListener listener){

    }

    public void sendData(Host host){

    }
}
