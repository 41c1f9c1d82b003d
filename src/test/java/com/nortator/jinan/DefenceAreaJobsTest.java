/*
 * Drives the defence-area tab of the main screen and its detector detail screen against the
 * server, and checks what a user sees: the drawn rows, the pull spinner and loading dialogs.
 * openTab logs in, waits for the Home tab and switches to tab 1. expectRows polls the drawn rows,
 * pull fires the list's refresh listener, and openDetail taps the first row and returns the loaded
 * detail screen. Each test either changes detectors on the host and checks that the list follows,
 * or edits on screen and checks the bytes of the host's record.
 */
package com.nortator.jinan;

import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nortator.jinan.bena.Device;
import com.nortator.jinan.manage.DeviceLocalManage;
import com.nortator.jinan.ui.MainActivity;
import com.nortator.jinan.ui.defencearea.CategoryDetectorActivity;
import com.nortator.jinan.view.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DefenceAreaJobsTest extends AppHarness {

    /**
     * Set by openTab on each login. ptr, rows and openDetail all read it, so openTab must run
     * first.
     */
    private MainActivity main;
    private final Instrumentation inst = InstrumentationRegistry.getInstrumentation();

    private PullToRefreshListView ptr() {
        return (PullToRefreshListView) main.findViewById(R.id.list_defence_area);
    }

    /** The rows as the list draws them: "id. name icon". */
    private List<String> rows() {
        // The adapter of the inner ListView can hold items other than detectors, which is why the
        // Device check follows.
        ListView lv = ptr().getRefreshableView();
        ListAdapter a = lv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Skips adapter items that are not Device, such as header rows.
            if (!(a.getItem(i) instanceof Device)) continue;
            // Binds a fresh row with no view to recycle, so each row is read as the adapter draws
            // it now.
            View v = a.getView(i, null, lv);
            // The icon is named by the resource entry its drawable was created from, e.g.
            // doorsensor.
            int icon = shadowOf(((ImageView) v.findViewById(R.id.item_detactor_icon)).getDrawable()).getCreatedFromResId();
            // The name view already holds "id. name", so a row reads like "1. Front door
            // doorsensor".
            out.add(((TextView) v.findViewById(R.id.item_detactor_name)).getText() + " " + main.getResources().getResourceEntryName(icon));
        }
        return out;
    }

    /** The newest dialog (a screen's loading dialog replaces the one before) is up. */
    private static boolean busy() {
        // Only the latest dialog is checked, so an older dialog still showing behind it is not
        // seen.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    /** Waits until the tab shows these rows, its spinner and dialogs gone. */
    private void expectRows(String... rows) throws Exception {
        List<String> want = Arrays.asList(rows);
        try {
            // All three must hold at once: the rows match, the pull spinner is gone and no dialog
            // is up. A row check therefore cannot pass in the middle of a refresh.
            waitFor("rows " + want, () -> rows().equals(want) && !ptr().isRefreshing() && !busy());
        } catch (AssertionError e) {
            // Rethrows with the rows actually drawn, and whether a dialog stayed up, so a failure
            // shows what differs.
            throw new AssertionError(e.getMessage() + ", shown " + rows() + (busy() ? ", a dialog up" : ""));
        }
    }

    /** What releasing a pulled-down list does (this library version calls nothing from setRefreshing). */
    @SuppressWarnings("unchecked")
    private void pull() {
        ((PullToRefreshBase.OnRefreshListener<ListView>) ReflectionHelpers.getField(ptr(), "mOnRefreshListener")).onRefresh(ptr());
        // Runs the work the listener posted to the main looper.
        idle();
    }

    private void openTab(String mid) throws Exception {
        main = loginWithHost(mid);
        // Waits for the Home tab's status text and for its dialog to go, so later busy checks see
        // only the defence-area tab's loading.
        waitFor("the Home tab", () -> text(main, R.id.tv_arm_status).length() > 0 && !busy());
        // Tab 1 is the defence-area list, and switching to it starts its load.
        main.setCurrentTab(1);
        idle();
    }

    /** Opens the tab, waits for these rows and taps the first: the detail screen, loaded. */
    private CategoryDetectorActivity openDetail(String mid, String... rows) throws Exception {
        openTab(mid);
        expectRows(rows);
        ListView lv = ptr().getRefreshableView();
        // Item positions count header views, so the first detector sits at getHeaderViewsCount().
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        inst.callActivityOnPause(main);   // covered by the new screen, as Android does
        inst.callActivityOnStop(main);
        // next returns the activity the click started.
        CategoryDetectorActivity detail = (CategoryDetectorActivity) next();
        // The detail screen loads with a dialog up, so once the dialog goes its fields are filled.
        waitFor("the detail", () -> !busy());
        return detail;
    }

    private static String nameOnHost(String mid, int id) {
        // Bytes 4 to 19 of the host's record, 16 bytes, hold the name. ISO-8859-1 maps each byte
        // to one char, and the NUL padding is dropped, so "Hall" comes back with no trailing
        // zeros.
        return new String(server.getDetector(mid, id), 4, 16, StandardCharsets.ISO_8859_1).replace("\0", "");
    }

    /** Statics a process would lose: bound to the application or service of the test before. */
    @Test
    public void j15ListByCategoryStoredRefreshed() throws Exception {
        String mid = "100000701";
        server.createHost(mid, "16001");
        // Detectors get ids 1, 2, 3 in the order they are added. Type 0 draws doorsensor, 7
        // pisensor and 3 smokedetector, as the rows below show.
        server.addDetector(mid, 0, "Front door");
        server.addDetector(mid, 7, "Hall");
        server.addDetector(mid, 3, "Kitchen");
        openTab(mid);
        expectRows("1. Front door doorsensor", "2. Hall pisensor", "3. Kitchen smokedetector");
        // The fetched list is also kept in DeviceLocalManage.
        assertEquals(3, DeviceLocalManage.getInstance().getList().size());

        // Id 2 goes. The new detector gets id 4 rather than the freed 2, as the next expected rows
        // show.
        server.removeDetector(mid, 2);
        server.addDetector(mid, 4, "Panic");
        pull();
        expectRows("1. Front door doorsensor", "3. Kitchen smokedetector", "4. Panic panicbutton");

        // Leaving the main screen (log-out) with the tab visited.
        inst.callActivityOnPause(main);
        // Pause, stop and destroy run in the order Android uses when a screen closes.
        inst.callActivityOnStop(main);
        inst.callActivityOnDestroy(main);
    }

    /** J15 on the whole-list path (endpoint 0 byte 6 = 2): ids by 22, records by 23 in pages of 10 ids. */
    @Test
    public void j15WholeListPagedThenEmptied() throws Exception {
        String mid = "100000702";
        server.createHost(mid, "16001");
        // In whole-list mode, 11 detectors come as two pages of records: 10 ids, then 1.
        server.setWholeList(mid, true);
        String[] rows = new String[11];
        // addDetector returns the new id, 1 to 11 here, so the rows read "1. Remote 0
        // remotecontrol" up to "11. Remote 10 remotecontrol".
        for (int i = 0; i < rows.length; i++) rows[i] = server.addDetector(mid, 9, "Remote " + i) + ". Remote " + i + " remotecontrol";
        Arrays.sort(rows);   // the store orders ids as text
        openTab(mid);
        // Text order puts "1." before "10." and "11." before "2.", since '.' sorts below '0'.
        expectRows(rows);

        // Keeps only id 5, the fifth detector added, named "Remote 4".
        for (int id : server.getDetectorIds(mid)) if (id != 5) server.removeDetector(mid, id);
        pull();
        expectRows("5. Remote 4 remotecontrol");
        server.removeDetector(mid, 5);
        pull();
        // With no arguments, this waits for an empty list once the last detector is removed.
        expectRows();
    }

    @Test
    public void j16DetailWarnTypeAndEachFlag() throws Exception {
        String mid = "100000703";
        server.createHost(mid, "16001");
        server.addDetector(mid, 0, "Front door");
        // openDetail taps the only row, which is detector id 1.
        CategoryDetectorActivity detail = openDetail(mid, "1. Front door doorsensor");
        assertEquals("Front door", text(detail, R.id.detector_name));

        click(detail, R.id.warn_layout);
        // The warn row opens a wheel popup. Position 2 is written to byte 20 of the host's record
        // and shown as "24-hour zone".
        View picker = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.wv_select)).setCurrentItem(2);
        picker.findViewById(R.id.tv_done).performClick();
        waitFor("the warn type on the host", () -> server.getDetector(mid, 1)[20] == 2 && !busy());
        assertEquals("24-hour zone", text(detail, R.id.warn_name_tv));

        // The switches are in the order of their bit in byte 21 of the record: warn_switch is bit
        // 0, up to bit 4.
        int[] bits = {R.id.warn_switch, R.id.add_linkage_switch, R.id.check_door_switch,
                R.id.check_doorbell_switch, R.id.check_my_defencearea_switch};
        for (int i = 0; i < bits.length; i++) {
            final int bit = i;
            // The state the click should give, which is the box's current state flipped.
            final boolean on = !((CheckBox) detail.findViewById(bits[i])).isChecked();
            click(detail, bits[i]);
            // Polls bit i on the host until it equals on and the save dialog is gone.
            waitFor("flag bit " + bit, () -> ((server.getDetector(mid, 1)[21] >> bit & 1) == 1) == on && !busy());
            assertEquals(on, ((CheckBox) detail.findViewById(bits[i])).isChecked());
        }
        // Each bit was flipped once, so a final 0x1E means the byte started at 0x01: 0x01 XOR 0x1F
        // = 0x1E.
        assertEquals(0x1E, server.getDetector(mid, 1)[21]);
        assertEquals(2, server.getDetector(mid, 1)[20]);

        // Removed on the host meanwhile: the screen's next read fails and its dialog goes.
        server.removeDetector(mid, 1);
        // Pause then resume makes the screen read the record again, and that read now fails.
        inst.callActivityOnPause(detail);
        inst.callActivityOnResume(detail);
        waitFor("the failed read answered", () -> !busy());
    }

    @Test
    public void j17RenameWithNameChecks() throws Exception {
        String mid = "100000704";
        server.createHost(mid, "16001");
        server.addDetector(mid, 7, "Hall");
        CategoryDetectorActivity detail = openDetail(mid, "1. Hall pisensor");
        click(detail, R.id.name_layout);
        assertEquals("Hall", text(detail, R.id.modify_name));
        // Three names the screen refuses with rename_err: empty, " a ", and 17 characters, which
        // is more than the 16 bytes nameOnHost reads.
        for (String bad : new String[]{"", " a ", "Seventeen letters"}) {
            type(detail, R.id.modify_name, bad);
            click(detail, R.id.add_btn);
            Dialog d = ShadowDialog.getLatestDialog();
            // bad is the assert message, so a failure names the name that got through.
            assertEquals(bad, detail.getString(R.string.rename_err), ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString());
            // Dismisses the error dialog before the next try.
            d.findViewById(R.id.dialog_btn1).performClick();
        }
        // None of the refused names reached the host.
        assertEquals("Hall", nameOnHost(mid, 1));

        type(detail, R.id.modify_name, "Back hall");
        click(detail, R.id.add_btn);
        waitFor("the name on the host", () -> nameOnHost(mid, 1).equals("Back hall") && !busy());
        assertEquals("Back hall", text(detail, R.id.detector_name));

        click(detail, R.id.name_layout);
        // The spaces around the name are trimmed before it is saved, as the next wait checks.
        type(detail, R.id.modify_name, " Side hall ");
        click(detail, R.id.add_btn);
        waitFor("the trimmed name on the host", () -> nameOnHost(mid, 1).equals("Side hall") && !busy());
        assertEquals("Side hall", text(detail, R.id.detector_name));

        click(detail, R.id.back_btn);
        // back_btn finishes the detail screen.
        assertTrue(detail.isFinishing());
        inst.callActivityOnRestart(main);   // the list is back on top
        inst.callActivityOnStart(main);
        inst.callActivityOnResume(main);
        // The resumed list reads again and shows the new name.
        expectRows("1. Side hall pisensor");
    }
}
