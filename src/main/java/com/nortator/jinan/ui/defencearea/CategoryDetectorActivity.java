/*
 * Runs the sensor management screen, in which one content area switches between a detail page, a
 * device-name editor, a sensor list and an empty-category page. Each open method sets the title
 * text and shows, hides or relabels the shared right-hand button for its page. Each page fragment
 * is created on first use and kept in a field, so reopening a page reuses the same instance. The
 * device passed in the launching intent becomes currentDevice, and the detail page opens first.
 * The back and add buttons act on whichever fragment is current, and CategoryListFragment writes
 * the tapped device into the public currentDevice field.
 */
package com.nortator.jinan.ui.defencearea;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nortator.jinan.R;
import com.nortator.jinan.bena.Device;
import com.nortator.jinan.constant.CmdConstant;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.BaseFragmentActivity;
import com.nortator.jinan.view.MyTitleBar;

import java.util.ArrayList;

/**
 * 传感器管理
 */
public class CategoryDetectorActivity extends BaseFragmentActivity implements View.OnClickListener {
	@SuppressWarnings("unused")
	private MyTitleBar myTitleBar;

	private DetailDetectorFragment detailDetectorFragment;
	// 显示无该类设备界面
	private NoDeviceFragment noDeviceFragment;
	private CategoryListFragment categoryListFragment;
	private ModifyDeviceName modifyDeviceName;
	/**
	 * Set from the launching intent in onCreate and replaced by CategoryListFragment when a list
	 * row is tapped, just before the detail page opens.
	 */
	public Device currentDevice;
	/**
	 * Nothing in this class assigns this field, yet openNoDeviceFragment reads its name, so it
	 * must be set before that method is called.
	 */
	public CmdConstant.DeviceTypeEnum typeCategory;
	private ArrayList<CmdConstant.DeviceTypeEnum> arrayList = new ArrayList<CmdConstant.DeviceTypeEnum>();
	public CategoryDetectorActivity() {
	}
	private TextView titleView, add_btn;
	private View backView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_detactor);
		arrayList.clear();
	
		arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_DOOR_DETECTOR);
		arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_PI_DETECTOR);
		arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_BEAN_DETECTOR);
		arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_PANIC_DETECTOR);
		arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_GLASSBREAK_DETECTOR);
		arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_GAS_DETECTOR);
		arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_LEAK_DETECTOR);
		arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_SMOKE_DETECTOR);
		arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_REMOTE_CONTROL);
		arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_RFID_KEYPAD);
		arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_DOORBELL);
		arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_CO_DETECTOR);
		arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_TEMP_DETECTOR);
		arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_SHAKE_DETECTOR);
		titleView = (TextView) findViewById(R.id.title_textview);
		backView =  findViewById(R.id.back_btn);
		backView.setOnClickListener(this);
		add_btn =  (TextView) findViewById(R.id.add_btn);
		add_btn.setOnClickListener(this);
		// The "data" extra must hold a Device or the cast fails, and the field is null if the
		// extra is absent.
		currentDevice = (Device) getIntent().getSerializableExtra("data");
		// The detail page is the first page shown, so titleView and add_btn must already be bound
		// above.
		openDetailDetectorFg();
	}

	
	/**
	 * While this editor is current, the button becomes a visible Save button, and onClick forwards
	 * its taps to doneClick on the editor.
	 */
	public BaseFragment openDeviceNameFg() {
		if (modifyDeviceName == null) {
			modifyDeviceName = new ModifyDeviceName();
		}
		titleView.setText(R.string.detector_name1);
		add_btn.setVisibility(View.VISIBLE);
		add_btn.setText(R.string.save_text);
		replaceViewFragment(modifyDeviceName, modifyDeviceName.getClass().getName());
		return modifyDeviceName;
	}
	/**
	 * A reused list fragment is reloaded so it shows the device manager's current data rather than
	 * the data from its first creation.
	 */
	public BaseFragment openCategoryListFg() {
		if (categoryListFragment == null) {
			categoryListFragment = new CategoryListFragment();
		}else{
			categoryListFragment.reload();
		}
		titleView.setText(R.string.sensor_list);
		add_btn.setVisibility(View.INVISIBLE);
		add_btn.setText(R.string.add_text);
		replaceViewFragment(categoryListFragment, categoryListFragment.getClass().getName());
		return categoryListFragment;
	}

	public BaseFragment openDetailDetectorFg() {
		if (detailDetectorFragment == null) {
			detailDetectorFragment = new DetailDetectorFragment();
		}
		add_btn.setVisibility(View.INVISIBLE);
		titleView.setText(R.string.detector_property_title);
		replaceViewFragment(detailDetectorFragment, detailDetectorFragment.getClass().getName());
		return detailDetectorFragment;
	}

	/**
	 * isEmpty is stored on the fragment as isFromList, and the add-button path in onClick always
	 * passes true.
	 */
	public BaseFragment openNoDeviceFragment(boolean isEmpty) {
		titleView.setText(typeCategory.name);
		add_btn.setVisibility(View.INVISIBLE);
		if (noDeviceFragment == null) {
			noDeviceFragment = new NoDeviceFragment();
		}
		noDeviceFragment.isFromList = isEmpty;
		replaceViewFragment(noDeviceFragment, noDeviceFragment.getClass().getName());
		return noDeviceFragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSuper = true;
		// On the back key's down event, the activity finishes before the current fragment's back()
		// runs, and the event is not passed to super. currentViewFr must be a BaseFragment for the
		// cast to succeed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			isSuper = false;
			finish();
			((BaseFragment) currentViewFr).back();
		} else {
			isSuper = super.onKeyDown(keyCode, event);
		}
		return isSuper;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// After the current fragment handles back, a broadcast with the action "refresh" is sent
		// to any receivers registered for it.
		case R.id.back_btn:
			((BaseFragment) currentViewFr).back();
			Intent intent = new Intent();
			intent.setAction("refresh");
			sendBroadcast(intent);
			break;
		case R.id.add_btn:
			// The same button saves on the name editor and otherwise opens the empty-category
			// page.
			if (currentViewFr instanceof ModifyDeviceName){
				((ModifyDeviceName) currentViewFr).doneClick(v);
			} else {
				openNoDeviceFragment(true);
			}
			break;
		default:
			break;
		}
	}

}
