/*
 * Checks pressure settings for unit 4101. Each picked value is sent as a command, the two switches
 * send their own commands, and the saved state is read back through the p1 packet. TestApp.pick
 * opens a number picker from a text field, sets one value per picker and confirms. TestApp.send
 * presses a button and returns the command at the given index. The second test checks that
 * answering "No" on a switch leaves it off and keeps the picked value.
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class pressure_settingsTest {

    @Test
    public void setsThePressureAlertsAndReadsThemBack() throws Exception {
        CloudServer server = TestApp.server();
        TestApp.loggedIn("9840011111");
        Activity screen = TestApp.unitSetting("4101", "North Farm", R.id.text_pressure_settings);
        TestApp.click(screen, "High Pressure");
        TestApp.click(screen, "Low Pressure");
        // Opening both sections shows the stored values 5.5, 1.5 and 030.
        assertTrue(TestApp.text(screen).contains("High Pressure Alert\n5.5\nSend\nLow Pressure\nLow Pressure Alert\n1.5\nSend\n030"));

        // Worked: integer 6 and fraction 5 make 6.5, which is sent as "PRL 065" without the
        // decimal point.
        TestApp.pick(screen, R.id.text_pressure, new int[]{R.id.numberPicker_int, R.id.numberPicker_float}, new int[]{6, 5}, R.id.btn_number_set);
        assertEquals("PRL 065", TestApp.send(screen, R.id.btn_pressure_send, 0));
        TestApp.pick(screen, R.id.text_high_pressure, new int[]{R.id.numberPicker_int, R.id.numberPicker_float}, new int[]{2, 0}, R.id.btn_number_set);
        assertEquals("LPRL 020", TestApp.send(screen, R.id.btn_pressure_high_send, 1));
        // With a single picker, 45 is sent as "LPRD 045", padded to three digits.
        TestApp.pick(screen, R.id.text_low_sensing, new int[]{R.id.numberPicker}, new int[]{45}, R.id.btn_number_set);
        assertEquals("LPRD 045", TestApp.send(screen, R.id.btn_low_sensing_send, 2));
        assertEquals("DPR", TestApp.send(screen, R.id.switch_pressure, 3));
        assertEquals("DLPR", TestApp.send(screen, R.id.switch_high_pressure, 4));
        // The cached p1 status must show the new 6.5, 2.0 and 045, and the fifth mcon_http request
        // must be for dcon_p1.
        TestApp.waitUntil(() -> TestApp.prefs("data").getString("4101_sta1", "").contains(",0-6.5,0-2.0-045,"), 10000);
        assertEquals("dcon_p1", TestApp.request("mcon_http", 4).get("packet"));
    }

    @Test
    public void noOnASwitchKeepsTheScreenAndThePickedPressure() throws Exception {
        TestApp.server();
        TestApp.loggedIn("9840011111");
        Activity screen = TestApp.launch(pressure_settings.class, "ID", "4101", "Field", "North Farm");
        screen.findViewById(R.id.switch_pressure).performClick();
        TestApp.press("No");
        assertFalse(((SwitchCompat) screen.findViewById(R.id.switch_pressure)).isChecked());

        TestApp.pick(screen, R.id.text_pressure, new int[]{R.id.numberPicker_int, R.id.numberPicker_float}, new int[]{6, 5}, R.id.btn_number_set);
        screen.findViewById(R.id.switch_pressure).performClick();
        TestApp.press("No");
        // Reopening the picker still shows 6 and 5, so declining the switch did not reset the
        // picked pressure.
        screen.findViewById(R.id.text_pressure).performClick();
        Activity picker = TestApp.follow(5000);
        assertEquals(6, ((NumberPicker) picker.findViewById(R.id.numberPicker_int)).getValue());
        assertEquals(5, ((NumberPicker) picker.findViewById(R.id.numberPicker_float)).getValue());
    }
}
