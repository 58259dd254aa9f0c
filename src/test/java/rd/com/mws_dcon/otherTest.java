/*
 * Tests the "other" unit settings for 4101: renaming the location, setting the device SIM number,
 * and limiting renames to the first admin. open caches a login for the given number and opens this
 * screen from unit settings. It then waits until the unit's user data is in data preferences
 * before anything is pressed.
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class otherTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.server();
    }

    private Activity open(String number) throws Exception {
        TestApp.loggedIn(number);
        Activity screen = TestApp.unitSetting("4101", "North Farm", R.id.text_other);
        TestApp.waitUntil(() -> !TestApp.prefs("data").getString("4101_user", "").isEmpty(), 10000);
        return screen;
    }

    @Test
    public void renamesTheLocationAndSetsTheSimNumber() throws Exception {
        Activity screen = open("9840011111");
        TestApp.click(screen, "Change Location Name");
        screen.findViewById(R.id.btn_change_location_send).performClick();
        // An empty name only raises a toast.
        assertEquals("Please enter the location name ", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edit_change_location)).setText("Hill Farm");
        screen.findViewById(R.id.btn_change_location_send).performClick();
        // The name is sent as "LOC " plus the name plus "#".
        assertEquals("LOC Hill Farm#", TestApp.command(0));
        // The owner's dash listing then carries the new name between commas.
        TestApp.waitUntil(() -> server.request("action=dash&otp=1&mobile=9840011111").contains(",Hill Farm,"), 10000);

        TestApp.click(screen, "Change Device Number");
        ((EditText) screen.findViewById(R.id.edit_network_type)).setText("Jio");
        ((EditText) screen.findViewById(R.id.edit_change_number)).setText("9840055555");
        screen.findViewById(R.id.btn_change_number_send).performClick();
        // The network type and number are joined with a dash as the mobile parameter, and
        // get_device_no returns them after an "@".
        assertEquals("Jio-9840055555", TestApp.request("set_device_no", 0).get("mobile"));
        assertTrue(server.request("action=get_device_no&device=4101").endsWith("@Jio-9840055555"));
    }

    @Test
    public void onlyTheFirstAdminRenames() throws Exception {
        // A second user and a number outside the unit each get the refusal toast, and no settings
        // request is sent.
        for (String number : new String[]{"9840022222", "9876543210"}) {
            Activity screen = open(number);
            TestApp.click(screen, "Change Location Name");
            ((EditText) screen.findViewById(R.id.edit_change_location)).setText("Hill Farm");
            screen.findViewById(R.id.btn_change_location_send).performClick();
            assertEquals("Sorry you are not the administrator to change the device name", ShadowToast.getTextOfLatestToast());
            assertTrue(server.received("settings").isEmpty());
        }
    }
}
