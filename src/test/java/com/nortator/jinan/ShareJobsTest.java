/*
 * Runs the share jobs in the app against the test server: the signed-in account shares a host,
 * answers offers, and cancels a user's authorisation. The other account's side is played over the
 * server's HTTP API through offer, token, find and api, so offers and acceptances are seeded
 * without a second app. Screens are reached through menu and adminPage from HostScreens, and
 * results of started activities are handed back by hand with receiveResult, as Robolectric does
 * not deliver them itself. Each test makes fresh accounts with newEmail, so no state is shared
 * between tests.
 */
package com.nortator.jinan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.jinan.utils.XlinkUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share jobs J28-J30: the admin shares a host by e-mail, the other account answers, the admin cancels. */
public class ShareJobsTest extends HostScreens {

    /** Host management, then the admin page of this host (its row tapped). */
    Activity adminPage(String mid) throws Exception {
        // Opens host management from the side menu; its list first shows the account's hosts.
        final Activity manage = menu(R.id.lay_menu_host_manage);
        final ListView lv = (ListView) manage.findViewById(R.id.admin_user_listView);
        final String mac = XlinkUtils.getMac(mid, "16001");
        // The rows appear only after the host list loads, so the row is polled for before it is
        // tapped.
        waitFor("the host list", () -> row(lv, R.id.item_list_host_name, mac) != null);
        clickRow(lv, row(lv, R.id.item_list_host_name, mac));
        // Tapping a host row turns this same screen into that host's admin page, titled with its
        // MAC, rather than starting a new activity.
        assertEquals(mac, ((TextView) manage.findViewById(R.id.title_textview)).getText().toString());
        return manage;
    }

    static void share(Activity share, String to) {
        // Fills in the e-mail field and taps share; every check or server answer shows in a dialog
        // the caller then reads.
        type(share, R.id.edit_user, to);
        click(share, R.id.bt_share);
    }

    /** J28: share a host chosen in host management (not the current one) by e-mail, twice on one visit, with the checks and the server's errors. */
    @Test
    public void j28ShareHost() throws Exception {
        final String other = newEmail();
        server.createAccount(other, "123456");
        loginWithHosts("280000001", "280000002");
        final Activity manage = adminPage("280000001");
        click(manage, R.id.add_btn);   // "authorise"
        Intent asked = shadowOf(app()).getNextStartedActivity();
        final Activity share = start(asked);
        // An empty field, a malformed address and the account's own e-mail are refused in the app
        // at once, so no wait is needed.
        share(share, "");
        assertEquals(str(R.string.input_email_hint3), dialogText(R.id.dialog_msg));
        share(share, "not-an-email");
        assertEquals(str(R.string.input_email_hint2), dialogText(R.id.dialog_msg));
        share(share, email);
        assertEquals(str(R.string.share_tips4), dialogText(R.id.dialog_msg));
        share(share, "nobody@example.com");
        // An unknown address and a real account go to the server, so their answers are awaited.
        waitFor("no such account", () -> str(R.string.share_tips3).equals(dialogText(R.id.dialog_msg)));
        share(share, other);
        waitFor("shared", () -> str(R.string.share_success_tips).equals(dialogText(R.id.dialog_msg)));
        // Dismissing the success dialog finishes the share screen with a result, which is handed
        // to manage by hand so it reloads its user list.
        dialogButton(R.id.dialog_btn1);
        assertTrue(share.isFinishing());
        shadowOf(manage).receiveResult(asked, shadowOf(share).getResultCode(), null);
        final ListView users = (ListView) manage.findViewById(R.id.admin_user_listView);
        waitFor("the user listed", () -> row(users, R.id.item_admin_name, other) != null);

        // a second share on the same visit of the admin page: its result reaches the page too
        click(manage, R.id.add_btn);
        // The same admin page starts a new share screen; its intent is taken anew so the second
        // result matches it.
        asked = shadowOf(app()).getNextStartedActivity();
        final Activity again = start(asked);
        share(again, other);
        // Sharing again with a user who already has the host gives a dialog titled with had_shared
        // rather than a message line.
        waitFor("already shared", () -> ShadowDialog.getLatestDialog().isShowing() && app().getString(R.string.had_shared, other)
                .equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString()));
        final String third = newEmail();
        server.createAccount(third, "123456");
        share(again, third);
        waitFor("shared again", () -> str(R.string.share_success_tips).equals(dialogText(R.id.dialog_msg)));
        dialogButton(R.id.dialog_btn1);
        shadowOf(manage).receiveResult(asked, shadowOf(again).getResultCode(), null);
        waitFor("both users listed", () -> row(users, R.id.item_admin_name, other) != null && row(users, R.id.item_admin_name, third) != null);
    }

    /** J29: offered two hosts (offers seeded by HTTP), the account accepts one and denies the other. */
    @Test
    public void j29AcceptOneDenyOther() throws Exception {
        final String admin = newEmail();
        // The admin account is bound to both hosts directly on the server and never logs in
        // through the app.
        server.bindHost(admin, "290000001", "16001");
        server.bindHost(admin, "290000002", "16001");
        loginWithHosts("290000003");
        // The offers are sent over HTTP after login, so the running app must pick them up when
        // host management opens.
        offer(admin, "290000001", email);
        offer(admin, "290000002", email);
        final Activity manage = menu(R.id.lay_menu_host_manage);
        waitFor("an offer", () -> offers(admin).size() == 1);   // one at a time, the last first
        // dialog_btn2 accepts; the offer shown first is for the last host offered, 290000002,
        // whose row is awaited next.
        offers(admin).get(0).findViewById(R.id.dialog_btn2).performClick();   // accept
        final ListView lv = (ListView) manage.findViewById(R.id.admin_user_listView);
        final String mac = XlinkUtils.getMac("290000002", "16001");
        // The second offer appears only after the first is answered, so both conditions are
        // awaited together.
        waitFor("the accepted host listed, the other offer", () -> row(lv, R.id.item_list_host_name, mac) != null
                && offers(admin).size() == 1);
        // dialog_btn1 denies the remaining offer.
        offers(admin).get(0).findViewById(R.id.dialog_btn1).performClick();   // deny
        waitFor("denied", () -> str(R.string.account_share_deny_ok).equals(ShadowToast.getTextOfLatestToast()));
        // The account holds its own host followed by the accepted one, in that order.
        assertEquals(Arrays.asList("290000003", "290000002"), server.getMachines(email));
        assertEquals(0, offers(admin).size());
        // An accepted host is listed without the arrow that an admin's row shows.
        assertEquals(View.GONE, row(lv, R.id.item_list_host_name, mac).findViewById(R.id.item_img_arrow).getVisibility());   // not admin
    }

    /** The offer dialogs showing, from this account. */
    static List<Dialog> offers(String from) {
        List<Dialog> l = new ArrayList<>();
        // getShownDialogs keeps dialogs once shown, so only those still showing with the offer
        // message for this sender are counted.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && app().getString(R.string.account_share_me_tips, from)
                    .equals(((TextView) d.findViewById(R.id.dialog_msg)).getText().toString())) l.add(d);
        return l;
    }

    /** J30: the admin lists the host's users (shares seeded by HTTP) and cancels one's authorisation by swipe. */
    @Test
    public void j30CancelAuthorisation() throws Exception {
        final String u1 = newEmail(), u2 = newEmail();
        server.createAccount(u1, "123456");
        server.createAccount(u2, "123456");
        loginWithHosts("300000001");
        for (String u : new String[]{u1, u2}) {
            offer(email, "300000001", u);
            // Each user accepts by reading the share id from /share/list; find takes the first id,
            // which is enough because each user has exactly one share.
            api("/share/accept", "{\"shareId\":\"" + find("\"id\":\"(\\d+)\"", api("/share/list", "{}", token(u))) + "\"}", token(u));
        }
        final Activity manage = adminPage("300000001");
        final ListView users = (ListView) manage.findViewById(R.id.admin_user_listView);
        // Both user rows must be laid out, as swipeDelete works from the row's position and the
        // list's width.
        waitFor("the users", () -> users.getChildCount() == 2 && row(users, R.id.item_admin_name, u1) != null);
        swipeDelete(users, row(users, R.id.item_admin_name, u1));
        assertEquals(str(R.string.authorization_cancel), dialogText(R.id.dialog_msg));
        dialogButton(R.id.dialog_btn2);
        waitFor("cancelled", () -> str(R.string.account_delete_share_ok).equals(ShadowToast.getTextOfLatestToast()));
        // The adapter drops the cancelled user, leaving one row.
        assertEquals(1, users.getAdapter().getCount());
        // Only u1 loses the host; u2 keeps its accepted share.
        assertTrue(server.getMachines(u1).isEmpty());
        assertEquals(Arrays.asList("300000001"), server.getMachines(u2));
    }

    /** The other account's side, through the stand-in's HTTP API (its screens are J28's and J29's). */
    static void offer(String admin, String mid, String to) throws Exception {
        // The admin's token authorises the share; the JSON is built by string concatenation, so
        // addresses must not contain quotes.
        api("/share/device", "{\"email\":\"" + to + "\",\"mid\":\"" + mid + "\",\"pid\":\"16001\"}", token(admin));
    }

    static String token(String user) throws Exception {
        // Logs in over HTTP with the password every test account is created with and pulls the
        // access token out of the reply.
        return find("\"access_token\":\"(\\w+)\"", api("/user/login", "{\"email\":\"" + user + "\",\"password\":\"123456\"}", null));
    }

    static String find(String regex, String in) {
        Matcher m = Pattern.compile(regex).matcher(in);
        // Fails the test when the pattern is absent; otherwise returns the first capture group of
        // the first match.
        assertTrue(m.find());
        return m.group(1);
    }

    static String api(String path, String json, String token) throws Exception {
        // Posts to the test server on localhost at the HTTP port it reports.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + path).openConnection();
        c.setDoOutput(true);
        // Calls made without a token, such as login, send no Access-Token header.
        if (token != null) c.setRequestProperty("Access-Token", token);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body at once; an empty body makes
            // next() throw.
            return in.useDelimiter("\\A").next();
        }
    }
}
