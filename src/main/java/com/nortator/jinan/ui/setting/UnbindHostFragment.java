/*
 * Shows a bound device's details and lets the user unbind it. The host is handed in through
 * setHost, and initView wires the unbind button only when a host is present. initData runs again
 * on every resume and fills in the bind time, the name and a QR code built from the host's MAC
 * address and the product id. Unbinding asks for confirmation, registers a broadcast receiver,
 * shows the app-wide loading dialog and sends the unbind request through the network service. The
 * receiver matches the reply, updates the stored host list and closes the activity, or shows an
 * error toast.
 */
package com.nortator.jinan.ui.setting;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.bena.Host;
import com.nortator.jinan.bena.XDevice;
import com.nortator.jinan.constant.Constant;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.adapter.HostListAdapter;
import com.nortator.jinan.utils.BitmapUtil;
import com.nortator.jinan.utils.ScreenUtils;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.view.CustomDialog;

import java.util.ArrayList;

/**
 * 解绑定热点Fragment
 */
public class UnbindHostFragment extends BaseFragment {
    /**
     * Must be set through setHost before the views are set up; initData reads it without a null
     * check.
     */
    private Host host;
    private ImageView imgQrcode;
    private TextView tvBindTime, tvHostName;
    private Button btUnbindHost;
    private ListView listView;
    private HostListAdapter listAdapter;
    /**
     * Created for each unbind request and cleared in onDestroy after it is unregistered.
     */
    private UIMsgReceiver mReceiver;
    private Dialog unsubscribeDialog, definiteDlg;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is created again; it is first
        // detached from any previous parent, because a view can have only one parent and adding it
        // again would throw.
        if (view == null)
            view = inflater.inflate(R.layout.host_info_fragment, container, false);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
            parent.removeView(view);
        return view;
    }

    @Override
    protected void initView(View view) {

        // With no host, no fields are looked up and no click handler is set.
        if (host != null) {
            tvBindTime = (TextView) view.findViewById(R.id.tv_bind_time);
            tvHostName = (TextView) view.findViewById(R.id.tv_host_name);
            imgQrcode = (ImageView) view.findViewById(R.id.img_qrcode);
            btUnbindHost = (Button) view.findViewById(R.id.bt_unbind_host);
            btUnbindHost.setVisibility(View.VISIBLE);
            btUnbindHost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    definiteDlg = CustomDialog.createErrorDialog(getActivity(), getString(R.string.prompt_title), getString(R.string.definite_unbind_host), getString(R.string.definite_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            definiteDlg.dismiss();
                            unsubscribeDevice();
                        }
                    }, getString(R.string.cancel_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            definiteDlg.dismiss();
                        }
                    });
                    definiteDlg.show();
                }
            });
        }
    }

    @Override
    protected void initData() {
        // Also runs from onResume, so it relies on the fields found in initView and on host being
        // non-null.
        tvBindTime.setText(getString(R.string.bind_host_time, host.getBindTime().format("%Y年%m月%d日 %H:%M")));
        tvHostName.setText(host.getName());
        // The QR payload is the qrcode_format string filled with the MAC address and the fixed
        // product id.
        String qrStr = getString(R.string.qrcode_format, host.getMacAddress(), Constant.PRODUCTID);
        Create2QR(qrStr);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    public void setHost(Host host) {
        this.host = host;
    }

    public void Create2QR(String str) {
        try {
            // The bitmap is sized to the screen width; on a WriterException nothing is set and the
            // previous image stays.
            Bitmap bitmap = BitmapUtil.createQRCode(str, ScreenUtils.getScreenWidth(getActivity()));
            if (bitmap != null)
                imgQrcode.setImageBitmap(bitmap);
        } catch (WriterException e) {

        }
    }

    @Override
    public boolean back() {
        ((HostListActivity) getActivity()).openHostListFg(false);
        // Asks the host activity to switch back to its list view, then returns false.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver exists only after an unbind request; it stays while the screen is stopped so
        // the reply is not lost. Clearing it avoids unregistering twice and keeps it from outliving
        // the fragment.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }


    /**
     * 解除设备订阅
     */
    private void unsubscribeDevice() {
        XDevice xDevice = host.getXDevice();
        // The receiver keeps the machine and product ids so it can rebuild the MAC address when
        // the reply arrives.
        mReceiver = new UIMsgReceiver(xDevice.getMid(), xDevice.getProductId());
        IntentFilter filter = new IntentFilter("com.nortator.NETTY_SERVICE_MSG");
        // From Android 13 the not-exported flag is passed, so only broadcasts from this app reach
        // the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReceiver, filter);
        }
        MyApp.getApp().showLodingDialog();
        // If there is no running service, no request is sent.
        if (MyApp.getApp().getNettyService() != null)
            ((MyApp) getActivity().getApplication()).getNettyService().MachineUnBinding(xDevice.getMid(), xDevice.getProductId());
    }

    /**
     * 显示解除订阅中dialog
     */
    public void showUnsubscribeDialog() {
        // Created once and reused on later calls.
        if (unsubscribeDialog == null)
            unsubscribeDialog = CustomDialog.createProgressDialog(getActivity(), getString(R.string.unbind_host_ing));
        unsubscribeDialog.show();
    }

    public class UIMsgReceiver extends BroadcastReceiver {
        private String mid;
        private String pid;

        public UIMsgReceiver(String machineId, String productId) {
            mid = machineId;
            pid = productId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //接收Service发回的广播，刷新界面
            if ("com.nortator.NETTY_SERVICE_MSG".equals(action)) {
                Bundle bundle = intent.getExtras();
                // Only MachineUnBinding replies are handled; other messages on the same action are
                // ignored and the receiver stays registered.
                if (bundle.getString("action").equals("MachineUnBinding")) {
                    MyApp.getApp().hideLodingDialog();

                    String msg = bundle.getString("msg");
                    if (bundle.getString("status").equals("ok")) {
                        // Compared before removeHost runs, so the check uses the current MAC
                        // address as it stood before this host left the list.
                        boolean isCurrent = HostManage.getInstance().getCurrentMac().equals(XlinkUtils.getMac(mid, pid));    //当前热点
                        HostManage.getInstance().removeHost(XlinkUtils.getMac(mid, pid));

                        ArrayList<Host> list = HostManage.getInstance().getHostList();
                        // If the removed host was the current one, the first remaining host
                        // becomes current; when none remain, no new current host is chosen here.
                        if (isCurrent && list.size() > 0) {
                            Host currentHost = list.get(0);
                            HostManage.getInstance().setCurrentHost(currentHost);
                        }
                        // Success closes the whole activity; failure keeps it open and shows the
                        // returned msg in a toast.
                        getActivity().finish();
                    } else
                        XlinkUtils.shortTips(getString(R.string.unbind_host_error, msg));
                }
            }
        }
    }
}
