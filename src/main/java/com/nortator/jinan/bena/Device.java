/*
 * Base record that AlarmNumber and Security extend: group, flag, control right, icon, MAC, name,
 * type, short address and an ID. It is Serializable and Cloneable, and clone gives the shallow
 * copy the subclasses build on.
 */
package com.nortator.jinan.bena;

import java.io.Serializable;

public class Device implements Serializable ,Cloneable{

    private byte group; // 组别
    private byte deviceFlag;
    private byte controlRight;
    private int deviceIcon;
    private String mac;
    private String name;
    private int deviceType; // 设备类型
    private String shorAddres;
    /**
     * -1, not 0, is what getDeviceID returns before any setDeviceID call; every other field starts
     * at Java's default.
     */
    private int deviceID = -1;

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public byte getDeviceFlag() {
        return deviceFlag;
    }

    public void setDeviceFlag(byte deviceFlag) {
        this.deviceFlag = deviceFlag;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public byte getControlRight() {
        return controlRight;
    }

    public void setControlRight(byte controlRight) {
        this.controlRight = controlRight;
    }

    public byte getGroup() {
        return group;
    }

    public void setGroup(byte group) {
        this.group = group;
    }

    public int getDeviceIcon() {
        return deviceIcon;
    }

    public void setDeviceIcon(int deviceIcon) {
        this.deviceIcon = deviceIcon;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getShorAddres() {
        return shorAddres;
    }

    public void setShorAddres(String shorAddres) {
        this.shorAddres = shorAddres;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Device implements Cloneable, so Object.clone does not throw and the catch is not reached.
     * The copy shares field values, which for these primitives and Strings leaves no shared
     * mutable state.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }
}
