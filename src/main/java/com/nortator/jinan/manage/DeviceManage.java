/*
 * Holds the devices currently known in memory, keyed by device id, with no persistence. The map
 * and the snapshot list are static, so every instance shares them. Readers get snapshots or
 * type-filtered copies of the map, and clearAllDevice resets both the map and the check-code flag.
 */
package com.nortator.jinan.manage;

import com.nortator.jinan.bena.Device;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManage {
	protected DeviceManage() {

	}

	private static DeviceManage instance = null;
	private static final String TAG = "DevcieManage";
	/**
	 * One entry per device id; putting an existing id replaces the earlier device.
	 */
	public static ConcurrentHashMap<Integer, Device> deviceMap = new ConcurrentHashMap<Integer, Device>();
	/**
	 * Reused by getDevices, which clears and refills it on each call, so an earlier returned
	 * reference changes.
	 */
	public static final ArrayList<Device> listDev = new ArrayList<Device>();
	public boolean isGetCheckCode;
	public ArrayList<Integer> listIds = new ArrayList<Integer>();
	public static DeviceManage getInstance() {
		if (instance == null) {
			instance = new DeviceManage();
		}
		return instance;
	}

	public boolean isExistDevice() {
		return deviceMap.size() != 0;
	}

	/**
	 * Order follows the map's iteration, not the order of insertion.
	 */
	public synchronized ArrayList<Device> getDevices() {
		listDev.clear();
		Iterator<Map.Entry<Integer, Device>> iter = deviceMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, Device> entry = iter.next();
			listDev.add(entry.getValue());
		}
		return listDev;
	}
	
	public ArrayList<Device> getDevices(int deviceType)
	{
		ArrayList<Device> listDevType = new ArrayList<Device>();
		// Filters a fresh snapshot into a new list.
		for (Device device : getDevices()) 
		{
			if(device.getDeviceType() == deviceType)
			{
				listDevType.add(device);
			}
		}
		return listDevType;
	}

	public Device getDevice(int deviceID) {
		return deviceMap.get(deviceID);
	}

	public synchronized void clearAllDevice() {
	
		deviceMap.clear();
		isGetCheckCode = false;
	}

	public void addDevice(Device dev) {
		deviceMap.put(dev.getDeviceID(), dev);
		if (listIds.contains(dev.getDeviceID())) {
			// Integer.valueOf makes remove take the object overload rather than treating the id as
			// an index.
			listIds.remove(Integer.valueOf(dev.getDeviceID()));
		}
	}

	public void updataDevice(Device device) {
		deviceMap.remove(device.getDeviceID());
		deviceMap.put(device.getDeviceID(), device);
	}
	
	public void updateNoSaveDevice(Device device) {
		deviceMap.remove(device.getDeviceID());
		deviceMap.put(device.getDeviceID(), device);
	}

	public void removeDeviceById(int deviceID) {
		deviceMap.remove(deviceID);
	}
}
