/*
 * Base for handlers of one MCU sub-command. A subclass passes its sub-command byte, and
 * processMessage runs process only when the first byte of the MCU data equals that byte. process
 * can then use the service, the channel context and the raw bytes.
 */
package com.nortator.jinan.iotnetty.mcupackagehandler;

import com.nortator.jinan.iotnetty.service.JinanService;

import io.netty.channel.ChannelHandlerContext;

public abstract class BaseMcuHandler {
    private JinanService service;
    private byte[] mcuData;
    private byte command;
    private ChannelHandlerContext ctx;

    BaseMcuHandler(JinanService service, ChannelHandlerContext ctx, byte[] mcuData, byte command) {
        this.service = service;
        this.mcuData = mcuData;
        this.command = command;
        this.ctx = ctx;
    }

    public byte[] getMcuData() {
        return mcuData;
    }

    public ChannelHandlerContext getCtx() {
        return ctx;
    }

    public JinanService getService() {
        return service;
    }

    public void processMessage() {
        // An empty mcuData array throws ArrayIndexOutOfBoundsException here, before any process
        // runs.
        if (this.mcuData[0] == this.command) {
            process();
        }
    }

    public abstract void process();
}
