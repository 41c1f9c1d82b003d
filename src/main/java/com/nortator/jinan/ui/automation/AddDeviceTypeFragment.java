/*
 * Runs the pairing ("study") flow for the device type held in the hosting AutomationActivity's
 * deviceType. When the fragment becomes visible and that type already has devices, or when the add
 * button is clicked, it sends a study command through CmdManage, shows a progress dialog and
 * starts a one-second handler tick that ends in a timeout dialog after 25 ticks. Results arrive
 * two ways: a study broadcast whose status picks the success, failure, timeout or limit dialog,
 * and dataListener, which reports a failed send. Every dialog replaces the one held in the dialog
 * field, and the receiver is registered only while the fragment is resumed and not hidden.
 */
package com.nortator.jinan.ui.automation;

import android.annotation.SuppressLint;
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

import com.nortator.jinan.R;
import com.nortator.jinan.bena.Device;
import com.nortator.jinan.constant.CmdConstant;
import com.nortator.jinan.constant.Constant;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.DeviceManage;
import com.nortator.jinan.manage.PacketListener;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.view.CustomDialog;

public class AddDeviceTypeFragment extends BaseFragment implements OnClickListener{
	private View noDeviceView;
	private boolean isNoDevice = true;//是否没有设备
	private CustomDialog dialog;
	/**
	 * Set by the progress dialog's cancel button and reset by each new attempt, so that a send
	 * failure reported after a cancel shows no dialog.
	 */
	private boolean isCancelStudy = false;
	private int studySeconds;//学习时间超时计时
	/**
	 * What-code of the tick message; removeMessages with it drops the pending tick and so stops
	 * the timeout chain.
	 */
	private final int msg_study = 0x1000;
	private IntentFilter intentFilter = new IntentFilter(Constant.BROADCAST_DEVICE_STUDY);
	/**
	 * Each tick adds one to studySeconds and posts the next tick one second later. Ticks 1 to 24
	 * repost; tick 25 stops the chain and shows the timeout dialog, about 25 seconds after
	 * showMatchingDialog posted the first tick.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msg_study:
				studySeconds ++;
				if(studySeconds == 25){
					mHandler.removeMessages(msg_study);
					showMatchTimeoutDialog();
				}else{
					mHandler.sendEmptyMessageDelayed(msg_study, 1000);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 设备学习结果广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), Constant.BROADCAST_DEVICE_STUDY)) {
				// -1000 is the default when the status extra is absent. It hits the default case,
				// which changes nothing.
				int status = intent.getIntExtra(Constant.EXTRA_STATUS, -1000);
				Device device =(Device) intent.getSerializableExtra(Constant.EXTRA_DATA);
				// A study broadcast that the switch below acts on stops the timeout. A status-0
				// result for another device type, or an unknown status, leaves it running, so the
				// progress dialog still ends in the timeout dialog.
				if((status >= 1 && status <= 3) || (status == 0 && device != null && device.getDeviceType() == getAct().deviceType.Type))
					mHandler.removeMessages(msg_study);
				// Status 0 counts as success only for a device of the type being paired, 1 is a
				// plain failure, 2 a timeout and 3 the pairing limit.
				switch (status) {
				case 0:
					if(device != null && device.getDeviceType() == getAct().deviceType.Type)
						showMatchSuccDialog();
					break;
				case 1:
					showMatchFailDialog();
					break;
				case 2:
					showMatchTimeoutDialog();
					break;
				case 3:
					showMatchFailLimitDialog();
					break;
				default:
					break;
				}
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_no_device, container, false);
	}

	@Override
	protected void initView(View view) {
		noDeviceView = view.findViewById(R.id.no_device_layout);
		view.findViewById(R.id.add_device_btn).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}
	@Override
	public void onResume() {
		super.onResume();
		// Registration here pairs with the unregister in onPause under the same isHidden check;
		// onHiddenChanged registers and unregisters while the fragment stays resumed.
		if(!isHidden()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getAct().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getAct().registerReceiver(receiver, intentFilter);
			}
		}
		
		// Runs on every resume, so coming back to this screen while devices exist starts a new
		// study at once.
		setNoDevice();
		
	}
	@Override
	public void onPause() {
		super.onPause();
		if(!isHidden())
			getAct().unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(msg_study);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			getAct().unregisterReceiver(receiver);
		}else{
			setNoDevice();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getAct().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getAct().registerReceiver(receiver, intentFilter);
			}
		}
	}
	
	/**
	 * For TYPE_AUTO_ALARM the device lists of that type and of type 8196 must both be empty to
	 * count as no device. With devices, the placeholder is hidden and a study starts right away.
	 */
	private void setNoDevice(){
		if(getAct().deviceType == CmdConstant.DeviceTypeEnum.TYPE_AUTO_ALARM){//部分设备的判断重载
			if (DeviceManage.getInstance().getDevices(CmdConstant.DeviceTypeEnum.TYPE_AUTO_ALARM.Type).size() == 0 && 
					DeviceManage.getInstance().getDevices(8196).size() == 0) {
				isNoDevice = true;
			}else{
				isNoDevice = false;
			}
		}else{
			if (DeviceManage.getInstance().getDevices(getAct().deviceType.Type).size() == 0) {
				isNoDevice = true;
			}else{
				isNoDevice = false;
			}
		}
		if(isNoDevice)
			noDeviceView.setVisibility(View.VISIBLE);
		else{
			noDeviceView.setVisibility(View.INVISIBLE);
			showMatchingDialog();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_device_btn://添加设备
			noDeviceView.setVisibility(View.INVISIBLE);
			showMatchingDialog();
			break;
		default:
			break;
		}
	}
	private AutomationActivity getAct(){
		return (AutomationActivity) getActivity();
	}
	
	@Override
	public boolean back() {
		// With no devices, the first back press after the placeholder was hidden shows it again,
		// and the next press leaves for the add-device screen.
		if(isNoDevice){
			if(noDeviceView.getVisibility() == View.VISIBLE)
				getAct().openAddDeviceFg();
			else
				noDeviceView.setVisibility(View.VISIBLE);
		}
		else
			getAct().openAddDeviceFg();
		return super.back();
	}
	
	/**添加开关在匹配时的选择对话框*/
	private void showMatchingDialog(){
		isCancelStudy = false;
		studySeconds = 0;
		// The timer starts before the study command, so a missing reply still ends in the timeout
		// dialog. A tick of an earlier attempt is removed first, so only one chain runs.
		mHandler.removeMessages(msg_study);
		mHandler.sendEmptyMessageDelayed(msg_study, 1000);
		CmdManage.getInstance().deviceStudy(getAct().deviceType.Type, dataListener);
		// The previous dialog is closed before the reference is replaced, so at most one dialog
		// from this fragment stays on screen.
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = CustomDialog.createNetProgressDialog(getAct(), R.mipmap.learning, 
				getString(R.string.on_matching), "", getString(R.string.cancel_text), new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling stops the timeout, sets isCancelStudy, and tells the device
						// to stop studying with no listener, so no reply to the cancel reaches
						// dataListener.
						mHandler.removeMessages(msg_study);
						dialog.dismiss();
						isCancelStudy = true;
						CmdManage.getInstance().canelDeviceStudy(getAct().deviceType.Type, null);
						if(isNoDevice)
							noDeviceView.setVisibility(View.VISIBLE);
						else
							getAct().openAddDeviceFg();
					}
				}, "", null);
		dialog.show();
	} 
	/**配对成功对话框*/
	private void showMatchSuccDialog(){
		// Pressing OK opens the device control screen in the activity.
		mHandler.removeMessages(msg_study);
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = CustomDialog.createNetProgressDialog(getAct(), R.mipmap.learning, 
				getString(R.string.match_succ), "", getString(R.string.definite_text), new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						getAct().openCtrlDeviceFg();
					}
				}, "", null);
		dialog.show();
	} 
	
	/**配对失败对话框，重新配对或取消学习*/
	private void showMatchFailDialog(){
		mHandler.removeMessages(msg_study);
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = CustomDialog.createNetProgressDialog(getAct(), R.mipmap.learning, 
				getString(R.string.match_fail), getString(R.string.match_fail_tips1), getString(R.string.try_again), new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry goes straight to showMatchingDialog, which closes this dialog
						// itself and restarts the timer.
						showMatchingDialog();
					}
				}, getString(R.string.cancel_text), new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(isNoDevice)
							noDeviceView.setVisibility(View.VISIBLE);
						else
							getAct().openAddDeviceFg();
					}
				});
		dialog.show();
	}
	/**配对失败对话框,超时*/
	private void showMatchTimeoutDialog(){
		mHandler.removeMessages(msg_study);
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = CustomDialog.createNetProgressDialog(getAct(), R.mipmap.learning, 
				getString(R.string.match_fail), getString(R.string.time_out), getString(R.string.try_again), new OnClickListener() {
					@Override
					public void onClick(View v) {
						showMatchingDialog();
					}
				}, getString(R.string.cancel_text), new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only closes the dialog; the placeholder's visibility is left as it was.
						dialog.dismiss();
					}
				});
		dialog.show();
	} 
	/**配对失败对话框，达到配对上限了*/
	private void showMatchFailLimitDialog(){
		mHandler.removeMessages(msg_study);
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = CustomDialog.createNetProgressDialog(getAct(), R.mipmap.learning, 
				getString(R.string.match_fail), getString(R.string.match_fail_tips3), getString(R.string.try_again), new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Neither button starts a new study; both close the dialog and show the
						// placeholder again when there are no devices.
						dialog.dismiss();
						if(isNoDevice)
							noDeviceView.setVisibility(View.VISIBLE);
					}
				}, getString(R.string.cancel_text), new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(isNoDevice)
							noDeviceView.setVisibility(View.VISIBLE);
						else
							getAct().openAddDeviceFg();
					}
				});
		dialog.show();
	}
	/**学习指令发送结果监听，发送失败且未取消学习时提示*/
	private PacketListener dataListener = new PacketListener() {
		@Override
		public void onReceive(int receiveCode) {
			// Codes -2 and 1 show nothing. Any other code shows the send-failure dialog unless the
			// study was cancelled, and that dialog work is posted to the UI thread.
			switch (receiveCode) {
			case -2:
			case 1:
				
				break;
			default:
				if(!isCancelStudy)
					getAct().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showFail2SendDataDialog();
						}
					});
				break;
			}
		}
	};
	/**配对失败对话框，发送无学习数据*/
	private void showFail2SendDataDialog(){
		mHandler.removeMessages(msg_study);
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = CustomDialog.createNetProgressDialog(getAct(), R.mipmap.learning, 
				getString(R.string.match_fail), getString(R.string.match_fail_data), getString(R.string.try_again), new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showMatchingDialog();
					}
				}, getString(R.string.cancel_text), new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(isNoDevice)
							noDeviceView.setVisibility(View.VISIBLE);
						else
							getAct().openAddDeviceFg();
					}
				});
		dialog.show();
	}

}
