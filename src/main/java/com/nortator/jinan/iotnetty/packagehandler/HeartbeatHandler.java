/*
 * Answers a heartbeat package with a reply that carries the received id and the service's access
 * token. It then records the time and marks the heartbeat as active on the service.
 */
package com.nortator.jinan.iotnetty.packagehandler;

import com.nortator.jinan.iotnetty.datagram.CommandConstant;
import com.nortator.jinan.iotnetty.datagram.HeartbeatInInfo;
import com.nortator.jinan.iotnetty.datagram.HeartbeatOutInfo;
import com.nortator.jinan.iotnetty.datagram.MessagePackage;
import com.nortator.jinan.iotnetty.service.JinanService;

import io.netty.channel.ChannelHandlerContext;

import java.util.Date;

public class HeartbeatHandler extends BaseHandler {
    public HeartbeatHandler(JinanService service, ChannelHandlerContext ctx, MessagePackage messagePackage) {
        super(service, ctx, messagePackage, CommandConstant.HEARTBEAT_OUT);
    }
    @Override
    public void process(){
        // With a null or empty token, nothing is sent, and neither the timestamp nor the flag
        // changes.
        if(getService().getAccessToken()!=null && getService().getAccessToken().length()>0){
            HeartbeatInInfo heartbeatInInfo = new HeartbeatInInfo(getMessagePackage().getData());
            HeartbeatOutInfo heartbeatOutInfo = new HeartbeatOutInfo(heartbeatInInfo.getId(),getService().getAccessToken());
            getCtx().writeAndFlush(heartbeatOutInfo.getMessagePackage().getPackageByteBuf());
            // The time is in epoch milliseconds and is taken after the reply has been queued for
            // writing.
            getService().setLastHeartbeatTime(new Date().getTime());
            getService().setIsHeartbeat(true);
        }
    }
}
