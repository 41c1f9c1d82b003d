/*
 * Passes every outbound write on to the next handler while holding one lock, so writes from
 * different threads reach the rest of the pipeline one at a time.
 */
package com.nortator.jinan.iotnetty;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 写数据时加锁，串行化所有写操作
 */
public class DelayOutboundHandler extends ChannelOutboundHandlerAdapter {

    /**
     * Static, so one lock is shared by every instance and so by every channel that uses this
     * handler.
     */
    private static Lock lock = new ReentrantLock();

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        lock.lock();
        try {
            super.write(ctx, msg, promise);
        } finally {
            lock.unlock();
        }
    }
}
