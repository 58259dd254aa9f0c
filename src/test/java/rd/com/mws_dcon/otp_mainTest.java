/*
 * Tests the OTP login screen, where one button first sends an OTP and then, once labelled VERIFY,
 * checks the code typed into the same field. askOtp enters a number, presses the button and waits
 * for either the VERIFY label or a dialog mentioning "valid". The tests cover a good login with
 * push-token registration, a wrong code, ignoring a login broadcast from a sender without the data
 * permission, resending, an unknown number, and length checks. The server keeps the OTP issued for
 * each number in otps.
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class otp_mainTest {
    private CloudServer server;
    private otp_main screen;
    private EditText entry;
    private Button button;

    @Before
    public void setUp() throws Exception {
        server = TestApp.server();
        screen = TestApp.launch(otp_main.class);
        entry = screen.findViewById(R.id.edit_otp_mobile);
        button = screen.findViewById(R.id.btn_otp);
    }

    private void askOtp(String number) throws Exception {
        entry.setText(number);
        button.performClick();
        // Either outcome ends the wait, so each caller checks which one happened.
        TestApp.waitUntil(() -> button.getText().toString().contains("VERIFY") || TestApp.dialogText().contains("valid"), 10000);
    }

    @Test
    public void otpLogsInAndRegistersPushToken() throws Exception {
        askOtp("9840011111");
        assertTrue(button.getText().toString().contains("VERIFY"));
        entry.setText(server.otps.get("9840011111"));
        button.performClick();
        Activity next = TestApp.follow(10000);
        assertEquals(dashboard.class, next.getClass());
        assertEquals("9840011111", TestApp.prefs("Login").getString("login_number", ""));
        Map<String, String> registration = TestApp.request("notification", 0);
        // The notification request carries this device's Firebase token and the login number.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), registration.get("app_token"));
        assertEquals("9840011111", registration.get("login_mobile"));
    }

    @Test
    public void noNumberOrCodeSkipsTheSentOtp() throws Exception {
        askOtp("9876543210");
        // Every dash request for this number must carry otp "0".
        for (Map<String, String> q : server.received("dash")) {
            assertTrue(q.toString(), !q.get("mobile").equals("9876543210") || q.get("otp").equals("0"));
        }
        entry.setText("9840011111");
        button.performClick();
        TestApp.waitUntil(() -> button.getText().toString().contains("VERIFY"), 10000);
        // Picks whichever of the two codes differs from the one actually issued.
        entry.setText(server.otps.get("9840011111").equals("123456") ? "654321" : "123456");
        button.performClick();
        assertEquals("Please enter correct otp and try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherAppCannotLogIn() throws Exception {
        askOtp("9840011111");
        // The sender holds none of this app's permissions, as another app would.
        PackageInfo self = shadowOf(TestApp.context().getPackageManager()).getInternalMutablePackageInfo(TestApp.context().getPackageName());
        // Removing DATA_PERMISSION from the app's requested permissions makes the sender look like
        // another app. The forged DCON_RECEIVED broadcast carries a genuine dash reply, yet the
        // screen must not finish.
        self.requestedPermissions[Arrays.asList(self.requestedPermissions).indexOf(HTTPHandler.DATA_PERMISSION)] = null;
        Intent forged = new Intent("DCON_RECEIVED").putExtra("data_msg_out", server.request("action=dash&mobile=9840011111&otp=1"));
        TestApp.context().sendBroadcast(forged);
        TestApp.idle(2000);
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void resendAsksForANewOtp() throws Exception {
        askOtp("9840011111");
        String first = server.otps.get("9840011111");
        screen.findViewById(R.id.btn_resend).performClick();
        // Resend is shown by the server issuing a different OTP for the same number.
        TestApp.waitUntil(() -> !first.equals(server.otps.get("9840011111")), 10000);
    }

    @Test
    public void unknownNumberIsRefused() throws Exception {
        askOtp("9000000000");
        assertTrue(TestApp.dialogText().contains("Please enter the valid mobile number"));
        // The button stays on SEND OTP, so the user can try another number.
        assertTrue(button.getText().toString().contains("SEND OTP"));
    }

    @Test
    public void shortNumberAndShortOtpGetToasts() throws Exception {
        // Five digits are refused locally with a toast before any OTP is asked for.
        entry.setText("98400");
        button.performClick();
        assertEquals("Please enter the correct mobile number ", ShadowToast.getTextOfLatestToast());
        askOtp("9840011111");
        entry.setText("123");
        button.performClick();
        assertEquals("Please enter full otp", ShadowToast.getTextOfLatestToast());
    }
}
