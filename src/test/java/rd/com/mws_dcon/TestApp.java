package rd.com.mws_dcon;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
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
import java.util.Map;
import java.util.concurrent.Callable;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starting and waiting shared by the tests and the start: the main looper runs while the network works. */
final class TestApp {
    private static CloudServer server;
    /** The screens started since the last test began, and those of them that are paused. */
    private static final List<ActivityController<?>> started = new ArrayList<>();
    private static final List<ActivityController<?>> paused = new ArrayList<>();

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
        paused.clear();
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
        // The screens below the new one pause, as on a phone.
        for (ActivityController<?> below : started) {
            if (!paused.contains(below)) {
                below.pause();
                paused.add(below);
            }
        }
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

    /** The n-th request (from 0) with this action that the server received, once it has come over TLS. */
    static Map<String, String> request(String action, int n) throws Exception {
        waitUntil(() -> server.received(action).size() > n, 10000);
        Map<String, String> q = server.received(action).get(n);
        assertEquals("sent over " + q, "https", q.get("scheme"));
        return q;
    }

    /** The command of the n-th settings request, once it has come. */
    static String command(int n) throws Exception {
        return request("settings", n).get("cmd");
    }

    /** Opens a controller's home the way dummy does and waits until it has the unit's lists and records. */
    static navigation_pager openUnit(String id, String field) throws Exception {
        return openUnit(id, field, "0");
    }

    /** The same for a unit that last reported the given number of hours ago. */
    static navigation_pager openUnit(String id, String field, String hours) throws Exception {
        navigation_pager home = launch(navigation_pager.class, "Field", field, "ID", id, "open_from", "dummy", "Comm_Status", hours);
        waitUntil(() -> prefs("Login").getString(id + "_all_mode", "").equals("1")
                && !prefs("data").getString(id + "_sta1", "").isEmpty() && !prefs("data").getString(id + "_user", "").isEmpty(), 30000);
        return home;
    }

    /** Picks an item of the unit's drawer and starts the screen it opens. */
    static Activity drawer(navigation_pager home, int item) throws Exception {
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return follow(5000);
    }

    /** Opens one of a unit's settings screens the way the drawer's Motor item and all_setting do. */
    static Activity unitSetting(String id, String field, int item) throws Exception {
        Activity settings = drawer(openUnit(id, field), R.id.nav_motor);
        settings.findViewById(item).performClick();
        return follow(5000);
    }

    /** In a group editor: "+" opens the valve picker, which picks these cells and returns with OK. */
    static void pickValves(Activity editor, int... cells) throws Exception {
        shadowOf(editor).clickMenuItem(R.id.action_add_node);
        Activity picker = follow(5000);
        for (int cell : cells) {
            tap((AdapterView<?>) picker.findViewById(R.id.grid_list_all_valve), cell);
        }
        shadowOf(picker).clickMenuItem(R.id.action_ok);
        returnTo(editor);
    }

    /** Types a name in the group name dialog on top and saves it. */
    static void name(String name) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_group_name)).setText(name);
        press("Save");
    }

    /** Taps a field that opens a number or time picker, sets its wheels, and hands the value back. */
    static void pick(Activity screen, int field, int[] wheels, int[] values, int set) throws Exception {
        screen.findViewById(field).performClick();
        Activity picker = follow(5000);
        for (int i = 0; i < wheels.length; i++) {
            ((NumberPicker) picker.findViewById(wheels[i])).setValue(values[i]);
        }
        picker.findViewById(set).performClick();
        result(screen, picker);
        idle(400);
    }

    /** Clicks a button whose confirmation dialog the user answers Yes, and returns the command sent. */
    static String send(Activity screen, int button, int n) throws Exception {
        screen.findViewById(button).performClick();
        press("Yes");
        return command(n);
    }

    /** Hands a finished picker's result to the screen that started it for a result, which resumes. */
    static void result(Activity caller, Activity picker) throws InterruptedException {
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        returnTo(caller);
    }

    /** Back on a screen after the one it started finished: it resumes. */
    static void returnTo(Activity screen) throws InterruptedException {
        for (ActivityController<?> controller : started) {
            if (controller.get() == screen) {
                if (!paused.remove(controller)) {
                    controller.pause();
                }
                controller.resume();
            }
        }
        idle(100);
    }

    /** Clicks the view with this text in the dialog on top. */
    static void press(String text) {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (button == null) {
            // A list in a dialog has its rows once it is laid out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        }
        if (button == null) {
            throw new AssertionError("no " + text + " in " + dialogText());
        }
        if (button.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) button.getParent();
            tap(list, list.indexOfChild(button));
        } else {
            button.performClick();
        }
        // An alert dialog hands its button clicks on through the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Sets the time picker dialog on top and presses its OK button. */
    static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps a cell of a grid or a row of a list. */
    static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    /** Clicks the view with this text on a screen, such as the header of an expanding panel. */
    static void click(Activity screen, String text) {
        find(screen.getWindow().getDecorView(), text).performClick();
    }

    /** Long-presses a row of a list. */
    static void longTap(AdapterView<?> list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What a view draws: its texts, and the bitmaps of the drawables it draws. */
    static List<Object> drawn(View view) {
        final List<Object> drawn = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add(bitmap);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                drawn.add(bitmap);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap);
            }
        };
        view.draw(canvas);
        return drawn;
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
