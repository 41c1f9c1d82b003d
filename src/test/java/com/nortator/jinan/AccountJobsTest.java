package com.nortator.jinan;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.nortator.jinan.http.RefreshTokenService;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.ui.MainActivity;
import com.nortator.jinan.ui.login.LoginActivity;
import com.nortator.jinan.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppHarness {

    /** Clicks the form's button and waits until a dialog shows msg; closes it with its button. */
    private static void expect(Activity a, int button, int msg, Object... args) throws Exception {
        // The message is formatted before the click, so a dialog from the same resource with other
        // arguments, such as another e-mail, does not end the wait.
        final String text = a.getString(msg, args);
        click(a, button);
        waitFor(text, () -> text.equals(dialogText(R.id.dialog_msg)));
        // On two-button dialogs, such as the register and exit confirmations, the first button is
        // the one that goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
        idle();
    }

    /** J2: each input check once, a wrong password, then into MainActivity with the session kept. */
    @Test
    public void j2LogIn() throws Exception {
        String email = newEmail();
        server.createAccount(email, "secret1");
        final Activity login = launch();
        // Rows match hints by index; the last row is a well-formed password that differs from the
        // account's secret1.
        String[][] cases = {{"", "secret1"}, {"no-mail", "secret1"}, {email, ""}, {email, "12345"}, {email, "secret2"}};
        int[] hints = {R.string.input_email_hint3, R.string.input_email_hint2, R.string.input_passwd_hint2,
                R.string.input_passwd_hint3, R.string.name_err_hint};
        for (int i = 0; i < hints.length; i++) {
            type(login, R.id.edit_user, cases[i][0]);
            type(login, R.id.edit_password, cases[i][1]);
            expect(login, R.id.login_btn, hints[i]);
            assertFalse(login.isFinishing());
        }
        click(login, R.id.edit_password_image);   // show the password: still a text field for the keyboard
        // TYPE_MASK_CLASS keeps only the class bits, so this checks for the text class and not for
        // the variation.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) login.findViewById(R.id.edit_password)).getInputType() & InputType.TYPE_MASK_CLASS);
        type(login, R.id.edit_password, "secret1");
        click(login, R.id.login_btn);
        waitFor("MainActivity", () -> login.isFinishing());
        // getNextStartedActivity only reads the queued intent; unlike next() it does not create
        // MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(RefreshTokenService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals("secret1", SharedPreferencesUtil.queryValue("login_password"));
        assertEquals(MyApp.getApp().getAccessToken(), SharedPreferencesUtil.queryValue("access_token"));
        assertTrue(server.isTokenValid(MyApp.getApp().getAccessToken()));
    }

    /** J3: checks, confirm, account created and able to log in; the same e-mail again is refused. */
    @Test
    public void j3Register() throws Exception {
        String email = newEmail();
        Activity a = launch();
        // The register form opens in the same activity; its edit_user field takes the user name,
        // not the e-mail.
        click(a, R.id.tv_regedit);
        String[][] cases = {{"", "me", "secret1"}, {"bad", "me", "secret1"}, {email, "me", "12345"},
                {email, "", "secret1"}, {email, "thirteen-char", "secret1"}};
        int[] hints = {R.string.input_email_hint3, R.string.input_email_hint2, R.string.input_passwd_hint3,
                R.string.input_user_hint2, R.string.input_user_hint3};
        for (int i = 0; i < hints.length; i++) {
            type(a, R.id.edt_email_input, cases[i][0]);
            type(a, R.id.edit_user, cases[i][1]);
            type(a, R.id.edit_password, cases[i][2]);
            expect(a, R.id.login_btn, hints[i]);
        }
        // Only the last case's user name was refused, and type filled the other two fields with
        // valid values, so this makes the form valid.
        type(a, R.id.edit_user, "me");
        expect(a, R.id.login_btn, R.string.register_emai_hint, email);   // button 1: continue
        // Closing the confirmation leads to a second dialog that offers the way back to the login
        // form.
        waitFor("back to login", () -> a.getString(R.string.back_login_text).equals(dialogText(R.id.dialog_msg)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
        idle();
        // The login form (it keeps what it showed before: the fragment's saved view state) logs in.
        type(a, R.id.edit_user, email);
        type(a, R.id.edit_password, "secret1");
        click(a, R.id.login_btn);
        waitFor("MainActivity", () -> a.isFinishing());
        assertTrue(server.isTokenValid(MyApp.getApp().getAccessToken()));

        // Registering the same e-mail again still gets the confirmation; the refusal comes only
        // after it is accepted.
        Activity b = launch();
        click(b, R.id.tv_regedit);
        type(b, R.id.edt_email_input, email);
        type(b, R.id.edit_user, "me");
        type(b, R.id.edit_password, "secret1");
        expect(b, R.id.login_btn, R.string.register_emai_hint, email);
        waitFor("e-mail used", () -> b.getString(R.string.email_use_err_hint).equals(dialogText(R.id.dialog_msg)));
    }

    /** J4: checks, an unknown e-mail, then a known one, resend. */
    @Test
    public void j4ForgotPassword() throws Exception {
        String email = newEmail();
        server.createAccount(email, "secret1");
        Activity a = launch();
        click(a, R.id.tv_forget_password);
        type(a, R.id.edt_email_input, "");
        expect(a, R.id.send_btn, R.string.input_email_hint3);
        type(a, R.id.edt_email_input, "bad");
        expect(a, R.id.send_btn, R.string.input_email_hint2);
        type(a, R.id.edt_email_input, newEmail());
        expect(a, R.id.send_btn, R.string.email_not_registered);
        type(a, R.id.edt_email_input, email);
        click(a, R.id.send_btn);
        // The wait ends once a view with id tv_resend exists in the activity, which the test takes
        // as the sent-mail screen.
        waitFor("mail sent", () -> a.findViewById(R.id.tv_resend) != null);
        assertTrue(((TextView) a.findViewById(R.id.tv_tips)).getText().toString().contains(email));
        expect(a, R.id.tv_resend, R.string.forget_password_emai_sent);
        // The first send and the resend.
        assertEquals(2, server.getForgotCount(email));
    }

    /** forgetPasswd's errors: each shows its own message, and only it. */
    @Test
    public void forgotPasswordErrorShowsOneDialog() throws Exception {
        Activity a = launch();
        click(a, R.id.tv_forget_password);
        type(a, R.id.edt_email_input, newEmail());
        expect(a, R.id.send_btn, R.string.email_not_registered);
        String url = System.getProperty("jinan.http.url");
        // The test expects nothing to answer on port 1 and the send to read jinan.http.url anew,
        // so this request fails with net_err_hint; finally puts the address back for later tests.
        System.setProperty("jinan.http.url", "http://127.0.0.1:1");
        try {
            expect(a, R.id.send_btn, R.string.net_err_hint);
        } finally {
            System.setProperty("jinan.http.url", url);
        }
        // expect closed each dialog it waited for, so any dialog still showing is an extra one
        // raised by the same error.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    /** J5: the side menu's exit clears the account and shows the login screen. */
    @Test
    public void j5LogOut() throws Exception {
        // loginWithHost fills email, and its next() already took MainActivity's start intent, so
        // the next started activity is the one that exit asks for.
        MainActivity main = loginWithHost("100000051");
        main.openMenu();
        expect(main, R.id.lay_menu_exit, R.string.exit_user_hint);   // button 1: confirm
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(RefreshTokenService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals("", SharedPreferencesUtil.queryValue("access_token"));
        assertEquals("", SharedPreferencesUtil.queryValue("login_password"));
        // Only the user name survives the logout.
        assertEquals(email, SharedPreferencesUtil.queryValue("login_username"));
        assertTrue(HostManage.getInstance().getHostList().isEmpty());
    }

    /** J6: RefreshTokenService renews the token in time; an expired token on the IoT link logs in again. */
    @Test
    public void j6KeepSession() throws Exception {
        // Tokens issued during this login last 70 s; finally restores the value from the
        // standin.token.ttl property, defaulting to 7200.
        server.setTokenTtl(70);
        try {
            loginWithHost("100000061");
        } finally {
            server.setTokenTtl(Long.getLong("standin.token.ttl", 7200));
        }
        final String first = MyApp.getApp().getAccessToken();
        // Runs the main looper's tasks that fall due within 15 s of Robolectric's clock, without
        // waiting that long in real time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor("renewal", () -> !first.equals(MyApp.getApp().getAccessToken()));
        String renewed = MyApp.getApp().getAccessToken();
        assertEquals(renewed, SharedPreferencesUtil.queryValue("access_token"));
        assertTrue(server.isTokenValid(renewed));

        server.expireTokens(email);
        server.heartbeat();
        waitFor("log in again", () -> !renewed.equals(MyApp.getApp().getAccessToken()));
        assertTrue(server.isTokenValid(MyApp.getApp().getAccessToken()));
        server.heartbeat();
        waitFor("link up again", () -> server.isLinked(email));
    }
}
