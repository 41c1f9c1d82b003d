/*
 * Shows a list of Device records as detector rows, each with a label and an icon picked from the
 * device type. getView builds the label from the device ID and name and asks getImageId for the
 * icon; setData replaces the list and redraws it. A null list shows no rows.
 */
package com.nortator.jinan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.jinan.R;
import com.nortator.jinan.bena.Device;
import com.nortator.jinan.utils.XlinkUtils;

import java.util.ArrayList;

public class DetectorCategoryAdapter extends BaseAdapter {
	private ArrayList<Device> devices;
	private Context context;

	public DetectorCategoryAdapter(Context context, ArrayList<Device> devices) {
		this.context = context;
		this.devices = devices;
	}

	public void setData(ArrayList<Device> devices) {
		this.devices = devices;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devices != null ? devices.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this reads the list directly, so it needs a non-null list and a
		// position inside it.
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when no recycled one is given; both paths then rebind the
			// name and the icon, so no value from an earlier row remains.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_detector_view, null);
		}

		Device device = devices.get(position);

		TextView nameTv = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_detactor_name);
		// The label joins ID and name with a dot and a space, so device ID 3 named Kitchen shows
		// as "3. Kitchen".
		nameTv.setText(device.getDeviceID() + ". " + device.getName());
		ImageView iconView = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.item_detactor_icon);
		iconView.setImageResource(getImageId(device.getDeviceType()));
		return convertView;
	}

	/**
	 * Maps type codes 0 through 13 to one drawable each; any other code falls through to the
	 * default and returns 0.
	 */
	private int getImageId(int type) {
		int imageId = 0;
		switch (type) {
		case 0:
			imageId = R.mipmap.doorsensor;
			break;
		case 1:
			imageId = R.mipmap.glassbreak;
			break;
		case 2:
			imageId = R.mipmap.gasdetector;
			break;
		case 3:
			imageId = R.mipmap.smokedetector;
			break;
		case 4:
			imageId = R.mipmap.panicbutton;
			break;
		case 5:
			imageId = R.mipmap.shakedetector;
			break;
		case 6:
			imageId = R.mipmap.leak;
			break;
		case 7:
			imageId = R.mipmap.pisensor;
			break;
		case 8:
			imageId = R.mipmap.bean;
			break;
		case 9:
			imageId = R.mipmap.remotecontrol;
			break;
		case 10:
			imageId = R.mipmap.rfid_keypad;
			break;
		case 11:
			imageId = R.mipmap.doorbell;
			break;
		case 12:
			imageId = R.mipmap.codetector;
			break;
		case 13:
			imageId = R.mipmap.temperaturedetector;
			break;
		default:
			break;
		}
		return imageId;
	}
}
