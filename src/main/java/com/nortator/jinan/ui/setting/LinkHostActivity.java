/*
 * Sends the phone's current Wi-Fi name and a typed password to a device through the smart-link
 * library, and reports progress and outcome in dialogs. The SSID is read from the active Wi-Fi
 * connection on each resume. The add button, or the retry button in the error dialog, registers
 * this activity as listener, starts the linker and posts a 60-second time-out. Completion, the
 * library's time-out, the time-out runnable, cancel and destroy all call stopConnection, which
 * clears the busy flag, detaches the listener, stops the linker and cancels the pending time-out.
 * Library callbacks are posted to the main thread before they touch any view.
 */
package com.nortator.jinan.ui.setting;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v3.SnifferSmartLinker;
import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.ui.BaseActivity;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.view.CustomDialog;
import com.nortator.jinan.view.MyTitleBar;

/**
 * 绑定连接热点Activity
 */
public class LinkHostActivity extends BaseActivity implements OnSmartLinkListener {
    private MyTitleBar myTitleBar;
    private EditText edWifiPasswd;
    private ImageView editPasswordImage;
    private TextView tvProductName;
    private Button btAddHost;
    /**
     * Dialogs are built once in initWidget and then shown or hidden as the session changes state;
     * their button handlers refer back to these fields.
     */
    private CustomDialog wifiConnErrorDlg, wifiConnDlg, wifiConnSubTimeOutDlg, wifiConnSuccessDlg;
    /**
     * Password and SSID from the last start attempt; the retry button reuses them instead of
     * reading the form again.
     */
    private String pws;
    private String ssid;
    /**
     * True until the first resume has passed, so the no-Wi-Fi prompt appears at most on that first
     * resume.
     */
    private boolean isFirstIn;
    private CustomDialog dialog;
    private Handler handler;
    /**
     * Keeps the add button from starting a second session while one runs; it is set only after
     * start returns without throwing.
     */
    private boolean mIsConncting = false;
    /**
     * Singleton from the library; the listener is set on it again before each start because
     * stopConnection clears it.
     */
    protected ISmartLinker mSmartLinker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_host);
        isFirstIn = true;
        initWidget();
        // Created on the main thread, so the time-out runnable posted to it also runs there.
        handler = new Handler();
        // Obtained after initWidget; the dialog handlers that use it only run on a user tap, by
        // which time it is set.
        mSmartLinker = SnifferSmartLinker.getInstance();
    }

    @Override
    public void initWidget() {
        myTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        edWifiPasswd = (EditText) findViewById(R.id.ed_wifi_passwd);
        tvProductName = (TextView) findViewById(R.id.tv_productName);
        btAddHost = (Button) findViewById(R.id.bt_add_host);
        editPasswordImage = (ImageView) findViewById(R.id.edit_password_image);

        btAddHost.setOnClickListener(this);
        editPasswordImage.setOnClickListener(this);

        myTitleBar.setTitle(R.string.config_wifi);

        wifiConnDlg = CustomDialog.createNetProgressDialog(this, getString(R.string.wifi_conning_hint), getString(R.string.cancel_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiConnDlg.dismiss();
                stopConnection();
            }
        });
        wifiConnSuccessDlg = CustomDialog.createNetProgressDialog(this, getString(R.string.wifi_conn_success_hint), getString(R.string.definite_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiConnSuccessDlg.dismiss();
                stopConnection();
            }
        });
        wifiConnSubTimeOutDlg = CustomDialog.createNetProgressDialog(this, getString(R.string.wifi_conn_subtimeoit_hint), getString(R.string.try_again), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiConnSubTimeOutDlg.dismiss();
            }
        });

        // Retry dialog: "try again" repeats the start sequence with the stored pws and ssid,
        // without the Wi-Fi and busy checks of the add button; "cancel" only closes it.
        wifiConnErrorDlg = CustomDialog.createNetProgressDialog(this, R.mipmap.wifi, getString(R.string.wifi_conn_fail), getString(R.string.wifi_conn_error_hint),
                getString(R.string.try_again), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wifiConnErrorDlg.dismiss();
                        // Cleared first so that a start that throws below leaves the flag false.
                        mIsConncting = false;
                        try {
                            mSmartLinker.setOnSmartLinkListener(LinkHostActivity.this);
                            mSmartLinker.start(getApplicationContext(), pws, ssid);
                            mIsConncting = true;
                            ((TextView) wifiConnDlg.findViewById(R.id.dialog_msg)).setText(R.string.wifi_conning_hint);
                            wifiConnDlg.show();
                            // Arms the 60 000 ms time-out; if neither onCompleted nor onTimeOut
                            // cancels it first, runnableTimeOut stops the linker and shows this
                            // dialog again.
                            handler.postDelayed(runnableTimeOut, 60000L);
                        } catch (Exception e) {
                            // If start throws, no progress dialog is shown and no time-out is
                            // posted.
                            e.printStackTrace();
                        }
                    }
                }, getString(R.string.cancel_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiConnErrorDlg.dismiss();
            }
        });
        ((TextView) wifiConnErrorDlg.findViewById(R.id.dialog_seceond_msg)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.edit_password_image:
                // Only the exact text-password type switches to visible; any other type, including
                // the visible one, switches back to hidden.
                if (edWifiPasswd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    edWifiPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    editPasswordImage.setSelected(true);
                    editPasswordImage.setImageResource(R.mipmap.px1);
                    // Changing the input type can move the cursor, so it is put back after the
                    // last character and typing continues at the end.
                    edWifiPasswd.setSelection(edWifiPasswd.getText().length());
                } else {
                    editPasswordImage.setSelected(false);
                    editPasswordImage.setImageResource(R.mipmap.px2);
                    edWifiPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    edWifiPasswd.setSelection(edWifiPasswd.getText().length());
                }
                break;
            case R.id.bt_add_host:
                // Without Wi-Fi the prompt is shown, and its button closes this activity.
                if (!XlinkUtils.isWifi())
                    showPromptDiglog(getString(R.string.net_prompt_title), getString(R.string.net_prompt_hint));
                else {
                    pws = edWifiPasswd.getText().toString().trim();
                    // The SSID comes from the label filled in onResume, which holds the not-Wi-Fi
                    // hint text if no Wi-Fi was connected at that time.
                    ssid = tvProductName.getText().toString().trim();
                    // A tap while a session runs is ignored; stopConnection resets the flag.
                    if (!mIsConncting) {
                        try {
                            mSmartLinker.setOnSmartLinkListener(LinkHostActivity.this);
                            mSmartLinker.start(getApplicationContext(), pws, ssid);
                            mIsConncting = true;
                            ((TextView) wifiConnDlg.findViewById(R.id.dialog_msg)).setText(R.string.wifi_conning_hint);
                            wifiConnDlg.show();
                            handler.postDelayed(runnableTimeOut, 60000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a network change made while the activity was in the background
        // shows up here.
        if (XlinkUtils.isWifi())
            tvProductName.setText(getSSid());
        else {
            if (isFirstIn)
                showPromptDiglog(getString(R.string.net_prompt_title), getString(R.string.net_prompt_hint));
            isFirstIn = false;
            tvProductName.setText(getString(R.string.not_wifi_hint));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running session and its 60 s time-out; the listener is detached so linker
        // callbacks stop reaching this destroyed activity.
        stopConnection();
    }

    public void showPromptDiglog(String title, String msg) {
        dialog = CustomDialog.createErrorDialog(this, title, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Returns the SSID of the current connection with surrounding double quotes removed: a quoted
     * Office becomes Office. A name lacking either quote, or one of two characters or fewer, is
     * returned unchanged. Returns the empty string when the Wi-Fi service or the connection info
     * is unavailable.
     */
    private String getSSid() {
        String ssid = "";
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo wi = wm.getConnectionInfo();
            if (wi != null) {
                ssid = wi.getSSID();
                if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"')
                    ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    /**
     * Fires 60 s after a start unless stopConnection removed it first; it ends the session and
     * swaps the progress dialog for the retry dialog.
     */
    Runnable runnableTimeOut = new Runnable() {

        @Override
        public void run() {
            stopConnection();
            wifiConnDlg.dismiss();
            wifiConnErrorDlg.show();
        }
    };

    /**
     * Single teardown path for cancel, success, both time-outs and onDestroy. Detaching the
     * listener before stop keeps late library callbacks from reaching this activity. Removing the
     * runnable keeps a finished session from showing the error dialog later.
     */
    private void stopConnection() {
        mIsConncting = false;
        if (mSmartLinker != null) {
            mSmartLinker.setOnSmartLinkListener(null);
            mSmartLinker.stop();
        }
        handler.removeCallbacks(runnableTimeOut);
    }


    @Override
    public void onLinked(SmartLinkedModule module) {
        MyApp.postToMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onCompleted() {
        // Library callbacks may arrive off the main thread, so the dialog work is posted to it.
        MyApp.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Stopping first also cancels the 60 s runnable, so the error dialog cannot appear
                // after the success dialog.
                stopConnection();
                wifiConnDlg.dismiss();
                wifiConnSuccessDlg.show();
                mIsConncting = false;
            }
        });
    }

    @Override
    public void onTimeOut() {
        MyApp.postToMainThread(new Runnable() {
            @Override
            public void run() {
                stopConnection();
                // The library's own time-out gives a short toast plus the same retry dialog that
                // the 60 s runnable shows.
                XlinkUtils.shortTips(getString(R.string.connect_timeout_hint));
                wifiConnDlg.dismiss();
                wifiConnErrorDlg.show();
                mIsConncting = false;
            }
        });
    }
}
