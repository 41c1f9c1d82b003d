/*
 * Hosts the login, registration, password-recovery and mail-sent fragments and swaps them in one
 * container. It updates a shared title bar that is hidden only for the login screen. Fragments
 * call back into it to run the login, register and forgot-password requests through HttpManage.
 * Each request first stores a progress dialog in the dialog field, and each callback dismisses it
 * before showing a prompt or navigating. A successful login saves the returned credentials and
 * tokens, starts the token refresh service and opens MainActivity. Back presses are passed to the
 * fragment currently shown.
 */
package com.nortator.jinan.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.http.HttpManage;
import com.nortator.jinan.http.RefreshTokenService;
import com.nortator.jinan.iotnetty.service.JinanService;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.BaseFragmentActivity;
import com.nortator.jinan.ui.MainActivity;
import com.nortator.jinan.utils.SharedPreferencesUtil;
import com.nortator.jinan.view.CustomDialog;
import com.nortator.jinan.view.MyTitleBar;

import java.util.Map;

import org.apache.http.Header;

public class LoginActivity extends BaseFragmentActivity {
	private LoginFragment loginFg;
	private RegisterFragment registerFg;
	private ForgetPassFragment forgetPassFragment;
	/**
	 * Holds the current progress dialog or the last prompt dialog. showPromptDiglog and each
	 * request overwrite it, so only the most recent dialog can be closed through it.
	 */
	Dialog dialog;
	CustomDialog backLoginDialog;
	MailSuccessFragment mailSuccessFragment;
	private MyTitleBar myTitleBar;
	/**
	 * Type codes passed to openSendMailSuccess and MailSuccessFragment to choose the title, tip
	 * text, resend action and back target.
	 */
	public final static int FORGET_TYPE = 0;
	public final static int REGISTER_TYPE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlink_activity_main);
		// initWidget must run before openLogin, because openLogin touches myTitleBar.
		initWidget();
		openLogin();
	}

	private void initWidget() {
		myTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
		myTitleBar.setTitle(getString(R.string.register_text));
		myTitleBar.setTitleColor(getResources().getColor(R.color.font1));
		myTitleBar.addBackTextButton(getString(R.string.back_text), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Routes the title-bar back button through back(), so it follows the same
				// per-fragment rule as other back handling.
				back();
			}
		}).setTextColor(getResources().getColor(R.color.font1));

		myTitleBar.setBackgroundColor(getResources().getColor(R.color.white));
	}

	public void openLogin() {
		myTitleBar.setVisibility(View.INVISIBLE);
		// Each fragment is created on first use and reused on later visits.
		if (loginFg == null) {
			loginFg = new LoginFragment();
		}
		replaceViewFragment2(loginFg, "loginFg");
	}

	public void openRegister() {

		myTitleBar.setTitle(getString(R.string.register_text));
		myTitleBar.setVisibility(View.VISIBLE);
		if (registerFg == null) {
			registerFg = new RegisterFragment();
		}
		replaceViewFragment2(registerFg, "registerFg");
	}

	public void openForgetPass() {
		myTitleBar.setTitle(getString(R.string.forget_text));
		myTitleBar.setVisibility(View.VISIBLE);
		if (forgetPassFragment == null) {
			forgetPassFragment = new ForgetPassFragment();
		}
		replaceViewFragment2(forgetPassFragment, "forgetPassFragment");
	}

	public void openSendMailSuccess(int type, String mail) {
		// A type other than the two constants leaves the previous title unchanged.
		switch (type) {
			case FORGET_TYPE:
				myTitleBar.setTitle(getString(R.string.forget_text));
				break;
			case REGISTER_TYPE:
				myTitleBar.setTitle(getString(R.string.register_text));
				break;
		}
		myTitleBar.setVisibility(View.VISIBLE);
		// A new instance is built on every call, because newInstance stores the type and address
		// in its arguments.
		mailSuccessFragment = MailSuccessFragment.newInstance(type, mail);
		replaceViewFragment2(mailSuccessFragment, "mailSuccessFragment");
	}

	public void loginUser(final String user, final String pwd) {
		// The progress dialog is kept in dialog so the callbacks can close it with dismissDialog.
		dialog = CustomDialog.createProgressDialog(this,
				getString(R.string.loogin_hint));
		HttpManage.getInstance().login(user, pwd, new HttpManage.ResultCallback<Map<String, String>>() {
			@Override
			public void onError(Header[] headers, HttpManage.Error error) {
				dismissDialog();
				// The fallback text is the server message plus its code, and the listed codes
				// replace it with localized hints. For example, code 4001008 shows name_err_hint,
				// while an unlisted code such as 4000000 shows its message followed by " 4000000".
				String tips = error.getMsg() + " " + error.getCode();
				switch (error.getCode()) {
					case 1001001:
						tips = getString(R.string.net_err_hint);
						break;
					case 4001007:
						tips = getString(R.string.name_err_hint);
						break;
					case 4001008:
						tips = getString(R.string.name_err_hint);
						break;
					case 4041011:
						tips = getString(R.string.name_err_hint);
						break;
					case 5031001:
						tips = getString(R.string.service_err_hint);
						break;
				}
				showPromptDiglog(tips);
			}

			@Override
			public void onSuccess(int code, Map<String, String> response) {
				dismissDialog();
				// Only status 200 counts as success; any other code just closes the progress
				// dialog with no message.
				if (code == 200) {
					String appid = response.get("user_id");
					String authKey = response.get("authorize");
					String accessToken = response.get("access_token");
					// The typed username and password are saved so LoginFragment can prefill them
					// next time; the username is also stored as the nickname.
					SharedPreferencesUtil.keepShared("login_username", user);
					SharedPreferencesUtil.keepShared("login_password", pwd);
					SharedPreferencesUtil.keepShared("access_token", accessToken);
					SharedPreferencesUtil.keepShared("appid", appid);
					SharedPreferencesUtil.keepShared("appkey", authKey);
					SharedPreferencesUtil.keepShared("login_user_nick_name", user);
					// The tokens are set on the application object and on the static fields of
					// RefreshTokenService and JinanService before the refresh service is started.
					MyApp.getApp().setAccessToken(accessToken);
					MyApp.getApp().setAppid(appid);
					MyApp.getApp().setAuth(authKey);
					MyApp.getApp().FcmSetAlias();

					String refreshToken = response.get("refresh_token");
					RefreshTokenService.refreshToken = refreshToken;
					JinanService.accessToken = accessToken;
					// The netty service may be absent; when it exists, a heartbeat is sent right
					// away.
					if (null != MyApp.getApp().getNettyService()) {
						MyApp.getApp().getNettyService().SendHeartbeat();
					}

					//通知验证登陆是否超时
					startService(new Intent(LoginActivity.this, RefreshTokenService.class));

					// openMainActivity also finishes this activity, so the login screens leave the
					// back stack.
					openMainActivity();
				}
			}
		});
	}

	public void registerUser(final String uid, final String name, final String pwd, final boolean resend) {
		dialog = CustomDialog.createProgressDialog(this,
				getString(R.string.register_hint));
		// An empty language string is sent for Chinese locales and "en" for all others.
		String lang = "";
		if (!MyApp.getApp().isChineseLanguage()) {
			lang = "en";
		}
		HttpManage.getInstance().registerUserByMail(uid, name, pwd, lang, new HttpManage.ResultCallback<Map<String, String>>() {
			@Override
			public void onError(Header[] headers, HttpManage.Error error) {
				dismissDialog();
				String tips = error.getMsg() + " " + error.getCode();
				switch (error.getCode()) {
					case 1001001:
						tips = getString(R.string.net_err_hint);
						break;
					case 4001006:
						tips = getString(R.string.email_use_err_hint);
						break;
					case 4001007:
						tips = getString(R.string.name_err_hint);
						break;
					case 4001008:
						tips = getString(R.string.name_err_hint);
						break;
					case 4041011:
						tips = getString(R.string.name_err_hint);
						break;
					case 5031001:
						tips = getString(R.string.service_err_hint);
						break;
				}
				showPromptDiglog(tips);
			}

			@Override
			public void onSuccess(int code, Map<String, String> response) {
				dismissDialog();
				if (code == 200) {
					// A resend from MailSuccessFragment only shows a sent prompt. A first
					// registration saves the account fields that a later resend reads, then offers
					// a return to login.
					if (resend) {
						showPromptDiglog(getString(R.string.forget_password_emai_sent));
					} else {
						SharedPreferencesUtil.keepShared("login_username", uid);
						SharedPreferencesUtil.keepShared("login_user_nick_name", name);
						SharedPreferencesUtil.keepShared("login_password", pwd);
						OpenDialog();
					}
				}
			}
		});

	}

	/**
	 * Shows a prompt whose button closes it and switches back to the login fragment.
	 */
	public void OpenDialog() {
		backLoginDialog = CustomDialog.createErrorDialog(this,
				getString(R.string.prompt_title),
				getString(R.string.back_login_text),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						backLoginDialog.dismiss();
						openLogin();
					}
				});
		backLoginDialog.show();
	}

	public void forgetPasswd(final String uid, final boolean resend) {
		dialog = CustomDialog.createProgressDialog(this,
				getString(R.string.forget_hint));
		String lang = "";
		if (!MyApp.getApp().isChineseLanguage()) {
			lang = "en";
		}
		HttpManage.getInstance().forgetPasswd(uid, lang, new HttpManage.ResultCallback<Map<String, String>>() {
			@Override
			public void onError(Header[] headers, HttpManage.Error error) {
				dismissDialog();
				// Unlisted codes fall to the default branch, which formats the server message into
				// ohter_err_hint; the position of default inside the switch does not change
				// matching.
				switch (error.getCode()) {
					case 1001001:
						showPromptDiglog(getString(R.string.net_err_hint));
						break;
					default:
						showPromptDiglog(getString(R.string.ohter_err_hint, error.getMsg()));
						break;
					case 4001006:
						showPromptDiglog(getString(R.string.email_use_err_hint));
						break;
					case 4041004:
						showPromptDiglog(getString(R.string.email_not_registered));
						break;
					case 4041011:
						showPromptDiglog(getString(R.string.email_not_registered));
						break;
				}
			}

			@Override
			public void onSuccess(int code, Map<String, String> response) {
				dismissDialog();
				if (code == 200) {
					if (resend) {
						showPromptDiglog(getString(R.string.forget_password_emai_sent));
					} else {
						// A first request opens the mail-sent screen for the address, while a
						// resend from that screen only shows a prompt so the screen stays in
						// place.
						openSendMailSuccess(FORGET_TYPE, uid);
					}
				}
			}

		});
	}

	public void openMainActivity() {
		openActivity(MainActivity.class);
		finish();
	}

	/**
	 * Replaces dialog with a prompt whose button dismisses it, which is why the callbacks call
	 * dismissDialog first to close the progress dialog still held there.
	 */
	public void showPromptDiglog(String msg) {
		dialog = CustomDialog.createErrorDialog(this,
				getString(R.string.prompt_title), msg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	public void dismissDialog() {
		// Clearing the field after dismissal makes repeated calls do nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Casts the current fragment to BaseFragment, which every fragment this activity installs
	 * extends.
	 */
	@Override
	protected void back() {
		((BaseFragment) currentViewFr).back();
	}
}
