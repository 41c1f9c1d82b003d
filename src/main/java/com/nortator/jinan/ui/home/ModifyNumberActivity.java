/*
 * Edits one alarm phone number and sends it to the device through CmdManage. onCreate reads a
 * label string resource id and the current number from the intent, and initWidget fills the form.
 * saveNumber encodes the text into a 20-byte slot array and sends it under the command chosen by
 * that resource id. The screen stays open until UIMsgReceiver sees an ok SetEndpointDataInInfo
 * reply for one of the alarm-phone ids and posts CLOSE_ACTIVITY to mHandler, which finishes it;
 * the receiver is registered only between onResume and onPause.
 */
package com.nortator.jinan.ui.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortator.jinan.R;
import com.nortator.jinan.constant.Constant;
import com.nortator.jinan.iotnetty.datagram.EndpointDataInfo;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.ui.BaseActivity;

public class ModifyNumberActivity extends BaseActivity {
	public static final int CLOSE_ACTIVITY = 100;
	private View left_view;
	private View delete_btn;
	private TextView title_textview;
	private TextView type_name_tv;
	private TextView right_btn;
	private EditText modify_edt;
	private String _phoneNumber;
	private int resId;
	private UIMsgReceiver receiver;

	/**
	 * Only CLOSE_ACTIVITY has an effect: it finishes the screen once the device has confirmed the
	 * new number.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message m) {

			super.handleMessage(m);
			switch (m.what) {
			case CLOSE_ACTIVITY:
				finish();
				break;
			default:
				break;
			}
		}

	};
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_number);
		// resId is both the label shown in type_name_tv and the key saveNumber uses to pick the
		// alarm slot; 0 means the extra is missing, so the screen closes before any view is looked
		// up.
		resId = getIntent().getIntExtra(Constant.EXTRA_DATA, 0);
		_phoneNumber = getIntent().getStringExtra("data");

		if (0 == resId) {
			finish();
			return;
		}

		initWidget();
	}

	@Override
	public void initWidget() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		title_textview = (TextView) findViewById(R.id.title_textview);
		type_name_tv = (TextView) findViewById(R.id.type_name_tv);
		right_btn = (TextView) findViewById(R.id.right_btn);
		modify_edt = (EditText) findViewById(R.id.modify_edt);
		delete_btn = findViewById(R.id.delete_btn);
		delete_btn.setOnClickListener(this);
		left_view = findViewById(R.id.left_view);
		right_btn.setOnClickListener(this);

		// Shows the clear button only while the field holds text; setting the initial number below
		// also fires this, so a prefilled field starts with the button visible.
		modify_edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					delete_btn.setVisibility(View.VISIBLE);
				} else
					delete_btn.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		if (!TextUtils.isEmpty(_phoneNumber)) {
			modify_edt.setText(_phoneNumber);
			// Puts the cursor after the last character, e.g. index 5 for a 5-digit number, so
			// typing appends.
			modify_edt.setSelection(_phoneNumber.length());
		}

		type_name_tv.setText(resId);
		this.modify_edt.setInputType(InputType.TYPE_CLASS_PHONE);
		title_textview.setText(R.string.home_alarm_num_text);

		// The 20-character cap matches the 20 slots GetPhoneNumberByte fills, so no typed
		// character is cut off when encoding.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(20);
		modify_edt.setFilters(filters);
	}

	/**
	 * Rebuilds a number from slot bytes by skipping 0xFF padding and appending each other byte's
	 * decimal value, e.g. {1,3,8,0xFF,...} gives "138". A byte above 9 adds several characters,
	 * e.g. 12 adds "12".
	 */
	public String GetPhoneNumber(byte[] phoneData) {
		String phoneNumber = "";

		for (byte phone : phoneData) {
			if ((phone) != (byte) 0xFF) {
				phoneNumber += String.valueOf(phone);
			}
		}

		return phoneNumber;
	}

	// Encodes each digit as its numeric value, padding unused slots with 0xFF
	public byte[] GetPhoneNumberByte(String phone) {
		byte[] phoneData = new byte[20];
		String map = "0123456789";
		// Trace for "12+": slots 0 and 1 get 1 and 2; '+' is not in map, so indexOf returns -1,
		// which casts to 0xFF, the same as padding; slots 3 to 19 are 0xFF. Text longer than 20
		// characters keeps only its first 20.
		for (int i = 0; i < 20; i++) {
			if (i < phone.length()) {
				phoneData[i] = (byte) map.indexOf(phone.charAt(i));
			} else {
				phoneData[i] = (byte) 0xFF;
			}
		}

		return phoneData;
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.right_btn:
			saveNumber();
			break;
		case R.id.delete_btn:
			modify_edt.setText("");
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; a confirmation that arrives while paused is not
		// seen, so it does not close the screen.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("com.nortator.NETTY_SERVICE_MSG");
		receiver = new UIMsgReceiver();
		// From Android 13 the receiver is registered as not exported; older releases lack this
		// overload and use the plain one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

	}

	private void saveNumber() {
		// Only the edited text is trimmed, so a stored number with surrounding spaces counts as
		// changed even when the digits match.
		String text = modify_edt.getText().toString().trim();

		// An unchanged number closes at once with nothing sent; a changed one is sent and the
		// screen waits for the reply. Empty text sends twenty 0xFF bytes. A resId outside the
		// seven alarm_num strings sends nothing and leaves the screen open.
		if (!TextUtils.equals(_phoneNumber, text)) {
			byte[] data = GetPhoneNumberByte(text);
			switch (resId) {
			case R.string.alarm_num1:
				CmdManage.getInstance().set_alarm_number(CmdManage.CMD_ALERT_PHONE1, data);
				break;
			case R.string.alarm_num2:
				CmdManage.getInstance().set_alarm_number(CmdManage.CMD_ALERT_PHONE2, data);
				break;
			case R.string.alarm_num3:
				CmdManage.getInstance().set_alarm_number(CmdManage.CMD_ALERT_PHONE3, data);
				break;
			case R.string.alarm_num4:
				CmdManage.getInstance().set_alarm_number(CmdManage.CMD_ALERT_PHONE4, data);
				break;
			case R.string.alarm_num5:
				CmdManage.getInstance().set_alarm_number(CmdManage.CMD_ALERT_PHONE5, data);
				break;
			case R.string.alarm_num6:
				CmdManage.getInstance().set_alarm_number(CmdManage.CMD_ALERT_PHONE6, data);
				break;
			case R.string.alarm_num7:
				CmdManage.getInstance().set_alarm_number(CmdManage.CMD_ALERT_PHONE7, data);
				break;
			}
		} else {
			finish();
		}

	}

	public class UIMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.nortator.NETTY_SERVICE_MSG".equals(action)) {
				Bundle bundle = intent.getExtras();
				if (bundle.getString("action")
						.equals("SetEndpointDataInInfo")) {

					String msg = bundle.getString("msg");
					String status = bundle.getString("status");
					if (status.equals("ok")) {
						EndpointDataInfo data = (EndpointDataInfo) bundle
								.getSerializable("data");

						// Any ok reply whose id lies between CMD_ALERT_PHONE1 and CMD_ALERT_PHONE7
						// closes the screen, not only the reply for the slot being edited.
						if (data.getId() >= CmdManage.CMD_ALERT_PHONE1 && data.getId() <= CmdManage.CMD_ALERT_PHONE7) {
							mHandler.sendEmptyMessageDelayed(CLOSE_ACTIVITY, 0);
						}
					}
				}
			}
		}
	}

}
