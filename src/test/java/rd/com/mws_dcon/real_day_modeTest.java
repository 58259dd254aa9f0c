/*
 * Drives the real-day mode screen of unit 4101 through Robolectric against the in-process
 * CloudServer. Each test checks the exact settings command a user action sends, and what the group
 * list shows afterwards. setUp logs in, opens the unit's mode screen from the drawer, opens the
 * real-day list and waits for the seeded group "Daily", so every test starts from that list.
 * Groups a test injects through server.request take their own places in the sequence
 * TestApp.command indexes. The edit helper fills in a group screen and saves it, confirming with
 * "Yes".
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class real_day_modeTest {
    private CloudServer server;
    private Activity list;
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        server = TestApp.server();
        TestApp.loggedIn("9840011111");
        Activity modes = TestApp.drawer(TestApp.openUnit("4101", "North Farm"), R.id.nav_mode);
        modes.findViewById(R.id.text_real_day).performClick();
        // Picks up the list activity the click started, waiting up to 5000 ms for it.
        list = TestApp.follow(5000);
        rows = list.findViewById(R.id.list_real_day_group);
        // Row taps only make sense once the server's list has loaded; row 0 is Daily, group 001.
        TestApp.waitUntil(() -> TestApp.text(list).contains("Daily"), 10000);
    }

    /** Picks valves in list_all_valve, sets ON and OFF time and the days, and saves. */
    private void edit(Activity group, int[] valves, int[] days) throws Exception {
        TestApp.pickValves(group, valves);
        group.findViewById(R.id.edit_on_time).performClick();
        // The ON time 05:45 and OFF time 06:15 appear in the command as "05 45-06 15".
        TestApp.pickTime(5, 45);
        group.findViewById(R.id.edit_on_timer).performClick();
        TestApp.pickTime(6, 15);
        // Each day is clicked once and a click toggles it, so a day that is already set gets
        // cleared, as in the Wednesday case.
        for (int day : days) {
            group.findViewById(day).performClick();
        }
        group.findViewById(R.id.btn_real_timer_valve_list_save).performClick();
        TestApp.press("Yes");
    }

    @Test
    public void addsAnOnTimerAndABackwashTimer() throws Exception {
        shadowOf(list).clickMenuItem(R.id.action_add_node);
        TestApp.press("ON Timer");
        TestApp.name("Garden");
        Activity group = TestApp.follow(5000);
        // Saving before any day is picked is refused with a toast and sends nothing, so the first
        // command is still index 0.
        group.findViewById(R.id.btn_real_timer_valve_list_save).performClick();
        assertEquals("Please select any days", ShadowToast.getTextOfLatestToast());
        edit(group, new int[]{0, 1}, new int[]{R.id.text_monday, R.id.text_sunday});
        // Valve rows 0 and 1 give "001,002", and the other eight slots are "000". The new group is
        // 002, after Daily's 001. Monday plus Sunday gives the day mask "1000007", and "!0" marks
        // an ON timer.
        assertEquals("VT03-002-001,002,000,000,000,000,000,000,000,000-05 45-06 15-1000007,Garden!0", TestApp.command(0));
        TestApp.returnTo(list);
        TestApp.waitUntil(() -> TestApp.text(list).contains("Garden\nON Time - 05:45\nOFF Time - 06:15"), 10000);

        shadowOf(list).clickMenuItem(R.id.action_add_node);
        TestApp.press("Back-wash Timer");
        // Picking only "All days" sets the full mask "1234567".
        edit(TestApp.follow(5000), new int[]{1}, new int[]{R.id.text_all_days});
        // The backwash group is numbered 003 and ends in "!1". Its row 1 is sent as valve 012, and
        // it is named "Backwash" without a name prompt.
        assertEquals("VT03-003-012,000,000,000,000,000,000,000,000,000-05 45-06 15-1234567,Backwash!1", TestApp.command(1));
        TestApp.returnTo(list);
        TestApp.waitUntil(() -> TestApp.text(list).contains("Backwash"), 10000);
    }

    @Test
    public void editsRenamesAndTurnsBackwashIntoAnOnTimer() throws Exception {
        TestApp.tap(rows, 0);
        Activity group = TestApp.follow(5000);
        // Daily is stored with every day set, so clicking Wednesday clears that day: "1234567"
        // becomes "1204567". Its valves 002,003 and its times 06:30 to 07:15 stay as they were.
        group.findViewById(R.id.text_wednesday).performClick();
        group.findViewById(R.id.btn_real_timer_valve_list_save).performClick();
        TestApp.press("Yes");
        assertEquals("VT03-001-002,003,000,000,000,000,000,000,000,000-06 30-07 15-1204567,Daily!0", TestApp.command(0));

        TestApp.returnTo(list);
        TestApp.longTap(rows, 0);
        TestApp.press("Change Group Name");
        TestApp.name("Orchard");
        TestApp.press("Yes");
        // A rename goes out as a change_group_name request, not as a settings command, so it takes
        // no command index.
        assertEquals("Orchard", TestApp.request("change_group_name", 0).get("new_name"));
        TestApp.returnTo(list);
        TestApp.waitUntil(() -> TestApp.text(list).contains("Orchard"), 10000);

        // Injects backwash group 004 through the server's settings action; returning to the list
        // makes it reload.
        server.request("action=settings&unit_id=4101&cmd=VT03-004-011,000,000,000,000,000,000,000,000,000-04 00-04 30-1234567,Backwash!1&random_no=33333");
        TestApp.returnTo(list);
        TestApp.waitUntil(() -> TestApp.text(list).contains("Backwash"), 10000);
        // Row 1 is the backwash group, below the renamed Orchard in row 0.
        TestApp.longTap(rows, 1);
        TestApp.press("Change Backwash to ON Timer");
        TestApp.name("Hedge");
        edit(TestApp.follow(5000), new int[]{2}, new int[]{R.id.text_saturday});
        // The converted group keeps its number 004. It takes valve row 2 (sent as 003), Saturday's
        // mask "0000060", the new name and "!0".
        assertEquals("VT03-004-003,000,000,000,000,000,000,000,000,000-05 45-06 15-0000060,Hedge!0", TestApp.command(2));
        TestApp.returnTo(list);
        TestApp.waitUntil(() -> TestApp.text(list).contains("Hedge"), 10000);
    }

    @Test
    public void deletesOneTimerThenAll() throws Exception {
        server.request("action=settings&unit_id=4101&cmd=VT03-010-001,000,000,000,000,000,000,000,000,000-04 00-04 30-1234567,Night!0&random_no=44444");
        TestApp.returnTo(list);
        TestApp.waitUntil(() -> TestApp.text(list).contains("Night"), 10000);
        TestApp.longTap(rows, 0);
        TestApp.press("Delete Group");
        TestApp.press("Yes");
        // Deleting zeroes every field of group 001 and names it "delete". Its index is 1 because
        // the injected Night command is 0.
        assertEquals("VT03-001-000,000,000,000,000,000,000,000,000,000-00 00-00 00-0000000,delete!0", TestApp.command(1));
        TestApp.waitUntil(() -> !TestApp.text(list).contains("Daily"), 10000);
        assertTrue(TestApp.text(list).contains("Night"));

        // Deleting every group sends only "VTA03-", after which the list shows its empty message.
        shadowOf(list).clickMenuItem(R.id.action_delete_node);
        TestApp.press("Yes");
        assertEquals("VTA03-", TestApp.command(2));
        TestApp.returnTo(list);
        TestApp.waitUntil(() -> TestApp.text(list).contains("No group created"), 10000);
        assertFalse(TestApp.text(list).contains("Night"));
    }

    @Test
    public void showsATimerWithoutValvesAndDeletesTheFirstOfThree() throws Exception {
        server.request("action=settings&unit_id=4101&cmd=VT03-005-000,000,000,000,000,000,000,000,000,000-04 00-04 30-1234567,Idle!0&random_no=55555");
        server.request("action=settings&unit_id=4101&cmd=VT03-010-001,000,000,000,000,000,000,000,000,000-04 00-04 30-1234567,Night!0&random_no=44444");
        TestApp.returnTo(list);
        TestApp.waitUntil(() -> TestApp.text(list).contains("Idle") && TestApp.text(list).contains("Night"), 10000);
        // Builds an adapter row straight from a stored entry whose ten valve slots are all "0".
        // The row's text puts the group number 5 last, after the times and days joined by "!".
        View row = new mode_list_adapter(list, Arrays.asList("5,0-0-0-0-0-0-0-0-0-0,04:00,04:30,1234567,Idle"), 3).getView(0, null, rows);
        assertEquals(",0-04:00!04:30!1234567-5", ((TextView) row.findViewById(R.id.text_group_data)).getText().toString());

        TestApp.longTap(rows, 0);
        TestApp.press("Delete Group");
        TestApp.press("Yes");
        // After row 0 of Daily, Idle and Night is deleted, the stored mode-3 data splits on "@"
        // into three parts. The second and third parts are groups 5 and 10.
        String[] kept = TestApp.prefs("Mode").getString("4101_mode_3_main_data", "").split("@");
        assertEquals(3, kept.length);
        assertTrue(kept[1].startsWith("5,") && kept[2].startsWith("10,"));
    }
}
