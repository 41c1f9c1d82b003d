/*
 * Command bytes that MessagePackage writes at byte 3 of each outgoing frame and reads from byte 3
 * of each incoming one. They are grouped in OUT/IN pairs per operation. The outgoing classes in
 * this package send with values named IN, such as MACHINE_BINDING_IN (0x01) and HEARTBEAT_APP_IN
 * (0x70).
 */
package com.nortator.jinan.iotnetty.datagram;

public final class CommandConstant {
    //心跳
    public static final byte HEARTBEAT_OUT = 0x20;
    public static final byte HEARTBEAT_IN = 0x21;

    //绑定机器
    public static final byte MACHINE_BINDING_OUT = 0x02;
    public static final byte MACHINE_BINDING_IN = 0x01;

    //解绑机器
    public static final byte MACHINE_UNBIND_OUT = 0x04;
    public static final byte MACHINE_UNBIND_IN = 0x03;

    //获取UTC时间
    public static final byte GETUTCTIME_OUT = 0x2A;
    public static final byte GETUTCTIME_IN = 0x29;

    //升级
    public static final byte UPGRADE_OUT = 0x10;
    public static final byte UPGRADE_IN = 0x11;

    //升级通知
    public static final byte UPGRADE_NOTICE_OUT = 0x22;
    public static final byte UPGRADE_NOTICE_IN = 0x23;
    //升级发送固件
    public static final byte UPGRADE_SENDBIN_OUT = 0x24;
    public static final byte UPGRADE_SENDBIN_IN = 0x25;
    //升级发送固件结束
    public static final byte UPGRADE_SENDBIN_END_OUT = 0x26;
    public static final byte UPGRADE_SENDBIN_END_IN = 0x27;

    //APP心跳、切换机器
    public static final byte HEARTBEAT_APP_IN = 0x70;
    public static final byte APP_SWITCH_MACHINE_IN = 0x71;
    public static final byte APP_SWITCH_MACHINE_OUT = 0x72;

    //APP与MCU透传
    public static final byte APP_TRANSFER_MCU = 0x50;
    public static final byte MCU_TRANSFER_APP = 0x51;
}
