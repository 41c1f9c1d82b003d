/*
 * Holds alarm settings and the alarm history of the current host. History rows live in the SQLite
 * table "wirelessalarm", keyed by time and tagged with the host MAC taken from HostManage.
 * Construction loads up to 70 of that MAC's newest rows into listHistory, newest first, and reads
 * three settings from SharedPreferences. addHistory puts an entry at the front of memory and
 * inserts a row, while deleteHistory(Host) empties memory and removes that host's rows. The
 * setters update the field and the preferences together, so values survive a restart;
 * totalHistoryCount and the clear flag live only in memory.
 */
package com.nortator.jinan.manage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.bena.HistoryInfo;
import com.nortator.jinan.bena.Host;
import com.nortator.jinan.utils.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * 报警相关设置
 */
public class WirelessAlarmManage {
	/**
	 * 报警是否打开
	 */
	private static final String ALARMISOPEN = "alarmisopen" ;
	/**
	 * 报警自动布撤防的定时时间
	 */
	private static final String ALARMTIME = "alarmtime" ;
	/**
	 * 自动布撤防的类型
	 */
	private static final String ALARMTYPE = "alarmtype" ;
	/**
	 * 标识当前的主机
	 */
	private static final String CURRENTHOST = "currenthost" ;
	/**
	 * 表名字
	 */
	private static final String TABLE = "wirelessalarm" ;
	/**
	 * 表字段
	 */
	private static final String TIME = "time" ;
	/**
	 * Column names for the alarm title and for the alarm content (stored under "value").
	 */
	private static final String TITLE = "title" ;
	private static final String VALUE = "value" ;
	
	
	
	/**
	 * 数据库
	 */
	private DBHelper dbHelper ;
	
	/**
	 * 是否需要在退出登录的时候清除数据库
	 */
	private boolean isNeedClearLocalData ;
	/**
	 * 当前主机　总的历史消息条数
	 */
	private int totalHistoryCount ;
	
	/**
	 * 本地存储的条数
	 */
	private final String LIMIT_COUNT = "70" ;
	/**
	 * 报警历史记录,最新的放在前面
	 * 接收报警后立马存本地数据库
	 */
	private ArrayList<HistoryInfo> listHistory = new ArrayList<HistoryInfo>() ;
	/**
	 * 报警是否打开
	 */
	private boolean alarmIsOpen ;
	
	/**
	 * 自动布防时间
	 */
	private int alarmTime ;
	
	/**
	 * 自动布撤防的类型
	 */
	private int alarmType ;
	
	private WirelessAlarmManage() {
		// Built from the application object, then loadProperties fills the list and settings for
		// whatever MAC HostManage reports at this moment.
		dbHelper = new DBHelper(MyApp.getApp());
		loadProperties();
	}
	
	private static WirelessAlarmManage wirelessAlarmManage ;
	public static WirelessAlarmManage getWirelessAlarmManage(){
		if (wirelessAlarmManage == null) {
			// Created lazily on first call; later calls return the same object.
			wirelessAlarmManage = new WirelessAlarmManage();
		}
		
		return wirelessAlarmManage;
	}
	
	/**
	 * 添加报警记录
	 * @param infoHistory
	 */
	public void addHistory(HistoryInfo infoHistory){
		if (null != infoHistory) {
			// Index 0 keeps the list newest first, matching the "time desc" order used when
			// loading.
			listHistory.add(0, infoHistory);
			// The time is stored as the decimal text of the long; since time is the primary key, a
			// second alarm with the same time is rejected by insert (it returns -1 rather than
			// throwing) and stays only in memory.
			insertHistory(String.valueOf(infoHistory.getTime())
					, infoHistory.getTitle(), infoHistory.getContent());
		}
	}
	
	/**
	 * 删除报警记录
	 * @param host
	 */
	public void deleteHistory(Host host){
		// Memory is cleared even when host is null; only a non-null host also removes its rows,
		// matched by its MAC.
		listHistory.clear();
		if (null != host) {
			SQLiteDatabase db = null ;
			try {
				db = dbHelper.getWritableDatabase();
				db.delete(TABLE, CURRENTHOST + "=?", new String[] {host.getMacAddress()});
				db.close();
				db = null ;
			} catch (Exception e) {
				e.printStackTrace();
				if (null != db) {
					db.close();
					db = null ;
				}
			}
		}
	}
	
	public ArrayList<HistoryInfo> getListHistory() {
		return listHistory;
	}

	/**
	 * 启动时加载相关属性
	 */
	private void loadProperties(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
			// The limit "70" and text ordering on the varchar time column apply; text order equals
			// numeric order only for timestamps with the same number of digits, e.g. "99" sorts
			// after "100".
			Cursor c = db.query(TABLE,new String[]{TIME,TITLE,VALUE}, CURRENTHOST +"=?",
					new String[] {HostManage.getInstance().getCurrentMac()}, null, null, "time desc", LIMIT_COUNT);
			while (c.moveToNext()) {
				String time = c.getString(c.getColumnIndex(TIME));
				String title = c.getString(c.getColumnIndex(TITLE));
				String value = c.getString(c.getColumnIndex(VALUE));
				HistoryInfo historyInfo = new HistoryInfo();
				historyInfo.setTitle(title);
				historyInfo.setContent(value);
				// Rows written by addHistory always hold String.valueOf(long), so parsing restores
				// the original time.
				historyInfo.setTime(Long.parseLong(time));
				listHistory.add(historyInfo);
			}
			c.close();
			c = null;
			db.close();
			db = null;
		
		alarmTime = SharedPreferencesUtil.queryIntValue(ALARMTIME);
		// Alarm reception defaults to on when nothing was saved yet.
		alarmIsOpen = SharedPreferencesUtil.queryBooleanValue(ALARMISOPEN, true);
		alarmType = SharedPreferencesUtil.queryIntValue(ALARMTYPE);
	}
	
	/**
	 * 数据持久化
	 * @param time
	 * @param title
	 * @param value
	 */
	private void insertHistory(String time,String title,String value){
			SQLiteDatabase db = null ;
			try {
				ContentValues values = new ContentValues();
				values.put(TIME, time);
				values.put(TITLE, title);
				// The row is tagged with the MAC current at insert time, so switching hosts later
				// does not move it.
				values.put(CURRENTHOST, HostManage.getInstance().getCurrentMac());
				values.put(VALUE, value);
				db = dbHelper.getWritableDatabase();
				db.insert(TABLE, null, values);
				db.close();
				db = null ;
			} catch (Exception e) {
				e.printStackTrace();
				if (null != db) {
					db.close();
					db = null ;
				}
			}
	}
	
	/**
	 * 按时间戳删除报警记录
	 */
	private void deleteHistory(String time){
		SQLiteDatabase db = null ;
		try {
			db = dbHelper.getWritableDatabase();
			// Matches on time only, so a row with that timestamp is removed whichever host it
			// belongs to.
			db.delete(TABLE, TIME + "=?", new String[]{time});
			db.close();
			db = null ;
		} catch (Exception e) {
			e.printStackTrace();
			if (null != db) {
				db.close();
				db = null ;
			}
		}
		
	}

	public boolean getAlarmIsOpen() {
		return alarmIsOpen;
	}

	/**
	 * 是否打开报警信息的接收
	 * @param isOpen
	 */
	public void setAlarmIsOpen(boolean isOpen) {
		this.alarmIsOpen = isOpen;
		// Persisting here is what lets loadProperties restore the choice on the next start.
		SharedPreferencesUtil.keepShared(ALARMISOPEN, isOpen);
	}
	
	public int getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(int alarmTime) {
		this.alarmTime = alarmTime;
		SharedPreferencesUtil.keepShared(ALARMTIME, alarmTime);
	}
	
	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
		SharedPreferencesUtil.keepShared(ALARMTYPE, alarmType);
	}

	public int getTotalHistoryCount() {
		return totalHistoryCount;
	}

	public void setTotalHistoryCount(int totalHistoryCount) {
		// Kept only in memory; it starts at 0 on each new instance.
		this.totalHistoryCount = totalHistoryCount;
	}



	public boolean isNeedClearLocalData() {
		return isNeedClearLocalData;
	}



	public void setNeedClearLocalData(boolean isNeedClearLocalData) {
		this.isNeedClearLocalData = isNeedClearLocalData;
	}



	public class DBHelper extends SQLiteOpenHelper{
		/**
		 * Database file "wirelessalarm.db" at version 1; the table is created once in onCreate
		 * with time as primary key.
		 */
		private static final int VERSION = 1 ;
		private Context context ;
		private static final String name = "wirelessalarm.db" ;
		private static final String TAG = "SQLiteHelper" ;
	 
		public DBHelper(Context context) {
			this(context,name,VERSION);
		}
		public DBHelper(Context context, String name) {
			this(context,name,VERSION);
		}

		public DBHelper(Context context, String name, int version) {
			this(context, name, null, version);

		}

		public DBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
			this.context = context ;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " +TABLE+ "(time varchar(100) "
					+ "primary key, title TEXT, currenthost TEXT, value TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
		
		public boolean deleteDb(){
			boolean isDeleteSuccess = false ;
			// Returns whether Context.deleteDatabase removed the file.
			isDeleteSuccess = context.deleteDatabase(name);
			return isDeleteSuccess ;
		}

	}
}
