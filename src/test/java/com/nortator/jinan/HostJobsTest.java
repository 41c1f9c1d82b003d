package com.nortator.jinan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.ui.MainActivity;
import com.nortator.jinan.ui.setting.AddHostActivity;
import com.nortator.jinan.ui.setting.CaptureActivity;
import com.nortator.jinan.utils.XlinkUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Host jobs J23-J27 through the side menu's screens. */
public class HostJobsTest extends AppHarness {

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

    static String dialogMsg() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString();
    }

    /** Side menu "add host": the camera sees the code, MainActivity gets the result and opens AddHostActivity. */
    static AddHostActivity scan(MainActivity main, String code) throws Exception {
        main.toggleMenu();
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
        click(add, R.id.bt_add_host);
        waitFor("bound", () -> add.isFinishing());
        assertEquals(mac, HostManage.getInstance().getCurrentMac());
        assertEquals("230000002", HostManage.getInstance().getCurrentHost().getXDevice().getMid());
        assertEquals("230000002", server.getCurrentMachine(email));
        assertEquals(email, server.getAdmin("230000002"));

        scan(main, "not a host");
        assertEquals(app().getString(R.string.qrcode_err_hint), dialogMsg());
    }

    /** J24: Wi-Fi set-up by SmartLink: success; the linker's time-out, retry; the screen's 60 s time-out, then again. */
    @Test
    public void j24ConfigureWifi() throws Exception {
        MainActivity main = loginWithHost("240000001");
        main.toggleMenu();
        click(main, R.id.lay_menu_wifi);
        final Activity link = next();
        type(link, R.id.ed_wifi_passwd, "secret");
        server.setPendingHost("240000001");
        click(link, R.id.bt_add_host);
        waitFor("linked", () -> str(R.string.wifi_conn_success_hint).equals(dialogMsg()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();

        server.setPendingHost(null);
        System.setProperty("smartlink.timeout.ms", "300");
        try {
            click(link, R.id.bt_add_host);
            waitFor("time-out", () -> str(R.string.wifi_conn_fail).equals(dialogMsg()));
        } finally {
            System.clearProperty("smartlink.timeout.ms");
        }
        assertEquals(str(R.string.connect_timeout_hint), ShadowToast.getTextOfLatestToast());
        server.setPendingHost("240000001");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();   // try again
        waitFor("linked on retry", () -> str(R.string.wifi_conn_success_hint).equals(dialogMsg()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();

        // nothing answers within the screen's own 60 s: the error dialog; cancel it and start again
        server.setPendingHost(null);
        click(link, R.id.bt_add_host);
        assertEquals(str(R.string.wifi_conning_hint), dialogMsg());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(str(R.string.wifi_conn_fail), dialogMsg());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2).performClick();
        server.setPendingHost("240000001");
        click(link, R.id.bt_add_host);
        waitFor("linked after the screen's time-out", () -> str(R.string.wifi_conn_success_hint).equals(dialogMsg()));
    }

    static String str(int id) {
        return app().getString(id);
    }
}
