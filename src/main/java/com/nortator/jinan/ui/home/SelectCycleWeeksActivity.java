/*
 * Lets the user pick the weekdays of a repeat cycle and hands the choice back to the caller. The
 * incoming selection is a single byte under paramCode, which WeekSelectAdapter turns into the
 * list. Whether the user leaves by the title bar back button or the back key, resultData returns
 * the adapter's getData() under the same key with resultCode 20 and finishes.
 */
package com.nortator.jinan.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.nortator.jinan.R;
import com.nortator.jinan.ui.BaseActivity;
import com.nortator.jinan.ui.adapter.WeekSelectAdapter;
import com.nortator.jinan.view.MyTitleBar;

public class SelectCycleWeeksActivity extends BaseActivity {
	public static final int requestCode = 2;
	public static final int resultCode = 20;
	public static final String paramCode = "cycleDate";

	private ListView week_list;
	private WeekSelectAdapter weekListAdapter;

	private Byte cycleDate;

	@Override
	public void initWidget() {
		setContentView(R.layout.select_cycle_weeks_activity);
		MyTitleBar myTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
		myTitleBar.setTitle(R.string.home_timingarm_title);
		myTitleBar.addBackButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resultData();
			}
		});

		week_list = (ListView) findViewById(R.id.week_list);

	}

	@Override
	public void onClickListener(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initWidget must run first, since initData sets the adapter on week_list, which
		// initWidget looks up.
		initWidget();
		initData();
	}

	private void initData() {
		// A missing extra gives 0, which the adapter receives as the starting selection.
		cycleDate = getIntent().getByteExtra(paramCode, (byte) 0);
		weekListAdapter = new WeekSelectAdapter(cycleDate, this);
		week_list.setAdapter(weekListAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// A repeat count of 0 limits this to the first key event, so holding back does not call
		// resultData again after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Return the selected weekdays to the caller
			resultData();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void resultData() {
		Intent intent = new Intent();
		intent.putExtra(paramCode, weekListAdapter.getData());
		setResult(resultCode, intent);
		finish();
	}
}
