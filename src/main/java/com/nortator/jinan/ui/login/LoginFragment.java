/*
 * Login screen that prefills the last saved username and password from shared preferences,
 * validates the input and asks LoginActivity to log in. Links switch the activity to registration
 * or password recovery. The eye icon toggles the password field between hidden and visible text.
 * Back shows an exit confirmation that finishes the activity and ends the process.
 */
package com.nortator.jinan.ui.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nortator.jinan.R;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.utils.SharedPreferencesUtil;
import com.nortator.jinan.utils.XlinkUtils;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
	private EditText editUser;
	private EditText editPassword;
	private ImageView editPasswordImage;
	private Button loginBtn;
	boolean isDegbug = false;

	@Override
	protected void initData() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_fragment, container, false);
		initView(view);
		return view;
	}

	@Override
	protected void initView(View view) {
		loginBtn = (Button) view.findViewById(R.id.login_btn);
		editUser = (EditText) view.findViewById(R.id.edit_user);
		editPasswordImage = (ImageView) view.findViewById(R.id.edit_password_image);
		// The saved values come from a successful login or registration in LoginActivity.
		editUser.setText(SharedPreferencesUtil.queryValue("login_username"));
		editPassword = (EditText) view.findViewById(R.id.edit_password);
		editPassword.setText(SharedPreferencesUtil.queryValue("login_password"));

		view.findViewById(R.id.tv_forget_password).setOnClickListener(this);
		view.findViewById(R.id.tv_regedit).setOnClickListener(this);
		view.findViewById(R.id.edit_password_image).setOnClickListener(this);
		loginBtn.setOnClickListener(this);
	}

	private LoginActivity getAct() {
		return (LoginActivity) getActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_btn:
				String str_user = editUser.getText().toString();
				String str_password = editPassword.getText().toString();
				// Checks run in this order: email empty, email format, password empty, password
				// length. The first failure shows its prompt, and no request is sent.
				if (TextUtils.isEmpty(str_user)) {
					getAct().showPromptDiglog(getString(R.string.input_email_hint3));
					break;
				} else if (!XlinkUtils.checkEmail(str_user)) {
					getAct().showPromptDiglog(getString(R.string.input_email_hint2));
					break;
				}
				if (TextUtils.isEmpty(str_password)) {
					getAct().showPromptDiglog(getString(R.string.input_passwd_hint2));
					break;
				}
				// The password must be 6 to 16 characters inclusive, so "abc12" (5) is rejected
				// and "abc123" (6) is accepted.
				if (str_password.length() > 16 || str_password.length() < 6) {
					getAct().showPromptDiglog(getString(R.string.input_passwd_hint3));
					break;
				}
				getAct().loginUser(str_user, str_password);
				break;

			case R.id.tv_regedit:
				getAct().openRegister();
				break;
			case R.id.tv_forget_password:
				getAct().openForgetPass();
				break;

			case R.id.edit_password_image:
				// Compares against the exact flag pair. If the layout's initial input type is not
				// exactly text plus password, the first tap takes the else branch and hides the
				// password.
				if (editPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
					editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					editPasswordImage.setSelected(true);
					// The icon follows the selected state: px1 while the password is visible, px2
					// while it is hidden.
					editPasswordImage.setImageResource(R.mipmap.px1);
				} else {
					editPasswordImage.setSelected(false);
					editPasswordImage.setImageResource(R.mipmap.px2);
					editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				break;
		}
	}

	@Override
	public boolean back() {
		showExitDialog();
		// Returning true keeps the activity from acting further while the dialog decides.
		return true;
	}

	public void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
		// The dialog is not cancelable, so only a button closes it. The neutral cancel button has
		// a null listener and just dismisses.
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.exit_app_text));
		builder.setTitle(getString(R.string.prompt_title));
		builder.setNegativeButton(getString(R.string.definite_text),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// finish followed by System.exit(0) ends the whole process, not only this
						// screen.
						getAct().finish();
						System.exit(0);
					}
				});
		builder.setNeutralButton(getString(R.string.cancel_text),
				null);
		builder.create().show();
	}
}
