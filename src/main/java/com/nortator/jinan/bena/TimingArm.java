/*
 * Holds one timed arm and disarm schedule (a weekday bitmask, two times of day, an enable flag and
 * two ids) and carries it across Android Parcels. writeToParcel and CREATOR must keep the same
 * field order: day byte, flag byte, arm hour and minute, disarm hour and minute, timerId, sceneId.
 */
package com.nortator.jinan.bena;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

public class TimingArm  implements Parcelable{
	
	private byte cycleDate; //一周日期(bit0-bit6) 对应日期
	/**
	 * Only hour and minute of each Time are used; other Time fields never go into the Parcel.
	 */
	private Time armTime=new Time();
	private Time disArmTime=new Time();
	private boolean isOpen;//是否启用定时设防定时
	
	private int timerId ;//设备设防定时Id
	private int sceneId ;//联动场景ID
	
	/**
	 * Defaults are arm at 9:00, disarm at 18:00, disabled; cycleDate 31 is binary 0011111, so bits
	 * 0 through 4 are set and bits 5 and 6 are clear.
	 */
	public TimingArm() {
		armTime.hour=9;
		armTime.minute=00;
		disArmTime.hour=18;
		disArmTime.minute=00;
		isOpen=false;
		cycleDate=31;
		timerId=0;
		sceneId=0;
	}
	

	public byte getCycleDate() {
		return cycleDate;
	}

	public void setCycleDate(byte cycleDate) {
		this.cycleDate = cycleDate;
	}

	public Time getArmTime() {
		return armTime;
	}

	/**
	 * Keeps the caller's Time object itself, so later changes to it by the caller show up here.
	 */
	public void setArmTime(Time armTime) {
		this.armTime = armTime;
	}

	public Time getDisArmTime() {
		return disArmTime;
	}

	public void setDisArmTime(Time disArmTime) {
		this.disArmTime = disArmTime;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public int getTimerId() {
		return timerId;
	}

	public void setTimerId(int timerId) {
		this.timerId = timerId;
	}

	public int getSceneId() {
		return sceneId;
	}

	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}

	public static final Creator<TimingArm> CREATOR = new Creator<TimingArm>() {
        @Override
        public TimingArm createFromParcel(Parcel source) {
        	// Builds from the default constructor so both Time objects already exist before hour
        	// and minute are filled in.
        	TimingArm i = new TimingArm();
        	i.cycleDate =source.readByte(); 
        	// Any nonzero byte reads as enabled, matching the 1 or 0 written in writeToParcel.
        	i.isOpen = source.readByte()!=0;
        	
        	i.armTime.hour = source.readInt();
        	i.armTime.minute = source.readInt();
        	
        	i.disArmTime.hour = source.readInt();
        	i.disArmTime.minute = source.readInt();
        	
        	i.timerId = source.readInt();
        	i.sceneId = source.readInt();
        	
        	return i;
        }
        @Override
        public TimingArm[] newArray(int size) {
            return new TimingArm[size];
        }
    };
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(cycleDate);
		dest.writeByte(isOpen?(byte)1:(byte)0);
		
		dest.writeInt(armTime.hour);
		dest.writeInt(armTime.minute);
		
		dest.writeInt(disArmTime.hour);
		dest.writeInt(disArmTime.minute);
		
		dest.writeInt(timerId);
		dest.writeInt(sceneId);
	}
}
