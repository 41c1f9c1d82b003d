package com.nortator.jinan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.nortator.jinan.ui.adapter.WheelAdapter;

/**
 * A vertical wheel of the adapter's items, drawn as text. The current item sits in the middle
 * between two lines in the value colour, with the label beside it; dragging up or down turns the
 * wheel one item for each item height moved. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {
    private static final int ITEM_COLOR = 0xFF888888;

    private WheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private String label;
    private int valueColor = 0xFF000000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private float lastY;
    // how far the items are dragged down from their rest position, in pixels
    private float scrollOffset;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (paint.getTextSize() * 2);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
    }

    private int getCount() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    /**
     * An index outside the items wraps on a cyclic wheel and is clamped on the others.
     */
    public void setCurrentItem(int index) {
        int count = getCount();
        if (count > 0) {
            index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
        }
        currentItem = index;
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setValueColor(int color) {
        valueColor = color;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(visibleItems * itemHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // moves the baseline so that the text is centred on its row
        float baseline = -(paint.descent() + paint.ascent()) / 2;
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text != null) {
                paint.setColor(i == 0 ? valueColor : ITEM_COLOR);
                canvas.drawText(text, centerX, centerY + i * itemHeight + scrollOffset + baseline, paint);
            }
        }
        paint.setColor(valueColor);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        String value = adapter.getItem(currentItem);
        if (label != null && value != null) {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, centerX + paint.measureText(value) / 2 + itemHeight / 4f, centerY + baseline, paint);
            paint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scroll(event.getY() - lastY);
                lastY = event.getY();
                break;
            default:
                // the wheel rests on the current item when the finger lifts
                scrollOffset = 0;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Dragging down by more than half an item shows the previous item as current, up the next.
     * A wheel that is not cyclic stops at its first and last items.
     */
    private void scroll(float dy) {
        int count = getCount();
        scrollOffset += dy;
        while (count > 0 && Math.abs(scrollOffset) > itemHeight / 2f) {
            int next = currentItem + (scrollOffset > 0 ? -1 : 1);
            if (!cyclic && (next < 0 || next >= count)) {
                scrollOffset = Math.signum(scrollOffset) * itemHeight / 2f;
                break;
            }
            currentItem = (next + count) % count;
            scrollOffset += scrollOffset > 0 ? -itemHeight : itemHeight;
        }
        invalidate();
    }
}
