/*
 * Handles the MCU reply to a set-endpoint-data request. It parses the whole MCU data, sub-command
 * byte included, and reports the outcome to the service under the SetEndpointDataInInfo tag.
 */
package com.nortator.jinan.iotnetty.mcupackagehandler;

import com.nortator.jinan.iotnetty.datagram.SubCommandConstant;
import com.nortator.jinan.iotnetty.datagram.SubSetEndpointDataInInfo;
import com.nortator.jinan.iotnetty.service.JinanService;

import io.netty.channel.ChannelHandlerContext;

import java.util.HashMap;

public class SetEndpointDataHandler extends BaseMcuHandler{
    public SetEndpointDataHandler(JinanService service, ChannelHandlerContext ctx, byte[] mcudata) {
        super(service, ctx, mcudata,SubCommandConstant.SET_ENDPOINTDATA);
    }

    @Override
    public void process() {
        SubSetEndpointDataInInfo subSetEndpointDataInInfo = new SubSetEndpointDataInInfo(getMcuData());
        // Status 0 is the only success value. Any other status sends an err notice with an empty
        // map instead of the parsed endpoint data.
        if (subSetEndpointDataInInfo.getStatus() == 0) {
            getService().notifyDataMsg("SetEndpointDataInInfo", "ok", "配置成功", subSetEndpointDataInInfo.getEndpointDataInfo());
        } else {
            getService().notifyMsg("SetEndpointDataInInfo", "err", "配置失败",new HashMap<String, String>());
        }
    }
}
