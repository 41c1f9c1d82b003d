/*
 * Base for handlers of one top-level package command. A subclass fixes its command byte, and
 * processMessage calls process only when the received package carries that command. This lets
 * every handler be offered each package and ignore the ones that are not its own.
 */
package com.nortator.jinan.iotnetty.packagehandler;

import com.nortator.jinan.iotnetty.datagram.MessagePackage;
import com.nortator.jinan.iotnetty.service.JinanService;

import io.netty.channel.ChannelHandlerContext;

public abstract class BaseHandler {
    private JinanService service;
    private MessagePackage messagePackage;
    private byte command;
    private ChannelHandlerContext ctx;

    /**
     * The constructor is package-private, so only subclasses in this package can be built through
     * it.
     */
    BaseHandler(JinanService service, ChannelHandlerContext ctx, MessagePackage messagePackage, byte command) {
        this.service = service;
        this.messagePackage = messagePackage;
        this.command = command;
        this.ctx = ctx;
    }

    public JinanService getService() {
        return service;
    }

    public MessagePackage getMessagePackage() {
        return messagePackage;
    }

    public ChannelHandlerContext getCtx() {
        return ctx;
    }

    public void processMessage() {
        if (this.getMessagePackage().getCommand() == this.command) {
            process();
        }
    }

    public abstract void process();
}
