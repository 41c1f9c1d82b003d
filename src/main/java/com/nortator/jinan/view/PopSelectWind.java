/*
 * A single-wheel popup anchored at the bottom for picking one item, with the window set up the
 * same way as in PopSelectTimeWind. The constructor sets no adapter, so callers supply the items
 * through setAdapter. They may then set the title, label and current position before calling show.
 * Done closes the window and reports the wheel's current item index to the listener.
 */
package com.nortator.jinan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortator.jinan.R;
import com.nortator.jinan.ui.adapter.WheelAdapter;

public class PopSelectWind extends PopupWindow implements View.OnClickListener {
    /**
     * 选中回调
     */
    OnSelectDoneListener onSelectDoneListener = null;
    /**
     * view
     */
    private final View view;
    /**
     * 取消
     */
    private final TextView tvCanel;
    private final TextView tvTitle;
    /**
     * 完成
     */
    private final TextView tvDone;
    /**
     * 要选择的item的WheelView
     */
    private final WheelView wvSelect;

    public PopSelectWind(Context context) {
        super();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so the window's width and height set below decide
        // its size.
        view = inflater.inflate(R.layout.popselect_wind_layout, null);
        // 设置PopupWindow外部区域是否可触摸
        setOutsideTouchable(true);
        // 设置PopupWindow的View
        setContentView(view);
        // 设置PopupWindow弹窗的宽
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹窗的高
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹窗可获得焦点
        setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0xb0000000);

        // 设置PopupWindow的背景
        setBackgroundDrawable(dw);
        // 设置PopupWindow可触摸
        setTouchable(true);

        // 设置PopupWindow的动画
        setAnimationStyle(R.style.AnimBottom);

        tvCanel = (TextView) view.findViewById(R.id.tv_canel);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvDone = (TextView) view.findViewById(R.id.tv_done);

        tvCanel.setOnClickListener(this);

        tvDone.setOnClickListener(this);

        wvSelect = (WheelView) view.findViewById(R.id.wv_select);

        // Only cyclic mode is set here; items, label and visible rows come from later setter
        // calls.
        wvSelect.setCyclic(true);

    }

    /**
     * 设置是否循环
     *
     * @param cyclic
     */
    public void setCyclic(boolean cyclic) {
        wvSelect.setCyclic(cyclic);
    }

    /**
     * 设置当前选中
     *
     * @param current
     */
    public void setCurrent(int current) {
        // current is an item index into whichever adapter is set, the same kind of value that is
        // later passed to onDone.
        wvSelect.setCurrentItem(current);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(int title) {
        // Resource-id overload: TextView.setText(int) looks the string up in the context's
        // resources.
        tvTitle.setText(title);
    }

    /**
     * 设置可见的Item个数
     *
     * @param items
     */
    public void setVisibleItems(int items) {
        wvSelect.setVisibleItems(items);
    }

    /**
     * 设置WheelView的Value颜色
     *
     * @param color
     */
    public void setValueColor(int color) {
        wvSelect.setValueColor(color);
    }

    /**
     * 设置选择的Adapter
     *
     * @param adapter
     */
    public void setAdapter(WheelAdapter adapter) {
        // This is the only place items reach the wheel, since the constructor supplies none.
        wvSelect.setAdapter(adapter);
    }

    /**
     * 设置选择的标签
     *
     * @param lable
     */
    public void setLable(String lable) {
        wvSelect.setLabel(lable);
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void show(View parent) {
        // Always ends with the popup shown at the bottom of parent's window with zero offset; a
        // popup that is already open is dismissed and shown again.
        if (isShowing()) {
            dismiss();
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_canel:
                this.dismiss();
                break;
            case R.id.tv_done:
                // Closes before notifying; the reported value is the wheel's current index, not
                // its displayed text.
                this.dismiss();
                if (onSelectDoneListener != null) {
                    onSelectDoneListener.onDone(wvSelect.getCurrentItem());
                }
                break;

            default:
                break;
        }
    }
    /**
     * 设置回调监听
     *
     * @param onSelectDoneListener
     */
    public void setOnSelectDoneListener(
            OnSelectDoneListener onSelectDoneListener) {
        this.onSelectDoneListener = onSelectDoneListener;
    }

    /**
     * 选中回调
     */
    public interface OnSelectDoneListener {
        /**
         * position is the wheel's current item index at the moment done was tapped.
         */
        void onDone(int position);
    }
}
