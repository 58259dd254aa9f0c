/*
 * Checks where the launcher activity main sends the user at startup. With the server stopped, it
 * waits for a dialog offering CANCEL. With the server up and no cached login, it lands on
 * otp_main. With a cached login, it lands on dashboard, shows the unit's field name and queries
 * the dash action for that number. Permissions are granted before every test.
 */
package rd.com.mws_dcon;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class mainTest {

    @Before
    public void setUp() {
        TestApp.grantPermissions();
    }

    @Test
    public void withoutServerShowsNoConnectionDialog() throws Exception {
        TestApp.stopServer();
        TestApp.launch(main.class);
        TestApp.waitUntil(() -> TestApp.dialogText().contains("CANCEL"), 10000);
    }

    @Test
    public void withServerGoesToLogin() throws Exception {
        TestApp.server();
        TestApp.launch(main.class);
        Activity next = TestApp.follow(10000);
        assertEquals(otp_main.class, next.getClass());
    }

    @Test
    public void withCachedLoginGoesToDashboard() throws Exception {
        TestApp.server();
        TestApp.loggedIn("9840011111");
        TestApp.launch(main.class);
        Activity next = TestApp.follow(10000);
        assertEquals(dashboard.class, next.getClass());
        assertTrue(TestApp.text(next).contains("North Farm"));
        // The dash request at index 1 must carry the cached login number, which ties the dashboard
        // contents to that account.
        assertEquals("9840011111", TestApp.request("dash", 1).get("mobile"));
    }
}
