/*
 * Shows and edits the wireless alarm's on/off state, type and time as stored on the host. On
 * resume it registers a receiver for netty broadcasts, shows the loading dialog and posts handler
 * message 0, which requests the alarm config. The reply with id CMD_WIRELESSALARM_CONFIG fills
 * WirelessAlarmManage, the views and the activity's alarmTime, and only then attaches the checkbox
 * listener. Toggling the checkbox or picking a type in the wheel popup sends a new 4-byte config;
 * the parts not being changed are read from the manager. The time row hands control to a separate
 * fragment through the activity.
 */
package com.nortator.jinan.ui.automation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.iotnetty.datagram.EndpointDataInfo;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.WirelessAlarmManage;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.adapter.StringsWheelAdapter;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.utils.buffer.WriteBuffer;
import com.nortator.jinan.view.PopSelectWind;

public class WirelessAlarmSettingFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Set from byte 0 of each config reply: true when that byte is 1.
	 */
	private boolean _isChecked;

	private CheckBox chkWirelessAlarm;

	private View alarm_settig_time;
	private View alarm_settig_type;
	private TextView alarm_settig_time_r;


	/**
	 * An index into this array is an alarm type value: type 0 shows "A" and type 1 shows "B". The
	 * wheel's selected index is sent as the type.
	 */
	private final String alarmTypeNames[] = {"A", "B"};

	private TextView alarm_settig_timetxt;

	private TextView alarm_settig_type_name;

	private PopSelectWind popSelectWind;

	private int type =0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_alarm_setting, container,false);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView(View view) {
		chkWirelessAlarm = (CheckBox) view.findViewById(R.id.chk_wirelessAlarm);

		alarm_settig_time = view.findViewById(R.id.alarm_settig_time);
		alarm_settig_time.setOnClickListener(this);
		alarm_settig_type = view.findViewById(R.id.alarm_settig_type);
		alarm_settig_type.setOnClickListener(this);

		alarm_settig_time_r = (TextView)view.findViewById(R.id.alarm_settig_time_r);


		alarm_settig_timetxt = (TextView)view.findViewById(R.id.alarm_settig_timetxt);
		alarm_settig_type_name = (TextView)view.findViewById(R.id.alarm_settig_type_name);



		// initPopSelectWind must run after this line, because it configures the popup created
		// here.
		popSelectWind = new PopSelectWind(getAct());
		initPopSelectWind();



	}

	/**
	 * One receiver instance is registered in onResume and unregistered in onPause, so those two
	 * calls must stay paired.
	 */
	UIMsgReceiver receiver = new UIMsgReceiver();

	@Override
	public void onResume() {
		super.onResume();
		//动态注册netty receiver
		IntentFilter nettyFilter = new IntentFilter("com.nortator.NETTY_SERVICE_MSG");
		registerNettyReceiver(nettyFilter);

		// The dialog shown here is hidden only when a config reply with status "ok" arrives; any
		// other reply leaves it up.
		MyApp.getApp().showLodingDialog();
		mHandler.sendEmptyMessageDelayed(0, 0);
	}

	private void registerNettyReceiver(IntentFilter filter) {
		// From API 33 (TIRAMISU), a receiver registered at runtime must declare whether it is
		// exported; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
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

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

	}



	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only what == 0 is handled, and it requests the alarm config from the host.
			switch (msg.what) {
				case 0:

					CmdManage.getInstance().get_wirelessalarm_setting();
					break;
			}
		}
	};


	public class UIMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.nortator.NETTY_SERVICE_MSG".equals(action)){
				Bundle bundle = intent.getExtras();

				// A set reply carrying the config id takes the same path as a get reply, so the
				// screen is redrawn from whatever data that reply holds.
				if(bundle.getString("action").equals("GetEndpointDataInInfo") ||
						bundle.getString("action").equals("SetEndpointDataInInfo")){

					String msg = bundle.getString("msg");
					String status = bundle.getString("status");

					if(status.equals("ok")){
						EndpointDataInfo endpointDataInfo=(EndpointDataInfo)bundle.getSerializable("data");

						switch (endpointDataInfo.getId()){
							case CmdManage.CMD_WIRELESSALARM_CONFIG:

								MyApp.getApp().hideLodingDialog();

								// Payload layout: byte 0 is the open flag (1 means on), byte 1 is
								// the alarm type, and bytes 2-3 are the alarm time read as a short
								// from offset 2. The writes below and in setAlarmType use the same order.
								WirelessAlarmManage.getWirelessAlarmManage().setAlarmIsOpen(endpointDataInfo.getDataValue()[0] == 1);
								WirelessAlarmManage.getWirelessAlarmManage().setAlarmTime(XlinkUtils.byte2Short(endpointDataInfo.getDataValue(), 2));
								WirelessAlarmManage.getWirelessAlarmManage().setAlarmType(endpointDataInfo.getDataValue()[1]);

								// The listener is removed first so that the programmatic
								// setChecked below does not fire onCheckedChanged and send a set
								// command back. It is attached again further down.
								chkWirelessAlarm.setOnCheckedChangeListener(null);
								chkWirelessAlarm.setChecked(endpointDataInfo.getDataValue()[0] == 1);
								_isChecked = endpointDataInfo.getDataValue()[0] == 1 ? true : false ;


								// For example, if bytes 2-3 read as 30, the label shows "30秒".
								alarm_settig_timetxt.setText(XlinkUtils.byte2Short(endpointDataInfo.getDataValue(),2)+ "秒");

								// The same time value is also stored on the activity, in addition
								// to WirelessAlarmManage.
								getAct().alarmTime = XlinkUtils.byte2Short(endpointDataInfo .getDataValue(), 2 );


								int alarmType = WirelessAlarmManage.getWirelessAlarmManage().getAlarmType();
								// A type with no name in alarmTypeNames is shown as its number.
								alarm_settig_type_name.setText(alarmType >= 0 && alarmType < alarmTypeNames.length ? alarmTypeNames[alarmType] : String.valueOf(alarmType));
								popSelectWind.setCurrent(WirelessAlarmManage.getWirelessAlarmManage().getAlarmType());


								// The listener is attached only after a reply has arrived, so
								// toggles made before that send nothing. With the box checked,
								// type 1 and time 30, it sends 1, 1 and then the short 30.
								chkWirelessAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(CompoundButton buttonView,
																 boolean isChecked) {
										WriteBuffer buffer=new WriteBuffer(4);

										buffer.writeByte(isChecked?1:0);
										buffer.writeByte(WirelessAlarmManage.getWirelessAlarmManage().getAlarmType());
										buffer.writeShort(WirelessAlarmManage.getWirelessAlarmManage().getAlarmTime());

										MyApp.getApp().showLodingDialog();
										CmdManage.getInstance().set_wirelessalarm_setting(buffer.array());
									}
								});

								break;

							default:

								break;
						}
					}
				}
			}
		}
	}


	private void initPopSelectWind(){
		popSelectWind.setTitle(getString(R.string.wireless_alarm_type));
		// Seven rows are visible even though alarmTypeNames has only two entries. Non-cyclic means
		// the wheel stops at both ends.
		popSelectWind.setVisibleItems(7);
		popSelectWind.setAdapter(new StringsWheelAdapter(alarmTypeNames));
		popSelectWind.setCyclic(false);
		// Before any response this uses the manager's current type. Each endpoint 13 response sets
		// it again in UIMsgReceiver.
		popSelectWind.setCurrent(WirelessAlarmManage.getWirelessAlarmManage().getAlarmType());
		popSelectWind.setOnSelectDoneListener(new PopSelectWind.OnSelectDoneListener() {

			@Override
			public void onDone(int value) {
				// The label changes before the host answers. The manager's type is not set here;
				// it changes only when a config reply arrives.
				alarm_settig_type_name.setText(alarmTypeNames[value]);
				setAlarmType(value);
			}
		});
	}

	/**
	 * Byte 1 holds the new type. The open flag and the time are copied from the manager, so they
	 * stay as they were last reported.
	 */
	private void setAlarmType(int alarmType)
	{
		WriteBuffer buffer=new WriteBuffer(4);

		buffer.writeByte(WirelessAlarmManage.getWirelessAlarmManage().getAlarmIsOpen() ? 1 : 0);
		buffer.writeByte((byte)alarmType);
		buffer.writeShort(WirelessAlarmManage.getWirelessAlarmManage().getAlarmTime());

		MyApp.getApp().showLodingDialog();
		CmdManage.getInstance().set_wirelessalarm_setting(buffer.array());

	}

	/**
	 * The host activity must be an AutomationActivity, or this cast throws ClassCastException.
	 */
	private AutomationActivity getAct(){
		return (AutomationActivity) getActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.alarm_settig_time:
				getAct().openAlarmTimeSettingFg();
				break;
			case R.id.alarm_settig_type:
				// The popup is anchored to this fragment's root view.
				popSelectWind.show(getView());
				break;

			default:
				break;
		}
	}

	@Override
	public boolean back() {
		// Back closes the whole activity before BaseFragment handles the event.
		getAct().finish();
		return super.back();
	}
}
