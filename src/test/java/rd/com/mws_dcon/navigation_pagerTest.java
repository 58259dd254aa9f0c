/*
 * Tests the unit's main pager screen, opened for unit 4101 with the extras that open() passes. It
 * covers the timer pages built from the timer lists, live status and its manual refresh, re-asking
 * for data after a pause during the first round, and packet polling on slow mobile data. It also
 * covers drawer navigation and hiding the valve-address item from users other than the first
 * admin. Each test starts the server and caches the owner's login.
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class navigation_pagerTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.server();
        TestApp.loggedIn("9840011111");
    }

    private navigation_pager open() throws InterruptedException {
        // Extras are passed as alternating key and value strings.
        return TestApp.launch(navigation_pager.class, "Field", "North Farm", "ID", "4101", "open_from", "dummy", "Comm_Status", "0");
    }

    @Test
    public void timerPagesShowTheGroupsAndTheirValves() throws Exception {
        navigation_pager screen = open();
        View page = screen.findViewById(R.id.pager_timer);
        // Waits for the cached valve list as well as the page heading before the valve dialog is
        // opened.
        TestApp.waitUntil(() -> TestApp.text(page).contains("Current Timer")
                && !TestApp.prefs("Valve").getString("4101_all_valves", "").isEmpty(), 20000);
        // "2 - Valves ON" is the valve count shown under the Morning group.
        assertTrue(TestApp.text(page).contains("Morning\n2 - Valves ON"));
        assertTrue(TestApp.text(page).contains("Evening"));
        // Child 0 is the current timer page, and its valve icon lists that group's valves by name.
        View current = ((ViewPager) page).getChildAt(0);
        current.findViewById(R.id.img_valve).performClick();
        String valves = TestApp.dialogText();
        assertTrue(valves, valves.contains("Mango") && valves.contains("Banana"));
    }

    @Test
    public void statusShowsTheLiveSettingsFromTheWebSocketAndRefreshes() throws Exception {
        // true selects the fast-network case, where status arrives over the WebSocket. The
        // slow-mobile test uses false instead.
        TestApp.network(true);
        navigation_pager screen = open();
        TestApp.waitUntil(() -> TestApp.text(screen).contains("12.5A"), 20000);
        assertTrue(TestApp.text(screen).contains("Last Synced @ "));
        screen.findViewById(R.id.img_refresh_status).performClick();
        // Refresh sends three settings requests, in order STA, STA2 and STA4, each with user A1.
        TestApp.waitUntil(() -> server.received("settings").size() == 3, 10000);
        for (int i = 0; i < 3; i++) {
            Map<String, String> q = TestApp.request("settings", i);
            assertEquals(new String[]{"STA", "STA2", "STA4"}[i], q.get("cmd"));
            assertEquals("A1", q.get("user"));
        }
        // Every broadcast sent while the screen ran must be restricted to this app's package, so
        // no other app receives the unit data.
        for (android.content.Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertEquals(sent.toString(), screen.getPackageName(), sent.getPackage());
        }
    }

    @Test
    public void comingBackDuringTheFirstRoundAsksForEveryDataSetAgain() throws Exception {
        // The activity is built by hand rather than with open(), so the test holds its
        // ActivityController and can pause and resume it.
        android.content.Intent intent = new android.content.Intent(TestApp.context(), navigation_pager.class)
                .putExtra("Field", "North Farm").putExtra("ID", "4101").putExtra("open_from", "dummy").putExtra("Comm_Status", "0");
        ActivityController<navigation_pager> screen = Robolectric.buildActivity(navigation_pager.class, intent).setup();
        // Two get_timer_list requests mark the first round as under way, and the current_timers
        // count is taken before the pause.
        TestApp.waitUntil(() -> server.received("get_timer_list").size() == 2, 10000);
        int asked = server.received("current_timers").size();
        // Pausing and resuming mid-round must restart the requests. Once 4101_all_mode reads "1",
        // there must be more current_timers requests than before.
        screen.pause().resume();
        TestApp.waitUntil(() -> TestApp.prefs("Login").getString("4101_all_mode", "").equals("1"), 30000);
        assertTrue(server.received("current_timers").size() > asked);
        screen.pause().stop().destroy();
    }

    @Test
    public void slowMobileDataPollsEveryPacket() throws Exception {
        // false selects slow mobile data. The test waits for dcon_p8, and by then dcon_p1, p4, p5
        // and p6 must also have been requested.
        TestApp.network(false);
        open();
        TestApp.waitUntil(() -> server.received("dcon_p8").size() > 0, 20000);
        for (String packet : new String[]{"dcon_p1", "dcon_p4", "dcon_p5", "dcon_p6"}) {
            assertFalse(packet, server.received(packet).isEmpty());
        }
    }

    @Test
    public void drawerOpensEachScreen() throws Exception {
        navigation_pager screen = open();
        Menu drawer = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        // These are parallel arrays: the drawer item at index i must start the screen class at the
        // same index and pass ID 4101.
        int[] items = {R.id.nav_node, R.id.nav_mode, R.id.nav_motor, R.id.nav_valve_address, R.id.nav_log};
        Class<?>[] screens = {node_setting.class, mode_setting.class, all_setting.class, valve_address.class, log.class};
        for (int i = 0; i < items.length; i++) {
            screen.onNavigationItemSelected(drawer.findItem(items[i]));
            android.content.Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("4101", next.getStringExtra("ID"));
        }
        // About opens a dialog naming DCON instead of starting an activity.
        screen.onNavigationItemSelected(drawer.findItem(R.id.nav_about));
        assertTrue(TestApp.dialogText().contains("DCON"));
    }

    @Test
    public void valveAddressIsForTheFirstAdminOnly() throws Exception {
        navigation_pager owner = open();
        // The owner's user data must be cached before the menu is rebuilt, so the visibility check
        // sees it.
        TestApp.waitUntil(() -> !TestApp.prefs("data").getString("4101_user", "").isEmpty(), 20000);
        owner.invalidateOptionsMenu();
        TestApp.idle(200);
        assertTrue(((NavigationView) owner.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_valve_address).isVisible());
        // For a second number, the valve-address item stays hidden.
        TestApp.loggedIn("9840022222");
        Activity second = open();
        TestApp.idle(200);
        assertFalse(((NavigationView) second.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_valve_address).isVisible());
    }
}
