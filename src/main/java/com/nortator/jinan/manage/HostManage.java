/*
 * Registers gateway hosts by MAC in a static map, filled when the class loads from JSON stored
 * through XTGlobals. Holds the current host's MAC and persists it in shared preferences under
 * "currentMac"; DeviceLocalManage scopes its rows by this value. Most add and update methods write
 * the map and then the host's JSON, and saveHost(Host) also persists the current MAC, while
 * updateNoSaveHost changes only the map. An empty current MAC means no host is selected.
 */
package com.nortator.jinan.manage;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.nortator.jinan.bena.Host;
import com.nortator.jinan.bena.HostInfo;
import com.nortator.jinan.bena.XDevice;
import com.nortator.jinan.utils.SharedPreferencesUtil;
import com.nortator.jinan.utils.XTGlobals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostManage {
	/**
	 * Starts true; saveCurrentMac sets it to true again when the current MAC differs from the
	 * stored one, and only the setter clears it.
	 */
	private boolean isChangeHost = true;
	protected HostManage() {

	}

	private static HostManage instance = null;
	private static final String TAG = "HostManage";
	private static final String CURRENTMACKEY = "currentMac";
	public static ConcurrentHashMap<String, Host> deviceMap = new ConcurrentHashMap<String, Host>();
	private static String currentMac = "";
	public static final ArrayList<Host> listDev = new ArrayList<Host>();

	//静态加载时,加载网关和当前网关mac地址
	static {
		currentMac = SharedPreferencesUtil.queryValue(CURRENTMACKEY);
		Map<String, String> stringmap = XTGlobals.getAllProperty();
		Iterator<Map.Entry<String, String>> iter = stringmap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			// Each stored value is parsed as a Host; every loaded host with a MAC gets state -1
			// before it enters the map, and hosts without a MAC are left out.
			Host host = new Gson().fromJson(entry.getValue(), Host.class);
			Log.e(TAG, "get Host :" + host);
			if (host.getXDevice().getMacAddress()!=null) {
				host.setState(-1);
				deviceMap.put(host.getXDevice().getMacAddress() , host);
			}
		}
	}

	
	public boolean isChangeHost() {
		return isChangeHost;
	}


	public void setIsChangeHost(boolean isChangeHost) {
		this.isChangeHost = isChangeHost;
	}


	public static HostManage getInstance() {
		if (instance == null) {
			instance = new HostManage();
		}
		return instance;
	}

	public boolean isExistHost() {
		return deviceMap.size() != 0;
	}

	public int getHostSize() {
		return deviceMap.size();
	}

	/**
	 * Same shared list for every call: it is cleared and refilled each time, in the map's
	 * iteration order.
	 */
	public synchronized ArrayList<Host> getHostList() {
		listDev.clear();
		Iterator<Map.Entry<String, Host>> iter = deviceMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Host> entry = iter.next();
			listDev.add(entry.getValue());
		}
		return listDev;
	}

	/**
	 * Ignores unknown MACs; for a known host the password is saved through updataHost.
	 */
	public void setAuth(String mac, String password) {
		Host host = deviceMap.get(mac);
		if (host != null) {
			host.setPassword(password);
			updataHost(host);
		}

	}

	public Host getHost(XDevice xd) {
		return deviceMap.get(xd.getMacAddress());
	}

	/**
	 * Linear search over a snapshot; returns the first host whose XDevice id matches, or null.
	 */
	public Host getHost(int deviceId) {
		Host dev = null;
		for (Host host : getHostList()) {
			if (host.getXDevice().getDeviceId()==deviceId) {
				dev = host;
				break;
			}
		}
		return dev;
	}

	//保存host并记录当前网关mac
	public void saveHost(Host host) {
		String json = new Gson().toJson(host);
		Log.e(TAG, "save host:" + host.getMacAddress());
		XTGlobals.setProperty(host.getMacAddress(), json);
		saveCurrentMac();
	}
	
	/**
	 * Writes the JSON without persisting the current MAC.
	 */
	public void saveHost(Host host,boolean saveOnly) {
		String json = new Gson().toJson(host);
		Log.e(TAG, "save host only:" + host.getMacAddress());
		XTGlobals.setProperty(host.getMacAddress(), json);
	}

	/**
	 * Compares the in-memory MAC with the stored one before overwriting it. For example, stored
	 * "A" and current "B" set the change flag and then store "B"; an empty current MAC sets no
	 * flag but is still written.
	 */
	private void saveCurrentMac() {
		//网关更改
		if (!TextUtils.isEmpty(currentMac)) {
			if (!currentMac.equals(SharedPreferencesUtil.queryValue(CURRENTMACKEY))) {
				setIsChangeHost(true);
			}
		}
		SharedPreferencesUtil.keepShared(CURRENTMACKEY, currentMac);
	}
	
	
	/**
	 * Deletes every host's stored JSON, resets the current MAC in memory and in preferences, then
	 * empties the map.
	 */
	public synchronized void clearAllDevice() {
		for (Host host : getHostList()) {
			XTGlobals.deleteProperty(host.getMacAddress());
		}
		currentMac = "";
		SharedPreferencesUtil.keepShared(CURRENTMACKEY, currentMac);
		deviceMap.clear();
	}

	public void addHost(Host dev) {
		deviceMap.put(dev.getMacAddress(), dev);
		saveHost(dev);
	}
	
	public void deleteHost(Host host)
	{
		if (host != null) {
			deviceMap.remove(host.getMacAddress());
			// The stored JSON goes too, so the static block does not load the host again on the
			// next start.
			XTGlobals.deleteProperty(host.getMacAddress());
			if (TextUtils.equals(currentMac, host.getMacAddress())) {
				if (getHostSize() > 0) {
					// Whichever host the map yields first becomes current and is saved.
					currentMac = deviceMap.keys().nextElement();
					saveHost(deviceMap.get(currentMac));
				}
				else {
					// Only the in-memory value is reset; the stored current MAC is not rewritten
					// here.
					currentMac = "";
				}
			}
		}
	}

	/**
	 * A known MAC keeps its existing Host object and replaces only its XDevice; otherwise a new
	 * Host wraps the device. Both paths persist the host and the current MAC.
	 */
	public void addHost(XDevice dev) {
		Host host = deviceMap.get(dev.getMacAddress());
		if (host != null) {
			host.setxDevice(dev);
			deviceMap.put(dev.getMacAddress(), host);
			saveHost(host);
		}
		else {
			Host newHost = new Host(dev);
			deviceMap.put(dev.getMacAddress(), newHost);
			saveHost(newHost);
		}
	}

	public void updataHost(Host host) {
		deviceMap.remove(host.getMacAddress());
		deviceMap.put(host.getMacAddress(), host);
		saveHost(host);
	}

	public void updateNoSaveHost(Host dev) {
		deviceMap.remove(dev.getMacAddress());
		deviceMap.put(dev.getMacAddress(), dev);
	}
	
	/**
	 * Does nothing for a MAC not in the map.
	 */
	public void updataHost(XDevice xdevice) {
		Host host = deviceMap.get(xdevice.getMacAddress());
		if (host != null) {
			host.setxDevice(xdevice);
			updataHost(host);
		}
	}

	/**
	 * Clears the stored current MAC while the in-memory value keeps the old MAC.
	 */
	public void removeHost(XDevice dev) {
		removeHost(dev.getMacAddress());
		SharedPreferencesUtil.keepShared(CURRENTMACKEY, "");
	}
	
	/**
	 * Removes the map entry and the stored JSON but leaves the current MAC unchanged.
	 */
	public void removeHost(String mac) {
		deviceMap.remove(mac);
		XTGlobals.deleteProperty(mac);
	}

	public Host getHost(String mac) {
		return deviceMap.get(mac);
	}

	public String getCurrentMac() {
		return currentMac;
	}

	public void setCurrentMac(String currentMac) {
		HostManage.currentMac = currentMac;
		saveCurrentMac();
	}
	public Host getCurrentHost()
	{
		// Returns null both for no selection and for a MAC with no map entry.
		return "".equals(currentMac) ? null : deviceMap.get(currentMac);
	}
	public void setCurrentHost(Host host)
	{
		currentMac = host.getMacAddress();
		saveCurrentMac();
	}
	
	public HostInfo getCurrentHostInfo()
	{
		return getCurrentHost()!=null ? getCurrentHost().getHostInfo() : null;
	}
	
	/**
	 * Does nothing when there is no current host; the change is not saved to storage here.
	 */
	public void setCurrentHostInfo(HostInfo hostInfo)
	{
		if (getCurrentHost()!=null) {
			getCurrentHost().setHostInfo(hostInfo);
		}
	}
}
