/*
 * Lists timed arm/disarm entries, one row per TimingArm, showing the disarm and arm times as
 * hours:minutes, the repeat days as text from XlinkUtils.weekToString, and a switch set from
 * isOpen. Row views are recycled through a ViewHolder. A user's switch toggle goes to the
 * registered TimerArmSwitchListener with the row's position, while the switch changes made during
 * binding are kept from it. setDatas swaps in a new list and redraws.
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
import com.nortator.jinan.bena.TimingArm;
import com.nortator.jinan.utils.XlinkUtils;

import java.util.List;

/**
 * Description:定时布撤防适配器<br>
 */
public class TimingArmAdapter extends BaseAdapter {

    private Context context;

    private List<TimingArm> data;

    /**
     * Switch callbacks reach the listener only while this is true. getView clears it while it sets
     * a row's switch, so only the user's toggles are forwarded.
     */
    private boolean isCheckListener;

    private LayoutInflater inflater;

    private TextView tv_deviceaction;

    private CheckBox chk_action;

    private TimerArmSwitchListener listener;

    /**
     * Keeps the caller's list reference without copying it, and getCount reads it directly. A null
     * list therefore fails on the first layout pass, and edits to the list appear only after
     * notifyDataSetChanged.
     */
    public TimingArmAdapter(Context context, List<TimingArm> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Notifying makes the list view ask again for the count and rebind the visible rows from the
     * new list.
     */
    public void setDatas(List<TimingArm> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.timingarm_items, null);
            holder.tvArmTime = (TextView) convertView
                    .findViewById(R.id.tv_arm_time);
            holder.tvDisarmTime = (TextView) convertView
                    .findViewById(R.id.tv_disarm_time);
            holder.tvCycleDate = (TextView) convertView
                    .findViewById(R.id.tv_cycle_date);
            holder.cbSwitch = (CheckBox) convertView
                    .findViewById(R.id.cb_switch);
            // The listener is attached once, when the row view is first inflated, and stays with
            // that view when it is recycled; it reads the row the view shows now from the switch's tag.
            holder.cbSwitch
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if(isCheckListener && listener != null){
                                // The tag holds the adapter position written during the most
                                // recent bind. The listener can read getItem(position) to find the
                                // TimingArm that was toggled.
                                listener.onCheckedChange(buttonView, isChecked, (Integer) buttonView.getTag());
                            }

                        }
                    });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TimingArm timingArm = data.get(position);
        holder.tvDisarmTime.setText(timingArm.getDisArmTime().format("%H:%M"));
        holder.tvArmTime.setText(timingArm.getArmTime().format("%H:%M"));
        // The tag is rewritten on every bind so a recycled view reports the row it shows now, not
        // the row it was first inflated for.
        holder.cbSwitch.setTag(position);
        // Without this, a recycled view that was checked for row 0 and is now bound to a closed
        // row 3 would send (false, 3) to the listener as if the user had switched it off.
        isCheckListener = false;
        holder.cbSwitch.setChecked(timingArm.isOpen());
        holder.tvCycleDate.setText(XlinkUtils.weekToString(timingArm
                .getCycleDate()));

        // Set again after setChecked above, so that call reaches no listener.
        isCheckListener = true;

        return convertView;
    }

    public void setTimerArmSwitchListener(TimerArmSwitchListener listener) {
        this.listener = listener;
    }


    /**
     * Caches the four child views so findViewById runs only once for each inflated row.
     */
    private class ViewHolder {
        TextView tvDisarmTime;
        TextView tvArmTime;
        TextView tvCycleDate;
        CheckBox cbSwitch;
    }


    public interface TimerArmSwitchListener {

        public void onCheckedChange(CompoundButton buttonView, boolean isChecked, int position);
    }

}
