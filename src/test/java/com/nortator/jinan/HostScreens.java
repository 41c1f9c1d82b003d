package com.nortator.jinan;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.ui.MainActivity;


import static org.junit.Assert.assertTrue;

/** Helpers for the host and share jobs: accounts with hosts, the side menu, dialogs, list rows. */
public abstract class HostScreens extends AppHarness {
    MainActivity main;

    /** A new account with these hosts bound (the last one current), logged in. */
    MainActivity loginWithHosts(final String... mids) throws Exception {
        email = newEmail();
        server.createAccount(email, "123456");
        for (String mid : mids) server.bindHost(email, mid, "16001");
        main = login(email, "123456");
        waitFor("the host list", () -> HostManage.getInstance().getHostSize() == mids.length);
        return main;
    }

    /** Opens the side menu and taps the item; returns the screen it opens. */
    Activity menu(int item) throws Exception {
        main.openMenu();
        click(main, item);
        return next();
    }

    /** The list row whose name view shows this text, or null. */
    static View row(ListView lv, int nameId, String name) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView v = (TextView) lv.getChildAt(i).findViewById(nameId);
            if (v != null && v.getText().toString().equals(name)) return lv.getChildAt(i);
        }
        return null;
    }

    static void clickRow(ListView lv, View row) {
        int i = lv.indexOfChild(row);
        lv.performItemClick(row, i + lv.getFirstVisiblePosition(), 0);
        idle();
    }

    /** Swipes the row left to show its right view, and taps that. */
    static void swipeDelete(ListView lv, View r) {
        float y = r.getTop() + r.getHeight() / 2f, w = lv.getWidth();
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * .9f, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * .5f, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * .2f, y, 0));
        assertTrue(r.getScrollX() > 0);
        r.findViewById(R.id.item_right_delete).performClick();
        idle();
    }
}
