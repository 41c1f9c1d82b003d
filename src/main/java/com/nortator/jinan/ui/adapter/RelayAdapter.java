/*
 * Shows four switch rows for one Device, named from the line1 to line4 strings, and reports user
 * toggles with the row index. The state of each switch comes from XlinkUtils.readFlagsBit with the
 * device flag and the row position. The isDuringSetData flag stays true from construction or
 * setData until the last row has been bound, and onCheckedChanged drops every change while it is
 * true.
 */
package com.nortator.jinan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nortator.jinan.R;
import com.nortator.jinan.bena.Device;
import com.nortator.jinan.utils.XlinkUtils;

public class RelayAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
    private Device device;
    private Context context;
    private OnCheckStateChangeListener listener;
    /**
     * Starts true so that the first full bind after construction reports nothing.
     */
    private boolean isDuringSetData = true;

    public RelayAdapter(Context context, Device device) {
        this.context = context;
        this.device = device;
    }

    public void setData(Device device) {
        isDuringSetData = true;

        this.device = device;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count is fixed at 4 whenever a device is set, whatever the device holds; a null
        // device shows no rows.
        return device == null ? 0 : 4;//4路中继固定数目
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_relay_view, null);
        }

        TextView textView = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_relay_name);
        textView.setText(getName(position));

        CheckBox checkBox = (CheckBox) XlinkUtils.getAdapterView(convertView, R.id.item_relay_switch);

        // A recycled box still has this listener and an old tag, so the listener is taken off
        // while setChecked runs and the change is not reported.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(XlinkUtils.readFlagsBit(device.getDeviceFlag(), position));
        checkBox.setOnCheckedChangeListener(this);

        checkBox.setTag(position);
        // With 4 rows this is row 3; until it has been bound, onCheckedChanged drops every change.
        if (position == this.getCount() - 1) {
            isDuringSetData = false;
        }
        return convertView;
    }

    private int getName(int position) {
        // Positions outside 0 to 3 keep the line1 default.
        int name = R.string.line1;
        switch (position) {
            case 0:
                name = R.string.line1;
                break;
            case 1:
                name = R.string.line2;
                break;
            case 2:
                name = R.string.line3;
                break;
            case 3:
                name = R.string.line4;
                break;

            default:
                break;
        }
        return name;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isDuringSetData && listener != null && buttonView.getTag() != null) {
            listener.onChange((int) buttonView.getTag(), isChecked);
        }
    }


    public interface OnCheckStateChangeListener {
        void onChange(int position, boolean isChecked);
    }

    public void setOnCheckStateChangeListener(OnCheckStateChangeListener listener) {
        this.listener = listener;
    }


}
