/*
 * Shows five push-notification switches and keeps them in step with the device. Their starting
 * state comes from the NotifyManage singleton; each onResume registers UIMsgReceiver, shows the
 * loading dialog and posts message 0, which asks CmdManage for the current push settings. Toggling
 * a box sends a 5-byte set command built from its new value plus the other four values held in
 * NotifyManage. The receiver turns a CMD_PUSH_CONFIG reply into new NotifyManage values and
 * corrects any box that differs; in this screen NotifyManage is written only from device replies.
 */
package com.nortator.jinan.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.iotnetty.datagram.EndpointDataInfo;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.NotifyManage;
import com.nortator.jinan.ui.BaseActivity;
import com.nortator.jinan.utils.buffer.WriteBuffer;
import com.nortator.jinan.view.MyTitleBar;

public class PushSettingActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	public static final int requestCode = 1;
	private MyTitleBar titleBar;
	private CheckBox chkHostPowerDown;
	private CheckBox chkArmAndDisarm;
	private CheckBox chkHostLowBattery;
	private CheckBox chkSensorLowBattery;
	private CheckBox chkNetworkStatus;
	private UIMsgReceiver receiver;
	/**
	 * Message 0 is the only case with an effect; posting it with zero delay from onResume sends
	 * the settings request after onResume returns.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message m) {

			super.handleMessage(m);
			switch (m.what) {
			case 0:
				CmdManage.getInstance().get_push_setting();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void initWidget() {
		// initWidget sets the layout itself, so onCreate calls it with no separate setContentView.
		this.setContentView(R.layout.push_setting_activity);
		titleBar = (MyTitleBar) this.findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.push_setting_title);
		titleBar.addBackButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 3 is reported to the caller when leaving by the title bar back
				// button.
				PushSettingActivity.this.setResult(3);
				finish();

			}
		});

		chkHostPowerDown = (CheckBox) findViewById(R.id.chk_hostPowerDown);
		chkArmAndDisarm = (CheckBox) findViewById(R.id.chk_armAndDisarm);
		chkHostLowBattery = (CheckBox) findViewById(R.id.chk_hostLowBattery);
		chkSensorLowBattery = (CheckBox) findViewById(R.id.chk_sensorLowBattery);
		chkNetworkStatus = (CheckBox) findViewById(R.id.chk_networkStatus);

		// Boxes are filled before the listeners are attached below, so this initial state sends no
		// commands.
		chkHostPowerDown.setChecked(NotifyManage.getNotifyManage()
				.isHostPowerDown());
		chkArmAndDisarm.setChecked(NotifyManage.getNotifyManage()
				.isArmAndDisarm());
		chkHostLowBattery.setChecked(NotifyManage.getNotifyManage()
				.isHostLowBattery());
		chkSensorLowBattery.setChecked(NotifyManage.getNotifyManage()
				.isSensorLowBattery());
		chkNetworkStatus.setChecked(NotifyManage.getNotifyManage()
				.isNetworkStatus());

		chkHostPowerDown.setOnCheckedChangeListener(this);
		chkArmAndDisarm.setOnCheckedChangeListener(this);
		chkHostLowBattery.setOnCheckedChangeListener(this);
		chkSensorLowBattery.setOnCheckedChangeListener(this);
		chkNetworkStatus.setOnCheckedChangeListener(this);

	}

	@Override
	public void onClickListener(View v) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		receiver = new UIMsgReceiver();
		IntentFilter filter = new IntentFilter("com.nortator.NETTY_SERVICE_MSG");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		// The loading dialog is hidden when an ok reply with id 12, or a reply that is not ok, arrives.
		MyApp.getApp().showLodingDialog();
		mHandler.sendEmptyMessageDelayed(0, 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initWidget();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Payload byte order, which the reply parser also uses: 0 host power down, 1 arm and
		// disarm, 2 host low battery, 3 sensor low battery, 4 network status, each 1 or 0. The
		// toggled box supplies its new isChecked value and the other four come from NotifyManage,
		// so with NotifyManage all false, checking the arm box sends 0,1,0,0,0.
		if (buttonView == chkArmAndDisarm) {
			WriteBuffer buffer = new WriteBuffer(5);
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isHostPowerDown() ? 1 : 0));
			buffer.writeByte((byte) (isChecked ? 1 : 0));
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isHostLowBattery() ? 1 : 0));
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isSensorLowBattery() ? 1 : 0));
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isNetworkStatus() ? 1 : 0));
			// NotifyManage keeps the old value until a CMD_PUSH_CONFIG reply arrives, so two quick
			// toggles each send the other boxes' last confirmed values; the next reply resets any
			// box the device did not accept.
			MyApp.getApp().showLodingDialog();
			CmdManage.getInstance().set_push_setting(buffer.array());
		} else if (buttonView == chkHostPowerDown) {
			WriteBuffer buffer = new WriteBuffer(5);
			buffer.writeByte((byte) (isChecked ? 1 : 0));
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isArmAndDisarm() ? 1 : 0));
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isHostLowBattery() ? 1 : 0));
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isSensorLowBattery() ? 1 : 0));
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isNetworkStatus() ? 1 : 0));
			MyApp.getApp().showLodingDialog();
			CmdManage.getInstance().set_push_setting(buffer.array());
		} else if (buttonView == chkHostLowBattery) {
			WriteBuffer buffer = new WriteBuffer(5);
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isHostPowerDown() ? 1 : 0));
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isArmAndDisarm() ? 1 : 0));
			buffer.writeByte((byte) (isChecked ? 1 : 0));
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isSensorLowBattery() ? 1 : 0));
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isNetworkStatus() ? 1 : 0));
			MyApp.getApp().showLodingDialog();
			CmdManage.getInstance().set_push_setting(buffer.array());
		} else if (buttonView == chkSensorLowBattery) {
			WriteBuffer buffer = new WriteBuffer(5);
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isHostPowerDown() ? 1 : 0));
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isArmAndDisarm() ? 1 : 0));
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isHostLowBattery() ? 1 : 0));
			buffer.writeByte((byte) (isChecked ? 1 : 0));
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isNetworkStatus() ? 1 : 0));
			MyApp.getApp().showLodingDialog();
			CmdManage.getInstance().set_push_setting(buffer.array());

		} else if (buttonView == chkNetworkStatus) {
			WriteBuffer buffer = new WriteBuffer(5);
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isHostPowerDown() ? 1 : 0));
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isArmAndDisarm() ? 1 : 0));
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isHostLowBattery() ? 1 : 0));
			buffer.writeByte((byte) (NotifyManage.getNotifyManage()
					.isSensorLowBattery() ? 1 : 0));
			buffer.writeByte((byte) (isChecked ? 1 : 0));
			MyApp.getApp().showLodingDialog();
			CmdManage.getInstance().set_push_setting(buffer.array());
		}
	}

	/**
	 * Registered only between onResume and onPause, so replies arriving while paused are missed
	 * and the boxes are refreshed by the request made on the next onResume.
	 */
	public class UIMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.nortator.NETTY_SERVICE_MSG".equals(action)) {
				Bundle bundle = intent.getExtras();
				// Get and set replies are handled the same way, so the reply to set_push_setting
				// also refreshes the boxes.
				if (bundle.getString("action").equals("GetEndpointDataInInfo")
						|| bundle.getString("action").equals(
								"SetEndpointDataInInfo")) {
					String msg = bundle.getString("msg");
					String status = bundle.getString("status");
					if (status.equals("ok")) {
						EndpointDataInfo data = (EndpointDataInfo) bundle
								.getSerializable("data");
						// The reply body is read as five flags in the same order the set payload
						// uses, with only the value 1 meaning on; getDataValue must hold at least
						// five bytes or the indexing throws.
						switch (data.getId()) {
						case CmdManage.CMD_PUSH_CONFIG:
							MyApp.getApp().hideLodingDialog();
							NotifyManage.getNotifyManage()
									.setHostPowerDown(
											data.getDataValue()[0] == 1 ? true
													: false);
							NotifyManage.getNotifyManage()
									.setArmAndDisarm(
											data.getDataValue()[1] == 1 ? true
													: false);
							NotifyManage.getNotifyManage()
									.setHostLowBattery(
											data.getDataValue()[2] == 1 ? true
													: false);
							NotifyManage.getNotifyManage()
									.setSensorLowBattery(
											data.getDataValue()[3] == 1 ? true
													: false);
							NotifyManage.getNotifyManage()
									.setNetworkStatus(
											data.getDataValue()[4] == 1 ? true
													: false);
							// Sync check boxes without re-triggering the change listener
							if (chkHostPowerDown.isChecked() != NotifyManage
									.getNotifyManage().isHostPowerDown()) {
								// Without detaching, setChecked would call onCheckedChanged and
								// send the same values back to the device with another loading
								// dialog.
								chkHostPowerDown.setOnCheckedChangeListener(null);
								chkHostPowerDown.setChecked(NotifyManage
										.getNotifyManage().isHostPowerDown());
								chkHostPowerDown
										.setOnCheckedChangeListener(PushSettingActivity.this);
							}
							if (chkArmAndDisarm.isChecked() != NotifyManage
									.getNotifyManage().isArmAndDisarm()) {
								chkArmAndDisarm.setOnCheckedChangeListener(null);
								chkArmAndDisarm.setChecked(NotifyManage
										.getNotifyManage().isArmAndDisarm());
								chkArmAndDisarm
										.setOnCheckedChangeListener(PushSettingActivity.this);
							}
							if (chkHostLowBattery.isChecked() != NotifyManage
									.getNotifyManage().isHostLowBattery()) {
								chkHostLowBattery
										.setOnCheckedChangeListener(null);
								chkHostLowBattery.setChecked(NotifyManage
										.getNotifyManage().isHostLowBattery());
								chkHostLowBattery
										.setOnCheckedChangeListener(PushSettingActivity.this);
							}
							if (chkSensorLowBattery.isChecked() != NotifyManage
									.getNotifyManage().isSensorLowBattery()) {
								chkSensorLowBattery
										.setOnCheckedChangeListener(null);
								chkSensorLowBattery.setChecked(NotifyManage
										.getNotifyManage().isSensorLowBattery());
								chkSensorLowBattery
										.setOnCheckedChangeListener(PushSettingActivity.this);
							}
							if (chkNetworkStatus.isChecked() != NotifyManage
									.getNotifyManage().isNetworkStatus()) {
								chkNetworkStatus
										.setOnCheckedChangeListener(null);
								chkNetworkStatus.setChecked(NotifyManage
										.getNotifyManage().isNetworkStatus());
								chkNetworkStatus
										.setOnCheckedChangeListener(PushSettingActivity.this);
							}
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
