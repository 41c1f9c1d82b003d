package com.nortator.jinan;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nortator.jinan.ui.MainActivity;
import com.nortator.jinan.ui.automation.AddDeviceFragment;
import com.nortator.jinan.ui.automation.AlarmTimeSettingFragment;
import com.nortator.jinan.ui.automation.AutomationActivity;
import com.nortator.jinan.ui.automation.WirelessAlarmSettingFragment;
import com.nortator.jinan.ui.automation.WirelessCtrlDeviceFragment;
import com.nortator.jinan.ui.automation.WirelessRelaySettingFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Automation tab: wireless devices, their learning and deletion, the wireless alarm (J18..J22). */
public class AutomationJobsTest extends AppHarness {
    /**
     * Static, so each open in the run gets its own mid: 300000101, then 300000102 and so on.
     */
    private static int hosts;
    private String mid;
    private MainActivity main;

    /** Logs in with a new host holding the given wireless devices (type, flag pairs) and opens a tab-2 entry. */
    private AutomationActivity open(int entry, int... wireless) throws Exception {
        mid = String.valueOf(300000100 + ++hosts);
        main = loginWithHost(mid);
        // The devices are stored after login; the screens are expected to read them when opened.
        for (int i = 0; i < wireless.length; i += 2) server.setWireless(mid, wireless[i], wireless[i + 1]);
        main.setCurrentTab(2);
        idle();
        click(main, entry);
        return (AutomationActivity) next();
    }

    private static View screen(AutomationActivity a) {
        return a.currentViewFr.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list's row names once its rows are laid out. */
    private static String rows(ListView list) {
        // Reads only the rows the list has laid out as children; each name ends in ';', so two
        // rows give "a;b;" and no rows give an empty string.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) b.append(text(list.getChildAt(i), R.id.item_ctrl_name)).append(';');
        return b.toString();
    }

    private static void clickItem(ListView list, int i) {
        list.performItemClick(list.getChildAt(i), i, 0);
        idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void j18AutomationTabOpensItsThreeScreens() throws Exception {
        assertTrue(open(R.id.lay_wireless_alarm_setting).currentViewFr instanceof WirelessAlarmSettingFragment);
        // MainActivity stays usable after next(), so its other entries are clicked directly.
        click(main, R.id.lay_wireless_device_ctrl);
        AutomationActivity ctrl = (AutomationActivity) next();
        assertTrue(ctrl.currentViewFr instanceof WirelessCtrlDeviceFragment);
        assertEquals(str(R.string.wireless_device_ctrl), text(ctrl.getWindow().getDecorView(), R.id.title_textview));
        click(main, R.id.lay_add_device);
        assertTrue(((AutomationActivity) next()).currentViewFr instanceof AddDeviceFragment);
    }

    @Test
    public void j19ListsWirelessDevicesSwitchesSocketSetsRelayLines() throws Exception {
        // Type and flag pairs; the expected names pair 0x2001 with the socket, 0x2002 with the
        // relay and 0x2003 with alarm 1.
        AutomationActivity a = open(R.id.lay_wireless_device_ctrl, 0x2001, 0, 0x2002, 0b0101, 0x2003, 0);
        ListView list = (ListView) a.findViewById(R.id.ctrl_device_listview);
        String names = str(R.string.wireless_socket) + ";" + str(R.string.wireless_relay) + ";" + str(R.string.wireless_alarm) + "1;";
        waitFor("the three devices", () -> names.equals(rows(list)));

        list.getChildAt(0).findViewById(R.id.item_ctrl_switch).performClick();
        waitFor("the socket on", () -> server.getWireless(mid, 0x2001) == 1);

        clickItem(list, 1);
        assertTrue(a.currentViewFr instanceof WirelessRelaySettingFragment);
        assertEquals("无线继电器设置", text(a.getWindow().getDecorView(), R.id.title_textview));
        ListView lines = (ListView) screen(a).findViewById(R.id.fragment_relay_listview);
        idle();
        assertEquals(4, lines.getChildCount());
        boolean[] on = {true, false, true, false};
        for (int i = 0; i < 4; i++) assertEquals(on[i], ((CheckBox) lines.getChildAt(i).findViewById(R.id.item_relay_switch)).isChecked());
        lines.getChildAt(1).findViewById(R.id.item_relay_switch).performClick();
        waitFor("relay line 2 on", () -> server.getWireless(mid, 0x2002) == 0b0111);
    }

    @Test
    public void j20LearnsFailsAndTimesOutThenListsTheLearnedSocketOnce() throws Exception {
        AutomationActivity a = open(R.id.lay_add_device);
        // On this screen the fragment's root view is itself the list of device types.
        ListView types = (ListView) screen(a);
        idle();

        server.setStudyResult(mid, 1);   // a failure status
        clickItem(types, 0);
        assertEquals(str(R.string.on_matching), dialogText(R.id.dialog_msg));
        waitFor("the failure", () -> str(R.string.match_fail_tips1).equals(dialogText(R.id.dialog_seceond_msg)));
        server.setStudyResult(mid, -1);  // try again, and the host stays silent: the screen's 22 s still end it
        dialogButton(R.id.dialog_btn1);
        assertEquals(str(R.string.on_matching), dialogText(R.id.dialog_msg));
        // Moving Robolectric's clock 22 s ahead fires the screen's own timeout without any real
        // waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
        assertEquals(str(R.string.time_out), dialogText(R.id.dialog_seceond_msg));
        dialogButton(R.id.dialog_btn2);

        server.setStudyResult(mid, -1);  // the host never answers: the screen's own 22 s, unless cancelled (0x3B)
        clickItem(types, 2);
        // Here the first button cancels the matching, so no timeout may follow: dialogText gives
        // null when the latest dialog is not showing.
        dialogButton(R.id.dialog_btn1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
        assertNull(dialogText(R.id.dialog_seceond_msg));
        // Left alone, the same try does time out, so the timer still works after a cancel.
        clickItem(types, 2);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
        assertEquals(str(R.string.time_out), dialogText(R.id.dialog_seceond_msg));
        dialogButton(R.id.dialog_btn2);

        server.setStudyResult(mid, 0);
        clickItem(types, 1);
        waitFor("the success", () -> str(R.string.match_succ).equals(dialogText(R.id.dialog_msg)));
        assertEquals(0, server.getWireless(mid, 0x2001));
        dialogButton(R.id.dialog_btn1);
        assertTrue(a.currentViewFr instanceof WirelessCtrlDeviceFragment);
        ListView list = (ListView) a.findViewById(R.id.ctrl_device_listview);
        // Waiting only until the socket appears, then idling and comparing exactly, checks that
        // later updates do not list it twice.
        waitFor("the socket listed", () -> rows(list).contains(str(R.string.wireless_socket)));
        idle();
        assertEquals(str(R.string.wireless_socket) + ";", rows(list));
    }

    @Test
    public void j21SwipeDeletesAWirelessDevice() throws Exception {
        AutomationActivity a = open(R.id.lay_wireless_device_ctrl, 0x2001, 1);
        ListView list = (ListView) a.findViewById(R.id.ctrl_device_listview);
        waitFor("the socket", () -> rows(list).equals(str(R.string.wireless_socket) + ";"));
        View row = list.getChildAt(0);
        // Events go to the list, so the row's middle and width are taken in the list's
        // coordinates.
        float y = row.getTop() + row.getHeight() / 2f, w = row.getWidth();
        touch(list, MotionEvent.ACTION_DOWN, w - 20, y);
        // A 130 px drag to the left, starting near the right edge.
        touch(list, MotionEvent.ACTION_MOVE, w - 150, y);
        touch(list, MotionEvent.ACTION_UP, w - 150, y);
        // A positive scrollX means the row slid left to show its delete button.
        assertTrue(row.getScrollX() > 0);
        row.findViewById(R.id.item_right_delete).performClick();
        idle();
        assertEquals(str(R.string.delete_no_use), dialogText(R.id.dialog_msg));
        dialogButton(R.id.dialog_btn1);
        // The test takes -1 from getWireless to mean the host no longer has the device.
        waitFor("the host without it", () -> server.getWireless(mid, 0x2001) == -1);
        waitFor("the list without it, no dialog left", () -> list.getChildCount() == 0
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void j22WirelessAlarmOnOffTypeAndRingTime() throws Exception {
        AutomationActivity a = open(R.id.lay_wireless_alarm_setting);
        View v = screen(a);
        waitFor("the setting", () -> text(v, R.id.alarm_settig_timetxt).startsWith("60"));
        assertEquals("A", text(v, R.id.alarm_settig_type_name));

        v.findViewById(R.id.chk_wirelessAlarm).performClick();
        // The bytes of endpoint 13 are read by position: 0 is the on flag, 1 the type, 3 the ring
        // time in seconds.
        waitFor("the alarm on", () -> server.getEndpoint(mid, 13)[0] == 1);

        v.findViewById(R.id.alarm_settig_type).performClick();
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        View wheel = pop.getContentView().findViewById(R.id.wv_select);
        // If wv_select is the WheelView above at the default font scale, its items are 36 dp tall.
        // A 40 dp upward drag then gives an offset of -40, which is past half an item (18), so the
        // wheel turns one item forward and keeps an offset of -4, too little for another turn. A
        // becomes B.
        float step = 40 * app().getResources().getDisplayMetrics().density;
        touch(wheel, MotionEvent.ACTION_DOWN, 10, 2 * step);
        touch(wheel, MotionEvent.ACTION_MOVE, 10, step);
        touch(wheel, MotionEvent.ACTION_UP, 10, step);
        pop.getContentView().findViewById(R.id.tv_done).performClick();
        waitFor("type B", () -> server.getEndpoint(mid, 13)[1] == 1);
        assertEquals("B", text(v, R.id.alarm_settig_type_name));

        click(a, R.id.alarm_settig_time);
        assertTrue(a.currentViewFr instanceof AlarmTimeSettingFragment);
        ((SeekBar) screen(a).findViewById(R.id.alarm_rang_seebar)).setProgress(120);
        // The progress was set directly; the new ring time is expected to reach the host when
        // back_btn leaves the time screen.
        click(a, R.id.back_btn);
        waitFor("120 s", () -> server.getEndpoint(mid, 13)[3] == 120);
        waitFor("120 s shown", () -> text(v, R.id.alarm_settig_timetxt).startsWith("120"));
        // Changing the time must keep the on flag and the type set earlier.
        byte[] ep = server.getEndpoint(mid, 13);
        assertEquals(1, ep[0]);
        assertEquals(1, ep[1]);

        server.setEndpoint(mid, 13, new byte[]{1, 2, 0, 120});   // a type with no name here
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        // A type without a letter name is shown as its number.
        waitFor("type 2 shown", () -> text(v, R.id.alarm_settig_type_name).equals("2"));
    }
}
