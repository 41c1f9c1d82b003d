/*
 * Lets the user rename the hosting activity's current device. The field is prefilled and focused
 * each time the fragment is shown. doneClick validates the trimmed text, then either returns to
 * the detail screen unchanged or writes the new name into currentDevice and sends it with
 * CmdManage.setDeviceInfo.
 */
package com.nortator.jinan.ui.defencearea;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.view.CustomDialog;

import java.io.UnsupportedEncodingException;

public class ModifyDeviceName extends BaseFragment {

	private Dialog dialog;
	private EditText mNameEdt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_modify_username, null);
	}


	@Override
	protected void initView(View v) {

		mNameEdt = (EditText) v.findViewById(R.id.modify_name);

		setmNameEdt();
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden)setmNameEdt();
	}

	/**
	 * 设置输入框焦点
	 */
	private void setmNameEdt() {
		if (getAct().currentDevice != null) {
			mNameEdt.setText(getAct().currentDevice.getName());
			// Puts the cursor at the end of the prefilled name.
			mNameEdt.setSelection(getAct().currentDevice.getName().length());
		}
		mNameEdt.requestFocus();
		// 打开软键盘
		InputMethodManager imm = (InputMethodManager) getAct()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so typing can start at once.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private CategoryDetectorActivity getAct() {
		return (CategoryDetectorActivity) getActivity();
	}

	@Override
	protected void initData() {
		
	}
	@Override
	public void doneClick(View v) {
		
		String name = mNameEdt.getText().toString().trim();
		int length = 0;
		try {
			// The limit counts UTF-8 bytes, not characters. A Chinese character takes 3 bytes, so
			// 5 of them (15 bytes) pass and 6 (18 bytes) fail, while up to 16 ASCII letters pass.
			// If encoding fails, length stays 0 and only the 2-character minimum applies.
			length = name.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(name) || name.trim().length() < 2 || length > 16) {

			dialog = CustomDialog.createErrorDialog(getAct(),
					getString(R.string.prompt_title),
					getString(R.string.rename_err), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
		} else if (TextUtils.equals(name, getAct().currentDevice.getName())) {

			// The name is unchanged, so it goes back without sending anything.
			getAct().openDetailDetectorFg();
		} else {
			
			// The new name goes into the shared currentDevice before sending, so the detail screen
			// shows it even before a reply arrives.
			getAct().currentDevice.setName(name);
			MyApp.getApp().showLodingDialog();
			CmdManage.getInstance().setDeviceInfo(
					getAct().currentDevice);		
			getAct().openDetailDetectorFg();
			super.doneClick(v);
		}
	}
	
	@Override
	public boolean back() {
		// Back returns to the detail screen rather than closing the activity.
		getAct().openDetailDetectorFg();
		return super.back();
	}

}
