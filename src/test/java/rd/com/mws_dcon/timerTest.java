/*
 * Tests the timer settings screen of unit 4101: manual valve runs, the manual timer mode, the
 * timer mode, adding and deleting stored timers, and the stored-timer list. Each send is checked
 * as exact command text. TestApp.send presses a button and returns the command at the given index,
 * so the indexes count up within a test. storedTimers reloads the unit's type 7 record through the
 * dummy screen, then reopens the settings screen into the screen field.
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class timerTest {
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        TestApp.server();
        TestApp.loggedIn("9840011111");
        screen = TestApp.unitSetting("4101", "North Farm", R.id.text_timer);
    }

    /**
     * Opens the duration dialog, enters hours and minutes in its two number pickers, and presses
     * its set button.
     */
    private void duration(int hours, int minutes) throws Exception {
        TestApp.pick(screen, R.id.text_valve_duration, new int[]{R.id.hour_number, R.id.minutes_number},
                new int[]{hours, minutes}, R.id.btn_dry_resume_set);
    }

    @Test
    public void runsAValveATimerAndTheTimerMode() throws Exception {
        screen.findViewById(R.id.btn_manual_mode_send).performClick();
        // Sending before a duration is set is refused with a toast and sends nothing, so the next
        // command is still index 0.
        assertEquals("Please set the duration", ShadowToast.getTextOfLatestToast());
        ((MaterialSpinner) screen.findViewById(R.id.spin_manual_valve)).setSelectedIndex(5);
        duration(1, 30);
        // Spinner index 5 gives valve "V05", and 1 h 30 min is sent as two two-digit fields, "01
        // 30".
        assertEquals("V05ON 01 30", TestApp.send(screen, R.id.btn_manual_mode_send, 0));
        duration(0, 45);
        // A newly set duration replaces the old one for the same valve.
        assertEquals("V05ON 00 45", TestApp.send(screen, R.id.btn_manual_mode_send, 1));

        ((MaterialSpinner) screen.findViewById(R.id.spin_manual_timer)).setSelectedIndex(1);
        // The manual timer mode sends only the chosen spinner index, as text.
        assertEquals("1", TestApp.send(screen, R.id.btn_manual_timer_mode_send, 2));

        ((MaterialSpinner) screen.findViewById(R.id.spin_timer)).setSelectedIndex(2);
        screen.findViewById(R.id.text_timer_duration).performClick();
        TestApp.pickTime(7, 30);
        // Timer spinner index 2 gives "EVT 02", followed by the picked time 07:30 as "07 30".
        assertEquals("EVT 02 07 30", TestApp.send(screen, R.id.btn_timer_mode_send, 3));
    }

    @Test
    public void sendsTimesPickedOnTheTwelveHourClockAsTheUnitReadsThem() throws Exception {
        // A time_format of 0 is the 12-hour setting.
        TestApp.prefs("Login").edit().putInt("time_format", 0).commit();
        ((MaterialSpinner) screen.findViewById(R.id.spin_timer)).setSelectedIndex(2);
        screen.findViewById(R.id.text_timer_duration).performClick();
        TestApp.pickTime(19, 30);
        // A time of 19:30 picked on the 12-hour clock still goes out in 24-hour form, "19 30".
        assertEquals("EVT 02 19 30", TestApp.send(screen, R.id.btn_timer_mode_send, 0));

        screen.findViewById(R.id.btn_add_timer).performClick();
        Activity add = TestApp.follow(5000);
        for (int field : new int[]{R.id.edit_timer_add, R.id.edit_valve_1, R.id.edit_valve_2, R.id.edit_valve_3, R.id.edit_valve_4, R.id.edit_valve_5}) {
            ((EditText) add.findViewById(field)).setText("1");
        }
        add.findViewById(R.id.text_duration_add).performClick();
        TestApp.pickTime(0, 30);
        // Timer number 1 and five valve fields of 1, each padded to two digits, give
        // "VT01-01,01,01,01,01", followed by the 00:30 duration.
        assertEquals("VT01-01,01,01,01,01-00 30", TestApp.send(add, R.id.btn_add_valve_add, 1));
    }

    @Test
    public void addsDeletesAndListsStoredTimers() throws Exception {
        screen.findViewById(R.id.btn_add_timer).performClick();
        Activity add = TestApp.follow(5000);
        int[] fields = {R.id.edit_timer_add, R.id.edit_valve_1, R.id.edit_valve_2, R.id.edit_valve_3, R.id.edit_valve_4, R.id.edit_valve_5};
        String[] values = {"3", "4", "2", "0", "0", "0"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) add.findViewById(fields[i])).setText(values[i]);
        }
        add.findViewById(R.id.text_duration_add).performClick();
        TestApp.pickTime(6, 0);
        // Timer 3 with valves 4 and 2 and three empty slots gives "VT03-04,02,00,00,00-06 00".
        assertEquals("VT03-04,02,00,00,00-06 00", TestApp.send(add, R.id.btn_add_valve_add, 0));

        TestApp.returnTo(screen);
        screen.findViewById(R.id.btn_delete_timer).performClick();
        Activity delete = TestApp.follow(5000);
        ((MaterialSpinner) delete.findViewById(R.id.spin_valve_timer_delete)).setSelectedIndex(1);
        // Deleting one timer sends its number with every valve and the duration zeroed; spinner
        // index 1 here is timer 01.
        assertEquals("VT01-00,00,00,00,00-00 00", TestApp.send(delete, R.id.btn_delete_valve, 1));
        delete.findViewById(R.id.btn_delete_all_valve).performClick();
        // Delete-all must wait on a confirmation dialog rather than act and close at once.
        assertFalse("the screen stays under its dialog", delete.isFinishing());
        TestApp.press("Yes");
        // Confirming sends "VTA-".
        assertEquals("VTA-", TestApp.command(2));

        // The stored timers come to the app in the unit's type 7 record, which dummy keeps.
        TestApp.network(true);
        // "7-0,0" is the record with no timers stored, so the list is empty.
        assertEquals(0, storedTimers("7-0,0").getAdapter().getCount());
        // Stores timer 3 on the server in the same form the add screen sent. The list then shows
        // it with " - " between valves and the duration as 06:00.
        TestApp.server().request("action=settings&unit_id=4101&cmd=VT03-04,02,00,00,00-06 00&random_no=66666");
        String list = TestApp.text(storedTimers("03-04-02"));
        assertTrue(list, list.contains("03\n04 - 02 - 00 - 00 - 00\n06:00"));
    }

    /** Reopens the controller until its type 7 record holds the given text, and opens the timer list. */
    private ListView storedTimers(String record) throws Exception {
        dummy unit = TestApp.launch(dummy.class, "Field", "North Farm", "ID", "4101", "Comm_Status", "0");
        // The TLS handshake takes real time; the screen registers its socket id after 700 ms of the test's clock.
        for (long end = System.currentTimeMillis() + 5000; unit.socket_id == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // Reopens only once the stored record holds the expected text, so the list is built from
        // the updated data.
        TestApp.waitUntil(() -> TestApp.prefs("data").getString("4101_timer", "").contains(record), 10000);
        // Overwrites the screen field, so any later step works on the fresh settings screen.
        screen = TestApp.unitSetting("4101", "North Farm", R.id.text_timer);
        screen.findViewById(R.id.btn_timer_list).performClick();
        return TestApp.follow(5000).findViewById(R.id.timer_list);
    }
}
