package com.nortator.jinan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortator.jinan.iotnetty.service.JinanService;
import com.nortator.jinan.manage.CmdManage;
import com.nortator.jinan.manage.DeviceLocalManage;
import com.nortator.jinan.manage.DeviceManage;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.manage.NotifyManage;
import com.nortator.jinan.ui.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import stubs.JinanStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host the way Android does: the launcher activity from the package's
 * MAIN/LAUNCHER intent, the started activities and services created in turn, the sticky
 * connectivity broadcast delivered. The stand-in server (stubs/server) runs in-process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.ParcelledBroadcast.class})
public abstract class AppHarness {
    protected static JinanStandIn server;
    private static int accounts;
    /** The account that loginWithHost made. */
    protected String email;

    /**
     * Before the app is created: JinanService reads the server's address when its class loads.
     * When jinan.http.url is given, the app talks to a stand-in started on its own instead.
     */
    @BeforeClass
    public static synchronized void startServer() throws Exception {
        if (server == null && System.getProperty("jinan.http.url") == null) {
            server = JinanStandIn.start(0, 0, 0);
            System.setProperty("jinan.http.url", "http://127.0.0.1:" + server.getHttpPort());
            System.setProperty("jinan.iot.host", "127.0.0.1");
            System.setProperty("jinan.iot.port", String.valueOf(server.getIotPort()));
            System.setProperty("smartlink.port", String.valueOf(server.getSmartLinkPort()));
        }
    }

    @Before
    public void startHost() throws Exception {
        // As in a new process: the service's once-per-process set-up and the app's singletons
        // would otherwise outlive a test here.
        if (JinanService.getService() != null) JinanService.getService().toDoConnect(false);
        JinanService.isInit = false;
        MainActivity.topTipShowStatus = 0;
        ReflectionHelpers.setStaticField(JinanService.class, "instanse", null);
        ReflectionHelpers.setStaticField(JinanService.class, "thread", null);
        HostManage.getInstance().clearAllDevice();
        DeviceManage.getInstance().clearAllDevice();
        ReflectionHelpers.setStaticField(CmdManage.class, "instance", null);
        ReflectionHelpers.setStaticField(NotifyManage.class, "notifyManage", null);
        ReflectionHelpers.setStaticField(DeviceLocalManage.class, "deviceLocalManage", null);
        // The device's Wi-Fi network, as Android reports it.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh e-mail for each call, so tests do not share accounts on the stand-in. */
    protected static String newEmail() {
        return "user" + (++accounts) + "." + System.nanoTime() % 100000 + "@example.com";
    }

    /** The launcher activity, started from the package's MAIN/LAUNCHER intent. */
    protected static Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The services the activity starts in onResume are created before what arrives after it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent)
                .create().start().postCreate(null).resume();
        startServices();
        return controller.visible().get();
    }

    /** Starts the activity the app asked for last (fails when it asked for none). */
    protected static Activity next() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) fail("no activity was started");
        return start(intent);
    }

    /** Creates the services the app started, as Android would, once the activity is up. */
    protected static void startServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) continue;
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                if (cls == JinanService.class && JinanService.getService() != null && JinanService.isInit) continue;
                @SuppressWarnings("unchecked")
                Class<? extends Service> sc = (Class<? extends Service>) cls;
                Robolectric.buildService(sc, intent).create().startCommand(0, 1);
                if (cls == JinanService.class) {
                    // Android queues the sticky connectivity broadcast for the new receiver when it
                    // registers, ahead of what arrives while the service is still being created.
                    Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
                    for (BroadcastReceiver receiver : shadowOf(app()).getReceiversForIntent(connectivity)) {
                        receiver.onReceive(app(), connectivity);
                    }
                }
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while the stand-in answers over sockets, until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        idle();
    }

    protected static String str(int id) {
        return app().getString(id);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of a view in the dialog showing last, or null when none shows. */
    protected static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(id)).getText().toString();
    }

    protected static void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** Logs in through the login screen and returns MainActivity with the link to the IoT server up. */
    protected static MainActivity login(String email, String password) throws Exception {
        Activity login = launch();
        type(login, R.id.edit_user, email);
        type(login, R.id.edit_password, password);
        click(login, R.id.login_btn);
        waitFor("MainActivity", () -> login.isFinishing());
        MainActivity main = (MainActivity) next();
        waitFor("the heartbeat", () -> JinanService.getService() != null && JinanService.getService().getIsHeartbeat());
        return main;
    }

    /** A new account on the stand-in with a host bound to it (mid, pid 16001), logged in. */
    protected MainActivity loginWithHost(String mid) throws Exception {
        email = newEmail();
        server.createAccount(email, "123456");
        server.bindHost(email, mid, "16001");
        return login(email, "123456");
    }
}
