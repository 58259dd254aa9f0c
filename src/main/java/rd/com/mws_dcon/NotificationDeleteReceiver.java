/*
 * Runs when the user dismisses a notification posted by MyFirebaseMessagingService. It sets
 * "notify_count" in the "Login" preferences to zero, so the next message is shown as a single
 * notification again.
 */
package rd.com.mws_dcon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class NotificationDeleteReceiver extends BroadcastReceiver {
    SharedPreferences login_;

    @Override
    public void onReceive(Context context, Intent intent) {

        login_ = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = login_.edit();
        edit.putInt("notify_count", 0);
        edit.apply();
        edit.clear();
    }
}
