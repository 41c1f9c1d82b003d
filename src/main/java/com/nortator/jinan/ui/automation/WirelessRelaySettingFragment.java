/*
 * Shows the channels of the relay chosen in the device list and switches them. A toggle on row
 * `position` sets or clears that bit in the device's flag byte, then sends the whole device with
 * setAutoRelayDeviceInfo.
 */
package com.nortator.jinan.ui.automation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.bena.Device;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.adapter.RelayAdapter;
import com.nortator.jinan.utils.XlinkUtils;

public class WirelessRelaySettingFragment extends BaseFragment {

	private ListView relayListview;

	private RelayAdapter relayAdapter;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_relay, container,
				false);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView(View view) {
		relayListview = (ListView) view.findViewById(R.id.fragment_relay_listview);
		relayAdapter = new RelayAdapter(getActivity(),getAct().currentDevice);
		relayAdapter.setOnCheckStateChangeListener(listener);
		relayListview.setAdapter(relayAdapter);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// currentDevice can change between shows, so the adapter is rebound each time the
			// fragment becomes visible.
			relayAdapter.setData(getAct().currentDevice);
		}
	}
	
	private void changeDeviceStatus(int index,boolean isChecked) {
		if(getAct().currentDevice != null){
			Device device = getAct().currentDevice;
			if(device != null){
				// This changes the Device object the list handed over in place, not a copy, so the
				// list's entry has the new flag before the host replies.
				device.setDeviceFlag(XlinkUtils.setByteBit(index, device.getDeviceFlag(),isChecked));
				MyApp.getApp().showLodingDialog();
				CmdManage.getInstance().setAutoRelayDeviceInfo(device);
			}
		}
	}
	
	RelayAdapter.OnCheckStateChangeListener listener  = new RelayAdapter.OnCheckStateChangeListener() {
		
		@Override
		public void onChange(int position,boolean isChecked) {
			changeDeviceStatus(position,isChecked);
		}
	};

	@Override
	public boolean back() {
		// Back returns to the device list instead of closing the activity.
		getAct().openCtrlDeviceFg();
		return super.back();
	}

	private AutomationActivity getAct(){
		return (AutomationActivity) getActivity();
	}

}
