/*
 * Lists the devices from DeviceLocalManage in a pull-to-refresh list, sorted by ascending device
 * ID, and opens the detail page of a tapped device through the host CategoryDetectorActivity.
 * initView, reload and deviceUpdateView each fetch and re-sort the list again. The first two build
 * a new adapter, while deviceUpdateView passes the list to the existing one, so it needs initView
 * to have run first.
 */
package com.nortator.jinan.ui.defencearea;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nortator.jinan.R;
import com.nortator.jinan.bena.Device;
import com.nortator.jinan.manage.DeviceLocalManage;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.adapter.DetectorCategoryAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CategoryListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView detectorCategoryLv;
	private ArrayList<Device>  list;
	private DetectorCategoryAdapter adapter;
	/**
	 * Orders devices by ascending device ID. For IDs 7 and 3 the comparison returns 1, so the
	 * device with ID 3 comes first.
	 */
	private Comparator<Device> comparator = new Comparator<Device>() {

		@Override
		public int compare(Device lhs, Device rhs) {
			return lhs.getDeviceID() > rhs.getDeviceID() ? 1 : -1;
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_defence_home, container, false);
	}

	@Override
	protected void initView(View view) {
		detectorCategoryLv = (PullToRefreshListView) view.findViewById(R.id.list_defence_area);
		list = DeviceLocalManage.getInstance().getList();
		// Collections.sort reorders the list object returned by getList in place.
		Collections.sort(list, comparator);
		adapter = new DetectorCategoryAdapter(getActivity(), list);
		detectorCategoryLv.setAdapter(adapter);
		detectorCategoryLv.setOnItemClickListener(this);
	}


	@Override
	protected void initData() {
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onClick(View v) {
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes the rows each time the fragment becomes visible again.
		if (!hidden) {
			deviceUpdateView();
		}
	}
	/**
	 * Called by openCategoryListFg when this fragment already exists. It needs detectorCategoryLv,
	 * so initView must have run first.
	 */
	public void reload(){
		list = DeviceLocalManage.getInstance().getList();
		Collections.sort(list, comparator);
		adapter = new DetectorCategoryAdapter(getActivity(), list);
		detectorCategoryLv.setAdapter(adapter);
		detectorCategoryLv.setOnItemClickListener(this);
	}
	
	@Override
	public void deviceUpdateView() {
	// 防区列表刷新需要添加排序规则
		list = DeviceLocalManage.getInstance().getList();
		Collections.sort(list, comparator);
		adapter.setData(list);
	}
	@Override
	public boolean back() {
		// Going back from the list closes the whole host activity.
		getAct().finish();
		return true;
	}

	private CategoryDetectorActivity getAct() {
		// The cast fails if this fragment is hosted by any other activity.
		return (CategoryDetectorActivity) getActivity();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are offset by one for the pull-to-refresh header row, so position - 1 indexes
		// the sorted list. The tapped device is stored on the activity before the detail page opens.
		getAct().currentDevice = list.get(position - 1);
		getAct().openDetailDetectorFg();
	}
}
