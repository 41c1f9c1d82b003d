/*
 * Drives the signed-in app through Robolectric against the harness's server, one test per job: the
 * history tab, the about and upgrade screens, the host reset notice, push notifications, the alarm
 * sound, the side menu, the permission screen and the camera tab. Each test sets up hosts or
 * accounts on the server, logs in with the inherited helpers, then makes the server report alarms,
 * resets or history and polls with waitFor until the screens or the manager singletons show the
 * result. The managers are read directly, so j31 counts history entries from a baseline instead of
 * assuming an empty list.
 */
package com.nortator.jinan;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.DeviceLocalManage;
import com.nortator.jinan.manage.DeviceManage;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.manage.NotifyManage;
import com.nortator.jinan.service.AlarmSoundService;
import com.nortator.jinan.service.JinAnFirebaseMessagingService;
import com.nortator.jinan.ui.MainActivity;
import com.nortator.jinan.ui.PermissionsActivity;
import com.nortator.jinan.ui.setting.AboutActivity;
import com.nortator.jinan.ui.setting.CaptureActivity;
import com.nortator.jinan.ui.setting.HostListActivity;
import com.nortator.jinan.ui.setting.HostManageActivity;
import com.nortator.jinan.ui.setting.LinkHostActivity;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.view.DragMenuLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31-J39: history, about / upgrade, reset notice, push, alarm sound, side menu, permissions, camera tab. */
public class OtherJobsTest extends HostScreens {

    /**
     * Casts without a check, so callers must pass the id of a TextView; any other view throws a
     * ClassCastException.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Learns a door detector (type 0) on the host through the pass-through link, as the add-device screen does. */
    private static void learnDoor() throws Exception {
        // Asks the host to learn a detector of type 0, with null as the second argument, just as
        // the add-device screen would.
        CmdManage.getInstance().deviceStudy(0, null);
        // Polls until DeviceManage holds a device under key 1; j34 relies on that same key to see
        // the device cleared after a reset.
        waitFor("the learned detector", () -> DeviceManage.getInstance().getDevice(1) != null);
    }

    /** The History tab's rows: title | text, top first. */
    private static List<String> historyRows(MainActivity main) {
        // Finds the history fragment by its tab-title string as tag, so renaming that string
        // breaks the lookup; getView() is only set once the tab has been shown, which is why j31
        // switches to tab 3 first.
        View tab = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.main_tab_tiem_history_text)).getView();
        // The pull-to-refresh widget wraps a plain ListView, and that inner view is the one
        // holding the adapter.
        ListView lv = ((PullToRefreshListView) tab.findViewById(R.id.list_defence_area)).getRefreshableView();
        ListAdapter a = lv.getAdapter();
        // With header views the ListView wraps the real adapter, whose count would then include
        // the headers; unwrapping leaves only the data rows.
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // Each row is built fresh from the adapter instead of read from visible children, so
            // rows scrolled off screen are listed too.
            View row = a.getView(i, null, lv);
            // Each entry reads as title, a bar, then text, e.g. the host's MAC, "|" and "Hall
            // tamper alarm" in j31.
            rows.add(text(row.findViewById(R.id.item_history_text1)) + "|" + text(row.findViewById(R.id.item_history_text2)));
        }
        return rows;
    }

    @Test
    public void j31HistoryTabShowsLocalAlarmsThenTheHostsHistory() throws Exception {
        String mid = "100000031";
        server.createHost(mid, "16001");
        // Two detectors make the detector tab's list reach exactly two entries, which is awaited
        // before any alarm is reported.
        server.addDetector(mid, 0, "Front door");
        server.addDetector(mid, 7, "Hall");
        MainActivity main = loginWithHost(mid);
        main.setCurrentTab(1);   // the detector tab lists the host's detectors
        waitFor("the detectors", () -> DeviceLocalManage.getInstance().getList().size() == 2);
        // The history list belongs to a singleton that may still hold entries from earlier tests,
        // so the expected sizes are counted from this baseline.
        final int before = NotifyManage.getNotifyManage().getListHistory().size();
        // Each report must land in the history before the next is sent, which fixes their order:
        // with newest first the second report is the top row.
        server.reportAlarm(mid, 100, 1, 1);
        waitFor("the first alarm in the history", () -> NotifyManage.getNotifyManage().getListHistory().size() == before + 1);
        server.reportAlarm(mid, 101, 2, 2);
        waitFor("the second alarm in the history", () -> NotifyManage.getNotifyManage().getListHistory().size() == before + 2);
        // The host does not answer (offline): the tab shows the local history, newest first.
        server.setHostOnline(mid, false);
        // Showing the history tab while the host is offline makes it fall back to the local list;
        // idle lets the tab settle before rows are read.
        main.setCurrentTab(3);
        idle();
        List<String> rows = historyRows(main);
        // The row text is passed as the assertion message, so a failure shows what the top row
        // actually read.
        assertTrue(rows.get(0), rows.get(0).contains("tamper alarm at"));
        assertTrue(rows.get(1), rows.get(1).contains("intrusion alarm at"));
        // Back online, the tab fetches the host's history (0x3D count, 0x3E records) in place of the local one.
        server.setHostOnline(mid, true);
        // Leaving and re-entering the tab makes it load again, now from the online host; its
        // records replace the local rows, so the list must equal exactly the two host entries.
        main.setCurrentTab(0);
        main.setCurrentTab(3);
        // The host's records are titled with the MAC derived from mid and product id, not with the
        // detector names.
        String mac = XlinkUtils.getMac(mid, "16001");
        List<String> host = List.of(mac + "|Hall tamper alarm", mac + "|Front door opened");
        waitFor("the host's history, newest first", () -> historyRows(main).equals(host));
    }

    @Test
    public void j32j33AboutShowsVersionsAndUpgradesTheFirmware() throws Exception {
        // mac picks this host's row out of the host list and is later compared with the app's
        // current MAC after the switch.
        final String mid = "100000032", mac = XlinkUtils.getMac(mid, "16001");
        server.createHost(mid, "16001");
        server.setEndpoint(mid, 0, new byte[]{0, 0, 0, 0, 0, 0, 0x01, 0x45});
        // The server offers firmware 3 as current and 5 as new; the upgrade screen must show 3,
        // and after upgrading the server must hold 5.
        server.setFirmware(mid, 3, 5);
        MainActivity main = loginWithHosts(mid, "100000033");   // the second is current: switch to the first
        Activity manage = menu(R.id.lay_menu_host_manage);
        final ListView hosts = (ListView) manage.findViewById(R.id.admin_user_listView);
        waitFor("the host list", () -> row(hosts, R.id.item_list_host_name, mac) != null);
        click(manage, R.id.add_btn);   // "change"
        clickRow(hosts, row(hosts, R.id.item_list_host_name, mac));
        // The switch counts only when both the server's current machine and HostManage's current
        // MAC agree, since either side could update first.
        waitFor("switched", () -> mid.equals(server.getCurrentMachine(email)) && mac.equals(HostManage.getInstance().getCurrentMac()));
        manage.finish();
        main.mMenu.open();
        click(main, R.id.lay_menu_about);
        Activity about = next();
        assertEquals("Home Alarm : 1.0.0 English version", text(about.findViewById(R.id.version_text)));
        // The firmware version arrives from the host after the screen opens, so it is polled
        // rather than read once.
        waitFor("the firmware version (ep 0)", () -> "1.4.5".equals(text(about.findViewById(R.id.tv_upgrade_version))));
        click(about, R.id.check_upgrade_layout);
        Activity up = next();
        // checkUpdate answers asynchronously; once the current version shows 3, the tips for
        // version 5 must already be visible.
        waitFor("checkUpdate", () -> "3".equals(text(up.findViewById(R.id.current_version_txt))));
        assertEquals(View.VISIBLE, up.findViewById(R.id.upgrade_tips_layout).getVisibility());
        assertEquals("Version 5: faster detector reports", text(up.findViewById(R.id.upgrade_tips)));
        click(up, R.id.upgrade_now);
        // The upgrade ends in a dialog whose second line names the new version, 5.
        waitFor("the upgrade", () -> up.getString(R.string.upgrade_device_complete).equals(dialogText(R.id.dialog_msg)));
        assertEquals(up.getString(R.string.new_version_code, "5"), dialogText(R.id.dialog_seceond_msg));
        // Only the current host, the first one after the switch, is upgraded; the other bound host
        // keeps firmware 1.
        assertEquals(5, server.getFirmware(mid)[0]);
        assertEquals(1, server.getFirmware("100000033")[0]);
    }

    @Test
    public void j34ResetNoticeResetsTheHostAndClearsDevices() throws Exception {
        String mid = "100000034";
        MainActivity main = loginWithHost(mid);
        // A learned device gives the reset something to clear, checked at the end both on the
        // server and in DeviceManage.
        learnDoor();
        server.sendReset(mid);
        waitFor("the reset question", () -> main.getString(R.string.reset_host_device).equals(dialogText(R.id.dialog_msg)));
        // dialog_btn2 confirms the reset question; the success notice follows only after the host
        // has been reset.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2).performClick();
        waitFor("the reset notice", () -> main.getString(R.string.reset_host_succ).equals(dialogText(R.id.dialog_msg)));
        assertTrue(server.getDetectorIds(mid).isEmpty());
        assertNull(DeviceManage.getInstance().getDevice(1));
    }

    @Test
    public void j35PushMessagePostsTheFilledNotification() throws Exception {
        // The messaging service is built and created directly, and onMessageReceived is called on
        // it the way the push library would call it.
        JinAnFirebaseMessagingService push = Robolectric.buildService(JinAnFirebaseMessagingService.class).create().get();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A message without the jinanmsg key must post no notification at all.
        push.onMessageReceived(new RemoteMessage(Collections.singletonMap("other", "x")));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // The placeholders {Detector}, {Hour}, {Time} and {Mac} are filled from name, hour, time
        // and mac, and the encontent template is the one expected, so hour 21 and time 07 give "at
        // 21:07"; the "$" in the name must come through literally.
        push.onMessageReceived(new RemoteMessage(Collections.singletonMap("jinanmsg", "{\"name\":\"Zone-$ safe\",\"mac\":\"0000055D4A81\","
                + "\"time\":\"07\",\"hour\":\"21\",\"alertConfig\":{\"content\":\"{Detector} {Hour}:{Time} {Mac}\","
                + "\"encontent\":\"{Detector} intrusion alarm at {Hour}:{Time}, host {Mac}\"}}")));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's title is the MAC from the message.
        assertEquals("0000055D4A81", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Zone-$ safe intrusion alarm at 21:07, host 0000055D4A81", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void j36AlarmSoundRingsForTheBellTime() throws Exception {
        // The shadow media player can only prepare a source with registered media info; here the
        // raw alarm sound gets a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.alarm_sound),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Records every player created, so the alarm service's player is taken as the last one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String mid = "100000036";
        loginWithHost(mid);
        server.reportAlarm(mid, 100, 0);
        final Intent[] ring = new Intent[1];
        waitFor("the alarm sound", () -> {
            // Drains the started-service queue and keeps the last start aimed at
            // AlarmSoundService; other services the app starts are skipped.
            for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; )
                if (i.getComponent().getClassName().equals(AlarmSoundService.class.getName())) ring[0] = i;
            return ring[0] != null;
        });
        // Robolectric does not run started services by itself, so the captured intent is replayed
        // on a service built by hand.
        Robolectric.buildService(AlarmSoundService.class, ring[0]).create().startCommand(0, 1);
        MediaPlayer mp = players.get(players.size() - 1);
        assertTrue(mp.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));   // bell time: 3 s by default
        // 2900 ms and then 200 ms bracket the 3000 ms mark: still playing just before it, stopped
        // just after, and the service has stopped itself.
        assertTrue(mp.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(mp.isPlaying());
        assertEquals(AlarmSoundService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    /** J14 in the background: Android 5.0+ still lists the app's own task on top, only its process is no longer in front. */
    @Test
    public void j14AlarmInTheBackgroundIsNotifiedAndTheNextAlarmShowsItsDialog() throws Exception {
        String mid = "100000014";
        loginWithHost(mid);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The app judges whether it is in front from this process list; an entry for its own pid
        // with cached importance makes it count as in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        server.reportAlarm(mid, 100, 0);
        // In the background the alarm is shown as a notification instead of a dialog.
        waitFor("the notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        // Raising the same entry to foreground before the next alarm makes that alarm show its
        // dialog instead.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        server.reportAlarm(mid, 101, 0);
        waitFor("the tamper alarm's dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_msg) != null
                    && text(d.findViewById(R.id.dialog_msg)).contains("tamper alarm");
        });
    }

    @Test
    public void j37SideMenuOpensClosesAndOpensEachScreen() throws Exception {
        MainActivity main = loginWithHost("100000037");
        View menuButton = main.findViewById(R.id.id_2);   // the title bar's left button
        menuButton.performClick();
        assertEquals(DragMenuLayout.Status.Open, main.mMenu.getStatus());
        menuButton.performClick();
        assertEquals(DragMenuLayout.Status.Close, main.mMenu.getStatus());
        // The hardware menu key toggles the menu the same way as the title button.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(DragMenuLayout.Status.Open, main.mMenu.getStatus());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(DragMenuLayout.Status.Close, main.mMenu.getStatus());
        // Clears earlier starts so the null check below sees only what this tap starts.
        shadowOf(app()).clearNextStartedActivities();
        click(main, R.id.lay_menu_about);   // a tap on the closed menu does nothing
        assertNull(shadowOf(app()).getNextStartedActivity());
        // ids, screens and params are parallel arrays: item i must start screens[i] with
        // PARAM_DATA params[i]; changehost and unbind both open HostListActivity, told apart by
        // CHANGE_HOST and UNBIND_HOST.
        int[] ids = {R.id.lay_menu_wifi, R.id.lay_menu_addhost, R.id.lay_menu_changehost, R.id.lay_menu_unbind,
                R.id.lay_menu_host_manage, R.id.lay_menu_about};
        Class<?>[] screens = {LinkHostActivity.class, CaptureActivity.class, HostListActivity.class, HostListActivity.class,
                HostManageActivity.class, AboutActivity.class};
        String[] params = {null, null, "CHANGE_HOST", "UNBIND_HOST", null, null};
        for (int i = 0; i < ids.length; i++) {
            main.openMenu();
            click(main, ids[i]);
            Intent started = shadowOf(app()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(params[i], started.getStringExtra("PARAM_DATA"));
            // Each item also closes the menu, which is why it is reopened at the top of every
            // pass.
            assertEquals(DragMenuLayout.Status.Close, main.mMenu.getStatus());
        }
    }

    @Test
    public void j38RefusedPermissionClosesMain() throws Exception {
        // With the camera permission denied, main asks PermissionsActivity for a result right
        // after login.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = loginWithHost("100000038");
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PermissionsActivity.class.getName(), ask.intent.getComponent().getClassName());
        // The permission screen is built by hand from the captured intent, since Robolectric
        // starts no activity by itself.
        PermissionsActivity perm = Robolectric.buildActivity(PermissionsActivity.class, ask.intent).setup().get();
        assertTrue(List.of(shadowOf(perm).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        // One denied permission among granted ones is enough for the screen to finish.
        perm.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(perm.isFinishing());
        // The screen's result is delivered back to main by hand, and main finishes on it.
        shadowOf(main).receiveResult(ask.intent, shadowOf(perm).getResultCode(), shadowOf(perm).getResultIntent());
        assertTrue(main.isFinishing());
    }

    @Test
    public void j39CameraTabLaunchesTheCameraAppOrSaysItIsMissing() throws Exception {
        MainActivity main = loginWithHost("100000039");
        // The camera tab is the fifth child of the tab widget, index 4.
        View cameraTab = ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(4);
        cameraTab.performClick();
        // With no launchable camera app installed, the tap shows the failure dialog instead of
        // starting anything.
        assertEquals(main.getString(R.string.open_yoosee_fail), dialogText(R.id.dialog_msg));
        ComponentName yoosee = new ComponentName("com.yoosee", "com.yoosee.Launcher");
        // Registering the component with a MAIN/LAUNCHER filter lets the package manager resolve a
        // launch intent for it, so the second tap starts that component.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(yoosee);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(yoosee, launcher);
        shadowOf(app()).clearNextStartedActivities();
        cameraTab.performClick();
        assertEquals(yoosee, shadowOf(app()).getNextStartedActivity().getComponent());
    }
}
