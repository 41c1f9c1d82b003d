/*
 * Formats a whole number of seconds as text such as minutes plus seconds, taking the unit words
 * from the application's string resources through MyApp. The remainder decides between the
 * singular and plural second unit, and the minute count decides between the singular and plural
 * minute unit.
 */
package com.nortator.jinan.utils;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;

public class JinanTools {

    /**
     * 将总秒数转换为带分、秒单位的文本
     */
    public static String secToMinutesStr(int second) {
        // Every branch assigns text, so the method never returns null.
        String text = null;
        // 总秒数%60==1
        if (second % 60 == 1) {
            // 总秒数不足60秒(单位:秒)
            if (second < 60) {
                // Only second == 1 reaches here, because it is the only value below 60 whose
                // remainder is 1.
                text = second + MyApp.getApp().getResources().getString(R.string.second_unit);
                // 总秒数是1-2分钟
            } else if (second < 60 + 60 && second >= 60) {
                int minute = second / 60;
                int s = second % 60;
                // Only 61 lands here: 61 / 60 = 1 and 61 % 60 = 1, which gives "1" + minute_unit +
                // "1" + second_unit.
                text = minute + MyApp.getApp().getResources().getString(R.string.minute_unit) + s + MyApp.getApp().getResources().getString(R.string.second_unit);
                // 总秒数是2分钟以上
            } else {
                int minute = second / 60;
                int s = second % 60;
                text = minute + MyApp.getApp().getResources().getString(R.string.minutes_unit) + s + MyApp.getApp().getResources().getString(R.string.second_unit);
            }
        }
        // 总秒数%60==0
        else if (second % 60 == 0) {
            // 60的倍数
            if (second == 0) {
                // Zero uses the seconds form rather than printing "0" with a minute unit.
                text = second + MyApp.getApp().getResources().getString(R.string.second_unit);
            } else if (second < 60 + 60) {
                int minute = second / 60;
                text = minute + MyApp.getApp().getResources().getString(R.string.minute_unit);
            } else {
                int minute = second / 60;
                // Exact multiples from 120 up print whole minutes only, with no seconds part; 180
                // gives "3" + minutes_unit.
                text = minute + MyApp.getApp().getResources().getString(R.string.minutes_unit);
            }
        } else {
            // 总秒数不足60秒
            if (second < 60) {
                // Negative input also lands here, because Java's % keeps the sign of the dividend:
                // -5 % 60 = -5, which gives "-5" + seconds_unit.
                text = second + MyApp.getApp().getResources().getString(R.string.seconds_unit);
                // 总秒数是1-2分钟
            } else if (second < 60 + 60) {
                int minute = second / 60;
                int s = second % 60;
                text = minute + MyApp.getApp().getResources().getString(R.string.minute_unit) + s + MyApp.getApp().getResources().getString(R.string.seconds_unit);
                // 总秒数是2分钟以上
            } else {
                int minute = second / 60;
                int s = second % 60;
                // Example: 125 splits into 2 and 5, which gives "2" + minutes_unit + "5" +
                // seconds_unit.
                text = minute + MyApp.getApp().getResources().getString(R.string.minutes_unit) + s + MyApp.getApp().getResources().getString(R.string.seconds_unit);
            }
        }
        return text;
    }

}
