/*
 * Handles the platform's reply to an app switch-machine request. It parses the package data and
 * forwards the status byte to the service with an ok or err result.
 */
package com.nortator.jinan.iotnetty.packagehandler;

import com.nortator.jinan.iotnetty.datagram.AppSwitchMachineInInfo;
import com.nortator.jinan.iotnetty.datagram.CommandConstant;
import com.nortator.jinan.iotnetty.datagram.MessagePackage;
import com.nortator.jinan.iotnetty.service.JinanService;

import io.netty.channel.ChannelHandlerContext;

public class AppSwitchMachineHandler extends BaseHandler {
    public AppSwitchMachineHandler(JinanService service, ChannelHandlerContext ctx, MessagePackage messagePackage) {
        super(service, ctx, messagePackage, CommandConstant.APP_SWITCH_MACHINE_OUT);
    }

    @Override
    public void process() {
        AppSwitchMachineInInfo appSwitchMachineInInfo = new AppSwitchMachineInInfo(getMessagePackage().getData());
        // Both branches pass the raw status, so a listener can tell non-zero failure codes apart.
        // Only 0 counts as ok.
        if (appSwitchMachineInInfo.getStatus() == 0) {
            getService().notifyMsgByte("AppSwitchMachine", "ok", "绑定成功",appSwitchMachineInInfo.getStatus());
        } else {
            getService().notifyMsgByte("AppSwitchMachine", "err", "绑定失败",appSwitchMachineInInfo.getStatus());
        }
    }
}
