/*
 * Registration form that validates the email, password and username, then asks the user to confirm
 * the address in a dialog. Only the dialog's continue button calls LoginActivity.registerUser. The
 * layout shows the lay_register section and hides lay_register_input. The password eye toggle
 * works as in LoginFragment, and the get-code text starts a CountTimer bound to that view.
 */
package com.nortator.jinan.ui.login;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.jinan.R;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.view.CountTimer;
import com.nortator.jinan.view.CustomDialog;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
	private EditText editUser;
	private EditText editPassword;
	private ImageView editPasswordImage;
	private Button loginBtn;
	private TextView emailEdt ;
	private String email;
	CustomDialog dlg;
	private TextView txRegGetCode;
	private CountTimer timeCount ;
	private EditText editCode ;
	@Override
	protected void initData() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.register_fragment, container, false);
		initView(view);
		return view;
	}

	@Override
	protected void initView(View view) {
		view.findViewById(R.id.lay_register_input).setVisibility(View.GONE);
		view.findViewById(R.id.lay_register).setVisibility(View.VISIBLE);
		editCode = (EditText) view.findViewById(R.id.edit_code);

		txRegGetCode =  (TextView) view.findViewById(R.id.tx_reg_getCode);
		editPassword = (EditText) view.findViewById(R.id.edit_password);
		editPasswordImage = (ImageView) view.findViewById(R.id.edit_password_image);
		editUser = (EditText) view.findViewById(R.id.edit_user);
		emailEdt = (EditText) view.findViewById(R.id.edt_email_input);
		loginBtn = (Button) view.findViewById(R.id.login_btn);

		view.findViewById(R.id.edit_password_image).setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		txRegGetCode.setOnClickListener(this);

		// The timer is bound to the get-code text, the same view whose tap starts it.
		timeCount = new CountTimer(txRegGetCode);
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
				// email is kept in a field because the confirm dialog's listener reads it later,
				// while str_user and str_password are captured as effectively final locals.
				email = emailEdt.getText().toString();
				// Checks run in this order: email empty, email format, password length, password
				// empty, username empty, username length. The first failure shows its prompt and
				// stops. An empty password fails the length check first, so it gets
				// input_passwd_hint3.
				if (TextUtils.isEmpty(email)) {
					getAct().showPromptDiglog(getString(R.string.input_email_hint3));
					break;
				} else if (!XlinkUtils.checkEmail(email)) {
					getAct().showPromptDiglog(getString(R.string.input_email_hint2));
					break;
				}
				// The password must be 6 to 16 characters inclusive: "abc123" passes, and "abc12"
				// fails.
				if (str_password.length() > 16 || str_password.length() < 6) {
					getAct().showPromptDiglog(getString(R.string.input_passwd_hint3));
					break;
				}
				if (TextUtils.isEmpty(str_password)) {
					getAct().showPromptDiglog(getString(R.string.input_passwd_hint2));
					break;
				}
				if (TextUtils.isEmpty(str_user)) {
					getAct().showPromptDiglog(getString(R.string.input_user_hint2));
					break;
				}
				// The username must be 2 to 12 characters: "Al" passes, while "A" or a
				// 13-character name fails.
				if (str_user.length() > 12 || str_user.length() < 2) {
					getAct().showPromptDiglog(getString(R.string.input_user_hint3));
					break;
				}
				// dlg is a field so its listeners can dismiss it. Continue registers with resend
				// set to false, and the second button only closes the dialog so the user can edit
				// the form.
				dlg = CustomDialog.createErrorDialog(getAct(),
						getString(R.string.prompt_title), getString(R.string.register_emai_hint, email),
						getString(R.string.continue_text), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dlg.dismiss();
								getAct().registerUser(email, str_user, str_password, false);
							}
						}, getString(R.string.again_text), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						});
				dlg.show();
				break;

			case R.id.edit_password_image:
				// Same toggle as LoginFragment: the exact text-plus-password flag pair switches to
				// visible, and anything else switches back to hidden.
				if (editPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
					editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					editPasswordImage.setSelected(true);
					editPasswordImage.setImageResource(R.mipmap.px1);
				} else {
					editPasswordImage.setSelected(false);
					editPasswordImage.setImageResource(R.mipmap.px2);
					editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				break;
			case R.id.tx_reg_getCode:
				// Starts the countdown shown on the get-code text.
				timeCount.start();
				break;

		}
	}

	/**
	 * Sets the address the confirm dialog would use; the next register tap overwrites it with the
	 * text field's value.
	 */
	public void setEmail(String email){
		this.email = email;
	}

	@Override
	public boolean back() {
		getAct().openLogin();
		return true;
	}
}
