/*
 * Shows a list of Host records by name and labels the one whose MAC address matches the current
 * MAC held by HostManage. setData replaces the list and redraws it, and a null list shows no rows.
 */
package com.nortator.jinan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortator.jinan.R;
import com.nortator.jinan.bena.Host;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.utils.XlinkUtils;

import java.util.List;

public class HostListAdapter extends BaseAdapter {
	private List<Host> hostList;
	private Context context;

	public HostListAdapter(Context context, List<Host> hostList) {
		this.context = context;
		this.hostList = hostList;
	}

	public void setData(List<Host> hostList) {
		this.hostList = hostList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return hostList != null ? hostList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hostlist_items, null);
		}

		TextView nameTv = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_detactor_name);
		TextView tvItemText = (TextView) XlinkUtils.getAdapterView(convertView, R.id.tv_item_text);
		nameTv.setText(hostList.get(position).getName());


		//判断当前主机
		if(HostManage.getInstance().getCurrentMac().equals(hostList.get(position).getMacAddress())){
			tvItemText.setVisibility(View.VISIBLE);
			tvItemText.setText(context.getString(R.string.current_host));
		}else{
			tvItemText.setVisibility(View.GONE);
		}

		return convertView;
	}
}
