/*
 * Handles endpoint data the MCU pushes up on its own. For endpoint ids of 100 or more, it also
 * stores the data on the app object and requests that endpoint's alert configuration over HTTP.
 * Whether or not that lookup succeeds, it then notifies the service with the parsed data.
 */
package com.nortator.jinan.iotnetty.mcupackagehandler;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.bena.Host;
import com.nortator.jinan.bena.XDevice;
import com.nortator.jinan.http.HttpManage;
import com.nortator.jinan.iotnetty.datagram.EndpointDataInfo;
import com.nortator.jinan.iotnetty.datagram.SubCommandConstant;
import com.nortator.jinan.iotnetty.datagram.SubUpEndpointDataInInfo;
import com.nortator.jinan.iotnetty.service.JinanService;
import com.nortator.jinan.manage.HostManage;

import io.netty.channel.ChannelHandlerContext;

public class UpEndpointDataHandler extends BaseMcuHandler{
    public UpEndpointDataHandler(JinanService service, ChannelHandlerContext ctx, byte[] mcudata) {
        super(service, ctx, mcudata, SubCommandConstant.UP_ENDPOINTDATA);
    }

    @Override
    public void process() {
        SubUpEndpointDataInInfo subUpEndpointDataInInfo = new SubUpEndpointDataInInfo(getMcuData());
        // Failures in the id check, host lookup or HTTP request are printed and swallowed, so the
        // notification below still goes out. A parse failure in the constructor above is outside
        // this block and propagates.
        try{
            EndpointDataInfo endpointDataInfo = subUpEndpointDataInInfo.getEndpointDataInfo();
            // Ids below 100 skip the alert lookup. For example, id 99 only notifies, while id 100
            // is stored, queried by product id and "100", and then notified.
            if(endpointDataInfo.getId()>=100){
                Host host = HostManage.getInstance().getCurrentHost();
                XDevice xDevice = host.getXDevice();
                MyApp.getApp().setEndpointDataInfo(endpointDataInfo);
                HttpManage.getInstance().getAlertConfigInfo(xDevice.getProductId(), String.valueOf(endpointDataInfo.getId()),MyApp.getApp().upEndPointDataCallback);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        getService().notifyDataMsg("UpEndpointDataInInfo", "ok", "报警", subUpEndpointDataInInfo.getEndpointDataInfo());
    }
}
