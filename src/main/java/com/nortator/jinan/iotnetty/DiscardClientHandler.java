/*
 * Drives the client side of a channel. It sends a heartbeat through JinanService once the
 * connection becomes active. Each inbound ByteBuf is parsed into one MessagePackage, which is then
 * handed to a fixed list of package handlers in turn. Every handler gets the service, the context
 * and the same parsed package, and processMessage runs on each in list order. Errors inside
 * channelRead0 are printed and swallowed, while exceptions raised through the pipeline close the
 * channel.
 */
package com.nortator.jinan.iotnetty;

import com.nortator.jinan.iotnetty.datagram.MessagePackage;
import com.nortator.jinan.iotnetty.packagehandler.AppSwitchMachineHandler;
import com.nortator.jinan.iotnetty.packagehandler.BaseHandler;
import com.nortator.jinan.iotnetty.packagehandler.HeartbeatHandler;
import com.nortator.jinan.iotnetty.packagehandler.MachineBindingHandler;
import com.nortator.jinan.iotnetty.packagehandler.MachineUnBindingHandler;
import com.nortator.jinan.iotnetty.packagehandler.McuToAppHandler;
import com.nortator.jinan.iotnetty.packagehandler.TransferHandler;
import com.nortator.jinan.iotnetty.service.JinanService;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.ArrayList;
import java.util.List;

public class DiscardClientHandler extends SimpleChannelInboundHandler<Object> {

    JinanService mService;

    public DiscardClientHandler(JinanService service)
    {
        mService  = service;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {

        mService.SendHeartbeat();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        try {
            // The list is rebuilt for every message, so each handler instance sees exactly one
            // package.
            List<BaseHandler> handlerList = new ArrayList<BaseHandler>();

            // A message that is not a ByteBuf fails this cast and lands in the catch below. So
            // does a frame shorter than six bytes, which MessagePackage rejects.
            ByteBuf in = (ByteBuf) msg;

            MessagePackage messagePackage = new MessagePackage(in);

            handlerList.add(new HeartbeatHandler(mService,ctx,messagePackage));
            handlerList.add(new MachineBindingHandler(mService,ctx,messagePackage));
            handlerList.add(new MachineUnBindingHandler(mService,ctx,messagePackage));
            handlerList.add(new McuToAppHandler(mService,ctx,messagePackage));
            handlerList.add(new AppSwitchMachineHandler(mService,ctx,messagePackage));
            handlerList.add(new TransferHandler(mService,ctx,messagePackage));

            // Runs in the order of the adds above. An exception from one handler skips the rest
            // for this message but leaves the channel open.
            for (BaseHandler handler : handlerList) {
                handler.processMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        cause.printStackTrace();
        ctx.close();
    }
}
