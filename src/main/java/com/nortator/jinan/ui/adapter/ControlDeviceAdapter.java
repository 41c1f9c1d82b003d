/*
 * Binds a list of Device records to rows that show a name, a type icon, a delete button and, for
 * some types, an on/off switch or an arrow. getView fills each row and stores the row position as
 * a tag on the delete button and, for sockets, on the switch. The click and checked-change
 * callbacks read that tag back and pass the position to whichever listener the owner registered
 * through setDeleteListener or setOnMyCheckedChangeListener. setData swaps the whole list and
 * redraws it.
 */
package com.nortator.jinan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.jinan.R;
import com.nortator.jinan.bena.Device;
import com.nortator.jinan.constant.CmdConstant;
import com.nortator.jinan.utils.XlinkUtils;

import java.util.ArrayList;

public class ControlDeviceAdapter extends BaseAdapter implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    private ArrayList<Device> datas;
    private LayoutInflater inflater;
    private OnDeleteListener listener;
    private OnMyCheckedChangeListener listenerCheck;
    /**
     * The list is held by reference, and a null list is allowed and shows no rows.
     */
    public ControlDeviceAdapter(Context context, ArrayList<Device> datas) {
        this.inflater = LayoutInflater.from(context);
        this.datas = datas;
    }

    public void setData(ArrayList<Device> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item here and id 0 below for every row, so row data is reached only through
        // the position the listeners pass back.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ctrl_device, null);
            // The click listener is attached once, when the row is first inflated; a recycled row
            // keeps it, and only the position tag set near the end of getView is refreshed on each
            // bind.
            XlinkUtils.getAdapterView(convertView, R.id.item_right_delete).setOnClickListener(this);
        }
        CheckBox checkBox = (CheckBox) XlinkUtils.getAdapterView(convertView, R.id.item_ctrl_switch);
        // The listener is removed before setChecked so that binding a row to its device state does
        // not report a change the user never made; it is put back at the end of getView.
        checkBox.setOnCheckedChangeListener(null);
		Device device = datas.get(position);
		TextView name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_ctrl_name);
		name.setText(device.getName());
		ImageView icon = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.item_ctrl_icon);

        // The switch is on only when the device flag is exactly 1; any other value, such as 0 or
        // 2, shows it off.
        checkBox.setChecked(device.getDeviceFlag() == 1);

		// A relay shows the arrow and no switch, and a socket shows the switch and no arrow. Every
		// other type shows neither.
		if (device.getDeviceType() == CmdConstant.DeviceTypeEnum.TYPE_AUTO_RELAY.Type) {
            icon.setImageResource(CmdConstant.DeviceTypeEnum.TYPE_AUTO_RELAY.iconRes);
            XlinkUtils.getAdapterView(convertView, R.id.item_ctrl_arrow).setVisibility(View.VISIBLE);
            XlinkUtils.getAdapterView(convertView, R.id.item_ctrl_switch).setVisibility(View.GONE);
        } else if (device.getDeviceType() == CmdConstant.DeviceTypeEnum.TYPE_AUTO_SOCKET.Type) {
            icon.setImageResource(CmdConstant.DeviceTypeEnum.TYPE_AUTO_SOCKET.iconRes);
            XlinkUtils.getAdapterView(convertView, R.id.item_ctrl_arrow).setVisibility(View.GONE);
            XlinkUtils.getAdapterView(convertView, R.id.item_ctrl_switch).setVisibility(View.VISIBLE);
            // Only the socket branch tags the switch with its position, and onCheckedChanged
            // ignores a box with no tag.
            XlinkUtils.getAdapterView(convertView, R.id.item_ctrl_switch).setTag(position);
        } else {
            icon.setImageResource(CmdConstant.DeviceTypeEnum.TYPE_AUTO_ALARM.iconRes);
            XlinkUtils.getAdapterView(convertView, R.id.item_ctrl_arrow).setVisibility(View.GONE);
            XlinkUtils.getAdapterView(convertView, R.id.item_ctrl_switch).setVisibility(View.GONE);
        }
        checkBox.setOnCheckedChangeListener(this);
        XlinkUtils.getAdapterView(convertView, R.id.item_right_delete).setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (listener != null && v.getTag() != null) {
            listener.delete((int) v.getTag());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getTag() != null && listenerCheck != null) {
            // Switching on the socket in row 2 calls the listener with true and 2.
            listenerCheck.onCheckedChanged(buttonView,isChecked, (int)buttonView.getTag());
        }
    }

    public void setDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    public void setOnMyCheckedChangeListener(OnMyCheckedChangeListener listener) {
        this.listenerCheck = listener;
    }

    public interface OnDeleteListener {
        void delete(int position);
    }

    public interface OnMyCheckedChangeListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position);
    }


}
