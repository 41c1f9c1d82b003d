/*
 * Holds a host's counts of devices, users, groups, timers, timer actions, scenes and scene
 * actions, plus maxGetInfoQty and cmdType. All are public ints with no checks, and toString prints
 * every field in declaration order.
 */
package com.nortator.jinan.bena;

import java.io.Serializable;

public class HostInfo implements Serializable{
    // device count
    public int deviceQty;
    // user count
    public int userQty;
    // device group count
    public int groupQty;
    // timer count
    public int timerQty;
    // timer action count
    public int timerActQty;
    // scene count
    public int sceneQty;
    // scene action count
    public int sceneActQty;
    public int maxGetInfoQty;
    public int cmdType;


    @Override
    public String toString() {
        return "HostInfo{" +
                "deviceQty=" + deviceQty +
                ", userQty=" + userQty +
                ", groupQty=" + groupQty +
                ", timerQty=" + timerQty +
                ", timerActQty=" + timerActQty +
                ", sceneQty=" + sceneQty +
                ", sceneActQty=" + sceneActQty +
                ", maxGetInfoQty=" + maxGetInfoQty +
                ", cmdType=" + cmdType +
                '}';
    }
}
