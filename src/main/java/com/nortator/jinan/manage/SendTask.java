package com.nortator.jinan.manage;

import com.nortator.jinan.bena.Host;
import com.nortator.jinan.iotnetty.service.JinanService;
import com.nortator.jinan.utils.buffer.WriteBuffer;

import io.netty.buffer.Unpooled;

public class SendTask {
    private WriteBuffer data;
    private PacketListener listener;

    public SendTask(WriteBuffer data, PacketListener listener){
        this.data = data;
        this.listener = listener;
    }

    /**
     * Sends the frame over the app's one link (JinanService's channel); the IoT server hands it
     * to the current host. The listener gets 1 when the frame is sent, -1 when there is no link.
     */
    public void sendData(Host host){
        JinanService service = JinanService.getService();
        boolean sent = service != null && service.checkConnection();
        if (sent) {
            service.getChannel().writeAndFlush(Unpooled.wrappedBuffer(data.array()));
        }
        if (listener != null) {
            listener.onReceive(sent ? 1 : -1);
        }
    }
}
