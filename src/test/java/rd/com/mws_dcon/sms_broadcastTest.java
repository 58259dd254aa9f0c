/*
 * Sends a received-SMS broadcast to the app and checks two effects. First, the open admin-number
 * screen reloads from the stored unit record. Second, the app re-broadcasts the joined message to
 * its own package. The record is replaced only after the screen has opened, so the new A3 number
 * can appear only through the refresh the SMS triggers.
 */
package rd.com.mws_dcon;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class sms_broadcastTest {

    /** A GSM SMS as delivered, from +27838890001, text "hellohello". */
    private static final String PDU = "07917283010010F5040BC87238880900F10000993092516195800AE8329BFD4697D9EC37";

    @Test
    public void receivedSmsRefreshesTheAdminNumbers() throws Exception {
        CloudServer server = TestApp.server();
        TestApp.loggedIn("9840011111");
        // Stores the unit's current record, so the screen opens showing the numbers it held before
        // the A3 command.
        TestApp.prefs("data").edit().putString("4101_user", server.request("action=dcon_p4&unit_id=4101")).commit();
        user_maintenance screen = TestApp.launch(user_maintenance.class, "Field", "North Farm", "ID", "4101");
        TestApp.prefs("data").edit().putString("4101_user", server
                .request("action=settings&unit_id=4101&cmd=A3+919840033333*#&random_no=22222")).commit();

        // Each byte comes from two hex digits, so the array is half the string's length; for
        // example "07" becomes 7.
        byte[] pdu = new byte[PDU.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
        }
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // Sends the same PDU twice, as two parts of one message.
        sms.putExtra("pdus", new Object[]{pdu, pdu});
        sms.putExtra("format", "3gpp");
        TestApp.context().sendBroadcast(sms);
        TestApp.idle(200);
        assertEquals("919840033333", ((TextView) screen.findViewById(R.id.text_a3_number)).getText().toString());
        // A long SMS comes in parts; the app alone hears it, whole.
        Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "SMS_RECEIVED".equals(i.getAction())).findFirst().get();
        // The two parts are joined in order, then a comma and the sender's number without its "+".
        assertEquals("hellohellohellohello,27838890001", forwarded.getStringExtra("sms_message"));
        assertEquals(TestApp.context().getPackageName(), forwarded.getPackage());
    }
}
