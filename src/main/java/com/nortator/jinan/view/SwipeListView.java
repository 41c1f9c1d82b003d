package com.nortator.jinan.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows slide left on a horizontal swipe to show their right view (the row's
 * R.id.item_right_delete, laid out just past the row's right edge, rightViewWidth wide). One row
 * at a time stays open; a touch anywhere but on its right view, or a change of the data, closes it.
 */
public class SwipeListView extends ListView {
    private static final int MODE_NONE = 0;
    private static final int MODE_SWIPE = 1;
    private static final int MODE_LIST = 2;
    private static final int MODE_CLOSING = 3;

    private int rightViewWidth;
    private boolean touchEnabled = true;
    private final int touchSlop;
    private float downX, downY;
    private int mode;
    // the row under the finger and the row that shows its right view
    private View touchedRow, openedRow;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRightViewWidth(int rightViewWidth) {
        this.rightViewWidth = rightViewWidth;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void hiddenRight() {
        if (openedRow != null) {
            openedRow.scrollTo(0, 0);
            openedRow = null;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            // a recycled row must not keep another item's right view open
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    hiddenRight();
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnabled || rightViewWidth <= 0) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                mode = MODE_NONE;
                int position = pointToPosition((int) downX, (int) downY);
                touchedRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                if (openedRow != null && !(touchedRow == openedRow && downX > openedRow.getRight() - rightViewWidth)) {
                    hiddenRight();
                    mode = MODE_CLOSING;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_CLOSING) {
                    return true;
                }
                float dx = ev.getX() - downX;
                if (mode == MODE_NONE && touchedRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    mode = MODE_SWIPE;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // the list and the row's views stop handling this touch
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                } else if (mode == MODE_NONE && Math.abs(ev.getY() - downY) > touchSlop) {
                    mode = MODE_LIST;
                }
                if (mode == MODE_SWIPE) {
                    int start = touchedRow == openedRow ? rightViewWidth : 0;
                    touchedRow.scrollTo((int) Math.max(0, Math.min(rightViewWidth, start - dx)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == MODE_CLOSING) {
                    return true;
                }
                if (mode == MODE_SWIPE) {
                    // the row settles open when swiped past half the right view
                    if (touchedRow.getScrollX() > rightViewWidth / 2) {
                        touchedRow.scrollTo(rightViewWidth, 0);
                        openedRow = touchedRow;
                    } else {
                        touchedRow.scrollTo(0, 0);
                        openedRow = null;
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
