/*
 * Lists the timed arm entries held by TimerManager, syncs them with the device, and pushes user
 * changes back to it. On each resume it shows a loading dialog and queries timers 1, 2 and 3 one
 * after another. The Handler sends each query, and the broadcast receiver handles each reply: a
 * Get reply for timer 1 or 2 triggers the next query, and the reply for timer 3 ends the chain.
 * Edits come back from TimingArmEditActivity or from the switch in each row, and both are sent
 * through CmdManage.modifyTimer. The list is written back to TimerManager when the activity is
 * destroyed.
 */
package com.nortator.jinan.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.bena.TimingArm;
import com.nortator.jinan.iotnetty.datagram.EndpointDataInfo;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.TimerManager;
import com.nortator.jinan.ui.BaseActivity;
import com.nortator.jinan.ui.adapter.TimingArmAdapter;
import com.nortator.jinan.view.MyTitleBar;

import java.util.ArrayList;

public class TimingArmSettingActivity extends BaseActivity {
	public static final int requestCode = 2;
	
	private ListView listView;
	
	private ArrayList<TimingArm> timingArmList;
	private TimingArmAdapter timingArmAdapter;
	private UIMsgReceiver receiver;
	private int editPosition;
	/**
	 * Toggling a row's switch updates that entry and sends the change to the device at once,
	 * without opening the editor.
	 */
	private TimingArmAdapter.TimerArmSwitchListener listener = new TimingArmAdapter.TimerArmSwitchListener(){
		@Override
		public void onCheckedChange(CompoundButton buttonView, 
				boolean isChecked, int position) {
			timingArmList.get(position).setIsOpen(isChecked);
			modifyTimer(timingArmList.get(position));
		}
	};
	@Override
	public void initWidget() {
		setContentView(R.layout.timingarm_setting_activity);
		//头部
		MyTitleBar myTitleBar = (MyTitleBar) findViewById(R.id.title_bar); 
		myTitleBar.setTitle(R.string.home_timingarm_title);
		myTitleBar.addBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns result 3 with no data.
				setResult(3);//返回
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.lv_timingarm_list);
		timingArmList = new ArrayList<TimingArm>();
		// The working list is the one TimerManager returns, and onDestroy saves it back through
		// saveTimer.
		timingArmList = TimerManager.getInstance().getAllTimerList();
		updataListView();
	}
	@Override
	public void onClickListener(View v) {
	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TimerManager.getInstance().saveTimer(timingArmList);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWidget();
	}
	private void updataListView(){
		// The adapter and click listeners are set up only on the first call; later calls just
		// refresh the rows from timingArmList.
		if(timingArmAdapter == null){
			timingArmAdapter = new TimingArmAdapter(this, timingArmList);
			listView.setAdapter(timingArmAdapter);
			timingArmAdapter.setTimerArmSwitchListener(listener);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The tapped index is remembered so the saved entry from the editor can
					// replace the right element in onActivityResult.
					editPosition = position;
					Bundle mBundle = new Bundle();
					mBundle.putParcelable(TimingArmEditActivity.paramCode, timingArmList.get(position));
					openActivityForResult(TimingArmEditActivity.class, mBundle, TimingArmEditActivity.requestCode);
				}
			});
				
		}else{
			timingArmAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TimingArmEditActivity.requestCode:
			if(resultCode == TimingArmEditActivity.resultCodeSave){
				TimingArm timingArm = data.getParcelableExtra(TimingArmEditActivity.paramCode);
				// The returned parcel is a separate object, so it replaces the list element at
				// editPosition instead of being merged into it.
				timingArmList.set(editPosition, timingArm);
				modifyTimer(timingArm);
				updataListView();
			}
			break;
		default:
			break;
		}
	}
	private void modifyTimer(TimingArm timingArm){
		CmdManage.getInstance().modifyTimer(timingArm,null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered on resume and unregistered on pause, so replies only update
		// the list while the screen is visible; on API 33+ it is registered as not exported.
		receiver = new UIMsgReceiver();
		IntentFilter filter=new IntentFilter("com.nortator.NETTY_SERVICE_MSG");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		MyApp.getApp().showLodingDialog();
		// Message 9 starts the query chain, which goes 9 → queryTimer(1), reply id 9 → message 10,
		// and so on up to timer 3.
		mHandler.sendEmptyMessageDelayed(9, 0);
	}
	@Override
	public void onPause() {
		super.onPause();
		if(receiver != null)
			unregisterReceiver(receiver);
	}
	public class UIMsgReceiver extends BroadcastReceiver {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        String action=intent.getAction();  
	        if("com.nortator.NETTY_SERVICE_MSG".equals(action)){  
	            Bundle bundle = intent.getExtras();  
	            // Only replies to endpoint Get/Set requests are handled; a status other than "ok"
	            // just closes the loading dialog.
	            if(bundle.getString("action").equals("GetEndpointDataInInfo") || 
	            		bundle.getString("action").equals("SetEndpointDataInInfo")){
	            	String status = bundle.getString("status");
	            	if(status.equals("ok")){
	            		EndpointDataInfo endpointDataInfo = (EndpointDataInfo)bundle.getSerializable("data");
	            		// Reply ids 9, 10 and 11 map to list indexes 0, 1 and 2, so the list needs
	            		// at least three entries. The payload bytes are: [0] on/off (1 means on),
	            		// [1] cycle byte, [2]/[3] arm hour/minute, [4]/[5] disarm hour/minute.
	            		switch (endpointDataInfo.getId()) {
	            		case 9:
	            		{
	            			TimingArm timingArm = timingArmList.get(0);
	            			timingArm.setIsOpen(endpointDataInfo.getDataValue()[0] == 1);
	            			timingArm.setCycleDate(endpointDataInfo.getDataValue()[1]);
	            			Time armTime = new Time();
	            			armTime.hour = endpointDataInfo.getDataValue()[2];
	            			armTime.minute = endpointDataInfo.getDataValue()[3];
	            			timingArm.setArmTime(armTime);
	            			Time disArmTime = new Time();
	            			disArmTime.hour = endpointDataInfo.getDataValue()[4];
	            			disArmTime.minute = endpointDataInfo.getDataValue()[5];
	            			timingArm.setDisArmTime(disArmTime);
	            			updataListView();
	            			// A Get reply moves the chain on to the next timer, while a Set reply
	            			// (after a modify) ends the wait right away.
	            			if(bundle.getString("action").equals("GetEndpointDataInInfo")){
	            				mHandler.sendEmptyMessageDelayed(10, 0);
	            			}else{
	            				MyApp.getApp().hideLodingDialog();
	            			}
	            			break;
	            		}
	            		case 10:
	            		{
	            			TimingArm timingArm = timingArmList.get(1);
	            			timingArm.setIsOpen(endpointDataInfo.getDataValue()[0] == 1);
	            			timingArm.setCycleDate(endpointDataInfo.getDataValue()[1]);
	            			Time armTime = new Time();
	            			armTime.hour = endpointDataInfo.getDataValue()[2];
	            			armTime.minute = endpointDataInfo.getDataValue()[3];
	            			timingArm.setArmTime(armTime);
	            			Time disArmTime = new Time();
	            			disArmTime.hour = endpointDataInfo.getDataValue()[4];
	            			disArmTime.minute = endpointDataInfo.getDataValue()[5];
	            			timingArm.setDisArmTime(disArmTime);
	            			updataListView();
	            			if(bundle.getString("action").equals("GetEndpointDataInInfo")){
	            				mHandler.sendEmptyMessageDelayed(11, 0);
	            			}else{
	            				MyApp.getApp().hideLodingDialog();
	            			}
	            			break;
	            		}
	            		case 11:
	            		{
	            			TimingArm timingArm = timingArmList.get(2);
	            			timingArm.setIsOpen(endpointDataInfo.getDataValue()[0] == 1);
	            			timingArm.setCycleDate(endpointDataInfo.getDataValue()[1]);
	            			Time armTime = new Time();
	            			armTime.hour = endpointDataInfo.getDataValue()[2];
	            			armTime.minute = endpointDataInfo.getDataValue()[3];
	            			timingArm.setArmTime(armTime);
	            			Time disArmTime = new Time();
	            			disArmTime.hour = endpointDataInfo.getDataValue()[4];
	            			disArmTime.minute = endpointDataInfo.getDataValue()[5];
	            			timingArm.setDisArmTime(disArmTime);
	            			updataListView();
	            			// Timer 3 is the last in the chain, so the dialog is closed whatever
	            			// the action was.
	            			MyApp.getApp().hideLodingDialog();
	            			break;
	            		}
	            		default:
	            			break;
						}
	            		
	            	}else{
	            		MyApp.getApp().hideLodingDialog();
	            	}
	            }
	        }
	    }  
	}
	/**
	 * Message codes 9, 10 and 11 send the query for timers 1, 2 and 3. The zero-delay sends post
	 * each query to the main thread rather than running it inside the receiver.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 9:{
				CmdManage.getInstance().queryTimer(1);
				break;
			}
			case 10:{
				CmdManage.getInstance().queryTimer(2);
				break;
			}
			case 11:{
				CmdManage.getInstance().queryTimer(3);
				break;
			}
			default:
				break;
			}
		}
		
	};
}
