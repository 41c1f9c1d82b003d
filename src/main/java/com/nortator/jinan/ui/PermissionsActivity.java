/*
 * Runs a runtime permission request as its own screen: callers start it through
 * startActivityForResult with the permission names, it asks only when some are missing, and its
 * result code tells the caller the outcome.
 */
package com.nortator.jinan.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.nortator.jinan.PermissionsChecker;

/**
 * Asks the user for the permissions it is started with, then finishes with
 * PERMISSIONS_GRANTED (0) when all were granted or PERMISSIONS_DENIED (1) when any was refused.
 */
public class PermissionsActivity extends FragmentActivity {
	public static final int PERMISSIONS_GRANTED = 0;
	public static final int PERMISSIONS_DENIED = 1;
	private static final int PERMISSION_REQUEST_CODE = 0;
	private static final String EXTRA_PERMISSIONS = "com.nortator.jinan.permission.extra_permission";

	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		// A missing extra or permissions already held both end at once with the granted result,
		// showing no dialog.
		if (permissions == null || !new PermissionsChecker(this).lacksPermissions(permissions)) {
			setResult(PERMISSIONS_GRANTED);
			finish();
		} else if (savedInstanceState == null) {
			ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grantResults counts as denied; otherwise any single refusal wins, e.g.
		// [GRANTED, DENIED] gives 1. The request code is not checked.
		int result = grantResults.length > 0 ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED;
		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				result = PERMISSIONS_DENIED;
			}
		}
		setResult(result);
		finish();
	}
}
