/*
 * Keeps a per-host SQLite record of devices and a cached list of the current host's rows. Every
 * query and delete filters by the MAC that HostManage reports as current, so each host sees only
 * its own devices, and the table is keyed by the pair of device id and host. The singleton builds
 * the database helper and fills the cache when it is constructed. getList and updateDevice reload
 * the cache, addDevice prepends to it without a reload, and the two bulk deletes empty it. Each
 * operation opens and closes its own database handle.
 */
package com.nortator.jinan.manage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.bena.Device;

import java.util.ArrayList;

public class DeviceLocalManage 
{
	private DBHelper dbHelper;
	private static final String TABLE = "device";
	private static final String DEVICEID = "deviceid";
	private static final String CURRENTHOST = "currenthost";
	private static final String DEVICETYPE = "devicetype";
	private static final String NAME = "name";
	private static final String CONTROLRIGHT = "controlright";
	private static final String DEVICEFLAG = "deviceflag";

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static DeviceLocalManage deviceLocalManage = null;
	/**
	 * Cache of the current host's devices, at most LIMIT_COUNT rows, in ascending id order after a
	 * reload; the same list object is returned by getList.
	 */
	private ArrayList<Device> listDevice = new ArrayList<Device>();
	private String deviceId;
	private String deviceType;
	private String name;
	private String controlRight;
	private String deviceFlag;
	/**
	 * Passed as the query LIMIT, so a host's reload reads at most 70 rows.
	 */
	private final String LIMIT_COUNT = "70";
	/**
	 * The cache is filled with whatever MAC HostManage holds at this moment; if that MAC is empty,
	 * only rows stored with an empty host match.
	 */
	private DeviceLocalManage() {
		dbHelper = new DBHelper(MyApp.getApp());
		loadProperties();
	}

	public static DeviceLocalManage getInstance()
	{
		if(deviceLocalManage == null)
			deviceLocalManage = new DeviceLocalManage();
		return deviceLocalManage;
	}
	
	/**
	 * Prepends to the cache, so the new device shows first until the next reload sorts by id. If
	 * the id and host pair already exists, SQLiteDatabase.insert fails and returns -1, leaving the
	 * stored row as it was.
	 */
	public void addDevice(Device info)
	{
		if (info != null) 
		{
			listDevice.add(0, info);
			insertDevice(String.valueOf(info.getDeviceID()), String.valueOf(info.getDeviceType()), info.getName(), String.valueOf(info.getControlRight()), String.valueOf(info.getDeviceFlag()));
		}
	}
	
	public void updateDevice(Device info)
	{
		if (info != null) 
		{
			// deviceid and currenthost make the table's primary key, so the old row must be removed
			// before the insert or the insert is rejected. This delete matches the id under the
			// current host.
			deleteDevice(info.getDeviceID());
			insertDevice(String.valueOf(info.getDeviceID()), String.valueOf(info.getDeviceType()), info.getName(), String.valueOf(info.getControlRight()), String.valueOf(info.getDeviceFlag()));
			// Reload so the cache shows the replaced row in its sorted place.
			loadProperties();
		}
	}
	/**
	 * Removes every row of the current host and empties the cache; rows of other hosts stay.
	 */
	public  void deleteDevice()
	{
		listDevice.clear();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete(TABLE, CURRENTHOST + "=?", new String[] { HostManage.getInstance().getCurrentMac() });
			db.close();
		} catch (Exception e) {
			// The close inside the try is skipped when an exception is thrown, so the handle is
			// closed here; failures are only printed.
			e.printStackTrace();
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Deletes only rows of the given type for the current host but empties the whole cache; the
	 * next getList reloads the rest.
	 */
	public void deleteAllDeviceByType(int deviceType)
	{
		listDevice.clear();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete(TABLE, CURRENTHOST+"=? and " + DEVICETYPE+"=? ", new String[] { HostManage.getInstance().getCurrentMac(),String.valueOf(deviceType) });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Reloads from the database on every call and returns the same list instance, so callers
	 * holding it see the refreshed contents.
	 */
	public ArrayList<Device> getList()
	{
		loadProperties();
		return listDevice;
	}
	
	/**
	 * Reads one row of the current host without touching the cached list, which the detector tab's
	 * adapter holds; null when the id is not stored.
	 */
	public Device getDevice(int deviceID)
	{
		Device device = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Only type and name are read; control right and flag are not set on the returned device.
		Cursor rs = db.query(TABLE, new String[] {DEVICETYPE, NAME}, CURRENTHOST+"=? and " + DEVICEID+"=? ", new String[] { HostManage.getInstance().getCurrentMac(), String.valueOf(deviceID)}, null, null, null);
		// The key on id and host allows at most one matching row.
		if (rs.moveToNext())
		{
			device = new Device();
			device.setDeviceID(deviceID);
			// Values are stored as text and parsed back; a non-numeric value throws
			// NumberFormatException.
			device.setDeviceType(Integer.parseInt(rs.getString(rs.getColumnIndex(DEVICETYPE))));
			device.setName(rs.getString(rs.getColumnIndex(NAME)));
		}
		rs.close();
		db.close();
		return device;
	}

	/**
	 * Builds a new list for one type and leaves the cache alone. The id column is declared varchar
	 * and filled with strings, so the ascending sort compares text, for example "10" comes before
	 * "9", and the limit of 70 applies after that sort.
	 */
	public ArrayList<Device> getDevices(int deviceType)
	{
		ArrayList<Device> devices = new ArrayList<>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor rs = db.query(TABLE, new String[] {DEVICEID, DEVICETYPE, NAME, CONTROLRIGHT, DEVICEFLAG}, CURRENTHOST+"=? and " + DEVICETYPE+"=? ", new String[] { HostManage.getInstance().getCurrentMac(),String.valueOf(deviceType)}, null, null, DEVICEID + " ASC", LIMIT_COUNT);
		while (rs.moveToNext()) 
		{
			String deviceId = rs.getString(rs.getColumnIndex(DEVICEID));
			String deviceTypeValue = rs.getString(rs.getColumnIndex(DEVICETYPE));
			String name = rs.getString(rs.getColumnIndex(NAME));
			String controlRight = rs.getString(rs.getColumnIndex(CONTROLRIGHT));
			String deviceFlag = rs.getString(rs.getColumnIndex(DEVICEFLAG));
			Device device = new Device();
			device.setDeviceID(Integer.parseInt(deviceId));
			device.setDeviceType(Integer.parseInt(deviceTypeValue));
			device.setName(name);
			// The stored number is parsed as an int and then narrowed, so for example "200"
			// becomes the byte -56.
			device.setControlRight((byte)Integer.parseInt(controlRight));
			device.setDeviceFlag((byte)Integer.parseInt(deviceFlag));
			devices.add(device);
		}
		rs.close();
		db.close();
		return devices;
	}
	/**
	 * Clears first so repeated reloads do not duplicate entries.
	 */
	private void loadProperties() 
	{
		listDevice.clear();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor rs = db.query(TABLE, new String[] {DEVICEID, DEVICETYPE, NAME, CONTROLRIGHT, DEVICEFLAG}, CURRENTHOST+"=?", new String[] { HostManage.getInstance().getCurrentMac()}, null, null, DEVICEID + " ASC", LIMIT_COUNT);
		while (rs.moveToNext()) 
		{
			String deviceId = rs.getString(rs.getColumnIndex(DEVICEID));
			String deviceType = rs.getString(rs.getColumnIndex(DEVICETYPE));
			String name = rs.getString(rs.getColumnIndex(NAME));
			String controlRight = rs.getString(rs.getColumnIndex(CONTROLRIGHT));
			String deviceFlag = rs.getString(rs.getColumnIndex(DEVICEFLAG));
			Device device = new Device();
			device.setDeviceID(Integer.parseInt(deviceId));
			device.setDeviceType(Integer.parseInt(deviceType));
			device.setName(name);
			device.setControlRight((byte)Integer.parseInt(controlRight));
			device.setDeviceFlag((byte)Integer.parseInt(deviceFlag));
			listDevice.add(device);
		}
		rs.close();
		db.close();
	}

	
	/**
	 * The current host's MAC is written as the second key column; every value is stored as a
	 * string.
	 */
	private void insertDevice(String deviceId,String devicetype,String name,String controlRight,String deviceFlag) {
		SQLiteDatabase db = null;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(DEVICEID, deviceId);
			contentValues.put(DEVICETYPE, devicetype);
			contentValues.put(CURRENTHOST, HostManage.getInstance().getCurrentMac());
			contentValues.put(NAME, name);
			contentValues.put(CONTROLRIGHT, controlRight);
			contentValues.put(DEVICEFLAG, deviceFlag);
			db = dbHelper.getWritableDatabase();
			db.insert(TABLE, null, contentValues);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Removes this id under the current host; other hosts keep their devices of the same id. The
	 * cached list is not touched.
	 */
	public void deleteDevice(int deviceId)
	{
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete(TABLE, CURRENTHOST+"=? and " + DEVICEID+"=?", new String[] { HostManage.getInstance().getCurrentMac(), String.valueOf(deviceId) });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Opens "jinandevice.db" at version 2 and is an inner class, so it is tied to its
	 * DeviceLocalManage instance.
	 */
	public class DBHelper extends SQLiteOpenHelper {
		private static final String TAG = "SQLiteHelper";
		private static final String name = "jinandevice.db";
		private static final int VERSION = 2;
		/**
		 * Kept for deleteDb.
		 */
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

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// All columns are text; the composite key lets the same device id exist once under
			// each host.
			db.execSQL("CREATE TABLE "+TABLE+"("+DEVICEID+" varchar(100)"+", "+CURRENTHOST+" varchar(100)"+", "+DEVICETYPE+" varchar(100)"+", "+NAME+" varchar(100)"+", "+CONTROLRIGHT+" varchar(100)"+", "+DEVICEFLAG+" varchar(100)"+", primary key("+DEVICEID+", "+CURRENTHOST+"))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 1 keyed the table by deviceid alone; its rows move to the new table.
			db.execSQL("ALTER TABLE "+TABLE+" RENAME TO "+TABLE+"_old");
			onCreate(db);
			// SELECT * copies by column position, so the old table's columns must be in the same
			// order as those created above.
			db.execSQL("INSERT INTO "+TABLE+" SELECT * FROM "+TABLE+"_old");
			db.execSQL("DROP TABLE "+TABLE+"_old");
		}

		/**
		 * Returns true only if Context.deleteDatabase removed the file.
		 */
		public boolean deleteDb() {
			return context.deleteDatabase(name);
		}

	}
}
