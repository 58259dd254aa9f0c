/*
 * Robolectric tests of the back-wash filter screens of unit 4101. setUp logs in, opens the unit,
 * goes through the drawer's mode entry, taps back wash and keeps the filter list that opens. Each
 * test drives that list, a filter's valve screen or the valve picker. It then checks the
 * controller command and the dcon_filter_save requests recorded through TestApp. Each follow call
 * picks up the screen started by the click just before it, so the steps must run in this order.
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class back_washTest {
    private CloudServer server;
    private Activity list;

    @Before
    public void setUp() throws Exception {
        server = TestApp.server();
        TestApp.loggedIn("9840011111");
        Activity modes = TestApp.drawer(TestApp.openUnit("4101", "North Farm"), R.id.nav_mode);
        modes.findViewById(R.id.text_back_wash).performClick();
        list = TestApp.follow(5000);
    }

    @Test
    public void runsAFilterAndSavesANewOne() throws Exception {
        // Row 0 is only tapped once the list has loaded the existing filter Sand with its two
        // valves.
        TestApp.waitUntil(() -> TestApp.text(list).contains("Sand\nTotal Valves :2"), 10000);
        TestApp.tap((ListView) list.findViewById(R.id.list_real_day_group), 0);
        Activity filter = TestApp.follow(5000);
        // Saving before a time is set is refused with a toast, so command(0) below is the first
        // command of the test.
        filter.findViewById(R.id.btn_all_valve_list_save).performClick();
        assertEquals("Please set the time", ShadowToast.getTextOfLatestToast());
        filter.findViewById(R.id.edit_on_timer).performClick();
        TestApp.pickTime(0, 5);
        filter.findViewById(R.id.btn_all_valve_list_save).performClick();
        TestApp.press("Yes");
        // The picked 0 h 5 min appears as "00 05" in the command, and the save data ends with the
        // filter name Sand.
        assertEquals("V011,012,000,000,000,000ON 00 05!1@A1", TestApp.command(0));
        assertEquals("11-12,f1,Sand", TestApp.request("dcon_filter_save", 0).get("data"));

        TestApp.returnTo(list);
        // Adding asks for a name first; the filter screen only opens after TestApp.name.
        shadowOf(list).clickMenuItem(R.id.action_add_node);
        TestApp.name("Disc");
        Activity added = TestApp.follow(5000);
        TestApp.pickValves(added, 1);
        added.findViewById(R.id.edit_on_timer).performClick();
        TestApp.pickTime(0, 10);
        added.findViewById(R.id.btn_all_valve_list_save).performClick();
        TestApp.press("Yes");
        // With one valve picked, the data lists only 12 and the new filter is tagged f2. The index
        // 1 means this is the second dcon_filter_save of the test.
        assertEquals("12,f2,Disc", TestApp.request("dcon_filter_save", 1).get("data"));
        TestApp.returnTo(list);
        TestApp.waitUntil(() -> TestApp.text(list).contains("Disc\nTotal Valves :1"), 10000);
    }

    @Test
    public void picksAfreshAfterBackInANewFilter() throws Exception {
        TestApp.waitUntil(() -> TestApp.text(list).contains("Sand"), 10000);
        shadowOf(list).clickMenuItem(R.id.action_add_node);
        TestApp.name("Disc");
        Activity added = TestApp.follow(5000);
        shadowOf(added).clickMenuItem(R.id.action_add_node);
        Activity picker = TestApp.follow(5000);
        GridView grid = picker.findViewById(R.id.grid_list_all_valve);
        // Cells 0 and 1 are tapped in each of three rounds, with back pressed between rounds. The
        // save data must still hold 11-12 only once, so each return to the picker has to start a
        // new selection.
        for (int round = 0; round < 3; round++) {
            if (round > 0) {
                shadowOf(picker).clickMenuItem(R.id.action_back);
            }
            TestApp.tap(grid, 0);
            TestApp.tap(grid, 1);
        }
        shadowOf(picker).clickMenuItem(R.id.action_ok);
        TestApp.returnTo(added);
        added.findViewById(R.id.edit_on_timer).performClick();
        TestApp.pickTime(0, 10);
        added.findViewById(R.id.btn_all_valve_list_save).performClick();
        TestApp.press("Yes");
        assertEquals("11-12,f2,Disc", TestApp.request("dcon_filter_save", 0).get("data"));
    }
}
