package rd.com.mws_dcon;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/** Starting and waiting shared by the tests and the start: the main looper runs while the network works. */
final class TestApp {
    private static CloudServer server;
    /** The screens started since the last test began. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private TestApp() {
    }

    /** The stand-in server, started once and back at its seed for each caller. */
    static CloudServer server() throws Exception {
        closeScreens();
        if (server == null) {
            server = new CloudServer();
            server.start(80, 443, 9008);
        }
        server.reset();
        return server;
    }

    /** No server: every request fails as without a connection. */
    static void stopServer() throws Exception {
        closeScreens();
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Pauses and destroys the screens an earlier test left, with their timers and sockets. */
    private static void closeScreens() {
        for (ActivityController<?> screen : started) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        started.clear();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** What a user grants when main asks for its permissions. */
    static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, "com.android.launcher.permission.INSTALL_SHORTCUT",
                "com.android.launcher.permission.UNINSTALL_SHORTCUT", Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
    }

    /**
     * The phone's network: Wi-Fi, where the app's screens take live data over the WebSocket, or
     * EDGE mobile data, Robolectric's default, where they poll over HTTP.
     */
    static void network(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                wifi ? 0 : TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
    }

    /** The state a login leaves: the number and the dashboard reply, as otp_main stores them. */
    static void loggedIn(String number) {
        prefs("Login").edit().putString("login_number", number)
                .putString("dashboard", server.request("action=dash&otp=1&mobile=" + number) + "\n").commit();
    }

    /** Starts a screen the way the app does, with the given extras ("key", "value", ...). */
    static <T extends Activity> T launch(Class<T> screen, String... extras) throws InterruptedException {
        // Frames run only as the clock moves: the dashboard's marquee scrolls for ever.
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(context(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        T activity = controller.get();
        idle(100);
        return activity;
    }

    /** Waits for the next screen the app starts and starts it. */
    static Activity follow(long timeoutMs) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null, timeoutMs);
        Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        ShadowChoreographer.setPaused(true);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, next[0]).setup();
        started.add(controller);
        Activity activity = controller.get();
        idle(100);
        return activity;
    }

    /** Runs the main looper in 100 ms steps of its clock until the condition holds. */
    static void waitUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle(100);
        }
    }

    /** Lets the main looper's clock run on while the network works. */
    static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
            Thread.sleep(10);
        }
    }

    /** Every text shown in a view tree, one per line. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
