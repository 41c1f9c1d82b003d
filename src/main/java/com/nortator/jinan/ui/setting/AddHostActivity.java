/*
 * Reads a JSON map from the launching intent to get the host's mid and pid, looks up the product
 * name and picture, and binds the host through the Netty service when the add button is pressed.
 * If either value is missing, an error dialog closes the screen. The picture is downloaded on a
 * worker thread and handed to the main thread through a Handler. The binding result arrives as a
 * broadcast; on success the host becomes current, matching entries are purged from the stored
 * temp_host list and the screen closes.
 */
package com.nortator.jinan.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.bena.Host;
import com.nortator.jinan.bena.HostPassword;
import com.nortator.jinan.bena.XDevice;
import com.nortator.jinan.http.HttpManage;
import com.nortator.jinan.manage.DeviceManage;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.ui.BaseActivity;
import com.nortator.jinan.utils.SharedPreferencesUtil;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.view.CustomDialog;
import com.nortator.jinan.view.MyTitleBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;

/**
 * 添加新的主机
 */
public class AddHostActivity extends BaseActivity {
    private MyTitleBar myTitleBar;
    private Button btAddHost;
    private Button btLinkHost;
    private EditText edWifiPasswd;
    private TextView tvProductName;
    private ImageView ivProductPic;
    private CustomDialog dialog;
    private UIMsgReceiver receiver;
    /**
     * Pending host entries stored as JSON under temp_host; loaded in onCreate and rewritten after
     * a successful bind.
     */
    private ArrayList<HostPassword> listTemp;

    private String mid;
    private String pid;
    private String macAddr;
    /**
     * Taken from the boolean extra "data"; it only chooses which error message is shown.
     */
    boolean isFromMenuFg = false;
    /**
     * Set by the product-info callback and read by mRunnable on the worker thread.
     */
    private String url = "";
    public static final String PARAMDATA = "MAC_PID_STR";
    public static final int requestCode = 0x1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any failure in this block, such as missing extras or malformed JSON, goes to the
            // catch and leaves mid and pid empty, which triggers the error dialog below.
            String param = getIntent().getExtras().getString(PARAMDATA);
            isFromMenuFg = getIntent().getExtras().getBoolean("data");
            Gson gson = new Gson();
            Map<String, String> mapData = gson.fromJson(param, new TypeToken<Map<String, String>>() {
            }.getType());
            // mid is preferred over midhex; if neither key exists mid stays null, which
            // TextUtils.isEmpty also treats as missing.
            if(mapData.containsKey("mid"))
            {
                mid = mapData.get("mid");
            }else if(mapData.containsKey("midhex")){
                // The hex form is prefixed with "0000" before conversion to bytes and then to a
                // long, and mid keeps that long as decimal text.
                byte[] arr = XlinkUtils.stringToByteArray("0000" + mapData.get("midhex"));
                mid = String.valueOf(XlinkUtils.byteArrayToLong(arr));
            }
            pid = mapData.get("pid");

            HttpManage.getInstance().getProductInfo(pid, new HttpManage.ResultCallback<Map<String, String>>() {
                @Override
                public void onError(Header[] headers, HttpManage.Error error) {
                }
                @Override
                public void onSuccess(int code, Map<String, String> stringMap) {
                    // Only code 200 updates the name and starts the download; errors are ignored,
                    // leaving name and picture blank.
                    if (code == 200) {
                        tvProductName.setText(stringMap.get("name"));
                        url = "http://img.example" + stringMap.get("picUrl");
                        new Thread(mRunnable).start();
                    }
                }
            });
        } catch (Exception ex) {
            mid = "";
            pid = "";
        }

        // Both branches show the same dialog that closes the screen and differ only in the
        // message: no_host_hint when the flag is set, qrcode_err_hint otherwise.
        if (isFromMenuFg) {
            if (TextUtils.isEmpty(mid) || TextUtils.isEmpty(pid)) {
                dialog = CustomDialog.createErrorDialog(AddHostActivity.this,
                        getString(R.string.prompt_title), getString(R.string.no_host_hint),
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                dialog.show();
            }
        } else {
            if (TextUtils.isEmpty(mid) || TextUtils.isEmpty(pid)) {
                dialog = CustomDialog.createErrorDialog(AddHostActivity.this,
                        getString(R.string.prompt_title), getString(R.string.qrcode_err_hint),
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                dialog.show();
            }

        }
        Gson gsonTemp = new Gson();
        listTemp = gsonTemp.fromJson(SharedPreferencesUtil.queryValue("temp_host", ""),
                new TypeToken<ArrayList<HostPassword>>() {}.getType());
        // An empty or missing preference makes Gson return null, so a fresh list is used instead.
        if (listTemp == null) {
            listTemp = new ArrayList<HostPassword>();
        }
        initWidget();
    }

    /**
     * Runs on the main thread; message 0 carries the downloaded bitmap, which is null after a
     * failed download and then clears the image.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                Bitmap bit = (Bitmap) msg.obj;
                ivProductPic.setImageBitmap(bit);
                break;
            }

        };
    };

    /**
     * Blocking download with a 6 second connect timeout; returns null on any exception instead of
     * throwing. It does network I/O, so it runs off the main thread, as mRunnable does.
     */
    public Bitmap getURLimage(String url) {
        Bitmap bmp = null;
        try {
            URL myurl = new URL(url);
            // 获得连接
            HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
            conn.setConnectTimeout(6000);// 设置超时时间为6000毫秒
            conn.setDoInput(true);
            conn.setUseCaches(false);// 不缓存
            conn.connect();
            InputStream is = conn.getInputStream();// 获得图片的数据流
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Started on a new thread by the product-info callback; the Handler carries the result back to
     * the main thread.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Bitmap bit = getURLimage(url);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = bit;
            handle.sendMessage(msg);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen, and the event still reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initWidget() {
        // The layout is set here, so the widgets exist only after onCreate has called this method.
        this.setContentView(R.layout.add_host_activity);
        myTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        edWifiPasswd = (EditText) findViewById(R.id.ed_wifi_passwd);
        tvProductName = (TextView) findViewById(R.id.tv_productName);
        ivProductPic = (ImageView) findViewById(R.id.img_product);
        btAddHost = (Button) findViewById(R.id.bt_add_host);
        btLinkHost = (Button) findViewById(R.id.bt_link_host);
        myTitleBar.setTitle(R.string.add_host);
        btAddHost.setOnClickListener(this);
        btLinkHost.setOnClickListener(this);
        edWifiPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Filled with the value XlinkUtils.getMac derives from mid and pid, shown as readable
        // text.
        edWifiPasswd.setText(XlinkUtils.getMac(mid, pid));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The receiver exists only after the add button was pressed; clearing it keeps a later
        // stop or click from unregistering it twice.
        if(receiver != null){
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
        case R.id.bt_add_host:
            // Drops an earlier receiver so repeated clicks keep exactly one listener, which holds
            // the mid and pid at click time.
            if(receiver != null){
                unregisterReceiver(receiver);
            }
            receiver = new UIMsgReceiver(mid, pid);
            IntentFilter filter = new IntentFilter("com.nortator.NETTY_SERVICE_MSG");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 a runtime receiver needs an export flag; not exported limits the
                // broadcast to this app.
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
            // Without the service the request is not sent, and the receiver stays registered with
            // no reply coming.
            if (MyApp.getApp().getNettyService() != null)
                ((MyApp) getApplication()).getNettyService().MachineBinding(mid, pid);
            break;
        case R.id.bt_link_host:

            Intent intent = new Intent(this, LinkHostActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }
    public class UIMsgReceiver extends BroadcastReceiver {
        /**
         * Copies taken when the receiver is created, used to build the bound device and its MAC.
         */
        private String mid;
        private String pid;
        public UIMsgReceiver(String mid, String pid){
            this.mid = mid;
            this.pid = pid;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.nortator.NETTY_SERVICE_MSG".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle.getString("action").equals("MachineBinding")) {
                    String msg = bundle.getString("msg");
                    String status = bundle.getString("status");
                    // Any status other than ok, errb included, shows the same failure tip and
                    // keeps the screen open.
                    if (status.equals("ok")) {
                        XDevice device = new XDevice();
                        device.setMacAddress(XlinkUtils.getMac(mid, pid));
                        device.setMid(mid);
                        device.setProductId(pid);

                        // 加入主机列表
                        Host host = new Host(device);
                        HostPassword hostPassword = new HostPassword();
                        hostPassword.setMac(XlinkUtils.getMac(mid, pid));
                        hostPassword.setAccessKey(0);
                        // Loops until contains fails, so every entry equal to this one is removed,
                        // not just the first, before the list is saved.
                        while (listTemp.contains(hostPassword)) {
                            listTemp.remove(hostPassword);
                        }
                        SharedPreferencesUtil.keepShared("temp_host", new Gson().toJson(listTemp));
                        host.setName(device.getMacAddress());
                        host.setAdmin(true);
                        host.getBindTime().setToNow();
                        // Devices of the previous host are cleared before the new host is added
                        // and made current; finish then returns to the caller.
                        DeviceManage.getInstance().clearAllDevice();
                        HostManage.getInstance().addHost(host);
                        HostManage.getInstance().setCurrentHost(host);
                        finish();
                    } else if(status.equals("errb")) {
                        XlinkUtils.shortTips(getString(R.string.bind_host_errorb));
                    } else {
                        XlinkUtils.shortTips(getString(R.string.bind_host_errorb));
                    }
                }
            }
        }
    }
}
