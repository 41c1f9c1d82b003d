/*
 * Turns the platform's reply to a machine binding request into one of three service notices,
 * chosen by the status byte. Each notice carries an empty data map.
 */
package com.nortator.jinan.iotnetty.packagehandler;

import com.nortator.jinan.iotnetty.datagram.CommandConstant;
import com.nortator.jinan.iotnetty.datagram.MachineBindingInInfo;
import com.nortator.jinan.iotnetty.datagram.MessagePackage;
import com.nortator.jinan.iotnetty.service.JinanService;

import io.netty.channel.ChannelHandlerContext;

import java.util.HashMap;

public class MachineBindingHandler extends BaseHandler {
    public MachineBindingHandler(JinanService service, ChannelHandlerContext ctx, MessagePackage messagePackage) {
        super(service, ctx, messagePackage, CommandConstant.MACHINE_BINDING_OUT);
    }

    @Override
    public void process() {
        MachineBindingInInfo machineBindingInInfo = new MachineBindingInInfo(getMessagePackage().getData());
        if (machineBindingInInfo.getStatus() == 0) {
            getService().notifyMsg("MachineBinding", "ok", "绑定成功", new HashMap<String, String>());
        } else if (machineBindingInInfo.getStatus() == 3) {
            getService().notifyMsg("MachineBinding", "errb", "设备已绑定", new HashMap<String, String>());
        } else {
            getService().notifyMsg("MachineBinding", "err", "绑定失败", new HashMap<String, String>());
        }
    }
}
