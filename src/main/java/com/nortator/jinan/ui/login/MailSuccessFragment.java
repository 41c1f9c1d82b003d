/*
 * Confirmation shown after a recovery or registration mail is sent, built through newInstance with
 * a type and address kept in its arguments. The type picks the tip text, the button label, the
 * resend action and the back target. The address inside the tip is drawn in a highlight colour.
 * Resend calls LoginActivity with resend set to true, which only shows a prompt on success.
 */
package com.nortator.jinan.ui.login;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nortator.jinan.R;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.utils.SharedPreferencesUtil;

public class MailSuccessFragment extends BaseFragment implements View.OnClickListener {
	private Button doneBtn;
	private TextView tvResend;
	private static final String ARG_TYPE = "arg_type";
	private static final String ARG_MAIL = "arg_mail";
	private int type;
	private String mail;
	private TextView tvTips;

	/**
	 * Use this factory rather than the constructor, because initView reads both arguments from the
	 * Bundle it sets.
	 */
	public static MailSuccessFragment newInstance(int type, String mail) {
		MailSuccessFragment fragment = new MailSuccessFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_TYPE, type);
		args.putString(ARG_MAIL, mail);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initData() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mail_success_fragment, container, false);
		initView(view);
		return view;
	}

	@Override
	protected void initView(View view) {
		this.type = getArguments().getInt(ARG_TYPE);
		this.mail = getArguments().getString(ARG_MAIL);
		doneBtn = (Button) view.findViewById(R.id.done_btn);
		tvResend = (TextView) view.findViewById(R.id.tv_resend);
		tvResend.setOnClickListener(this);
		doneBtn.setOnClickListener(this);
		tvTips = (TextView) view.findViewById(R.id.tv_tips);
		// Any type other than FORGET_TYPE is treated as registration.
		if (type == LoginActivity.FORGET_TYPE) {
			tvTips.setText(getString(R.string.forget_send_mail_success_text, mail));
			doneBtn.setText(getString(R.string.done_text));
		} else {
			tvTips.setText(getString(R.string.reg_send_mail_success_text, mail));
			doneBtn.setText(getString(R.string.back_login_text));
		}
		SpannableStringBuilder style = new SpannableStringBuilder(tvTips.getText());
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#18c5a3")),  tvTips.getText().toString().indexOf(mail), tvTips.getText().toString().indexOf(mail)+mail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvTips.setText(style);
	}

	private LoginActivity getAct() {
		return (LoginActivity) getActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_resend:
				if (type == LoginActivity.FORGET_TYPE) {
					getAct().forgetPasswd(mail, true);
				} else {
					// A registration resend reads the account from shared preferences, where
					// registerUser saved it after the first successful request.
					getAct().registerUser(SharedPreferencesUtil.queryValue("login_username"),
							SharedPreferencesUtil.queryValue("login_user_nick_name"),
							SharedPreferencesUtil.queryValue("login_password"), true);
				}

				break;
			case R.id.done_btn:
				// Done returns to login for both types.
				getAct().openLogin();
				break;

		}
	}

	@Override
	public boolean back() {
		// Back returns to the form that produced this mail.
		if (type == LoginActivity.FORGET_TYPE) {
			getAct().openForgetPass();
		} else {
			getAct().openRegister();
		}
		return true;
	}
}
