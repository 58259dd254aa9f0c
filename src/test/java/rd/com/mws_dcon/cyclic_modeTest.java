/*
 * Robolectric tests of the cyclic timer, cyclic flow and real-day mode lists of unit 4101. setUp
 * logs in and keeps the unit's mode menu in modes. Each test taps one mode, follows to its group
 * list, adds or edits a group and checks the command string. TestApp.command(n) reads the n-th
 * command sent in that test. addNine builds a nine-valve group through the valve picker for all
 * three modes.
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class cyclic_modeTest {
    private CloudServer server;
    private Activity modes;

    @Before
    public void setUp() throws Exception {
        server = TestApp.server();
        TestApp.loggedIn("9840011111");
        modes = TestApp.drawer(TestApp.openUnit("4101", "North Farm"), R.id.nav_mode);
    }

    @Test
    public void addsAndEditsACyclicGroup() throws Exception {
        modes.findViewById(R.id.text_cyclic_mode).performClick();
        Activity list = TestApp.follow(5000);
        TestApp.waitUntil(() -> TestApp.text(list).contains("Evening"), 10000);
        // The existing group Morning must show its 00:30 run time before anything is changed.
        assertTrue(TestApp.text(list).contains("Morning\nRun time - 00:30"));

        shadowOf(list).clickMenuItem(R.id.action_add_node);
        // SAVE with an empty name is refused by a toast, and no group screen opens until a name is
        // given.
        TestApp.press("SAVE");
        assertEquals("Please enter the name", ShadowToast.getTextOfLatestToast());
        TestApp.name("Lawn");
        Activity group = TestApp.follow(5000);
        TestApp.pickValves(group, 0, 2);
        group.findViewById(R.id.edit_on_timer).performClick();
        TestApp.pickTime(0, 20);
        group.findViewById(R.id.btn_cyclic_valve_list_save).performClick();
        TestApp.press("Yes");
        // Valves at cells 0 and 2 appear as 001,003, and the remaining slots are padded with 000
        // up to ten. The picked 0 h 20 min becomes "00 20", followed by the name Lawn.
        assertEquals("VT01-003-001,003,000,000,000,000,000,000,000,000-00 20,Lawn!0", TestApp.command(0));
        TestApp.returnTo(list);
        TestApp.waitUntil(() -> TestApp.text(list).contains("Lawn\nRun time - 00:20"), 10000);

        // Row 0 is Morning, whose command below carries valves 001,002. Changing its time to 1 h 5
        // min must give "01 05" and then 01:05 in the list.
        TestApp.tap((ListView) list.findViewById(R.id.list_real_day_group), 0);
        Activity edit = TestApp.follow(5000);
        edit.findViewById(R.id.edit_on_timer).performClick();
        TestApp.pickTime(1, 5);
        edit.findViewById(R.id.btn_cyclic_valve_list_save).performClick();
        TestApp.press("Yes");
        assertEquals("VT01-001-001,002,000,000,000,000,000,000,000,000-01 05,Morning!0", TestApp.command(1));
        TestApp.returnTo(list);
        TestApp.waitUntil(() -> TestApp.text(list).contains("Morning\nRun time - 01:05"), 10000);
    }

    @Test
    public void addsAFlowGroup() throws Exception {
        modes.findViewById(R.id.text_flow_cyclic_mode).performClick();
        Activity list = TestApp.follow(5000);
        // The flow list starts with the existing group Flow1 at a run flow of 250.
        TestApp.waitUntil(() -> TestApp.text(list).contains("Flow1\nRun flow - 250"), 10000);
        shadowOf(list).clickMenuItem(R.id.action_add_node);
        TestApp.name("Drip");
        Activity group = TestApp.follow(5000);
        TestApp.pickValves(group, 1);
        group.findViewById(R.id.btn_cyclic_flow_valve_list_save).performClick();
        // A flow group cannot be saved while the flow field is empty.
        assertEquals("Please set the flow", ShadowToast.getTextOfLatestToast());
        ((EditText) group.findViewById(R.id.edit_on_flow)).setText("500");
        group.findViewById(R.id.btn_cyclic_flow_valve_list_save).performClick();
        TestApp.press("Yes");
        // The entered flow 500 is padded to six digits, 000500.
        assertEquals("VT02-002-002,000,000,000,000,000,000,000,000,000-000500,Drip!0", TestApp.command(0));
        TestApp.returnTo(list);
        TestApp.waitUntil(() -> TestApp.text(list).contains("Drip\nRun flow - 500"), 10000);
    }

    /** In the list opened next, once it shows this text, adds a group "Nine" (of this type) of the unit's nine irrigation valves. */
    private static Activity addNine(String shown, String... type) throws Exception {
        // The type strings are button labels pressed in turn after adding, before the name is
        // entered, such as "ON Timer" for the real-day list. With none given, the helper goes
        // straight to naming.
        Activity list = TestApp.follow(5000);
        TestApp.waitUntil(() -> TestApp.text(list).contains(shown), 10000);
        shadowOf(list).clickMenuItem(R.id.action_add_node);
        for (String t : type) {
            TestApp.press(t);
        }
        TestApp.name("Nine");
        Activity group = TestApp.follow(5000);
        shadowOf(group).clickMenuItem(R.id.action_add_node);
        Activity picker = TestApp.follow(5000);
        GridView grid = picker.findViewById(R.id.grid_list_all_valve);
        // The picker is only tapped once all nine valves are listed; tapping earlier could select
        // fewer.
        TestApp.waitUntil(() -> grid.getCount() == 9, 10000);
        for (int cell = 0; cell < 9; cell++) {
            TestApp.tap(grid, cell);
        }
        shadowOf(picker).clickMenuItem(R.id.action_ok);
        TestApp.returnTo(group);
        return group;
    }

    @Test
    public void savesGroupsOfNineValves() throws Exception {
        // Posts a node to the server directly; its data adds entries 5 to 10 as Irrigation, so the
        // picker in addNine offers nine valves.
        server.request("action=node_save1&unit_id=4101&data=WI3-AC-Node3,5-A-2-Irrigation,6-B-2-Irrigation,7-C-2-Irrigation,8-D-2-Irrigation,9-E-2-Irrigation,10-F-2-Irrigation");
        modes.findViewById(R.id.text_cyclic_mode).performClick();
        Activity group = addNine("Evening");
        group.findViewById(R.id.edit_on_timer).performClick();
        TestApp.pickTime(0, 20);
        group.findViewById(R.id.btn_cyclic_valve_list_save).performClick();
        TestApp.press("Yes");
        // Nine valve ids fill nine of the ten slots, so only one 000 is left.
        assertEquals("VT01-003-001,002,003,005,006,007,008,009,010,000-00 20,Nine!0", TestApp.command(0));

        modes.findViewById(R.id.text_flow_cyclic_mode).performClick();
        Activity flow = addNine("Flow1");
        ((EditText) flow.findViewById(R.id.edit_on_flow)).setText("500");
        flow.findViewById(R.id.btn_cyclic_flow_valve_list_save).performClick();
        TestApp.press("Yes");
        assertEquals("VT02-002-001,002,003,005,006,007,008,009,010,000-000500,Nine!0", TestApp.command(1));

        modes.findViewById(R.id.text_real_day).performClick();
        // The real-day list needs the extra "ON Timer" choice before the name.
        Activity day = addNine("Daily", "ON Timer");
        day.findViewById(R.id.edit_on_time).performClick();
        TestApp.pickTime(5, 45);
        day.findViewById(R.id.edit_on_timer).performClick();
        TestApp.pickTime(6, 15);
        day.findViewById(R.id.text_all_days).performClick();
        day.findViewById(R.id.btn_real_timer_valve_list_save).performClick();
        TestApp.press("Yes");
        // The on time 5:45 and the timer 6:15 appear as "05 45" and "06 15". Choosing all days
        // gives 1234567.
        assertEquals("VT03-002-001,002,003,005,006,007,008,009,010,000-05 45-06 15-1234567,Nine!0", TestApp.command(2));
    }
}
