package rd.com.mws_dcon;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

/**
 * The start (README): launches main under Robolectric, the app's host here, with the stand-in
 * server up unless -Dstart.server=false, logs in as the seed's first user with the OTP the server
 * sent, opens the first controller, and prints what each screen shows. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestApp.grantPermissions();
        TestApp.network(true);
        CloudServer server = null;
        if (Boolean.parseBoolean(System.getProperty("start.server", "true"))) {
            server = TestApp.server();
        } else {
            TestApp.stopServer();
        }
        Activity screen = show(TestApp.launch(main.class));
        if (server == null) {
            TestApp.waitUntil(() -> !TestApp.dialogText().isEmpty(), 10000);
            System.out.println("== dialog ==\n" + TestApp.dialogText());
            return;
        }
        screen = show(TestApp.follow(10000));
        String number = "9840011111";
        ((EditText) screen.findViewById(R.id.edit_otp_mobile)).setText(number);
        screen.findViewById(R.id.btn_otp).performClick();
        Button verify = screen.findViewById(R.id.btn_otp);
        TestApp.waitUntil(() -> verify.getText().toString().contains("VERIFY"), 10000);
        show(screen);
        ((EditText) screen.findViewById(R.id.edit_otp_mobile)).setText(server.otps.get(number));
        verify.performClick();
        screen = show(TestApp.follow(10000));
        GridView grid = screen.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        TestApp.follow(10000);
        screen = TestApp.follow(10000);
        TestApp.idle(3000);
        show(screen);
    }

    private static Activity show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + TestApp.text(screen));
        return screen;
    }
}
