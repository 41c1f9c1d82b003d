/*
 * Lists the ListEntity users of a SubscribeUsers record by e-mail, each with a button labelled
 * from the cancel_auth string. getView sets the button's text, tag and click listener on every
 * bind, and onClick turns the tag back into a row position for the CancelAuthListener. setData
 * replaces the list and redraws it.
 */
package com.nortator.jinan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.jinan.R;
import com.nortator.jinan.bena.SubscribeUsers;
import com.nortator.jinan.utils.XlinkUtils;

import java.util.List;

public class ManageUserAdapter extends BaseAdapter implements View.OnClickListener {
	private List<SubscribeUsers.ListEntity> data;
	private Context context;
	private CancelAuthListener listener;

	public ManageUserAdapter(Context context, List<SubscribeUsers.ListEntity> data) {
		this.context = context;
		this.data = data;
	}

	public void setData(List<SubscribeUsers.ListEntity> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_admin_user, null);
		}
		TextView right = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_right_delete);
		right.setText(R.string.cancel_auth);
		right.setTag(position);
		// Text, tag and listener are all reset on each bind, so a recycled row never reports the
		// position of the row it showed before.
		right.setOnClickListener(this);
		TextView userName = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_admin_name);
		TextView userState = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_admin_state);
		ImageView userEmail = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.item_admin_email);
		TextView userCurrent = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_current_user_txt);

		SubscribeUsers.ListEntity listEntity = data.get(position);
		// Every row gets the member icon, a visible state field and a hidden current-user label;
		// none of these depend on the entry.
		userEmail.setImageResource(R.mipmap.menber_img);

		userName.setText(listEntity.getEmail());
		userState.setVisibility(View.VISIBLE);
		userCurrent.setVisibility(View.GONE);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null && listener != null) {
			// Nothing is reported until a listener is set, and a click on a view with no tag is
			// dropped.
			listener.cancel((int) v.getTag());
		}
	}

	public interface CancelAuthListener {
		void cancel(int position);
	}

	public void setCancelAuthListener(CancelAuthListener listener) {
		this.listener = listener;
	}

}
