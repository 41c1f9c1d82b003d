/*
 * Shows the stored history list, newest first. Creating the view registers a receiver for
 * BROADCAST_LIST_HISTORY and asks CmdManage for the history count; when that request reports code
 * 1, a loading dialog appears that either the list broadcast or a 10-second timeout closes. Each
 * broadcast and each onResume reloads the list from NotifyManage, sorts it and hands it to the
 * adapter, and onDestroyView unregisters the receiver.
 */
package com.nortator.jinan.ui.history;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nortator.jinan.R;
import com.nortator.jinan.bena.HistoryInfo;
import com.nortator.jinan.constant.Constant;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.NotifyManage;
import com.nortator.jinan.manage.PacketListener;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.adapter.HistoryAdapter;
import com.nortator.jinan.view.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HistoryFragment extends BaseFragment {
	/**
	 * The adapter is given this same list in initView; updateListData refills it in place.
	 */
	private ArrayList<HistoryInfo> datas = new ArrayList<HistoryInfo>();

	private PullToRefreshListView historyListView;
	private HistoryAdapter adapter;
	Handler handler;
	private Dialog dialog;
	private View view;
	private IntentFilter intentFilter = new IntentFilter(
			Constant.BROADCAST_LIST_HISTORY);

	/**
	 * Dismisses the loading dialog if the history broadcast hasn't arrived within the 10 seconds
	 * armed after the count request.
	 */
	private Runnable timeOut = new Runnable() {

		@Override
		public void run() {
			if (!isDetached()) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused across onCreateView calls, so it is first detached
		// from any earlier parent, since a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_defence_home, container,
					false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// Registered once per view and unregistered in onDestroyView, so the pairs match; before the
		// request, so that its reply finds it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, intentFilter);
		}
		CmdManage.getInstance().getHistoryCount(new PacketListener() {

			@Override
			public void onReceive(int receiveCode) {
				if (!isDetached()) {
					// Only code 1 shows the loading dialog and arms the 10-second timeout; other
					// codes show nothing.
					if (receiveCode == 1) {
						dialog = CustomDialog.createProgressDialog(
								getActivity(), getString(R.string.loading));
						dialog.show();
						handler.postDelayed(timeOut, 10 * 1000);
					}
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateListData();
	}

	/**
	 * Orders by getTime descending: for times 5 and 9, 9 comes first, and equal times return 0.
	 */
	private Comparator comparator = new Comparator<HistoryInfo>() {

		@Override
		public int compare(HistoryInfo o1, HistoryInfo o2) {
			return o1.getTime() > o2.getTime() ? -1 : (o1.getTime() < o2.getTime() ? 1 : 0);
		}
	};

	/**
	 * Refills datas from NotifyManage, sorts it when it has two or more entries, and passes it to
	 * the adapter if initView has created one. Any exception is only printed, which leaves the
	 * list as far as it was filled.
	 */
	private void updateListData() {
		try {
			datas.clear();
			datas.addAll(NotifyManage.getNotifyManage().getListHistory());
			if (datas.size() > 1) {
				Collections.sort(datas, comparator);
			}
			if (adapter != null) {
				adapter.setData(datas);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the single registration in onCreateView.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView(View view) {
		historyListView = (PullToRefreshListView) view
				.findViewById(R.id.list_defence_area);
		// Pull-to-refresh is turned off, so the list refreshes only through onResume and the
		// broadcast.
		historyListView.setMode(PullToRefreshBase.Mode.DISABLED);
		historyListView.getRefreshableView().setDivider(
				getResources().getDrawable(R.color.color_home_line));
		historyListView.getRefreshableView().setDividerHeight(1);
		adapter = new HistoryAdapter(getActivity(), datas);
		historyListView.setAdapter(adapter);
	}

	@Override
	protected void initData() {
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constant.BROADCAST_LIST_HISTORY)) {
				// Removes the pending timeout first, so it can't later dismiss a dialog from a
				// newer request.
				handler.removeCallbacks(timeOut);
				if (!isDetached()) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				updateListData();
			}
		}
	};
}
