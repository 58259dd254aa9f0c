/*
 * Robolectric tests of the dashboard, which lists the logged-in user's controllers in a grid and
 * is launched with open_from set to main. The tests read each cell's text and icon and filter the
 * grid by search. They also change the server (a new location, another phone's token, a newer
 * version, an update flag) and check how the screen responds. Tapping a cell must lead through
 * dummy to the unit's navigation_pager.
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class dashboardTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.server();
        TestApp.loggedIn("9840011111");
    }

    /**
     * Returns the drawable resource id that Robolectric recorded for the image with the given id
     * in grid child cell, so tests can compare it with R.drawable ids. getChildAt only counts
     * laid-out children, so the cell must be on screen.
     */
    private static int icon(Activity screen, int cell, int id) {
        ImageView image = ((GridView) screen.findViewById(R.id.grid)).getChildAt(cell).findViewById(id);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsEveryControllerWithItsState() throws Exception {
        dashboard screen = TestApp.launch(dashboard.class, "open_from", "main");
        String cells = TestApp.text(screen.findViewById(R.id.grid));
        // The North Farm cell shows its mode, its current group and the run time on separate
        // lines.
        assertTrue(cells.contains("North Farm\nTimer Mode\nGroup : Morning\nRun Time : 00:30"));
        assertTrue(cells.contains("South Farm"));
        // Cell 0 must show the motor-on icon, and cell 1 the no-communication icon.
        assertEquals(R.drawable.img_motor_on, icon(screen, 0, R.id.img));
        assertEquals(R.drawable.img_no_communication, icon(screen, 1, R.id.img));
        RecyclerView marquee = screen.findViewById(R.id.marqueList);
        assertEquals("Welcome to DCON", ((TextView) marquee.getChildAt(0)).getText().toString());
    }

    @Test
    public void searchKeepsMatchingNames() throws Exception {
        dashboard screen = TestApp.launch(dashboard.class, "open_from", "main");
        screen.findViewById(R.id.action_search).performClick();
        // The idle calls give the search view time to expand and the filter time to apply before
        // the grid is read.
        TestApp.idle(200);
        ((SearchView.SearchAutoComplete) screen.findViewById(android.support.v7.appcompat.R.id.search_src_text)).setText("south");
        TestApp.idle(200);
        String cells = TestApp.text(screen.findViewById(R.id.grid));
        assertTrue(cells.contains("South Farm"));
        assertFalse(cells.contains("North Farm"));
    }

    @Test
    public void refreshShowsAChangedController() throws Exception {
        dashboard screen = TestApp.launch(dashboard.class, "open_from", "main");
        // A settings command changes the location of unit 4101 to Hill Farm on the server. The
        // open screen must fetch again to show it, and the wait allows up to 20 seconds.
        server.request("action=settings&unit_id=4101&cmd=LOC Hill Farm#&random_no=11111");
        TestApp.waitUntil(() -> TestApp.text(screen.findViewById(R.id.grid)).contains("Hill Farm"), 20000);
        // The refresh must send the login number as login_mobile in the first check_token request
        // and as mobile in the second dash request.
        assertEquals("9840011111", TestApp.request("check_token", 0).get("login_mobile"));
        assertEquals("9840011111", TestApp.request("dash", 1).get("mobile"));
    }

    @Test
    public void tokenOfAnotherPhoneLogsOut() throws Exception {
        // The server now holds a different token for this number, so the launch must end in the
        // no-longer-registered dialog.
        server.tokens.put("9840011111", "another-phone");
        TestApp.launch(dashboard.class, "open_from", "main");
        TestApp.waitUntil(() -> TestApp.dialogText().contains("no longer registered"), 10000);
    }

    @Test
    public void newerServerVersionAsksToUpdate() throws Exception {
        server.appVersion = "1.1";
        TestApp.launch(dashboard.class, "open_from", "main");
        // The first launch is followed until the Login preferences hold a check_token reply
        // containing 1.1. The update prompt is only asserted on the second launch.
        TestApp.waitUntil(() -> TestApp.prefs("Login").getString("check_token", "").contains("1.1"), 10000);
        TestApp.launch(dashboard.class, "open_from", "main");
        assertTrue(TestApp.dialogText().contains("We've got an update for you"));
    }

    @Test
    public void updateFlagAsksForTheNewApp() throws Exception {
        server.appUpdate = "1";
        // The update flag must raise the Play store prompt for both numbers.
        for (String number : new String[]{"9840011111", "9840022222"}) {
            TestApp.loggedIn(number);
            TestApp.launch(dashboard.class, "open_from", "main");
            assertTrue(number, TestApp.dialogText().contains("Update new app from Play store"));
        }
    }

    @Test
    public void tappingAControllerOpensItsHome() throws Exception {
        dashboard screen = TestApp.launch(dashboard.class, "open_from", "main");
        GridView grid = screen.findViewById(R.id.grid);
        // Cell 1 is South Farm; the click first opens dummy and then navigation_pager, which
        // carries its name and ID 4102.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals(dummy.class, TestApp.follow(5000).getClass());
        Activity home = TestApp.follow(5000);
        assertEquals(navigation_pager.class, home.getClass());
        assertEquals("South Farm", home.getIntent().getStringExtra("Field"));
        assertEquals("4102", home.getIntent().getStringExtra("ID"));
    }
}
