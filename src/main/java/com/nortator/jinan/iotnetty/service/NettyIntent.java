/*
 * Holds four action strings for connecting, disconnecting, checking a session and heartbeats;
 * JinanService itself uses none of them.
 */
package com.nortator.jinan.iotnetty.service;

public class NettyIntent {

    public static final String ACTION_CONNECT_SESSION = "com.nortator.iotclient.ACTION_CONNECT_SESSION";
    public static final String ACTION_DISCONNECT_SESSION = "com.nortator.iotclient.ACTION_DISCONNECT_SESSION";
    public static final String ACTION_CHECK_SESSION = "com.nortator.iotclient.ACTION_CHECK_SESSION";
    public static final String ACTION_HEARTBEAT = "com.nortator.iotclient.ACTION_HEARTBEAT";

}
