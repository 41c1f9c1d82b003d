/*
 * Exercises app start-up end to end on top of AppHarness, using its launch, app, loginWithHost,
 * waitFor helpers and its server and email fields. One test seeds shared preferences before
 * launching the launcher activity. One swaps the default uncaught-exception handler around
 * CrashHandler.init. Two log in and then check the main screen or the re-created JinanService
 * through the server's linked state. Outcomes are read from views, from static accessors such as
 * MyApp.getApp and JinanService.getService, or from the server.
 */
package com.nortator.jinan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.nortator.jinan.iotnetty.service.JinanService;
import com.nortator.jinan.ui.MainActivity;
import com.nortator.jinan.ui.login.LoginActivity;
import com.nortator.jinan.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppHarness {

    @Test
    public void launcherShowsLoginFormFilledFromPrefs() throws Exception {
        // The username goes into preferences before launch, so the login form reads it while it is
        // created rather than after.
        SharedPreferencesUtil.keepShared("login_username", "me@example.com");
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        assertNotNull(MyApp.getApp());
        assertEquals("me@example.com", ((EditText) login.findViewById(R.id.edit_user)).getText().toString());
        assertTrue(login.findViewById(R.id.login_btn).isShown());
    }

    @Test
    public void crashHandlerLogsAndHandsOn() throws Exception {
        final Throwable[] seen = new Throwable[1];
        Thread.UncaughtExceptionHandler inner = Thread.getDefaultUncaughtExceptionHandler();
        // The app installed CrashHandler as the default handler at start-up. It is kept here so
        // the finally block can put it back.
        assertTrue(inner instanceof com.nortator.jinan.utils.CrashHandler);
        // The recording lambda is made the default before init runs, so the handler that init
        // installs finds it as the one to pass exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
        try {
            com.nortator.jinan.utils.CrashHandler.init(app());
            RuntimeException boom = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            // Passes only if the throwable CrashHandler received came through to the lambda
            // unchanged.
            assertEquals(boom, seen[0]);
        } finally {
            // Restores the app's handler so that later tests in the same process see the same
            // chain as at start-up.
            Thread.setDefaultUncaughtExceptionHandler(inner);
        }
    }

    @Test
    public void loginOpensMainWithLinkUp() throws Exception {
        MainActivity main = loginWithHost("100000001");
        assertTrue(server.isLinked(email));
        assertNotNull(main.findViewById(R.id.id_menu));
    }

    /** The daemon creates the link's service again in the same process: it links up anew. */
    @Test
    public void serviceCreatedAgainLinksUpAgain() throws Exception {
        loginWithHost("100000002");
        // Destroying the live service first and then building a new one in the same process mimics
        // the daemon re-creating it.
        JinanService.getService().onDestroy();
        JinanService again = Robolectric.buildService(JinanService.class).create().get();
        assertSame(again, JinanService.getService());
        // The connectivity broadcast is delivered by hand to every receiver registered for it,
        // which nudges the new service to link.
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        for (BroadcastReceiver receiver : shadowOf(app()).getReceiversForIntent(connectivity)) {
            receiver.onReceive(app(), connectivity);
        }
        // Linking is asynchronous, so the test waits for the new service's heartbeat flag before
        // asking the server.
        waitFor("the heartbeat", () -> again.getIsHeartbeat());
        assertTrue(server.isLinked(email));
    }
}
