/*
 * Covers the node list for unit 4101: listing nodes, adding a wireless DC node with its valves,
 * editing and deleting valves, and deleting one node or all of them. A save posts the whole node
 * to node_save1 as one dash- and comma-separated string, and deletions go to node_delete1. Making
 * a valve Master2 also sends a command. setUp waits until Node2 is listed, so each test starts
 * from the server's two nodes. valve() fills whichever valve dialog is on top, so it is called
 * right after the action that opens one.
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class node_settingTest {
    private CloudServer server;
    private Activity nodes;
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        server = TestApp.server();
        TestApp.loggedIn("9840011111");
        nodes = TestApp.drawer(TestApp.openUnit("4101", "North Farm"), R.id.nav_node);
        rows = nodes.findViewById(R.id.list_node);
        TestApp.waitUntil(() -> TestApp.text(nodes).contains("Node2"), 10000);
    }

    /** Fills the valve dialog on top: name and type, then SAVE. */
    private static void valve(String name, int type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_add_valve_name)).setText(name);
        ((MaterialSpinner) dialog.findViewById(R.id.spin_valve_type)).setSelectedIndex(type);
        TestApp.press("SAVE");
    }

    @Test
    public void listsNodesAndAddsOneWithItsValves() throws Exception {
        String list = TestApp.text(nodes);
        // Each row shows name, kind, valve count and an id, whose WI or WL prefix matches Wired or
        // Wireless.
        assertTrue(list, list.contains("Node1\nWired AC Node\nNumber Of Valves : 4\nWI1"));
        assertTrue(list, list.contains("Node2\nWireless DC Node\nNumber Of Valves : 2\nWL2"));

        shadowOf(nodes).clickMenuItem(R.id.action_add_node);
        TestApp.press("DC Wireless Node");
        Activity valves = TestApp.follow(5000);
        shadowOf(valves).clickMenuItem(R.id.action_add_node);
        // Making a valve Master2 sends "MSTV2" plus its number. Here that is 16, the first valve
        // of the new node.
        valve("Tap", 2);
        assertEquals("MSTV2 16", TestApp.command(0));
        // Four more valves fill this node, so the sixth add is refused with the "Maximum valves
        // exceeded" toast.
        for (String name : new String[]{"Rose", "Lily", "Fern", "Moss"}) {
            shadowOf(valves).clickMenuItem(R.id.action_add_node);
            valve(name, 0);
        }
        shadowOf(valves).clickMenuItem(R.id.action_add_node);
        assertEquals("Maximum valves exceeded", ShadowToast.getTextOfLatestToast());
        valves.findViewById(R.id.btn_all_valves_save).performClick();
        // Worked: the string starts with "WL3-DC-Node3-3", followed by one entry per valve in the
        // form number-name-2-type, numbered 16 to 20.
        assertEquals("WL3-DC-Node3-3,16-Tap-2-Master2,17-Rose-2-Irrigation,18-Lily-2-Irrigation,19-Fern-2-Irrigation,20-Moss-2-Irrigation",
                TestApp.request("node_save1", 0).get("data"));

        TestApp.returnTo(nodes);
        TestApp.waitUntil(() -> TestApp.text(nodes).contains("Node3\nWireless DC Node\nNumber Of Valves : 5\nWL3"), 10000);
        // Row 2 is the new Node3, and opening it lists its five valves in the order they were
        // added.
        TestApp.tap(rows, 2);
        assertTrue(TestApp.text(TestApp.follow(5000)).contains("Tap\nRose\nLily\nFern\nMoss"));
    }

    @Test
    public void editsAValveIntoMaster2AndDeletesMarkedValves() throws Exception {
        TestApp.tap(rows, 0);
        Activity valves = TestApp.follow(5000);
        GridView grid = valves.findViewById(R.id.list_valve);
        // Grid position 1 is valve 2. Saving it as Banana with type Master2 sends "MSTV2 02",
        // zero-padded.
        TestApp.tap(grid, 1);
        valve("Banana", 2);
        assertEquals("MSTV2 02", TestApp.command(0));
        valves.findViewById(R.id.btn_all_valves_save).performClick();
        // The saved string keeps the other Node1 valves unchanged.
        assertEquals("WI1-AC-Node1,1-Mango-2-Irrigation,2-Banana-2-Master2,3-Coconut-2-Irrigation,4-Pump-3-Master1",
                TestApp.request("node_save1", 0).get("data"));

        TestApp.returnTo(nodes);
        // Waits on the first row's data text, which shows the saved valve string once the list
        // reloads.
        TestApp.waitUntil(() -> ((TextView) rows.getChildAt(0).findViewById(R.id.text_node_data)).getText().toString()
                .contains("2-Banana-2-Master2"), 10000);
        TestApp.tap(rows, 0);
        valves = TestApp.follow(5000);
        // The delete menu item turns taps into marks: positions 0 and 2, Mango and Coconut, are
        // dropped on save.
        shadowOf(valves).clickMenuItem(R.id.action_delete_node);
        TestApp.tap((GridView) valves.findViewById(R.id.list_valve), 0);
        TestApp.tap((GridView) valves.findViewById(R.id.list_valve), 2);
        valves.findViewById(R.id.btn_all_valves_save).performClick();
        assertEquals("WI1-AC-Node1,2-Banana-2-Master2,4-Pump-3-Master1", TestApp.request("node_save1", 1).get("data"));
    }

    @Test
    public void deletesOneNodeThenAll() throws Exception {
        // A long tap on row 1 asks to delete Node2, whose id WL2 is sent as data.
        TestApp.longTap(rows, 1);
        TestApp.press("Yes");
        assertEquals("WL2", TestApp.request("node_delete1", 0).get("data"));

        TestApp.returnTo(nodes);
        TestApp.waitUntil(() -> !TestApp.text(nodes).contains("Node2"), 10000);
        shadowOf(nodes).clickMenuItem(R.id.action_delete_node);
        // Answering "No" keeps every node.
        TestApp.press("No");
        TestApp.returnTo(nodes);
        assertTrue(TestApp.text(nodes).contains("Node1"));
        shadowOf(nodes).clickMenuItem(R.id.action_delete_node);
        TestApp.press("Yes");
        // Deleting all nodes sends type "tr" instead of a node id, and the list then shows "No
        // nodes".
        assertEquals("tr", TestApp.request("node_delete1", 1).get("type"));
        TestApp.waitUntil(() -> TestApp.text(nodes).contains("No nodes"), 10000);
    }
}
