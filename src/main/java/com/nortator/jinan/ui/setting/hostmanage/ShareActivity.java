/*
 * Collects an email address, checks it, and asks the server to share the host picked by the
 * device_id extra with that account, using the host's mid and pid read once in onCreate. Checks
 * run in the order empty, email format, then self-share, and each failure shows a prompt dialog
 * and sends nothing. Success reports result 2 to the caller once the user closes the confirmation,
 * and the title-bar back button reports 3.
 */
package com.nortator.jinan.ui.setting.hostmanage;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nortator.jinan.R;
import com.nortator.jinan.bena.Host;
import com.nortator.jinan.http.HttpManage;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.ui.BaseActivity;
import com.nortator.jinan.utils.SharedPreferencesUtil;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.view.CustomDialog;
import com.nortator.jinan.view.MyTitleBar;

import org.apache.http.Header;

/**
 * Shares the host AdminFragment names by its device id with another account identified by email.
 */
public class ShareActivity extends BaseActivity {
    /**
     * Intent extra key holding the int device id that onCreate uses to look up the host.
     */
    public static final String PARAMDATA = "device_id";
    private EditText editUser;
    private Button btShare;
    public static final int requestCode = 1;
    /**
     * Mid and pid of the host, read once in onCreate and sent with each share request.
     */
    private String mid;
    private String pid;
    /**
     * Holds the dialog last shown; each builder overwrites it, and its button dismisses what it
     * holds at click time.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWidget sets the content view, so it must run before any findViewById.
        initWidget();

        // A missing extra gives device id 0.
        Host hostinfo = HostManage.getInstance().getHost(getIntent().getIntExtra(PARAMDATA, 0));
        mid = hostinfo.getXDevice().getMid();
        pid = hostinfo.getXDevice().getProductId();

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initWidget() {
        setContentView(R.layout.activity_share);
        MyTitleBar myTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        myTitleBar.setTitle(R.string.auth);
        myTitleBar.addBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//返回按钮点击
                // Result 3 marks leaving by back; the success path reports 2.
                setResult(3);
                finish();
            }
        });

        editUser = (EditText) findViewById(R.id.edit_user);
        btShare = (Button) findViewById(R.id.bt_share);
        btShare.setOnClickListener(this);
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.bt_share:
                // Each failed check shows a prompt and breaks out of the switch, so the request
                // below is never reached for that input.
                final String str_user = editUser.getText().toString();
                if (TextUtils.isEmpty(str_user)) {
                    showPromptDiglog(getString(R.string.input_email_hint3));
                    break;
                }
                boolean isLegal = XlinkUtils.checkEmail(str_user);
                if (!isLegal) {
                    showPromptDiglog(getString(R.string.input_email_hint2));
                    break;
                }
                String loginUser = SharedPreferencesUtil.queryValue("login_username");
                //分享者不能为自己
                if (str_user.equals(loginUser)) {
                    showPromptDiglog(getString(R.string.share_tips4));
                    break;
                }

                // Sends the entered email with the cached mid and pid.
                HttpManage.getInstance().shareDevice(str_user,
                        mid,
                        pid, new HttpManage.ResultCallback<String>() {
                            @Override
                            public void onError(Header[] headers, HttpManage.Error error) {
                                // Code 4001009 opens a dialog naming the entered user, 4041011
                                // shows the share_tips3 prompt, and any other code shows the
                                // message and code in a short tip.
                                switch (error.getCode()){
                                    case 4001009://已被还用户分享
                                        dialog = CustomDialog.createErrorDialog(ShareActivity.this,
                                                ShareActivity.this.getString(R.string.had_shared,str_user),
                                                "", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        dialog.show();
                                        break;
                                    case 4041011://分享时用户不存在
                                        showPromptDiglog(ShareActivity.this.getString(R.string.share_tips3));
                                        break;
                                    default:XlinkUtils.shortTips(error.getMsg() + " " + error.getCode());
                                    break;
                                }
                            }

                            @Override
                            public void onSuccess(int status, String response) {
                                // The caller gets result 2 only after the user dismisses this
                                // confirmation, which also finishes the screen.
                                dialog = CustomDialog.createErrorDialog(ShareActivity.this,
                                        ShareActivity.this.getString(R.string.prompt_title),
                                        ShareActivity.this.getString(R.string.share_success_tips), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                setResult(2);//给上个页面传值
                                                finish();
                                            }
                                        });
                                dialog.show();

                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Sends the same share request as the button path, but 4001009 has no branch here and falls
     * into the default tip.
     */
    private void shareDevice2User(final String str_user){
        HttpManage.getInstance().shareDevice(str_user,
                mid,
                pid, new HttpManage.ResultCallback<String>() {
                    @Override
                    public void onError(Header[] headers, HttpManage.Error error) {
                        switch (error.getCode()){
                            case 4041011://分享时用户不存在
                                showPromptDiglog(ShareActivity.this.getString(R.string.share_tips3));
                                break;
                            default:XlinkUtils.shortTips(error.getMsg() + " " + error.getCode());
                                break;
                        }
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        dialog = CustomDialog.createErrorDialog(ShareActivity.this,
                                ShareActivity.this.getString(R.string.prompt_title),
                                ShareActivity.this.getString(R.string.share_success_tips), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        setResult(2);//给上个页面传值
                                        finish();
                                    }
                                });
                        dialog.show();

                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows msg under the prompt title with a single dismiss button, replacing whatever the dialog
     * field held.
     */
    public void showPromptDiglog(String msg) {
        dialog = CustomDialog.createErrorDialog(ShareActivity.this, ShareActivity.this.getString(R.string.prompt_title), msg,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
}
