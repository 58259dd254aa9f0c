/*
 * Robolectric tests of the voltage setting screen for unit 4101, "North Farm", run after setUp has
 * called TestApp.server() and logged in a number. The first test checks that the phase and neutral
 * switches write "1" and "0" to the unit's "4101Voltage" entry in the "Login" preferences. It then
 * checks that the four alert limits go out as one command and that the alert switch sends its own
 * command. The other tests check that answering No keeps the alert switch off, and that the dry
 * run panels open and close on taps. Screens come either through TestApp.unitSetting or by
 * launching the activity directly with ID and Field extras.
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class voltage_settingTest {

    /**
     * Runs before each test, so every test starts after the server call and the login.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.server();
        TestApp.loggedIn("9840011111");
    }

    @Test
    public void setsTheDisplayAndTheVoltageAlert() throws Exception {
        Activity screen = TestApp.unitSetting("4101", "North Farm", R.id.text_voltage_setting);
        screen.findViewById(R.id.switch_voltage_phase).performClick();
        // The key is the unit id followed by "Voltage". The neutral switch below overwrites the
        // same entry with "0".
        assertEquals("1", TestApp.prefs("Login").getString("4101Voltage", ""));
        screen.findViewById(R.id.switch_voltage_neutral).performClick();
        assertEquals("0", TestApp.prefs("Login").getString("4101Voltage", ""));
        TestApp.click(screen, "Voltage Alert");
        assertTrue(TestApp.text(screen).contains("High / Low Voltage Alert"));
        // The fields are filled in this order: 3-phase high, 3-phase low, 2-phase high, 2-phase
        // low.
        int[] limits = {R.id.text_3_high, R.id.text_3_low, R.id.text_2_high, R.id.text_2_low};
        String[] values = {"450", "370", "260", "190"};
        for (int i = 0; i < 4; i++) {
            ((EditText) screen.findViewById(limits[i])).setText(values[i]);
        }
        // In the expected command each pair reads low before high. The typed 450 and 370 come out
        // as "370 450", then 260 and 190 as "190 260".
        assertEquals("LHV 370 450 190 260", TestApp.send(screen, R.id.btn_voltage_alert_send, 0));
        assertEquals("DLHVF", TestApp.send(screen, R.id.switch_voltage_alert, 1));
    }

    @Test
    public void noOnTheAlertSwitchBeforeAnyStatusKeepsTheScreen() throws Exception {
        // The activity is launched directly with the ID and Field extras, not through
        // TestApp.unitSetting.
        Activity screen = TestApp.launch(voltage_setting.class, "ID", "4101", "Field", "North Farm");
        screen.findViewById(R.id.switch_voltage_alert).performClick();
        TestApp.press("No");
        assertFalse(((SwitchCompat) screen.findViewById(R.id.switch_voltage_alert)).isChecked());
    }

    @Test
    public void superDryPanelsOpenAndClose() throws Exception {
        Activity screen = TestApp.unitSetting("4101", "North Farm", R.id.text_super_dry);
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.layout_dry_over_set_super).getVisibility());
        TestApp.click(screen, "Dry Run / Over Load Set");
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.layout_dry_over_set_super).getVisibility());
        TestApp.click(screen, "Dry Run / Over Load Set (4-20 mA)");
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.layout_dry_over_set_420).getVisibility());
        // A second tap on the first heading hides its panel again, even after the 4-20 mA panel
        // has been opened.
        TestApp.click(screen, "Dry Run / Over Load Set");
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.layout_dry_over_set_super).getVisibility());
    }
}
