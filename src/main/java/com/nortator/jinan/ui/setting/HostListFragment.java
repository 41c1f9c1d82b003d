/*
 * The fragment shows the hosts from HostManage in a ListView and refreshes them on each resume. A
 * tap sends the chosen host to the hosting HostListActivity, which opens either the info page or
 * the unbind page. The choice depends on isChangeHost. Back finishes the whole activity.
 */
package com.nortator.jinan.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nortator.jinan.R;
import com.nortator.jinan.bena.Host;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.adapter.HostListAdapter;

/**
 * 主机列表
 * Lists the stored hosts. A tap opens the host's info page when changing hosts, otherwise its
 * unbind page.
 */
public class HostListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private HostListAdapter listAdapter;
    /**
     * Defaults to false, which means taps open the unbind page; the activity sets it before the
     * user taps.
     */
    private boolean isChangeHost;

    public void setIsChangeHost(boolean isChangeHost) {
        this.isChangeHost = isChangeHost;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.host_list_fragment, container, false);
    }

    @Override
    protected void initView(View view) {
        ListView listView = (ListView) view.findViewById(R.id.host_listview);
        // The adapter gets the same list that onItemClick indexes, so adapter positions match list
        // positions.
        listAdapter = new HostListAdapter(getActivity(), HostManage.getInstance().getHostList());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current host may have changed on the info page.
        listAdapter.setData(HostManage.getInstance().getHostList());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is read again at tap time, so the position is valid only while it matches what
        // the adapter last received.
        Host host = HostManage.getInstance().getHostList().get(position);
        if (isChangeHost) {
            ((HostListActivity) getActivity()).openHostInfoFg(host);
        } else {
            ((HostListActivity) getActivity()).openUnbindHostFg(host);
        }
    }

    @Override
    public boolean back() {
        // Finishes the activity instead of going back to an earlier fragment.
        getActivity().finish();
        return true;
    }
}
