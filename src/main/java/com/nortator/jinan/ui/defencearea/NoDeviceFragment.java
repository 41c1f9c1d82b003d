/*
 * Drives the pairing screen shown when a category has no device. Tapping the add button, or
 * arriving from the list, starts a study request through CmdManage, shows a progress dialog and
 * starts a one-second tick counter. The outcome arrives as a BROADCAST_DEVICE_STUDY broadcast
 * whose status picks a success, failure, timeout or limit dialog; the counter reaching 33, or a
 * send error reported to dataListener, also ends the attempt. Each result dialog replaces the
 * shared dialog field and stops the tick, and its buttons either restart matching or, depending on
 * isFromList, return to the category list or the add-device layout.
 */
package com.nortator.jinan.ui.defencearea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.jinan.R;
import com.nortator.jinan.bena.Device;
import com.nortator.jinan.constant.Constant;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.PacketListener;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.view.CustomDialog;

public class NoDeviceFragment extends BaseFragment implements OnClickListener {
	private View no_device_layout;
	private View add_device_btn;
	private CustomDialog dialog;
	/**
	 * Not assigned in this class; true means the screen was opened from the category list, so
	 * matching starts at once and cancel or back return to the list instead of showing
	 * no_device_layout.
	 */
	public boolean isFromList;
	/**
	 * Set when the user cancels matching so that a later send-error callback in dataListener
	 * doesn't pop up a failure dialog; cleared at the start of each new attempt.
	 */
	private boolean isCancelStudy = false;

	/**
	 * Number of one-second ticks since the current attempt began; reset by showMatchingDialog and
	 * compared with 33 in mHandler.
	 */
	private int studySeconds;

	private IntentFilter intentFilter = new IntentFilter(
			Constant.BROADCAST_DEVICE_STUDY);
	/**
	 * Tracks whether receiver is registered, because onResume, onPause and onHiddenChanged can
	 * each try to register or unregister, and unregistering a receiver that isn't registered
	 * throws IllegalArgumentException.
	 */
	private boolean isRegister;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_no_device, container, false);
	}

	@Override
	protected void initView(View view) {
		no_device_layout = view.findViewById(R.id.no_device_layout);
		add_device_btn = view.findViewById(R.id.add_device_btn);
		add_device_btn.setOnClickListener(this);
		TextView add_device_tips = (TextView) view
				.findViewById(R.id.add_device_tips);
		add_device_tips.setText(getString(R.string.match_tips));
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!isRegister){
			isRegister = true;
			// RECEIVER_NOT_EXPORTED exists only from API 33 and limits the receiver to broadcasts
			// from this app; older versions use the two-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getAct().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getAct().registerReceiver(receiver, intentFilter);
			}
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		if(isRegister){
			isRegister = false;
			getAct().unregisterReceiver(receiver);
		}
	}

	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A hidden fragment stops listening for results; when shown again it repeats the layout
		// choice from initData and registers again.
		if(hidden){
			if(isRegister){
				isRegister = false;
				getAct().unregisterReceiver(receiver);
			}
		}else{
			if (!isFromList) {
				no_device_layout.setVisibility(View.VISIBLE);
			} else {
				no_device_layout.setVisibility(View.INVISIBLE);
				showMatchingDialog();
			}
			if(!isRegister){
				isRegister = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					getAct().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					getAct().registerReceiver(receiver, intentFilter);
				}
			}
		}
	}


	/**
	 * The Message.what of the timeout tick.
	 */
	private final int msg_study = 1 << 12;

	/**
	 * Counts matching time: each tick adds one and reschedules itself a second later, so counting
	 * from the first post in showMatchingDialog, the 33rd tick lands about 33 seconds in and shows
	 * the timeout dialog instead of rescheduling.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msg_study:
				studySeconds++;
				if (studySeconds == 33) {
					mHandler.removeMessages(msg_study);
					showMatchTimeoutDialog();
					return;
				}
				mHandler.sendEmptyMessageDelayed(msg_study, 1000);
				break;
			default:
				break;
			}
		};
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(),
					Constant.BROADCAST_DEVICE_STUDY)) {
				// A missing status defaults to -1000, which matches no case and is ignored.
				int status = intent.getIntExtra(Constant.EXTRA_STATUS, -1000);
				Device device = (Device) intent
						.getSerializableExtra(Constant.EXTRA_DATA);
				switch (status) {
				// Status 0 counts as success only if the reported device's type equals the
				// category being matched; otherwise the tick keeps running toward the timeout.
				case 0:
					if (device != null
							&& device.getDeviceType() == getAct().typeCategory.Type) {
						showMatchSuccDialog();
					}
					break;
				case 1:
					showMatchFailDialog();
					break;
				case 2: // 匹配失败
					showMatchTimeoutDialog();
					break;
				case 3:
					showMatchFailLimitDialog();
					break;
				}
			}
		}
	};

	@Override
	protected void initData() {
		if (!isFromList) {
			no_device_layout.setVisibility(View.VISIBLE);
		} else {
			no_device_layout.setVisibility(View.INVISIBLE);
			showMatchingDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_device_btn:
			no_device_layout.setVisibility(View.INVISIBLE);
			showMatchingDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean back() {
		if (isFromList) {
			getAct().openCategoryListFg();
			return false;
		} else {
			if (no_device_layout != null
					&& no_device_layout.getVisibility() == View.VISIBLE) {
				getAct().finish();
			} else {
				no_device_layout.setVisibility(View.VISIBLE);
			}
			return super.back();
		}
	}

	private CategoryDetectorActivity getAct() {
		return (CategoryDetectorActivity) getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the pending tick so the handler can't run showMatchTimeoutDialog after the
		// fragment is destroyed.
		mHandler.removeMessages(msg_study);
	}

	/**
	 * Starts one attempt: resets the cancel flag and counter, and clears any earlier tick before
	 * posting a new one so that two tick chains never run together. It then sends the study
	 * command with dataListener for the send result.
	 */
	private void showMatchingDialog() {// 正在学习中
		isCancelStudy = false;
		studySeconds = 0;
		mHandler.removeMessages(msg_study);
		mHandler.sendEmptyMessageDelayed(msg_study, 1000);
		CmdManage.getInstance().deviceStudy(getAct().typeCategory.Type,
				dataListener);
		// Only one dialog is kept in the field; the old one is dismissed before the reference is
		// replaced, so it isn't left on screen.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = CustomDialog.createNetProgressDialog(getAct(),
				R.mipmap.learning, getString(R.string.on_matching), "",
				getString(R.string.cancel_text), new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The attempt is marked cancelled before the tick is stopped and the
						// cancel command is sent, so a later send failure is ignored.
						isCancelStudy = true;
						mHandler.removeMessages(msg_study);
						CmdManage.getInstance().canelDeviceStudy(
								getAct().typeCategory.Type, null);
						if (isFromList) {
							getAct().openCategoryListFg();
						} else {
							no_device_layout.setVisibility(View.VISIBLE);
						}
					}
				}, "", null);
		dialog.show();
	}

	/**
	 * Success stops the timer; confirming goes to the category list whether or not isFromList is
	 * set.
	 */
	private void showMatchSuccDialog() {// 学习成功
		mHandler.removeMessages(msg_study);
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = CustomDialog.createNetProgressDialog(getAct(),
				R.mipmap.learning, getString(R.string.match_succ), "",
				getString(R.string.definite_text), new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						getAct().openCategoryListFg();
					}
				}, "", null);
		dialog.show();
	}

	private void showMatchFailDialog() {
		mHandler.removeMessages(msg_study);
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = CustomDialog.createNetProgressDialog(
				getAct(),
				R.mipmap.learning,
				getString(R.string.match_fail),
				getString(R.string.match_fail_tips1),
				getString(R.string.try_again),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showMatchingDialog();
					}
				}, getString(R.string.cancel_text), new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mHandler.removeMessages(msg_study);
						if (isFromList) {
							getAct().openCategoryListFg();
						} else {
							no_device_layout.setVisibility(View.VISIBLE);
						}
					}
				});
		dialog.show();
	}

	/**
	 * Reached both from broadcast status 2 and from the local 33-tick limit in mHandler.
	 */
	private void showMatchTimeoutDialog() {// 学习匹配失败
		mHandler.removeMessages(msg_study);
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = CustomDialog.createNetProgressDialog(
				getAct(),
				R.mipmap.learning,
				getString(R.string.match_fail),
				getString(R.string.time_out),
				getString(R.string.try_again),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showMatchingDialog();
					}
				}, getString(R.string.cancel_text), new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (isFromList) {
							getAct().openCategoryListFg();
						} else {
							no_device_layout.setVisibility(View.VISIBLE);
						}
					}
				});
		dialog.show();
	}

	private void showMatchFailLimitDialog() {
		mHandler.removeMessages(msg_study);
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = CustomDialog.createNetProgressDialog(
				getAct(),
				R.mipmap.learning,
				getString(R.string.match_fail),
				getString(R.string.match_fail_tips3),
				getString(R.string.try_again),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showMatchingDialog();
					}
				}, getString(R.string.cancel_text), new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (isFromList) {
							getAct().openCategoryListFg();
						} else {
							no_device_layout.setVisibility(View.VISIBLE);
						}
					}
				});
		dialog.show();
	}

	/**
	 * Shown when dataListener reports any code other than 1 or -2 for the study command, unless
	 * the attempt was cancelled.
	 */
	private void showFail2SendDataDialog() {
		mHandler.removeMessages(msg_study);
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = CustomDialog.createNetProgressDialog(
				getAct(),
				R.mipmap.learning,
				getString(R.string.match_fail),
				getString(R.string.match_fail_data),
				getString(R.string.try_again),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showMatchingDialog();
					}
				}, getString(R.string.cancel_text), new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (isFromList) {
							getAct().openCategoryListFg();
						} else {
							no_device_layout.setVisibility(View.VISIBLE);
						}
					}
				});
		dialog.show();
	}

	/**
	 * Receives the code reported for sending the study command; codes 1 and -2 are ignored and any
	 * other code shows the send-failure dialog.
	 */
	private PacketListener dataListener = new PacketListener() {

		@Override
		public void onReceive(int receiveCode) {
			switch (receiveCode) {
			case 1:
			case -2:
				break;
			default:
				if (!isCancelStudy) {
					// Dialog work is posted with runOnUiThread, which runs it on the main thread
					// whichever thread delivers this callback.
					getAct().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showFail2SendDataDialog();
						}
					});
				}
				break;
			}
		}
	};
}
