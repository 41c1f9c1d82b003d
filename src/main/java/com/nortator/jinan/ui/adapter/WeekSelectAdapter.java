/*
 * Shows seven weekday rows, Monday first, each with a checkbox backed by one byte mask. The row
 * index is the index passed to XlinkUtils.readFlagsBit and setByteBit. Ticking a box or tapping
 * its row updates the mask, and getData returns the result. setWeek replaces the mask and redraws
 * every box from it.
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
import com.nortator.jinan.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * Description: 星期选择适配器 <br>
 */
public class WeekSelectAdapter extends BaseAdapter {

    /**
     * Labels are kept in row order. Index 0 (Monday) through 6 (Sunday) are also the indices used
     * to read and write the mask.
     */
    private ArrayList<String> weekStrs = new ArrayList<>();
    /**
     * Holds the current selection. The checkbox listeners change it in place, so it can differ
     * from the value given to the constructor or to setWeek.
     */
    private byte week;
    private Context context;

    public WeekSelectAdapter(byte week, Context context) {
        this.context = context;
        this.week = week;

        if (weekStrs.size() == 0) {
            weekStrs.add(context.getResources().getString(
                    R.string.every_monday_text));
            weekStrs.add(context.getResources().getString(
                    R.string.every_tuesday_text));
            weekStrs.add(context.getResources().getString(
                    R.string.every_wendensday_text));
            weekStrs.add(context.getResources().getString(
                    R.string.every_thursday_text));
            weekStrs.add(context.getResources().getString(
                    R.string.every_firday_text));
            weekStrs.add(context.getResources().getString(
                    R.string.every_saturday_text));
            weekStrs.add(context.getResources().getString(
                    R.string.every_sunday_text));
        }

    }


    /**
     * After the redraw, each visible box is checked or cleared from the new mask, and any earlier
     * edits are discarded.
     */
    public void setWeek(byte week) {
        this.week = week;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return weekStrs.size();
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed, and every id is 0. Callers read the selection through
        // getData.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.week_items, parent, false);
        }

        TextView tvWeek = (TextView) XlinkUtils.getAdapterView(convertView,
                R.id.week);

        View lay_line = XlinkUtils.getAdapterView(convertView,
                R.id.lay_line);

        tvWeek.setText(weekStrs.get(position));

        final CheckBox cb = (CheckBox) XlinkUtils.getAdapterView(convertView,
                R.id.selectCb);
        // The box is set from the bit at this row's index, so the mask alone drives the checked
        // state. The previous row's listener is removed first, so setting the box writes no bit.
        cb.setOnCheckedChangeListener(null);
        if (XlinkUtils.readFlagsBit(week, position))
            cb.setChecked(true);
        else
            cb.setChecked(false);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Passes this row's index and its new state to setByteBit and keeps the result as
                // the whole mask. The bits of other rows go through the same call.
                week = XlinkUtils.setByteBit(position, week, isChecked);
            }
        });

        // Tapping anywhere on the row toggles the box. That fires the listener above, so row taps
        // and box taps change the mask in the same way.
        lay_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb.setChecked(!cb.isChecked());
            }
        });

        return convertView;
    }


    /**
     * Includes every toggle made since the last setWeek or the constructor.
     */
    public byte getData() {
        return week;
    }
}
