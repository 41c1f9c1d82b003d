/*
 * Wraps an XDevice with the gateway details kept beside it: name, password, bind time, admin flag,
 * access key, HostInfo and a state that starts at -2 and returns there on resetState. Identity
 * comes from the XDevice: equals and hashCode delegate to it, and a Host also equals a bare
 * XDevice equal to its own. Online status is read live from the XDevice.
 */
package com.nortator.jinan.bena;

import android.text.format.Time;
import android.util.Log;

import java.io.Serializable;

/**
 * 网关类，保存网关信息，包括信息的来源xDevice，以及网关自身的信息，名称，密码，绑定时间，管理员标记
 */
public class Host implements Serializable{
    private static final long serialVersionUID = 1L;
    //网关状态
    private int state=-2;
    //网关名称
    private String name;

    private XDevice xDevice;
    //网关密码
    private String password;
    private Time bindTime;
    //是否是管理员
    private boolean isAdmin;
    //登录key
    private int accessKey;
    //网关的基本信息
    private HostInfo hostInfo;

    /**
     * xDevice must be non-null. Its name is copied once here, so setName later leaves the XDevice
     * unchanged.
     */
    public Host(XDevice xDevice) {
        this.xDevice = xDevice;
        name = xDevice.getDeviceName();
    }
    public int getState() {
        return state;
    }
    public String getName(){
        return name;
    }
    public void setName(String name){
        this.name=name;
    }

    public void setState(int state) {
        this.state = state;
        // Every state change is logged at error level under the tag "state".
        Log.e("state","state:"+state);
    }

    public void resetState(){
        state=-2;
    }


    public String getPassword() {
        return password;
    }

    @Override
    public String toString(){
        return xDevice.toString()+" pwd:"+password;
    }

    public int getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(int accessKey) {
        this.accessKey = accessKey;
    }

    public void setPassword(String pwd) {
        this.password = pwd;
    }
    public String getMacAddress(){
        return xDevice.getMacAddress();
    }

    @Override
    public boolean equals(Object o) {
        boolean returnValue;
        if(o instanceof Host){
            Host d = (Host) o;
            returnValue = xDevice.equals(d.getXDevice());
        }else if (o instanceof  XDevice){
            returnValue =xDevice.equals(o);
        }else{
            returnValue=super.equals(o);
        }
        return returnValue;
    }

    @Override
    public int hashCode() {
        return xDevice.hashCode();
    }

    public XDevice getXDevice() {
        return xDevice;
    }

    /**
     * Replacing xDevice changes hashCode and equality. A Host held in a hash-based collection must
     * be removed before this call and added back after.
     */
    public void setxDevice(XDevice xDevice) {
        this.xDevice = xDevice;
    }

    public Time getBindTime() {
        // Created on first read, so getBindTime never returns null; setBindTime(null) just defers
        // creation to the next read.
        if (bindTime==null){
            bindTime = new Time();
        }
        return bindTime;
    }

    public void setBindTime(Time bindTime) {
        this.bindTime = bindTime;
    }


    public boolean isOnline() {
        // Any connect state other than 0 counts as online.
        return xDevice.getDevcieConnectStates()!=0;
    }

    public HostInfo getHostInfo() {
        return hostInfo;
    }

    public void setHostInfo(HostInfo hostInfo) {
        this.hostInfo = hostInfo;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }
}
