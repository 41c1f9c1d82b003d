/*
 * Plays the bundled alarm sound for a configured number of seconds. onCreate prepares the player.
 * Each start command reads the bell time from NotifyManage: zero does nothing; if nothing is
 * playing, it starts playback and a one-second handler tick; if already playing, it only resets
 * the countdown, so a new alarm extends the sound. Each tick decrements range and at zero stops
 * playback and the service; onDestroy drops pending ticks and releases the player.
 */
package com.nortator.jinan.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.nortator.jinan.R;
import com.nortator.jinan.manage.NotifyManage;

public class AlarmSoundService extends Service {

	private MediaPlayer mp;
	/**
	 * 秒
	 */
	private int range = 5;
	
	private final int msg_id = 1000;
	private Intent intent;
	public boolean isAlarming = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mp = MediaPlayer.create(this, R.raw.alarm_sound);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		range = NotifyManage.getNotifyManage().getAppBellTime()  ;
		if(range == 0){
			return super.onStartCommand(intent, flags, startId);
		}
		if (!mp.isPlaying()) {
			range =  NotifyManage.getNotifyManage().getAppBellTime()  ;
			this.intent =intent;
			mp.start();
			isAlarming = true ;
			handler.sendEmptyMessageDelayed(msg_id, 1000) ;
		}else{
			// Resetting range here restarts the countdown without sending a second tick chain.
			range =  NotifyManage.getNotifyManage().getAppBellTime()  ;
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	// 每秒倒计时一次，计满后停止播放并结束服务
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For example, a bell time of 3 gives range 2, 1, 0 at ticks one, two and three
			// seconds after start, so playback stops after about three seconds.
			range -- ;
			if(range == 0 ){
				handler.removeMessages(msg_id);
				isAlarming = false;
				mp.stop();
				stopService(intent);
			}else{
				handler.sendEmptyMessageDelayed(msg_id, 1000) ;
			}
		};
	} ;
	
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			isAlarming = false;
			mp.stop();
			stopService(intent);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing pending ticks keeps the handler from touching the player after release.
		handler.removeMessages(msg_id);
		mp.stop();
		mp.release();
	}

	
	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}
	
	public void setRange(int range) {
		this.range = range;
	}

	public boolean isAlarming() {
		return isAlarming;
	}
}
