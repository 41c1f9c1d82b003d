/*
 * Hands out one partial wake lock per name, created on first request and kept in a static map
 * shared by all callers.
 */
package com.nortator.jinan.iotnetty.util;

import android.content.Context;
import android.os.PowerManager;

import java.util.concurrent.ConcurrentHashMap;

public class WakeLockWrapper {

    static final ConcurrentHashMap<String, PowerManager.WakeLock> sWakeLockMap = new ConcurrentHashMap<String, PowerManager.WakeLock>();

    public static PowerManager.WakeLock getWakeLockInstance(Context context, String name)
    {
        PowerManager pm  = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // Later calls with the same name return the same lock object, so its acquire and release
        // state is shared.
        if(!sWakeLockMap.containsKey(name))
        {
            sWakeLockMap.put(name, pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name)) ;
        }

        return sWakeLockMap.get(name);
    }

}
