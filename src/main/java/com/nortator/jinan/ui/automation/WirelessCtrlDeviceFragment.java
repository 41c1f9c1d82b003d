/*
 * Lists the wireless sockets, relays and alarms known to the host, and lets the user switch
 * sockets, delete devices and open a relay's settings. On resume, one receiver is registered for
 * both netty and delete broadcasts, the loading dialog is shown and handler message 0 is posted.
 * Each get reply for a list updates DeviceManage, rebuilds arrayList through getData and posts the
 * next message, so the socket, relay and alarm queries run one after another. arrayList is shared
 * by the adapter, the click callbacks and getData, so adapter positions index straight into it.
 */
package com.nortator.jinan.ui.automation;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.bena.Device;
import com.nortator.jinan.constant.CmdConstant;
import com.nortator.jinan.constant.Constant;
import com.nortator.jinan.iotnetty.datagram.EndpointDataInfo;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.DeviceManage;
import com.nortator.jinan.manage.PacketListener;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.adapter.ControlDeviceAdapter;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.view.CustomDialog;
import com.nortator.jinan.view.SwipeListView;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WirelessCtrlDeviceFragment extends BaseFragment implements
		AdapterView.OnItemClickListener{

	/**
	 * Each row's right-hand view is set to 80dp in initView; swiping reveals it.
	 */
	private SwipeListView ctrl_device_listview; 
	
	private ControlDeviceAdapter adapter;
	/**
	 * The adapter receives this same list, and getData refills it in place, so a row position
	 * always refers to an element of this list.
	 */
	private ArrayList<Device> arrayList=new ArrayList<Device>();
	
	/**
	 * Filter for the delete broadcast. It is registered on the same receiver as the netty filter.
	 */
	private IntentFilter intentFilter=new IntentFilter(
			Constant.BROADCAST_DELETE_DEVICE);

	/**
	 * Holds the confirmation dialog or the progress dialog. Each show replaces the reference, so
	 * dismiss acts on the one shown last.
	 */
	private Dialog dialog;
	/**
	 * A nonzero receive code dismisses the progress dialog. On 0 the dialog stays up until
	 * BROADCAST_DELETE_DEVICE reaches the receiver.
	 */
	private PacketListener deleteListener = new PacketListener() {
		
		@Override
		public void onReceive(int receiveCode) {
			if (receiveCode!=0) {
				dialog.dismiss();
			}
		}
	};
	/**
	 * Set by deleteDevice to the device whose removal was requested.
	 */
	private Device deleteDevice;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_ctrl_device, container,
				false);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView(View view) {

		ctrl_device_listview = (SwipeListView) view.findViewById(R.id.ctrl_device_listview);
		adapter = new ControlDeviceAdapter(getAct(), arrayList);
		adapter.setDeleteListener(new ControlDeviceAdapter.OnDeleteListener() {
			
			@Override
			public void delete(final int position) {
				// The position is captured when the row is swiped and used to look up the device
				// only when the user confirms.
				dialog = CustomDialog.createErrorDialog(getAct(), 
						getString(R.string.prompt_title),
						getString(R.string.delete_no_use),
						getString(R.string.delete),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							deleteDevice(arrayList.get(position));
							}
						}, getString(R.string.cancel_text),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		});
		
		adapter.setOnMyCheckedChangeListener(new ControlDeviceAdapter.OnMyCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked, int position) {
				// Only the clone's flag is changed: 1 for checked, 0 for unchecked. The listed
				// Device changes only when a later socket list reply updates DeviceManage.
				Device device = (Device) arrayList.get(position).clone();
				if(device != null){
					if(isChecked){
						device.setDeviceFlag((byte)1);
					}else{
						device.setDeviceFlag((byte)0);
					}
					
					MyApp.getApp().showLodingDialog();
					CmdManage.getInstance().setAutoSocketDeviceInfo(device);
				}
			}
		});
		
		ctrl_device_listview.setAdapter(adapter);
		ctrl_device_listview.setRightViewWidth((int) XlinkUtils.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 80));
		ctrl_device_listview.setOnItemClickListener(this);
	}

	
	/**
	 * Two dialogs are involved: the app's loading dialog and a progress dialog that deleteListener
	 * or the delete broadcast dismisses.
	 */
	private void deleteDevice(Device device) {
		deleteDevice = device;
		MyApp.getApp().showLodingDialog();
		CmdManage.getInstance().deleteDevice(device.getDeviceID(),
				deleteListener);
		
		dialog = CustomDialog
				.createProgressDialog(getAct(), 
						getAct().getString(R.string.deleting));
		dialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// When the fragment becomes visible, the list is rebuilt from DeviceManage only; nothing
		// is requested from the host.
		if(!hidden)
			getData();
	}

	/**
	 * The list is rebuilt in a fixed order: sockets, relays, alarm 1, alarm 2. 8196 is 0x2004, the
	 * second alarm's device type set in the receiver.
	 */
	private void getData(){
		arrayList.clear();
		arrayList.addAll(DeviceManage.getInstance().getDevices(CmdConstant.DeviceTypeEnum.TYPE_AUTO_SOCKET.Type));	//无线插座
		arrayList.addAll(DeviceManage.getInstance().getDevices(CmdConstant.DeviceTypeEnum.TYPE_AUTO_RELAY.Type));	//无线继电器
		arrayList.addAll(DeviceManage.getInstance().getDevices(CmdConstant.DeviceTypeEnum.TYPE_AUTO_ALARM.Type));	//无线报警器
		arrayList.addAll(DeviceManage.getInstance().getDevices(8196));	//无线报警器
		
		adapter.setData(arrayList);
	}
	
	private AutomationActivity getAct(){
		return (AutomationActivity) getActivity();
	}

	@Override
	public boolean back() {
		getActivity().finish();
		return super.back();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

			// Only relay rows open another screen. currentDevice on the activity passes this same
			// Device object to WirelessRelaySettingFragment.
			if(arrayList.get(position).getDeviceType() == CmdConstant.DeviceTypeEnum.TYPE_AUTO_RELAY.Type)
			{
				getAct().currentDevice = arrayList.get(position);
				getAct().openWirelessRelaySettingFragment();
			}
	}

	/**
	 * This instance is registered twice in onResume, once per filter. The single
	 * unregisterReceiver in onPause removes both registrations.
	 */
	UIMsgReceiver receiver = new UIMsgReceiver();
	public class UIMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The delete reply names the host's 16-bit id, not the list's: the host's lists are read again.
			if (Constant.BROADCAST_DELETE_DEVICE.equals(action)) {
				dialog.dismiss();
				// Message 0 restarts the whole socket, relay and alarm query chain.
				mHandler.sendEmptyMessage(0);
			}
			if ("com.nortator.NETTY_SERVICE_MSG".equals(action)) {
				Bundle bundle = intent.getExtras();

				if (bundle.getString("action").equals("GetEndpointDataInInfo") ||
						bundle.getString("action").equals("SetEndpointDataInInfo")) {

					String msg = bundle.getString("msg");
					String status = bundle.getString("status");

					if (status.equals("ok")) {
						EndpointDataInfo endpointDataInfo = (EndpointDataInfo) bundle.getSerializable("data");

						// The socket, relay and alarm replies are lists. The two _SET replies only
						// end the loading dialog.
						switch (endpointDataInfo.getId()) {
							case CmdManage.CMD_AUTO_SOCKET://获取无线插座列表信息
								// The lock keeps each list update, from DeviceManage through
								// getData, in one guarded block.
								lock.lock();
								try {

									// If byte 1 is 1, one socket is added or updated; any other
									// value removes every socket from DeviceManage.
									if (endpointDataInfo.getDataValue()[1] == 1) {
										Device device = new Device();
										// The id is 1000000 plus the short at offset 0, which
										// keeps sockets in their own id range: a short of 5 gives
										// 1000005.
										device.setDeviceID(1000000 + XlinkUtils.byte2Short(endpointDataInfo.getDataValue(), 0));
										device.setDeviceType(CmdConstant.DeviceTypeEnum.TYPE_AUTO_SOCKET.Type);
										device.setName(getString(R.string.wireless_socket));
										device.setControlRight((byte) 0);
										device.setDeviceFlag(endpointDataInfo.getDataValue()[2]);

										DeviceManage.getInstance().updataDevice(device);
									} else {

										for (Device d : DeviceManage.getInstance().getDevices(CmdConstant.DeviceTypeEnum.TYPE_AUTO_SOCKET.Type)) {
											DeviceManage.getInstance().removeDeviceById(d.getDeviceID());
										}
									}
									getData();

									// A get reply continues the chain with message 1 (relays). A
									// set reply stops here and hides the loading dialog.
									if(bundle.getString("action").equals("GetEndpointDataInInfo")) {
										mHandler.sendEmptyMessageDelayed(1, 0);
									}else {
										MyApp.getApp().hideLodingDialog();
									}

								}finally {
									lock.unlock();
								}
								break;

							case CmdManage.CMD_AUTO_SOCKET_SET:

								MyApp.getApp().hideLodingDialog();

								break;

							case CmdManage.CMD_AUTO_RELAY://获取无线继电器列表信息

								lock.lock();
								try {

									if (endpointDataInfo.getDataValue()[1] == 1) {


										Device device = new Device();
										// Relays use the 2000000 range, so a short of 5 gives
										// 2000005.
										device.setDeviceID(2000000 + XlinkUtils.byte2Short(endpointDataInfo.getDataValue(), 0));
										device.setDeviceType(CmdConstant.DeviceTypeEnum.TYPE_AUTO_RELAY.Type);
										device.setName(getString(R.string.wireless_relay));
										device.setControlRight((byte) 0);
										// For relays, byte 2 holds the channel bits that
										// WirelessRelaySettingFragment sets and clears one at a
										// time.
										device.setDeviceFlag(endpointDataInfo.getDataValue()[2]);
										DeviceManage.getInstance().updataDevice(device);
									} else {

										for (Device d : DeviceManage.getInstance().getDevices(CmdConstant.DeviceTypeEnum.TYPE_AUTO_RELAY.Type)) {
											DeviceManage.getInstance().removeDeviceById(d.getDeviceID());
										}
									}

									getData();

									// A get reply posts message 2 to request the alarm list.
									if(bundle.getString("action").equals("GetEndpointDataInInfo")) {
										mHandler.sendEmptyMessageDelayed(2, 0);
									}else {
										MyApp.getApp().hideLodingDialog();
									}

								}finally {
									lock.unlock();
								}

								break;

							case CmdManage.CMD_AUTO_RELAY_SET:

								MyApp.getApp().hideLodingDialog();
								break;

							// One reply covers two alarms: byte 1 marks the first and byte 3 the
							// second. Both use the short at offset 0, placed in the 3000000 and
							// 4000000 ranges.
							case CmdManage.CMD_AUTO_ALARM://获取无线报警器列表信息
								lock.lock();
								try {

									if (endpointDataInfo.getDataValue()[1] == 1) {

										Device device = new Device();
										device.setDeviceID(3000000 + XlinkUtils.byte2Short(endpointDataInfo.getDataValue(), 0));
										device.setDeviceType(CmdConstant.DeviceTypeEnum.TYPE_AUTO_ALARM.Type);
										device.setName(getString(R.string.wireless_alarm) + "1");
										device.setControlRight((byte) 0);
										// Alarms always get flag 0 here, whatever the reply bytes
										// hold.
										device.setDeviceFlag((byte) 0);
										DeviceManage.getInstance().updataDevice(device);
									} else {

										for (Device d : DeviceManage.getInstance().getDevices(CmdConstant.DeviceTypeEnum.TYPE_AUTO_ALARM.Type)) {
											DeviceManage.getInstance().removeDeviceById(d.getDeviceID());
										}
									}

									if (endpointDataInfo.getDataValue()[3] == 1) {


										Device device = new Device();
										device.setDeviceID(4000000 + XlinkUtils.byte2Short(endpointDataInfo.getDataValue(), 0));
										device.setDeviceType(0x2004);
										device.setName(getString(R.string.wireless_alarm) + "2");
										device.setControlRight((byte) 0);
										device.setDeviceFlag((byte) 0);
										DeviceManage.getInstance().updataDevice(device);
									} else {

										for (Device d : DeviceManage.getInstance().getDevices(0x2004)) {
											DeviceManage.getInstance().removeDeviceById(d.getDeviceID());
										}
									}
									getData();
									// This is the last link of the chain, so the dialog is hidden
									// for both get and set replies.
									MyApp.getApp().hideLodingDialog();
								}finally {
									lock.unlock();
								}

								break;

							default:
								break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//动态注册netty receiver
		IntentFilter nettyFilter = new IntentFilter("com.nortator.NETTY_SERVICE_MSG");
		registerNettyReceiver(nettyFilter);
		// Second registration of the same receiver, this time for the delete broadcast.
		registerNettyReceiver(intentFilter);
		// The loading dialog stays up until the chain started by message 0 reaches the
		// CMD_AUTO_ALARM response.
		MyApp.getApp().showLodingDialog();
		mHandler.sendEmptyMessageDelayed(0, 0);

	}

	private void registerNettyReceiver(IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getAct().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getAct().registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		getAct().unregisterReceiver(receiver);
	}


	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// 0 requests sockets, 1 requests relays and 2 requests alarms. Each get reply posts
			// the next message.
			switch(msg.what)
			{
				case 0:
					CmdManage.getInstance().getAutoSocketDeviceInfo();
					break;
				case 1:
					CmdManage.getInstance().getAutoRelayDeviceInfo();

					break;
				case 2:
					CmdManage.getInstance().getAutoAlarmDeviceInfo();

					break;

			}





		}
	};

	/**
	 * This field is initialised when the fragment is constructed, so the receiver can use it even
	 * though it is declared after the receiver.
	 */
	private Lock lock = new ReentrantLock();

}
