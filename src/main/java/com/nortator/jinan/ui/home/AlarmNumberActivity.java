/*
 * Shows the seven alarm phone numbers stored on a device and lets the user open an editor for any
 * of them. On each resume the activity registers a broadcast receiver, shows a loading dialog and
 * posts the first query to mHandler. Each ok reply from the network service fills one TextView and
 * posts the query for the next number, so the seven queries run strictly one after another. The
 * seventh reply, or any reply whose status is not ok, hides the dialog. The receiver must be
 * registered before the first query is posted, and it is unregistered again in onPause.
 */
package com.nortator.jinan.ui.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.bena.AlarmNumber;
import com.nortator.jinan.constant.Constant;
import com.nortator.jinan.iotnetty.datagram.EndpointDataInfo;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.DeviceManage;
import com.nortator.jinan.ui.BaseActivity;
import com.nortator.jinan.view.PopSelectWind;

public class AlarmNumberActivity extends BaseActivity {
	private TextView tv_alarm_no1;
	private TextView tv_alarm_no2;
	private TextView tv_alarm_no3;
	private TextView tv_alarm_no4;
	private TextView tv_alarm_no5;
	private TextView tv_alarm_no6;
	private TextView tv_alarm_no7;
	private TextView tv_alarm_times;
	
	private PopSelectWind popSelectWind;

	/**
	 * Device record read from DeviceManage under key 65534, or a blank AlarmNumber when nothing is
	 * stored under that key; of the shown code only the ring-time branch of onClick reads it.
	 */
	private AlarmNumber alarmNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_number);
		initWidget();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CmdManage.CMD_ALERT_PHONE1:
				CmdManage.getInstance().get_alarm_number(CmdManage.CMD_ALERT_PHONE1);
				break;
			case CmdManage.CMD_ALERT_PHONE2:
				CmdManage.getInstance().get_alarm_number(CmdManage.CMD_ALERT_PHONE2);
				break;
			case CmdManage.CMD_ALERT_PHONE3:
				CmdManage.getInstance().get_alarm_number(CmdManage.CMD_ALERT_PHONE3);
				break;
			case CmdManage.CMD_ALERT_PHONE4:
				CmdManage.getInstance().get_alarm_number(CmdManage.CMD_ALERT_PHONE4);
				break;
			case CmdManage.CMD_ALERT_PHONE5:
				CmdManage.getInstance().get_alarm_number(CmdManage.CMD_ALERT_PHONE5);
				break;
			case CmdManage.CMD_ALERT_PHONE6:
				CmdManage.getInstance().get_alarm_number(CmdManage.CMD_ALERT_PHONE6);
				break;
			case CmdManage.CMD_ALERT_PHONE7:
				CmdManage.getInstance().get_alarm_number(CmdManage.CMD_ALERT_PHONE7);
				break;
			}
		}
	};
	
	/**
	 * Appends the decimal value of each byte and skips bytes equal to 0xFF; for example {1, 3, 8,
	 * 0xFF, 0xFF} gives "138". A byte of 12 adds the two characters "12". An empty array, or one
	 * holding only 0xFF, gives "", which the receiver shows as R.string.none.
	 */
	public String GetPhoneNumber(byte[] phoneData) {
		String phoneNumber = "";
		for (byte num : phoneData) {
			if (num != (byte)0xFF) {
				phoneNumber = phoneNumber + String.valueOf(num);
			}
		}
		return phoneNumber;
	}
	
	/**
	 * The one instance registered in onResume must be the same object passed to unregisterReceiver
	 * in onPause.
	 */
	UIMsgReceiver receiver = new UIMsgReceiver();

	@Override
	public void onClick(View view) {
		// strId stays 0 for the back button, the ring-time row and any view handled by the
		// superclass; only a nonzero strId opens the editor at the end of the method.
		int strId = 0;
		String dataString = "";
		switch (view.getId()) {
		case R.id.lay_alarm_no1:
			strId = R.string.alarm_num1;
			dataString = tv_alarm_no1.getText().toString();
			break;
		case R.id.lay_alarm_no2:
			strId = R.string.alarm_num2;
			dataString = tv_alarm_no2.getText().toString();
			break;
		case R.id.lay_alarm_no3:
			strId = R.string.alarm_num3;
			dataString = tv_alarm_no3.getText().toString();
			break;
		case R.id.lay_alarm_no4:
			strId = R.string.alarm_num4;
			dataString = tv_alarm_no4.getText().toString();
			break;
		case R.id.lay_alarm_no5:
			strId = R.string.alarm_num5;
			dataString = tv_alarm_no5.getText().toString();
			break;
		case R.id.lay_alarm_no6:
			strId = R.string.alarm_num6;
			dataString = tv_alarm_no6.getText().toString();
			break;
		case R.id.lay_alarm_no7:
			strId = R.string.alarm_num7;
			dataString = tv_alarm_no7.getText().toString();
			break;
		case R.id.lay_alarm_times:
			if (DeviceManage.getInstance().getDevice(65534) != null) {
				alarmNumber = (AlarmNumber) DeviceManage.getInstance().getDevice(65534);
			}
			popSelectWind.setCurrent(alarmNumber.getRingTime()-1);
			popSelectWind.show(tv_alarm_times);
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			super.onClick(view);
			break;
		}
		// Opens ModifyNumberActivity with the row's label resource and the text currently shown,
		// which is the R.string.none text when that slot was empty.
		if (strId != 0) {
			startActivity(new Intent(this, ModifyNumberActivity.class)
					.putExtra(Constant.EXTRA_DATA, strId)
					.putExtra("data", dataString));
		}
	}

	@Override
	public void onClickListener(View v) {
	}

	@Override
	public void initWidget() {
		tv_alarm_no1 = (TextView) findViewById(R.id.tv_alarm_no1);
		tv_alarm_no2 = (TextView) findViewById(R.id.tv_alarm_no2);
		tv_alarm_no3 = (TextView) findViewById(R.id.tv_alarm_no3);
		tv_alarm_no4 = (TextView) findViewById(R.id.tv_alarm_no4);
		tv_alarm_no5 = (TextView) findViewById(R.id.tv_alarm_no5);
		tv_alarm_no6 = (TextView) findViewById(R.id.tv_alarm_no6);
		tv_alarm_no7 = (TextView) findViewById(R.id.tv_alarm_no7);

		findViewById(R.id.lay_alarm_no1).setOnClickListener(this);
		findViewById(R.id.lay_alarm_no2).setOnClickListener(this);
		findViewById(R.id.lay_alarm_no3).setOnClickListener(this);
		findViewById(R.id.lay_alarm_no4).setOnClickListener(this);
		findViewById(R.id.lay_alarm_no5).setOnClickListener(this);
		findViewById(R.id.lay_alarm_no6).setOnClickListener(this);
		findViewById(R.id.lay_alarm_no7).setOnClickListener(this);
		
		findViewById(R.id.back_btn).setOnClickListener(this);

		// Falls back to a new AlarmNumber so that alarmNumber is not null when no device is stored
		// under 65534.
		if (DeviceManage.getInstance().getDevice(65534) != null) {
			alarmNumber = (AlarmNumber) DeviceManage.getInstance().getDevice(65534);
		} else {
			alarmNumber = new AlarmNumber();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This action string has to match the one checked in UIMsgReceiver.onReceive, or every
		// broadcast is ignored.
		IntentFilter msgFilter = new IntentFilter(
				"com.nortator.NETTY_SERVICE_MSG");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, msgFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, msgFilter);
		}
		// The dialog stays up until the seventh reply or a non-ok reply arrives. Because each
		// resume restarts the chain from the first number, the list is reloaded after returning
		// from ModifyNumberActivity.
		MyApp.getApp().showLodingDialog();
		// Query the alarm numbers one after another, starting with endpoint 2
		mHandler.sendEmptyMessageDelayed(CmdManage.CMD_ALERT_PHONE1,0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume; a reply that arrives while paused is never
		// received, and the next onResume starts the chain again from the first number.
		unregisterReceiver(receiver);
		
	}

	/**
	 * Accepts only service broadcasts whose "action" extra is "GetEndpointDataInInfo", and uses
	 * each reply both to fill a row and to advance the query chain.
	 */
	public class UIMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.nortator.NETTY_SERVICE_MSG".equals(action)) {
				Bundle bundle = intent.getExtras();
				String action2 = bundle.getString("action");
				if (action2.equals("GetEndpointDataInInfo")) {
					String msg = bundle.getString("msg");
					String status = bundle.getString("status");
					// Replies that are not "ok" end the chain without requesting the next endpoint,
					// and close the loading dialog.
					if (status.equals("ok")) {
						EndpointDataInfo data = (EndpointDataInfo) bundle
								.getSerializable("data");
						
						String phoneNumber = GetPhoneNumber(data.getDataValue());
						// Each case fills its row, shows R.string.none for an empty number and
						// posts the next code to mHandler. A reply whose id matches no case
						// updates nothing and does not advance the chain, so the dialog remains
						// shown.
						switch (data.getId()) {
						case CmdManage.CMD_ALERT_PHONE1:
							if (TextUtils.isEmpty(phoneNumber)) {
								tv_alarm_no1.setText(R.string.none);
							} else {
								tv_alarm_no1.setText(phoneNumber);
							}
							mHandler.sendEmptyMessageDelayed(CmdManage.CMD_ALERT_PHONE2, 0);
							break;
						case CmdManage.CMD_ALERT_PHONE2:
							if (TextUtils.isEmpty(phoneNumber)) {
								tv_alarm_no2.setText(R.string.none);
							} else {
								tv_alarm_no2.setText(phoneNumber);
							}
							mHandler.sendEmptyMessageDelayed(CmdManage.CMD_ALERT_PHONE3, 0);
							break;
						case CmdManage.CMD_ALERT_PHONE3:
							if (TextUtils.isEmpty(phoneNumber)) {
								tv_alarm_no3.setText(R.string.none);
							} else {
								tv_alarm_no3.setText(phoneNumber);
							}
							mHandler.sendEmptyMessageDelayed(CmdManage.CMD_ALERT_PHONE4, 0);
							break;
						case CmdManage.CMD_ALERT_PHONE4:
							if (TextUtils.isEmpty(phoneNumber)) {
								tv_alarm_no4.setText(R.string.none);
							} else {
								tv_alarm_no4.setText(phoneNumber);
							}
							mHandler.sendEmptyMessageDelayed(CmdManage.CMD_ALERT_PHONE5, 0);
							break;
						case CmdManage.CMD_ALERT_PHONE5:
							if (TextUtils.isEmpty(phoneNumber)) {
								tv_alarm_no5.setText(R.string.none);
							} else {
								tv_alarm_no5.setText(phoneNumber);
							}
							mHandler.sendEmptyMessageDelayed(CmdManage.CMD_ALERT_PHONE6, 0);
							break;
						case CmdManage.CMD_ALERT_PHONE6:
							if (TextUtils.isEmpty(phoneNumber)) {
								tv_alarm_no6.setText(R.string.none);
							} else {
								tv_alarm_no6.setText(phoneNumber);
							}
							mHandler.sendEmptyMessageDelayed(CmdManage.CMD_ALERT_PHONE7, 0);
							break;
						case CmdManage.CMD_ALERT_PHONE7:
							if (TextUtils.isEmpty(phoneNumber)) {
								tv_alarm_no7.setText(R.string.none);
							} else {
								tv_alarm_no7.setText(phoneNumber);
							}
							// Endpoint 8 is the last in the chain, so of the ok replies only this one
							// closes the loading dialog opened in onResume.
							MyApp.getApp().hideLodingDialog();
							break;
						}
						
					} else {
						MyApp.getApp().hideLodingDialog();
					}
				}
			}
		}
	}

}
