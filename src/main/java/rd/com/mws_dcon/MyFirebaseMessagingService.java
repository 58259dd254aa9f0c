/*
 * Handles incoming push messages. Each message's "rawdata" is stored under its "serial" in the
 * "data" preferences. If the app is in the foreground, all notifications are cancelled; otherwise
 * one notification is posted. The "notify_count" value in the "Login" preferences chooses between
 * a single notification and an inbox-style summary, and NotificationDeleteReceiver sets it back to
 * zero when the user dismisses the notification. The "Notification" preferences keep the summary
 * lines as "data0", "data1" and so on, with their count in "notify_size". Both paths post under id
 * 0, so each new one replaces the last. The summary path also starts a background request through
 * GetContacts.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    String TAG = "FCM";

    /**
     * Fetched again at the start of every message, so these are set only once onMessageReceived
     * has run.
     */
    SharedPreferences data, login, notification;
    Context context = this;

    String id_, raw_data;

    /**
     * Per-instance flag that raw sets to 1 after the first split payload it handles.
     */
    int consider;

    String fire_base_url;
    ArrayList<String> notify_data;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        data = getSharedPreferences("data", MODE_PRIVATE);
        login = getSharedPreferences("Login", MODE_PRIVATE);
        notification = getSharedPreferences("Notification", MODE_PRIVATE);

        if (remoteMessage == null) {
            Log.e(TAG, "null");
        } else {
            // id_ must be set before raw runs, because raw builds its preference keys from it.
            id_ = remoteMessage.getData().get("serial");
            raw_data = remoteMessage.getData().get("rawdata");
            raw(raw_data);
            // In the foreground all posted notifications are cancelled and the count is reset, so
            // the next background message starts a fresh single notification.
            if (isForeground(getApplicationContext())) {
                Log.e(TAG, "application opened");
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                SharedPreferences.Editor edit_count = login.edit();
                edit_count.putInt("notify_count", 0);
                edit_count.apply();
                edit_count.clear();
            } else {
                // push_notification defaults to 1, so only a stored 0 turns notifications off.
                if (login.getInt("push_notification", 1) == 0) {
                    Log.e(TAG, "Notification disabled");
                } else {
                    // The first message since the last reset gets a single notification, and later
                    // ones are folded into the summary.
                    if (login.getInt("notify_count", 0) == 0)
                        sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"));
                    else
                        sendSummaryNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"));
                }
            }
        }
    }

    /**
     * Returns true only when a process whose name equals the package name has foreground
     * importance; in every other case it returns false.
     */
    private boolean isForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();

        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == appProcess.importance && packageName.equals(appProcess.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits on the literal "$##", with the dollar sign escaped for the regex. For example,
     * "A$##B" stores "A$" as "<serial>_live" and "##B" as "<serial>_vcpf", which puts the
     * separator characters back on both halves. Parts after a second separator are ignored.
     * Without a separator the whole string goes to _live, and _vcpf keeps its old value.
     */
    private void raw(String s) {
        String[] split = s.split("\\$##");
        if (split.length > 1) {
            SharedPreferences.Editor editor = data.edit();
            // Every split payload updates both keys.
            if (consider == 0) {
                editor.putString(id_ + "_live", split[0] + "$");
                editor.putString(id_ + "_vcpf", "##" + split[1]);
                consider = 1;
            } else if (consider == 1) {
                editor.putString(id_ + "_live", split[0] + "$");
                editor.putString(id_ + "_vcpf", "##" + split[1]);
            }
            editor.apply();
        } else
            data.edit().putString(id_ + "_live", s).apply();
    }

    private void sendNotification(String title, String body) {
        // A zero count means the earlier notifications were dismissed or cleared, so the old
        // summary lines are dropped before starting over.
        if (login.getInt("notify_count", 0) == 0)
            notification.edit().clear().apply();

        SharedPreferences.Editor edit_notification = notification.edit();
        edit_notification.putString("data0", title + ": " + body);
        // Seeds the stored lines with this message so sendSummaryNotification can append to it.
        edit_notification.putInt("notify_size", 1);
        edit_notification.apply();
        edit_notification.clear();

        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo_1);

        Intent intent = new Intent(this, navigation_pager.class);
        intent.putExtra("Field", title);
        intent.putExtra("ID", id_);
        intent.putExtra("open_from", TAG);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping opens navigation_pager for this serial. With request code 0 and
        // FLAG_UPDATE_CURRENT, the extras of the newest message replace those of an earlier
        // pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentDelete = new Intent(this, NotificationDeleteReceiver.class);
        // Dismissing the notification broadcasts to NotificationDeleteReceiver, which zeroes
        // notify_count.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(this, 0, intentDelete, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.img_dcon_logo)
                .setColor(Color.parseColor("#fafafa"))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setDeleteIntent(deleteIntent)
                .setContentInfo("DCON")
                .setLargeIcon(bitmap)
                .setLights(Color.RED, 1000, 10000);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is shared with sendSummaryNotification, so the summary replaces this notification
        // instead of adding a second one.
        notificationManager.notify(0, notificationBuilder.build());

        // Raises the count from 0 to 1, so the next message goes to sendSummaryNotification.
        int count = login.getInt("notify_count", 0) + 1;
        login.edit().putInt("notify_count", count).apply();
    }

    /**
     * Reloads the stored lines, appends the new one, saves them back and shows them newest first.
     * For example, with notify_size 2 holding data0 and data1, the new message becomes data2,
     * notify_size becomes 3, and the inbox lists data2, data1, data0.
     */
    private void sendSummaryNotification(String title, String body) {

        notify_data = new ArrayList<>();

        int size = notification.getInt("notify_size", 0);
        for (int i = 0; i < size; i++)
            notify_data.add(notification.getString("data" + i, ""));
        notify_data.add(title + ": " + body);

        SharedPreferences.Editor edit_notification = notification.edit();
        for (int i = 0; i < notify_data.size(); i++)
            edit_notification.putString("data" + i, notify_data.get(i));
        edit_notification.putInt("notify_size", notify_data.size());
        edit_notification.apply();

        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo_1);

        try {
            // The login number is URL-encoded before going into the query. Any failure is only
            // logged, and the notification is still shown.
            fire_base_url = "https://dcon-server.example/http.php?action=dash&mobile="
                    + URLEncoder.encode(login.getString("login_number", ""), "UTF-8")
                    + "&otp=1&device_type=DCON";
            new GetContacts(fire_base_url).execute();
        } catch (Exception e) {
            Log.e(TAG, "URL error " + e.toString());
        }

        Intent intent = new Intent(this, dashboard.class);
        intent.putExtra("open_from", TAG);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentDelete = new Intent(this, NotificationDeleteReceiver.class);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(this, 0, intentDelete, 0);

        // The count is stored before the builder reads it back, so the text shows the new value.
        // After one single notification the count goes from 1 to 2, and the summary reads "2
        // notification".
        int count = login.getInt("notify_count", 0) + 1;

        SharedPreferences.Editor edit = login.edit();
        edit.putInt("notify_count", count);
        edit.apply();
        edit.clear();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("Example Systems DCON")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.img_dcon_logo)
                .setColor(Color.parseColor("#fafafa"))
                .setSound((RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)))
                .setContentIntent(pendingIntent)
                .setDeleteIntent(deleteIntent)
                .setContentInfo("DCON")
                .setContentText(login.getInt("notify_count", 0) + " notification")
                .setLargeIcon(bitmap)
                .setLights(Color.RED, 1000, 10000);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // Reversed only after saving, so the stored order stays oldest first while the inbox shows
        // the newest line on top.
        Collections.reverse(notify_data);
        for (int i = 0; i < notify_data.size(); i++) {
            inboxStyle.addLine(notify_data.get(i));
        }
        inboxStyle.setBigContentTitle(login.getInt("notify_count", 0) + " notification");
        notificationBuilder.setStyle(inboxStyle);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Calls HTTPHandler.makeServiceCall off the main thread; no result is used.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        String url;

        public GetContacts(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTPHandler sh = new HTTPHandler(context);
            sh.makeServiceCall(url, context);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

}
