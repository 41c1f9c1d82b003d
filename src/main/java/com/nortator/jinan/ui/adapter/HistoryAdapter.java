/*
 * Lists HistoryInfo records as rows of title, content and time. getView picks the Chinese or
 * English content text from the app's language setting and formats the stored time with a date
 * pattern read from string resources. setData replaces the list and redraws it.
 */
package com.nortator.jinan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.bena.HistoryInfo;
import com.nortator.jinan.utils.XlinkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryAdapter extends BaseAdapter {
	private ArrayList<HistoryInfo> datas;
	private Context context;

	public HistoryAdapter(Context context, ArrayList<HistoryInfo> datas) {
		this.context = context;
		this.datas = datas;
	}

	public void setData(ArrayList<HistoryInfo> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_history, null);
		}

		HistoryInfo info = datas.get(position);

		TextView title = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_history_text1);

		TextView content = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_history_text2);
		TextView time = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_history_time);

		title.setText(info.getTitle());
		//中英文
		if(MyApp.getApp().isChineseLanguage()){
			content.setText(info.getContent());
		}else{
			content.setText(info.getEncontent());
		}

		time.setText(getFormatTime(info.getTime()));
		return convertView;
	}

	private String getFormatTime(long time) {
		// A new formatter is built on each call from the format_date resource, so the pattern
		// comes from the resources of the current configuration. The time is taken as milliseconds
		// since the epoch, as Date(long) expects.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.format_date));
		return simpleDateFormat.format(new Date(time));
	}
}
