/*
 * Adapts a caller-supplied list of DeviceTypeEnum values for an AdapterView, filling each item
 * view with the type's name and icon resources.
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
import com.nortator.jinan.constant.CmdConstant;
import com.nortator.jinan.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * Lists device types by icon and name.
 */
public class DeviceTypeAdapter extends BaseAdapter {
	private ArrayList<CmdConstant.DeviceTypeEnum> types;
	private Context context;

	public DeviceTypeAdapter(Context context, ArrayList<CmdConstant.DeviceTypeEnum> types) {
		this.context = context;
		this.types = types;
	}

	@Override
	public int getCount() {
		// A null list shows as empty; getItem and getView still assume a non-null list.
		return types != null ? types.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell types apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled view when given, inflating the item layout only when none is passed
		// in.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_detector_view, null);
		}
		CmdConstant.DeviceTypeEnum type = types.get(position);
		TextView nameTv = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_detactor_name);
		// name is a string resource id, so this overload looks the text up rather than printing
		// the number.
		nameTv.setText(type.name);
		ImageView iconView = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.item_detactor_icon);
		iconView.setImageResource(type.iconRes);
		return convertView;
	}
}
