/*
 * Lets the user pick an alarm delay from 0 to 300 seconds on a seek bar, showing the value in
 * seconds and keeping it in tempTime. When the fragment is hidden and tempTime differs from the
 * activity's alarmTime, it sends a four-byte wireless alarm setting: the alarm-open flag and alarm
 * type from WirelessAlarmManage, then the delay as a short.
 */
package com.nortator.jinan.ui.automation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nortator.jinan.R;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.WirelessAlarmManage;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.utils.ScreenUtils;
import com.nortator.jinan.utils.buffer.WriteBuffer;

/**
 * 布防延时间设置
 * 
 */
public class AlarmTimeSettingFragment extends BaseFragment {
	private int screenWidth;
	private SeekBar seekBarTime;
	private TextView alarm_time_text;
	private int tempTime;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		screenWidth = ScreenUtils.getScreenWidth(getAct());
		return inflater.inflate(R.layout.alarm_rang_time, container,false);
	}

	@Override
	protected void initView(View view) {
		seekBarTime = (SeekBar) view.findViewById(R.id.alarm_rang_seebar);
		// Caps the progress at 300, so tempTime and the delay that is sent range from 0 to 300.
		seekBarTime.setMax(300);
		alarm_time_text = (TextView) view.findViewById(R.id.alarm_time_text);
		seekBarTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekbar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekbar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekbar, int progress,
							boolean fromUser) {
						setTimeviewPosition(progress);
					}
				});
		// setProgress calls onProgressChanged when the value changes, which fills the label and
		// tempTime from the activity's alarmTime.
		seekBarTime.setProgress(getAct().alarmTime);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			seekBarTime.setProgress(getAct().alarmTime);
		}else{
			// tempTime is not copied into alarmTime here, so alarmTime keeps its old value after
			// the setting is sent.
			if(tempTime != getAct().alarmTime){
				WriteBuffer wb = new WriteBuffer(4);
				wb.writeByte(WirelessAlarmManage.getWirelessAlarmManage().getAlarmIsOpen()?1:0);
				wb.writeByte(WirelessAlarmManage.getWirelessAlarmManage().getAlarmType());
				wb.writeShort(tempTime);
				CmdManage.getInstance().set_wirelessalarm_setting(wb.array());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void initData() {
	}
	@Override
	public boolean back() {
		getAct().openWirelessAlarmFg();
		// The activity switches back to the wireless alarm screen itself, and false is returned to
		// the caller.
		return false;
	}
	// 显示当前选择的时间并记录
	private void setTimeviewPosition(int progress) {
		alarm_time_text.setText(getString(R.string.alarm_sec_unit,progress));
		tempTime = progress;
	}
	private int getViewWidth(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// 重新测量
		view.measure(w, h);
		// 获取宽度

		return view.getWidth();
	}
	private AutomationActivity getAct(){
		return (AutomationActivity) getActivity();
	}
}
