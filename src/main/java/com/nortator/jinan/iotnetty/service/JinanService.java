package com.nortator.jinan.iotnetty.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.nortator.jinan.iotnetty.DelayOutboundHandler;
import com.nortator.jinan.iotnetty.DiscardClientHandler;
import com.nortator.jinan.iotnetty.datagram.AppSwitchMachineOutInfo;
import com.nortator.jinan.iotnetty.datagram.AppToMcuOutInfo;
import com.nortator.jinan.iotnetty.datagram.EndpointDataInfo;
import com.nortator.jinan.iotnetty.datagram.HeartbeatOutInfo;
import com.nortator.jinan.iotnetty.datagram.MachineBindingOutInfo;
import com.nortator.jinan.iotnetty.datagram.MachineUnBindingOutInfo;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import uuxia.het.com.library.DaemonService;

public class JinanService  extends Service {

    private static final String TAG = "com.nortator.jinan";

    /**
     * Host and port come from system properties; Integer.getInteger falls back to 8990 when the
     * property is missing or not a number.
     */
    static final String SERVER_URL = System.getProperty("jinan.iot.host", "iot.server.example");
    static final int    SERVER_PORT = Integer.getInteger("jinan.iot.port", 8990);



    public static final String ACTION = "common.het.com.library.intent.action.JinanService";

    /**
     * Static, so the bootstrap, group and channel outlive any one instance; they are rebuilt when
     * onCreate runs again after onDestroy.
     */
    private static Bootstrap bootstrap;

    private static NioEventLoopGroup group;

    private static JinanService instanse;
    private static Channel mChannel;


    public static final String NETTY_SERVICE_ACTION = "com.nortator.NETTY_SERVICE_MSG";

    public static  final String NETTY_SERVICE_NET_OFF = "com.nortator.NETTY_SERVICE_NET_OFF";

    public static  final String NETTY_SERVICE_NET_ON = "com.nortator.NETTY_SERVICE_NET_ON";

    /**
     * One thread, so connects requested by connectivity broadcasts run one after another and their
     * blocking sync stays off the receiver's thread.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private static Thread thread;

    private Intent serviceIntent = null;


    /**
     * Null until the first onCreate has run.
     */
    public static JinanService getService() {
        return instanse;
    }

    private ConnectivityManager connectivityManager;
    private NetworkInfo info;

    /**
     * Reset to false on every connect attempt; only setIsHeartbeat sets it true.
     */
    private boolean isHeartbeat   = false; //心跳包
    /**
     * Rolling packet id, raised before each use and wrapped at 127, so ids run 1 to 127 and fit a
     * signed byte: 126 becomes 127, then the next call resets 127 to 0 and sends 1.
     */
    private int id = 0;
    /**
     * Epoch milliseconds; starts at construction and is advanced only by SendHeartbeat.
     */
    private long lastHeartbeatTime = new Date().getTime();


    /**
     * While empty or null, SendHeartbeat sends nothing.
     */
    public  static String accessToken = "";

    //是否已经初始化过
    public static boolean isInit = false;

    /**
     * Guards only the once-only setup in onCreate.
     */
    private static Lock lock = new ReentrantLock();

    private static Lock lockConnect = new ReentrantLock();




    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG,"...JinanService...................onCreate");
        // The static lock and isInit flag make receiver registration, bootstrap setup and daemon
        // start happen once per running service; onDestroy resets isInit, so a service created
        // again sets all of it up anew.
        lock.lock();
        try {
            if (!isInit) {
                isInit = true;
                IntentFilter mFilter = new IntentFilter();
                mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(mReceiver, mFilter);
                instanse = this;
                // One Intent is reused by every notify method; the package restriction keeps its
                // broadcasts inside this app.
                serviceIntent = new Intent();
                serviceIntent.setPackage(getPackageName());
                if (thread == null)
                    thread = new Thread(runnable);
                // The Thread is used only as a Runnable; its run() builds the bootstrap here, before
                // the sticky connectivity broadcast can reach the receiver and connect.
                thread.run();
                DaemonService.startDaemonService(this, JinanService.class, ACTION, getPackageName(), 10);
            }
        }finally {
            lock.unlock();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing isInit and thread lets the next onCreate register the receiver and build a new
        // group and bootstrap, because the shut-down group cannot be reused.
        super.onDestroy();
        unregisterReceiver(mReceiver);
        if (group != null) {
            group.shutdownGracefully();
        }
        executorService.shutdown();
        isInit = false;
        thread = null;

        Log.e(TAG,"...JinanService...................onDestroy");
    }


    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // A fresh group on every run, which is needed because onDestroy shuts the previous one
            // down.
            group = new NioEventLoopGroup();
            try {
                bootstrap = new Bootstrap();
                bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 3000);
                bootstrap.group(group)
                        .channel(NioSocketChannel.class)
                        .handler(new ChannelInitializer<SocketChannel>() {
                            @Override
                            protected void initChannel(SocketChannel ch) throws Exception {
                                // Set before the connect, as channelActive already sends the heartbeat through it.
                                mChannel = ch;
                                ChannelPipeline pipeline = ch.pipeline();
                                // Each frame starts with one byte, then a 2-byte big-endian length
                                // that counts only the bytes after it, and is passed on whole. For
                                // example, a 0x00 0x05 length at offsets 1–2 yields an 8-byte
                                // frame (3 + 5). Frames longer than 1 MiB raise
                                // TooLongFrameException.
                                pipeline.addLast("framedecoder",new LengthFieldBasedFrameDecoder(1024*1024,1,2,0,0));

                                pipeline.addLast(new DiscardClientHandler(JinanService.this));

                                // Outbound writes start at the tail of the pipeline, so every
                                // writeAndFlush on the channel reaches this handler first.
                                pipeline.addLast(new DelayOutboundHandler());


                            }
                        });

            } catch (Exception e) {
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG,"   JinanService     onBind..............=");
        // No binder is offered; the service is meant to be started, not bound.
        return null;
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        Log.e(TAG,"   JinanService     unbindService..............=");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("","   JinanService     onUnbind..............=");
        return  super.onUnbind(intent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "   JinanService     onStartCommand..............=");
        // After the process is killed, the system does not recreate the service by itself.
        return START_NOT_STICKY;
    }

    public Channel getChannel()
    {
         return mChannel;
    }


    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Connects only if some network reports CONNECTED; otherwise it just closes the current
     * channel.
     */
    public void doConnect() {
        toDoConnect(isNetworkAvailable(this));
    }

    /**
     * It blocks the caller until the connect completes. On success, mChannel holds the new
     * channel. On failure, sync throws and the trace is printed, and the listener has already
     * queued doConnect on the failed channel's event loop. That retry checks the network again, so
     * it repeats every 30 seconds until a connect succeeds or the network is gone.
     */
    public void  toDoConnect(boolean network)
    {

            Log.e(TAG,"...JinanService...................doConnect");

            if (network) {
                isHeartbeat = false;
                if (mChannel != null) {
                    mChannel.close();
                    mChannel = null;
                }

                        try {
                            // on failure, retry the connection after 30 seconds
                            ChannelFuture future = bootstrap.connect(SERVER_URL, SERVER_PORT).addListener(new ChannelFutureListener() {
                                public void operationComplete(final ChannelFuture f) throws Exception {
                                    if (!f.isSuccess()) {
                                        f.channel().eventLoop().schedule(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.e(TAG, "...JinanService...................doreConnect");
                                                doConnect();
                                            }
                                        }, 30, TimeUnit.SECONDS);
                                    }
                                }
                            }).sync();
                            // The same channel that initChannel already stored, now known to be
                            // connected.
                            mChannel = future.channel();

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

            } else {
                if (mChannel != null) {
                    mChannel.close();
                    mChannel = null;
                }
            }
    }

    /**
     * Uses the fixed id 1 rather than the rolling counter, and records the send time for whoever
     * reads getLastHeartbeatTime.
     */
    public void SendHeartbeat() {

        if (getAccessToken() != null && getAccessToken().length() > 0) {
            HeartbeatOutInfo heartbeatOutInfo = new HeartbeatOutInfo((byte)0x1,getAccessToken());
            mChannel.writeAndFlush(heartbeatOutInfo.getMessagePackage().getPackageByteBuf());

            setLastHeartbeatTime(new Date().getTime());
        }
    }



    public boolean getIsHeartbeat() {
        return  isHeartbeat;
    }

    public void  setIsHeartbeat(boolean value) {
        isHeartbeat = value;
    }

    public long getLastHeartbeatTime() {
        return lastHeartbeatTime;
    }

    public void setLastHeartbeatTime(long value) {
        lastHeartbeatTime = value;
    }

    /**
     * A null mChannel ends in the catch, so the request is only logged and not sent.
     */
    public void MachineBinding(String mac,String productId) {

        try {
            if (id == 127)
                id = 0;
            id++;
            MachineBindingOutInfo machineBindingOutInfo = new MachineBindingOutInfo((byte) id, mac, "", productId);

            mChannel.writeAndFlush(machineBindingOutInfo.getMessagePackage().getPackageByteBuf());
        }catch (Exception e) {
            Log.e("com.nortator.jinan","netty"+e.getMessage());
        }
    }

    /**
     * Uses the same rolling id as the other requests, so ids stay shared across all message kinds.
     */
    public void app_switch_machine(String mac,String productId) {
        try {
            if (id == 127)
                id = 0;
            id++;
            AppSwitchMachineOutInfo appSwitchMachineOutInfo = new AppSwitchMachineOutInfo((byte) id, mac, "", productId);

            mChannel.writeAndFlush(appSwitchMachineOutInfo.getMessagePackage().getPackageByteBuf());
        }catch (Exception e)
        {
            Log.e("com.nortator.jinan","netty"+e.getMessage());
        }
    }

    /**
     * Same id and error handling as MachineBinding, with the unbinding packet.
     */
    public void  MachineUnBinding(String mac,String productId)
    {
        try {
            if (id == 127)
                id = 0;
            id++;
            MachineUnBindingOutInfo machineUnBindingOutInfo = new MachineUnBindingOutInfo((byte) id, mac, "", productId);
            mChannel.writeAndFlush(machineUnBindingOutInfo.getMessagePackage().getPackageByteBuf());
        }catch (Exception e) {
            Log.e("com.nortator.jinan","netty"+e.getMessage());
        }
    }

    /**
     * The only send that checks the link first. When the channel is down, it starts a blocking
     * reconnect on the calling thread, and this message is not sent or queued.
     */
    public  void AppToMcu(byte command,EndpointDataInfo endpointDataInfo) {
           try {

               if (checkConnection()) {
                   if (id == 127)
                       id = 0;
                   id++;
                   AppToMcuOutInfo appToMcuOutInfo = new AppToMcuOutInfo((byte) id, command, endpointDataInfo);
                   mChannel.writeAndFlush(appToMcuOutInfo.getMessagePackage().getPackageByteBuf());
               } else {
                   doConnect();
               }
           }catch (Exception e)
           {
                     Log.e("com.nortator.jinan","netty"+e.getMessage());
           }
    }

    /**
     * True only when a channel exists and its socket is active.
     */
    public boolean checkConnection()
    {

              return (mChannel != null) && (mChannel.isActive());
    }

    /**
     * putExtras merges into the shared Intent, so extras set by earlier calls stay on it unless
     * overwritten here.
     */
    public void notifyMsgByte(String action,String status,String content,byte data) {
        Bundle serviceBundle = new Bundle();
        serviceBundle.putString("action",action);
        serviceBundle.putString("status",status);
        serviceBundle.putString("msg",content);
        serviceBundle.putByte("data", data);
        serviceIntent.putExtras(serviceBundle);
        serviceIntent.setAction(JinanService.NETTY_SERVICE_ACTION);
        sendBroadcast(serviceIntent);
    }

    /**
     * The map entries are written after the fixed keys, so a map key such as "status" replaces
     * that value in the broadcast.
     */
    public void notifyMsg(String action,String status,String content,HashMap<String,String> data) {
        Bundle serviceBundle = new Bundle();
        serviceBundle.putString("action",action);
        serviceBundle.putString("status",status);
        serviceBundle.putString("msg",content);
       for (String key : data.keySet())
       {
           serviceBundle.putString(key, data.get(key));
       }

        serviceIntent.putExtras(serviceBundle);
        serviceIntent.setAction(JinanService.NETTY_SERVICE_ACTION);
        sendBroadcast(serviceIntent);
    }

    /**
     * The payload goes under "data", the key notifyMsgByte also uses, so the last call's type
     * decides what a receiver finds there.
     */
    public void notifyDataMsg(String action,String status,String content,Serializable data) {
        Bundle serviceBundle = new Bundle();
        serviceBundle.putString("action",action);
        serviceBundle.putString("status",status);
        serviceBundle.putString("msg",content);
        serviceBundle.putSerializable("data", data);
        serviceIntent.putExtras(serviceBundle);
        serviceIntent.setAction(JinanService.NETTY_SERVICE_ACTION);
        sendBroadcast(serviceIntent);
    }


    /**
     * Checks every network the platform reports, not just the active one; one CONNECTED entry is
     * enough.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = mgr.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Network status.
     * <p/>
     * 0:无网络
     * 1：数据流量
     * 2：WIFI
     */
    public static int networkStatus = 0;

    /**
     * A registered receiver runs on the main thread. The no-network branch therefore closes the
     * channel there, while the connect branch hands off to the executor.
     */
    private  BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.e(TAG,"   JinanService     CONNECTIVITY_ACTION..............=");
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                if (info == null || !info.isAvailable()) {
                    networkStatus = 0;
                    toDoConnect(false);
                } else {
                    // Any type name other than "WIFI" counts as data traffic, so networkStatus
                    // becomes 1.
                    if (info.getTypeName().equals("WIFI")) {
                        networkStatus = 2;
                    } else {
                        networkStatus = 1;
                    }
                    // Connected on the executor's thread, as the connect waits for its result.
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            toDoConnect(true);
                        }
                    });
                }
            }
        }

    };
}
