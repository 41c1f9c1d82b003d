/*
 * Hosts the automation screens, showing one fragment at a time through replaceViewFragment; each
 * fragment is created on first use and reused afterwards. The "data" intent extra picks the first
 * screen. The public fields currentDevice, alarmTime and deviceType are shared state that the
 * fragments read through getActivity(). The back key and the back button both hand control to the
 * current fragment's back().
 */
package com.nortator.jinan.ui.automation;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.nortator.jinan.R;
import com.nortator.jinan.bena.Device;
import com.nortator.jinan.constant.CmdConstant;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.DeviceManage;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.BaseFragmentActivity;
import com.nortator.jinan.utils.buffer.WriteBuffer;

public class AutomationActivity extends BaseFragmentActivity implements OnClickListener{
	private NoAutoDeviceFragment noAutoDeviceFragment;
	private AddDeviceTypeFragment addDeviceTypeFragment;
	private AddDeviceFragment addDeviceFragment;
	private WirelessAlarmSettingFragment wirelessAlarmSettingFragment;
	private WirelessCtrlDeviceFragment wirelessCtrlDeviceFragment;
	private AlarmTimeSettingFragment alarmTimeSettingFragment;
	private WirelessRelaySettingFragment wirelessRelaySettingFragment;
	private TextView titleView;
	private TextView add_btn;
	private TextView backView;
	public Device currentDevice;//当前操作设备
	public int alarmTime;//选择的延迟时间
	public CmdConstant.DeviceTypeEnum deviceType;//设备类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_automation);
		titleView = (TextView) findViewById(R.id.title_textview);
		add_btn = (TextView) findViewById(R.id.add_btn);
		backView = (TextView) findViewById(R.id.back_btn);
		add_btn.setOnClickListener(this);
		backView.setOnClickListener(this);
		// With no "data" extra the default of -1 opens the add-device screen.
		int type = getIntent().getIntExtra("data", -1);
		openFragment(type);
	}
	/**
	 * The body is empty and super is not called, so nothing is written to the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	/**
	 * Resource ids serve as screen codes; any code not listed finishes the activity.
	 */
	public void openFragment(int type){
		switch (type) {
		case -1:
			openAddDeviceFg();
			break;
		case R.string.wireless_alarm_setting:
			openWirelessAlarmFg();
			break;
		case R.string.wireless_device_ctrl:
			openCtrlDeviceFg();
			break;
		case R.id.add_btn:
			openAddDeviceFg();
			break;
		default:
			finish();
			break;
		}
	}
	private boolean checkDataStage(){
		// True only when the relay, socket and alarm lists and the list for type 8196 are all
		// empty.
		return (DeviceManage.getInstance().getDevices(CmdConstant.DeviceTypeEnum.TYPE_AUTO_RELAY.Type).size() <= 0 && 
				DeviceManage.getInstance().getDevices(CmdConstant.DeviceTypeEnum.TYPE_AUTO_SOCKET.Type).size() <= 0 &&
				DeviceManage.getInstance().getDevices(CmdConstant.DeviceTypeEnum.TYPE_AUTO_ALARM.Type).size() <= 0 &&
				DeviceManage.getInstance().getDevices(8196).size() <= 0);
	}
	/***无自动化设备界面*/
	public void openWirelessAlarmAddFg(){
		if (noAutoDeviceFragment == null)
			noAutoDeviceFragment = new NoAutoDeviceFragment();
		setTitle(R.string.wireless_device_ctrl);
		replaceViewFragment(noAutoDeviceFragment, noAutoDeviceFragment.getClass().getName());
	}
	/***无线报警设置界面*/
	public void openWirelessAlarmFg() {
		setTitle(R.string.wireless_alarm_setting);
		add_btn.setVisibility(View.INVISIBLE);
		if (wirelessAlarmSettingFragment == null)
			wirelessAlarmSettingFragment = new WirelessAlarmSettingFragment();
		replaceViewFragment(wirelessAlarmSettingFragment,wirelessAlarmSettingFragment.getClass().getName());
	}
	/***无线设备控制界面*/
	public void openCtrlDeviceFg() {
		setTitle(R.string.wireless_device_ctrl);
		add_btn.setVisibility(View.INVISIBLE);
		if (wirelessCtrlDeviceFragment == null)
			wirelessCtrlDeviceFragment = new WirelessCtrlDeviceFragment();
		replaceViewFragment(wirelessCtrlDeviceFragment,wirelessCtrlDeviceFragment.getClass().getName());
	}
	/***报警时间设置界面*/
	public void openAlarmTimeSettingFg() {
		setTitle(R.string.wireless_alarm_time);
		add_btn.setVisibility(View.INVISIBLE);
		if (alarmTimeSettingFragment == null)
			alarmTimeSettingFragment = new AlarmTimeSettingFragment();
		replaceViewFragment(alarmTimeSettingFragment,alarmTimeSettingFragment.getClass().getName());
	}
	/***继电器设置界面*/
	public void openWirelessRelaySettingFragment(){
		titleView.setText("无线继电器设置");
		add_btn.setVisibility(View.INVISIBLE);
		if (wirelessRelaySettingFragment == null)
			wirelessRelaySettingFragment = new WirelessRelaySettingFragment();
		replaceViewFragment(wirelessRelaySettingFragment,wirelessRelaySettingFragment.getClass().getName());
	}
	public void openAddDeviceFg(){
		setTitle(R.string.type_device);
		add_btn.setVisibility(View.INVISIBLE);
		if(addDeviceFragment == null){
			addDeviceFragment = new AddDeviceFragment();
		}
		replaceViewFragment(addDeviceFragment,addDeviceFragment.getClass().getName());
	}
	/**
	 * Unlike the other openers this sets no title and leaves add_btn as it is; deviceType must
	 * already be set, because the fragment reads it when shown.
	 */
	public void openAddDeviceTypeFg(){
		if(addDeviceTypeFragment == null){
			addDeviceTypeFragment = new AddDeviceTypeFragment();
		}
		replaceViewFragment(addDeviceTypeFragment,addDeviceTypeFragment.getClass().getName());
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void back() {
		super.back();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The current fragment handles the back key, and false is returned for that key.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			((BaseFragment)currentViewFr).back();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			((BaseFragment)currentViewFr).back();
			break;
		case R.id.add_btn:
			openAddDeviceFg();
			break;
		default:
			break;
		}
	}
	/**发送延迟时间设置*/
	public void updateDelayTime(){
		// Same four-byte layout as the alarm delay screen, with both leading bytes set to 0xff in
		// place of the open flag and alarm type, followed by alarmTime as a short.
		WriteBuffer wb = new WriteBuffer(4);
		wb.writeByte(0xff);
		wb.writeByte(0xff);
		wb.writeShort(alarmTime);
		CmdManage.getInstance().set_wirelessalarm_setting(wb.array());
	}
	public void setTitle(Character data){
		titleView.setText(data.charValue());
	}
	@Override
	public void setTitle(int id){
		titleView.setText(id);
	}
	
}
