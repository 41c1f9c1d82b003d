/*
 * Lists three automation device types, and pairing starts when one is tapped. The chosen type is
 * stored on AutomationActivity.deviceType, a study command goes out through CmdManage, a
 * one-second tick countdown starts on the handler, and a progress dialog is shown. The attempt
 * ends on a BROADCAST_DEVICE_STUDY broadcast, on a send-failure callback from the PacketListener,
 * or when the countdown reaches 22 ticks. Each result shows its own dialog. All dialogs share one
 * field, and each new one dismisses the previous one. The receiver is registered only while the
 * fragment is resumed and not hidden.
 */
package com.nortator.jinan.ui.automation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nortator.jinan.R;
import com.nortator.jinan.bena.Device;
import com.nortator.jinan.constant.CmdConstant;
import com.nortator.jinan.constant.Constant;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.PacketListener;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.adapter.DeviceTypeAdapter;
import com.nortator.jinan.view.CustomDialog;

import java.util.ArrayList;

public class AddDeviceFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private ArrayList<CmdConstant.DeviceTypeEnum> arrayList = new ArrayList<CmdConstant.DeviceTypeEnum>();
	private ListView listView;
	private DeviceTypeAdapter adapter;
	private CustomDialog dialog;
	/**
	 * Reset at the start of every attempt. Once set by Cancel, a send-failure callback that
	 * arrives late no longer shows a dialog.
	 */
	private boolean isCancelStudy =false; //是否取消配对
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list is built in code only on the first call. Later calls return the same instance,
		// so its adapter and click listener stay attached.
		if(listView ==null){
			listView = new ListView(getActivity());
			listView.setDivider(new ColorDrawable(R.color.red));
			listView.setDividerHeight(1);
			listView.setSelector(new ColorDrawable(R.color.transparent));
			listView.setOnItemClickListener(this);
		}
		return listView;
	}

	@Override
	protected void initView(View view) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment skips registration here and gets it from onHiddenChanged when shown.
		// This keeps exactly one registration while the fragment is visible.
		if(!isHidden()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// On API 33 and later the receiver is marked not exported, so only broadcasts from
				// this app reach it.
				getAct().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getAct().registerReceiver(receiver, intentFilter);
			}
		}
	}

	@Override
    public void onPause() {
        super.onPause();
        // Uses the same condition as onResume, so each unregister matches an earlier registration.
        if(!isHidden())
            getAct().unregisterReceiver(receiver);
    }

	/**
	 * The receiver follows visibility: unregistered when hidden, registered again when shown.
	 * While hidden, onResume and onPause leave it alone.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			getAct().unregisterReceiver(receiver);
		}else{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getAct().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getAct().registerReceiver(receiver, intentFilter);
			}
		}
	}

	@Override
	public boolean back() {
		if(listView!=null&&listView.getVisibility()==View.VISIBLE){
			getAct().openFragment(R.string.wireless_device_ctrl);
		}else{
			getAct().openFragment(R.string.wireless_device_ctrl);
		}
		return false;
	}

	private AutomationActivity getAct(){
		return ((AutomationActivity) getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing pending ticks prevents a timeout dialog from being built after the fragment is
		// destroyed.
		mHandler.removeMessages(msg_study);
	}
	@Override
	protected void initData() {
		// The order of these additions is the row order, and onItemClick looks up this list by
		// position.
		arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_AUTO_RELAY);
		arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_AUTO_SOCKET);
		arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_AUTO_ALARM);
		adapter = new DeviceTypeAdapter(getAct(), arrayList);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		getAct().setTitle(arrayList.get(position).name);
		// This shared activity field is read later by the study and cancel commands and by the
		// receiver when it compares a reported device's type.
		getAct().deviceType = arrayList.get(position);
		showMatchingDialog();
	}

	private PacketListener dataListener = new PacketListener() {
		@Override
		public void onReceive(int receiveCode) {
			// Any code other than -2 and 1, including 0, falls to the default branch.
			switch (receiveCode) {
				case -2://  请求数据失败
				case 1://请求返回数据格式不正确
				break;
				default:
					if(!isCancelStudy) {
						//执行数据发送失败操作
						getAct().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showFail2SendDataDialog();
							}
						});
					}
			}

		}

	};

	private final int msg_study =0x1000;;
	private int studySeconds; //已学习的秒数
	/**
	 * A Handler built without a Looper uses the looper of the thread that constructs the fragment.
	 * Ticks run on that thread.
	 */
	private Handler mHandler =  new Handler(){
		public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case msg_study:
            	studySeconds++;
            	// Each tick schedules the next one a second later, and the 22nd shows the timeout
            	// dialog instead. When an attempt starts at t=0, ticks fire at 1, 2, … 22 s, and
            	// the timeout appears at about 22 s if no broadcast has ended the attempt first.
            	if(studySeconds ==22){
            		mHandler.removeMessages(msg_study);
            		showMatchTimeoutDialog();
            	}else{
            		mHandler.sendEmptyMessageDelayed(msg_study, 1*1000);
            	}


                break;

            default:
                break;
            }
        };
	};
	/**
	 * 显示配对对话框
	 */
	private void showMatchingDialog(){
		// Resetting both values first means a cancel from an earlier attempt does not hide this
		// attempt's failures, and the count starts again from zero.
		isCancelStudy = false;
		studySeconds =0;
		mHandler.sendEmptyMessageDelayed(msg_study, 1*1000);
		CmdManage.getInstance().deviceStudy(getAct().deviceType.Type, dataListener);
		// Only one dialog is shown at a time. The click handlers read the dialog field when
		// clicked, so they act on the dialog that is current at that moment.
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
		dialog = CustomDialog.createNetProgressDialog(getAct(), R.mipmap.learning, getString(R.string.on_matching), "", getString(R.string.cancel_text), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isCancelStudy = true;
				// The cancel command is sent with no listener, so no reply to it is handled.
				// Removing the ticks keeps the timeout dialog from appearing afterwards.
				CmdManage.getInstance().canelDeviceStudy(getAct().deviceType.Type, null);
				mHandler.removeMessages(msg_study);
			}
		}, "", null);
		dialog.show();
	}
	/**
	 * 显示配对成功
	 */
	private void showMatchSuccDialog(){

		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
		dialog = CustomDialog.createNetProgressDialog(getAct(), R.mipmap.learning, getString(R.string.match_succ), "", getString(R.string.definite_text), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getAct().openCtrlDeviceFg();
				mHandler.removeMessages(msg_study);
			}
		}, "", null);
		dialog.show();
	}

	/**
	 * 显示配对失败
	 */
	private void showMatchFailDialog(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
		dialog = CustomDialog.createNetProgressDialog(getAct(), R.mipmap.learning, getString(R.string.match_fail), getString(R.string.match_fail_tips1), getString(R.string.try_again), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mHandler.removeMessages(msg_study);
				// Pending ticks are removed before the restart posts a new one. Otherwise two tick
				// chains would run, and the count would reach 22 in about 11 seconds.
				showMatchingDialog();
			}
		}, getString(R.string.cancel_text), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mHandler.removeMessages(msg_study);
			}
		});
		dialog.show();
	}


	/**
	 * 学习失败，超时
	 */
	private void showMatchTimeoutDialog(){
		mHandler.removeMessages(msg_study);
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
		dialog = CustomDialog.createNetProgressDialog(getAct(), R.mipmap.learning, getString(R.string.match_fail), getString(R.string.time_out), getString(R.string.try_again), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// showMatchingDialog dismisses this dialog itself before it shows the progress
				// dialog.
				showMatchingDialog();
			}
		}, getString(R.string.cancel_text), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 *  学习次数超限
	 */
	private void showMatchFailLimitDialog(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
		dialog = CustomDialog.createNetProgressDialog(getAct(), R.mipmap.learning, getString(R.string.match_fail), getString(R.string.match_fail_tips3), getString(R.string.try_again), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mHandler.removeMessages(msg_study);
				showMatchingDialog();
			}
		}, getString(R.string.cancel_text), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mHandler.removeMessages(msg_study);
			}
		});
		dialog.show();
	}
	/**
	 * 显示数据发送失败
	 */
	private void showFail2SendDataDialog(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
		dialog = CustomDialog.createNetProgressDialog(getAct(), R.mipmap.learning, getString(R.string.match_fail), getString(R.string.match_fail_data), getString(R.string.try_again), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mHandler.removeMessages(msg_study);
				showMatchingDialog();
			}
		}, getString(R.string.cancel_text), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mHandler.removeMessages(msg_study);
			}
		});
		dialog.show();
	}
	/**
	 * The filter admits only the study action. onReceive checks the action again before it reads
	 * the extras.
	 */
	private IntentFilter intentFilter = new IntentFilter(Constant.BROADCAST_DEVICE_STUDY);
	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), Constant.BROADCAST_DEVICE_STUDY)) {
				// When the status extra is missing it defaults to -1000, which falls to the
				// default branch and leaves the countdown running.
				int status = intent.getIntExtra(Constant.EXTRA_STATUS, -1000);
				Device device = (Device) intent.getSerializableExtra(Constant.EXTRA_DATA);
				// A study broadcast that the switch below acts on stops the countdown. One it ignores
				// leaves the countdown running, so the attempt still ends in the timeout dialog.
				if((status>=1&&status<=3)||(status==0&&device!=null&&device.getDeviceType()==getAct().deviceType.Type))
					mHandler.removeMessages(msg_study);
				switch (status) {
				case 0:
					// A success counts only for the type the user chose. If the relay type is
					// chosen and a socket reports status 0, no dialog is shown and the attempt
					// continues.
					if(device!=null&&device.getDeviceType()==getAct().deviceType.Type){
						showMatchSuccDialog();
					}
					break;
				case 1:
					showMatchFailDialog();
					break;
				case 2: //超时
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

}
