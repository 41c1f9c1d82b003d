/*
 * Lists SubscribeUsers entries as host rows that show the MAC, an admin or member icon, a
 * current-host label and, in change-host mode, a selection mark. Each bind compares the row's MAC
 * with HostManage's current MAC. The delete button carries the row position as a tag, which
 * onClick passes to the RightClickedListener. setData replaces the list and redraws it.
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
import com.nortator.jinan.bena.SubscribeUsers;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.utils.XlinkUtils;

import java.util.List;

public class ListHostAdapter extends BaseAdapter implements View.OnClickListener {
	private List<SubscribeUsers> hosts;
	private Context context;
	private boolean isChangeHost;
	private RightClickedListener listener;

	public ListHostAdapter(Context context, List<SubscribeUsers> hosts) {
		this.context = context;
		this.hosts = hosts;
	}

	public void setData(List<SubscribeUsers> hosts) {
		this.hosts = hosts;
		notifyDataSetChanged();
	}

	public void setChangeHostMode(boolean isChangeHost) {
		// Only the flag is stored; rows already on screen keep their old selection mark until the
		// list is redrawn, for example by setData.
		this.isChangeHost = isChangeHost;
	}

	@Override
	public int getCount() {
		return hosts != null ? hosts.size() : 0;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_host, null);
			
			// Attached once per inflated row; the position tag set on each bind below is what
			// tells onClick which row was hit.
			XlinkUtils.getAdapterView(convertView, R.id.item_right_delete).setOnClickListener(this);
		}

		SubscribeUsers data = hosts.get(position);

		boolean isCurrentHost = HostManage.getInstance().getCurrentMac().equals(data.mac);

		View selectedView = convertView.findViewById(R.id.item_list_host_select);
		TextView hostName = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_list_host_name);
		ImageView hostAdmin = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.item_list_host_admin);
		TextView hostState = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_list_host_state);
		TextView hostCurrent = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_current_host_txt);
		View arrow = convertView.findViewById(R.id.item_img_arrow);
		View right = convertView.findViewById(R.id.item_right_delete);
		right.setTag(position);

		hostName.setText(data.mac);

		hostName.setVisibility(View.VISIBLE);
		hostState.setVisibility(View.GONE);
		// Admin rows get the admin icon and the arrow, and member rows get the member icon and no
		// arrow; the icon itself is visible in both cases.
		if (data.isAdmin) {
			hostAdmin.setImageResource(R.mipmap.admin_img);
			arrow.setVisibility(View.VISIBLE);
			hostAdmin.setVisibility(View.VISIBLE);
		} else {
			hostAdmin.setImageResource(R.mipmap.menber_img);
			arrow.setVisibility(View.GONE);
			hostAdmin.setVisibility(View.VISIBLE);
		}

		// current host
		if (isCurrentHost) {
			hostCurrent.setVisibility(View.VISIBLE);
			hostCurrent.setText(context.getString(R.string.current_host));
		} else {
			hostCurrent.setVisibility(View.GONE);
		}

		if(isChangeHost){//切换主机列表
			// In change-host mode only the current host shows the mark, and other rows use
			// INVISIBLE so they still reserve its space; outside that mode the mark is GONE and
			// takes no space.
			if (isCurrentHost) {
				selectedView.setVisibility(View.VISIBLE);
			} else {
				selectedView.setVisibility(View.INVISIBLE);
			}
		}else{
			selectedView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public interface RightClickedListener {
		void onRightClicked(int position);
	}

	@Override
	public void onClick(View v) {
		if (listener != null && v.getTag() != null) {
			listener.onRightClicked((int) v.getTag());
		}
	}

	public void setRightClickedListener(RightClickedListener listener) {
		this.listener = listener;
	}
}
