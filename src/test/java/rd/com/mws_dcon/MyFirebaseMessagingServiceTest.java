package rd.com.mws_dcon;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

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
public class MyFirebaseMessagingServiceTest {
    private CloudServer server;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // server() closes the screens earlier tests left and returns the server to its seed, so
        // each test starts from the same data.
        server = TestApp.server();
        TestApp.loggedIn("9840011111");
        notifications = (NotificationManager) TestApp.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The app is in the background: no process of it has foreground importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = TestApp.context().getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) TestApp.context().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }

    private void push(MyFirebaseMessagingService service, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("serial", "4101");
        // rawdata is fetched from the server when pushed, so the cached value is exactly the
        // server's dcon_live reply.
        data.put("rawdata", server.request("action=dcon_live&unit_id=4101"));
        data.put("title", "North Farm");
        data.put("message", message);
        service.onMessageReceived(new RemoteMessage(data));
    }

    private static Intent opens(Notification notification) {
        // getSavedIntent gives the Intent the PendingIntent was made from, so its target class and
        // extras can be checked without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushesCacheLiveDataAndNotify() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        push(service, "Motor ON");
        // The push's rawdata is kept under data "<serial>_live".
        assertTrue(TestApp.prefs("data").getString("4101_live", "").startsWith("DCON,S-4101,0-0,"));
        Notification single = shadowOf(notifications).getNotification(0);
        assertEquals("North Farm", shadowOf(single).getContentTitle().toString());
        assertEquals("Motor ON", shadowOf(single).getContentText().toString());
        assertEquals(navigation_pager.class.getName(), opens(single).getComponent().getClassName());
        assertEquals("4101", opens(single).getStringExtra("ID"));

        push(service, "Motor OFF");
        // Both pushes post under id 0, so the second notification replaces the first.
        Notification inbox = shadowOf(notifications).getNotification(0);
        assertEquals("2 notification", shadowOf(inbox).getContentText().toString());
        assertEquals(dashboard.class.getName(), opens(inbox).getComponent().getClassName());
    }

    @Test
    public void dismissingStartsANewSingleNotification() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        push(service, "Motor ON");
        PendingIntent dismiss = shadowOf(notifications).getNotification(0).deleteIntent;
        // Sending the delete intent stands for the user swiping the notification away; idle lets
        // its receiver run.
        dismiss.send();
        TestApp.idle(100);
        // A default of -1 tells a missing key apart from a count reset to 0.
        assertEquals(0, TestApp.prefs("Login").getInt("notify_count", -1));
        push(service, "Dry run");
        assertEquals("Dry run", shadowOf(shadowOf(notifications).getNotification(0)).getContentText().toString());
    }
}
