/*
 * Shows and edits one detector, the hosting CategoryDetectorActivity's currentDevice: its name, an
 * alarm category picked from def_array through a wheel popup, and five on/off switches that each
 * map to one bit of the device flag byte. Each user change edits currentDevice in place, shows the
 * loading dialog and sends the whole device through CmdManage.setDeviceInfo. On every resume the
 * fragment registers UIMsgReceiver and requests fresh device info. Replies update DeviceManage
 * and, for endpoint id 16, also replace currentDevice and redraw through initData. initData picks
 * the visible rows by device type and then syncs the widgets in updateStatus.
 */
package com.nortator.jinan.ui.defencearea;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.bena.Device;
import com.nortator.jinan.constant.CmdConstant;
import com.nortator.jinan.constant.Constant;
import com.nortator.jinan.iotnetty.datagram.EndpointDataInfo;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.DeviceManage;
import com.nortator.jinan.manage.PacketListener;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.adapter.StringsWheelAdapter;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.view.CustomDialog;
import com.nortator.jinan.view.PopSelectWind;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 层级关系，category->DetailDetectorFragment
 */

public class DetailDetectorFragment extends BaseFragment implements View.OnClickListener {

    private CheckBox warn_switch;   //告警开关
    private CheckBox check_door_switch; // 查看门开关
    private CheckBox check_door_bell_switch; //查看门铃开关
    private CheckBox add_linkage_switch; // 添加联动开关
    private CheckBox check_my_defencearea_switch; // 查看我的防区开关

    private TextView detector_name;
    private TextView warn_name_tv;
    private View warn_layout;
    private View delay_layout;
    private View name_layout;
    private View rootView;
    private View check_door_layout;
    private View check_doorbell_layout;
    private View linkage_layout;
    private View my_defencearea_layout;
    private Dialog dialog;

    /**
     * Alarm category labels from def_array. A device's controlRight byte is used directly as the
     * index, so controlRight 2 shows defenceLines[2]. The array must be loaded before
     * initPopSelectWind builds its adapter from it.
     */
    String[] defenceLines;

    // 选择窗口的帮助类
    private PopSelectWind popSelectWind;

    private UIMsgReceiver receiver;

    private IntentFilter intentFilter = new IntentFilter(
            Constant.BROADCAST_DELETE_DEVICE);

    /**
     * Serialises the two reply branches in UIMsgReceiver that rebuild a Device from a packet and
     * write it to DeviceManage.
     */
    private Lock lock = new ReentrantLock();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so later calls return the same
        // hierarchy instead of inflating again. The label array is still reloaded on each call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_detail_detector, container, false);
        }
        defenceLines = getActivity().getResources().getStringArray(
                R.array.def_array);// 防区类别
        return rootView;
    }

    @Override
    protected void initView(View v) {
        detector_name = (TextView) v.findViewById(R.id.detector_name);
        warn_switch = (CheckBox) v.findViewById(R.id.warn_switch);
        check_door_switch = (CheckBox) v.findViewById(R.id.check_door_switch);
        check_door_bell_switch = (CheckBox) v.findViewById(R.id.check_doorbell_switch);
        add_linkage_switch = (CheckBox) v.findViewById(R.id.add_linkage_switch);
        check_my_defencearea_switch = (CheckBox) v.findViewById(R.id.check_my_defencearea_switch);
        // These four switches get the shared listener here; the doorbell switch is wired later, in
        // updateStatus.
        warn_switch.setOnCheckedChangeListener(checkedChangeListener);
        check_door_switch.setOnCheckedChangeListener(checkedChangeListener);
        add_linkage_switch.setOnCheckedChangeListener(checkedChangeListener);
        check_my_defencearea_switch.setOnCheckedChangeListener(checkedChangeListener);

        warn_name_tv = (TextView) v.findViewById(R.id.warn_name_tv);
        warn_layout = v.findViewById(R.id.warn_layout);
        warn_layout.setOnClickListener(this);
        delay_layout = v.findViewById(R.id.delay_layout);
        check_door_layout = v.findViewById(R.id.check_door_layout);
        check_doorbell_layout = v.findViewById(R.id.check_doorbell_layout);
        my_defencearea_layout = v.findViewById(R.id.my_defencearea_layout);
        linkage_layout = v.findViewById(R.id.linkage_layout);
        name_layout = v.findViewById(R.id.name_layout);
        name_layout.setOnClickListener(this);

        // The popup is built once here, and initPopSelectWind reads currentDevice, so the host
        // must already have a non-null currentDevice at this point.
        popSelectWind = new PopSelectWind(getAct());
        initPopSelectWind();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-reads currentDevice whenever the fragment is shown again, so an edit made on another
        // screen, such as a new name, appears without a new request.
        if (!hidden)
            initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_layout:
                getAct().openDeviceNameFg();
                break;

            case R.id.warn_layout:
                // Moves the wheel to the device's stored category before showing, so the popup
                // opens on the current value rather than on the last scrolled item.
                popSelectWind.setCurrent(getAct().currentDevice.getControlRight());
                popSelectWind.show(rootView);
                break;
        }

    }

    /**
     * Shared by all switches. Each case sets one bit of the device flag: warn 0, linkage 1, door
     * 2, doorbell 3, my defence area 4, the same bits updateStatus reads. For example, flag 0x01
     * with the door switch turned on becomes 0x05. The bit is written into currentDevice before
     * any reply confirms it.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
                if (getAct().currentDevice == null) {
                    XlinkUtils.shortTips("currentDevice is null");
                    return;
                }
                Device commonDevice = getAct().currentDevice;
                byte temp;
                if (commonDevice != null) {
                    switch (buttonView.getId()) {
                        case R.id.warn_switch:// 告警开关
                            temp = commonDevice.getDeviceFlag();
                            temp = XlinkUtils.setByteBit(0, temp, isChecked);
                            commonDevice.setDeviceFlag(temp);
                            break;

                        case R.id.check_door_switch:// 查看门开关
                            temp = commonDevice.getDeviceFlag();
                            temp = XlinkUtils.setByteBit(2, temp, isChecked);
                            commonDevice.setDeviceFlag(temp);
                            break;

                        case R.id.check_doorbell_switch:// 查看门铃开关
                            temp = commonDevice.getDeviceFlag();
                            temp = XlinkUtils.setByteBit(3, temp, isChecked);
                            commonDevice.setDeviceFlag(temp);
                            break;

                        case R.id.check_my_defencearea_switch:// 查看我的防区开关
                            temp = commonDevice.getDeviceFlag();
                            temp = XlinkUtils.setByteBit(4, temp, isChecked);
                            commonDevice.setDeviceFlag(temp);
                            break;

                        case R.id.add_linkage_switch:// 添加联动开关
                            temp = commonDevice.getDeviceFlag();
                            temp = XlinkUtils.setByteBit(1, temp, isChecked);
                            commonDevice.setDeviceFlag(temp);
                            break;
                        default:
                            break;
                    }

                    // Any change, even from an id not listed above, sends the full device. The
                    // loading dialog stays up until UIMsgReceiver hides it on a reply.
                    MyApp.getApp().showLodingDialog();
                    CmdManage.getInstance().setDeviceInfo(commonDevice);
                }
        }
    };

    private void initPopSelectWind() {
        popSelectWind.setTitle(getString(R.string.warn_text));
        popSelectWind.setVisibleItems(3);
        popSelectWind.setAdapter(new StringsWheelAdapter(defenceLines));
        popSelectWind.setCyclic(false);
        popSelectWind.setCurrent(getAct().currentDevice.getControlRight());

        // On confirm, controlRight becomes the chosen index and the device is sent even when the
        // index did not change. The label is updated at once from defenceLines[value], without
        // waiting for the reply.
        popSelectWind.setOnSelectDoneListener(new PopSelectWind.OnSelectDoneListener() {
            @Override
            public void onDone(int value) {
                if (getAct().currentDevice == null) {
                    XlinkUtils.shortTips("currentDevice is null");
                    return;
                }
                Device commonDevice = getAct().currentDevice;
                if (commonDevice != null) {
                    if (getAct().currentDevice.getControlRight() != value) {
                        commonDevice.setControlRight((byte) value);
                    }
                    MyApp.getApp().showLodingDialog();
                    CmdManage.getInstance().setDeviceInfo(commonDevice);
                    warn_name_tv.setText(defenceLines[value]);
                }
            }
        });
    }

    private PacketListener listener = new PacketListener() {

        @Override
        public void onReceive(int status) {
        }
    };

    /**
     * This fragment only works inside CategoryDetectorActivity, whose currentDevice field is the
     * state it shares with ModifyDeviceName.
     */
    private CategoryDetectorActivity getAct() {
        return (CategoryDetectorActivity) getActivity();
    }

    @Override
    public boolean back() {

        // Leaving this screen closes the whole activity, and false is returned after finish.
        getAct().finish();
        return false;
    }

    @Override
    protected void initData() {
        detector_name.setText(getAct().currentDevice.getName());
        // Panic detectors, remote controls, RFID keypads and doorbells have no alarm, delay,
        // linkage, my-defence-area or doorbell rows; every other type shows all of them.
        if (getAct().currentDevice.getDeviceType() == CmdConstant.DeviceTypeEnum.TYPE_PANIC_DETECTOR.Type
                || getAct().currentDevice.getDeviceType() == CmdConstant.DeviceTypeEnum.TYPE_REMOTE_CONTROL.Type
                || getAct().currentDevice.getDeviceType() == CmdConstant.DeviceTypeEnum.TYPE_RFID_KEYPAD.Type
                || getAct().currentDevice.getDeviceType() == CmdConstant.DeviceTypeEnum.TYPE_DOORBELL.Type) {
            warn_layout.setVisibility(View.GONE);
            delay_layout.setVisibility(View.GONE);
            linkage_layout.setVisibility(View.GONE);
            my_defencearea_layout.setVisibility(View.GONE);
            check_doorbell_layout.setVisibility(View.GONE);
        } else {
            warn_layout.setVisibility(View.VISIBLE);
            delay_layout.setVisibility(View.VISIBLE);
            linkage_layout.setVisibility(View.VISIBLE);
            my_defencearea_layout.setVisibility(View.VISIBLE);
            check_doorbell_layout.setVisibility(View.VISIBLE);
        }
        // Only door detectors show the door row, whatever the result of the check above.
        if (getAct().currentDevice.getDeviceType() == CmdConstant.DeviceTypeEnum.TYPE_DOOR_DETECTOR.Type) {
            check_door_layout.setVisibility(View.VISIBLE);
        } else {
            check_door_layout.setVisibility(View.GONE);
        }
        // Runs last, so the switches and the label match the device after the visibility is set.
        updateStatus();
    }

    /**
     * 更新告警等开关相应数据
     */
    private void updateStatus() {
        // Each switch below is set with its listener detached, so that loading the stored bits
        // does not fire checkedChangeListener and send a set command back to the device. The
        // listener is reattached right after. controlRight must also be a valid index into
        // defenceLines.
        if (getAct().currentDevice != null) {

            popSelectWind.setCurrent(getAct().currentDevice.getControlRight());
            warn_name_tv.setText(defenceLines[getAct().currentDevice
                    .getControlRight()]);

            // 告警开关
            warn_switch.setOnCheckedChangeListener(null);
            warn_switch.setChecked(XlinkUtils.readFlagsBit(getAct().currentDevice.getDeviceFlag(), 0));
            warn_switch.setOnCheckedChangeListener(checkedChangeListener);
            // 添加联动开关
            add_linkage_switch.setOnCheckedChangeListener(null);
            add_linkage_switch.setChecked(XlinkUtils.readFlagsBit(
                    getAct().currentDevice.getDeviceFlag(), 1));
            add_linkage_switch.setOnCheckedChangeListener(checkedChangeListener);
            // 查看门开关
            check_door_switch.setOnCheckedChangeListener(null);
            check_door_switch.setChecked(XlinkUtils.readFlagsBit(getAct().currentDevice.getDeviceFlag(), 2));
            check_door_switch.setOnCheckedChangeListener(checkedChangeListener);
            // 查看门铃开关
            check_door_bell_switch.setOnCheckedChangeListener(null);
            check_door_bell_switch.setChecked(XlinkUtils.readFlagsBit(
                    getAct().currentDevice.getDeviceFlag(), 3));
            check_door_bell_switch.setOnCheckedChangeListener(checkedChangeListener);
            // 看我的防区开关
            check_my_defencearea_switch.setOnCheckedChangeListener(null);
            check_my_defencearea_switch.setChecked(XlinkUtils.readFlagsBit(
                    getAct().currentDevice.getDeviceFlag(), 4));
            check_my_defencearea_switch.setOnCheckedChangeListener(checkedChangeListener);
        }
    }

    private void showDeleteStatusDialog(int status) {
        // Any open dialog is closed first so that only one prompt shows at a time. Status 0 means
        // success, and confirming returns to the category list; any other status shows a failure
        // prompt that only closes.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (status == 0) {// 成功
            dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.prompt_title),
                    getString(R.string.delete_device_succ), getString(R.string.definite_text), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            getAct().openCategoryListFg();
                        }
                    }, "", null);

        } else {
            dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.prompt_title),
                    getString(R.string.delete_device_fail), getString(R.string.definite_text), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, "", null);

        }
        dialog.show();
    }

    /**
     * A new receiver is registered on every resume and unregistered in onPause. The fresh device
     * info request shows the loading dialog until a reply hides it.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(
                "com.nortator.NETTY_SERVICE_MSG");
        receiver = new UIMsgReceiver();
        // From API 33 an export flag is passed; RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getAct().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getAct().registerReceiver(receiver, intentFilter);
        }

        // The reply comes back through the receiver registered just above, which is why
        // registration happens before the request.
        CmdManage.getInstance().getDeviceInfo(getAct().currentDevice.getDeviceID());
        MyApp.getApp().showLodingDialog();
    }

    @Override
    public void onPause() {
        // Removes the receiver created in the matching onResume, so replies that arrive while the
        // fragment is paused are not handled here.
        super.onPause();
        // 取消注册广播接收者
        getAct().unregisterReceiver(receiver);

    }

    /**
     * Handles replies relayed as broadcasts that carry an action, a status and a serialized
     * EndpointDataInfo in their extras.
     */
    public class UIMsgReceiver extends BroadcastReceiver {

        private int deviceSize = 0;
        private int currentDeviceIndex = 0;
        private byte[] deviceValue = new byte[]{};

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.nortator.NETTY_SERVICE_MSG".equals(action)) {
                Bundle bundle = intent.getExtras();
                // Replies to both get and set requests are handled. A non-"ok" status only hides the
                // loading dialog.
                if (bundle.getString("action").equals("GetEndpointDataInInfo")
                        || bundle.getString("action").equals(
                        "SetEndpointDataInInfo")) {
                    if (bundle.getString("status").equals("ok")) {
                        EndpointDataInfo endpointDataInfo = (EndpointDataInfo) bundle.getSerializable("data");
                        // Endpoint id 15 (device info reply) only refreshes the copy in
                        // DeviceManage. Id 16 also replaces currentDevice and redraws the screen.
                        // Any other id leaves the loading dialog showing.
                        switch (endpointDataInfo.getId()) {
                            case 15: // 获取设备信息返回
                                lock.lock();
                                try {
                                    Device device = new Device();
                                    // Both branches decode the same layout: device ID as a short
                                    // at offset 0, type as a short at offset 2, name from
                                    // subBytes(…, 4, 16), control right at byte 20 and flag at
                                    // byte 21. The payload must therefore hold at least 22 bytes.
                                    device.setDeviceID(XlinkUtils.byte2Short(endpointDataInfo.getDataValue(), 0));
                                    device.setDeviceType(XlinkUtils.byte2Short(endpointDataInfo.getDataValue(), 2));
                                    device.setName(XlinkUtils.byteToString(XlinkUtils.subBytes(endpointDataInfo.getDataValue(), 4, 16)));
                                    device.setControlRight(endpointDataInfo.getDataValue()[20]);
                                    device.setDeviceFlag(endpointDataInfo.getDataValue()[21]);
                                    DeviceManage.getInstance().updataDevice(device);
                                    MyApp.getApp().hideLodingDialog();
                                } finally {
                                    lock.unlock();
                                }
                                break;
                            case 16:
                                MyApp.getApp().hideLodingDialog();
                                lock.lock();
                                try {
                                    Device device = new Device();
                                    device.setDeviceID(XlinkUtils.byte2Short(endpointDataInfo.getDataValue(), 0));
                                    device.setDeviceType(XlinkUtils.byte2Short(endpointDataInfo.getDataValue(), 2));
                                    device.setName(XlinkUtils.byteToString(XlinkUtils.subBytes(endpointDataInfo.getDataValue(), 4, 16)));
                                    device.setControlRight(endpointDataInfo.getDataValue()[20]);
                                    device.setDeviceFlag(endpointDataInfo.getDataValue()[21]);
                                    DeviceManage.getInstance().updataDevice(device);

                                    // Unlike id 15, this branch makes the decoded device the
                                    // current one, so the name, rows and switches are rebuilt from
                                    // the reply.
                                    getAct().currentDevice = device;
                                    initData();
                                } finally {
                                    lock.unlock();
                                }
                                break;
                        }
                    } else {
                        MyApp.getApp().hideLodingDialog();
                    }
                }
            }
        }
    }

}
