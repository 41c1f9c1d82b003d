/*
 * Plain data holder for one device's name, mid, MAC address, product id, access key, connection
 * state and id, with one getter and setter per field and no checks on the values.
 */
package com.nortator.jinan.bena;

import java.io.Serializable;

/**
 * Every field is a String or an int and none is transient, so Java serialization carries all
 * seven.
 */
public class XDevice  implements Serializable ,Cloneable{
	private String  deviceName;
	private String mid;
	private String macAddress;
	private String productId;
	
	private int accessKey;
	
	private int  devcieConnectStates;
	private int deviceId;
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public int getDevcieConnectStates() {
		return devcieConnectStates;
	}
	public void setDevcieConnectStates(int devcieConnectStates) {
		this.devcieConnectStates = devcieConnectStates;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public int getAccessKey() {
		return accessKey;
	}
	public void setAccessKey(int accessKey) {
		this.accessKey = accessKey;
	}
	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
}
