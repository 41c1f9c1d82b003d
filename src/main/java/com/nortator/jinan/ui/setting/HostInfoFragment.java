/*
 * Shows one host's bind time, name and a QR code built from its MAC and the product id, and lets
 * the user make that host current. The host must be passed through setHost before initView, since
 * widgets are bound only when a host is set, and initData, run on every resume, fills them.
 * Switching sets the current host, sends the switch command with the host's mid and pid, and hides
 * the button.
 */
package com.nortator.jinan.ui.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.nortator.jinan.R;
import com.nortator.jinan.bena.Host;
import com.nortator.jinan.constant.Constant;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.adapter.HostListAdapter;
import com.nortator.jinan.utils.BitmapUtil;
import com.nortator.jinan.utils.ScreenUtils;
import com.nortator.jinan.utils.XlinkUtils;

/**
 * 主机界面
 */
public class HostInfoFragment extends BaseFragment {
    private View view;
    private TextView tvBindTime;
    private TextView tvHostName;
    private ImageView imgQrcode;
    private ListView listView;
    private HostListAdapter listAdapter;
    private Button btChangeHost;
    private Host host;
    public HostInfoFragment() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment is shown again.
        if (view == null) {
            view = inflater.inflate(R.layout.host_info_fragment, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        // A view may have only one parent, so the cached view is detached from the old container
        // before being returned.
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    protected void initView(View view) {
        if (host != null) {
            tvBindTime = (TextView) view.findViewById(R.id.tv_bind_time);
            tvHostName = (TextView) view.findViewById(R.id.tv_host_name);
            imgQrcode = (ImageView) view.findViewById(R.id.img_qrcode);
            btChangeHost = (Button) view.findViewById(R.id.bt_change_host);

            btChangeHost.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HostManage.getInstance().setCurrentHost(host);
                    CmdManage.getInstance().app_switch_machine(host.getXDevice().getMid(), host.getXDevice().getProductId());
                    XlinkUtils.shortTips(getString(R.string.change_host_success, host.getName()));
                    btChangeHost.setVisibility(View.GONE);
                }
            });
        }

    }

    @Override
    protected void initData() {
        // The pattern gives year, month and day with Chinese unit characters, then hour and
        // minute.
        tvBindTime.setText(getString(R.string.bind_host_time, host.getBindTime().format(
                "%Y年%m月%d日 %H:%M")));
        tvHostName.setText(host.getName());
        String macStr = getString(R.string.qrcode_format, host.getMacAddress(), Constant.PRODUCTID);
        Create2QR(macStr);
        // The switch button shows only when this host's MAC differs from the current one.
        if (!HostManage.getInstance().getCurrentMac().equals(host.getMacAddress())) {
            btChangeHost.setVisibility(View.VISIBLE);

        } else {
            btChangeHost.setVisibility(View.GONE);
        }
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
        Bitmap bitmap;
        try {
            // Sized to the screen width; an encoding failure leaves the previous image in place.
            bitmap = BitmapUtil.createQRCode(str, ScreenUtils.getScreenWidth(getActivity()));
            if (bitmap != null) {
                imgQrcode.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
        }
    }

    @Override
    public boolean back() {
        ((HostListActivity) getActivity()).openHostListFg(true);
        return false;
    }

}
