/*
 * Robolectric tests of a unit's log hub and its five log screens. hub opens the unit through the
 * drawer's log entry and waits until dcon_timer_timeline has been requested, then idles so the
 * other fetched logs can arrive. open clicks a hub link and follows to the log screen it starts.
 * Unit 4101 has log data, while 4102 shows empty-log messages and no flow log. Expected dates are
 * built from today's date when the test runs.
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class logTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.server();
        TestApp.loggedIn("9840011111");
    }

    /** The unit's log hub, once the five logs it fetches have come. */
    private Activity hub(String id, String field) throws Exception {
        Activity hub = TestApp.drawer(TestApp.openUnit(id, field), R.id.nav_log);
        TestApp.waitUntil(() -> !server.received("dcon_timer_timeline").isEmpty(), 10000);
        // The extra second lets the replies to the other log requests be handled before the hub is
        // used.
        TestApp.idle(1000);
        return hub;
    }

    private Activity open(Activity hub, int link) throws Exception {
        hub.findViewById(link).performClick();
        Activity log = TestApp.follow(5000);
        TestApp.idle(500);
        return log;
    }

    @Test
    public void hubFetchesTheLogsAndHidesFlowWithoutAMeter() throws Exception {
        Activity hub = hub("4101", "North Farm");
        // Besides the timeline, the hub must request these four logs.
        for (String action : new String[]{"dcon_flow_log", "dcon_log_report", "dcon_node_dash", "dcon_valve_runtime"}) {
            assertFalse(action, server.received(action).isEmpty());
        }
        assertTrue(TestApp.text(hub).contains("Flow Log"));
        int[] links = {R.id.text_flow_log, R.id.text_motor_log, R.id.text_node_log, R.id.text_valve_log, R.id.text_timer_log};
        Class<?>[] screens = {flow_log.class, motor_log.class, node_log.class, valve_log.class, timer_log.class};
        for (int i = 0; i < links.length; i++) {
            assertEquals(screens[i], open(hub, links[i]).getClass());
        }
        // The South Farm hub must not offer a flow log.
        assertFalse(TestApp.text(hub("4102", "South Farm")).contains("Flow Log"));
    }

    @Test
    public void flowLogChartsTheWeekAndItsTotal() throws Exception {
        List<Object> drawn = TestApp.drawn(open(hub("4101", "North Farm"), R.id.text_flow_log).findViewById(R.id.chart1));
        // The chart label is the padded day, a slash and the unpadded month, for example 07/3 on 7
        // March.
        String today = new SimpleDateFormat("dd", Locale.US).format(new Date()) + "/" + (Calendar.getInstance().get(Calendar.MONTH) + 1);
        assertTrue(drawn.toString(), drawn.toString().contains("Total Flow - 87200") && drawn.contains(today) && drawn.contains("1430.0"));
    }

    @Test
    public void motorLogShowsEachDayAndPhase() throws Exception {
        Activity log = open(hub("4101", "North Farm"), R.id.text_motor_log);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String shown = TestApp.text(log);
        assertTrue(shown, shown.contains("Electricity 3P - \n08:45") && shown.contains("Motor ON 3P - \n03:30")
                && shown.contains(today + "\nElectricity   -   08:45\nMotor ON   -   03:30"));
        ListView days = log.findViewById(R.id.list_date);
        // The log lists three days; tapping the second shows that day's 18:45.
        assertEquals(3, days.getAdapter().getCount());
        TestApp.tap(days, 1);
        assertTrue(TestApp.text(log).contains("Electricity 3P - \n18:45"));
        log.findViewById(R.id.radio_2_phase).performClick();
        assertTrue(TestApp.text(log).contains("Electricity 2P - \n03:00\nMotor ON 2P - \n01:15"));
        log.findViewById(R.id.radio_both).performClick();
        // For both phases, electricity is the sum of the two values shown, 18:45 + 03:00 = 21:45.
        assertTrue(TestApp.text(log).contains("Electricity all - \n21:45\nMotor ON all - \n06:45"));
        assertTrue(TestApp.drawn(log.findViewById(R.id.arc)).contains("Motor ON Both Phase"));
    }

    @Test
    public void motorLogKeepsTheChosenDayOnReturnAndSwitchesPhaseWithoutALog() throws Exception {
        Activity log = open(hub("4101", "North Farm"), R.id.text_motor_log);
        TestApp.tap((ListView) log.findViewById(R.id.list_date), 1);
        log.findViewById(R.id.radio_2_phase).performClick();
        // The 2-phase choice made before leaving must still be shown after returning.
        TestApp.returnTo(log);
        String shown = TestApp.text(log);
        assertTrue(shown, shown.contains("Electricity 2P - \n03:00") && shown.contains("Electricity   -   00:00"));
        Activity empty = open(hub("4102", "South Farm"), R.id.text_motor_log);
        // Unit 4102 has no motor log, so switching phase must show the empty message.
        empty.findViewById(R.id.radio_2_phase).performClick();
        assertTrue(TestApp.text(empty).contains("No log on this day"));
    }

    @Test
    public void flowLogRelabelsAChangedLog() throws Exception {
        Activity log = open(hub("4101", "North Farm"), R.id.text_flow_log);
        String week = TestApp.prefs("Log").getString("4101flow_log", "");
        String month = "/" + (Calendar.getInstance().get(Calendar.MONTH) + 1);
        // The first day's label is built from the characters from index 8 of the first entry
        // between @ and !, plus the month. Removing that entry from the Log preferences and
        // returning must redraw the chart without it, while today's label remains.
        String first = week.split("@")[1].split("!")[0].substring(8) + month;
        TestApp.prefs("Log").edit().putString("4101flow_log", week.replaceFirst("@[^@]*", "")).commit();
        TestApp.returnTo(log);
        List<Object> drawn = TestApp.drawn(log.findViewById(R.id.chart1));
        String today = new SimpleDateFormat("dd", Locale.US).format(new Date()) + month;
        assertTrue(drawn.toString(), drawn.contains(today) && !drawn.contains(first));
    }

    @Test
    public void logsUseLatinDigitsInAnArabicLocale() throws Exception {
        Activity logs = hub("4101", "North Farm");
        // Counts the requests so far, so that the index used below picks the first request sent
        // after the locale change.
        int asked = server.received("dcon_valve_runtime").size();
        int reports = server.received("dcon_log_report").size();
        Locale locale = Locale.getDefault();
        // Under this locale, the dates sent must still equal today formatted with Locale.US. The
        // finally block restores the default so later tests run unchanged.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            TestApp.launch(valve_log.class, "Field", "North Farm", "ID", "4101");
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            assertEquals(today, TestApp.request("dcon_valve_runtime", asked).get("from"));
            // Opening the motor log from the hub must send dcon_log_report with today as to.
            logs.findViewById(R.id.text_motor_log).performClick();
            assertEquals(today, TestApp.request("dcon_log_report", reports).get("to"));
            Activity motor = TestApp.launch(motor_log.class, "Field", "North Farm", "ID", "4101");
            assertTrue(TestApp.text(motor).contains("Electricity 3P - \n08:45"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void nodeLogShowsEachNodesHealth() throws Exception {
        Activity log = open(hub("4101", "North Farm"), R.id.text_node_log);
        String shown = TestApp.text(log);
        assertTrue(shown, shown.contains("Node2") && shown.contains("RF Strength - -71dBm") && shown.contains("Battery Status - 3.9V")
                && shown.contains("Comm status - OK"));
        assertTrue(TestApp.text(open(hub("4102", "South Farm"), R.id.text_node_log)).contains("No node log available"));
    }

    @Test
    public void valveLogShowsTodaysRunsAndRefreshes() throws Exception {
        Activity log = open(hub("4101", "North Farm"), R.id.text_valve_log);
        View grid = log.findViewById(R.id.grid_list_all_valve_log);
        assertTrue(TestApp.text(grid), TestApp.text(grid).contains("Mango\n00:45") && TestApp.text(grid).contains("Coconut\n00:00"));
        // A settings command sent to the server directly; the open grid must refresh and show
        // Coconut at 01:10 within 20 seconds.
        server.request("action=settings&unit_id=4101&cmd=V003ON 01 10&random_no=77777");
        TestApp.waitUntil(() -> TestApp.text(grid).contains("Coconut\n01:10"), 20000);
    }

    @Test
    public void timerLogShowsTodaysRunsWithTheLastActive() throws Exception {
        Activity log = open(hub("4101", "North Farm"), R.id.text_timer_log);
        RecyclerView timeline = log.findViewById(R.id.recycler_view);
        String shown = TestApp.text(log);
        assertTrue(shown, shown.contains("Morning") && shown.contains("Evening"));
        // The last timeline row must draw the active marker bitmap, and the first row must not.
        Object active = ((BitmapDrawable) log.getDrawable(R.drawable.ic_marker_active)).getBitmap();
        View last = timeline.getChildAt(timeline.getChildCount() - 1);
        assertTrue(TestApp.drawn(last).contains(active));
        assertFalse(TestApp.drawn(timeline.getChildAt(0)).contains(active));
    }

    @Test
    public void reusedTimelineRowShowsAFlowTimersSetFlowAndRunFlow() throws Exception {
        // The launched screen's RecyclerView only serves as the parent for the holder created
        // below.
        RecyclerView parent = TestApp.launch(timer_log.class, "Field", "North Farm", "ID", "4101").findViewById(R.id.recycler_view);
        TimeLineAdapter adapter = new TimeLineAdapter(Arrays.asList(
                new TimeLineModel("Mode  - Cyclic Timer !Group Name - Morning!Set Time- \n00:30!Run Time - \n00:30", "", OrderStatus.COMPLETED),
                new TimeLineModel("Mode  - Cyclic Flow!Group Name - Flow1!Set Time- \n300!Flow Start - \n1200!Flow End - \n1450", "", OrderStatus.ACTIVE)));
        // One holder is bound to a timer row and then to a flow row, as a reused row would be. It
        // must show the flow row's set flow of 300 and a run flow of 1450 - 1200 = 250.
        TimeLineViewHolder row = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        String shown = TestApp.text(row.itemView);
        assertTrue(shown, shown.contains("Set Flow -\n 300\n") && shown.contains("Run Flow - \n 250"));
    }
}
