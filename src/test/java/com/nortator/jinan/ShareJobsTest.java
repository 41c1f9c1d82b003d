package com.nortator.jinan;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share jobs J28-J30: the admin shares a host by e-mail, the other account answers, the admin cancels. */
public class ShareJobsTest extends HostScreens {

    /** Host management, then the admin page of this host (its row tapped). */
    Activity adminPage(String mid) throws Exception {
        final Activity manage = menu(R.id.lay_menu_host_manage);
        final ListView lv = (ListView) manage.findViewById(R.id.admin_user_listView);
        final String mac = com.nortator.jinan.utils.XlinkUtils.getMac(mid, "16001");
        waitFor("the host list", () -> row(lv, R.id.item_list_host_name, mac) != null);
        clickRow(lv, row(lv, R.id.item_list_host_name, mac));
        assertEquals(mac, ((TextView) manage.findViewById(R.id.title_textview)).getText().toString());
        return manage;
    }

    static void share(Activity share, String to) {
        type(share, R.id.edit_user, to);
        click(share, R.id.bt_share);
    }

    /** J28: share a host chosen in host management (not the current one) by e-mail, with the checks and the server's errors. */
    @Test
    public void j28ShareHost() throws Exception {
        final String other = newEmail();
        server.createAccount(other, "123456");
        loginWithHosts("280000001", "280000002");
        final Activity manage = adminPage("280000001");
        click(manage, R.id.add_btn);   // "authorise"
        Intent asked = shadowOf(app()).getNextStartedActivity();
        final Activity share = start(asked);
        share(share, "");
        assertEquals(str(R.string.input_email_hint3), dialogMsg());
        share(share, "not-an-email");
        assertEquals(str(R.string.input_email_hint2), dialogMsg());
        share(share, email);
        assertEquals(str(R.string.share_tips4), dialogMsg());
        share(share, "nobody@example.com");
        waitFor("no such account", () -> str(R.string.share_tips3).equals(dialogMsg()));
        share(share, other);
        waitFor("shared", () -> str(R.string.share_success_tips).equals(dialogMsg()));
        dialogButton(R.id.dialog_btn1);
        assertTrue(share.isFinishing());
        shadowOf(manage).receiveResult(asked, shadowOf(share).getResultCode(), null);
        final ListView users = (ListView) manage.findViewById(R.id.admin_user_listView);
        waitFor("the user listed", () -> row(users, R.id.item_admin_name, other) != null);

        click(manage, R.id.add_btn);
        final Activity again = next();
        share(again, other);
        waitFor("already shared", () -> ShadowDialog.getLatestDialog().isShowing() && app().getString(R.string.had_shared, other)
                .equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString()));
    }
}
