/*
 * Switches between a host list and a per-user admin fragment that share one title bar, whose right
 * button changes meaning with the shown fragment. The current host is read once at creation into a
 * public field. isAdminFragment records which fragment is shown; the right button either forwards
 * straight to the admin fragment or, for the list, first toggles isChangeHost and its label.
 */
package com.nortator.jinan.ui.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.nortator.jinan.R;
import com.nortator.jinan.bena.Host;
import com.nortator.jinan.bena.SubscribeUsers;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.BaseFragmentActivity;
import com.nortator.jinan.ui.setting.hostmanage.AdminFragment;
import com.nortator.jinan.ui.setting.hostmanage.ListHostFragment;

public class HostManageActivity extends BaseFragmentActivity implements OnClickListener {
	private TextView titleView;
	private TextView doneView;

	private ListHostFragment listHostFragment;
	private AdminFragment adminFragment;
	/**
	 * Public so fragments can read them; isChangeHost is flipped by the right button.
	 */
	public Host host;
	public boolean isChangeHost;
	public boolean isAdminFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_detactor);
		titleView = (TextView) findViewById(R.id.title_textview);
		doneView = (TextView) findViewById(R.id.add_btn);
		findViewById(R.id.back_btn).setOnClickListener(this);
		doneView.setOnClickListener(this);
		host = HostManage.getInstance().getCurrentHost();
		openListHostFg();
	}

	public void openListHostFg() {
		isAdminFragment = false;
		if (listHostFragment == null) {
			listHostFragment = new ListHostFragment();
		}
		titleView.setText(R.string.host_manage);
		doneView.setText(R.string.change);
		doneView.setVisibility(View.VISIBLE);
		replaceViewFragment2(listHostFragment, listHostFragment.getClass().getName());
	}

	public void openAdminFragment(SubscribeUsers subscribeUsers) {
		isAdminFragment = true;
		// A new admin fragment is built on each call, unlike the reused list fragment; the title
		// shows the user's mac.
		adminFragment = AdminFragment.newInstance(subscribeUsers);
		titleView.setText(subscribeUsers.mac);
		doneView.setText(R.string.auth);
		doneView.setVisibility(View.VISIBLE);
		replaceViewFragment2(adminFragment, adminFragment.getClass().getName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:

			((BaseFragment) currentViewFr).back();
			break;
		case R.id.add_btn:
			if (isAdminFragment) {
				((BaseFragment) currentViewFr).doneClick(v);
			} else {
				// The flag and label change before doneClick, so the fragment sees the new state;
				// the label reads definite_text while change mode is on.
				isChangeHost = !isChangeHost;
				if (isChangeHost) {
					doneView.setText(R.string.definite_text);
				} else {
					doneView.setText(R.string.change);
				}
				((BaseFragment) currentViewFr).doneClick(v);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key-down goes to the current fragment and the method returns false; other keys
		// get the default handling.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			((BaseFragment) currentViewFr).back();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

}
