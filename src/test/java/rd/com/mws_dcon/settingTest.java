/*
 * Checks three things on the settings screen: the 12-hour switch, the push-notification switch,
 * and the About screen. setUp logs in, opens the dashboard and reaches settings through its menu,
 * so each test starts there. The tests read each switch's effect back from the "Login"
 * preferences, where a click that turns the switch off stores 0.
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class settingTest {
    private CloudServer server;
    private Activity settings;

    @Before
    public void setUp() throws Exception {
        server = TestApp.server();
        TestApp.loggedIn("9840011111");
        Activity dashboard = TestApp.launch(dashboard.class, "open_from", "main");
        shadowOf(dashboard).clickMenuItem(R.id.setting_menu);
        settings = TestApp.follow(5000);
    }

    @Test
    public void twelveHourTimesShowWhereTimesAreShown() throws Exception {
        settings.findViewById(R.id.switch_time_format).performClick();
        // A time_format of 0 selects the 12-hour clock checked below; the default -1 would mean
        // nothing was stored.
        assertEquals(0, TestApp.prefs("Login").getInt("time_format", -1));
        TestApp.network(true);
        navigation_pager home = TestApp.launch(navigation_pager.class, "Field", "North Farm", "ID", "4101", "open_from", "dummy");
        // "12.5A" comes from the live data, so seeing it shows the home screen has loaded before
        // its times are checked.
        TestApp.waitUntil(() -> TestApp.text(home).contains("12.5A"), 20000);
        // The sync time must carry an AM or PM marker, for example "Last Synced @ 6:05:09 PM ".
        assertTrue(TestApp.text(home), TestApp.text(home).matches("(?s).*Last Synced @ \\d{1,2}:\\d\\d:\\d\\d [AP]M .*"));
        // The light times must appear in 12-hour form: 6:00 AM and 6:00 PM.
        assertTrue(TestApp.text(home).contains("Light ON Time\n6:00 AM\nLight OFF Time\n6:00 PM"));
    }

    @Test
    public void pushNotificationsCanBeTurnedOff() throws Exception {
        settings.findViewById(R.id.switch_push_notification).performClick();
        assertEquals(0, TestApp.prefs("Login").getInt("push_notification", -1));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = TestApp.context().getPackageName();
        // Marks the app's own process as cached rather than in the foreground, so the message
        // below arrives while the app is in the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) TestApp.context().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Map<String, String> push = new HashMap<>();
        push.put("serial", "4101");
        // The push carries the unit's live record, fetched from the server.
        push.put("rawdata", server.request("action=dcon_live&unit_id=4101"));
        push.put("title", "North Farm");
        push.put("message", "Motor ON");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        NotificationManager notifications = (NotificationManager) TestApp.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // With push notifications off, handling the message must post nothing.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aboutShowsTheVersionHelplineAndWebsite() throws Exception {
        settings.findViewById(R.id.text_about).performClick();
        Activity about = TestApp.follow(5000);
        assertTrue(TestApp.text(about).contains("Version 1.0"));
        about.findViewById(R.id.rel_support).performClick();
        assertTrue(TestApp.dialogText(), TestApp.dialogText().contains("Service 1: +91 5550100100"));
        // The support dialog is closed before the website row is tapped, so dialogText reads the
        // new dialog.
        TestApp.press("OK");
        about.findViewById(R.id.rel_website).performClick();
        assertTrue(TestApp.dialogText(), TestApp.dialogText().contains("www."));
    }
}
