/*
 * Unwraps a package relayed from the MCU. It drops the first data byte and offers the rest to the
 * get, set and up endpoint-data handlers. Each of those acts only when the first remaining byte
 * matches its sub-command.
 */
package com.nortator.jinan.iotnetty.packagehandler;

import com.nortator.jinan.iotnetty.datagram.CommandConstant;
import com.nortator.jinan.iotnetty.datagram.MessagePackage;
import com.nortator.jinan.iotnetty.mcupackagehandler.BaseMcuHandler;
import com.nortator.jinan.iotnetty.mcupackagehandler.GetEndpointDataHandler;
import com.nortator.jinan.iotnetty.mcupackagehandler.SetEndpointDataHandler;
import com.nortator.jinan.iotnetty.mcupackagehandler.UpEndpointDataHandler;
import com.nortator.jinan.iotnetty.service.JinanService;

import io.netty.channel.ChannelHandlerContext;

import java.util.ArrayList;
import java.util.List;

public class McuToAppHandler extends BaseHandler {
    public McuToAppHandler(JinanService service, ChannelHandlerContext ctx, MessagePackage messagePackage) {
        super(service, ctx, messagePackage, CommandConstant.MCU_TRANSFER_APP);
    }

    @Override
    public void process() {
        List<BaseMcuHandler> handlerList = new ArrayList<>();
        // MCU payload follows the first byte of the package data
        byte[] packageData = getMessagePackage().getData();
        // Empty package data gives a negative size and throws NegativeArraySizeException. A single
        // byte gives an empty array, and the first MCU handler then throws
        // ArrayIndexOutOfBoundsException when it reads index 0.
        byte[] mcuData = new byte[packageData.length - 1];
        for (int i = 0; i < mcuData.length; i++) {
            mcuData[i] = packageData[i + 1];
        }
        // All three handlers share the same array. For example, data {X, S, P} becomes {S, P}, and
        // each handler compares S with its own sub-command.
        handlerList.add(new GetEndpointDataHandler(getService(), getCtx(), mcuData));
        handlerList.add(new SetEndpointDataHandler(getService(), getCtx(), mcuData));
        handlerList.add(new UpEndpointDataHandler(getService(), getCtx(), mcuData));
        for (BaseMcuHandler handler : handlerList) {
            handler.processMessage();
        }
    }
}
