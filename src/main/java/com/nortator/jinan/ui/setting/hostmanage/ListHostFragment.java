/*
 * Lists the account's hosts as swipeable rows, lets the user pick the current host or unbind one,
 * answers pending share offers, and adds hosts by QR scan. initData fetches the machine list and
 * rebuilds the HostManage and DeviceManage registries. ShowList then turns HostManage's hosts into
 * the subscribeUsersList rows the adapter draws, and fetches share offers. Switch and unbind
 * commands go out through the Netty service, and their replies come back as broadcasts to
 * UIMsgReceiver, which reloads through initData. The enclosing activity must be a
 * HostManageActivity, whose isChangeHost flag decides whether a tap picks a host or opens details.
 */
package com.nortator.jinan.ui.setting.hostmanage;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.bena.HistoryInfo;
import com.nortator.jinan.bena.Host;
import com.nortator.jinan.bena.HostPassword;
import com.nortator.jinan.bena.Share;
import com.nortator.jinan.bena.ShareBean;
import com.nortator.jinan.bena.SubscribeUsers;
import com.nortator.jinan.bena.XDevice;
import com.nortator.jinan.constant.Constant;
import com.nortator.jinan.http.HttpManage;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.DeviceManage;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.manage.NotifyManage;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.adapter.ListHostAdapter;
import com.nortator.jinan.ui.setting.AddHostActivity;
import com.nortator.jinan.ui.setting.CaptureActivity;
import com.nortator.jinan.ui.setting.HostManageActivity;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.view.CustomDialog;
import com.nortator.jinan.view.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ListHostFragment extends BaseFragment {
    /**
     * Request code for the scan started in openCaptureActivity; onActivityResult acts only on
     * results carrying it.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;

    /**
     * Inflated once and kept, so onCreateView returns the same view tree on each call.
     */
    private View view;
    private SwipeListView swipeListView;
    /**
     * Rows drawn by the adapter, one per host in HostManage order; initData clears it and ShowList
     * refills it, so a row position also indexes HostManage's host list.
     */
    private List<SubscribeUsers> subscribeUsersList = new ArrayList<SubscribeUsers>();

    private ListHostAdapter listHostAdapter;
    private Map<Integer, Integer> cancelIds = new HashMap<Integer, Integer>();
    /**
     * Mid and pid of the host last sent for unbinding, set by unsubscribeDevice and unsubscribe.
     */
    private String mid;
    private String pid;
    private UIMsgReceiver receiver;
    /**
     * Overlay with the add-host button, shown when the machine list request fails or returns no
     * machines.
     */
    private View layAddhostNotFund;
    private Button btAddHost;
    /**
     * Holds whichever prompt dialog is open; both prompt builders overwrite it, and their buttons
     * dismiss what it holds at click time.
     */
    CustomDialog dialog;
    /**
     * Progress dialog shown while an unbind request is pending, dismissed when a MachineUnBinding
     * reply arrives.
     */
    private Dialog unsubscribeDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view keeps the list and adapter bound to it when the fragment's view
        // is created again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_host_list, container, false);
        }
        // Android throws IllegalStateException when a view that still has a parent is added to a
        // new container, so the cached view is detached from its old parent first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    @Override
    protected void initView(View view) {
        layAddhostNotFund = view.findViewById(R.id.lay_addhost_not_fund);
        // Setting even a null listener marks the overlay clickable, so taps on it are consumed
        // instead of reaching the list beneath.
        layAddhostNotFund.setOnClickListener(null);
        btAddHost = ((Button) view.findViewById(R.id.bt_add_host));
        btAddHost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCaptureActivity();
            }
        });

        swipeListView = (SwipeListView) view.findViewById(R.id.admin_user_listView);
        swipeListView.setDividerHeight(0);

        // The adapter gets the same list instance that initData clears and ShowList fills; later
        // setData calls pass it back after each change.
        listHostAdapter = new ListHostAdapter(getActivity(), subscribeUsersList);
        listHostAdapter.setRightClickedListener(new ListHostAdapter.RightClickedListener() {

            @Override
            public void onRightClicked(int pisition) {
                // The row's deviceId finds the Host. A non-admin host gets the remove-share prompt
                // and an admin host the delete-share prompt, and showUnSubDialg later branches on
                // which prompt id it was given.
                final Host currentHost = HostManage.getInstance().getHost(subscribeUsersList.get(pisition).deviceId);

                if (!currentHost.isAdmin()) {//普通用户删除共享
                    showUnSubDialg(currentHost, R.string.sure_delete_share_user);
                } else {
                    showUnSubDialg(currentHost, R.string.sure_delete_share);
                }
            }
        });

        swipeListView.setAdapter(listHostAdapter);
        swipeListView.setTouchEnabled(true);
        // Width of the area revealed by swiping a row, given as 80 in dip units and converted
        // before use.
        swipeListView.setRightViewWidth((int) XlinkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.0F));

        swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In change-host mode the tap indexes HostManage's list directly, which lines up
                // with the rows because ShowList builds them in that order; otherwise only admin
                // rows open details.
                if (getAct().isChangeHost) {
                    HostManage.getInstance().setCurrentHost(HostManage.getInstance().getHostList().get(position));

                    final Host hostInfo = HostManage.getInstance().getHostList().get(position);
                    // The switch command goes out only when the Netty service exists and reports a
                    // heartbeat; otherwise the host is only made current locally. The reply
                    // arrives as an AppSwitchMachine broadcast that reloads the list.
                    if (MyApp.getApp().getNettyService() != null && MyApp.getApp().getNettyService().getIsHeartbeat()) {
                        if (hostInfo != null) {
                            CmdManage.getInstance().app_switch_machine(hostInfo.getXDevice().getMid(), hostInfo.getXDevice().getProductId());
                        }
                    }
                } else {
                    if (subscribeUsersList.get(position).isAdmin) {
                        //只有管理员点击才显示详情
                        getAct().openAdminFragment(subscribeUsersList.get(position));
                    }
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new receiver is created and registered each time the fragment is created; onDestroy
        // unregisters it, so an unbind reply that comes while the screen is stopped is not lost.
        receiver = new UIMsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nortator.NETTY_SERVICE_MSG");
        // From TIRAMISU on, the flag overload is used and RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering to this receiver; older versions lack that overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void initData() {
        // ShowList appends without clearing, so clearing here is what keeps rows from doubling on
        // each reload.
        subscribeUsersList.clear();

        // The loading dialog is hidden first thing in both callbacks.
        MyApp.getApp().showLodingDialog();
        HttpManage.getInstance().getMachineList(new HttpManage.ResultCallback<JsonObject>() {
            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                MyApp.getApp().hideLodingDialog();
                // On failure the overlay covers the list and ShowList is not called, so the rows
                // stay cleared and no share offers are fetched.
                layAddhostNotFund.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int status, JsonObject response) {
                MyApp.getApp().hideLodingDialog();

                // Any status other than 200 skips the rebuild, and ShowList then lists whatever
                // HostManage already holds.
                if (status == 200) {
                    JsonArray machineList = response.getAsJsonArray("list");
                    // An empty list shows the overlay but leaves HostManage and DeviceManage
                    // untouched.
                    if (machineList.size() > 0) {

                        layAddhostNotFund.setVisibility(View.GONE);
                        // Both registries are emptied before the loop, so hosts no longer returned
                        // by the server do not remain.
                        HostManage.getInstance().clearAllDevice();
                        DeviceManage.getInstance().clearAllDevice();

                        for (JsonElement je : machineList) {
                            JsonObject machine = je.getAsJsonObject();

                            // Mid and pid together give the MAC through XlinkUtils.getMac, which
                            // becomes both the device's MAC address and the host's display name.
                            String mid = machine.get("mac").getAsString();
                            String pid = machine.get("productId").getAsString();

                            XDevice xDevice = new XDevice();
                            xDevice.setMacAddress(XlinkUtils.getMac(mid, pid));
                            xDevice.setMid(mid);
                            xDevice.setProductId(pid);
                            xDevice.setDeviceId(machine.get("deviceId").getAsInt());

                            Host host = new Host(xDevice);

                            HostPassword hostPassword = new HostPassword();
                            hostPassword.setMac(XlinkUtils.getMac(mid, pid));
                            hostPassword.setAccessKey(0);

                            host.setName(xDevice.getMacAddress());
                            host.setAdmin(machine.get("isadmin").getAsBoolean());//是否是管理员
                            // Bind time is set to the moment of loading, not to a value from the
                            // response.
                            host.getBindTime().setToNow();

                            HostManage.getInstance().addHost(host);

                            //设置当前绑定
                            if (machine.get("iscurrent").getAsBoolean()) {
                                // If several machines are flagged current, each later one replaces
                                // the earlier, so the last flagged in list order ends as current.
                                HostManage.getInstance().setCurrentHost(host);
                            }
                        }
                        // Runs after all hosts are added, so it sees the complete registry.
                        MyApp.getApp().checkCurrentHost();
                    } else {
                        layAddhostNotFund.setVisibility(View.VISIBLE);
                    }
                }

                // Reached for every status passed to onSuccess, so rows are redrawn and share
                // offers fetched even when the rebuild was skipped.
                ShowList();
            }
        });
    }

    /**
     * Appends one row per host in HostManage order, hands the list to the adapter, then fetches
     * share offers. It relies on the list starting empty: two hosts yield two rows only after
     * initData has cleared it.
     */
    public void ShowList() {
        if (HostManage.getInstance().getHostSize() > 0) {

            for (int i = 0; i < HostManage.getInstance().getHostList().size(); i++) {
                Host host = HostManage.getInstance().getHostList().get(i);
                SubscribeUsers subscribeUsers = new SubscribeUsers();
                subscribeUsers.deviceId = host.getXDevice().getDeviceId();
                subscribeUsers.mac = host.getMacAddress();
                subscribeUsers.mid = host.getXDevice().getMid();
                subscribeUsers.pid = host.getXDevice().getProductId();
                subscribeUsers.isAdmin = host.isAdmin();
                subscribeUsersList.add(subscribeUsers);

            }

            // setData runs in both branches, so with no hosts the adapter is still refreshed and
            // drops rows from an earlier load.
            listHostAdapter.setData(subscribeUsersList);

        } else {
            listHostAdapter.setData(subscribeUsersList);
        }

        //获取分享列表
        MyApp.getApp().showLodingDialog();
        HttpManage.getInstance().getShareList(new HttpManage.ResultCallback<ShareBean>() {
            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                MyApp.getApp().hideLodingDialog();
            }

            @Override
            public void onSuccess(int status, ShareBean response) {
                MyApp.getApp().hideLodingDialog();
                // A null data object shows nothing. Each share whose status is 0 opens an offer
                // dialog; statuses 1, 3 and any other value are passed over.
                if (response.getData() != null) {
                    for (int i = 0; i < response.getData().shareList.size(); i++) {
                        final Share share = response.getData().shareList.get(i);
                        switch (share.getStatus()) {
                            case 0:
                                showShareMeDialg(share);
                                break;
                            case 1:
                                break;
                            case 3:
                                break;
                        }
                    }
                }
            }
        });
    }


    @Override
    public void doneClick(View v) {
        super.doneClick(v);

        // Any swiped-open row is closed before swiping is turned off, so no row is left showing
        // its delete button in change-host mode.
        if (getAct().isChangeHost) {
            swipeListView.hiddenRight();
        }

        swipeListView.setTouchEnabled(!getAct().isChangeHost);
        listHostAdapter.setChangeHostMode(getAct().isChangeHost);
        // Passing the same list makes the adapter redraw every row in its new mode.
        listHostAdapter.setData(subscribeUsersList);

    }

    @Override
    public boolean back() {

        //如果触发了绑定的就刷新设备列表。
        if (HostManage.getInstance().getCurrentHost() != null && (getAct().host == null || (getAct().host != null && !getAct().host.equals(HostManage.getInstance().getCurrentHost())))) {
            // Runs when a current host exists and either the activity held no host or held one
            // that differs by Host.equals. Example: activity host A and current B clears devices
            // and broadcasts; current A, or no current host, does neither.
            DeviceManage.getInstance().clearAllDevice();
            getAct().sendBroadcast(new Intent().setAction(Constant.BROADCAST_UPDATE_HOST));
        }

        // The activity is finished before super.back runs, and super.back's value is returned to
        // the caller.
        getAct().finish();
        return super.back();
    }

    /**
     * The cast holds only while this fragment sits in a HostManageActivity; isChangeHost, host and
     * openAdminFragment are all reached through it.
     */
    private HostManageActivity getAct() {
        return (HostManageActivity) getActivity();
    }

    private void showShareMeDialg(final Share share) {
        // The buttons dismiss whatever dialog the field holds, so one offer shows at a time: the
        // one before is closed here and asked again on the next reload.
        if (dialog != null) dialog.dismiss();
        dialog = CustomDialog.createErrorDialog(getAct(), this.getString(R.string.prompt_title),
                this.getString(R.string.account_share_me_tips, share.getFromemail()), this.getString(R.string.account_deny_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deny sends only the share id; accept passes the whole share so its
                        // emails can go into the history entry.
                        dialog.dismiss();
                        denyShare(share.getId());
                    }
                },
                this.getString(R.string.account_accept_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        acceptShare(share);
                    }
                });
        dialog.show();
    }

    /**
     * Builds a cancel-or-confirm prompt in which prompt serves both as the message and as the
     * branch key on confirm.
     */
    private void showUnSubDialg(final Host currentHost, final int prompt) {
        dialog = CustomDialog.createErrorDialog(getAct(), this.getString(R.string.prompt_title),
                this.getString(prompt), this.getString(R.string.cancel_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                },
                this.getString(R.string.definite_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        final XDevice xDevice = currentHost.getXDevice();

                        // The host leaves HostManage before the unbind request is sent; the reload
                        // triggered by the reply rebuilds the registry from the server either way.
                        HostManage.getInstance().removeHost(XlinkUtils.getMac(xDevice.getMid(), xDevice.getProductId()));

                        // Only the sure_delete_share prompt, the admin case, goes to
                        // unsubscribeDevice; both paths send the same unbind command.
                        if (prompt == R.string.sure_delete_share) {
                            unsubscribeDevice(currentHost);
                        } else {
                            unsubscribe(currentHost);
                        }
                    }
                });
        dialog.show();
    }


    private void denyShare(final String inviteCode) {
        // Failures are dropped without a message; a toast appears only when the server answers
        // 200.
        HttpManage.getInstance().denyShare(inviteCode, new HttpManage.ResultCallback<String>() {
            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
            }

            @Override
            public void onSuccess(int status, String response) {
                if (status == 200) {
                    Toast.makeText(getActivity(), R.string.account_share_deny_ok, Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    private void acceptShare(final Share share) {
        // onSuccess does not check status, so any status it receives adds the history entry and
        // reloads.
        HttpManage.getInstance().acceptShare(share.getId(), new HttpManage.ResultCallback<String>() {
            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                // Shows only the numeric error code followed by a space.
                Toast.makeText(getActivity(), error.getCode() + " ", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int status, String response) {

                //通知列表加一条记录
                NotifyManage.getNotifyManage().addHistory(new HistoryInfo("",
                        getString(R.string.authorization_to, share.getFromemail(), share.getEmail()),
                        "", System.currentTimeMillis()));

                // Reloading through initData runs ShowList again, which redraws the rows and
                // fetches share offers anew.
                initData();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver created in onCreate.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * 消息接收
     */
    public class UIMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only NETTY_SERVICE_MSG intents are handled, and their extras must carry an action
            // string, since both checks call equals on it.
            String action = intent.getAction();

            if ("com.nortator.NETTY_SERVICE_MSG".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle.getString("action").equals("AppSwitchMachine")) {
                    byte status = bundle.getByte("data");
                    // Statuses 0, 15 and 16 each hide the loading dialog and reload; any other
                    // status byte leaves the screen as it is.
                    if (status == 0) {
                        MyApp.getApp().hideLodingDialog();
                        initData();
                    } else if (status == 15) {
                        MyApp.getApp().hideLodingDialog();
                        initData();
                    } else if (status == 16) {
                        MyApp.getApp().hideLodingDialog();
                        initData();
                    }
                }

                if (bundle.getString("action").equals("MachineUnBinding")) {
                    // The unbind progress dialog closes on any unbind reply, success or not.
                    if (unsubscribeDialog != null && unsubscribeDialog.isShowing()) {
                        unsubscribeDialog.dismiss();
                    }

                    // Only the exact string ok counts as success; anything else shows the error
                    // tip with the reply's msg, and both paths reload.
                    if (bundle.getString("status").equals("ok")) {
                        XlinkUtils.shortTips(getString(R.string.unbind_host_success));
                        initData();
                    } else {
                        XlinkUtils.shortTips(getString(R.string.unbind_host_error, bundle.getString("msg")));
                        initData();
                    }
                }
            }
        }
    }

    /**
     * Shows the progress dialog, records mid and pid, and sends MachineUnBinding only when the
     * Netty service exists; the reply comes back through UIMsgReceiver.
     */
    private void unsubscribeDevice(Host currentHost) {
        showUnsubscribeDialog();
        XDevice xDevice = currentHost.getXDevice();
        mid = xDevice.getMid();
        pid = xDevice.getProductId();
        if (MyApp.getApp().getNettyService() != null)
            ((MyApp) getActivity().getApplication()).getNettyService().MachineUnBinding(xDevice.getMid(), xDevice.getProductId());
    }

    /**
     * Same steps as unsubscribeDevice, reached from the non-admin prompt.
     */
    private void unsubscribe(Host currentHost) {
        showUnsubscribeDialog();
        XDevice xDevice = currentHost.getXDevice();
        mid = xDevice.getMid();
        pid = xDevice.getProductId();
        if (MyApp.getApp().getNettyService() != null)
            ((MyApp) getActivity().getApplication()).getNettyService().MachineUnBinding(xDevice.getMid(), xDevice.getProductId());
    }


    public void showUnsubscribeDialog() {
        // Created on first use and reused, so it is the same instance the receiver checks and
        // dismisses.
        if (unsubscribeDialog == null) {
            unsubscribeDialog = CustomDialog.createProgressDialog(getActivity(), getString(R.string.unbind_host_ing));
        }
        unsubscribeDialog.show();
    }


    //跳转到二维码扫描界面
    private void openCaptureActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CaptureActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if CaptureActivity is already in the task, the activities
        // above it are closed instead of a second copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // Only RESULT_OK is acted on, and data is then expected to carry the scan text
                // under result.
                if (resultCode == getActivity().RESULT_OK) {
                    //获取解析结果
                    String result = data.getStringExtra("result");

                    Bundle bs = new Bundle();
                    // The scanned text is handed to AddHostActivity unchanged under the
                    // MAC_PID_STR key.
                    bs.putString("MAC_PID_STR", result);
                    openActivity(AddHostActivity.class, bs);
                }
                break;
        }
    }
}
