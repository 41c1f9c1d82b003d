/*
 * Turns the platform's reply to a machine unbinding request into an ok or err notice on the
 * service. The choice depends on the status byte, and the notice carries an empty data map.
 */
package com.nortator.jinan.iotnetty.packagehandler;

import com.nortator.jinan.iotnetty.datagram.CommandConstant;
import com.nortator.jinan.iotnetty.datagram.MachineUnBindingInInfo;
import com.nortator.jinan.iotnetty.datagram.MessagePackage;
import com.nortator.jinan.iotnetty.service.JinanService;

import io.netty.channel.ChannelHandlerContext;

import java.util.HashMap;

public class MachineUnBindingHandler extends BaseHandler{
    public MachineUnBindingHandler(JinanService service, ChannelHandlerContext ctx, MessagePackage messagePackage) {
        super(service, ctx, messagePackage, CommandConstant.MACHINE_UNBIND_OUT);
    }
    @Override
    public void process(){
        MachineUnBindingInInfo machineUnBindingInInfo = new MachineUnBindingInInfo(getMessagePackage().getData());
        // Only status 0 is ok. Every other value, including 3, is reported as err under the
        // MachineUnBinding tag.
        if (machineUnBindingInInfo.getStatus() == 0) {
            getService().notifyMsg("MachineUnBinding", "ok", "绑定成功",new HashMap<String, String>());
        } else {
            getService().notifyMsg("MachineUnBinding", "err", "绑定失败",new HashMap<String, String>());
        }
    }
}
