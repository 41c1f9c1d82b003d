/*
 * Lets the user edit one timed arm/disarm entry received as a parcelable extra. The entry is
 * mutated in place: arm and disarm times come from a shared time-picker popup, and the weekday
 * cycle comes from SelectCycleWeeksActivity. Save hands the same object back under paramCode with
 * resultCodeSave, while Back returns resultCodeCanel with no data. onCreate must run initWidget
 * before initData, because initData writes into the text views that initWidget looks up.
 */
package com.nortator.jinan.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortator.jinan.R;
import com.nortator.jinan.bena.TimingArm;
import com.nortator.jinan.ui.BaseActivity;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.view.MyTitleBar;
import com.nortator.jinan.view.PopSelectTimeWind;

public class TimingArmEditActivity extends BaseActivity {
	/**
	 * Extra key used both for the entry this screen receives and for the edited entry it returns.
	 */
	public static final String paramCode = "timingArm";
	
	/**
	 * Request code the caller passes when starting this screen, and matches on when the result
	 * arrives.
	 */
	public static final int requestCode = 3;
	
	/**
	 * Result codes: only resultCodeSave carries an Intent with the edited entry, while cancel
	 * returns no data.
	 */
	public final static int resultCodeCanel = 31;
	public final static int resultCodeSave = 32;
	
	private TextView tvArmText, tvDisArmText, tvCycleText; // 布防 , 撤防时间 ,周期文本

	private PopSelectTimeWind popSelectTimeWind;
	private TimingArm timingArm;
	
	@Override
	public void initWidget() {
		setContentView(R.layout.timingarm_edit_activity);
		//头部
		MyTitleBar myTitleBar = (MyTitleBar) findViewById(R.id.title_bar); 
		myTitleBar.setTitle(R.string.home_timingarm_title);
		myTitleBar.addBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(resultCodeCanel);
				finish();
			}
		});
		myTitleBar.addRightTextButton(getString(R.string.save_text), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns the same TimingArm instance that was read in initData, now carrying
				// every edit made through the popup and the cycle screen.
				intent.putExtra(paramCode, timingArm);
				setResult(resultCodeSave, intent);
				finish();
			}
		});
		
		popSelectTimeWind = new PopSelectTimeWind(this);
		findViewById(R.id.lay_arm).setOnClickListener(this);
		findViewById(R.id.lay_disarm).setOnClickListener(this);
		findViewById(R.id.lay_cycle).setOnClickListener(this);
		
		tvArmText = (TextView) findViewById(R.id.tv_arm_text);
		tvDisArmText = (TextView) findViewById(R.id.tv_disarm_text);
		tvCycleText = (TextView) findViewById(R.id.tv_cycle_text);
	}
	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.lay_arm:
			openSelectTimeArm(v);
			break;
		case R.id.lay_disarm:
			openSelectTimeDisArm(v);
			break;
		// The current cycle byte is passed under "cycleDate" so the week picker can open with the
		// existing selection.
		case R.id.lay_cycle:{
			Bundle bundle = new Bundle();
			bundle.putByte("cycleDate", timingArm.getCycleDate());
			openActivityForResult(SelectCycleWeeksActivity.class, bundle, SelectCycleWeeksActivity.requestCode);
			break;
		}
		default:
			break;
		}
	}
	private void openSelectTimeArm(View v){
		popSelectTimeWind.setTitle(getString(R.string.home_arm_text));
		popSelectTimeWind.setCurrent(timingArm.getArmTime().hour, timingArm.getArmTime().minute);
		popSelectTimeWind.show(v);
		// One popup serves both rows, so each open replaces the done listener; this decides
		// whether the picked time is written to the arm time or the disarm time.
		popSelectTimeWind.setOnSelectDoneListener(new PopSelectTimeWind.OnSelectDoneListener() {
			@Override
			public void onDone(int valueHour, int valueMinute) {
				timingArm.getArmTime().hour = valueHour;
				timingArm.getArmTime().minute = valueMinute;
				// The shown text is reformatted from the updated Time as hour:minute, so the label
				// always mirrors the model.
				tvArmText.setText(timingArm.getArmTime().format("%H:%M"));
			}
		});
	}
	private void openSelectTimeDisArm(View v){
		popSelectTimeWind.setTitle(getString(R.string.home_disarm_text));
		popSelectTimeWind.setCurrent(timingArm.getDisArmTime().hour, timingArm.getDisArmTime().minute);
		popSelectTimeWind.show(v);
		popSelectTimeWind.setOnSelectDoneListener(new PopSelectTimeWind.OnSelectDoneListener() {
			@Override
			public void onDone(int valueHour, int valueMinute) {
				timingArm.getDisArmTime().hour = valueHour;
				timingArm.getDisArmTime().minute = valueMinute;
				tvDisArmText.setText(timingArm.getDisArmTime().format("%H:%M"));
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the views must exist before initData fills them from the incoming entry.
		initWidget();
		initData();
	}
	private void initData(){
		timingArm = getIntent().getParcelableExtra(paramCode);
		if(timingArm!=null){
			tvArmText.setText(timingArm.getArmTime().format("%H:%M"));
			tvDisArmText.setText(timingArm.getDisArmTime().format("%H:%M"));
			tvCycleText.setText(XlinkUtils.weekToString(timingArm.getCycleDate()));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SelectCycleWeeksActivity.requestCode:
			if(resultCode == SelectCycleWeeksActivity.resultCode){
				// The current cycle value is the default, so a result without the extra leaves the
				// cycle unchanged.
				Byte cycleData = data.getByteExtra("cycleDate", timingArm.getCycleDate());
				timingArm.setCycleDate(cycleData);
				tvCycleText.setText(XlinkUtils.weekToString(timingArm.getCycleDate()));
			}
			break;

		default:
			break;
		}
	}
}
