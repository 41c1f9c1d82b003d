package com.nortator.jinan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Side menu layout: the first child is the menu, 80% of the width at the left, and the second
 * child is the content, drawn over it. Opening slides the content right by the menu width to
 * show the menu; a drag to the right opens it, a drag to the left or a tap on the content beside
 * the open menu closes it.
 */
public class DragMenuLayout extends ViewGroup {
    public enum Status {
        Open, Close
    }

    private Status status = Status.Close;
    private int menuWidth;
    // how far the content is moved right
    private float offset;
    private boolean dragging;
    private float downX, downY, lastX;
    private final int touchSlop;

    public DragMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Status getStatus() {
        return status;
    }

    public void open() {
        status = Status.Open;
        moveContent(menuWidth);
    }

    public void close() {
        status = Status.Close;
        moveContent(0);
    }

    /**
     * The menu is hidden while the content covers it, so it takes no touches then.
     */
    private void moveContent(float x) {
        offset = x;
        if (getChildCount() == 2) {
            getChildAt(1).setTranslationX(x);
            getChildAt(0).setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        menuWidth = (int) (width * 0.8f);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), heightSpec);
        getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getChildAt(0).layout(0, 0, menuWidth, b - t);
        getChildAt(1).layout(0, 0, r - l, b - t);
        // open() may have run before the menu width was known
        if (!dragging) {
            moveContent(status == Status.Open ? menuWidth : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // a touch on the content beside the open menu is ours
                return status == Status.Open && downX > menuWidth;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                        && (status == Status.Close ? dx > 0 : dx < 0)) {
                    dragging = true;
                    lastX = ev.getX();
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    moveContent(Math.max(0, Math.min(menuWidth, offset + ev.getX() - lastX)));
                }
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && offset > menuWidth / 2f) {
                    open();
                } else if (dragging || status == Status.Open) {
                    close();
                }
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
