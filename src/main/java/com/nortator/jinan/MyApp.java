/*
 * Holds the login session (appid, auth key, access token), the app-wide dialogs and the way alarms
 * are shown, as the Application singleton. onCreate stores the instance for getApp, picks a
 * language, opens the "jinan" preferences, restores the saved session and builds the main-thread
 * handler; other code then reaches these methods through getApp. Alarm data arrives in two steps:
 * setEndpointDataInfo stores the raw endpoint bytes, and upEndPointDataCallback later passes the
 * server's text template to msgHandler, which fills it in, records it, shows it and may ring.
 * Dialogs use the activity given to setCurrentActivity as their context, so that must be set
 * before any show method runs. The logout and removeUser variants clear the saved session and, in
 * some paths, the device and host lists.
 */
package com.nortator.jinan;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.google.gson.JsonObject;
import com.nortator.jinan.bena.HistoryInfo;
import com.nortator.jinan.bena.Host;
import com.nortator.jinan.constant.Constant;
import com.nortator.jinan.http.HttpManage;
import com.nortator.jinan.http.RefreshTokenService;
import com.nortator.jinan.iotnetty.datagram.EndpointDataInfo;
import com.nortator.jinan.iotnetty.service.JinanService;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.DeviceManage;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.manage.NotifyManage;
import com.nortator.jinan.service.AlarmSoundService;
import com.nortator.jinan.ui.MainActivity;
import com.nortator.jinan.ui.login.LoginActivity;
import com.nortator.jinan.utils.CrashHandler;
import com.nortator.jinan.utils.SharedPreferencesUtil;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.view.CustomDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;

import org.apache.http.Header;

public class MyApp extends Application {
    private static final String TAG = "MyApp";
    /**
     * The same code means different things in the two handlers: in msgHandler it fills in an alarm
     * template, and in mainHandler it cancels queued connect messages.
     */
    private static final int MSG_OFFLINE = 1;
    public static final int MSG_CONNECT_DEVICE = 2;

    private String currentAlarmContent = "";
    private Date currentAlarmDate = new Date();
    /**
     * This static list is handed out as the same object by getAllActivity, so callers change it in
     * place.
     */
    private static ArrayList<Activity> listActivity = new ArrayList<Activity>();
    private String appid = null;
    private String authKey = null;
    private String accessToken = null;
    /**
     * Every dialog helper uses this activity as its context; it is null until setCurrentActivity
     * is called.
     */
    private Activity currentActivity;
    /**
     * showResetDialog and showAlarmDialog share this field, so showing one kind of dialog
     * dismisses whatever the other left open.
     */
    private Dialog dialog;
    private CustomDialog definiteDlg;
    private Dialog lodingDialog;
    private Dialog lodingDialog1;
    private Dialog loginDialog;
    private static MyApp application;
    /**
     * Together with currentEndpointDataInfoId, this records the alarm now on screen so duplicates
     * can be dropped and type 100/130 alarms are kept in place.
     */
    private String currentAlarmStr = "";
    private int currentEndpointDataInfoId = 0;
    /**
     * msgHandler reads this when the message is handled, not when the request was sent, so it must
     * be set before the callback fires.
     */
    private EndpointDataInfo endpointDataInfo;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the application, the
     * main thread, so the dialog and service start below run there.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_OFFLINE:
                    try {
                        JsonObject response = (JsonObject) msg.obj;

                        // Byte layout used here: the six bytes from offset 6 become the MAC hex
                        // string, byte 2 fills {Time}, byte 0 fills {Hour}, and bytes 13 to the
                        // end form the zone name.
                        String mac = XlinkUtils.getHexBinString2(XlinkUtils.subBytes(endpointDataInfo.getDataValue(), 6, 6));
                        String name = "";
                        // With a 20-byte value the name is taken from the 7 bytes at 13..19; with
                        // fewer than 14 bytes there is no name byte, so {Detector} becomes an
                        // empty string.
                        if (endpointDataInfo.getDataValue().length >= 14) {
                            name = "Zone-" +
                                    XlinkUtils.byteToString(XlinkUtils.subBytes(endpointDataInfo.getDataValue(), 13,
                                            endpointDataInfo.getDataValue().length - 13));
                        }
                        // quoteReplacement is needed because the name comes from device bytes, and
                        // replaceAll gives $ and \ a special meaning in the replacement; hex
                        // digits and numbers cannot contain them.
                        String alarmStr = response.get("content").getAsString().replaceAll("\\{Detector\\}", Matcher.quoteReplacement(name));
                        // String.valueOf on a Java byte prints the signed value, so a raw 0xFF
                        // byte appears as "-1".
                        alarmStr = alarmStr.replaceAll("\\{Time\\}", String.valueOf(endpointDataInfo.getDataValue()[2]));
                        alarmStr = alarmStr.replaceAll("\\{Hour\\}", String.valueOf(endpointDataInfo.getDataValue()[0])).
                                replaceAll("\\{Mac\\}", mac);

                        // A JSON null "encontent" leaves the English text empty, so the
                        // placeholder replacements below then do nothing.
                        String enContent = "";
                        if (!response.get("encontent").isJsonNull()) {
                            enContent = response.get("encontent").getAsString();
                        }
                        enContent = enContent.replaceAll("\\{Detector\\}", Matcher.quoteReplacement(name));
                        enContent = enContent.replaceAll("\\{Time\\}", String.valueOf(endpointDataInfo.getDataValue()[2]));
                        enContent = enContent.replaceAll("\\{Hour\\}", String.valueOf(endpointDataInfo.getDataValue()[0])).
                                replaceAll("\\{Mac\\}", mac);

                        // The popup appears only while the app is in the background and shows the
                        // text for the current language, Chinese or otherwise.
                        if (isRunningBackground()) {
                            showBox(mac, isChineseLanguage() ? alarmStr : enContent);
                        }
                        // History always stores both language texts, whether the app is in front
                        // or not.
                        NotifyManage.getNotifyManage().addHistory(new HistoryInfo(mac,
                                alarmStr, enContent, System.currentTimeMillis()));

                        final Intent intent = new Intent(MyApp.this, AlarmSoundService.class);

                        // Only these endpoint types ring the alarm sound
                        if (endpointDataInfo.getId() == 100 ||
                                endpointDataInfo.getId() == 102 ||
                                endpointDataInfo.getId() == 105 ||
                                endpointDataInfo.getId() == 117 ||
                                endpointDataInfo.getId() == 130) {
                            startService(intent);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Every removeUser variant sets this flag to false, and nothing in this class ever sets it to
     * true.
     */
    public boolean isLoginServer;

    /**
     * Only an HTTP 200 with a body goes on to msgHandler; other codes and errors are dropped.
     * Posting the message moves the work onto the main thread.
     */
    public HttpManage.ResultCallback upEndPointDataCallback = new HttpManage.ResultCallback<JsonObject>() {

        @Override
        public void onSuccess(int code, JsonObject response) {
            if (code == 200) {
                if (response != null) {
                    Message msg = new Message();
                    msg.what = MSG_OFFLINE;
                    msg.obj = response;
                    msgHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onError(Header[] headers, HttpManage.Error error) {

        }
    };

    /**
     * May return null, which is why checkCurrentHost tests it before use.
     */
    public JinanService getNettyService() {
        return JinanService.getService();
    }

    public void setEndpointDataInfo(EndpointDataInfo endpointDataInfo) {
        this.endpointDataInfo = endpointDataInfo;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getApp() already works for everything below and for any code that runs
        // afterwards.
        application = this;
        auth = false;
        setLanguage();
        Log("Application onCreate");
        CrashHandler.init(this);
        // The preferences must be ready before any queryValue or keepShared call, including the
        // FcmSetAlias call just below.
        SharedPreferencesUtil.initSharedPreferences(this.getSharedPreferences("jinan", Context.MODE_PRIVATE));

        // Any exception while loading the session is swallowed, and the fields keep their earlier
        // values (null at startup).
        try {
            appid = SharedPreferencesUtil.queryValue("appid");
            authKey = SharedPreferencesUtil.queryValue("appkey", "");
            accessToken = SharedPreferencesUtil.queryValue("access_token", "");
            FcmSetAlias();
        } catch (Exception e) {

        }
        // Creating mainHandler here, on the main thread, is what makes postToMainThread usable
        // later.
        initHandler();
        for (Host host : HostManage.getInstance().getHostList()) {
            Log("init host:" + host.getMacAddress());
        }
        // Hands the restored token to the connection service through its static field.
        JinanService.accessToken = accessToken;

        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            this.versionCode = pinfo.versionCode;
            this.versionName = pinfo.versionName;
            this.packageName = pinfo.packageName;
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The product id is read from the manifest meta-data; if the package lookup fails, the
            // version fields stay at their defaults.
            Constant.PRODUCTID = appInfo.metaData.getString("XLINK_PRODUCTID");
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Sends the saved FCM token to the server only when one is stored and not empty; success is
     * ignored and errors are only logged.
     */
    public void FcmSetAlias() {
        final String refreshedToken = SharedPreferencesUtil.queryValue("app_fcmtoken", "");

        if (refreshedToken != null && refreshedToken.length() > 0) {

            HttpManage.getInstance().refreshFcmToken(refreshedToken, new HttpManage.ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int code, Map<String, String> response) {
                }

                @Override
                public void onError(Header[] headers, HttpManage.Error error) {
                    Log.e("com.nortator.jinan", error.getMsg());
                }
            });
        }
    }

    /**
     * The dialog gets a system-alert window type so it can show while no activity of the app is in
     * front. Its title is the MAC, and pressing the button opens MainActivity.
     */
    private void showBox(String title, String content) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.alertShowBox);
        dialog.setTitle(title);
        dialog.setIcon(R.mipmap.app_icon);
        dialog.setMessage(content);
        dialog.setPositiveButton(getString(R.string.definite_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent result = new Intent(MyApp.getApp(), MainActivity.class);
                // NEW_TASK is required because the start comes from the application context rather
                // than from an activity.
                result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.getApp().startActivity(result);

            }
        });
        AlertDialog mDialog = dialog.create();
        mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mDialog.show();
    }

    public static Handler mainHandler = null;

    /**
     * Each call replaces mainHandler. MSG_OFFLINE removes any queued MSG_CONNECT_DEVICE messages,
     * and MSG_CONNECT_DEVICE itself has no action here.
     */
    public static void initHandler() {
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_OFFLINE) {

                    mainHandler.removeMessages(MSG_CONNECT_DEVICE);

                } else if (msg.what == MSG_CONNECT_DEVICE) {
                }
            }

        };
    }

    /**
     * Requires initHandler to have run, as onCreate does; before that mainHandler is null.
     */
    public static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static MyApp getApp() {
        return application;
    }

    /**
     * Closes any previous login dialog before making a new one, so the field refers to at most
     * one.
     */
    private void showLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        loginDialog = createProgressDialog(getString(R.string.login_text), getString(R.string.logining_server));
        loginDialog.show();
    }

    /**
     * lodingDialog and lodingDialog1 are separate slots, so two callers can show and hide a
     * loading dialog without closing each other's.
     */
    public void showLodingDialog() {
        if (lodingDialog != null && lodingDialog.isShowing()) {
            lodingDialog.dismiss();
        }
        lodingDialog = createLodingDialog();
        lodingDialog.show();
    }

    public void hideLodingDialog() {
        if (lodingDialog != null && lodingDialog.isShowing()) {
            lodingDialog.dismiss();
        }
    }

    public void showLodingDialog1() {
        if (lodingDialog1 != null && lodingDialog1.isShowing()) {
            lodingDialog1.dismiss();
        }
        lodingDialog1 = createLodingDialog();
        lodingDialog1.show();
    }

    public void hideLodingDialog1() {
        if (lodingDialog1 != null && lodingDialog1.isShowing()) {
            lodingDialog1.dismiss();
        }
    }

    /**
     * The dialog is built against the current activity, so it belongs to that screen.
     */
    public Dialog createProgressDialog(String title, String tips) {
        Dialog progressDialog = CustomDialog.createProgressDialog(getApp().getCurrentActivity(), title, tips);
        return progressDialog;
    }

    public Dialog createLodingDialog() {
        Dialog progressDialog = CustomDialog.createLoadingDialog(getApp().getCurrentActivity());
        return progressDialog;
    }

    /**
     * The login dialog stays open only when no access token is stored; when a token exists, it is
     * closed at once.
     */
    public void login() {
        showLoginDialog();
        if (accessToken != null && !accessToken.isEmpty()) {
            loginDialog.dismiss();
        }
    }

    /**
     * Full sign-out from a given screen: it stops token refresh, clears the static tokens, the
     * saved keys including the password, and the device and host lists, then finishes the activity
     * and opens login.
     */
    public void removeUser(Activity act) {
        act.stopService(new Intent(act, RefreshTokenService.class));
        RefreshTokenService.refreshToken = "";
        JinanService.accessToken = "";

        SharedPreferencesUtil.keepShared("appid", 0);
        SharedPreferencesUtil.keepShared("appkey", "");
        SharedPreferencesUtil.keepShared("access_token", "");
        SharedPreferencesUtil.keepShared("login_password", "");
        appid = "";
        authKey = "";
        accessToken = "";
        isLoginServer = false;
        DeviceManage.getInstance().clearAllDevice();
        HostManage.getInstance().clearAllDevice();
        HostManage.getInstance().setIsChangeHost(true);
        act.finish();
        act.startActivity(new Intent(act, LoginActivity.class));

    }

    /**
     * Clears only the saved session keys and fields, not the password or the device lists, and
     * opens login from the current activity without finishing it; the current activity must be
     * set.
     */
    public void removeUser() {
        SharedPreferencesUtil.keepShared("appid", 0);
        SharedPreferencesUtil.keepShared("appkey", "");
        SharedPreferencesUtil.keepShared("access_token", "");
        appid = "";
        authKey = "";
        accessToken = "";
        isLoginServer = false;
        getCurrentActivity().startActivity(new Intent(getCurrentActivity(), LoginActivity.class));
    }

    /**
     * Same clearing as removeUser() but with no screen change, for use while the app is in the
     * background.
     */
    public void removeUserInBackground() {
        SharedPreferencesUtil.keepShared("appid", 0);
        SharedPreferencesUtil.keepShared("appkey", "");
        SharedPreferencesUtil.keepShared("access_token", "");
        appid = "";
        authKey = "";
        accessToken = "";
        isLoginServer = false;
    }

    /**
     * For example, appid "" gives false, while appid "5" with authKey "" gives true, because only
     * the appid must be non-empty.
     */
    public boolean isLogin() {
        return appid != null && appid.length() > 0 && authKey != null;
    }

    public void setAppid(String id) {
        appid = id;
    }

    public void setAuth(String auth) {
        authKey = auth;
    }

    /**
     * Keeps the service's static token in step with this field.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        JinanService.accessToken = this.accessToken;
    }

    /**
     * Switches to the first known host only when no host is current, the service exists with a
     * running heartbeat, and the host list is not empty; otherwise it does nothing.
     */
    public void checkCurrentHost() {
        Host host = HostManage.getInstance().getCurrentHost();
        if (host == null && getNettyService() != null && getNettyService().getIsHeartbeat() && HostManage.getInstance().
                getHostList().size() > 0) {
            host = HostManage.getInstance().getHostList().get(0);
            if (host != null) {
                CmdManage.getInstance().app_switch_machine(host.getXDevice().getMid(), host.getXDevice().getProductId());
            }
        }
    }

    public String getAppid() {
        return appid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    private void Log(String log) {
        Log.e(TAG, log);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }


    /**
     * Type 0, 2 or 7 asks to confirm a reset, 10 shows the waiting dialog, and 1 reports success;
     * any other type just closes the open dialog.
     */
    public void showResetDialog(int type) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        switch (type) {
            case 0:
            case 2:
            case 7:
                dialog = CustomDialog.createNetProgressDialog(getApp().getCurrentActivity(),
                        R.mipmap.learning, getString(R.string.reset_host_device), "",
                        getString(R.string.cancel_text),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                            }
                        }, getString(R.string.reset_text), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // After sending the reset, the same method is called with type 10
                                // so the waiting dialog replaces this one.
                                dialog.dismiss();
                                CmdManage.getInstance().resetHost(null);
                                showResetDialog(10);
                            }
                        });
                break;
            case 1:
                // The device list is cleared and the change is broadcast so listeners refresh, and
                // the list is requested again before the success dialog appears.
                DeviceManage.getInstance().clearAllDevice();
                Intent intent = new Intent();
                intent.setAction(Constant.BROADCAST_DEVICE_CHANGED);
                getApp().sendBroadcast(intent);
                CmdManage.getInstance().getDeviceList(0);
                dialog = CustomDialog.createNetProgressDialog(getApp()
                        .getCurrentActivity(), R.mipmap.learning, getString(R.string.reset_host_succ), "",
                        getString(R.string.definite_text),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                            }
                        }, "", null);
                break;

            case 10:
                dialog = CustomDialog.createNetProgressDialog(getApp()
                        .getCurrentActivity(), R.mipmap.learning,
                        getString(R.string.reset_host_loading), "",
                        getString(R.string.cancel_text),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }, "", null);
                break;
            default:
                // Setting the field to null makes the show step below skip, so the dialog
                // dismissed above is not replaced.
                dialog = null;
                break;
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Shows one alarm at a time, as a dialog in the foreground or as a notification in the
     * background, and may start the alarm sound.
     */
    public void showAlarmDialog(final Context c, int endpointDataInfoId, String mac, String name,
                                String alarmStr, final boolean isRing) {
        // The same text is ignored only while its dialog is still visible; once that dialog is
        // closed, the same text is shown again.
        if (currentAlarmStr.equals(alarmStr) && dialog != null &&
                dialog.isShowing()) {
            return;
        }

        // An alarm of type 100 or 130 is not replaced by another type
        if (currentEndpointDataInfoId == 100 && endpointDataInfoId != 100) {
            return;
        }

        if (currentEndpointDataInfoId == 130 && endpointDataInfoId != 130) {
            return;
        }

        // For example, while a type-100 alarm is held, a 102 alarm is dropped by the checks above,
        // and a later 100 alarm replaces it here.
        currentEndpointDataInfoId = endpointDataInfoId;
        currentAlarmStr = alarmStr;

        final Intent intent = new Intent(c, AlarmSoundService.class);
        // The sound service is stopped only by this dialog's button; the background path below
        // starts the sound but never stops it.
        if (isRing) {
            c.startService(intent);
        }

        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isRunningBackground()) {
            createNotifycation(mac, alarmStr);
            // No dialog holds this alarm, so a later alarm of any type is shown.
            currentEndpointDataInfoId = 0;
        } else {
            dialog = CustomDialog.createErrorDialog(getCurrentActivity(), getString(R.string.prompt_title),
                    alarmStr, getString(R.string.definite_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Clearing the id lets the next alarm of any type through the checks
                            // above.
                            currentEndpointDataInfoId = 0;
                            if (isRing) {
                                c.stopService(intent);
                            }
                        }
                    }, "", null);
            dialog.show();
        }
    }

    private int notifyId = 0;

    /**
     * notifyId goes up with each call, so each call adds a new notification instead of replacing
     * the last one; all of them share the PendingIntent with request code 0.
     */
    public void showNotify(String title, String content) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.app_icon)   //设置图标
                .setContentTitle(title)  //设置标题
                .setContentText(content);  //消息内容

        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);

        Notification notification = mBuilder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifyId++, notification);
    }

    /**
     * In the foreground it asks the user first and clears the data only when the button is
     * pressed; in the background it clears everything at once and shows no login screen.
     */
    public void logout() {
        if (!isRunningBackground()) {
            FcmSetAlias();
            stopService(new Intent(getCurrentActivity(), RefreshTokenService.class));
            RefreshTokenService.refreshToken = "";
            JinanService.accessToken = "";

            // Prevents a second confirm dialog from stacking on one that is already showing.
            if (definiteDlg == null || !definiteDlg.isShowing()) {
                definiteDlg = CustomDialog.createErrorDialog(getCurrentActivity(), getString(R.string.prompt_title),
                        getString(R.string.exit_user_relogin), getString(R.string.definite_text),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DeviceManage.getInstance().clearAllDevice();
                                HostManage.getInstance().clearAllDevice();
                                HostManage.getInstance().setIsChangeHost(true);
                                SharedPreferencesUtil.keepShared("login_password", "");
                                definiteDlg.dismiss();
                                removeUser();
                            }
                        }, "", null);
                definiteDlg.show();
            }
        } else {
            stopService(new Intent(getCurrentActivity(), RefreshTokenService.class));
            RefreshTokenService.refreshToken = "";
            JinanService.accessToken = "";
            removeUserInBackground();
            DeviceManage.getInstance().clearAllDevice();
            HostManage.getInstance().clearAllDevice();
            HostManage.getInstance().setIsChangeHost(true);
            SharedPreferencesUtil.keepShared("login_password", "");
        }
    }

    public boolean isRunningBackground() {
        // Since Android 5.0 the running tasks list only this app's own, so its process importance
        // tells whether it is in front.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Any importance other than foreground, including visible, counts as background.
        if (info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return true;
        }
        return false;
    }

    /**
     * Filled in by onCreate; they stay 0 or null if the package lookup fails.
     */
    public int versionCode = 0;
    public String versionName;
    public String packageName;

    /**
     * The notification id is random in 0..99, so two alarms that draw the same id replace each
     * other, while different ids stack.
     */
    private void createNotifycation(String mac, String alarmString) {
        int notificationId = new Random().nextInt(100);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApp());
        RemoteViews view_custom = new RemoteViews(getApp().getPackageName(), R.layout.layout_notification);

        view_custom.setTextViewText(R.id.notification_title, getApp().getString(R.string.app_name));

        view_custom.setTextViewText(R.id.notification_mac, alarmString);

        Intent resultIntent = null;
        try {
            resultIntent = new Intent(getApp(), Class.forName("com.nortator.jinan.ui.MainActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(getApp(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContent(view_custom).setContentIntent(pendingIntent).setWhen(System.currentTimeMillis())
                .setTicker(getApp().getString(R.string.alarm_center)).setPriority(Notification.PRIORITY_DEFAULT).
                setDefaults(Notification.DEFAULT_SOUND).setOngoing(false).setSmallIcon(R.mipmap.app_icon);
        Notification notify = mBuilder.build();
        // JELLY_BEAN is API 16, so API 17 and up get the expanded view; older versions get the
        // normal view.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            notify.bigContentView = view_custom;
        } else {
            notify.contentView = view_custom;
        }
        // This is a plain assignment, so it replaces any flags the builder set and leaves only
        // auto-cancel.
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNotificationManager = (NotificationManager) getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, notify);
    }

    public static ArrayList<Activity> getAllActivity() {
        return listActivity;
    }

    /**
     * The app resources are set to simplified Chinese, English, Spanish, Dutch or Russian based on
     * the system locale, and any other locale falls back to English.
     */
    private void setLanguage() {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // The check looks only at the prefix, so the language part decides: "zh-TW" gives
        // simplified Chinese and "de-DE" gives English.
        String language = locale.getLanguage() + "-" + locale.getCountry();
        if (language.startsWith("zh")) {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } else if (language.startsWith("en")) {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = Locale.ENGLISH;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } else if (language.startsWith("es")) {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = new Locale("es");
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } else if (language.startsWith("nl")) {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = new Locale("nl");
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } else if (language.startsWith("ru")) {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = new Locale("ru");
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } else {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = Locale.ENGLISH;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * Reads the system locale again rather than the configuration that setLanguage changed; both
     * use the same "zh" prefix test, so the two agree.
     */
    public static boolean isChineseLanguage() {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage() + "-" + locale.getCountry();
        if (language.startsWith("zh")) {
            return true;
        }
        return false;
    }

    /**
     * onCreate sets this to false, and nothing in this class reads it.
     */
    public boolean auth;

    /**
     * Logs in again with the saved username and password, then stores the new ids and tokens in
     * the preferences, this object, RefreshTokenService and JinanService.
     */
    public void getToken(final int repeatTime) {
        String user = SharedPreferencesUtil.queryValue("login_username", "");
        String pwd = SharedPreferencesUtil.queryValue("login_password", "");
        // If the username or password is empty, no request is sent and nothing changes.
        if (!"".equals(user) && !"".equals(pwd)) {

            HttpManage.getInstance().relogin(user, pwd, new HttpManage.ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int code, Map<String, String> response) {
                    String app_id = response.get("user_id");
                    String authKey = response.get("authorize");
                    String accessToken = response.get("access_token");
                    SharedPreferencesUtil.keepShared("access_token", accessToken);
                    getApp().setAccessToken(accessToken);
                    SharedPreferencesUtil.keepShared("appid", app_id);
                    SharedPreferencesUtil.keepShared("appkey", authKey);
                    getApp().setAppid(app_id);
                    getApp().setAuth(authKey);
                    RefreshTokenService.refreshToken = response.get("refresh_token");
                    JinanService.accessToken = accessToken;
                }

                @Override
                public void onError(Header[] headers, HttpManage.Error error) {
                    // Each failure tries again with one fewer attempt: getToken(3) can make three
                    // attempts (3, 2, 1), and getToken(1) or less makes just one.
                    if (repeatTime > 1) {
                        getToken(repeatTime - 1);
                    }
                }
            });
        }
    }
}
