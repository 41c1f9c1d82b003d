/*
 * Shows the current host's devices in a pull-to-refresh list read from the local SQLite device
 * table, and keeps that table in step with the host through a request/reply exchange. Each refresh
 * asks the host for system info. A broadcast receiver parses each reply and posts the next step to
 * mHandler, which sends the next CmdManage request, so requests go out one at a time. One path
 * walks a fixed list of device categories, fetching each category's id list and then each device's
 * record. The other fetches every id, drops local devices the host no longer reports, and fetches
 * records in pages of 20 id bytes.
 */
package com.nortator.jinan.ui.defencearea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.bena.Device;
import com.nortator.jinan.constant.CmdConstant;
import com.nortator.jinan.constant.Constant;
import com.nortator.jinan.iotnetty.datagram.EndpointDataInfo;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.DeviceLocalManage;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.adapter.DetectorCategoryAdapter;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.utils.buffer.WriteBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DefenceAreaHomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private View view;
    private DetectorCategoryAdapter adapter;
    private PullToRefreshListView detectorCategoryLv;
    /**
     * Categories scanned on the per-category path, in this order. The handler walks them by
     * currentCategoryTypeIndex.
     */
    private ArrayList<CmdConstant.DeviceTypeEnum> arrayList = new ArrayList<>();
    /**
     * Holds the sorted in-memory device list last handed to the adapter by deviceUpdateView.
     */
    private ArrayList<Device> list;


    /**
     * Fills the scan list with nine categories. Their order is the order the handler requests them
     * in.
     */
    public DefenceAreaHomeFragment() {
        /**防区设备*/
        arrayList.clear();
        arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_DOOR_DETECTOR);//门磁
        arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_PI_DETECTOR);//人体红外
        arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_PANIC_DETECTOR);//求救按键
        arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_GAS_DETECTOR);//可燃气体
        arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_LEAK_DETECTOR);//水浸
        arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_SMOKE_DETECTOR);
        arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_REMOTE_CONTROL);//遥控器
        arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_RFID_KEYPAD);//rfid控制面板
        arrayList.add(CmdConstant.DeviceTypeEnum.TYPE_DOORBELL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so the layout is inflated only once
        // per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_defence_home, container, false);
        }
        // A view can have only one parent. The cached view is detached from its previous container
        // before being returned, otherwise attaching it again would throw.
        ViewGroup parent = ((ViewGroup) view.getParent());
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver created in onResume, so registration and removal pair up across
        // each resume/pause cycle.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    protected void initView(View view) {
        detectorCategoryLv = (PullToRefreshListView) view.findViewById(R.id.list_defence_area);
        // loadProperties reads through this helper, so it must be created before the first load
        // below.
        dbHelper = DeviceLocalManage.getInstance().new DBHelper(getActivity());//创建DBHelper
        // Shows the rows already stored for the current host straight away, before any reply from
        // the host arrives.
        loadProperties();
        // onResume starts the full refresh (system info, then the listing path it picks). Pulling
        // the list down does the same.
        detectorCategoryLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mHandler.sendEmptyMessage(-1);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void initData() {
    }

    public void reload() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one because the list's first row is the pull-to-refresh header. Row 1
        // therefore maps to adapter item 0.
        startActivity(new Intent(getActivity(), CategoryDetectorActivity.class).putExtra("data", (Device) adapter.getItem(position - 1)));
    }

    /**
     * The category being scanned. The 0x000E and 0x000F reply handlers read it to know which
     * device type their data belongs to.
     */
    public CmdConstant.DeviceTypeEnum typeCategory;

    /**
     * Caps the rows loadProperties reads at 70. Devices with higher ids beyond that count are not
     * shown.
     */
    private final String LIMIT_COUNT = "70";
    private static final String DEVICEID = "deviceid";
    private static final String DEVICETYPE = "devicetype";
    private static final String NAME = "name";
    private static final String CONTROLRIGHT = "controlright";
    private static final String DEVICEFLAG = "deviceflag";
    private static final String CURRENTHOST = "currenthost";
    private static final String TABLE = "device";
    private DeviceLocalManage.DBHelper dbHelper;
    private ArrayList<Device> listDevice = new ArrayList<Device>();
    private UIMsgReceiver receiver;
    private IntentFilter intentFilter = new IntentFilter(Constant.BROADCAST_DEVICE_GETDLIST);
    private Comparator<Device> comparator = new Comparator<Device>() {
        @Override
        public int compare(Device lhs, Device rhs) {
            // Orders devices by ascending id. For ids 5 and 3 it returns 1, so 3 sorts first.
            return lhs.getDeviceID() > rhs.getDeviceID() ? 1 : -1;
        }
    };

    private int count = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Clears the chaining flag so a reply left over from an earlier scan does not keep
        // requesting device info.
        isListGet = false;
        IntentFilter filter = new IntentFilter("com.nortator.NETTY_SERVICE_MSG");
        // A new receiver is made on every resume. Its paging and index counters therefore start
        // from zero each time.
        receiver = new UIMsgReceiver();
        // The flag overload exists from API 33. RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
        // The loading dialog opens only when nothing is cached in memory. A non-empty list stays
        // visible while the refresh runs.
        count = DeviceLocalManage.getInstance().getList().size();
        if (count == 0) {
            MyApp.getApp().showLodingDialog1();//显示等待对话框
        }
        mHandler.sendEmptyMessage(-1);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops queued -1, 0, 100 and 1 steps, so those stages of a scan do not send further
        // requests after the fragment stops.
        mHandler.removeMessages(-1);
        mHandler.removeMessages(0);
        mHandler.removeMessages(100);
        mHandler.removeMessages(1);
    }

    private boolean isListGet;
    private int currentCategoryTypeIndex = 0;
    /**
     * Runs one request per message. The receiver posts the next message only after the previous
     * reply, which keeps requests sequential.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The system info reply starts the category scan (0) or the whole list (199).
                case -1:
                    CmdManage.getInstance().get_system_info();
                    break;
                case 0:
                    // Restarts the category walk at the first entry and requests that category's
                    // id list.
                    currentCategoryTypeIndex = 0;
                    typeCategory = arrayList.get(currentCategoryTypeIndex);//取出第一个
                    CmdManage.getInstance().getDeviceList(arrayList.get(currentCategoryTypeIndex).Type);
                    break;
                case 100:
                    // Advances to the next category after the current one is finished. With nine
                    // categories, index 9 falls through to the final reload.
                    currentCategoryTypeIndex = currentCategoryTypeIndex + 1;
                    if (currentCategoryTypeIndex < arrayList.size()) {
                        typeCategory = arrayList.get(currentCategoryTypeIndex);
                        CmdManage.getInstance().getDeviceList(arrayList.get(currentCategoryTypeIndex).Type);
                    }
                    else {
                        // Ends the scan by closing the dialog, rereading the table into the list,
                        // and stopping the refresh spinner.
                        MyApp.getApp().hideLodingDialog1();
                        loadProperties();
                        if (detectorCategoryLv != null) {
                            detectorCategoryLv.onRefreshComplete();
                        }
                    }
                    break;
                case 1:
                    // obj carries the boxed device id placed there by the 0x000E or 0x000F
                    // handler.
                    int deviceId = (Integer) msg.obj;
                    CmdManage.getInstance().getDeviceInfo(deviceId);
                    break;
                case 199:
                    CmdManage.getInstance().getAllDeviceList();
                    break;

                case 200:
                    // obj carries the page of id bytes built by the 0x0016 or 0x0017 handler.
                    WriteBuffer writeBuffer = (WriteBuffer) msg.obj;
                    CmdManage.getInstance().getDeviceAttrList(writeBuffer);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Rebuilds listDevice in place from the device rows of the current host's MAC, ordered by id
     * and limited to LIMIT_COUNT. It then creates the adapter on the first call or just notifies
     * it on later calls.
     */
    private void loadProperties() {
        listDevice.clear();//清空集合
        SQLiteDatabase db = dbHelper.getReadableDatabase();//获得数据库
        //查询当前主机的设备
        Cursor rs = db.query(TABLE, new String[]{DEVICEID, DEVICETYPE, NAME, CONTROLRIGHT, DEVICEFLAG},
                CURRENTHOST + "=?", new String[]{HostManage.getInstance().getCurrentMac()}, null, null, DEVICEID + " ASC", LIMIT_COUNT);

        // Columns are read as strings and parsed. controlright and deviceflag are cut to a byte,
        // so a stored 300 becomes 44.
        while (rs.moveToNext()) {
            //如果有结果
            String deviceId = rs.getString(rs.getColumnIndex(DEVICEID));
            String deviceType = rs.getString(rs.getColumnIndex(DEVICETYPE));
            String name = rs.getString(rs.getColumnIndex(NAME));
            String controlRight = rs.getString(rs.getColumnIndex(CONTROLRIGHT));
            String deviceFlag = rs.getString(rs.getColumnIndex(DEVICEFLAG));

            Device device = new Device();//将数据放入Device
            device.setDeviceID(Integer.parseInt(deviceId));
            device.setDeviceType(Integer.parseInt(deviceType));
            device.setName(name);
            device.setControlRight((byte) Integer.parseInt(controlRight));
            device.setDeviceFlag((byte) Integer.parseInt(deviceFlag));
            listDevice.add(device);//将Device加入到集合中
        }
        if (adapter == null) {
            adapter = new DetectorCategoryAdapter(getActivity(), listDevice);
            detectorCategoryLv.setAdapter(adapter);
        }
        else {
            adapter.notifyDataSetChanged();
        }
        // Set on every load. Setting it again just replaces the same listener.
        detectorCategoryLv.setOnItemClickListener(this);
        // The cursor is closed before its database. The next load opens a fresh readable database.
        rs.close();//关闭数据库
        db.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void deviceUpdateView() {
        // Takes the manager's in-memory list and sorts it by id before giving it to the adapter.
        // This replaces the table-based rows shown by loadProperties.
        list = DeviceLocalManage.getInstance().getList();
        Collections.sort(list, comparator);
        adapter.setData(list);
    }

    private Lock lock = new ReentrantLock();

    public class UIMsgReceiver extends BroadcastReceiver {
        /**
         * Number of ids in the current category's list, taken as the reply length divided by two.
         */
        private int deviceSize = 0;
        private int currentDeviceIndex = 0;
        /**
         * Raw id bytes of the current category, two per id. currentDeviceIndex * 2 is the offset
         * of the id being fetched.
         */
        private byte[] deviceValue = new byte[]{};

        /**
         * 1-based number of the last page requested on the whole-list path. totalDevicePage is the
         * count of 20-byte pages.
         */
        private int currentDevicePage = 0;
        private int totalDevicePage = 0;

        private int deviceAttrSize = 0;
        /**
         * All id bytes from the 0x0016 reply. Later pages are sliced from it.
         */
        private byte[] deviceAttrIdList = new byte[]{};

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.nortator.NETTY_SERVICE_MSG".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle.getString("action").equals("GetEndpointDataInInfo")
                        || bundle.getString("action").equals("SetEndpointDataInInfo")) {
                    // Only successful replies are parsed. A failed reply posts no next step, so
                    // the chain stops there.
                    if (bundle.getString("status").equals("ok")) {//报文不解析无法执行应答逻辑，需要判断操作成功或失败
                        EndpointDataInfo endpointDataInfo = (EndpointDataInfo) bundle.getSerializable("data");
                        switch (endpointDataInfo.getId()) {
                            case CmdManage.CMD_MACHINE_INFO://获取主机系统信息
                                // Replies shorter than 8 bytes start neither path. Byte 6 chooses
                                // between the whole-list path (199) and the per-category walk (0).
                                if (endpointDataInfo.getDataValue().length >= 8) {
                                    if (endpointDataInfo.getDataValue()[6] == 0x02) {
                                        mHandler.sendEmptyMessage(199);
                                        MyApp.getApp().showLodingDialog1();//显示等待对话框
                                    }
                                    else {
                                        mHandler.sendEmptyMessage(0);
                                    }
                                }
                                break;

                            case 0x000E: {//获取符合条件的设备ID列表
                                // Each id takes two bytes, so a 6-byte reply lists 3 devices.
                                int size = endpointDataInfo.getDataValue().length / 2;
                                // Read before any delete, so it compares the stored count for this
                                // type with the host's count.
                                int localDeviceSize = DeviceLocalManage.getInstance().getDevices(typeCategory.Type).size();
                                deviceSize = size;
                                if (size > 0) {
                                    deviceValue = endpointDataInfo.getDataValue();
                                    isListGet = true;
                                    // When the counts differ, every stored device of this type is
                                    // removed. The records fetched next then rebuild the type from
                                    // scratch.
                                    if (localDeviceSize != size) {
                                        DeviceLocalManage.getInstance().deleteAllDeviceByType(typeCategory.Type);
                                    }
                                    Message message = new Message();
                                    currentDeviceIndex = 0;
                                    // Requests the first id. Each 0x000F reply requests the
                                    // following one.
                                    int deviceId = XlinkUtils.byte2Short(deviceValue, currentDeviceIndex * 2);//设备的ID
                                    message.obj = deviceId;
                                    message.what = 1;
                                    mHandler.sendMessage(message);
                                }
                                else {
                                    // An empty list clears this type locally and moves straight on
                                    // to the next category.
                                    isListGet = false;
                                    if (size == 0) {
                                        DeviceLocalManage.getInstance().deleteAllDeviceByType(typeCategory.Type);
                                    }
                                    mHandler.sendEmptyMessageDelayed(100, 0);
                                }
                                break;
                            }

                            case 0x000F://获取单个设备的信息
                                // Reads one 22-byte record: id at 0, type at 2, a 16-byte name at
                                // 4, control right at 20 and flag at 21.
                                lock.lock();
                                try {
                                    Device device = new Device();
                                    device.setDeviceID(XlinkUtils.byte2Short(endpointDataInfo.getDataValue(), 0));
                                    device.setDeviceType(XlinkUtils.byte2Short(endpointDataInfo.getDataValue(), 2));
                                    device.setName(XlinkUtils.byteToString(XlinkUtils.subBytes(endpointDataInfo.getDataValue(), 4, 16)));
                                    device.setControlRight(endpointDataInfo.getDataValue()[20]);
                                    device.setDeviceFlag(endpointDataInfo.getDataValue()[21]);
                                    DeviceLocalManage.getInstance().updateDevice(device);

                                    int localDeviceSize = DeviceLocalManage.getInstance().getDevices(typeCategory.Type).size();
                                    // While the walk is active, each reply requests the next id.
                                    // With 3 ids, the replies for index 0 and 1 request index 1
                                    // and 2, and the reply for index 2 requests nothing.
                                    if (isListGet) {
                                        if (currentDeviceIndex + 1 < deviceSize) {
                                            currentDeviceIndex++;
                                            Message message = new Message();
                                            int deviceId = XlinkUtils.byte2Short(deviceValue, currentDeviceIndex * 2);//设备的ID
                                            message.obj = deviceId;
                                            message.what = 1;
                                            mHandler.sendMessage(message);
                                        }
                                    }

                                    // Moves to the next category once the last id has been
                                    // answered and the stored count for this type reaches the
                                    // number of ids the host reported, and stops further chaining.
                                    if (localDeviceSize > 0 && localDeviceSize >= deviceSize && currentDeviceIndex + 1 >= deviceSize) {
                                        // Advancing to the next category happens here, after the
                                        // stored count check, rather than by the chaining above.
                                        mHandler.sendEmptyMessageDelayed(100, 0);
                                        isListGet = false;
                                    }
                                }
                                finally {
                                    lock.unlock();
                                }
                                break;
                            case 0x0010://添加设备到主机
                                // Closes both loading dialogs and the spinner first, then stores
                                // the added device using the same 22-byte record layout as 0x000F.
                                MyApp.getApp().hideLodingDialog1();
                                MyApp.getApp().hideLodingDialog();//添加设备 回来后，关闭等待对话框
                                if (detectorCategoryLv != null) {
                                    detectorCategoryLv.onRefreshComplete();
                                }
                                lock.lock();
                                try {
                                    Device device = new Device();
                                    device.setDeviceID(XlinkUtils.byte2Short(endpointDataInfo.getDataValue(), 0));
                                    device.setDeviceType(XlinkUtils.byte2Short(endpointDataInfo.getDataValue(), 2));
                                    device.setName(XlinkUtils.byteToString(XlinkUtils.subBytes(endpointDataInfo.getDataValue(), 4, 16)));
                                    device.setControlRight(endpointDataInfo.getDataValue()[20]);
                                    device.setDeviceFlag(endpointDataInfo.getDataValue()[21]);
                                    DeviceLocalManage.getInstance().updateDevice(device);
                                }
                                finally {
                                    lock.unlock();
                                }
                                break;

                            case 0x0016: {//通过属性过滤设备
                                // Splits the id bytes into pages of 20, which is 10 ids. For
                                // example, 46 bytes gives 46/20 = 2 with remainder 6, so 3 pages.
                                int allsize = endpointDataInfo.getDataValue().length;
                                deviceAttrSize = allsize;
                                if (deviceAttrSize % 20 == 0) {
                                    totalDevicePage = deviceAttrSize / 20;
                                }
                                else {
                                    totalDevicePage = deviceAttrSize / 20 + 1;
                                }
                                if (allsize > 0) {
                                    deviceAttrIdList = endpointDataInfo.getDataValue();
                                    Message message = new Message();
                                    currentDevicePage = 1;
                                    // Deletes each stored device whose id is not among the
                                    // allsize/2 ids the host reported.
                                    ArrayList<Device> dvs = DeviceLocalManage.getInstance().getList();
                                    for (Device dev : dvs) {
                                        boolean hasDevices = false;
                                        for (int k = 0; k < allsize / 2; k++) {
                                            int ddid = XlinkUtils.byte2Short(endpointDataInfo.getDataValue(), k * 2);
                                            if (dev.getDeviceID() == ddid) {
                                                hasDevices = true;
                                                break;
                                            }
                                        }
                                        if (!hasDevices) {
                                            DeviceLocalManage.getInstance().deleteDevice(dev.getDeviceID());
                                        }
                                    }

                                    // A single page is sent whole. Otherwise only bytes 0 to 19 go
                                    // out first, and 0x0017 replies request the rest.
                                    if (totalDevicePage == 1) {
                                        WriteBuffer writeBuffer = new WriteBuffer(endpointDataInfo.getDataValue().length);
                                        for (int i = 0; i < endpointDataInfo.getDataValue().length; i++) {
                                            writeBuffer.writeByte(endpointDataInfo.getDataValue()[i]);
                                        }
                                        message.obj = writeBuffer;
                                        message.what = 200;
                                        mHandler.sendMessage(message);
                                    }
                                    else if (totalDevicePage > 1) {
                                        WriteBuffer writeBuffer = new WriteBuffer(20);
                                        for (int i = 0; i < 20; i++) {
                                            writeBuffer.writeByte(endpointDataInfo.getDataValue()[i]);
                                        }
                                        message.obj = writeBuffer;
                                        message.what = 200;
                                        mHandler.sendMessage(message);
                                    }
                                }
                                else {
                                    // An empty id list empties the host's devices and ends the list.
                                    DeviceLocalManage.getInstance().deleteDevice();
                                    MyApp.getApp().hideLodingDialog1();
                                    loadProperties();
                                    detectorCategoryLv.onRefreshComplete();
                                }
                                break;
                            }

                            case 0x0017: {//获取设备属性列表
                                byte[] deviceAttrList = endpointDataInfo.getDataValue();
                                // Each 22-byte record is one device with the 0x000F layout.
                                // Trailing bytes short of a full record are ignored.
                                int attrSize = deviceAttrList.length / 22;
                                for (int i = 0; i < attrSize; i++) {
                                    int startIndex = i * 22;
                                    Device device = new Device();
                                    device.setDeviceID(XlinkUtils.byte2Short(endpointDataInfo.getDataValue(), startIndex));
                                    device.setDeviceType(XlinkUtils.byte2Short(endpointDataInfo.getDataValue(), startIndex + 2));
                                    device.setName(XlinkUtils.byteToString(XlinkUtils.subBytes(endpointDataInfo.getDataValue(), startIndex + 4, 16)));
                                    device.setControlRight(endpointDataInfo.getDataValue()[startIndex + 20]);
                                    device.setDeviceFlag(endpointDataInfo.getDataValue()[startIndex + 21]);
                                    DeviceLocalManage.getInstance().updateDevice(device);
                                }
                                if (currentDevicePage < totalDevicePage) {
                                    // request the next page of 20 id bytes
                                    int startId = currentDevicePage * 20;
                                    int endId = ((currentDevicePage + 1) * 20) - 1;
                                    if (endId >= deviceAttrSize) {
                                        endId = deviceAttrSize - 1;
                                    }
                                    WriteBuffer writeBuffer = new WriteBuffer(endId - startId + 1);
                                    for (int i = startId; i <= endId; i++) {
                                        writeBuffer.writeByte(deviceAttrIdList[i]);
                                    }
                                    // Counts the page as requested before sending it. When it
                                    // equals totalDevicePage, the next reply ends the path.
                                    currentDevicePage++;
                                    Message message = new Message();
                                    message.obj = writeBuffer;
                                    message.what = 200;
                                    mHandler.sendMessage(message);
                                }
                                else {
                                    // The last page ends the whole-list path: dialogs close, the
                                    // table is reread and the spinner stops.
                                    MyApp.getApp().hideLodingDialog1();
                                    MyApp.getApp().hideLodingDialog();//关闭等待对话框
                                    loadProperties();
                                    if (detectorCategoryLv != null) {
                                        detectorCategoryLv.onRefreshComplete();
                                    }
                                }
                                break;
                            }

                            default:
                                break;
                        }
                    }
                }
            }
            else if (action.equals("refresh")) {
                // A refresh broadcast restarts the whole sequence from the system info request.
                mHandler.sendEmptyMessage(-1);
            }
        }
    }
}
