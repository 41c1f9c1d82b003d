package com.nortator.jinan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base for the app's fragments. Once onCreateView has returned the view, initView binds it and
 * initData fills it; both run again whenever the view is created again.
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initData();
	}

	protected abstract void initView(View view);

	protected abstract void initData();

	/**
	 * Called by the host activity on the back key or its back button. Does nothing here.
	 */
	public boolean back() {
		return false;
	}

	/**
	 * Called by the host activity's title-bar done button. Does nothing here.
	 */
	public void doneClick(View v) {
	}

	/**
	 * Called when the device list changed. Does nothing here.
	 */
	public void deviceUpdateView() {
	}

	protected void openActivity(Class<?> paramClass) {
		openActivity(paramClass, null);
	}

	protected void openActivity(Class<?> paramClass, Bundle paramBundle) {
		Intent localIntent = new Intent(getActivity(), paramClass);
		if (paramBundle != null) {
			localIntent.putExtras(paramBundle);
		}
		startActivity(localIntent);
	}

	protected void openActivityForResult(Class<?> paramClass, int requestCode) {
		openActivityForResult(paramClass, null, requestCode);
	}

	/**
	 * Started through the fragment, so the result comes back to this fragment's onActivityResult.
	 */
	protected void openActivityForResult(Class<?> paramClass, Bundle paramBundle, int requestCode) {
		Intent localIntent = new Intent(getActivity(), paramClass);
		if (paramBundle != null) {
			localIntent.putExtras(paramBundle);
		}
		startActivityForResult(localIntent, requestCode);
	}
}
