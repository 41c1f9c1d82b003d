/*
 * Builds a title bar in code: a fixed-height coloured RelativeLayout that holds a left icon row, a
 * centred single-line title and a right action row. After construction, callers fill the rows
 * through the add methods, which create a view, attach it and return it for further styling. The
 * left and right rows each carry one click listener for the whole row. The icons placed in them
 * are made unclickable, and the listener set last is the one that stays.
 */
package com.nortator.jinan.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortator.jinan.R;
import com.nortator.jinan.utils.ScreenUtils;

/**
 * The FrameLayout is only an outer wrapper; every visible child goes into rootLayout, which spans
 * its full width.
 */
public class MyTitleBar extends FrameLayout {
    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;
    private static final int TYPE_THREE = 3;
    private static final int TYPE_FOUR = 4;
    //头部背景view
    private ViewGroup rootLayout;
    //标题
    private TextView titleText;
    //左侧按钮容器
    private LinearLayout leftContainer;
    //右侧按钮容器
    private LinearLayout rightContainer;
    /**
     * The context is kept from construction and used to create every child view.
     */
    private Context mContext;

    /**
     * Each constructor runs init, so the bar is built the same way whether it is created in code
     * or inflated from XML; the attribute set is not read.
     */
    public MyTitleBar(Context context) {
        super(context);
        init(context);
    }

    public MyTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * getColor(int) without a theme is deprecated on newer API levels, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private void init(Context context) {
        mContext = context;
        rootLayout = new RelativeLayout(mContext);
        // The ids let RelativeLayout rules refer to these views; addTitleButton and addTitleView
        // anchor to id_2 with RIGHT_OF, so leftContainer must keep that id.
        rootLayout.setId(R.id.id_0);
        rootLayout.setBackgroundColor(getResources().getColor(
                R.color.color_main));
        // The bar height is 50 passed through ScreenUtils.dip2px, and its width matches this
        // FrameLayout.
        LayoutParams titleLayoutLp = new LayoutParams(
                LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(mContext, 50));
        this.addView(rootLayout, titleLayoutLp);
        leftContainer = new LinearLayout(mContext);
        leftContainer.setId(R.id.id_2);
        RelativeLayout.LayoutParams leftLayoutLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
        leftContainer.setOrientation(LinearLayout.HORIZONTAL);
        leftContainer.setGravity(Gravity.CENTER_VERTICAL);
        // The left row is inset by 10 on both sides, through dip2px; the right row is given no
        // inset.
        leftContainer.setPadding(ScreenUtils.dip2px(mContext, 10), 0,
                ScreenUtils.dip2px(mContext, 10), 0);
        this.rootLayout.addView(leftContainer, leftLayoutLp);
        titleText = new TextView(mContext);
        titleText.setId(R.id.id_1);
        RelativeLayout.LayoutParams textViewLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The title is centred in the bar, not between the side containers.
        textViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        // A long title is capped at 200, through dip2px, and cut with an ellipsis on a single
        // line.
        titleText.setMaxWidth(ScreenUtils.dip2px(mContext, 200));
        titleText.setSingleLine(true);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        titleText.setPadding(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 10),
                ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 10));
        this.rootLayout.addView(titleText, textViewLp);
        rightContainer = new LinearLayout(mContext);
        rightContainer.setId(R.id.id_3);
        RelativeLayout.LayoutParams rightLayoutLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
        rightContainer.setOrientation(LinearLayout.HORIZONTAL);
        rightContainer.setGravity(Gravity.CENTER_VERTICAL);
        this.rootLayout.addView(rightContainer, rightLayoutLp);
    }

    public void setTitle(int title) {
        titleText.setText(title);
    }
    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    /**
     * The colour goes to rootLayout, the child that paints the bar; this FrameLayout's own
     * background stays unchanged.
     */
    @Override
    public void setBackgroundColor(int background) {
        rootLayout.setBackgroundColor(background);
    }

    public void setOnTitleClickListener(OnClickListener l) {
        titleText.setOnClickListener(l);
    }


    /**
     * Resolves the resource and delegates to the Drawable overload.
     */
    public Button addTitleButton(int iconRes,
                                 OnClickListener listener) {
        Drawable drawable = getResources().getDrawable(iconRes);
        return addTitleButton(drawable, listener);
    }

    public Button addTitleButton(Drawable drawable,
                                 OnClickListener listener) {
        // The drawable is set as the button background, so it fills the button's bounds instead of
        // being drawn as an icon.
        Button button = new Button(mContext);
        button.setBackgroundDrawable(drawable);
        button.setOnClickListener(listener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The button sits just right of the left row, vertically centred; every call applies the
        // same two rules, so several title buttons occupy the same spot.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.id_2);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rootLayout.addView(button, layoutParams);
        return button;
    }

    public void addTitleView(View view) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Uses the same placement as addTitleButton: right of id_2 and vertically centred.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.id_2);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rootLayout.addView(view, layoutParams);
    }

    /**
     * 左侧按钮
     */
    public ImageView addLeftButton(int iconRes,
                                   OnClickListener listener) {
        Drawable drawable = getResources().getDrawable(iconRes);
        return addLeftButton(drawable, listener);
    }

    public ImageView addLeftButton(Drawable drawable,
                                   OnClickListener listener) {
        // The icon is not clickable, so taps reach leftContainer, whose listener is replaced on
        // each call. With several left icons, a tap anywhere in the row fires the listener from
        // the last call.
        ImageView button = new ImageView(mContext);
        button.setImageDrawable(drawable);
        button.setClickable(false);
        leftContainer.setOnClickListener(listener);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        leftContainer.addView(button, layoutParams);
        return button;
    }

    /**
     * 右侧按钮
     */
    public ImageView addRightButton(int iconRes,
                                    OnClickListener listener) {
        Drawable drawable = getResources().getDrawable(iconRes);
        return addRightButton(drawable, listener);
    }

    /**
     * 右侧按钮
     */
    public ImageView addRightButton(Drawable drawable,
                                    OnClickListener listener) {
        // Follows the same pattern as addLeftButton: the row's single listener is overwritten, and
        // the icon passes taps on to the row.
        ImageView button = new ImageView(mContext);
        button.setImageDrawable(drawable);
        button.setClickable(false);
        rightContainer.setOnClickListener(listener);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Index 0 inserts at the start of the horizontal row, so each new right item appears
        // leftmost and earlier ones shift toward the edge; adding A and then B shows B A.
        rightContainer.addView(button, 0, layoutParams);
        return button;
    }

    /**
     * 右侧视图
     */
    public void addRightView(View view) {
        // The size is fixed at 60 by 44, each through dip2px, whatever the view's content; no
        // listener is set on the row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ScreenUtils.dip2px(mContext, 60),
                ScreenUtils.dip2px(mContext, 44));
        rightContainer.addView(view, 0, layoutParams);
    }

    /**
     * 右侧文本按钮
     */
    public TextView addRightTextButton(CharSequence text,
                                       OnClickListener listener) {
        // A Button with its background removed and clicks disabled, so it shows as plain white
        // text and taps go to the row listener set next.
        TextView button = new Button(mContext);
        rightContainer.setOnClickListener(listener);
        button.setText(text);
        button.setBackgroundDrawable(null);
        button.setGravity(Gravity.CENTER);
        button.setClickable(false);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        rightContainer.addView(button, 0, layoutParams);
        return button;
    }

    /**
     * 后退按钮
     */
    public ImageView addBackButton(OnClickListener listener) {
        // Goes through addLeftButton with the back mipmap, so the listener covers the whole left
        // row.
        return addLeftButton(getResources().getDrawable(R.mipmap.back),
                listener);
    }

    /**
     * 左侧后退按钮
     */
    public TextView addBackTextButton(CharSequence text,
                                      OnClickListener listener) {
        TextView button = new TextView(mContext);
        // The back arrow is drawn left of the text at its intrinsic size, 5 away from the text
        // through dip2px.
        button.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(
                        R.mipmap.back_1), null, null,
                null);
        button.setCompoundDrawablePadding(ScreenUtils.dip2px(mContext, 5));
        button.setClickable(false);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        // As in addLeftButton, this replaces whatever listener the left row already had.
        leftContainer.setOnClickListener(listener);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        leftContainer.addView(button, layoutParams);
        return button;
    }

}
