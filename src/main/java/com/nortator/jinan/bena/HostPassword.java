/*
 * Pairs a gateway MAC with its access key. Two instances are equal when both match, with
 * TextUtils.equals letting two null MACs count as equal. hashCode uses the same two fields, so
 * equal objects hash alike.
 */
package com.nortator.jinan.bena;

import android.text.TextUtils;

/**
 * 网关密码类，保存网关绑定信息，mac，登录key
 */
public class HostPassword {

    //网关 mac
    private String mac;
    //登录key
    private int accessKey;
    public String getMac(){
        return mac;
    }

    public void setMac(String mac){
        this.mac=mac;
    }

    public int getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(int accessKey) {
        this.accessKey = accessKey;
    }


    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o instanceof HostPassword) {
            return TextUtils.equals(((HostPassword) o).getMac(), mac) &&
                    ((HostPassword) o).getAccessKey() == accessKey;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // With a null MAC the hash is just accessKey.
        return (mac == null ? 0 : mac.hashCode()) * 31 + accessKey;
    }
}
