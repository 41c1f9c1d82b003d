/*
 * Shows a fixed menu with no data to load; clicks go to onClick, which maps the row to a resource
 * id and starts AutomationActivity with it.
 */
package com.nortator.jinan.ui.automation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.jinan.R;
import com.nortator.jinan.ui.BaseFragment;

/**
 * Automation tab: each entry opens AutomationActivity on the screen named by the int extra
 * "data" (wireless alarm setting, wireless device control, or adding a device).
 */
public class AutoMationHomeFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_automation_home, container, false);
	}

	@Override
	protected void initView(View view) {
		view.findViewById(R.id.lay_wireless_alarm_setting).setOnClickListener(this);
		view.findViewById(R.id.lay_wireless_device_ctrl).setOnClickListener(this);
		view.findViewById(R.id.lay_add_device).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		// The extra mixes kinds of ids: string ids for the first two rows and the view id
		// R.id.add_btn for the add row, so the receiver must compare against these same constants.
		int type;
		switch (v.getId()) {
			case R.id.lay_wireless_alarm_setting:
				type = R.string.wireless_alarm_setting;
				break;
			case R.id.lay_wireless_device_ctrl:
				type = R.string.wireless_device_ctrl;
				break;
			// Any other clicked view, not just lay_add_device, falls through to the add-device
			// case.
			default:
				type = R.id.add_btn;
				break;
		}
		startActivity(new Intent(getActivity(), AutomationActivity.class).putExtra("data", type));
	}
}
