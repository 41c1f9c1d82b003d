/*
 * Sub-command bytes that AppToMcuOutInfo places right after the id; a GET sends only the endpoint
 * header.
 */
package com.nortator.jinan.iotnetty.datagram;

public final class SubCommandConstant {
    //获取节点数据
    public static final byte GET_ENDPOINTDATA = 0x01;
    //设置节点数据
    public static final byte SET_ENDPOINTDATA = 0x02;
    //上报节点数据
    public static final byte UP_ENDPOINTDATA = 0x03;
}
