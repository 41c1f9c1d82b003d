/*
 * Collects an email address for password recovery and checks that it is filled in and well formed.
 * It then hands the address to the hosting LoginActivity, which sends the request and switches to
 * the mail-sent screen on success. Going back returns to the login screen.
 */
package com.nortator.jinan.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nortator.jinan.R;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.utils.XlinkUtils;

public class ForgetPassFragment extends BaseFragment implements View.OnClickListener {

	private EditText editUser;
	private View sendBt;

	@Override
	protected void initData() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.forget_pass_fragment, container, false);
		initView(view);
		return view;
	}

	@Override
	protected void initView(View view) {
		sendBt = view.findViewById(R.id.send_btn);
		sendBt.setOnClickListener(this);
		editUser = (EditText) view.findViewById(R.id.edt_email_input);
	}

	private LoginActivity getAct() {
		return (LoginActivity) getActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send_btn:
				String str_user = editUser.getText().toString();
				// Empty input is checked before format. Either failure shows a prompt dialog and
				// stops without sending a request.
				if (TextUtils.isEmpty(str_user)) {
					getAct().showPromptDiglog(getString(R.string.input_email_hint3));
					break;
				} else if (!XlinkUtils.checkEmail(str_user)) {
					getAct().showPromptDiglog(getString(R.string.input_email_hint2));
					break;
				}
				// Passing resend as false makes the activity open MailSuccessFragment on success
				// instead of only showing a sent prompt.
				getAct().forgetPasswd(str_user, false);
				break;
		}
	}

	@Override
	public boolean back() {
		getAct().openLogin();
		return true;
	}
}
