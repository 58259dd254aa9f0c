/*
 * Tests the sharing screen reached from settings: the input checks, a successful share and a
 * repeat of it, cancelling a share from the table, the country code under a Korean default locale,
 * and hiding inactive shares. Shares go to the in-process CloudServer, and TestApp.request reads
 * them back by action name. The "sharing_view" value in the "Login" preferences holds the data the
 * sharing table is built from. The date helper sets a from or to limit through the two dialogs a
 * date field opens.
 */
package rd.com.mws_dcon;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.hbb20.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class sharingTest {
    private CloudServer server;
    private Activity settings, sharing;

    @Before
    public void setUp() throws Exception {
        server = TestApp.server();
        TestApp.loggedIn("9840011111");
        settings = TestApp.launch(setting.class);
        settings.findViewById(R.id.text_sharing).performClick();
        sharing = TestApp.follow(5000);
    }

    /** Picks a date days from today and a time in the date and time dialogs a date field opens. */
    private void date(int field, int days) throws InterruptedException {
        sharing.findViewById(field).performClick();
        Calendar day = Calendar.getInstance();
        // A negative count goes back in time, so -1 is yesterday; Calendar carries over into the
        // month and year as needed.
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the time dialog a moment to open after the date dialog closes.
        TestApp.idle(100);
        // Every limit is set to 09:00, so the from and to limits differ only by whole days.
        TestApp.pickTime(9, 0);
    }

    private void share() throws Exception {
        sharing.findViewById(R.id.btn_share).performClick();
    }

    @Test
    public void sharesAControllerOnce() throws Exception {
        assertTrue(TestApp.text(sharing).contains("Select devices to share\nNorth Farm"));
        // Two devices can be shared; row 0 is North Farm.
        assertEquals(2, ((ListView) sharing.findViewById(R.id.list_view)).getAdapter().getCount());
        share();
        // The checks run in this order: a number first, then at least one device, then the date
        // limits.
        assertEquals("Please enter the sharing number", ShadowToast.getTextOfLatestToast());
        ((EditText) sharing.findViewById(R.id.edit_mobile_share)).setText("9840033333");
        share();
        assertEquals("Please add at-least one device to share", ShadowToast.getTextOfLatestToast());
        TestApp.tap((ListView) sharing.findViewById(R.id.list_view), 0);
        date(R.id.text_from_date, -1);
        share();
        // With only a from-date of yesterday and no to-date set, the limits are refused.
        assertEquals("Please set the correct format of date & time for share limit", ShadowToast.getTextOfLatestToast());
        date(R.id.text_to_date, 3);
        share();
        TestApp.press("Yes");
        TestApp.waitUntil(() -> TestApp.dialogText().contains("Device North Farm shared successfully"), 10000);
        // srno is a JSON array of serials, and shnum puts the country code 91 in front of the ten
        // digits.
        assertEquals("[\"4101\"]", TestApp.request("share", 0).get("srno"));
        assertEquals("919840033333", TestApp.request("share", 0).get("shnum"));
        // The receiving number's dashboard now lists North Farm.
        assertTrue(server.request("action=dash&otp=1&mobile=9840033333").contains(",North Farm,"));

        // Sharing the same device with the same number again must be reported as already shared.
        TestApp.press("Ok");
        ((EditText) sharing.findViewById(R.id.edit_mobile_share)).setText("9840033333");
        share();
        TestApp.press("Yes");
        TestApp.waitUntil(() -> TestApp.dialogText().contains("Device North Farm already shared"), 10000);
    }

    @Test
    public void cancelsAnActiveShare() throws Exception {
        // Creates a share of South Farm (4102) directly on the server, running until 2099, so the
        // table has a live row to cancel.
        Map<String, String> share = new HashMap<>();
        share.put("action", "share");
        share.put("srno", "[\"4102\"]");
        share.put("loc", "[\"South Farm\"]");
        share.put("phno", "[\"9840011111\"]");
        share.put("shnum", "919840033333");
        share.put("auth", "All");
        share.put("fdatim", "2026/01/01 09:00 AM");
        share.put("todatim", "2099/01/01 09:00 AM");
        server.handle("/share_num.php", share);
        TestApp.returnTo(sharing);
        // Returning to the screen makes it fetch its sharing data again; the wait confirms the new
        // share has arrived.
        TestApp.waitUntil(() -> TestApp.prefs("Login").getString("sharing_view", "").contains("South Farm"), 10000);
        shadowOf(sharing).clickMenuItem(R.id.sharing_menu);
        Activity table = TestApp.follow(5000);
        assertTrue(TestApp.text(table), TestApp.text(table).contains("South Farm\n919840033333"));
        table.findViewById(R.id.text_action).performClick();
        TestApp.press("Yes");
        // Cancelling sends del_sh with the bare serial, not the JSON array that sharing uses.
        assertEquals("4102", TestApp.request("del_sh", 0).get("srno"));
        TestApp.returnTo(sharing);
        TestApp.waitUntil(() -> !TestApp.prefs("Login").getString("sharing_view", "").contains("South Farm"), 10000);
        shadowOf(sharing).clickMenuItem(R.id.sharing_menu);
        assertFalse(TestApp.text(TestApp.follow(5000)).contains("South Farm"));
    }

    @Test
    public void sharesWithTheChosenCountryInAKoreanLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The default Locale is shared by the whole JVM, so the finally block restores it and
        // keeps later tests out of Korean.
        Locale.setDefault(Locale.KOREA);
        try {
            ((CountryCodePicker) sharing.findViewById(R.id.ccp_share)).setCountryForPhoneCode(1);
            ((EditText) sharing.findViewById(R.id.edit_mobile_share)).setText("5550123456");
            TestApp.tap((ListView) sharing.findViewById(R.id.list_view), 0);
            date(R.id.text_from_date, 0);
            date(R.id.text_to_date, 3);
            share();
            TestApp.press("Yes");
            // Country code 1 replaces 91, giving "1" followed by "5550123456".
            assertEquals("15550123456", TestApp.request("share", 0).get("shnum"));
            // The time keeps the English "AM" marker even though the default locale is Korean.
            assertTrue(TestApp.request("share", 0).get("fdatim").endsWith(" 09:00 AM"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void inactiveSharesAreNotListed() throws Exception {
        // Waits for the screen's own fetch to store its value first, so that fetch cannot
        // overwrite the value written next.
        TestApp.waitUntil(() -> TestApp.prefs("Login").getString("sharing_view", "").startsWith("showTB"), 10000);
        // Records are separated by "!" and fields by ",". The seventh field is the status, and the
        // second record is "inactive".
        TestApp.prefs("Login").edit().putString("sharing_view",
                "showTB@1,4101,North Farm,919840033333,2026/01/01 09:00 AM,2099/01/01 09:00 AM,active,30 days!"
                        + "2,4102,South Farm,919840044444,2026/01/01 09:00 AM,2026/01/02 09:00 AM,inactive,Expired!\n").commit();
        ListView table = TestApp.launch(sharing_view.class).findViewById(R.id.list_table_share);
        // Only the active record becomes a row.
        assertEquals(1, table.getAdapter().getCount());
        assertTrue(TestApp.text(table).contains("North Farm"));
    }
}
