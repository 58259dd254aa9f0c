/*
 * Robolectric tests of the dry-run and over-load settings screen of unit 4101, opened through
 * TestApp.unitSetting. The tests expand the dry run section, set values with number pickers and
 * check each command. The last argument of TestApp.send is the index of that command among those
 * sent in the test.
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class dry_sensingTest {
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        TestApp.server();
        TestApp.loggedIn("9840011111");
        screen = TestApp.unitSetting("4101", "North Farm", R.id.text_dry_sensing);
    }

    @Test
    public void showsAndSetsTheDryRunProtection() throws Exception {
        String shown = TestApp.text(screen.findViewById(R.id.layout_dry_over_set));
        // The section shows no text until its header is clicked.
        assertTrue(shown.isEmpty());
        TestApp.click(screen, "Dry Run / Over Load Set");
        shown = TestApp.text(screen.findViewById(R.id.layout_dry_over_set));
        assertTrue(shown, shown.contains("3 Phase Dry Run\n12.5 A\n3 Phase Over Load\n20.0 A\n2 Phase Dry Run\n8.0 A\n2 Phase Over Load\n15.0 A"));

        screen.findViewById(R.id.btn_dry_sensing_delay_send).performClick();
        // Sending the delay before one is picked is refused, so the switch command below is the
        // first one sent (index 0).
        assertEquals("Please Enter the fields and try again", ShadowToast.getTextOfLatestToast());
        assertEquals("DDRS", TestApp.send(screen, R.id.switch_dry_run_sense, 0));

        TestApp.pick(screen, R.id.text_dry_resuming_delay, new int[]{R.id.hour_number, R.id.minutes_number}, new int[]{2, 15}, R.id.btn_dry_resume_set);
        // The integer picker set to 14 and the fraction picker set to 5 give 14.5 A.
        TestApp.pick(screen, R.id.text_3_dry, new int[]{R.id.numberPicker_int, R.id.numberPicker_float}, new int[]{14, 5}, R.id.btn_number_set);
        assertEquals("14.5 A", ((TextView) screen.findViewById(R.id.text_3_dry)).getText().toString());
        assertEquals("02:15", ((TextView) screen.findViewById(R.id.text_dry_resuming_delay)).getText().toString());
        // Each amp value is sent as four digits in tenths, for example 14.5 as 0145, 20.0 as 0200,
        // 8.0 as 0080 and 15.0 as 0150.
        assertEquals("DROL 0145 0200 0080 0150", TestApp.send(screen, R.id.btn_dry_over_send, 1));
        // Hours 2 and minutes 15 are sent as "02 15".
        assertEquals("DRD 02 15", TestApp.send(screen, R.id.btn_dry_resuming_send, 2));

        TestApp.pick(screen, R.id.text_dry_sensing_delay, new int[]{R.id.numberPicker}, new int[]{20}, R.id.btn_number_set);
        // The picked delay of 20 is padded to three digits, 020.
        assertEquals("DR 020", TestApp.send(screen, R.id.btn_dry_sensing_delay_send, 3));
        assertEquals("DDRR", TestApp.send(screen, R.id.btn_disable_resume, 4));
    }

    @Test
    public void keepsAPickedDelayAndSendsOnlyWholeAmpFields() throws Exception {
        TestApp.pick(screen, R.id.text_dry_resuming_delay, new int[]{R.id.hour_number, R.id.minutes_number}, new int[]{2, 15}, R.id.btn_dry_resume_set);
        // Cancelling the picker must keep the 02:15 set just before.
        TestApp.pick(screen, R.id.text_dry_resuming_delay, new int[0], new int[0], R.id.btn_dry_resume_cancel);
        assertEquals("02:15", ((TextView) screen.findViewById(R.id.text_dry_resuming_delay)).getText().toString());

        SharedPreferences data = TestApp.prefs("data");
        // Rewrites the stored status of 4101 so the 3-phase dry run reads 12 with no decimal part.
        // The relaunched screen must still send it in tenths, as 0120.
        data.edit().putString("4101_sta1", data.getString("4101_sta1", "").replace("12.5-8.0", "12-8.0")).commit();
        Activity whole = TestApp.launch(dry_sensing.class, "ID", "4101", "Field", "North Farm");
        assertEquals("DROL 0120 0200 0080 0150", TestApp.send(whole, R.id.btn_dry_over_send, 0));

        ((TextView) whole.findViewById(R.id.text_3_over)).setText("");
        ((TextView) whole.findViewById(R.id.text_2_dry)).setText("");
        // With two amp fields cleared, the send is refused with its own toast, which differs from
        // the delay toast.
        whole.findViewById(R.id.btn_dry_over_send).performClick();
        assertEquals("Please Enter all the fields and try again", ShadowToast.getTextOfLatestToast());
    }
}
