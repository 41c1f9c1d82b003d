// Stand-in for the Wi-Fi pairing SDK's linker (com.hiflying.smartlink.v3): sends "ssid\npassword" as one
// UDP datagram to the host being paired (system properties smartlink.host, default 127.0.0.1, and
// smartlink.port, default 48899) and waits smartlink.timeout.ms (default 60000) for a datagram with
// its mac (12 hex digits). Callbacks run on the main thread.
package com.hiflying.smartlink.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class SnifferSmartLinker implements ISmartLinker {
    private static SnifferSmartLinker instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnSmartLinkListener listener;
    /**
     * The socket of the running session; null when stopped.
     */
    private volatile DatagramSocket socket;

    public static synchronized SnifferSmartLinker getInstance() {
        if (instance == null) {
            instance = new SnifferSmartLinker();
        }
        return instance;
    }

    @Override
    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void start(Context context, String password, String... ssid) throws Exception {
        stop();
        String host = System.getProperty("smartlink.host", "127.0.0.1");
        int port = Integer.parseInt(System.getProperty("smartlink.port", "48899"));
        int timeout = Integer.parseInt(System.getProperty("smartlink.timeout.ms", "60000"));
        byte[] data = ((ssid.length > 0 ? ssid[0] : "") + "\n" + password).getBytes("UTF-8");
        final DatagramSocket s = new DatagramSocket();
        s.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
        s.setSoTimeout(timeout);
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramPacket packet = new DatagramPacket(new byte[256], 256);
                try {
                    while (true) {
                        s.receive(packet);
                        String mac = new String(packet.getData(), 0, packet.getLength(), "UTF-8").trim();
                        if (mac.matches("[0-9A-Fa-f]{12}")) {
                            deliver(s, new SmartLinkedModule(mac, packet.getAddress().getHostAddress()));
                            return;
                        }
                    }
                } catch (SocketTimeoutException e) {
                    deliver(s, null);
                } catch (Exception e) {
                    // stopped: the socket was closed
                } finally {
                    s.close();
                }
            }
        }, "SnifferSmartLinker").start();
    }

    /**
     * On the main thread, unless the session was stopped meanwhile: onLinked then onCompleted for a
     * module, onTimeOut for none.
     */
    private void deliver(final DatagramSocket s, final SmartLinkedModule module) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnSmartLinkListener l = listener;
                if (socket != s || l == null) {
                    return;
                }
                socket = null;
                if (module != null) {
                    l.onLinked(module);
                    l.onCompleted();
                } else {
                    l.onTimeOut();
                }
            }
        });
    }

    @Override
    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
