/*
 * Keeps the shared list of timed arm/disarm entries (TimingArm) in memory and stores it as one
 * JSON text in a SQLite row marked by the type value "type_value". The constructor opens the
 * database helper and then calls getHistory, which replaces the list with the stored array. If
 * nothing is stored or the read throws, the list becomes three default entries with ids 1, 2 and
 * 3. Callers add, look up, clear or take the live list. Changes reach the database only when
 * saveTimer is called with a list, which rewrites the whole JSON row.
 */
package com.nortator.jinan.manage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortator.jinan.MyApp;
import com.nortator.jinan.bena.TimingArm;

import java.util.ArrayList;
import java.util.Iterator;

public class TimerManager {
	private static TimerManager timerManager ;
	private static Object lock = new TimerManager();
	
	/**
	 * 存放定时布撤防的数据集合
	 */
	private ArrayList<TimingArm> timingArms = new ArrayList<TimingArm>() ;
	
	private TimerManager() {
		// The helper must exist before getHistory runs, because getHistory reads through it; the
		// list field is already initialised at this point, so its clear() call works.
		tDBHelper = new TimerDBHelper(MyApp.getApp().getBaseContext());
		getHistory();
	}
	
	public static TimerManager getInstance() {
		if(timerManager == null){
			synchronized (lock) {
				timerManager = new TimerManager();
			}
		}
		return timerManager;
	}
	
	public void addTimer(TimingArm timingArm){
		// ArrayList.contains compares with TimingArm.equals, so that method decides what counts as
		// a duplicate.
		if (!timingArms.contains(timingArm)) {
			timingArms.add(timingArm);
		}
	}
	
	/**
	 * Scans in list order and returns the first entry whose id matches, or null when none does.
	 */
	public TimingArm getTimerArmByTimerId(int timerId){
		TimingArm foundArm = null;
		Iterator<TimingArm> iterator = timingArms.iterator();
		while (iterator.hasNext()) {
			TimingArm timerArm = iterator.next();
			if (timerArm.getTimerId() == timerId) {
				foundArm = timerArm;
				break;
			}
		}
		return foundArm;
	}
	
	public void clearTimers(){
		timingArms.clear();
	}
	
	public ArrayList<TimingArm> getAllTimerList(){
		// Returns the manager's own list, so a caller's add or remove changes what the other
		// methods see.
		return timingArms ;
	}
	
	/**
	 * DB_NAME is used both as the database file name and as the table name; TIMER_VALUE is the
	 * column holding the JSON array, and TYPE is the column whose value TYPE_VALUE marks the timer
	 * row.
	 */
	private final String DB_NAME = "timer";
	private final String TIMER_VALUE = "table_data";
	private final String TYPE = "type";
	private final String TYPE_VALUE = "type_value";
	
	private TimerDBHelper tDBHelper;
	
	private ArrayList<TimingArm> getHistory(){
		SQLiteDatabase db = null;
		Cursor c = null;
		// Both paths end in a break, so the body runs exactly once; the break in the catch lets a
		// failed read fall through to the defaults below.
		do {
			if (timingArms != null)
			{
				timingArms.clear();
			}
			try {
				db = tDBHelper.getWritableDatabase();
				String sql = "select * from "
						+ DB_NAME + " where " + TYPE + "='" +TYPE_VALUE+"'";
				c = db.rawQuery(sql, null);
				if (c != null) {
					while (c.moveToNext()) {
						String jArmData = c.getString(c
								.getColumnIndex(TIMER_VALUE));
						// Each matching row replaces the whole list, so with several rows the last
						// one read wins; a null column gives a null list, which the check below
						// handles.
						timingArms = new Gson().fromJson(jArmData,new TypeToken<ArrayList<TimingArm>>(){}.getType());
					}
					c.close();
					c = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			break;
		} while (true);

		// 没有本地数据时，默认生成三个定时项
		if ( timingArms == null || timingArms.size() == 0) {
			timingArms = new ArrayList<TimingArm>();
			TimingArm timer1 = new TimingArm();
			TimingArm timer2 = new TimingArm();
			TimingArm timer3 = new TimingArm();
			timer1.setTimerId(1);
			timer2.setTimerId(2);
			timer3.setTimerId(3);
			timingArms.add(timer1);
			timingArms.add(timer2);
			timingArms.add(timer3);
		}

		return timingArms;
	}
	/**
	 * 保存定时布撤防到本地
	 * @param timingArms 数据
	 */
	public void saveTimer(ArrayList<TimingArm> timingArms){
		try {

			String jsonArrm = new Gson().toJson(timingArms);
			SQLiteDatabase db = tDBHelper.getWritableDatabase();

			boolean isExist = false;
			// count(*) yields exactly one row, so isExist ends true whenever at least one timer
			// row is stored.
			Cursor c=db.rawQuery("select count(*) from "+DB_NAME+" where "+TYPE+"='"+TYPE_VALUE+"'", null);
			if (c != null) {
				// 遍历查询结果，判断本地是否已有记录
				while (c.moveToNext()) { // 如果下一个有数据
					int count = c.getInt(0);// 获得第一列的数据
					if (count>0) { // 已有记录则更新
						isExist = true;
					}else{
						isExist = false;
					}
				}
				c.close();
			}
			if(isExist){
				// Updates every row carrying the marker, with the JSON bound as a parameter.
				String sql="UPDATE  " +  DB_NAME + " SET " + TIMER_VALUE + "=? WHERE " + TYPE + "='"
						+ TYPE_VALUE+"'";
				db.execSQL(sql, new Object[] { jsonArrm});
				db.close();
			}else {
				// The first save creates the single marker row, which later saves then update.
				String sql = "insert into " +  DB_NAME + ""
						+ " (" + TIMER_VALUE + "," + TYPE + ") " + "values"
						+ "(?,'" + TYPE_VALUE + "')";

				db.execSQL(sql, new Object[] {
						 jsonArrm});
				db.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class TimerDBHelper extends SQLiteOpenHelper{
		Context context;
		public TimerDBHelper(Context context) {
			this(context, DB_NAME,null, 1);
		}
		
		public TimerDBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column names here must match the TIMER_VALUE and TYPE constants used in the queries.
			String sql_class_table = "create table if not exists timer(_id integer primary key autoincrement,table_data text,type varchar(100))";
			db.execSQL(sql_class_table);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
		
		public void deleteDB(){
			// Removes the whole database file named by DB_NAME, not just the table.
			context.deleteDatabase(DB_NAME);
		}
		
	}
}
