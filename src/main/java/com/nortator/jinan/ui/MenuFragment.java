/*
 * Side-menu fragment. On creation it points the resource locale at the device language. The layout
 * is inflated from R.layout.layout_menu, and initView binds every menu row to onClick and shows
 * the stored login user name. onClick acts only while the host MainActivity's drag menu is not
 * closed: it opens the matching settings screen or an exit confirmation, then closes the menu.
 * getAct casts the host activity, so this fragment must be attached to a MainActivity.
 */
package com.nortator.jinan.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.ui.setting.AboutActivity;
import com.nortator.jinan.ui.setting.CaptureActivity;
import com.nortator.jinan.ui.setting.HostListActivity;
import com.nortator.jinan.ui.setting.HostManageActivity;
import com.nortator.jinan.ui.setting.LinkHostActivity;
import com.nortator.jinan.utils.SharedPreferencesUtil;
import com.nortator.jinan.view.CustomDialog;
import com.nortator.jinan.view.DragMenuLayout;

import java.util.Locale;

public class MenuFragment extends BaseFragment implements View.OnClickListener {

	private TextView tv_user_name;
	/**
	 * Kept in a field so the dialog's own button listeners can dismiss it.
	 */
	private CustomDialog definiteDlg;
	/**
	 * Request code for the capture screen, sent through this fragment's startActivityForResult.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate, before onCreateView inflates the layout, so the views pick up strings
		// in the chosen language.
		setLanguage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_menu, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void initView(View view) {
		view.findViewById(R.id.lay_menu_wifi).setOnClickListener(this);
		view.findViewById(R.id.lay_menu_addhost).setOnClickListener(this);
		view.findViewById(R.id.lay_menu_changehost).setOnClickListener(this);
		view.findViewById(R.id.lay_menu_unbind).setOnClickListener(this);
		view.findViewById(R.id.lay_menu_exit).setOnClickListener(this);
		view.findViewById(R.id.lay_menu_host_manage).setOnClickListener(this);
		view.findViewById(R.id.lay_menu_about).setOnClickListener(this);
		tv_user_name = (TextView)view.findViewById(R.id.tv_user_name);
		// Read from the "login_username" preference once, when the view is set up; later changes
		// appear only when the view is rebuilt.
		tv_user_name.setText(SharedPreferencesUtil.queryValue("login_username"));
	}

	@Override
	protected void initData() {

	}

	/**
	 * Throws ClassCastException if the host is any other activity type.
	 */
	private MainActivity getAct() {
		return (MainActivity) getActivity();
	}

	private void setLanguage() {
		// 获取手机默认语言
		Locale locale = null;
		String lang;
		// On N and later this takes the first entry of the user's locale list; earlier releases
		// use the default locale.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = LocaleList.getDefault().get(0);
		} else {
			locale = Locale.getDefault();
		}

		// Joins language and country, e.g. "zh-CN" or "en-US", but only the language prefix is
		// tested. "pt-BR" matches no branch and falls through to English.
		lang = locale.getLanguage() + "-" + locale.getCountry();
		// 判断手机系统语言是否在内置中
		if (lang.startsWith("zh")) { // 如果以"zh"开始，则设置为中文
			Resources resources = getResources();
			Configuration configuration = resources.getConfiguration();
			// Every zh variant, including zh-TW, is mapped to simplified Chinese.
			configuration.locale = Locale.SIMPLIFIED_CHINESE;
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		} else if (lang.startsWith("en")) { // 如果以"en"开始，则设置为英文
			Resources resources = getResources();
			Configuration configuration = resources.getConfiguration();
			configuration.locale = Locale.ENGLISH;
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		} else if (lang.startsWith("es")) { //  如果以"es"开始，则设置为西班牙语
			Resources resources = getResources();
			Configuration configuration = resources.getConfiguration();
			// Spanish, Dutch and Russian get language-only locales without a country.
			configuration.locale = new Locale("es");
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		} else if (lang.startsWith("nl")) { //  如果以"nl"开始，则设置为荷兰语
			Resources resources = getResources();
			Configuration configuration = resources.getConfiguration();
			configuration.locale = new Locale("nl");
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		} else if (lang.startsWith("ru")) { //  如果以"ru"开始，则设置为俄语
			Resources resources = getResources();
			Configuration configuration = resources.getConfiguration();
			configuration.locale = new Locale("ru");
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		} else { // 其他语言则设置为英文
			Resources resources = getResources();
			Configuration configuration = resources.getConfiguration();
			configuration.locale = Locale.ENGLISH;
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}
	}

	@Override
	public void onClick(View v) {
		// Taps that arrive while the menu is closed are ignored.
		if (getAct().mMenu.getStatus() != DragMenuLayout.Status.Close) {
			// HostListActivity is opened in two modes, told apart by the PARAM_DATA value
			// CHANGE_HOST or UNBIND_HOST.
			Bundle bundle= new Bundle();
			switch (v.getId()) {
				case R.id.lay_menu_wifi:
					openActivity(LinkHostActivity.class, new Bundle());
					break;
				case R.id.lay_menu_addhost:
					openCaptureActivity();
					break;
				case R.id.lay_menu_changehost:
					bundle.clear();
					bundle.putString("PARAM_DATA","CHANGE_HOST");
					openActivity(HostListActivity.class,bundle );
					break;
				case R.id.lay_menu_unbind:
					bundle.clear();
					bundle.putString("PARAM_DATA","UNBIND_HOST");
					openActivity(HostListActivity.class,bundle );
					break;
				case R.id.lay_menu_host_manage:
					startActivity(new Intent(getAct(), HostManageActivity.class));
					break;
				case R.id.lay_menu_about:
					startActivity(new Intent(getAct(), AboutActivity.class));
					break;
				case R.id.lay_menu_exit:
					// Confirming dismisses the dialog and calls removeUser with the host activity;
					// cancel only dismisses it.
					definiteDlg = CustomDialog.createErrorDialog(
							getActivity(),
							getString(R.string.prompt_title),
							getString(R.string.exit_user_hint),
							getString(R.string.definite_text),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									definiteDlg.dismiss();
									MyApp.getApp().removeUser(getAct());
								}
							},
							getString(R.string.cancel_text),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									definiteDlg.dismiss();
								}
							});
					definiteDlg.show();
					break;
			}
			// Runs after every click handled while the menu was open, including ids that match no
			// case and after the exit dialog is shown.
			getAct().closeMenu();
		}
	}

	private void openCaptureActivity(){
	    Intent intent = new Intent();
	    intent.setClass(getActivity(), CaptureActivity.class);
	    // If CaptureActivity is already in the task, the activities above it are cleared and that
	    // instance comes to the front.
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
	}
}
