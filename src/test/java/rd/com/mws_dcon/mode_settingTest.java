/*
 * Checks the mode screen's switches for unit 4101: turning timer modes on and off, and switching
 * off a running manual or back-wash program. For the running programs, a settings request places
 * the program on the server first, and then the screen is returned to. flip presses a switch and
 * answers its confirmation dialog. On "Yes", it also waits until the pending entry in Login
 * preferences clears and random_response reads "random@0".
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class mode_settingTest {
    private CloudServer server;
    private Activity modes;

    @Before
    public void setUp() throws Exception {
        server = TestApp.server();
        TestApp.loggedIn("9840011111");
        modes = TestApp.drawer(TestApp.openUnit("4101", "North Farm"), R.id.nav_mode);
    }

    private SwitchCompat toggle(int id) {
        return modes.findViewById(id);
    }

    /** Flips a switch, answers its dialog and waits for the acknowledgement to clear the pending state. */
    private void flip(int id, String answer) throws Exception {
        TestApp.idle(500);
        toggle(id).performClick();
        TestApp.press(answer);
        // Answering "No" sends nothing, so there is no acknowledgement to wait for.
        if (answer.equals("Yes")) {
            TestApp.waitUntil(() -> TestApp.prefs("Login").getString("4101_switch", "").isEmpty()
                    && TestApp.prefs("Login").getString("random_response", "").trim().equals("random@0"), 20000);
        }
    }

    @Test
    public void switchesTheTimerModes() throws Exception {
        // Cyclic mode starts checked, as loaded for this unit.
        TestApp.waitUntil(() -> toggle(R.id.switch_cyclic).isChecked(), 10000);
        flip(R.id.switch_real_day, "No");
        assertFalse(toggle(R.id.switch_real_day).isChecked());

        // Turning cyclic flow on sends "ET02" as the first command and also unchecks cyclic.
        flip(R.id.switch_cyclic_flow, "Yes");
        assertEquals("ET02", TestApp.command(0));
        assertTrue(toggle(R.id.switch_cyclic_flow).isChecked());
        assertFalse(toggle(R.id.switch_cyclic).isChecked());

        // Flipping the same switch again sends "DVT" as the second command and leaves it
        // unchecked.
        flip(R.id.switch_cyclic_flow, "Yes");
        assertEquals("DVT", TestApp.command(1));
        assertFalse(toggle(R.id.switch_cyclic_flow).isChecked());
    }

    @Test
    public void switchesManualOff() throws Exception {
        // Places a running manual program "V001ON 00 10" on the server. The screen should then
        // show the manual switch checked once it is back in front.
        server.request("action=settings&unit_id=4101&cmd=V001ON 00 10&random_no=55555");
        TestApp.returnTo(modes);
        TestApp.waitUntil(() -> toggle(R.id.switch_manual).isChecked(), 10000);
        flip(R.id.switch_manual, "Yes");
        assertEquals("MOFF", TestApp.command(1));
        // Passes whether the switch ends up hidden or shown unchecked.
        assertFalse(toggle(R.id.switch_manual).getVisibility() == android.view.View.VISIBLE && toggle(R.id.switch_manual).isChecked());
    }

    @Test
    public void switchesBackWashOff() throws Exception {
        // A command ending in "!1" shows up under the back-wash switch rather than the manual one.
        server.request("action=settings&unit_id=4101&cmd=V011,012ON 00 05!1&random_no=55556");
        TestApp.returnTo(modes);
        TestApp.waitUntil(() -> toggle(R.id.switch_back_wash_timer).isChecked(), 10000);
        flip(R.id.switch_back_wash_timer, "Yes");
        assertEquals("MOFF", TestApp.command(1));
        // After switching off, the back-wash switch is hidden, not just unchecked.
        TestApp.waitUntil(() -> toggle(R.id.switch_back_wash_timer).getVisibility() != android.view.View.VISIBLE, 10000);
    }
}
