/*
 * Builds requests for a controller and sends them by one of two paths. Most methods wrap a command
 * number, two fixed bytes and an optional payload in an EndpointDataInfo and pass it to the app's
 * netty service. Others build a framed packet with byteEnCode and send it through a SendTask to
 * HostManage's current host, with an optional PacketListener. A lazily created singleton holds the
 * app reference, and a static map keeps tasks keyed by message id text.
 */
package com.nortator.jinan.manage;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.bena.Device;
import com.nortator.jinan.bena.TimingArm;
import com.nortator.jinan.iotnetty.datagram.EndpointDataInfo;
import com.nortator.jinan.iotnetty.datagram.SubCommandConstant;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.utils.buffer.WriteBuffer;

import java.util.ArrayList;
import java.util.HashMap;

public class CmdManage {

	/**
	 * These command numbers are the first EndpointDataInfo argument. CMD_ALERT_PHONE1 to
	 * CMD_ALERT_PHONE7 run consecutively from 2 to 8, so one pair of alarm-number methods serves
	 * every slot.
	 */
	public static final int CMD_MACHINE_INFO = 0;
	public static final int CMD_SYSTEM_CONFIG = 1;
	public static final int CMD_ALERT_PHONE1 = 2;
	public static final int CMD_ALERT_PHONE2 = 3;
	public static final int CMD_ALERT_PHONE3 = 4;
	public static final int CMD_ALERT_PHONE4 = 5;
	public static final int CMD_ALERT_PHONE5 = 6;
	public static final int CMD_ALERT_PHONE6 = 7;
	public static final int CMD_ALERT_PHONE7 = 8;
	public static final int CMD_PUSH_CONFIG = 12;
	public static final int CMD_WIRELESSALARM_CONFIG = 13;

	public static final int CMD_AUTO_SOCKET = 17;
	public static final int CMD_AUTO_SOCKET_SET = 18;

	public static final int CMD_AUTO_RELAY = 19;
	public static final int CMD_AUTO_RELAY_SET = 20;


	public static final int CMD_AUTO_ALARM = 21;
	
	/**
	 * Stays null until the first getInstance or init call creates it.
	 */
	private static CmdManage instance;
	private MyApp myApp;
	
	/**
	 * Static and keyed by the decimal text of the message id, so id 5 is stored under "5" and
	 * removeTask must be given that same text.
	 */
	private static final HashMap<String, SendTask> tasks = new HashMap<String, SendTask>();
	
	public static CmdManage getInstance()
	{
		if(instance == null)
		{
			init();
		}
		return instance;
	}
	/**
	 * Captures MyApp.getApp() once, so the app must exist before the first getInstance call.
	 */
	private CmdManage()
	{
		myApp = MyApp.getApp();
	}
	public static void init()
	{
		if(instance == null)
			instance = new CmdManage();
	}

	public void addTask(int msgID,SendTask task)
	{
		// A second task with the same id replaces the first.
		tasks.put(msgID+"", task);
	}
	public SendTask getTask(int msgId)
	{
		return tasks.get(msgId+"");
	}
	/**
	 * Takes the key already as text, while removePacket converts an int the same way addTask does.
	 */
	public void removeTask(String msgId)
	{
		tasks.remove(msgId);
	}
	public void removePacket(int msgId)
	{
		tasks.remove(msgId+"");
	}
	
 	/**
 	 * The frame is the payload plus 13 bytes. Index 0 is 0xAA, 1–2 the length short, 3 the value
 	 * 3, 4–8 zeros, 9 the command and 10 the message id. The payload starts at 11, then come the
 	 * checksum and 0x55.
 	 */
 	public static WriteBuffer byteEnCode(int cmdType,WriteBuffer wb)
	{
		WriteBuffer buffer = new WriteBuffer(wb.size()+13);
		buffer.writeByte(0xAA);
		buffer.writeShort(buffer.size()-3);
		buffer.writeByte(3);
		buffer.writeByte(0);
		buffer.writeByte(0);
		buffer.writeByte(0);
		buffer.writeByte(0);
		buffer.writeByte(0);
		buffer.writeByte(cmdType);
		buffer.writeByte(XlinkUtils.getMsgId());
		buffer.writeBytes(wb);
		buffer.writeByte(getCheckSum(buffer));
		buffer.writeByte(0x55);
		return buffer;
	}

 	/**
 	 * XORs the length and version bytes at 1–3, then everything from the command byte at 9 onward.
 	 * It skips the zero bytes 4–8, which would not change an XOR anyway.
 	 */
 	public static byte getCheckSum(WriteBuffer buffer)
 	{
 		byte data = 0;
 		data ^= buffer.getByte(1);
 		data ^= buffer.getByte(2);
 		data ^= buffer.getByte(3);
 		for(int i=9;i<buffer.size()-2;i++)
 		{
 			data ^= buffer.getByte(i);
 		}
 		return data;
 	}
	public void get_machine_info()
	{
		EndpointDataInfo info = new EndpointDataInfo(CmdManage.CMD_MACHINE_INFO, (byte) 0, (byte) 0x0A);
		// Each EndpointDataInfo request in this class is dropped without error when no netty
		// service is running, and nothing is kept for a later send.
		if (myApp.getNettyService() != null) {
			// AppToMcu gets GET_ENDPOINTDATA for requests without data and SET_ENDPOINTDATA for those
			// carrying a payload.
			myApp.getNettyService().AppToMcu(SubCommandConstant.GET_ENDPOINTDATA, info);
		}
	}

	public void get_system_config()
	{
		EndpointDataInfo info = new EndpointDataInfo(CmdManage.CMD_SYSTEM_CONFIG, (byte) 1, (byte) 0x0A);
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.GET_ENDPOINTDATA, info);
		}


	}
	/**
	 * Passes the controller id and password straight to the netty service for switching the target
	 * controller.
	 */
	public void app_switch_machine(final String macId,final String macPwd)
	{
		if(myApp.getNettyService() != null)
		{
			myApp.getNettyService().app_switch_machine(macId,macPwd);
		}
	}
	public void get_push_setting()
	{
		EndpointDataInfo info = new EndpointDataInfo(CmdManage.CMD_PUSH_CONFIG, (byte) 1, (byte) 0x0A);
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.GET_ENDPOINTDATA, info);
		}

	}

	public void getAutoSocketDeviceInfo()
	{
		EndpointDataInfo info = new EndpointDataInfo(CmdManage.CMD_AUTO_SOCKET, (byte) 0, (byte) 0x0A);
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.GET_ENDPOINTDATA, info);
		}
	}
	public void getAutoRelayDeviceInfo()
	{
		EndpointDataInfo info = new EndpointDataInfo(CmdManage.CMD_AUTO_RELAY, (byte) 0, (byte) 0x0A);
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.GET_ENDPOINTDATA, info);
		}
	}
	public void getAutoAlarmDeviceInfo()
	{
		EndpointDataInfo info = new EndpointDataInfo(CmdManage.CMD_AUTO_ALARM, (byte) 0, (byte) 0x0A);
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.GET_ENDPOINTDATA, info);
		}
	}


	public void set_push_setting(final byte[] pushData)
	{
        EndpointDataInfo info = new EndpointDataInfo(CmdManage.CMD_PUSH_CONFIG, (byte) 1, (byte) 0x0A,pushData);
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.SET_ENDPOINTDATA, info);
		}

	}

	public void get_wirelessalarm_setting()
	{
		EndpointDataInfo info = new EndpointDataInfo(CmdManage.CMD_WIRELESSALARM_CONFIG, (byte) 1, (byte) 0x0A);
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.GET_ENDPOINTDATA, info);
		}

	}


	public void set_wirelessalarm_setting(final byte[] dat)
	{
		EndpointDataInfo info = new EndpointDataInfo(CmdManage.CMD_WIRELESSALARM_CONFIG, (byte) 1, (byte) 0x0A,dat);
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.SET_ENDPOINTDATA, info);
		}

	}

	//CMD_ALERT_PHONE1
	public void get_alarm_number(int cmd)
	{
		// The command number is used unchanged, so this reads whichever slot from CMD_ALERT_PHONE1
		// (2) to CMD_ALERT_PHONE7 (8) the caller passes.
		EndpointDataInfo info = new EndpointDataInfo(cmd, (byte) 1, (byte) 0x0A);
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.GET_ENDPOINTDATA, info);
		}
	}

	/**
	 * Sends exactly the same request as get_machine_info.
	 */
	public void get_system_info()
	{
		EndpointDataInfo info = new EndpointDataInfo(CMD_MACHINE_INFO, (byte) 0, (byte) 0x0A);
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.GET_ENDPOINTDATA, info);
		}
	}
	public void set_alarm_number(int cmd, byte[] phoneData)
	{
		EndpointDataInfo info = new EndpointDataInfo(cmd, (byte) 1, (byte) 0x0A,phoneData);
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.SET_ENDPOINTDATA, info);
		}
	}

	public void set_system_config(byte[] config) {
		EndpointDataInfo info = new EndpointDataInfo(CmdManage.CMD_SYSTEM_CONFIG, (byte) 1, (byte) 0x0A,config);
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.SET_ENDPOINTDATA, info);
		}
	}

	public void getDeviceList(int devciceType)
	{
		// The value goes out as a 2-byte short under command 14.
		WriteBuffer dbuf=new WriteBuffer(2);
		dbuf.writeShort(devciceType);
		EndpointDataInfo info = new EndpointDataInfo(14, (byte) 0, (byte) 0x0A,dbuf.array());
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.SET_ENDPOINTDATA, info);
		}
	}

	/**
	 * The caller fills dbuf, and its backing array is sent under command 23.
	 */
	public void getDeviceAttrList(WriteBuffer dbuf)
	{
		EndpointDataInfo info = new EndpointDataInfo(23, (byte) 0, (byte) 0x0A,dbuf.array());
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.SET_ENDPOINTDATA, info);
		}
	}


	public void getAllDeviceList()
	{
		EndpointDataInfo info = new EndpointDataInfo(22, (byte) 0, (byte) 0x0A);
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.GET_ENDPOINTDATA, info);
		}
	}

	public void getDeviceInfo(int devciceId)
	{

		WriteBuffer dbuf=new WriteBuffer(2);
		dbuf.writeShort(devciceId);
		EndpointDataInfo info = new EndpointDataInfo(15, (byte) 0, (byte) 0x0A,dbuf.array());
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.SET_ENDPOINTDATA, info);
		}


	}

	/**
	 * A null or empty list sends nothing. Each entry takes two bytes, so three values give a
	 * 6-byte payload under the same command 14 as the single-value overload.
	 */
	public void getDeviceList(ArrayList<Integer> devciceList)
	{
		if(devciceList == null || devciceList.size() == 0)
			return;
		WriteBuffer dbuf=new WriteBuffer(devciceList.size()*2);
		for(int i=0;i<devciceList.size();i++)
		{
			dbuf.writeShort(devciceList.get(i));
		}
		EndpointDataInfo info = new EndpointDataInfo(14, (byte) 0, (byte) 0x0A,dbuf.array());
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.SET_ENDPOINTDATA, info);
		}

	}
	
	/**
	 * Wraps the payload with byteEnCode and sends it at once to the current host. The task is not
	 * put into the tasks map here, and the listener may be null.
	 */
	private void SendTask(int cmdType,WriteBuffer buffer,PacketListener listener)
	{
		WriteBuffer wb = byteEnCode(cmdType, buffer);
		SendTask task = new SendTask(wb, listener);
		task.sendData(HostManage.getInstance().getCurrentHost());
	}
	
	public void getHostInfo()
	{
		this.getHostInfo(null);
	}
	public void getHostInfo(PacketListener listener)
	{
		// An empty payload still yields a full 13-byte frame with command 0x10.
		WriteBuffer wb = new WriteBuffer(0);
		SendTask(0x10, wb, listener);
	}

	public void getDeviceChecksum(PacketListener listener)
	{
		WriteBuffer wb = new WriteBuffer(1);
		wb.writeByte(0);
		SendTask(0x30, wb, listener);
	}

	public void getDeviceChecksum2(PacketListener listener)
	{
		WriteBuffer wb = new WriteBuffer(0);
		SendTask(0x3A, wb, listener);
	}
	
	/**
	 * Removes the 1000000 offset before sending one byte, so id 1000005 is sent as 5 under command
	 * 18.
	 */
	public void setAutoSocketDeviceInfo(Device d)
	{
		WriteBuffer wb = new WriteBuffer(2);
		wb.writeByte(d.getDeviceID()-1000000);
		wb.writeByte(d.getDeviceFlag());
		EndpointDataInfo info = new EndpointDataInfo(CmdManage.CMD_AUTO_SOCKET_SET, (byte) 1, (byte) 0x0A,wb.array());
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.SET_ENDPOINTDATA, info);
		}
	}
	/**
	 * Same layout as the socket variant, but with a 2000000 offset, so 2000012 is sent as 12 under
	 * command 20.
	 */
	public void setAutoRelayDeviceInfo(Device d)
	{
		WriteBuffer wb = new WriteBuffer(2);
		wb.writeByte(d.getDeviceID()-2000000);
		wb.writeByte(d.getDeviceFlag());
		EndpointDataInfo info = new EndpointDataInfo(CmdManage.CMD_AUTO_RELAY_SET, (byte) 1, (byte) 0x0A,wb.array());
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.SET_ENDPOINTDATA, info);
		}

	}
	/**
	 * The 22-byte payload is id (2), type (2), name (16), control right (1) and flag (1). The name
	 * is cut to 16 chars and padded with zero bytes, so "Door" gives 4 bytes then 12 zeros.
	 */
	public void setDeviceInfo(Device d)
	{
		WriteBuffer wb = new WriteBuffer(22);
		wb.writeShort(d.getDeviceID());
		wb.writeShort(d.getDeviceType());
		int len = d.getName().length();
		for(int i=0;i<16;i++)
		{
			if(i < len)
				wb.writeByte(d.getName().charAt(i));
			else
				wb.writeByte((byte)0);
		}
		wb.writeByte(d.getControlRight());

		wb.writeByte(d.getDeviceFlag());
		EndpointDataInfo info = new EndpointDataInfo(16, (byte) 1, (byte) 0x0A,wb.array());
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.SET_ENDPOINTDATA, info);
		}



	}
	/**
	 * A device id of 0 in the trailing short distinguishes this from getDevciceStatus, which sends
	 * a real id in the same 4-byte layout.
	 */
	public void getAllDevciceStatus(PacketListener listener)
	{
		WriteBuffer wb = new WriteBuffer(4);
		wb.writeByte(0);
		wb.writeByte(0);
		wb.writeShort(0);
		SendTask(0x33, wb, listener);
	}
	public void getDevciceStatus(int deviceID,PacketListener listener)
	{
		WriteBuffer wb = new WriteBuffer(4);
		wb.writeByte(0);
		wb.writeByte(0);
		wb.writeShort(deviceID);
		SendTask(0x33, wb, listener);
	}
	public void allowDevcieJoin(PacketListener listener)
	{
		WriteBuffer wb  = new WriteBuffer(1);
		wb.writeByte(0);
		SendTask(0x34, wb, listener);
	}
	
	public void deviceControl(Device d,PacketListener listener)
	{
		WriteBuffer wb = new WriteBuffer(4);
		wb.writeByte(0);
		wb.writeShort(d.getDeviceID());
		SendTask(0x35, wb, listener);
	}
	
	/**
	 * deviceStudy and canelDeviceStudy build the same payload: a zero byte, a zero short, then the
	 * type. They differ only in command, 0x37 against 0x3B.
	 */
	public void deviceStudy(int deviceType,PacketListener listener)
	{
		WriteBuffer wb = new WriteBuffer(5);
		wb.writeByte(0);
		wb.writeShort(0);
		wb.writeShort(deviceType);
		SendTask(0x37, wb, listener);
	}
	
	public void canelDeviceStudy(int deviceType,PacketListener listener)
	{
		WriteBuffer wb = new WriteBuffer(5);
		wb.writeByte(0);
		wb.writeShort(0);
		wb.writeShort(deviceType);
		SendTask(0x3B, wb, listener);
	}
	
	/**
	 * The 23 bytes are a zero byte, the type short, a zero byte, oper, a zero short and a 16-byte
	 * name. String.getBytes copies the low eight bits of at most 16 chars, leaving the rest zero.
	 */
	public void deviceAdd(int deviceType,int oper,String name,PacketListener listener)
	{
		WriteBuffer wb = new WriteBuffer(23);
		wb.writeByte(0);
		wb.writeShort(deviceType);
		wb.writeByte(0);
		wb.writeByte(oper);
		wb.writeShort(0);//设备原始数据
		byte[] b = new byte[16];
		name.getBytes(0, name.length() <16?name.length():16, b, 0);
		wb.writeBytes(b);
		SendTask(0x38, wb, listener);
	}
	public void deleteDevice(int deviceID, PacketListener listener)
	{
		WriteBuffer wb = new WriteBuffer(3);
		wb.writeByte(0);
		wb.writeShort(deviceID);
		SendTask(0x39, wb, listener);
	}
	public void resetHost(PacketListener listener)
	{
		WriteBuffer wb = new WriteBuffer(1);
		wb.writeByte(1);
		SendTask(0x70, wb, listener);
	}
	/**
	 * Timer slots are offset by 8, so index 1 is requested as command 9.
	 */
	public void queryTimer(int index)
	{
		EndpointDataInfo info = new EndpointDataInfo(index+8, (byte) 1, (byte) 0x0A);
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.GET_ENDPOINTDATA, info);
		}
	}
	/**
	 * Six bytes: enabled flag (1 or 0), cycle date, arm hour and minute, then disarm hour and
	 * minute, sent under timerId + 8.
	 */
	public void modifyTimer(TimingArm timer, PacketListener listener)
	{
		WriteBuffer buffer = new WriteBuffer(6);
		buffer.writeByte(timer.isOpen() ? 1 : 0);
		buffer.writeByte(timer.getCycleDate());
		buffer.writeByte(timer.getArmTime().hour);
		buffer.writeByte(timer.getArmTime().minute);

		buffer.writeByte(timer.getDisArmTime().hour);
		buffer.writeByte(timer.getDisArmTime().minute);

		EndpointDataInfo info = new EndpointDataInfo(timer.getTimerId()+8, (byte) 1, (byte) 0x0A, buffer.array());
		if (myApp.getNettyService() != null) {
			myApp.getNettyService().AppToMcu(SubCommandConstant.SET_ENDPOINTDATA, info);
		}
	}
	public void unbindDevice(PacketListener listener)
	{
		SendTask(0x3C, new WriteBuffer(0), listener);
	}

	public void getHistoryCount(PacketListener listener)
	{
		SendTask(0x3D,new WriteBuffer(0),listener);
	}
	/**
	 * Index 1 tells NotifyManage to clear local data, and any other index resets that flag. The
	 * 5-byte payload is a zero byte, index and curCount, under command 0x3E.
	 */
	public void getDetailHistory(int index,int curCount,PacketListener listener)
	{
		if(index == 1)
		{
			NotifyManage.getNotifyManage().setNeedClearLocalData(true);
		}
		else
		{
			NotifyManage.getNotifyManage().setNeedClearLocalData(false);
		}
		WriteBuffer wb = new WriteBuffer(5);
		wb.writeByte(0);
		wb.writeShort(index);
		wb.writeShort(curCount);
		SendTask(0x3E,wb,listener);
	}
	
	
}
