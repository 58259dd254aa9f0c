/*
 * Tests the node address screen, opened from a unit's drawer. It covers listing the nodes the
 * server holds for unit 4101, adding a node (including its field check), and adding the first
 * nodes to unit 4102, which has none. Each node shows its number, its AC or DC type, its serial
 * number and its valves. An add sends an "ADD" command with the node number and start valve padded
 * to three digits.
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class valve_addressTest {

    @Test
    public void listsAndAddsNodeAddresses() throws Exception {
        TestApp.server();
        TestApp.loggedIn("9840011111");
        Activity addresses = TestApp.drawer(TestApp.openUnit("4101", "North Farm"), R.id.nav_valve_address);
        // "002" is the last seeded node, so seeing it means the list has loaded.
        TestApp.waitUntil(() -> TestApp.text(addresses).contains("002"), 10000);
        String list = TestApp.text(addresses);
        // Node 001 shows its first and last valve, "001 - 010"; node 002 shows only 011.
        assertTrue(list, list.contains("001\nAC\nS.No: \nAC10234\nValves: \n001\n - \n010")
                && list.contains("002\nDC\nS.No: \nDC55120\nValves: \n011"));

        shadowOf(addresses).clickMenuItem(R.id.action_add_node);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_node_address)).setText("AC77001");
        ((EditText) dialog.findViewById(R.id.edit_valve_add_start_no)).setText("21");
        TestApp.press("SAVE");
        // With the node number still empty the save is refused, and the same dialog takes the
        // missing number next.
        assertEquals("Please enter all the fields and try again", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edit_node_add_number)).setText("3");
        TestApp.press("SAVE");
        // Node 3, serial AC77001 and start valve 21 give "ADD 003-AC77001-021".
        assertEquals("ADD 003-AC77001-021", TestApp.command(0));
        // The new node is expected only after the acknowledgement carries the settings request's
        // random_no and random_response holds "random@0".
        TestApp.waitUntil(() -> TestApp.request("cmd_ack", 0).get("random_no").equals(TestApp.request("settings", 0).get("random_no"))
                && TestApp.prefs("Login").getString("random_response", "").contains("random@0"), 20000);
        TestApp.waitUntil(() -> TestApp.text(addresses).contains("003\nAC\nS.No: \nAC77001\nValves: \n021"), 20000);
    }

    @Test
    public void listsTheFirstNodesAddedToAUnitWithoutAddresses() throws Exception {
        TestApp.server();
        TestApp.loggedIn("9840011111");
        Activity addresses = TestApp.drawer(TestApp.openUnit("4102", "South Farm"), R.id.nav_valve_address);
        // Waits until the screen's own get_node_address request has gone out, so the adds come
        // after it.
        TestApp.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> String.valueOf(i.getStringExtra("data_msg_out")).contains("get_node_address")), 10000);
        TestApp.idle(100);
        // Each entry holds a node number, a serial and a start valve, in the order the dialog's
        // fields are filled.
        String[][] nodes = {{"1", "AC77001", "1"}, {"2", "DC77002", "11"}};
        for (String[] node : nodes) {
            shadowOf(addresses).clickMenuItem(R.id.action_add_node);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edit_node_add_number)).setText(node[0]);
            ((EditText) dialog.findViewById(R.id.edit_node_address)).setText(node[1]);
            ((EditText) dialog.findViewById(R.id.edit_valve_add_start_no)).setText(node[2]);
            TestApp.press("SAVE");
        }
        String list = TestApp.text(addresses);
        assertTrue(list, list.contains("AC77001") && list.contains("DC77002"));
    }
}
