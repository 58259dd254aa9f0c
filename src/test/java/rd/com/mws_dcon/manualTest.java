/*
 * Drives the manual-irrigation screen: it opens from the unit's mode screen through the drawer,
 * valves are picked in the all-valve grid, a time or flow amount is set and confirmed, and the
 * command text sent is checked. Unit 4101 sends through the server, and its acknowledgement is
 * tracked in Login preferences. Unit 4102, opened with "3" instead of "0", ends in an SMS dialog
 * and posts nothing to the settings action. setUp starts the server and caches a login, which the
 * helper's screen chain needs.
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.GridView;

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
public class manualTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.server();
        TestApp.loggedIn("9840011111");
    }

    /** Opens manual from the unit's mode screen and picks valves in ManualListAllValve. */
    private Activity manual(String id, String field, String hours, int... valves) throws Exception {
        Activity modes = TestApp.drawer(TestApp.openUnit(id, field, hours), R.id.nav_mode);
        modes.findViewById(R.id.text_manual_mode).performClick();
        Activity manual = TestApp.follow(5000);
        manual.findViewById(R.id.btn_manual_send).performClick();
        assertEquals("Please select the valve", ShadowToast.getTextOfLatestToast());
        manual.findViewById(R.id.img_manual_valve).performClick();
        Activity picker = TestApp.follow(5000);
        // Positions are zero-based, so positions 0 and 2 become valves 001 and 003 in the command.
        for (int valve : valves) {
            TestApp.tap((GridView) picker.findViewById(R.id.grid_list_all_valve), valve);
        }
        shadowOf(picker).clickMenuItem(R.id.action_ok);
        TestApp.returnTo(manual);
        return manual;
    }

    @Test
    public void runsValvesForATimeAndFollowsTheAcknowledgement() throws Exception {
        Activity manual = manual("4101", "North Farm", "0", 0, 2);
        // The picked valve names appear in the grid one per line, in tap order.
        assertTrue(TestApp.text(manual.findViewById(R.id.gridID)).contains("Mango\nCoconut"));
        manual.findViewById(R.id.text_time_manual).performClick();
        TestApp.pickTime(0, 30);
        manual.findViewById(R.id.btn_manual_send).performClick();
        TestApp.press("Yes");
        // Worked: positions 0 and 2 give "V001,003", the 0 h 30 min pick gives "ON 00 30", and
        // "@A1" is appended.
        assertEquals("V001,003ON 00 30@A1", TestApp.command(0));
        // The unit's pending-switch entry clears once the acknowledgement arrives, so the test
        // waits on it before reading random_response.
        TestApp.waitUntil(() -> TestApp.prefs("Login").getString("4101_switch", "").isEmpty(), 20000);
        assertEquals("random@0", TestApp.prefs("Login").getString("random_response", "").trim());
        // The server's live data for the unit must then contain ",3-0,", showing that the command
        // reached it.
        assertTrue(server.request("action=dcon_live&unit_id=4101").contains(",3-0,"));
    }

    @Test
    public void runsByFlow() throws Exception {
        Activity manual = manual("4101", "North Farm", "0", 1);
        // In flow mode, the amount typed into edit_time_manual is sent as six digits. Here 250
        // becomes "000250", after valve 002 from grid position 1.
        manual.findViewById(R.id.btn_flow_manual).performClick();
        ((EditText) manual.findViewById(R.id.edit_time_manual)).setText("250");
        manual.findViewById(R.id.btn_manual_send).performClick();
        TestApp.press("Yes");
        assertEquals("V002ON 000250@A1", TestApp.command(0));
    }

    @Test
    public void withoutCommunicationSendsBySms() throws Exception {
        Activity manual = manual("4102", "South Farm", "3", 0);
        manual.findViewById(R.id.text_time_manual).performClick();
        TestApp.pickTime(0, 15);
        manual.findViewById(R.id.btn_manual_send).performClick();
        TestApp.press("Yes");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_unit_mobile_number)).setText("9840099999");
        TestApp.press("Send");
        assertEquals("9840099999", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("V001ON 00 15", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertTrue(server.received("settings").isEmpty());
    }
}
