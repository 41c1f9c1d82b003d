/*
 * Holds the shared string keys for intent extras and the action strings of the app's own
 * broadcasts, plus a product id that stays empty until set.
 */
package com.nortator.jinan.constant;

/**
 * Intent extras and the app's own broadcast actions.
 */
public class Constant {
    // Set by MyApp from the manifest meta-data XLINK_PRODUCTID.
    public static String PRODUCTID = "";

    // Not "data": AlarmNumberActivity sends both this and a "data" extra in one intent.
    public static final String EXTRA_DATA = "extra_data";
    /**
     * Extra key "status"; senders and receivers must use this same constant for the value to be
     * found.
     */
    public static final String EXTRA_STATUS = "status";

    /**
     * Each action carries the app's package prefix so it does not collide with other apps'
     * actions; receivers match the exact string, so renaming one means changing both ends.
     */
    public static final String BROADCAST_DEVICE_CHANGED = "com.nortator.jinan.BROADCAST_DEVICE_CHANGED";
    public static final String BROADCAST_DEVICE_GETONLINEDEVICE = "com.nortator.jinan.BROADCAST_DEVICE_GETONLINEDEVICE";
    public static final String BROADCAST_DEVICE_STATUS = "com.nortator.jinan.BROADCAST_DEVICE_STATUS";
    public static final String BROADCAST_SECURITY_STATUS = "com.nortator.jinan.BROADCAST_SECURITY_STATUS";
    public static final String BROADCAST_DENY_HOST = "com.nortator.jinan.BROADCAST_DENY_HOST";
    public static final String BROADCAST_UPDATE_HOST = "com.nortator.jinan.BROADCAST_UPDATE_HOST";
    public static final String BROADCAST_LIST_HISTORY = "com.nortator.jinan.BROADCAST_LIST_HISTORY";
    public static final String BROADCAST_DEVICE_STUDY = "com.nortator.jinan.BROADCAST_DEVICE_STUDY";
    public static final String BROADCAST_CANEL_DEVICE_STUDY = "com.nortator.jinan.BROADCAST_CANEL_DEVICE_STUDY";
    public static final String BROADCAST_DELETE_DEVICE = "com.nortator.jinan.BROADCAST_DELETE_DEVICE";
    public static final String BROADCAST_DEVICE_GETDLIST = "com.nortator.jinan.BROADCAST_DEVICE_GETDLIST";
    public static final String BROADCAST_UNBIND_DEVICE = "com.nortator.jinan.BROADCAST_UNBIND_DEVICE";
}
