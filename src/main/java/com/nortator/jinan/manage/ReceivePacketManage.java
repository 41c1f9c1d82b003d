/*
 * Decodes incoming protocol frames by command type and pushes the results into the other managers
 * and out as app broadcasts. dispatchPacket wraps the bytes in a PacketParse, drops frames that
 * did not parse, and hands each known type to one decoder. Each decoder reads fields from
 * parse.readBuffer in wire order, so reads must not be reordered. History is paged: the count
 * reply stores the total and asks for the first page of up to 20 records, and each detail reply
 * asks for the next page until getDetailCount reaches 3 or the total is covered, then broadcasts
 * the list. The online-device reply sets deviceCount and resets nowIndex; the device-list decoder
 * counts records against these and broadcasts once when the last one arrives.
 */
package com.nortator.jinan.manage;

import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.bena.AlarmNumber;
import com.nortator.jinan.bena.Device;
import com.nortator.jinan.bena.HistoryInfo;
import com.nortator.jinan.bena.HostInfo;
import com.nortator.jinan.bena.PacketParse;
import com.nortator.jinan.bena.Security;
import com.nortator.jinan.bena.TimingArm;
import com.nortator.jinan.constant.CmdConstant;
import com.nortator.jinan.constant.Constant;
import com.nortator.jinan.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * 数据接收协议解析分发管理类
 * 对数据进行解析并分发给相应的manage，做业务处理
 * 再推送给界面   完成部分界面信息的更新
 */
public class ReceivePacketManage {
	/**
	 * Eagerly built shared instance; getDetailCount, nowIndex and deviceCount live on it, so their
	 * values carry from one frame to the next.
	 */
	private static final ReceivePacketManage instance = new ReceivePacketManage();
	/**
	 * Page size for history: no detail request asks for more than this many records.
	 */
	private final int HISTORY_EACH_TIME = 20;

	/**
	 * Pages requested in the current history round; restarted at 1 when local history is cleared,
	 * and paging stops once it reaches 3.
	 */
	private int getDetailCount;

	final String TAG = "ReceiveManage";

	/**
	 * Every decode log goes out at error level under TAG.
	 */
	private void Log(String info) {
		android.util.Log.e(TAG, info);
	}

	/**
	 * get singleton
	 *
	 * @return single instance of ReceivePacketManage
	 */
	public static ReceivePacketManage getInstance() {
		return instance;
	}

	public ReceivePacketManage() {

	}

	/**
	 * 数据包分发
	 *
	 * @param data byte数据包
	 */
	public void dispatchPacket(byte[] data) {
		// PacketParse fills isParse, type and readBuffer from the raw bytes; decoders that do not
		// call setIndex read from wherever readBuffer currently stands.
		PacketParse parse = new PacketParse(data);

		// Frames that fail to parse are dropped with no log and no broadcast.
		if (!parse.isParse) {
			return;
		}
		Log("收到数据：" + parse.toString());
		// Types not listed below match no case and are ignored.
		switch (parse.type) {
			case 16: {  //获取主机信息
				decodeGetDeviceInfo(parse);
				break;
			}
			case 49: {  //获取设备列表
				decodeDeviceList(parse, false);
				break;
			}
			case 50: {  //更新设备列表命令  (增加、删除、修改）
				decodeDeviceList(parse, true);
				break;
			}
			case 54: {  //获取设备状态
				decodeDeviceStatus(parse);
				break;
			}
			case 55: {  //设备学习
				decodeDeviceStudy(parse);
				break;
			}
			case 59: {  // 取消设备学习
				decodeCanelDeviceStudy(parse);
				break;
			}
			case 53: {  //设备状态改变
				decodeCtrlDevice(parse);
				break;
			}
			case 57: {  //删除设备
				decodeDelete(parse);
				break;
			}
			case 58: {  //获取在线设备
				decodeOnlineDevice(parse);
				break;
			}
			// Both replies share one layout, so both update the same timer record.
			case 96:  //获取设置的定时信息
			case 97: { //设置定时 时间
				decodeTimer(parse);
				break;
			}
			case 60: {  //设备解绑 回应
				parseUnbindDevice(parse);
				break;
			}
			case 61: {  //历史记录 回应
				//保存记录的总数
				if (parse.len > 4) {
					parse.readBuffer.readByte();
					parse.readBuffer.readByte();// 0
					int status = parse.readBuffer.readByte();
					int count = parse.readBuffer.readShort();
					// Status 0 means the count is valid: a count of 45 asks for records 1 to 20,
					// and a count of 7 asks for 1 to 7. Any other status zeroes the total and
					// requests nothing.
					if (status == 0) {
						NotifyManage.getNotifyManage().setTotalHistoryCount(count);
						CmdManage.getInstance().getDetailHistory(1, count > HISTORY_EACH_TIME ? HISTORY_EACH_TIME : count, null);
					} else {
						NotifyManage.getNotifyManage().setTotalHistoryCount(0);
					}
				}
				break;
			}
			case 62: {
				parseDetailHistory(parse);
				break;
			}
			case 112: {  //主机重启通知
				decodeResetHost(parse);
				break;
			}
		}

	}

	/**
	 * Stores one page of history and then either asks for the next page or ends the round. Records
	 * are read back to back (year as a short, month, day, hour, minute, device id as a short,
	 * alarm type) until the offset reaches the array end.
	 */
	private void parseDetailHistory(PacketParse parse) {
		parse.readBuffer.readByte(); //cmdtype
		parse.readBuffer.readByte(); // 0
		int result = parse.readBuffer.readByte();

		if (result == 0) {
			// When the flag is set, the current host's stored history is deleted before this page
			// is added and the page counter restarts at 1, so a new round does not append to old
			// records.
			if (NotifyManage.getNotifyManage().isNeedClearLocalData()) {
				NotifyManage.getNotifyManage().deleteHistory(HostManage.getInstance().getCurrentHost());
				getDetailCount = 1;
			}
			while(parse.readBuffer.getOffset() != parse.readBuffer.array().length) {
				int year = parse.readBuffer.readShort();
				int month = parse.readBuffer.readByte();
				int day = parse.readBuffer.readByte();
				int hour = parse.readBuffer.readByte();
				int minute = parse.readBuffer.readByte();
				String time = MyApp.getApp().getString(R.string.format_date_by_count,
						year, month, day, hour, minute);
				int deviceID = parse.readBuffer.readShort();
				int alarmType = parse.readBuffer.readByte();
				// Records whose device id is not known locally are skipped, and so are alarm types
				// that map to no text.
				Device device = DeviceLocalManage.getInstance().getDevice(deviceID);
				if (device != null) {
					String alarmResStr = getAlarmResStr(device, alarmType);
					if (!TextUtils.isEmpty(alarmResStr)) {
						HistoryInfo historyInfo = null;
						// Host records (type 4110) store the alarm text alone; other devices
						// prefix it with the device name.
						if (device.getDeviceType() == 4110) {
							historyInfo = new HistoryInfo(HostManage.getInstance().getCurrentMac(), alarmResStr, alarmResStr, time);
						} else {
							historyInfo = new HistoryInfo(HostManage.getInstance().getCurrentMac(), device.getName() + alarmResStr, device.getName() + alarmResStr, time);
						}
						NotifyManage.getNotifyManage().addHistory(historyInfo);
					}
				}
			}
		}
		// Runs whether or not this page's result was 0. With a total of 45 and the counter at 1:
		// 45 > 20, so startIndex is 20, the counter becomes 2, 45 is not below 40, and records 21
		// to 40 are requested. The next reply gives startIndex 40 and counter 3; 45 < 60, so count
		// is 5, for records 41 to 45. On the reply after that the counter is 3, so the list
		// broadcast goes out.
		if (getDetailCount < 3 && NotifyManage.getNotifyManage().getTotalHistoryCount() > getDetailCount * HISTORY_EACH_TIME) {
			int startIndex = getDetailCount * HISTORY_EACH_TIME;
			getDetailCount ++;
			int count = HISTORY_EACH_TIME;
			if (NotifyManage.getNotifyManage().getTotalHistoryCount() < getDetailCount * HISTORY_EACH_TIME) {
				count = NotifyManage.getNotifyManage().getTotalHistoryCount() - startIndex;
			}
			// startIndex counts from zero while the request counts from one, hence the +1.
			CmdManage.getInstance().getDetailHistory(startIndex + 1, count, null);
		} else {
			// Views hear BROADCAST_LIST_HISTORY only once paging stops.
			Intent intent = new Intent();
			intent.setAction(Constant.BROADCAST_LIST_HISTORY);
			MyApp.getApp().sendBroadcast(intent);
		}
	}

	/**
	 * Relays the status byte of an unbind reply as BROADCAST_UNBIND_DEVICE; no local data is
	 * changed.
	 */
	private void parseUnbindDevice(PacketParse parse) {
		if (parse.readBuffer.array().length >= 2) {
			parse.readBuffer.readByte();  //cmdtype
			parse.readBuffer.readByte();  // 0

			int status = parse.readBuffer.readByte();  //status

			Intent intent = new Intent();
			intent.setAction(Constant.BROADCAST_UNBIND_DEVICE);
			intent.putExtra(Constant.EXTRA_STATUS, status);

			MyApp.getApp().sendBroadcast(intent);
		}
	}

	private void decodeResetHost(PacketParse parse) {
		parse.readBuffer.readByte(); //cmdtype
		parse.readBuffer.readByte(); // 0
		// The third byte is the reason passed to the reset dialog; it is final so the Runnable can
		// capture it.
		final int reason = parse.readBuffer.readByte();
		// decoded on the link's thread: the dialog is shown from the main thread
		MyApp.postToMainThread(new Runnable() {
			@Override
			public void run() {
				MyApp.getApp().showResetDialog(reason);
			}
		});
	}

	/**
	 * The device id follows only when status is 0. On any other status the broadcast carries id
	 * -1, so receivers must check EXTRA_STATUS before using EXTRA_DATA.
	 */
	private void decodeDelete(PacketParse parse) {
		parse.readBuffer.readByte();  //cmdtype
		parse.readBuffer.readByte();  // 0

		int status = parse.readBuffer.readByte();  //status
		int id = -1;
		if(status == 0){  //删除成功
			id = parse.readBuffer.readShort();
			// Removal runs before the broadcast, so receivers that read DeviceManage no longer
			// find the device.
			DeviceManage.getInstance().removeDeviceById(id);
		}

		Intent intent = new Intent();
		intent.setAction(Constant.BROADCAST_DELETE_DEVICE);
		intent.putExtra(Constant.EXTRA_STATUS, status);
		intent.putExtra(Constant.EXTRA_DATA, id);
		MyApp.getApp().sendBroadcast(intent);
	}

	private void decodeCtrlDevice(PacketParse parse) {
		parse.readBuffer.readByte();  //cmdtype
		int id = parse.readBuffer.readShort();
		parse.readBuffer.readByte(); //status

		Device device = DeviceManage.getInstance().getDevice(id);
	}

	private void decodeCanelDeviceStudy(PacketParse parse) {
		// The status is read from fixed index 4, regardless of the buffer's current offset, and
		// relayed as BROADCAST_CANEL_DEVICE_STUDY.
		parse.readBuffer.setIndex(4);
		int status = parse.readBuffer.readByte();

		Intent intent = new Intent();
		intent.setAction(Constant.BROADCAST_CANEL_DEVICE_STUDY);
		intent.putExtra(Constant.EXTRA_STATUS, status);
		MyApp.getApp().sendBroadcast(intent);
	}

	/**
	 * With status 0, a 5-byte reply means the host is still waiting and nothing is broadcast; a
	 * longer reply carries the learned device. That device is added to DeviceManage and attached
	 * to the broadcast. Other statuses are broadcast without a device. Wireless types get a
	 * composite id, e.g. type 0x2002 with id 5 becomes 2000005.
	 */
	private void decodeDeviceStudy(PacketParse parse) {
		parse.readBuffer.setIndex(4);
		int status = parse.readBuffer.readByte();

		Device dev = null;

		if (status == 0) {
			if (parse.readBuffer.array().length == 5) {  //在等待中
				return;
			}

			// Field order is the same as a device record in decodeDeviceList: id, flag, type,
			// control right, group, icon, 8-byte MAC, 2-byte short address, then a 16-byte name.
			dev = new Device();
			dev.setDeviceID(parse.readBuffer.readShort());
			dev.setDeviceFlag(parse.readBuffer.readByte());
			dev.setDeviceType(parse.readBuffer.readShort());
			dev.setControlRight(parse.readBuffer.readByte());
			dev.setGroup(parse.readBuffer.readByte());
			dev.setDeviceIcon(parse.readBuffer.readShort());
			dev.setMac(XlinkUtils.getHexBinString(parse.readBuffer.readBytes(8)));
			dev.setShorAddres(XlinkUtils.getHexBinString(parse.readBuffer.readBytes(2)));
			dev.setName(XlinkUtils.byteToString(parse.readBuffer.readBytes(16)));
			// WirelessCtrlDeviceFragment keys wireless devices as 1000000 x kind + id: the same device is listed once.
			if (dev.getDeviceType() > 0x2000 && dev.getDeviceType() < 0x2005) dev.setDeviceID((dev.getDeviceType() - 0x2000) * 1000000 + dev.getDeviceID());

			if (dev.getDeviceType() == CmdConstant.DeviceTypeEnum.TYPE_PANIC_DETECTOR.Type) {

			} else if (dev.getDeviceType() == CmdConstant.DeviceTypeEnum.TYPE_REMOTE_CONTROL.Type) {

			} else if (dev.getDeviceType() == CmdConstant.DeviceTypeEnum.TYPE_RFID_KEYPAD.Type) {


			}
		}

		Intent intent = new Intent();
		if (dev != null) {
			// The device goes into DeviceManage before the broadcast and travels as EXTRA_DATA
			// itself.
			DeviceManage.getInstance().addDevice(dev);
			intent.putExtra(Constant.EXTRA_DATA, dev);
		}
		intent.setAction(Constant.BROADCAST_DEVICE_STUDY);
		intent.putExtra(Constant.EXTRA_STATUS, status);
		MyApp.getApp().sendBroadcast(intent);
	}


	/*
	 * 主机信息
	 */
	private void decodeGetDeviceInfo(PacketParse parse) {
		// Reads the host's capacity fields from fixed offset 9 into a new HostInfo, which replaces
		// the current host info in HostManage.
		HostInfo hostInfo = new HostInfo();
		parse.readBuffer.setIndex(9);
		hostInfo.deviceQty = parse.readBuffer.readShort();
		hostInfo.userQty = parse.readBuffer.readByte();
		hostInfo.groupQty = parse.readBuffer.readByte();

		hostInfo.timerQty = parse.readBuffer.readByte();
		hostInfo.timerActQty = parse.readBuffer.readByte();
		hostInfo.sceneQty = parse.readBuffer.readByte();
		hostInfo.sceneActQty = parse.readBuffer.readByte();

		hostInfo.maxGetInfoQty = parse.readBuffer.readByte();
		hostInfo.cmdType = parse.readBuffer.readByte();
		HostManage.getInstance().setCurrentHostInfo(hostInfo);
		Log("decodeGetDeviceInfo：" + hostInfo);
	}


	/**
	 * Only status 0 does anything. It reads a device count and up to that many ids, prepends id 0
	 * for the host, and broadcasts the list. Statuses 1 and 2 send nothing.
	 */
	private void decodeOnlineDevice(PacketParse parse) {
		parse.readBuffer.setIndex(2);
		byte status = parse.readBuffer.readByte();  //status
		if (status == 0) {  //成功
			int cnt = parse.readBuffer.readShort();  //设备数量
			// Arms the counter used by decodeDeviceList: nowIndex restarts at 0, and the list
			// broadcast fires when it reaches this count.
			deviceCount = cnt;
			nowIndex = 0;
			ArrayList<Integer> deviceIds = new ArrayList<Integer>();
			deviceIds.add(0);   //添加主机
			// Bounded both by cnt and by the bytes left, so a count larger than the payload yields
			// a shorter list instead of reading past the end.
			for (int i = 0; i < cnt && parse.readBuffer.getOffset() + 2 <= parse.readBuffer.array().length; i++) {
				int deviceId = parse.readBuffer.readShort();
				deviceIds.add(deviceId);
			}

			if (deviceIds.size() > 0) {
				Intent intent = new Intent();
				intent.setAction(Constant.BROADCAST_DEVICE_GETONLINEDEVICE);
				intent.putExtra(Constant.EXTRA_STATUS, status);
				intent.putExtra(Constant.EXTRA_DATA, deviceIds);
				MyApp.getApp().sendBroadcast(intent);
			}


		} else if (status == 1) {  //超时

		} else if (status == 2) {  //设备编号出错

		}

	}

	/**
	 * Regular device records seen by decodeDeviceList since the last online-device reply or list
	 * broadcast.
	 */
	int nowIndex = 0;
	/**
	 * Device count from the last successful online-device reply; 0 before any such reply.
	 */
	private int deviceCount;

	/*
	 * 获取设备列表
	 */
	private void decodeDeviceList(PacketParse parse, boolean isUpdate) {
		// Reads the status, plus a leading device number for update replies (isUpdate), then walks
		// device records to the end of the buffer. Each record starts with id, flag and type, and
		// the type decides the rest of the layout.
		parse.readBuffer.readByte();  //cmdtype
		parse.readBuffer.readByte();
		byte status = parse.readBuffer.readByte();  //status
		int deviceID = 0;
		if (isUpdate) {
			deviceID = parse.readBuffer.readShort();   //编号
		}
		ArrayList<Device> listDevice = new ArrayList<Device>();

		while (parse.readBuffer.getOffset() != parse.readBuffer.array().length) {
			deviceID = parse.readBuffer.readShort();
			byte deviceFlag = parse.readBuffer.readByte();  //标记

			int deviceType = parse.readBuffer.readShort();

			// The host record (id 0, type 4110) becomes a Security holding its alarm settings. It
			// is added to DeviceManage and broadcast on its own, and it does not advance nowIndex.
			if (deviceID == 0 && deviceType == 4110) {  //主机

				Security sc = new Security();
				sc.setDeviceID(deviceID);
				sc.setDeviceFlag(deviceFlag);
				sc.setDeviceType(deviceType);

				sc.setControlRight(parse.readBuffer.readByte());
				sc.setGroup(parse.readBuffer.readByte());
				sc.setDeviceIcon(parse.readBuffer.readShort());

				sc.setDelaySecurityTime(parse.readBuffer.readByte());
				sc.setDelayAlarmTime(parse.readBuffer.readByte());
				sc.setTypeSecurity(parse.readBuffer.readByte());
				sc.setVolumeType(parse.readBuffer.readByte());
				sc.setWifiStatus(parse.readBuffer.readByte());
				sc.setAlarmType(parse.readBuffer.readByte());
				sc.setAlarmTime(parse.readBuffer.readShort());
				// For example, 0x8078 has the top bit set, keeps 0x078 = 120 and becomes -120,
				// while 0x0078 stays 120.
				int utc = parse.readBuffer.readShort();
				// 最高位为符号位，低12位为数值
				if ((utc & 0x8000) == 0x8000 )
				{
					utc &= 0xfff;
					utc *= -1;
				}
				sc.setUtcTime(utc);

				listDevice.add(sc);
				DeviceManage.getInstance().addDevice(sc);

				Intent intent = new Intent();
				intent.setAction(Constant.BROADCAST_SECURITY_STATUS);
				intent.putExtra(Constant.EXTRA_STATUS, status);
				intent.putExtra(Constant.EXTRA_DATA, sc);
				MyApp.getApp().sendBroadcast(intent);
				continue;
			}

			// A type of 0 ends the walk, and any bytes after it stay unread.
			if (deviceType == 0) {
				break;
			}

			Device dev = null;

			// Type 4111 is stored under the fixed id 65534 whatever id the record carries, so each
			// such record replaces the same entry. It does not advance nowIndex.
			if (deviceType == 4111) {  //关联电话号码
				dev = DeviceManage.getInstance().getDevice(65534);
				AlarmNumber curDev = new AlarmNumber();

				curDev.setDeviceID(65534);
				curDev.setDeviceFlag(deviceFlag);
				curDev.setDeviceType(deviceType);

				curDev.setControlRight(parse.readBuffer.readByte());
				curDev.setGroup(parse.readBuffer.readByte());
				curDev.setDeviceIcon(parse.readBuffer.readShort());

				curDev.setRingTime(parse.readBuffer.readByte());
				curDev.setRingEnable(parse.readBuffer.readByte() != 0);

				// Three 10-byte number fields and a 3-byte host password are kept as raw bytes.
				curDev.setNo1(parse.readBuffer.readBytes(10));
				curDev.setNo2(parse.readBuffer.readBytes(10));
				curDev.setNo3(parse.readBuffer.readBytes(10));

				curDev.setHostPassword(parse.readBuffer.readBytes(3));
				dev = curDev;
			} else {
				dev = new Device();

				dev.setDeviceFlag(deviceFlag);
				dev.setDeviceID(deviceID);
				dev.setDeviceType(deviceType);

				dev.setControlRight(parse.readBuffer.readByte());    //代表支持的控制权限
				dev.setGroup(parse.readBuffer.readByte());
				dev.setDeviceIcon(parse.readBuffer.readShort());

				dev.setMac(XlinkUtils.getHexBinString(parse.readBuffer.readBytes(8)));
				dev.setShorAddres(XlinkUtils.getHexBinString(parse.readBuffer.readBytes(2)));

				dev.setName(XlinkUtils.byteToString(parse.readBuffer.readBytes(16)));

				if (dev.getDeviceType() == CmdConstant.DeviceTypeEnum.TYPE_PANIC_DETECTOR.Type) {

				} else if (dev.getDeviceType() == CmdConstant.DeviceTypeEnum.TYPE_REMOTE_CONTROL.Type) {

				} else if (dev.getDeviceType() == CmdConstant.DeviceTypeEnum.TYPE_RFID_KEYPAD.Type) {

				}

				listDevice.add(dev);
				// Only these entries count: the online count leaves out the host and the numbers.
				nowIndex++;
				// For example, after an online reply with count 3, the third regular record sends
				// one BROADCAST_DEVICE_GETDLIST carrying that last device and resets nowIndex to
				// 0. Because nowIndex is a field, records split across several frames still add
				// up.
				if (nowIndex == deviceCount) {
					Intent intent = new Intent();
					intent.setAction(Constant.BROADCAST_DEVICE_GETDLIST);
					intent.putExtra(Constant.EXTRA_STATUS, status);
					intent.putExtra(Constant.EXTRA_DATA, dev);
					MyApp.getApp().sendBroadcast(intent);
					nowIndex = 0;
				}
			}
			// Every non-host record, the alarm-number entry included, is added to DeviceManage.
			DeviceManage.getInstance().addDevice(dev);
		}

	}

	/*
	 * 获取设备状态
	 */
	private void decodeDeviceStatus(PacketParse parse) {
		// Reads id and status, then acts only on devices already in DeviceManage; unknown ids are
		// dropped with no broadcast.
		int cmdtype = parse.readBuffer.readByte();  //cmdtype
		int id_dev = parse.readBuffer.readShort();  //设备编号
		int status = parse.readBuffer.readByte();
		Device device = DeviceManage.getInstance().getDevice(id_dev);
		Log.e("data", "--->>---" + XlinkUtils.getHexBinString(parse.data));
		if (device != null) {
			// The cast relies on id 0 having been stored as a Security by decodeDeviceList. Its
			// alarm fields are overwritten in place, and the broadcast carries no status extra.
			if (id_dev == 0) {
				Security sc = (Security) device;
				sc.setDelaySecurityTime(parse.readBuffer.readByte());
				sc.setDelayAlarmTime(parse.readBuffer.readByte());
				sc.setTypeSecurity(parse.readBuffer.readByte());
				sc.setVolumeType(parse.readBuffer.readByte());
				sc.setWifiStatus(parse.readBuffer.readByte());
				sc.setAlarmType(parse.readBuffer.readByte());
				sc.setAlarmTime(parse.readBuffer.readShort());

				Intent intent = new Intent();
				intent.setAction(Constant.BROADCAST_SECURITY_STATUS);
				intent.putExtra(Constant.EXTRA_DATA, device);
				MyApp.getApp().sendBroadcast(intent);
			} else {
				if (device.getDeviceType() == CmdConstant.DeviceTypeEnum.TYPE_REMOTE_CONTROL.Type) {


				} else {


				}

				// Other devices are sent on unchanged, with the status byte in the broadcast.
				Intent intent = new Intent();
				intent.setAction(Constant.BROADCAST_DEVICE_STATUS);
				intent.putExtra(Constant.EXTRA_STATUS, status);
				intent.putExtra(Constant.EXTRA_DATA, device);
				MyApp.getApp().sendBroadcast(intent);
			}
		}
	}


	/**
	 * Updates the timer named by the reply's id, reusing TimerManager's stored TimingArm if there
	 * is one or else a new one, and hands it back through addTimer.
	 */
	private void decodeTimer(PacketParse parse) {
		int cmdtype = parse.readBuffer.readByte();
		int param = parse.readBuffer.readByte();
		int res = parse.readBuffer.readByte();// 操作结果
		int timerId = parse.readBuffer.readByte();
		TimingArm timingArm = TimerManager.getInstance().getTimerArmByTimerId(timerId);
		if (timingArm == null)
			timingArm = new TimingArm();
		timingArm.setTimerId(timerId);
		// On/off comes from readFlagsBit with index 1 of the flag byte.
		timingArm.setIsOpen(XlinkUtils.readFlagsBit(parse.readBuffer.readByte(), 1));// 定时器是否打开
		timingArm.setCycleDate(parse.readBuffer.readByte());// 0bit为一个点，七天，周一到周日，第一位为周日
		// One byte between the cycle mask and the times is skipped.
		parse.readBuffer.readByte();
		// Disarm time and then arm time, each as hour, minute and second, are written into the
		// Time objects the timer already holds and then set back.
		Time disTime = timingArm.getDisArmTime();
		disTime.hour = parse.readBuffer.readByte();
		disTime.minute = parse.readBuffer.readByte();
		disTime.second = parse.readBuffer.readByte();
		timingArm.setDisArmTime(disTime);

		Time time = timingArm.getArmTime();
		time.hour = parse.readBuffer.readByte();
		time.minute = parse.readBuffer.readByte();
		time.second = parse.readBuffer.readByte();
		timingArm.setArmTime(time);

		timingArm.setSceneId(parse.readBuffer.readByte());
		TimerManager.getInstance().addTimer(timingArm);
	}

	/**
	 * Maps a device type and an alarm type to display text from that type's string array, where
	 * alarm type n picks entry n-1, so 3 picks index 2. An unknown device type or an out-of-range
	 * alarm type yields the empty string, and parseDetailHistory then skips the record.
	 */
	private String getAlarmResStr(Device device, int alarmType) {
		String txt = "";
		switch (device.getDeviceType()) {
			case 0: // 门磁
				String[] magnets = MyApp.getApp().getResources()
						.getStringArray(R.array.alarm_door_detector);
				switch (alarmType) {
					case 0:
					case 2:
						if (alarmType > 0 && alarmType <= magnets.length) {
							txt = magnets[alarmType - 1];
						}
						break;
					case 1:
					case 3:
					case 4:
						if (alarmType <= magnets.length) {
							txt = magnets[alarmType - 1];
						}
						break;
					case 5:
						if (alarmType <= magnets.length) {
							txt = magnets[alarmType - 1];
						}
						break;
					// Alarm 7 of this type takes a separate string, not an array entry.
					case 7:
						txt = MyApp.getApp().getString(R.string.door_alarm6);
						break;
				}
				break;
			case 1:
				String[] glassBreak = MyApp.getApp().getResources().getStringArray(R.array.alarm_glassbreak_detector);
				if (alarmType > 0 && alarmType <= glassBreak.length) {
					txt = glassBreak[alarmType - 1];
				}
				break;
			case 2: // 水浸报警器
				String[] water = MyApp.getApp().getResources().getStringArray(R.array.alarm_leak_detector);
				if (alarmType > 0 && alarmType <= water.length) {
					txt = water[alarmType - 1];
				}
				break;
			case 3: // 烟雾探测器
				String[] smoke = MyApp.getApp().getResources().getStringArray(R.array.alarm_smoke_detector);
				if (alarmType > 0 && alarmType <= smoke.length) {
					txt = smoke[alarmType - 1];
				}
				break;
			case 4: // 紧急按钮
				String[] emergency = MyApp.getApp().getResources().getStringArray(R.array.alarm_panic_detector);
				if (alarmType > 0 && alarmType <= emergency.length) {
					txt = emergency[alarmType - 1];
				}
				break;
			case 5: // 震动传感器
				String[] shake = MyApp.getApp().getResources().getStringArray(R.array.alarm_shake_detector);
				if (alarmType > 0 && alarmType <= shake.length) {
					txt = shake[alarmType - 1];
				}
				break;
			case 6: // 气感
				String[] gas = MyApp.getApp().getResources().getStringArray(R.array.alarm_gas_detector);
				if (alarmType > 0 && alarmType <= gas.length) {
					txt = gas[alarmType - 1];
				}
				break;
			case 7: // 人体感应
				String[] pir = MyApp.getApp().getResources().getStringArray(R.array.alarm_pi_detector);
				if (alarmType > 0 && alarmType <= pir.length) {
					txt = pir[alarmType - 1];
				}
				break;
			case 8: // 豆子
				String[] bean = MyApp.getApp().getResources().getStringArray(R.array.alarm_bean_detector);
				if (alarmType > 0 && alarmType <= bean.length) {
					txt = bean[alarmType - 1];
				}
				break;
			case 9: // 遥控
				String[] remote = MyApp.getApp().getResources().getStringArray(R.array.alarm_remote_control);
				if (alarmType > 0 && alarmType <= remote.length) {
					txt = remote[alarmType - 1];
				}
				break;
			case 10: // RFID键盘
				String[] rifd = MyApp.getApp().getResources().getStringArray(R.array.alarm_rfid_keypad);
				if (alarmType > 0 && alarmType <= rifd.length) {
					txt = rifd[alarmType - 1];
				}
				break;
			case 12: // co检测器
				String[] CO = MyApp.getApp().getResources().getStringArray(R.array.alarm_co_detector);
				if (alarmType > 0 && alarmType <= CO.length) {
					txt = CO[alarmType - 1];
				}
				break;
			case 13: // 高温检测器
				String[] temp = MyApp.getApp().getResources().getStringArray(R.array.alarm_temp_detector);
				if (alarmType > 0 && alarmType <= temp.length) {
					txt = temp[alarmType - 1];
				}
				break;
			// Host records use type 4110, the same value parseDetailHistory checks for the
			// name-less text.
			case 4110: // 主机
				String[] hostHint = MyApp.getApp().getResources().getStringArray(R.array.alarm_host_detector);
				if (alarmType > 0 && alarmType <= hostHint.length) {
					txt = hostHint[alarmType - 1];
				}
				break;
		}
		return txt;
	}
}
