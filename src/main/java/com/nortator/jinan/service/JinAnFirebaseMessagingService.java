/*
 * Turns a data push into a local notification. The payload is a JSON string under "jinanmsg"
 * carrying the device name, MAC, time, hour and an alertConfig with Chinese and English templates.
 * The template matching the app language is chosen, its {Detector}, {Time}, {Hour} and {Mac}
 * placeholders are filled, and the text is shown through MyApp keyed by the MAC. Messages without
 * that key, or with an empty value, are ignored.
 */
package com.nortator.jinan.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nortator.jinan.MyApp;

import java.util.Map;
import java.util.regex.Matcher;

public class JinAnFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String aljson = data.get("jinanmsg");
        if(aljson != null && aljson.length() > 0) {
            JSONObject jsonObject = JSON.parseObject(aljson);
            String name = jsonObject.getString("name");
            String mac = jsonObject.getString("mac");
            String time = jsonObject.getString("time");
            String hour = jsonObject.getString("hour");
            JSONObject alertConfig = jsonObject.getJSONObject("alertConfig");
            String content = alertConfig.getString("content");
            String encntent = alertConfig.getString("encontent");
            boolean cn = MyApp.isChineseLanguage();
            // isChineseLanguage decides between the "content" and "encontent" templates.
            String alarmStr = cn ? content : encntent;

            // The braces are escaped because replaceAll treats its first argument as a regular
            // expression; the name is quoted, as its $ or \ would read as a group reference.
            alarmStr = alarmStr.replaceAll("\\{Detector\\}", Matcher.quoteReplacement(name));
            alarmStr = alarmStr.replaceAll("\\{Time\\}", time);
            alarmStr = alarmStr.replaceAll("\\{Hour\\}", hour);
            alarmStr = alarmStr.replaceAll("\\{Mac\\}", mac);
            // The MAC is passed alongside the text so the notification can be tied to the device
            // that raised it.
            MyApp.getApp().showNotify(mac, alarmStr);
        }
    }

}
