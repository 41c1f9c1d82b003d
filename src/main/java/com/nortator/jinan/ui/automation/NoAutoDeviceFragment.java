/*
 * A placeholder fragment that only inflates the no-device layout; the initView and initData hooks
 * BaseFragment asks for are left empty.
 */
package com.nortator.jinan.ui.automation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.jinan.R;
import com.nortator.jinan.ui.BaseFragment;

/**
 * Shown when the host has no automation device.
 */
public class NoAutoDeviceFragment extends BaseFragment {

	public NoAutoDeviceFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching the inflated view to the container up to the fragment
		// manager.
		return inflater.inflate(R.layout.fragment_no_device, container, false);
	}

	@Override
	protected void initView(View view) {
	}

	@Override
	protected void initData() {
	}
}
