/*
 * Lets BaseHandler tag this handler with the transfer reply code, and on process passes the
 * package content unchanged to the ReceivePacketManage singleton.
 */
package com.nortator.jinan.iotnetty.packagehandler;

import com.nortator.jinan.bena.PacketParse;
import com.nortator.jinan.iotnetty.datagram.MessagePackage;
import com.nortator.jinan.iotnetty.service.JinanService;
import com.nortator.jinan.manage.ReceivePacketManage;

import io.netty.channel.ChannelHandlerContext;

/**
 * Handles package command 0x03: a pass-through frame from the host, handed whole to
 * ReceivePacketManage.
 */
public class TransferHandler extends BaseHandler {
    public TransferHandler(JinanService service, ChannelHandlerContext ctx, MessagePackage messagePackage) {
        super(service, ctx, messagePackage, PacketParse.RET_TRAN_CODE);
    }
    @Override
    public void process(){
        // No check or copy happens here; whatever getPackage() returns reaches dispatchPacket as
        // is.
        ReceivePacketManage.getInstance().dispatchPacket(getMessagePackage().getPackage());
    }
}
