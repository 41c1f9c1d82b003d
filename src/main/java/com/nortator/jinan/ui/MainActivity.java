/*
 * Runs the app's main screen: a five-tab FragmentTabHost under a title bar and a drag-open side
 * menu, plus a top banner for "no network" and "host not connected" tips. While resumed it keeps a
 * background service started and bound and listens to that service's broadcasts through
 * UIMsgReceiver. From creation to destruction, mBroadcastReceiver handles connectivity and device
 * broadcasts. Those broadcasts drive two Handlers: msgHandler turns endpoint alarms into dialogs
 * built from server alert templates, and mHandler runs timed polling of the host, the device
 * checksum, each device id and then the timers. The static topTipShowStatus ties the banner calls
 * together, and DeviceManage.listIds and isGetCheckCode coordinate the polling steps.
 */
package com.nortator.jinan.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nortator.jinan.ui.setting.CaptureActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortator.jinan.MyApp;
import com.nortator.jinan.PermissionsChecker;
import com.nortator.jinan.R;
import com.nortator.jinan.bena.Device;
import com.nortator.jinan.bena.Host;
import com.nortator.jinan.bena.HostPassword;
import com.nortator.jinan.bena.XDevice;
import com.nortator.jinan.constant.Constant;
import com.nortator.jinan.http.HttpManage;
import com.nortator.jinan.iotnetty.datagram.EndpointDataInfo;
import com.nortator.jinan.iotnetty.service.JinanService;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.DeviceManage;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.manage.NotifyManage;
import com.nortator.jinan.ui.automation.AutoMationHomeFragment;
import com.nortator.jinan.ui.defencearea.DefenceAreaHomeFragment;
import com.nortator.jinan.ui.history.HistoryFragment;
import com.nortator.jinan.ui.home.HomeFragment;
import com.nortator.jinan.ui.setting.AddHostActivity;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.view.CustomDialog;
import com.nortator.jinan.view.DragMenuLayout;
import com.nortator.jinan.view.MyTitleBar;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.http.Header;

import uuxia.het.com.library.utils.ServiceUtils;

public class MainActivity extends BaseFragmentActivity {
    /**
     * Delay in milliseconds between per-device list requests in checkHadGotDevice; device i is
     * requested at i * 300 ms.
     */
    private final int msg_eventTime = 300;
    public static long lastDisconnectTime = 0;
    /**
     * Banner owner shared by every instance: 0 means hidden, 1 means the no-network tip is showing
     * and 2 means the no-connection tip is showing. Each show/hide method only hides a banner it
     * set itself.
     */
    public static int topTipShowStatus = 0;
    /**
     * Request code for PermissionsActivity; onActivityResult finishes the activity when this
     * request comes back denied.
     */
    private static final int REQUEST_CODE = 0;
    public DragMenuLayout mMenu;
    private LayoutInflater layoutInflater;
    private FragmentTabHost mTabHost;
    /**
     * Parallel to mImageViewArray and mTextviewArray by index; all three must keep the same length
     * and order, because initView builds tab i from entry i of each.
     */
    private Class[] fragmentArray = {HomeFragment.class, DefenceAreaHomeFragment.class,
            AutoMationHomeFragment.class, HistoryFragment.class,
            HomeFragment.class};
    private int[] mImageViewArray = {R.drawable.main_tab_item_home, R.drawable.main_tab_item_attribution,
            R.drawable.main_tab_item_automation, R.drawable.main_tab_item_history, R.drawable.main_tab_item_ipc};
    /**
     * Filled in onCreate before initView runs; each text is both the tab label and its tag, so
     * onTabChanged receives it as tabId.
     */
    private String[] mTextviewArray = new String[5];

    /**
     * Only logs the connect and disconnect events; the binder is not kept, so the binding only
     * keeps the service alive while this activity is resumed.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("","===========================================================onServiceDisconnected===");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("","======================================================onServiceConnected===");
        }
    };

    /**
     * Unbinds conn; onPause also unbinds it, so a call to this followed by onPause would unbind
     * twice.
     */
    public void onUnService(View view) {
        unbindService(conn);
    }
    /**
     * 启动并绑定后台服务
     */
    public void startService() {
        startService(new Intent(this, JinanService.class));
        Intent intent = new Intent();
        // From Lollipop on, an implicit service intent passed to bindService throws, so the intent
        // is pinned to this app's package before the action is set.
        if (ServiceUtils.getSDKVersionNumber() >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setPackage(getPackageName());
        }
        intent.setAction("common.het.com.library.intent.action.JinanService");
        // BIND_AUTO_CREATE creates the service if needed; the result only decides which log line
        // is written, and a failed bind is not retried here.
        boolean mIsBound = bindService(intent, conn, Context.BIND_AUTO_CREATE);
        if (!mIsBound) {
            Log.e("","初始化service失败.." + "mService=" + " mConnection=" + conn);

        } else {
            Log.i("","成功初始化ServiceManager"+" App.packageName=" + getPackageName()+ " mService=" + " mConnection=" + conn);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Created here because onResume checks permissions with it, and onResume runs after
        // onCreate.
        mPermissionsChecker = new PermissionsChecker(this);
        // The labels must be loaded before initView, since initView uses them as tab tags and
        // labels.
        mTextviewArray[0] = getString(R.string.main_tab_tiem_home_text);
        mTextviewArray[1] = getString(R.string.main_tab_tiem_attribution_text);
        mTextviewArray[2] = getString(R.string.main_tab_tiem_automation_text);
        mTextviewArray[3] = getString(R.string.main_tab_tiem_history_text);
        mTextviewArray[4] = getString(R.string.main_tab_tiem_ipc_text);
        initView();
        initData();
    }

    private MyTitleBar myTitleBar;
    View addTitleButton;

    private View layTopTip;
    private TextView tvTopTip;

    private void initView() {
        myTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        myTitleBar.setTitle(R.string.main_tab_tiem_home_text);
        myTitleBar.addLeftButton(R.mipmap.menu, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMenu.getStatus() == DragMenuLayout.Status.Open) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        });
        // The right title button opens CaptureActivity with request code 1; its result comes back
        // through onActivityResult.
        addTitleButton = myTitleBar.addRightButton(R.mipmap.add_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        // Starts hidden; onTabChanged shows it only when the selected tab's tag equals the fifth
        // label.
        addTitleButton.setVisibility(View.GONE);
        layTopTip = findViewById(R.id.lay_top_tip);
        // The banner starts hidden, matching topTipShowStatus 0.
        layTopTip.setVisibility(View.GONE);
        tvTopTip = (TextView) findViewById(R.id.tv_top_tip);

        mMenu = (DragMenuLayout) findViewById(R.id.id_menu);
        layoutInflater = LayoutInflater.from(this);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab; fragments are placed into R.id.realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The tag is the localized label, so the title follows the selected tab's text.
                myTitleBar.setTitle(tabId);
                if (tabId.equals(mTextviewArray[4])) {
                    addTitleButton.setVisibility(View.VISIBLE);
                } else {
                    addTitleButton.setVisibility(View.GONE);
                }
            }
        });
        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {
            // Each tab's tag is its label; if two labels in a translation were equal, the tags
            // would match and onTabChanged could not tell the tabs apart.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));

            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }
        // Replaces the click handling of the last tab view, so a tap there launches another app's
        // start activity instead of switching to that tab. The error dialog is held in
        // openYooseeFail so its own button can dismiss it.
        mTabHost.getTabWidget().getChildTabViewAt(fragmentArray.length - 1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity, which leads to the error dialog.
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.yoosee");
                if (intent != null) {
                    startActivity(intent);
                } else {
                    openYooseeFail = CustomDialog.createErrorDialog(MainActivity.this, getString(R.string.prompt_title), getString(R.string.open_yoosee_fail), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openYooseeFail.dismiss();
                        }
                    });
                    openYooseeFail.show();
                }
            }
        });
    }

    /**
     * Callers pass an index 0 to 4 in the order of fragmentArray.
     */
    public void setCurrentTab(int i) {
        mTabHost.setCurrentTab(i);
    }

    public void openMenu() {
        mMenu.open();
    }

    public void closeMenu() {
        mMenu.close();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 给Tab按钮设置图标和文字
     */
    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageViewArray[index]);

        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mTextviewArray[index]);

        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. Only the first down event, with repeat count 0, opens the exit
        // prompt, so holding the key does not stack dialogs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.exit_app_text));
                builder.setTitle(getString(R.string.prompt_title));
                builder.setNegativeButton(getString(R.string.definite_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Confirming finishes the activity and then ends the whole process
                                // with System.exit(0), which also stops anything else the app was
                                // running in that process.
                                MainActivity.this.finish();
                                System.exit(0);
                            }
                        });
                builder.setNeutralButton(getString(R.string.cancel_text), null);
                builder.create().show();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mMenu.getStatus() == DragMenuLayout.Status.Open) {
                closeMenu();
            } else {
                openMenu();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and pairs with unbindService in onPause, so the service stays bound
        // only while the activity is in the foreground.
        startService();
        // When CAMERA or WRITE_EXTERNAL_STORAGE is missing, PermissionsActivity is started, and a
        // denied result finishes this activity in onActivityResult.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.nortator.NETTY_SERVICE_MSG");
        filter.addAction("com.nortator.NETTY_SERVICE_NET_ON");
        filter.addAction("com.nortator.NETTY_SERVICE_NET_OFF");
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps cannot
        // send it these actions. It is registered here and unregistered in onPause, so it only
        // gets service messages while resumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }


    /**
     * Handles the service's broadcasts: net on/off toggles the no-network tip, and
     * NETTY_SERVICE_MSG carries an "action" extra that picks the handling.
     */
    public class UIMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any exception in the handling is swallowed, for example a missing extras bundle, a
            // missing "action" or "status" string, or a null payload, so one bad broadcast drops
            // silently.
            try {

                if ("com.nortator.NETTY_SERVICE_NET_ON".equals(action)) {
                    showTopTipNoNet(false);
                }
                if ("com.nortator.NETTY_SERVICE_NET_OFF".equals(action)) {
                    showTopTipNoNet(true);
                }
                if ("com.nortator.NETTY_SERVICE_MSG".equals(action)) {
                    Bundle bundle = intent.getExtras();
                    // The byte status picks the reaction: 0 reloads the host list; 1 hides the
                    // no-connection tip; 15 hides the loading dialog and shows the tip; 16 hides
                    // loading and reloads the list; 242 hides loading and shows the tip; 241 hides
                    // loading and calls getToken(1).
                    if (bundle.getString("action").equals("AppSwitchMachine")) {
                        byte status = bundle.getByte("data");
                        if (status == 0) {
                            ReLoadHostList();
                        } else if (status == 1) {
                            showTopTipNoConn(false);
                        } else if (status == 15) {
                            MyApp.getApp().hideLodingDialog();
                            showTopTipNoConn(true);
                        } else if (status == 16) {
                            MyApp.getApp().hideLodingDialog();
                            ReLoadHostList();
                        } else if ((status & 0xFF) == 242) {
                            MyApp.getApp().hideLodingDialog();
                            showTopTipNoConn(true);
                        } else if ((status & 0xFF) == 241) {
                            MyApp.getApp().hideLodingDialog();
                            MyApp.getApp().getToken(1);
                        }
                    }
                    // A successful get, set or upload of endpoint data counts as proof the host is
                    // reachable, so the no-connection tip is cleared.
                    if (bundle.getString("action").equals("GetEndpointDataInInfo") && bundle.getString("status").equals("ok")) {
                        showTopTipNoConn(false);
                    }
                    if (bundle.getString("action").equals("SetEndpointDataInInfo") && bundle.getString("status").equals("ok")) {
                        showTopTipNoConn(false);
                    }
                    if (bundle.getString("action").equals("UpEndpointDataInInfo") && bundle.getString("status").equals("ok")) {
                        showTopTipNoConn(false);
                        final EndpointDataInfo endpointDataInfo = (EndpointDataInfo) bundle.getSerializable("data");
                        // Only endpoints with id 100 or more are handed to msgHandler as message 1
                        // to build an alarm dialog; lower ids only clear the tip.
                        if (endpointDataInfo.getId()>=100) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = endpointDataInfo;
                            msgHandler.sendMessage(msg);

                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private UIMsgReceiver receiver = new UIMsgReceiver();
    /**
     * Checked on every onResume and passed to PermissionsActivity.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the receiver registration and the service binding done in onResume, keeping the
        // resume/pause pairs balanced.
        unregisterReceiver(receiver);
        unbindService(conn);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When PermissionsActivity reports denial for REQUEST_CODE, the activity is finished,
        // because the permissions are needed.
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            finish();
        }
        // Any RESULT_OK, usually from the scan started with request code 1, passes the "result"
        // string on to AddHostActivity as MAC_PID_STR.
        if (resultCode == RESULT_OK) {
            String str = data.getStringExtra(("result"));
            Bundle paramBundle = new Bundle();
            paramBundle.putString("MAC_PID_STR", str);
            openActivity(AddHostActivity.class, paramBundle);

        }
    }

    private Dialog shareDialog;

    /**
     * Fetches the account's host list from the server and rebuilds HostManage and DeviceManage
     * from it. The loading dialog is shown first and hidden in both callbacks.
     */
    public void ReLoadHostList() {
        MyApp.getApp().showLodingDialog();
        HttpManage.getInstance().getMachineList(new HttpManage.ResultCallback<JsonObject>() {

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                MyApp.getApp().hideLodingDialog();
            }

            @Override
            public void onSuccess(int code, JsonObject response) {
                MyApp.getApp().hideLodingDialog();
                if (code == 200) {
                    JsonArray machineList = response.getAsJsonArray("list");
                    // An empty list keeps the existing hosts and devices; a non-empty one clears
                    // both managers before re-adding, so no stale host survives.
                    if (machineList.size() > 0) {
                        HostManage.getInstance().clearAllDevice();
                        DeviceManage.getInstance().clearAllDevice();

                        for (JsonElement je : machineList) {
                            JsonObject machine = je.getAsJsonObject();
                            String mid = machine.get("mac").getAsString();
                            String pid = machine.get("productId").getAsString();
                            XDevice xDevice = new XDevice();
                            // The host key comes from XlinkUtils.getMac(mac, productId), and the
                            // same key is used as the display name.
                            xDevice.setMacAddress(XlinkUtils.getMac(mid, pid));
                            xDevice.setMid(mid);
                            xDevice.setProductId(pid);
                            xDevice.setDeviceId(machine.get("deviceId").getAsInt());
                            Host host = new Host(xDevice);
                            HostPassword hostPassword = new HostPassword();
                            hostPassword.setMac(XlinkUtils.getMac(mid, pid));
                            hostPassword.setAccessKey(0);
                            host.setName(xDevice.getMacAddress());
                            boolean isAdmin = machine.get("isadmin").getAsBoolean();
                            host.setAdmin(isAdmin);
                            host.getBindTime().setToNow();
                            HostManage.getInstance().addHost(host);
                            boolean isCurrent = machine.get("iscurrent").getAsBoolean();
                            // The entry flagged iscurrent becomes the current host; if several are
                            // flagged, the last one wins.
                            if (isCurrent) {
                                HostManage.getInstance().setCurrentHost(host);
                            }
                        }
                    }
                    // Runs for every HTTP 200 reply, including an empty list, so the current-host
                    // check happens after each successful reload.
                    MyApp.getApp().checkCurrentHost();
                }
            }
        });
    }

    /**
     * Shows the no-connection tip only when no tip is showing, so an active no-network tip (status
     * 1) takes priority. Hiding only applies to status 2.
     */
    public void showTopTipNoConn(boolean isShow) {
        if (isShow) {
            if (topTipShowStatus == 0) {
                layTopTip.setVisibility(View.VISIBLE);
                tvTopTip.setText(getString(R.string.host_notnet_hint_text));
                topTipShowStatus = 2;
                // The tip clears itself one second later through msg_closetips, which calls this
                // method with false.
                mHandler.sendEmptyMessageDelayed(msg_closetips, 1000);
            }
        } else {
            if (2 == topTipShowStatus) {
                layTopTip.setVisibility(View.GONE);
                topTipShowStatus = 0;
            }
        }
    }

    /**
     * The no-network tip always overrides whatever is showing and sets status 1; it is hidden only
     * by a matching false call, not by a timer.
     */
    private void showTopTipNoNet(boolean isShow) {
        if (isShow) {
            layTopTip.setVisibility(View.VISIBLE);
            tvTopTip.setText(getString(R.string.not_net_hint_text));
            topTipShowStatus = 1;
        } else {
            if (1 == topTipShowStatus) {
                layTopTip.setVisibility(View.GONE);
                topTipShowStatus = 0;
            }
        }
    }
    private long time;
    /**
     * Handles message 1 from UIMsgReceiver: asks the server for the alert template of the current
     * host's product and the endpoint id, fills it with values from the endpoint data and shows an
     * alarm dialog. It reads the current host, so a host must be selected by then.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    final EndpointDataInfo endpointDataInfo = (EndpointDataInfo) msg.obj;
                    final com.nortator.jinan.bena.Host host = HostManage.getInstance().getCurrentHost();
                    XDevice xDevice = host.getXDevice();
                    HttpManage.getInstance().getAlertConfigInfo(xDevice.getProductId(), String.valueOf(endpointDataInfo.getId()), new HttpManage.ResultCallback<JsonObject>() {

                        @Override
                        public void onError(Header[] headers, HttpManage.Error error) {
                            Log.e("","");
                        }

                        @Override
                        public void onSuccess(int httpStatus, JsonObject response) {
                            if (httpStatus == 200 && response != null) {
                                try {
                                    // The MAC text is the hex string of XlinkUtils.subBytes(value,
                                    // 6, 6); the endpoint data must be long enough for that slice,
                                    // and otherwise the exception is swallowed below.
                                    String mac = XlinkUtils.getHexBinString2(XlinkUtils.subBytes(endpointDataInfo.getDataValue(), 6, 6));
                                    String name = "";
                                    // The detector name is "Zone-" plus the bytes from index 13 to
                                    // the end, decoded by byteToString, and is only built when
                                    // there are at least 14 bytes. Otherwise {Detector} is
                                    // replaced with an empty string.
                                    if (endpointDataInfo.getDataValue().length >= 14)
                                        name = "Zone-" + XlinkUtils.byteToString(XlinkUtils.subBytes(endpointDataInfo.getDataValue(), 13, endpointDataInfo.getDataValue().length - 13));
                                    String content = response.get("content").getAsString();
                                    // replaceAll treats '$' and '\' in the replacement specially,
                                    // so the free-text name is escaped with quoteReplacement
                                    // before it is inserted.
                                    content = content.replaceAll("\\{Detector\\}", Matcher.quoteReplacement(name));
                                    // {Time} gets byte 2 and {Hour} gets byte 0 as signed decimal
                                    // numbers; for example, byte value 0x17 prints as 23.
                                    content = content.replaceAll("\\{Time\\}", String.valueOf(endpointDataInfo.getDataValue()[2]));
                                    content = content.replaceAll("\\{Hour\\}", String.valueOf(endpointDataInfo.getDataValue()[0])).replaceAll("\\{Mac\\}", mac);

                                    String enContent = "";
                                    // A JSON null "encontent" leaves enContent empty, so the
                                    // English text stays "". If the key is missing entirely, get
                                    // returns null and the catch below swallows the error.
                                    if (!response.get("encontent").isJsonNull())

                                        enContent = response.get("encontent").getAsString();
                                    enContent = enContent.replaceAll("\\{Detector\\}", Matcher.quoteReplacement(name));
                                    enContent = enContent.replaceAll("\\{Time\\}", String.valueOf(endpointDataInfo.getDataValue()[2]));
                                    enContent = enContent.replaceAll("\\{Hour\\}", String.valueOf(endpointDataInfo.getDataValue()[0])).replaceAll("\\{Mac\\}", mac);

                                    // The Chinese template is shown when the app language is
                                    // Chinese, and the English one otherwise. The final false is
                                    // passed for the dialog's ring flag.
                                    MyApp.getApp().showAlarmDialog(MainActivity.this, endpointDataInfo.getId(), mac, name,
                                            MyApp.getApp().isChineseLanguage() ? content : enContent, false);
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
            }
        }

    };

    /**
     * What-codes for mHandler. They must stay distinct from each other, and removeMessages uses
     * them to cancel pending steps.
     */
    private final int msg_getDeviceList_timeout = 1106;
    private final int msg_getDeviceList = 1111;
    private final int msg_queryTime = 1110;
    private final int msg_getHost = 1109;
    private final int msg_closetips = 1112;
    private final int msg_device = 1108;
    private final int msg_checkCode = 1107;
    /**
     * Counts msg_getHost attempts; reset to 0 when the host comes online.
     */
    private int getHostRetryTimes = 0;
    private Dialog dialog;
    private   Dialog openYooseeFail;
    /**
     * Main-thread timer for the polling sequence. Each case either runs a command or reschedules
     * itself with sendEmptyMessageDelayed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msg_closetips:
                    showTopTipNoConn(false);
                    break;
                case msg_getDeviceList_timeout:
                    if (loadingDataDialog != null && loadingDataDialog.isShowing()) {
                        loadingDataDialog.dismiss();
                    }
                    break;
                // Repeats getDeviceChecksum2 every 2000 ms until DeviceManage.isGetCheckCode is
                // true. The online-device broadcast sets that flag and removes the pending
                // message.
                case msg_checkCode:
                    if (!DeviceManage.getInstance().isGetCheckCode) {
                        CmdManage.getInstance().getDeviceChecksum2(null);
                        mHandler.sendEmptyMessageDelayed(msg_checkCode, 2000);
                    } else {
                        mHandler.removeMessages(msg_checkCode);
                    }
                    break;
                case msg_device:
                    checkHadGotDevice();
                    break;

                // Asks for device list 0 while the counter is at most 5, so counts 0 through 5
                // give up to six requests, 2000 ms apart. BROADCAST_SECURITY_STATUS or a host
                // change cancels the remaining ones.
                case msg_getHost://每间隔两秒检测一次
                    if (getHostRetryTimes <= 5) {
                        CmdManage.getInstance().getDeviceList(0);
                        getHostRetryTimes++;
                        mHandler.sendEmptyMessageDelayed(msg_getHost, 2000);

                    }
                    break;
                // arg1 carries the timer index; checkHadGotDevice queues indexes 1, 2 and 3.
                case msg_queryTime:
                    CmdManage.getInstance().queryTimer(msg.arg1);
                    break;
                case msg_getDeviceList:
                    CmdManage.getInstance().getDeviceList(msg.arg1);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Shows a one-time prompt offering to open a vendor power-management screen, unless the
     * "skipProtectedAppsMessage" preference is set. The dialog's checkbox writes that preference
     * whenever it is toggled.
     */
    private void ifHuaweiAlert() {
        final SharedPreferences settings = getSharedPreferences("ProtectedApps", MODE_PRIVATE);
        final String saveIfSkip = "skipProtectedAppsMessage";
        boolean skipMessage = settings.getBoolean(saveIfSkip, false);
        if (!skipMessage) {
            final SharedPreferences.Editor editor = settings.edit();
            Intent intent = new Intent();
            intent.setClassName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity");
            // The prompt only appears when the target activity resolves on this device; otherwise
            // the skip flag is stored as true, so the lookup is not repeated on later calls.
            if (isCallable(intent)) {
                final AppCompatCheckBox dontShowAgain = new AppCompatCheckBox(this);
                dontShowAgain.setText("Do not show again");
                dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        editor.putBoolean(saveIfSkip, isChecked);
                        editor.apply();
                    }
                });
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Huawei Protected Apps")
                        .setMessage(String.format("%s requires to be enabled in 'Protected Apps' to function properly.%n", getString(R.string.app_name)))
                        .setView(dontShowAgain)
                        .setPositiveButton("Protected Apps", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                huaweiProtectedApps();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            } else {
                editor.putBoolean(saveIfSkip, true);
                editor.apply();
            }
        }
    }

    /**
     * True when at least one activity matches with MATCH_DEFAULT_ONLY, which is the match
     * startActivity would use.
     */
    private boolean isCallable(Intent intent) {

        final List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }

    /**
     * Launches the screen through the shell "am start" command instead of startActivity. An
     * IOException from exec is ignored, so a failure does nothing visible.
     */
    private void huaweiProtectedApps() {
        try {
            String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // From API 17, multi-user devices need the user serial, so the command targets the
                // current user.
                cmd += " --user " + getUserSerial();
            }

            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }

    /**
     * Reads the current user's serial number by reflection (Process.myUserHandle, then
     * UserManager.getSerialNumberForUser) and returns it as text. Any reflection failure or a null
     * result gives "".
     */
    private String getUserSerial() {
        Object userManager = getSystemService("user");
        if (null != userManager) {
            try {
                Method myUserHandleMethod = android.os.Process.class
                        .getMethod("myUserHandle", (Class<?>[]) null);
                Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
                Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser",
                        myUserHandle.getClass());
                Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
                if (userSerial != null) {
                    return String.valueOf(userSerial);
                } else {
                    return "";
                }
            } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored) {
            }
        }
        return "";
    }

    /**
     * Picks the alarm string-array resource for the device type (0 to 10, 12 and 13; other types
     * match no case). A dialog is shown only when alarmStr is non-empty, and the isBi and
     * isLowBattery flags then decide it together with the notify settings.
     */
    private void getAlarmResStr(Device device) {
        int type = device.getDeviceType();
        String alarmStr = "";
        boolean isRing = false;
        boolean isLowBattery = false;
        boolean isBi = false;
        switch (type) {
            case 0:
                getResources().getStringArray(R.array.alarm_door_detector);
                break;
            case 1:
                getResources().getStringArray(R.array.alarm_glassbreak_detector);
                break;
            case 2:
                getResources().getStringArray(R.array.alarm_leak_detector);
                break;
            case 3:
                getResources().getStringArray(R.array.alarm_smoke_detector);
                break;
            case 4:
                getResources().getStringArray(R.array.alarm_panic_detector);
                break;
            case 5:
                getResources().getStringArray(R.array.alarm_shake_detector);
                break;
            case 6:
                getResources().getStringArray(R.array.alarm_gas_detector);
                break;
            case 7:
                getResources().getStringArray(R.array.alarm_pi_detector);
                break;
            case 8:
                getResources().getStringArray(R.array.alarm_bean_detector);
                break;
            case 9:
                getResources().getStringArray(R.array.alarm_remote_control);
                break;
            case 10:
                getResources().getStringArray(R.array.alarm_rfid_keypad);
                break;
            case 12:
                getResources().getStringArray(R.array.alarm_co_detector);
                break;
            case 13:
                getResources().getStringArray(R.array.alarm_temp_detector);
                break;
            default:
                break;
        }
        // With neither flag set the dialog always shows. An arm/disarm or low-battery alarm shows
        // only when the matching NotifyManage setting is on.
        if (!alarmStr.equals("")) {
            if (isBi && NotifyManage.getNotifyManage().isArmAndDisarm()) {
                MyApp.getApp().showAlarmDialog(this, 0, HostManage.getInstance().getCurrentMac(), device.getName(), alarmStr, isRing);
            } else if (isLowBattery && NotifyManage.getNotifyManage().isHostLowBattery()) {
                MyApp.getApp().showAlarmDialog(this, 0, HostManage.getInstance().getCurrentMac(), device.getName(), alarmStr, isRing);
            } else if (!isBi && !isLowBattery) {
                MyApp.getApp().showAlarmDialog(this, 0, HostManage.getInstance().getCurrentMac(), device.getName(), alarmStr, isRing);
            }
        }
    }


    /**
     * Steps through the pending device ids in DeviceManage.listIds. While any remain, it requests
     * each id in turn and checks again later. Once the list is empty, it closes the loading dialog
     * and queries timers 1, 2 and 3.
     */
    private void checkHadGotDevice() {
        int size = DeviceManage.getInstance().listIds.size();
        // Pending per-device requests from an earlier pass are cancelled first, so calling this
        // again does not stack duplicate requests.
        mHandler.removeMessages(msg_getDeviceList);
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Message msg = new Message();
                msg.what = msg_getDeviceList;
                msg.arg1 = DeviceManage.getInstance().listIds.get(i);
                // 每个设备请求间隔 msg_eventTime 毫秒
                mHandler.sendMessageDelayed(msg, i * msg_eventTime);
            }
            // The next check and the loading timeout both fire 2000 ms after the last request. For
            // example, with 3 ids the requests go out at 0, 300 and 600 ms, and both messages fire
            // at 3 * 300 + 2000 = 2900 ms.
            mHandler.sendEmptyMessageDelayed(msg_device, size * msg_eventTime + 2000);
            mHandler.sendEmptyMessageDelayed(msg_getDeviceList_timeout, size * msg_eventTime + 2000);
        } else {
            if (loadingDataDialog != null && loadingDataDialog.isShowing())
                loadingDataDialog.dismiss();
            // Clearing the list and removing msg_device ends the repeat cycle.
            DeviceManage.getInstance().listIds.clear();
            mHandler.removeMessages(msg_device);
            // The three timer queries go out 150 ms apart, at 0, 150 and 300 ms, with arg1 set to
            // 1, 2 and 3.
            for (int i = 0; i < 3; i++) {
                Message msg = new Message();
                msg.what = msg_queryTime;
                msg.arg1 = i + 1;
                mHandler.sendMessageDelayed(msg, i * 150);
            }
        }
    }

    /**
     * Registered in initData and unregistered in onDestroy, so it keeps receiving while the
     * activity is paused. It handles connectivity changes, current-host changes, online-device
     * lists, device status and security status.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // XlinkUtils.isConnected decides between the no-network tip and hiding it.
                if (!XlinkUtils.isConnected()) {


                    showTopTipNoNet(true);

                } else {
                    showTopTipNoNet(false);
                }
            } else if (intent.getAction().equals(Constant.BROADCAST_DEVICE_CHANGED)) {
                // A host change first cancels all pending polling, so steps scheduled for the
                // previous host never run against the new one.
                mHandler.removeMessages(msg_getDeviceList);
                mHandler.removeMessages(msg_queryTime);
                mHandler.removeMessages(msg_getHost);
                mHandler.removeMessages(msg_device);
                Host host = HostManage.getInstance().getCurrentHost();
                if (host != null) {
                    // A host state of 1 counts as online. In that case polling restarts: host-list
                    // retries and checksum retries begin after 2000 ms, and host info and a
                    // checksum are also requested right away.
                    boolean isOnline = host.getState() == 1;

                    if (isOnline) {
                        getHostRetryTimes = 0;
                        mHandler.sendEmptyMessageDelayed(msg_getHost, 2000);
                        mHandler.sendEmptyMessageDelayed(msg_checkCode, 2000);

                        showTopTipNoConn(false);
                        HostStateHistory(true);
                        CmdManage.getInstance().getHostInfo();

                        CmdManage.getInstance().getDeviceChecksum2(null);
                    } else {
                        showTopTipNoConn(false);
                        HostStateHistory(false);
                        if (loadingDataDialog != null && loadingDataDialog.isShowing())
                            loadingDataDialog.dismiss();
                    }
                }
            } else if (intent.getAction().equals(Constant.BROADCAST_DEVICE_GETONLINEDEVICE)) {//获得当前主机的listid
                // The online-device list opens the loading dialog, stops checksum retries and
                // marks the checksum as received. It then appends the received ids plus the id
                // 65534 to listIds and starts checkHadGotDevice at once.
                showLoadingDataDialog();
                mHandler.removeMessages(msg_checkCode);
                DeviceManage.getInstance().isGetCheckCode = true;
                // addAll appends without clearing, so ids from an earlier broadcast that were not
                // yet consumed are kept alongside the new ones.
                DeviceManage.getInstance().listIds.addAll(intent.getIntegerArrayListExtra(Constant.EXTRA_DATA));
                DeviceManage.getInstance().listIds.add(65534);
                mHandler.sendEmptyMessageDelayed(msg_device, 0);
            } else if (intent.getAction().equals(Constant.BROADCAST_DEVICE_STATUS)) {
                // A device status update may raise an alarm dialog through showDialog; a null
                // payload is ignored.
                Device device = (Device) intent.getSerializableExtra(Constant.EXTRA_DATA);
                if (device != null) {
                    showDialog(device);
                }
            } else if (intent.getAction().equals(Constant.BROADCAST_SECURITY_STATUS)) {
                // A security status reply stops the remaining msg_getHost retries.
                mHandler.removeMessages(msg_getHost);
            } else if (intent.getAction().equals(Constant.BROADCAST_DENY_HOST)) {
            }
        }

    };

    /**
     * Replaces any showing loading dialog so that the field holds only one. The dialog is built on
     * MyApp's current activity, not necessarily this one.
     */
    private void showLoadingDataDialog() {
        if (loadingDataDialog != null && loadingDataDialog.isShowing()) {
            loadingDataDialog.dismiss();
        }
        loadingDataDialog = CustomDialog.createProgressDialog(MyApp.getApp().getCurrentActivity(), getString(R.string.loading));
        loadingDataDialog.setCancelable(false);
        loadingDataDialog.show();
    }

    /**
     * Dismisses the dialog held in the dialog field if it is showing; when the host is online,
     * shows the "connected" message through showAlarmDialog.
     */
    private void HostStateHistory(boolean isOnline) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (isOnline) {
            MyApp.getApp().showAlarmDialog(this, 0, HostManage.getInstance().getCurrentMac(), getString(R.string.connect_host), "", false);

        } else if (System.currentTimeMillis() - lastDisconnectTime >= 87000) {
        }
    }

    private Dialog loadingDataDialog;

    /**
     * Runs the alarm lookup only when DeviceManage.getDevice(0) returns a device.
     */
    private void showDialog(Device device) {
        if (DeviceManage.getInstance().getDevice(0) != null) {
            getAlarmResStr(device);
        }
    }

    /**
     * Registers mBroadcastReceiver once from onCreate. It is unregistered in onDestroy, unlike the
     * onResume/onPause receiver.
     */
    private void initData() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constant.BROADCAST_DEVICE_CHANGED);
        myIntentFilter.addAction(Constant.BROADCAST_DEVICE_GETONLINEDEVICE);
        myIntentFilter.addAction(Constant.BROADCAST_DEVICE_STATUS);
        myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        myIntentFilter.addAction(Constant.BROADCAST_SECURITY_STATUS);
        myIntentFilter.addAction(Constant.BROADCAST_DENY_HOST);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending device-list, timer-query, host-retry and device-check messages and
        // unregisters the receiver, so no polling step starts after the activity is destroyed.
        mHandler.removeMessages(msg_getDeviceList);
        mHandler.removeMessages(msg_queryTime);
        mHandler.removeMessages(msg_getHost);
        mHandler.removeMessages(msg_device);
        unregisterReceiver(mBroadcastReceiver);

    }
}
