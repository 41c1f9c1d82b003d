/*
 * Checks a device's firmware version over HTTP and lets the user start an upgrade. On create it
 * queries without a dialog, and the check button repeats the query with getVer false. A newer
 * version reveals the tips layout and hides the check button. The upgrade button then sends the
 * upgrade request while an in-progress dialog shows, and a completion dialog replaces it when the
 * request succeeds. All dialogs share one field, so each step dismisses or overwrites the previous
 * one, and both requests are skipped when there is no current host with a device.
 */
package com.nortator.jinan.ui.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nortator.jinan.R;
import com.nortator.jinan.http.HttpManage;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.ui.BaseFragmentActivity;
import com.nortator.jinan.view.CustomDialog;
import com.nortator.jinan.view.MyTitleBar;

import java.util.Map;

import org.apache.http.Header;

public class UpgradeFirmwareActivity extends BaseFragmentActivity implements View.OnClickListener {
    private View check_upgrade_btn;
    private View upgrade_now;
    private TextView upgrade_tips;
    private TextView current_version_txt;
    private String currentVersion = "1.0";

    private TextView version_what;
    private View upgrade_tips_layout;
    /**
     * Set from the server's newest value when it is higher than the current one; shown in the
     * completion dialog after an upgrade.
     */
    private String newVersion;
    /**
     * Shared by every dialog on this screen; each new dialog overwrites the reference to the
     * previous one.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_layout);

        MyTitleBar myTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        myTitleBar.setTitle(R.string.upgrade_device);
        myTitleBar.addBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        check_upgrade_btn = findViewById(R.id.check_upgrade_btn);
        check_upgrade_btn.setOnClickListener(this);

        upgrade_now = findViewById(R.id.upgrade_now);
        upgrade_now.setOnClickListener(this);

        upgrade_tips = (TextView) findViewById(R.id.upgrade_tips);

        current_version_txt = (TextView) findViewById(R.id.current_version_txt);

        version_what = (TextView) findViewById(R.id.version_what);
        upgrade_tips_layout = findViewById(R.id.upgrade_tips_layout);

        // Passing true means onSuccess leaves the dialog field alone on this first check.
        checkUpdate(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upgrade_now:
                upgrade();
                break;
            case R.id.check_upgrade_btn:
                checkUpdate(false);
                break;
        }

    }

    /**
     * Closes any dialog still showing, then shows the in-progress dialog; its confirm button moves
     * straight on to the completion dialog.
     */
    private void upgradeNow() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = CustomDialog.createNetProgressDialog(this, R.mipmap.upgrading_image, getString(R.string.firmware_is_upgrading), getString(R.string.firmware_is_upgrading_tips), getString(R.string.definite_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showCompleteDialog("v2.0");
            }
        }, "", null);
        dialog.show();
    }

    /**
     * Shows the given version through the new_version_code string; confirming sets the version
     * label to the latest-version text.
     */
    private void showCompleteDialog(String newVersion) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = CustomDialog.createNetProgressDialog(this, R.mipmap.upgrade_complete, getString(R.string.upgrade_device_complete), getString(R.string.new_version_code, newVersion), getString(R.string.definite_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                version_what.setText(R.string.last_version_text);
                dialog.dismiss();
            }
        }, "", null);
        dialog.show();
    }

    private void checkUpdate(final boolean getVer) {
        if (!getVer) {
            dialog = CustomDialog.createProgressDialog(this, getString(R.string.get_version));
        }
        // With no current host or no device, no request is made and the labels keep their previous
        // text.
        if (HostManage.getInstance().getCurrentHost() == null || HostManage.getInstance().getCurrentHost().getXDevice() == null)
            return;
        // The device id is turned into a string by concatenating it with an empty string.
        HttpManage.getInstance().checkUpdate(HostManage.getInstance().getCurrentHost().getXDevice().getDeviceId() + "", new HttpManage.ResultCallback<Map<String, String>>() {
            @Override
            public void onError(Header[] headers, HttpManage.Error e) {
                current_version_txt.setText("--");
                if (dialog != null) dialog.dismiss();
            }

            @Override
            public void onSuccess(int code, Map<String, String> response) {
                if (!getVer) {
                    dialog.dismiss();
                }
                String currentVer = response.get("current");
                String newVer = response.get("newest");
                // If either version is missing or empty, the label shows "--".
                if (TextUtils.isEmpty(currentVer) || TextUtils.isEmpty(newVer)) {
                    current_version_txt.setText("--");
                } else {
                    // Versions are compared as decimal integers: newest "12" and current "9" give
                    // 12 > 9, so the tips are shown. Both values must parse as integers.
                    int lastVer = Integer.parseInt(newVer);
                    int oldVer = Integer.parseInt(currentVer);
                    if (lastVer > oldVer) {
                        String desc = response.get("description");
                        newVersion = newVer;
                        upgrade_tips_layout.setVisibility(View.VISIBLE);
                        check_upgrade_btn.setVisibility(View.GONE);
                        version_what.setText(R.string.last_version_text);
                        upgrade_tips.setText(desc);
                    }
                    // The current version is shown whether or not an upgrade is offered.
                    current_version_txt.setText(currentVer);
                }
            }
        });
    }

    private void upgrade() {
        dialog = CustomDialog.createProgressDialog(this, getString(R.string.upgrading));
        // upgradeNow puts the in-progress dialog into the field before the request is sent, so the
        // callbacks below dismiss that dialog.
        upgradeNow();
        if (HostManage.getInstance().getCurrentHost() == null || HostManage.getInstance().getCurrentHost().getXDevice() == null)
            return;
        HttpManage.getInstance().upgrade(HostManage.getInstance().getCurrentHost().getXDevice().getDeviceId() + "", new HttpManage.ResultCallback<Map<String, String>>() {
            @Override
            public void onError(Header[] headers, HttpManage.Error e) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int code, Map<String, String> response) {
                dialog.dismiss();
                // newVersion holds the value from the last successful check that found a newer
                // version.
                showCompleteDialog(newVersion);
            }
        });
    }
}
