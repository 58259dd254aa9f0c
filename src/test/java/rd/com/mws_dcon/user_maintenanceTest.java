/*
 * Takes unit 4101's admin-number screen through adding, changing, refreshing and deleting numbers
 * in slots A1 to A3. It checks each command sent to the in-process server and the text each slot
 * shows. The edit helper opens a slot's edit screen, types a number and presses send or delete.
 * TestApp.result is called after each confirmed edit, before the admin screen is used again.
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class user_maintenanceTest {

    /**
     * Returns a slot's text, such as a number with country code 91, or "Not Programmed".
     */
    private static String slot(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps an admin slot, types a number (or none) and presses the edit screen's button. */
    private static Activity edit(Activity screen, int slot, String number, int button) throws Exception {
        screen.findViewById(slot).performClick();
        Activity edit = TestApp.follow(5000);
        ((EditText) edit.findViewById(R.id.edit_mobile_edit)).setText(number);
        edit.findViewById(button).performClick();
        return edit;
    }

    @Test
    public void addsChangesAndDeletesAdminNumbers() throws Exception {
        CloudServer server = TestApp.server();
        TestApp.loggedIn("9840011111");
        Activity screen = TestApp.unitSetting("4101", "North Farm", R.id.text_user_maintenance);
        assertEquals("919840011111", slot(screen, R.id.text_a1_number));
        assertEquals("919840022222", slot(screen, R.id.text_a2_number));
        assertEquals("Not Programmed", slot(screen, R.id.text_a3_number));

        edit(screen, R.id.text_a3, "", R.id.btn_edit_send);
        // An empty number is refused before any confirmation is asked for.
        assertEquals("Please Enter the fields and try again", ShadowToast.getTextOfLatestToast());
        TestApp.returnTo(screen);
        Activity edit = edit(screen, R.id.text_a3, "9840033333", R.id.btn_edit_send);
        TestApp.press("Yes");
        // The ten digits get the 91 prefix, and the command ends with "*#".
        assertEquals("A3+919840033333*#", TestApp.command(0));
        TestApp.result(screen, edit);

        edit = edit(screen, R.id.text_a2, "9840044444", R.id.btn_edit_send);
        TestApp.press("Yes");
        // Replacing a filled slot sends two commands: the delete "A2-" first, then the add.
        assertEquals("A2-", TestApp.command(1));
        assertEquals("A2+919840044444*#", TestApp.command(2));
        TestApp.result(screen, edit);

        // Removing the cached record means the slots can change only from freshly fetched data;
        // the refresh sends "ID".
        TestApp.prefs("data").edit().remove("4101_user").commit();
        screen.findViewById(R.id.img_refresh_user).performClick();
        assertEquals("ID", TestApp.command(3));
        TestApp.waitUntil(() -> slot(screen, R.id.text_a2_number).equals("919840044444")
                && slot(screen, R.id.text_a3_number).equals("919840033333"), 10000);

        edit = edit(screen, R.id.text_a3, "", R.id.btn_edit_delete);
        TestApp.press("Yes");
        assertEquals("A3-", TestApp.command(4));
        TestApp.result(screen, edit);
        // Field 5 of the server's record holds A3, which is "Not Programmed" again.
        assertEquals("Not Programmed", server.request("action=dcon_p4&unit_id=4101").split(",")[5]);
    }
}
