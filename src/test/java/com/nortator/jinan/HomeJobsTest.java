/*
 * Exercises the link to the host and the Home tab's settings, screen by screen. Each test logs in
 * with a host whose endpoints may be seeded and drives a screen by clicks, wheel popups and typed
 * text. It then polls the server until its endpoint bytes, mode or link state match, and checks
 * the text the screen shows. home seeds endpoint 1 only when given bytes; pick turns a popup's
 * wheels and confirms; digits builds the 20-byte phone-number form. Endpoint 1 holds, by index,
 * the mode, arm delay, alarm delay, siren volume and siren time, as j8_j9 and j10 read them.
 */
package com.nortator.jinan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.jinan.bena.HistoryInfo;
import com.nortator.jinan.iotnetty.service.JinanService;
import com.nortator.jinan.manage.NotifyManage;
import com.nortator.jinan.service.AlarmSoundService;
import com.nortator.jinan.ui.MainActivity;
import com.nortator.jinan.utils.JinanTools;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.view.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7-J14: the link to the host and the Home tab, through the screens against the stand-in. */
public class HomeJobsTest extends AppHarness {

    /** A phone number as the host keeps it: one digit per byte, 0xFF padding to 20. */
    private static byte[] digits(String s) {
        byte[] b = new byte[20];
        // Unused bytes stay 0xFF. More than 20 characters throws ArrayIndexOutOfBoundsException.
        Arrays.fill(b, (byte) 0xFF);
        // Each char minus '0' gives one byte, e.g. "138" gives 1, 3, 8 followed by 17 bytes of
        // 0xFF.
        for (int i = 0; i < s.length(); i++) b[i] = (byte) (s.charAt(i) - '0');
        return b;
    }

    /** Turns the wheel of the popup the click opened to a position and presses done. */
    private static void pick(Activity a, int row, int... items) {
        click(a, row);
        // Reads the most recent popup window, which is the one the click just opened.
        View v = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((WheelView) v.findViewById(R.id.wv_select)).setCurrentItem(items[0]);
        // A second item sets the minute wheel, for hour-and-minute pickers such as the timer edit
        // screen's.
        if (items.length > 1) ((WheelView) v.findViewById(R.id.wv_select_minute)).setCurrentItem(items[1]);
        v.findViewById(R.id.tv_done).performClick();
        // Runs the work that done posted, such as the request to the host.
        idle();
    }

    /** Logs in with a host (created here when ep 1 is given) and waits for the Home tab to show it. */
    private MainActivity home(String mid, byte[] ep1) throws Exception {
        // With a null ep1 the host is neither created nor seeded here.
        if (ep1 != null) {
            server.createHost(mid, "16001");
            server.setEndpoint(mid, 1, ep1);
        }
        MainActivity main = loginWithHost(mid);
        // A non-empty arm status means endpoint 1 has been read and shown.
        waitFor("the Home tab filled from ep 1", () -> text(main, R.id.tv_arm_status).length() > 0);
        return main;
    }

    @Test
    public void j7_connectHeartbeatAndTopTips() throws Exception {
        String mid = "300000007";
        MainActivity main = home(mid, null);
        JinanService svc = JinanService.getService();
        assertTrue(server.isLinked(email));
        long before = svc.getLastHeartbeatTime();
        // The sleep lets the clock move past before, so the heartbeat reply gives a strictly later
        // time.
        Thread.sleep(5);
        server.heartbeat();
        waitFor("the 0x70 answer", () -> svc.getLastHeartbeatTime() > before);

        View tip = main.findViewById(R.id.lay_top_tip);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // No active network, plus the connectivity broadcast, makes the app drop its link and show
        // the no-network tip.
        shadowOf(cm).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the link closed", () -> !server.isLinked(email));
        assertTrue(tip.isShown());
        assertEquals(str(R.string.not_net_hint_text), text(main, R.id.tv_top_tip));
        // Restoring the saved network info brings the link back, and the wait also needs
        // getIsHeartbeat to be true.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the link back", () -> server.isLinked(email) && svc.getIsHeartbeat());
        assertFalse(tip.isShown());

        server.setHostOnline(mid, false);   // 0x72 status 15
        waitFor("host not connected", () -> tip.isShown());
        assertEquals(str(R.string.host_notnet_hint_text), text(main, R.id.tv_top_tip));
        // The tip hides itself after one second of main-looper time, and idleFor runs that delayed
        // work without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the tip shows for a second
        assertFalse(tip.isShown());
        click(main, R.id.img_home_arm);     // an offline host's GET/SET is answered 0x72 0xF2
        waitFor("host not connected again", () -> tip.isShown());
        server.setHostOnline(mid, true);    // 0x72 status 1
        waitFor("host back", () -> !tip.isShown());
    }

    @Test
    public void j8_j9_homeStateShownAndArmModes() throws Exception {
        String mid = "300000008";
        // Endpoint 1 {0, 10, 20, 2, 90} gives mode 0, shown as armed, an arm delay of 10, an alarm
        // delay of 20, volume index 2 into vulo_a and a siren time of 90.
        MainActivity main = home(mid, new byte[]{0, 10, 20, 2, 90});
        assertEquals(str(R.string.home_arm_text), text(main, R.id.tv_arm_status));
        assertTrue(main.findViewById(R.id.img_home_arm).isSelected());
        assertEquals(JinanTools.secToMinutesStr(10), text(main, R.id.tv_arm_delay));
        assertEquals(JinanTools.secToMinutesStr(20), text(main, R.id.tv_alarm_delay));
        assertEquals(app().getResources().getStringArray(R.array.vulo_a)[2], text(main, R.id.tv_siren_volume));
        assertEquals(JinanTools.secToMinutesStr(90), text(main, R.id.tv_siren_time));

        // Each entry holds the button, the mode the server should then hold and the status text.
        // Arm comes last, so the mode changes at every step starting from the seeded 0.
        int[][] modes = {{R.id.img_home_disarm, 1, R.string.home_disarm_text},
                {R.id.img_home_homearm, 2, R.string.home_homearm_text}, {R.id.img_home_arm, 0, R.string.home_arm_text}};
        for (int[] m : modes) {
            click(main, m[0]);
            // Waits for both the server's mode and the status text, so the selection is checked
            // only after the reply.
            waitFor("mode " + m[1], () -> server.getMode(mid) == m[1] && text(main, R.id.tv_arm_status).equals(str(m[2])));
            assertTrue(main.findViewById(m[0]).isSelected());
        }
    }

    @Test
    public void j10_delaysSirenVolumeAndBellWithWheels() throws Exception {
        String mid = "300000010";
        MainActivity main = home(mid, null);
        // Each row holds the row to tap, the wheel position, the endpoint 1 index it must land in,
        // and the text view showing it, or 0 where no time is shown.
        int[][] rows = {{R.id.lay_arm_delay, 45, 1, R.id.tv_arm_delay}, {R.id.lay_alarm_delay, 15, 2, R.id.tv_alarm_delay},
                {R.id.lay_siren_volume, 5, 3, 0}, {R.id.lay_siren_time, 75, 4, R.id.tv_siren_time}};
        for (int[] r : rows) {
            pick(main, r[0], r[1]);
            // The wheel position is written as the byte itself, e.g. position 45 on the arm delay
            // gives ep1[1] = 45.
            waitFor("ep 1 [" + r[2] + "]", () -> server.getEndpoint(mid, 1)[r[2]] == r[1]);
            if (r[3] != 0) assertEquals(JinanTools.secToMinutesStr(r[1]), text(main, r[3]));
        }
        // A volume of 5 shows as vulo_a[5] rather than as a time.
        assertEquals(app().getResources().getStringArray(R.array.vulo_a)[5], text(main, R.id.tv_siren_volume));
        assertArrayEquals(new byte[]{1, 45, 15, 5, 75}, server.getEndpoint(mid, 1));
        pick(main, R.id.lay_appbell, 30);
        // The app bell time lands in NotifyManage and is read at once, with no wait on the server.
        assertEquals(30, NotifyManage.getNotifyManage().getAppBellTime());
        assertEquals(JinanTools.secToMinutesStr(30), text(main, R.id.tv_appbell));
    }

    @Test
    public void j11_alarmNumbersListedAndOneEdited() throws Exception {
        String mid = "300000011";
        server.createHost(mid, "16001");
        // Endpoint 3 holds alarm number 2. Number n sits in endpoint n + 1, as the edit of number
        // 1 below landing in endpoint 2 shows.
        server.setEndpoint(mid, 3, digits("13800138000"));
        MainActivity main = home(mid, null);
        click(main, R.id.lay_alarm_no);
        Activity list = next();
        // The seventh number being filled shows the whole list has loaded.
        waitFor("seven numbers", () -> text(list, R.id.tv_alarm_no7).length() > 0);
        // Number 1 is unset, so it shows the none text.
        assertEquals(str(R.string.none), text(list, R.id.tv_alarm_no1));
        assertEquals("13800138000", text(list, R.id.tv_alarm_no2));
        click(list, R.id.lay_alarm_no1);
        Activity edit = next();
        type(edit, R.id.modify_edt, "5551234");
        click(edit, R.id.right_btn);
        waitFor("saved", edit::isFinishing);
        // Saved as seven digit bytes followed by 13 bytes of 0xFF padding.
        assertArrayEquals(digits("5551234"), server.getEndpoint(mid, 2));
    }

    @Test
    public void j12_timersListedSwitchedAndEdited() throws Exception {
        String mid = "300000012";
        server.createHost(mid, "16001");
        // Timer n lives in endpoint 8 + n. This seeds timer 2 as on with byte 0 = 1, bytes 2 and 3
        // give the arm time 22:30, and bytes 4 and 5 give the disarm time.
        server.setEndpoint(mid, 10, new byte[]{1, 0x15, 22, 30, 7, 15});
        MainActivity main = home(mid, null);
        click(main, R.id.lay_timingarm);
        Activity timers = next();
        ListView lv = (ListView) timers.findViewById(R.id.lv_timingarm_list);
        // Three rows stand for timers 1 to 3, and row 1 must show timer 2's seeded time.
        waitFor("three timers", () -> lv.getChildCount() == 3
                && ((TextView) lv.getChildAt(1).findViewById(R.id.tv_arm_time)).getText().toString().equals("22:30"));
        assertTrue(((CheckBox) lv.getChildAt(1).findViewById(R.id.cb_switch)).isChecked());
        lv.getChildAt(1).findViewById(R.id.cb_switch).performClick();
        // Row 1's switch writes byte 0 of endpoint 10.
        waitFor("timer 2 off", () -> server.getEndpoint(mid, 10)[0] == 0);
        // The list binds rows again in any order, and recycles a row's view for another timer.
        BaseAdapter rows = (BaseAdapter) lv.getAdapter();
        // Rebinds timer 2 into the view it already has.
        rows.getView(1, lv.getChildAt(1), lv);
        // Row 2, timer 3, starts off, and its click must reach endpoint 11.
        lv.getChildAt(2).findViewById(R.id.cb_switch).performClick();
        waitFor("timer 3 on", () -> server.getEndpoint(mid, 11)[0] == 1);
        // Row 0's view, rebound for timer 3, now switches timer 3 off while timer 1's endpoint 9
        // keeps 0. The switch therefore follows the bound timer and not the view's first one.
        rows.getView(2, lv.getChildAt(0), lv).findViewById(R.id.cb_switch).performClick();
        waitFor("timer 3 off", () -> server.getEndpoint(mid, 11)[0] == 0);
        assertEquals(0, server.getEndpoint(mid, 9)[0]);

        // Opens timer 1 for editing. The start intent is kept so the result can be delivered back
        // later.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent editIntent = shadowOf(app()).peekNextStartedActivity();
        Activity edit = next();
        // Hour 21, minute 45 for arming and 6:30 for disarming; these land in bytes 2 to 5 of
        // endpoint 9.
        pick(edit, R.id.lay_arm, 21, 45);
        pick(edit, R.id.lay_disarm, 6, 30);
        assertEquals("21:45", text(edit, R.id.tv_arm_text));
        click(edit, R.id.lay_cycle);
        Intent weeksIntent = shadowOf(app()).peekNextStartedActivity();
        Activity weeks = next();
        ListView days = (ListView) weeks.findViewById(R.id.week_list);
        days.getChildAt(0).findViewById(R.id.lay_line).performClick();   // Monday off
        days.getChildAt(2).findViewById(R.id.lay_line).performClick();   // Wednesday off
        ((BaseAdapter) days.getAdapter()).getView(1, days.getChildAt(0), days);   // Monday's view recycled for Tuesday
        click(weeks, R.id.id_2);   // the title bar's back
        // Hands the week screen's result to the edit screen by hand, since started activities here
        // do not return results by themselves.
        shadowOf(edit).receiveResult(weeksIntent, shadowOf(weeks).getResultCode(), shadowOf(weeks).getResultIntent());
        // Turning off the first and third days gives the mask 0x7A, which the screen shows through
        // weekToString.
        assertEquals(XlinkUtils.weekToString((byte) 0x7A), text(edit, R.id.tv_cycle_text));
        click(edit, R.id.id_3);    // the title bar's save
        // The edit screen's result goes to the timer list, and the wait below sees the save reach
        // endpoint 9.
        shadowOf(timers).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor("timer 1 saved", () -> server.getEndpoint(mid, 9)[2] == 21);
        // Byte 0 stays 0 from the earlier switch, byte 1 is the week mask, and bytes 2 to 5 are
        // the picked times.
        assertArrayEquals(new byte[]{0, 0x7A, 21, 45, 6, 30}, server.getEndpoint(mid, 9));
    }

    @Test
    public void j13_pushSettingsLoadedAndEachToggled() throws Exception {
        String mid = "300000013";
        server.createHost(mid, "16001");
        // The five bytes of endpoint 12 map in order to the five boxes below, and a 1 shows as
        // checked.
        server.setEndpoint(mid, 12, new byte[]{1, 0, 1, 1, 0});
        MainActivity main = home(mid, null);
        click(main, R.id.lay_pushsetting);
        Activity push = next();
        int[] boxes = {R.id.chk_hostPowerDown, R.id.chk_armAndDisarm, R.id.chk_hostLowBattery, R.id.chk_sensorLowBattery,
                R.id.chk_networkStatus};
        // Waits until the seeded pattern shows: box 0 checked, boxes 1 and 4 not.
        waitFor("ep 12 shown", () -> !((CheckBox) push.findViewById(boxes[1])).isChecked()
                && !((CheckBox) push.findViewById(boxes[4])).isChecked() && ((CheckBox) push.findViewById(boxes[0])).isChecked());
        byte[] want = {1, 0, 1, 1, 0};
        for (int i = 0; i < 5; i++) {
            // Flips the expected byte for box i. For box 0, byte 0 goes from 1 to 0, so want
            // becomes 0, 0, 1, 1, 0.
            want[i] ^= 1;
            push.findViewById(boxes[i]).performClick();
            // The condition keeps its own copy of this step's expected bytes.
            byte[] w = want.clone();
            // NotifyManage's network-status flag must also match byte 4.
            waitFor("toggle " + i, () -> Arrays.equals(w, server.getEndpoint(mid, 12)) && NotifyManage.getNotifyManage().isNetworkStatus() == (w[4] == 1)
                    && !ShadowDialog.getLatestDialog().isShowing());   // the reply read, as a user sees the dialog go
        }
    }

    @Test
    public void j14_alarmReportDialogHistorySoundAndState() throws Exception {
        String mid = "300000014";
        server.createHost(mid, "16001");
        int det = server.addDetector(mid, 0, "Front door");
        MainActivity main = home(mid, null);

        while (shadowOf(app()).getNextStartedService() != null) ;
        // The history count before the reports. Each report below must add one entry.
        int seen = NotifyManage.getNotifyManage().getListHistory().size();
        server.reportState(mid, 128);
        // The host shows as the mid in 12 hex digits, e.g. 300000014 gives 000011E1A30E.
        String host = String.format("%012X", Long.parseLong(mid));
        waitFor("home-armed", () -> text(main, R.id.tv_arm_status).equals(str(R.string.home_homearm_text))
                && alertShows("Host " + host + " home-armed from the app at \\d+:\\d+"));
        server.reportState(mid, 106);
        waitFor("armed", () -> text(main, R.id.tv_arm_status).equals(str(R.string.home_arm_text))
                && NotifyManage.getNotifyManage().getListHistory().size() == seen + 2);
        assertNull(shadowOf(app()).getNextStartedService());   // no sound for these

        // An alarm from detector det, whose name appears in the message.
        server.reportAlarm(mid, 100, det);
        String want = "Zone-Front door intrusion alarm at \\d+:\\d+, host " + host;
        waitFor("the alert dialog", () -> alertShows(want));
        waitFor("the history entry", () -> NotifyManage.getNotifyManage().getListHistory().size() == seen + 3);
        boolean listed = false;
        // Any history entry whose text matches the alert text counts.
        for (HistoryInfo h : NotifyManage.getNotifyManage().getListHistory()) listed |= h.getEncontent().matches(want);
        assertTrue(listed);
        // The alarm's sound start is the first one since the queue was emptied and the assertNull
        // above.
        assertEquals(AlarmSoundService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    /** The alert dialog showing last says this. */
    private static boolean alertShows(String regex) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may have no message view, so it is checked for null before being read.
        return d != null && d.isShowing() && d.findViewById(R.id.dialog_msg) != null
                && ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString().matches(regex);
    }
}
