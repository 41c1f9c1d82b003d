/*
 * Extends Device with a security unit's settings and its latest alarm, all as ints, each with a
 * plain getter and setter. clearStatus overwrites them with all-ones values. clone relies on
 * Device's shallow copy, which is enough because every field here is a primitive.
 */
package com.nortator.jinan.bena;

public class Security extends Device implements Cloneable{
    private int delaySecurityTime; // 外出布防延时时间
    private int delayAlarmTime; // 报警延时时间
    private int typeSecurity; // 报警方式
    private int volumeType; // 音量类型
    private int wifiStatus; // WiFi 状态
    private int alarmType;
    private int alarmTime; // 当前报警时间
    private int utcTime;

    public int getDelaySecurityTime() {
        return delaySecurityTime;
    }

    public void setDelaySecurityTime(int delaySecurityTime) {
        this.delaySecurityTime = delaySecurityTime;
    }

    public int getDelayAlarmTime() {
        return delayAlarmTime;
    }

    public void setDelayAlarmTime(int delayAlarmTime) {
        this.delayAlarmTime = delayAlarmTime;
    }

    public int getTypeSecurity() {
        return typeSecurity;
    }

    public void setTypeSecurity(int typeSecurity) {
        this.typeSecurity = typeSecurity;
    }

    public int getVolumeType() {
        return volumeType;
    }

    public void setVolumeType(int volumeType) {
        this.volumeType = volumeType;
    }

    public int getWifiStatus() {
        return wifiStatus;
    }

    public void setWifiStatus(int wifiStatus) {
        this.wifiStatus = wifiStatus;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(int alarmTime) {
        this.alarmTime = alarmTime;
    }

    public int getUtcTime() {
        return utcTime;
    }

    public void setUtcTime(int utcTime) {
        this.utcTime = utcTime;
    }

    @Override
    public String toString() {
        // Lists only the fields declared here; inherited Device fields such as name, MAC and ID
        // are left out.
        return "Security{" +
                "delaySecurityTime=" + delaySecurityTime +
                ", delayAlarmTime=" + delayAlarmTime +
                ", typeSecurity=" + typeSecurity +
                ", volumeType=" + volumeType +
                ", wifiStatus=" + wifiStatus +
                ", alarmType=" + alarmType +
                ", alarmTime=" + alarmTime +
                ", utcTime=" + utcTime +
                '}';
    }

    @Override
    public Security clone() {
        // Device.clone copies the object's runtime class, so the cast to Security succeeds. No
        // arrays or objects are held, so the copy shares nothing mutable with the original.
        return (Security) super.clone();
    }

    /**
     * Sets the six setting fields to 0xFF (255) and alarmTime and utcTime to 0xFFFF (65535). The
     * inherited Device fields are not touched.
     */
    public void clearStatus() {
        delaySecurityTime =0xff;
        delayAlarmTime = 0xff;
        typeSecurity = 0xff;
        volumeType = 0xff;
        wifiStatus = 0xff;
        alarmType =0xff;
        alarmTime = 0xffff;
        utcTime =0xffff;

    }
}
