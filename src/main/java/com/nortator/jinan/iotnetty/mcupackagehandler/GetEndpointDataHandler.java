/*
 * Handles the MCU reply to a get-endpoint-data request. It parses the whole MCU data, sub-command
 * byte included, and reports the outcome to the service under the GetEndpointDataInInfo tag.
 */
package com.nortator.jinan.iotnetty.mcupackagehandler;

import com.nortator.jinan.iotnetty.datagram.SubCommandConstant;
import com.nortator.jinan.iotnetty.datagram.SubGetEndpointDataInInfo;
import com.nortator.jinan.iotnetty.service.JinanService;

import io.netty.channel.ChannelHandlerContext;

import java.util.HashMap;

public class GetEndpointDataHandler extends BaseMcuHandler {

    public GetEndpointDataHandler(JinanService service, ChannelHandlerContext ctx, byte[] mcudata) {
        super(service, ctx, mcudata, SubCommandConstant.GET_ENDPOINTDATA);
    }

    @Override
    public void process() {
        SubGetEndpointDataInInfo subGetEndpointDataInInfo = new SubGetEndpointDataInInfo(getMcuData());
        // Status 0 is the only success value. Any other status sends an err notice with an empty
        // map instead of the parsed endpoint data.
        if (subGetEndpointDataInInfo.getStatus() == 0) {
            getService().notifyDataMsg("GetEndpointDataInInfo", "ok", "获取成功", subGetEndpointDataInInfo.getEndpointDataInfo());
        } else {
            getService().notifyMsg("GetEndpointDataInInfo", "err", "获取失败",new HashMap<String, String>());
        }
    }
}
