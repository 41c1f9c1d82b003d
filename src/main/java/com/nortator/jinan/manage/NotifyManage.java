/*
 * Keeps a notification history and alert preferences, backed by a local SQLite table and shared
 * preferences. A single instance, created on first request, loads up to 70 stored entries for the
 * current host's MAC address into an in-memory list, newest first, and reads every flag from
 * preferences. Adding an entry prepends it to that list and inserts a row tagged with the current
 * MAC. Deleting by host clears the list and removes that host's rows. Each setter updates its
 * field and persists it under its own preference key.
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

public class NotifyManage {

	/**
	 * Inner helper that owns the notify database; constructors given no name open the default file
	 * at version 1.
	 */
	public class DBHelper extends SQLiteOpenHelper {

		private static final String TAG = "SQLiteHelper";

		private static final int VERSION = 1;
		private static final String name = "notifyjinan.db";
		private Context context;

		public DBHelper(Context context) {
			this(context, name, VERSION);
		}

		public DBHelper(Context context, String name) {
			this(context, name, VERSION);
		}

		public DBHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Time is the primary key, so two entries with the same time string cannot both be
			// stored; rows of all hosts share this table and are told apart by currenthost.
			db.execSQL("CREATE TABLE notify(time varchar(100) primary key, title TEXT, currenthost TEXT, value TEXT, envalue TEXT)");
			
		}

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
        }
		
        /**
         * Deletes the file with the fixed default name, whichever name this helper was built with.
         */
        public boolean deleteDb() {
			return context.deleteDatabase(name);
		}
	}
	/**
	 * Column and table names shared by the insert, query and delete calls below.
	 */
	private static final String ENVALUE = "envalue";
	private static final String VALUE = "value";
	private static final String CURRENTHOST = "currenthost";
	private static final String TITLE = "title";
	private static final String TIME = "time";
	private static final String TABLE = "notify";
	
	/**
	 * Preference keys, one per persisted setting.
	 */
	private static final String ARMANDDISARM = "armanddisarm";
	private static final String NETWORKSTATUS = "networkstatus";
	private static final String APPBELLTIME = "appbelltime";
	
	private static final String HOSTLOWBATTERY = "hostlowbattery";
	private static final String SENSOROWBATTERY = "sensorlowbattery";
	private static final String HOSTPOWERDOWN = "hostpowerdown";
	
	private boolean armAndDisarm;
	private int appBellTime;
	
	private boolean networkStatus;
	private boolean hostLowBattery;
	private boolean sensorLowBattery;
	private boolean hostPowerDown;
	
	
	private ArrayList<HistoryInfo> listHistory = new ArrayList<HistoryInfo>();
	private DBHelper dbHelper;
	private static NotifyManage notifyManage;
    /**
     * Passed as the SQL LIMIT of the load query, so at most 70 rows reach the list.
     */
    private final String LIMIT_COUNT = "70";
	/**
	 * This and the next flag live only in memory and are set by callers; nothing here persists
	 * them.
	 */
	private int totalHistoryCount;
	private boolean isNeedClearLocalData;

	private NotifyManage() {
		dbHelper = new DBHelper(MyApp.getApp());
		// Stores the saved bell time, or 3 when none is saved, before loadProperties reads the key
		// again without a default.
		setAppBellTime(SharedPreferencesUtil.queryIntValue(APPBELLTIME, 3));
		loadProperties();
	}

	/**
	 * Built lazily on the first call; later calls return the same instance and the same list.
	 */
	public static NotifyManage getNotifyManage() {
		if (notifyManage == null) {
			notifyManage = new NotifyManage();
		}
		return notifyManage;
	}

	public void addHistory(HistoryInfo history) {
		if (history != null) {
			// Index 0 keeps the list newest first, matching the DESC order used when loading.
			listHistory.add(0, history);
			// The row is tagged with the host that is current at insert time.
			insertHistory(String.valueOf(history.getTime()),history.getTitle(),
					history.getContent(),history.getEncontent());
		}
	}

	public void deleteHistory(Host host) {
		// The list is emptied even when host is null, in which case no rows are deleted.
		listHistory.clear();
		if (host != null) {
			SQLiteDatabase sdb = null;
			try {
				sdb = dbHelper.getWritableDatabase();
				// Only rows whose currenthost equals this host's MAC are removed.
				sdb.delete(TABLE, CURRENTHOST+"=?", new String[]{host.getMacAddress()});
				sdb.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (sdb != null) {
					sdb.close();
				}
			}
		}
	}

	/**
	 * Returns the live list, so callers see later additions and clears.
	 */
	public ArrayList<HistoryInfo> getListHistory() {
		return listHistory;
	}

	private void loadProperties() {
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		// Times are compared as text, so DESC order matches numeric order only while all stored
		// times have the same number of digits.
		Cursor cs = sdb.query(TABLE,
				new String[] { TIME, TITLE, VALUE, ENVALUE}, CURRENTHOST + "=?",
				new String[]{HostManage.getInstance().getCurrentMac()}, null, null,TIME+" DESC", LIMIT_COUNT);
		while (cs.moveToNext()) {
			String time = cs.getString(cs.getColumnIndex(TIME));
			String title = cs.getString(cs.getColumnIndex(TITLE));
			String value = cs.getString(cs.getColumnIndex(VALUE));
			String envalue = cs.getString(cs.getColumnIndex(ENVALUE));
			HistoryInfo historyInfo = new HistoryInfo();
			historyInfo.setTitle(title);
			historyInfo.setContent(value);
			historyInfo.setEncontent(envalue);
			// Each stored time must be a decimal long, as written by addHistory through
			// String.valueOf.
			historyInfo.setTime(Long.parseLong(time));
			listHistory.add(historyInfo);
		}
		cs.close();
		sdb.close();
		appBellTime = SharedPreferencesUtil.queryIntValue(APPBELLTIME);
		// Each notification flag defaults to true when no preference is stored.
		networkStatus = SharedPreferencesUtil.queryBooleanValue(NETWORKSTATUS, true);
		hostLowBattery = SharedPreferencesUtil.queryBooleanValue(HOSTLOWBATTERY, true);
		sensorLowBattery = SharedPreferencesUtil.queryBooleanValue(SENSOROWBATTERY, true);
		hostPowerDown = SharedPreferencesUtil.queryBooleanValue(HOSTPOWERDOWN, true);
		armAndDisarm = SharedPreferencesUtil.queryBooleanValue(ARMANDDISARM, true);
	}

	private void insertHistory(String time, String title, String value, String envalue) {
		SQLiteDatabase sdb = null;
		try {
			ContentValues values = new ContentValues();
			values.put(TIME, time);
			values.put(TITLE, title);
			values.put(CURRENTHOST, HostManage.getInstance().getCurrentMac());
			values.put(VALUE, value);
			values.put(ENVALUE, envalue);
			sdb = dbHelper.getWritableDatabase();
			// On a duplicate time, insert reports the conflict through its return value instead of
			// throwing, so no row is added.
			sdb.insert(TABLE, null, values);
			sdb.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (sdb != null) {
				sdb.close();
			}
		}
	}

	private void deleteHistory(String time) {
		SQLiteDatabase sdb = null;
		try {
			sdb = dbHelper.getWritableDatabase();
			// Matches on time alone, so a row of any host with that time is removed.
			sdb.delete(TABLE, TIME+"=?", new String[]{time});
			sdb.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (sdb != null) {
				sdb.close();
			}
		}
	}
	public boolean isArmAndDisarm() {
		return armAndDisarm;
	}

	public void setArmAndDisarm(boolean armAndDisarm) {
		this.armAndDisarm = armAndDisarm;
		SharedPreferencesUtil.keepShared(ARMANDDISARM, armAndDisarm);
	}

	public int getAppBellTime() {
		return appBellTime;
	}

	public void setAppBellTime(int appBellTime) {
		this.appBellTime = appBellTime;
		SharedPreferencesUtil.keepShared(APPBELLTIME, appBellTime);
	}

	public boolean isNetworkStatus() {
		return networkStatus;
	}

	public void setNetworkStatus(boolean networkStatus) {
		this.networkStatus = networkStatus;
		SharedPreferencesUtil.keepShared(NETWORKSTATUS, networkStatus);
	}

	public boolean isHostPowerDown() {
		return hostPowerDown;
	}

	public void setHostPowerDown(boolean hostPowerDown) {
		this.hostPowerDown = hostPowerDown;
		SharedPreferencesUtil.keepShared(HOSTPOWERDOWN, hostPowerDown);
	}

	public void setHostLowBattery(boolean hostLowBattery) {
		this.hostLowBattery = hostLowBattery;
		SharedPreferencesUtil.keepShared(HOSTLOWBATTERY, hostLowBattery);
	}

	public boolean isHostLowBattery() {
		return hostLowBattery;
	}

	public void setSensorLowBattery(boolean sensorLowBattery) {
		this.sensorLowBattery = sensorLowBattery;
		SharedPreferencesUtil.keepShared(SENSOROWBATTERY, sensorLowBattery);
	}

	public boolean isSensorLowBattery() {
		return sensorLowBattery;
	}

	public int getTotalHistoryCount() {
		return totalHistoryCount;
	}

	public void setTotalHistoryCount(int totalHistoryCount) {
		this.totalHistoryCount = totalHistoryCount;
	}

	public boolean isNeedClearLocalData() {
		return isNeedClearLocalData;
	}

	public void setNeedClearLocalData(boolean isNeedClearLocalData) {
		this.isNeedClearLocalData = isNeedClearLocalData;
	}

}
