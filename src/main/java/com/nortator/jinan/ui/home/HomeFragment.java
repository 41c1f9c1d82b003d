/*
 * Shows and edits the alarm host's operating mode and system settings on the home screen. It sends
 * commands through CmdManage and hears back through a local broadcast. On resume it registers
 * UIMsgReceiver, loads the host list from HttpManage when HostManage has none, and then asks for
 * the system config: at once after a fresh load, or through a one-second Handler retry that waits
 * for the netty heartbeat. Taps on the mode images and setting rows build a five-byte config array
 * and call set_system_config, and the wheel pickers prefill from the last config cached in
 * endpointDataInfoHashMap. Replies arriving in UIMsgReceiver refresh that cache, the labels and
 * the selected mode image, and close the loading dialog that each request opened.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.bena.Host;
import com.nortator.jinan.bena.HostPassword;
import com.nortator.jinan.bena.XDevice;
import com.nortator.jinan.http.HttpManage;
import com.nortator.jinan.iotnetty.datagram.EndpointDataInfo;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.DeviceManage;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.manage.NotifyManage;
import com.nortator.jinan.service.AlarmSoundService;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.MainActivity;
import com.nortator.jinan.ui.adapter.NumericWheelAdapter;
import com.nortator.jinan.ui.setting.CaptureActivity;
import com.nortator.jinan.utils.JinanTools;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.view.PopSelectWind;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * The fragment is its own OnClickListener, so one onClick switch routes every tappable view by id;
 * onResume and onPause bracket both the broadcast registration and the retry loop.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private View view;


    private Button btAddHost;
    private View layTopTip;
    private View layAddhostNotFund;
    private View layArmDelay;

    private View imgHomeArm;
    private View imgHomeDisarm;
    private View imgHomeHomearm;
    private TextView tvArmStatus;
    private TextView tvArmStatusHint;


    private TextView tvArmDelay;
    private TextView tvAlarmDelay;
    private TextView tvSirenTime;
    private TextView tvAppBell;
    private TextView tvSirenVolume;

    /**
     * popSelectWind is one picker shared by arm delay, alarm delay, siren time and app bell. Each
     * opener resets its title, current value and done listener, so only the setting opened most
     * recently receives the chosen value.
     */
    private PopSelectWind popSelectWind;
    private PopSelectWind popSelectVolumeWind;
    private PopSelectWind popUtcSetting;

    /**
     * Holds the last EndpointDataInfo received for each endpoint id, filled by Get and Set replies
     * in UIMsgReceiver. The pickers read the CMD_SYSTEM_CONFIG entry to preselect their value;
     * until that entry exists they open on whatever value they held before.
     */
    private HashMap<Integer, EndpointDataInfo> endpointDataInfoHashMap = new HashMap<>();

    private Handler mHandler;
    /**
     * Message codes for mHandler: 1 sends one config request immediately, while 2 polls until the
     * netty link reports a heartbeat.
     */
    private final int msg_get_system_config = 1;
    private final int msg_get_system_config_try = 2;

    private Dialog dialog;

    public HomeFragment() {
        // new Handler() binds to the looper of the thread that constructs the fragment, so
        // handleMessage and the whole retry chain run on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case msg_get_system_config:
                        CmdManage.getInstance().get_system_config();
                        break;
                    case msg_get_system_config_try:
                        // Retry every second until the netty service has a heartbeat
                        if (MyApp.getApp().getNettyService() != null && MyApp.getApp().getNettyService().getIsHeartbeat()) {
                            CmdManage.getInstance().get_system_config();
                            break;
                        }
                        // The link is not ready yet, so the message reschedules itself one second
                        // later. The chain ends only on success here or when onPause removes the
                        // pending message. Example: if the heartbeat appears 3 s after resume, the
                        // checks at 0, 1 and 2 s fail and the request goes out on the fourth
                        // check.
                        mHandler.sendEmptyMessageDelayed(msg_get_system_config_try, 1000);
                        break;
                }
            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across calls, so a re-created view hierarchy reuses the same
        // widgets and listeners.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_home, container, false);
        }

        // A cached view may still be attached to its previous container. It must be detached
        // first, because adding a view that already has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Reloaded on every call. The siren volume label indexes this array with the raw config
        // byte, so every volume value must be a valid index here.
        volumeSelectData=getResources().getStringArray(R.array.vulo_a);
        return view;
    }


    String []volumeSelectData;

    @Override
    public void onResume() {
        super.onResume();
        // onPause sets the receiver to null, so a fresh instance is created on each resume.
        if (receiver == null) {
            receiver = new UIMsgReceiver();
        }
        IntentFilter filter = new IntentFilter("com.nortator.NETTY_SERVICE_MSG");
        // From API 33 on, a flag is passed; RECEIVER_NOT_EXPORTED keeps broadcasts sent by other
        // apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getAct().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getAct().registerReceiver(receiver, filter);
        }
        // With no host cached, the host list comes from the server first. Otherwise the config
        // request waits on the heartbeat retry.
        if (!HostManage.getInstance().isExistHost()) {
            MyApp.getApp().showLodingDialog();
            HttpManage.getInstance().getMachineList(new HttpManage.ResultCallback<JsonObject>() {
                @Override
                public void onSuccess(int code, JsonObject response) {
                    MyApp.getApp().hideLodingDialog();
                    // Any other response code hides the dialog but leaves the not-found layout in
                    // its current state.
                    if (code == 200) {
                        JsonArray machineList = response.getAsJsonArray("list");
                        if (machineList.size() > 0) {
                            layAddhostNotFund.setVisibility(View.GONE);
                            // Both managers are emptied before the loop, so the server list
                            // replaces the cached hosts rather than merging with them.
                            HostManage.getInstance().clearAllDevice();
                            DeviceManage.getInstance().clearAllDevice();
                            for (JsonElement je : machineList) {
                                JsonObject machine = je.getAsJsonObject();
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
                                host.setAdmin(machine.get("isadmin").getAsBoolean());
                                host.getBindTime().setToNow();
                                HostManage.getInstance().addHost(host);
                                // If several entries are flagged current, the last one in list
                                // order ends up as the current host. If none is flagged,
                                // setCurrentHost is not called here.
                                boolean isCurrent = machine.get("iscurrent").getAsBoolean();
                                if (isCurrent) {
                                    HostManage.getInstance().setCurrentHost(host);
                                }
                            }
                            // The dialog shown again here is closed by the first Get or Set reply,
                            // or failure, in UIMsgReceiver. The request goes out at once, without
                            // the heartbeat check that the retry path makes.
                            MyApp.getApp().showLodingDialog();
                            mHandler.sendEmptyMessage(msg_get_system_config);
                        } else {
                            // An empty list shows the not-found layout, and no config request is
                            // made.
                            layAddhostNotFund.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onError(Header[] headers, HttpManage.Error error) {
                    // A network error is treated like an empty list: the not-found layout is
                    // shown.
                    MyApp.getApp().hideLodingDialog();
                    layAddhostNotFund.setVisibility(View.VISIBLE);
                }
            });
        } else {
            layAddhostNotFund.setVisibility(View.GONE);
            // A host is already known, so the not-found layout stays hidden and polling for the
            // heartbeat starts.
            mHandler.sendEmptyMessage(msg_get_system_config_try);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering pairs with the registration in onResume, so replies that arrive while
        // paused are not delivered here. Removing the retry message ends the one-second polling
        // chain.
        getAct().unregisterReceiver(receiver);
        receiver = null;
        mHandler.removeMessages(msg_get_system_config_try);
    }

    @Override
    protected void initView(View view) {
        layTopTip = view.findViewById(R.id.lay_top_tip);
        imgHomeArm = view.findViewById(R.id.img_home_arm);
        imgHomeDisarm = view.findViewById(R.id.img_home_disarm);
        layAddhostNotFund = view.findViewById(R.id.lay_addhost_not_fund);
        // setOnClickListener marks the view clickable even with a null listener, so this layout
        // absorbs taps instead of passing them to the views beneath it.
        layAddhostNotFund.setOnClickListener(null);
        imgHomeHomearm = view.findViewById(R.id.img_home_homearm);
        layArmDelay = view.findViewById(R.id.lay_arm_delay);
        tvArmStatus = (TextView) view.findViewById(R.id.tv_arm_status);
        tvArmStatusHint = (TextView) view.findViewById(R.id.tv_arm_status_hint);

        imgHomeArm.setOnClickListener(this);
        imgHomeDisarm.setOnClickListener(this);
        imgHomeHomearm.setOnClickListener(this);

        layArmDelay.setOnClickListener(this);
        view.findViewById(R.id.lay_alarm_delay).setOnClickListener(this);

        view.findViewById(R.id.lay_appbell).setOnClickListener(this);
        view.findViewById(R.id.lay_siren_volume).setOnClickListener(this);
        view.findViewById(R.id.lay_siren_time).setOnClickListener(this);
        view.findViewById(R.id.lay_pushsetting).setOnClickListener(this);
        view.findViewById(R.id.lay_timingarm).setOnClickListener(this);
        view.findViewById(R.id.lay_alarm_no).setOnClickListener(this);


        tvArmDelay = (TextView) view.findViewById(R.id.tv_arm_delay);
        tvAlarmDelay = (TextView) view.findViewById(R.id.tv_alarm_delay);
        tvSirenTime = (TextView) view.findViewById(R.id.tv_siren_time);
        tvAppBell = (TextView) view.findViewById(R.id.tv_appbell);
        tvSirenVolume = (TextView) view.findViewById(R.id.tv_siren_volume);


        btAddHost = (Button) view.findViewById(R.id.bt_add_host);
        btAddHost.setOnClickListener(this);

        // The app bell time is kept locally by NotifyManage, so it is shown at once rather than
        // after the host config arrives.
        tvAppBell.setText(JinanTools.secToMinutesStr(NotifyManage.getNotifyManage().getAppBellTime()));
        layTopTip.setVisibility(View.GONE);
    }

    /**
     * Called in pairs around selection changes. false removes the click listeners from the three
     * mode images, and true makes this fragment their listener again.
     */
    private void setClickListener(boolean isSet) {
        if (!isSet) {
            imgHomeArm.setOnClickListener(null);
            imgHomeDisarm.setOnClickListener(null);
            imgHomeHomearm.setOnClickListener(null);
        }else {
            imgHomeArm.setOnClickListener(this);
            imgHomeDisarm.setOnClickListener(this);
            imgHomeHomearm.setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        // All three pickers must exist before initPopSelectWind runs, because it configures
        // popSelectVolumeWind and popUtcSetting without null checks.
        popSelectWind = new PopSelectWind(getAct());
        popSelectVolumeWind = new PopSelectWind(getAct());
        popUtcSetting = new PopSelectWind(getAct());
        initPopSelectWind();
    }

    private void initPopSelectWind() {
        if (popSelectWind == null) {
            popSelectWind = new PopSelectWind(getAct());
        }
        // This is the wheel with the seconds label, used by the four time-like settings.
        popSelectWind.setVisibleItems(7);
        popSelectWind.setLable(getString(R.string.second_text));
        popSelectWind.setValueColor(getResources().getColor(R.color.color_main));
        popSelectWind.setAdapter(new NumericWheelAdapter(0, 99));

        popSelectVolumeWind.setVisibleItems(7);
        // The volume wheel is separate and non-cyclic; its value later indexes volumeSelectData
        // directly.
        popSelectVolumeWind.setAdapter(new NumericWheelAdapter(0, 6));
        popSelectVolumeWind.setCyclic(false);

        popUtcSetting.setAdapter(new NumericWheelAdapter(-1200,1200, 5));

    }


    /**
     * Assumes the hosting activity is a MainActivity; any other host makes this cast throw
     * ClassCastException.
     */
    private MainActivity getAct() {
        return (MainActivity) getActivity();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add_host:
                openCaptureActivity();
                break;
            case R.id.img_home_arm:
                homeArm();
                break;
            case R.id.img_home_disarm:
                // The alarm sound service is stopped locally before the disarm command is sent, so
                // the sound stops whatever the host replies.
                Intent intent=new Intent(getAct(), AlarmSoundService.class);
                 getAct().stopService(intent);
                homeDisarm();
                break;
            case R.id.img_home_homearm:
                homeHomearm();
                break;
            case R.id.lay_arm_delay:
                openArmDelaySelectWind();
                break;
            case R.id.lay_alarm_delay:
                openAlarmDelaySelectWind();
                break;
            case R.id.lay_siren_volume:
                openSirenVolumeWind();
                break;
            case R.id.lay_siren_time:
                openSirenTimeWind();
                break;
            case R.id.lay_timingarm:
                openActivityForResult(TimingArmSettingActivity.class, TimingArmSettingActivity.requestCode);
                break;
            case R.id.lay_alarm_no:
                openActivity(AlarmNumberActivity.class);
                break;
            case R.id.lay_appbell:
                openAppBellSelectWind();
                break;
            case R.id.lay_pushsetting:
                openActivityForResult(PushSettingActivity.class, PushSettingActivity.requestCode);
                break;
        }
    }

    /**
     * 请求QR码
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;


    /**
     * The request code 1 passed here is only the activity request code; it shares a value with
     * msg_get_system_config but belongs to a different namespace.
     */
    private void openCaptureActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(),
                CaptureActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing CaptureActivity in the task is brought forward
        // and the activities above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    }

    private void openArmDelaySelectWind() {
        if (popSelectWind == null) {
            popSelectWind = new PopSelectWind(getAct());
        }
        // Byte 1 of the cached config is the arm delay. A Java byte widens with its sign, so a
        // stored 0x96 would preselect -106.
        if (endpointDataInfoHashMap.containsKey(CmdManage.CMD_SYSTEM_CONFIG)) {
            popSelectWind.setCurrent(endpointDataInfoHashMap.get(CmdManage.CMD_SYSTEM_CONFIG).getDataValue()[1]);
        }
        popSelectWind.setTitle(getString(R.string.home_arm_delay_text));
        popSelectWind.show(view);
        popSelectWind.setOnSelectDoneListener(new PopSelectWind.OnSelectDoneListener() {
            @Override
            public void onDone(int value) {
                tvArmDelay.setText(JinanTools.secToMinutesStr(value));
                // The five-byte config carries the arm delay in position 1 and 0xFF everywhere
                // else; for example, choosing 30 sends FF 1E FF FF FF. The cast keeps the low 8
                // bits, so values 0 to 127 pass unchanged.
                byte []config=new byte[]{(byte)0xFF,(byte)value,(byte)0xFF,(byte)0xFF,(byte)0xFF};
                MyApp.getApp().showLodingDialog();
                // The label was updated above before any reply. The Set reply in UIMsgReceiver
                // then rewrites every label from what the host reports.
                CmdManage.getInstance().set_system_config(config);
            }
        });
    }
    private void openSirenTimeWind() {
        if (popSelectWind == null) {
            popSelectWind = new PopSelectWind(getAct());
        }
        if (endpointDataInfoHashMap.containsKey(CmdManage.CMD_SYSTEM_CONFIG)) {
            // The siren time is byte 4 of the cached config.
            popSelectWind.setCurrent(endpointDataInfoHashMap.get(CmdManage.CMD_SYSTEM_CONFIG).getDataValue()[4]);
        }
        popSelectWind.setTitle(getString(R.string.home_siren_time_text));
        popSelectWind.show(view);
        popSelectWind.setOnSelectDoneListener(new PopSelectWind.OnSelectDoneListener() {
            @Override
            public void onDone(int value) {
                tvSirenTime.setText(JinanTools.secToMinutesStr(value));

                // The siren time goes in the last position; choosing 60 sends FF FF FF FF 3C.
                byte []config=new byte[]{(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)value};
                MyApp.getApp().showLodingDialog();
                CmdManage.getInstance().set_system_config(config);
            }
        });
    }


    private void openAlarmDelaySelectWind() {
        if (popSelectWind == null) {
            popSelectWind = new PopSelectWind(getAct());
        }

        popSelectWind.setTitle(getString(R.string.home_alarm_delay_text));
        popSelectWind.show(view);
        // The alarm delay is byte 2. Here the current value is set after show, whereas the arm
        // delay and siren time pickers set it before show.
        if (endpointDataInfoHashMap.containsKey(CmdManage.CMD_SYSTEM_CONFIG)) {
            popSelectWind.setCurrent(endpointDataInfoHashMap.get(CmdManage.CMD_SYSTEM_CONFIG).getDataValue()[2]);
        }
        popSelectWind.setOnSelectDoneListener(new PopSelectWind.OnSelectDoneListener() {
            @Override
            public void onDone(int value) {
                tvAlarmDelay.setText(JinanTools.secToMinutesStr(value));
                // The alarm delay goes in position 2; choosing 15 sends FF FF 0F FF FF.
                byte []config=new byte[]{(byte)0xFF,(byte)0xFF,(byte)value,(byte)0xFF,(byte)0xFF};
                MyApp.getApp().showLodingDialog();
                CmdManage.getInstance().set_system_config(config);
            }
        });
    }

    /**
     * The app bell setting is local only: no command goes to the host and no loading dialog is
     * shown, because NotifyManage stores the chosen value.
     */
    private void openAppBellSelectWind() {
        if (popSelectWind == null) {
            popSelectWind = new PopSelectWind(getAct());
        }
        popSelectWind.setTitle(getString(R.string.home_appbell_text));
        popSelectWind.show(view);
        popSelectWind.setCurrent(NotifyManage.getNotifyManage().getAppBellTime());
        popSelectWind.setOnSelectDoneListener(new PopSelectWind.OnSelectDoneListener() {
            @Override
            public void onDone(int value) {
                tvAppBell.setText(JinanTools.secToMinutesStr(value));
                NotifyManage.getNotifyManage().setAppBellTime(value);
            }
        });
    }

    private void openSirenVolumeWind() {
        if (popSelectVolumeWind == null) {
            popSelectVolumeWind = new PopSelectWind(getAct());
        }
        popSelectVolumeWind.setTitle(getString(R.string.home_siren_volume_text));
        popSelectVolumeWind.show(view);
        // The siren volume is byte 3 of the cached config.
        if (endpointDataInfoHashMap.containsKey(CmdManage.CMD_SYSTEM_CONFIG)) {
            popSelectVolumeWind.setCurrent(endpointDataInfoHashMap.get(CmdManage.CMD_SYSTEM_CONFIG).getDataValue()[3]);
        }
        popSelectVolumeWind.setOnSelectDoneListener(new PopSelectWind.OnSelectDoneListener() {
            @Override
            public void onDone(int value) {
                // value indexes volumeSelectData directly, so the picker range must not exceed
                // that array's length.
                tvSirenVolume.setText(volumeSelectData[value]);
                // The volume goes in position 3; choosing 3 sends FF FF FF 03 FF.
                byte []config=new byte[]{(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)value,(byte)0xFF};
                MyApp.getApp().showLodingDialog();
                CmdManage.getInstance().set_system_config(config);

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Position 0 carries the mode and every other position is 0xFF. The values 0x00, 0x01 and 0x02
     * match the arm, disarm and home-arm cases the receiver uses when the config reply comes back.
     */
    private void homeArm() {
        byte []config=new byte[]{(byte)0x00,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF};
        MyApp.getApp().showLodingDialog();
        CmdManage.getInstance().set_system_config(config);

    }

    private void homeDisarm() {
        // Sends mode 0x01, the value the receiver shows as disarmed.
        byte []config=new byte[]{(byte)0x01,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF};
        MyApp.getApp().showLodingDialog();
        CmdManage.getInstance().set_system_config(config);
    }

    private void homeHomearm() {
        // Sends mode 0x02, the value the receiver shows as home-armed.
        byte []config=new byte[]{(byte)0x02,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF};
        MyApp.getApp().showLodingDialog();
        CmdManage.getInstance().set_system_config(config);
    }

    /**
     * Created in onResume and set to null in onPause, so it is non-null only while the fragment is
     * resumed.
     */
    private UIMsgReceiver receiver;

    /**
     * Handles netty service messages. It branches on the "action" and "status" extras, and the
     * payload is a Serializable EndpointDataInfo under "data".
     */
    public class UIMsgReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.nortator.NETTY_SERVICE_MSG".equals(action)) {
                Bundle bundle = intent.getExtras();
                // Up messages are pushed by the host. They also close the loading dialog. Only ids
                // 100 to 128 are considered, and ids in that range that are not listed below leave
                // the screen unchanged.
                if (bundle.getString("action").equals("UpEndpointDataInInfo") && bundle.getString("status").equals("ok")){
                    MyApp.getApp().hideLodingDialog();
                    EndpointDataInfo endpointDataInfo = (EndpointDataInfo) bundle.getSerializable("data");
                    if (endpointDataInfo.getId() >= 100 && endpointDataInfo.getId() <= 128) {

                        switch (endpointDataInfo.getId()) {
                            case 106:
                            case 109:
                            case 120:
                            case 122:
                            case 126: //主动上送布防
                                // The listeners are removed around the selection change and put
                                // back right after it.
                                setClickListener(false);
                                imgHomeArm.setSelected(true);
                                imgHomeDisarm.setSelected(false);
                                imgHomeHomearm.setSelected(false);
                                setClickListener(true);
                                tvArmStatus.setText(getString(R.string.home_arm_text));
                                tvArmStatusHint.setText(getString(R.string.home_arm_hint));
                                break;
                            case 107:
                            case 110:
                            case 112:
                            case 113:
                            case 114:
                            case 115:
                            case 116:
                            case 121:
                            case 124:
                            case 127: //主动上送撤防
                                setClickListener(false);
                                imgHomeArm.setSelected(false);
                                imgHomeDisarm.setSelected(true);
                                imgHomeHomearm.setSelected(false);
                                setClickListener(true);
                                tvArmStatus.setText(getString(R.string.home_disarm_text));
                                tvArmStatusHint.setText(getString(R.string.home_disarm_hint));
                                break;
                            case 108:
                            case 111:
                            case 123:
                            case 128: //主动上送留守
                                setClickListener(false);
                                imgHomeArm.setSelected(false);
                                imgHomeDisarm.setSelected(false);
                                imgHomeHomearm.setSelected(true);
                                setClickListener(true);
                                tvArmStatus.setText(getString(R.string.home_homearm_text));
                                tvArmStatusHint.setText(getString(R.string.home_homearm_hint));
                                break;
                        }
                    }
                }
                // Get and Set replies are tested with separate ifs rather than else, so each
                // intent is checked against every branch. Each reply, for any endpoint, is cached
                // by id before the system-config check.
                if (bundle.getString("action").equals("GetEndpointDataInInfo") && bundle.getString("status").equals("ok")) {
                    EndpointDataInfo endpointDataInfo = (EndpointDataInfo) bundle.getSerializable("data");
                    endpointDataInfoHashMap.put(endpointDataInfo.getId(), endpointDataInfo);
                    if (endpointDataInfo.getId() == CmdManage.CMD_SYSTEM_CONFIG) { //系统
                        MyApp.getApp().hideLodingDialog();
                        // This reply cancels a pending one-shot config request. The heartbeat
                        // retry uses a different code and is not affected.
                        mHandler.removeMessages(msg_get_system_config);
                        tvArmDelay.setText(JinanTools.secToMinutesStr(endpointDataInfo.getDataValue()[1]));
                        tvAlarmDelay.setText(JinanTools.secToMinutesStr(endpointDataInfo.getDataValue()[2]));
                        int volume = endpointDataInfo.getDataValue()[3];

                        tvSirenVolume.setText(volumeSelectData[volume]);

                        tvSirenTime.setText(JinanTools.secToMinutesStr(endpointDataInfo.getDataValue()[4]));
                        // Status values other than 0, 1 and 2 leave all three images unselected
                        // and the status texts unchanged.
                        byte systemStatus = endpointDataInfo.getDataValue()[0];
                        setClickListener(false);
                        imgHomeArm.setSelected(systemStatus == 0x00);
                        imgHomeDisarm.setSelected(systemStatus == 0x01);
                        imgHomeHomearm.setSelected(systemStatus == 0x02);
                        setClickListener(true);
                        switch (systemStatus) {
                            case 0x00:
                                tvArmStatus.setText(getString(R.string.home_arm_text));
                                tvArmStatusHint.setText(getString(R.string.home_arm_hint));
                                break;
                            case 0x01:
                                tvArmStatus.setText(getString(R.string.home_disarm_text));
                                tvArmStatusHint.setText(getString(R.string.home_disarm_hint));
                                break;
                            case 0x02:
                                tvArmStatus.setText(getString(R.string.home_homearm_text));
                                tvArmStatusHint.setText(getString(R.string.home_homearm_hint));
                                break;
                        }
                    }
                }
                if (bundle.getString("action").equals("SetEndpointDataInInfo") && bundle.getString("status").equals("ok")) {
                    // Unlike the Get branch, this cancels the pending config request for a Set
                    // reply about any endpoint, not only the system config.
                    mHandler.removeMessages(msg_get_system_config);
                    EndpointDataInfo endpointDataInfo = (EndpointDataInfo) bundle.getSerializable("data");
                    endpointDataInfoHashMap.put(endpointDataInfo.getId(), endpointDataInfo);
                    if (endpointDataInfo.getId() == CmdManage.CMD_SYSTEM_CONFIG) { //系统
                        MyApp.getApp().hideLodingDialog();
                        tvArmDelay.setText(JinanTools.secToMinutesStr(endpointDataInfo.getDataValue()[1]));
                        tvAlarmDelay.setText(JinanTools.secToMinutesStr(endpointDataInfo.getDataValue()[2]));
                        int volume = endpointDataInfo.getDataValue()[3];

                        tvSirenVolume.setText(volumeSelectData[volume]);
                        tvSirenTime.setText(JinanTools.secToMinutesStr(endpointDataInfo.getDataValue()[4]));
                        byte systemStatus = endpointDataInfo.getDataValue()[0];
                        setClickListener(false);
                        imgHomeArm.setSelected(systemStatus == 0x00);
                        imgHomeDisarm.setSelected(systemStatus == 0x01);
                        imgHomeHomearm.setSelected(systemStatus == 0x02);
                        setClickListener(true);
                        switch (systemStatus) {
                            case 0x00:
                                tvArmStatus.setText(getString(R.string.home_arm_text));
                                tvArmStatusHint.setText(getString(R.string.home_arm_hint));
                                break;
                            case 0x01:
                                tvArmStatus.setText(getString(R.string.home_disarm_text));
                                tvArmStatusHint.setText(getString(R.string.home_disarm_hint));
                                break;
                            case 0x02:
                                tvArmStatus.setText(getString(R.string.home_homearm_text));
                                tvArmStatusHint.setText(getString(R.string.home_homearm_hint));
                                break;
                        }
                    }

                }
                // A failed Get or Set still closes the loading dialog; a failed Up message changes
                // nothing.
                if ((bundle.getString("action").equals("GetEndpointDataInInfo") || bundle.getString("action").equals("SetEndpointDataInInfo")) && !bundle.getString("status").equals("ok")) {
                    MyApp.getApp().hideLodingDialog();
                }
            }
        }
    }
}
