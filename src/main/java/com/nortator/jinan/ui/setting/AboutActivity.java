/*
 * Shows the app name and version and, once the device replies, its firmware version; the upgrade
 * row opens the firmware upgrade screen. Each resume registers a receiver for the service
 * broadcast, starts a loading animation and sends a machine-info request. The receiver stops the
 * animation and fills in the version when a matching successful reply arrives. The receiver is
 * unregistered in onPause, so replies that come while the screen is paused are not shown.
 */
package com.nortator.jinan.ui.setting;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.iotnetty.datagram.EndpointDataInfo;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.ui.BaseFragmentActivity;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.view.MyTitleBar;

/**
 * 关于页面
 */
public class AboutActivity extends BaseFragmentActivity implements OnClickListener {

    private Dialog dialog;
    private TextView textView;
    private TextView tv_upgrade_version;
    private View loading_img;
    private View loading_upgrade_img;

    /**
     * Created once with the activity, registered on every resume and unregistered in onPause.
     */
    private UIMsgReceiver receiver = new UIMsgReceiver();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        MyTitleBar myTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        myTitleBar.setTitle(R.string.about);
        myTitleBar.addBackButton(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.check_upgrade_layout).setOnClickListener(this);
        loading_upgrade_img = findViewById(R.id.loading_upgrade_img);
        // Hidden until onResume starts the request, which shows it again on each resume.
        loading_upgrade_img.setVisibility(View.GONE);
        textView = (TextView) findViewById(R.id.version_text);
        tv_upgrade_version = (TextView) findViewById(R.id.tv_upgrade_version);
        textView.setText(getString(R.string.app_name) + " : "
                + MyApp.getApp().versionName + " "
                + getResources().getString(R.string.chinese));
    }
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.nortator.NETTY_SERVICE_MSG");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver needs an export flag; not exported keeps the
            // broadcast within this app.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
        loading_upgrade_img.startAnimation(anim);
        loading_upgrade_img.setVisibility(View.VISIBLE);
        // Sent only after the receiver is registered, so a quick reply still finds a listener.
        CmdManage.getInstance().get_machine_info();
    }
    public void onPause(){
        super.onPause();
        unregisterReceiver(receiver);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_upgrade_layout:
                openActivity(UpgradeFirmwareActivity.class);
                break;
            default:
                break;
        }
    }
    public class UIMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.nortator.NETTY_SERVICE_MSG".equals(action)) {
                Bundle bundle = intent.getExtras();
                // Only replies to the endpoint-data request are handled; other actions, and any
                // status but "ok", are ignored and leave the spinner running.
                if (bundle.getString("action").equals("GetEndpointDataInInfo")) {
                    String msg = bundle.getString("msg");
                    String status = bundle.getString("status");
                    if (status.equals("ok")) {
                        EndpointDataInfo dataInfo = (EndpointDataInfo) bundle.getSerializable("data");
                        // Other endpoint ids are ignored; only the machine-info reply is used for
                        // the firmware version.
                        if (dataInfo.getId() == CmdManage.CMD_MACHINE_INFO) {// 获取固件版本
                            loading_upgrade_img.clearAnimation();
                            loading_upgrade_img.setVisibility(View.GONE);
                            byte[] versionByte = new byte[2];
                            // Bytes 6 and 7 of the payload are read as the version, so the payload
                            // must be at least 8 bytes long.
                            versionByte[0] = dataInfo.getDataValue()[6];
                            versionByte[1] = dataInfo.getDataValue()[7];
                            String version = XlinkUtils.trimLeadingZeros(XlinkUtils.getHexBinString2(versionByte));
                            // A three-character result such as "123" becomes "1.2.3"; any other
                            // length is shown unchanged.
                            if (version.length() == 3) {
                                version = version.charAt(0) + "." + version.charAt(1) + "." + version.charAt(2);
                            }
                            tv_upgrade_version.setText(version);
                        }
                    }
                }
            }
        }
    }
}
