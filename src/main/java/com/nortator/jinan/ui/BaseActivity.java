package com.nortator.jinan.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.nortator.jinan.MyApp;

/**
 * Base for the app's single-screen activities. Like BaseFragmentActivity it locks the screen to
 * portrait, hides the title bar and records itself as MyApp's current activity. Clicks on views
 * that use the activity as their listener are handed to onClickListener.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must run before any setContentView, so subclasses set their layout after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApp.getApp().setCurrentActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApp.getApp().setCurrentActivity(this);
	}

	/**
	 * Binds the views; subclasses call it themselves from onCreate.
	 */
	public abstract void initWidget();

	public abstract void onClickListener(View v);

	@Override
	public void onClick(View v) {
		onClickListener(v);
	}

	protected void openActivityForResult(Class<?> paramClass, Bundle paramBundle, int requestCode) {
		Intent localIntent = new Intent(this, paramClass);
		if (paramBundle != null) {
			localIntent.putExtras(paramBundle);
		}
		startActivityForResult(localIntent, requestCode);
	}
}
