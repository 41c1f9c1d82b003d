package com.nortator.jinan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hiflying.smartlink.v3.SnifferSmartLinker;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.ui.MainActivity;
import com.nortator.jinan.ui.setting.AddHostActivity;
import com.nortator.jinan.ui.setting.CaptureActivity;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.view.SwipeListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Host jobs J23-J27 through the side menu's screens. */
public class HostJobsTest extends HostScreens {

    /** A 640x480 NV21 preview frame whose luminance holds the text as a QR code. */
    static byte[] qrFrame(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        byte[] f = new byte[640 * 480 * 3 / 2];
        Arrays.fill(f, (byte) 0xFF);
        for (int y = 0; y < 400; y++)
            for (int x = 0; x < 400; x++)
                if (m.get(x, y)) f[(y + 40) * 640 + x + 120] = 0;
        return f;
    }

    /** Side menu "add host": the camera sees the code, MainActivity gets the result and opens AddHostActivity. */
    static AddHostActivity scan(MainActivity main, String code) throws Exception {
        main.openMenu();
        click(main, R.id.lay_menu_addhost);
        Intent asked = shadowOf(app()).getNextStartedActivity();
        CaptureActivity cap = (CaptureActivity) start(asked);
        Camera camera = ReflectionHelpers.getField(cap, "camera");
        shadowOf(camera).invokePreviewCallback(qrFrame(code));
        assertTrue(cap.isFinishing());
        shadowOf(main).receiveResult(asked, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
        idle();
        return (AddHostActivity) next();
    }

    /** J23: add a host by its QR code (the one HostInfoFragment shows); a bad code is refused. */
    @Test
    public void j23AddHostByQrCode() throws Exception {
        MainActivity main = loginWithHost("230000001");
        String mac = XlinkUtils.getMac("230000002", "16001");
        final AddHostActivity add = scan(main, app().getString(R.string.qrcode_format, mac, "16001"));
        waitFor("product info", () -> ((TextView) add.findViewById(R.id.tv_productName)).getText().toString()
                .equals("Wi-Fi alarm host 16001"));
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) add.findViewById(R.id.ed_wifi_passwd)).getInputType() & InputType.TYPE_MASK_CLASS);
        click(add, R.id.bt_add_host);
        waitFor("bound", () -> add.isFinishing());
        assertEquals(mac, HostManage.getInstance().getCurrentMac());
        assertEquals("230000002", HostManage.getInstance().getCurrentHost().getXDevice().getMid());
        assertEquals("230000002", server.getCurrentMachine(email));
        assertEquals(email, server.getAdmin("230000002"));

        scan(main, "not a host");
        assertEquals(app().getString(R.string.qrcode_err_hint), dialogText(R.id.dialog_msg));
    }

    /** J24: Wi-Fi set-up by SmartLink: success; the linker's time-out, retry; the screen's 60 s time-out, then again; leaving the screen ends the link. */
    @Test
    public void j24ConfigureWifi() throws Exception {
        MainActivity main = loginWithHost("240000001");
        main.openMenu();
        click(main, R.id.lay_menu_wifi);
        final Activity link = next();
        type(link, R.id.ed_wifi_passwd, "secret");
        server.setPendingHost("240000001");
        click(link, R.id.bt_add_host);
        waitFor("linked", () -> str(R.string.wifi_conn_success_hint).equals(dialogText(R.id.dialog_msg)));
        dialogButton(R.id.dialog_btn1);

        server.setPendingHost(null);
        System.setProperty("smartlink.timeout.ms", "300");
        try {
            click(link, R.id.bt_add_host);
            waitFor("time-out", () -> str(R.string.wifi_conn_fail).equals(dialogText(R.id.dialog_msg)));
        } finally {
            System.clearProperty("smartlink.timeout.ms");
        }
        assertEquals(str(R.string.connect_timeout_hint), ShadowToast.getTextOfLatestToast());
        server.setPendingHost("240000001");
        dialogButton(R.id.dialog_btn1);   // try again
        waitFor("linked on retry", () -> str(R.string.wifi_conn_success_hint).equals(dialogText(R.id.dialog_msg)));
        dialogButton(R.id.dialog_btn1);

        // nothing answers within the screen's own 60 s: the error dialog; cancel it and start again
        server.setPendingHost(null);
        click(link, R.id.bt_add_host);
        assertEquals(str(R.string.wifi_conning_hint), dialogText(R.id.dialog_msg));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(str(R.string.wifi_conn_fail), dialogText(R.id.dialog_msg));
        dialogButton(R.id.dialog_btn2);
        server.setPendingHost("240000001");
        click(link, R.id.bt_add_host);
        waitFor("linked after the screen's time-out", () -> str(R.string.wifi_conn_success_hint).equals(dialogText(R.id.dialog_msg)));

        // leaving the screen while it links ends the link and its 60 s time-out
        dialogButton(R.id.dialog_btn1);
        server.setPendingHost(null);
        click(link, R.id.bt_add_host);
        getInstrumentation().callActivityOnDestroy(link);
        assertNull(ReflectionHelpers.getField(SnifferSmartLinker.getInstance(), "socket"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNotEquals(str(R.string.wifi_conn_fail), dialogText(R.id.dialog_msg));
    }

    /** J25: change host: the list, the other host's info page with its QR code, bt_change_host switches the host the app talks to. */
    @Test
    public void j25ChangeHostWithInfo() throws Exception {
        loginWithHosts("250000001", "250000002");
        server.setEndpoint("250000001", 1, new byte[]{0, 30, 30, 3, 60});   // armed; the current one is disarmed
        waitFor("the Home tab", () -> str(R.string.home_disarm_text).equals(text(main, R.id.tv_arm_status)));
        Activity list = menu(R.id.lay_menu_changehost);
        clickHost(list, R.id.host_listview, "250000001");
        String mac = XlinkUtils.getMac("250000001", "16001");
        assertEquals(mac, ((TextView) list.findViewById(R.id.tv_host_name)).getText().toString());
        assertEquals(app().getString(R.string.qrcode_format, mac, "16001"),   // the code J23 scans
                decode(((BitmapDrawable) ((ImageView) list.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap()));
        click(list, R.id.bt_change_host);
        assertEquals(mac, HostManage.getInstance().getCurrentMac());
        assertEquals(app().getString(R.string.change_host_success, mac), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.findViewById(R.id.bt_change_host).getVisibility());
        waitFor("switched on the server", () -> "250000001".equals(server.getCurrentMachine(email)));
        list.finish();
        getInstrumentation().callActivityOnPause(main);
        getInstrumentation().callActivityOnResume(main);
        waitFor("the Home tab of the chosen host", () -> str(R.string.home_arm_text).equals(text(main, R.id.tv_arm_status)));
    }

    /** J26: unbind the current host (0x03 -> 0x04), the screen left before the reply: the other one becomes current. */
    @Test
    public void j26UnbindHost() throws Exception {
        loginWithHosts("260000001", "260000002");
        final Activity list = menu(R.id.lay_menu_unbind);
        clickHost(list, R.id.host_listview, "260000002");
        click(list, R.id.bt_unbind_host);
        assertEquals(str(R.string.definite_unbind_host), dialogText(R.id.dialog_msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
        getInstrumentation().callActivityOnPause(list);   // the user leaves before the reply
        getInstrumentation().callActivityOnStop(list);
        waitFor("unbound", () -> list.isFinishing());
        assertEquals(Arrays.asList("260000001"), server.getMachines(email));
        assertEquals(1, HostManage.getInstance().getHostSize());
        assertEquals(XlinkUtils.getMac("260000001", "16001"), HostManage.getInstance().getCurrentMac());
    }

    /** J27: host management: the machine list, switch the current host (0x71 -> 0x72), leave a shared host by swipe-delete (the screen left before the reply). */
    @Test
    public void j27ManageHosts() throws Exception {
        server.bindHost(newEmail(), "270000001", "16001");   // another account's host, shared with me below
        loginWithHosts("270000003", "270000001");
        final Activity manage = menu(R.id.lay_menu_host_manage);
        final SwipeListView lv = (SwipeListView) manage.findViewById(R.id.admin_user_listView);
        waitFor("the list", () -> lv.getChildCount() == 2);
        getInstrumentation().callActivityOnPause(manage);   // e.g. a translucent screen over it
        getInstrumentation().callActivityOnResume(manage);
        String mine = XlinkUtils.getMac("270000003", "16001"), shared = XlinkUtils.getMac("270000001", "16001");
        assertTrue(current(lv, shared));

        click(manage, R.id.add_btn);   // "change"
        clickRow(lv, row(lv, R.id.item_list_host_name, mine));
        waitFor("switched", () -> "270000003".equals(server.getCurrentMachine(email)) && current(lv, mine));
        assertEquals(mine, HostManage.getInstance().getCurrentMac());
        click(manage, R.id.add_btn);

        swipeDelete(lv, row(lv, R.id.item_list_host_name, shared));   // the shared host's row
        assertEquals(str(R.string.sure_delete_share_user), dialogText(R.id.dialog_msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2).performClick();
        getInstrumentation().callActivityOnPause(manage);   // the user leaves before the reply
        getInstrumentation().callActivityOnStop(manage);
        waitFor("the reply", () -> str(R.string.unbind_host_success).equals(ShadowToast.getTextOfLatestToast()));
        getInstrumentation().callActivityOnRestart(manage);
        getInstrumentation().callActivityOnStart(manage);
        getInstrumentation().callActivityOnResume(manage);
        waitFor("left", () -> lv.getChildCount() == 1 && row(lv, R.id.item_list_host_name, mine) != null);
        assertEquals(Arrays.asList("270000003"), server.getMachines(email));
    }

    /** The host's row shows "current host". */
    static boolean current(ListView lv, String mac) {
        View r = row(lv, R.id.item_list_host_name, mac);
        return r != null && r.findViewById(R.id.item_current_host_txt).getVisibility() == View.VISIBLE;
    }

    /** Taps the row of the host with this mid (rows in HostManage's order). */
    static void clickHost(Activity a, int listId, String mid) {
        ListView lv = (ListView) a.findViewById(listId);
        int i = 0;
        while (!HostManage.getInstance().getHostList().get(i).getXDevice().getMid().equals(mid)) i++;
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
        idle();
    }

    static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }
}
