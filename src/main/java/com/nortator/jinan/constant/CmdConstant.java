/*
 * Maps each device type code the host uses to the icon and display-name resources the screens
 * show; codes run 0 to 13 for the detectors and similar devices, then 0x2001 to 0x2003 for the
 * wireless automation devices.
 */
package com.nortator.jinan.constant;

import com.nortator.jinan.R;

public class CmdConstant {

    /**
     * Device types as the host numbers them, with the icon and the name the screens show.
     * Leak 2 and gas 6 follow the alarm texts of ReceivePacketManage.getAlarmResStr.
     */
    public enum DeviceTypeEnum {
        TYPE_DOOR_DETECTOR(0, R.mipmap.doorsensor, R.string.door_detector),
        TYPE_GLASSBREAK_DETECTOR(1, R.mipmap.glassbreak, R.string.glassbreak_detector),
        TYPE_LEAK_DETECTOR(2, R.mipmap.leak, R.string.leak_detector),
        TYPE_SMOKE_DETECTOR(3, R.mipmap.smokedetector, R.string.smoke_detector),
        TYPE_PANIC_DETECTOR(4, R.mipmap.panicbutton, R.string.panic_detector),
        TYPE_SHAKE_DETECTOR(5, R.mipmap.shakedetector, R.string.shake_detector),
        TYPE_GAS_DETECTOR(6, R.mipmap.gasdetector, R.string.gas_detector),
        TYPE_PI_DETECTOR(7, R.mipmap.pisensor, R.string.pi_detector),
        TYPE_BEAN_DETECTOR(8, R.mipmap.bean, R.string.bean_detector),
        TYPE_REMOTE_CONTROL(9, R.mipmap.remotecontrol, R.string.remote_control),
        TYPE_RFID_KEYPAD(10, R.mipmap.rfid_keypad, R.string.rfid_keypad),
        TYPE_DOORBELL(11, R.mipmap.doorbell, R.string.doorbell),
        TYPE_CO_DETECTOR(12, R.mipmap.codetector, R.string.co_detector),
        TYPE_TEMP_DETECTOR(13, R.mipmap.temperaturedetector, R.string.temp_detector),
        /**
         * These three codes are 8193, 8194 and 8195 in decimal, set apart from the 0-13 range.
         */
        TYPE_AUTO_SOCKET(0x2001, R.mipmap.wireless_socket, R.string.wireless_socket),
        TYPE_AUTO_RELAY(0x2002, R.mipmap.wireless_relay, R.string.wireless_relay),
        TYPE_AUTO_ALARM(0x2003, R.mipmap.wireless_alarm, R.string.wireless_alarm);

        /**
         * The numeric code to match against the host's value; it is not the ordinal, since the
         * last three entries jump past 13.
         */
        public int Type;
        public int iconRes;
        /**
         * A string resource id for the shown name, not the enum's own name().
         */
        public int name;

        DeviceTypeEnum(int type, int iconRes, int name) {
            this.Type = type;
            this.iconRes = iconRes;
            this.name = name;
        }
    }
}
