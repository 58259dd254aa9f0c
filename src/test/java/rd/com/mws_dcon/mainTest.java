package rd.com.mws_dcon;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class mainTest {

    @Test
    public void withoutServerShowsNoConnectionDialog() throws Exception {
        TestApp.grantPermissions();
        Robolectric.buildActivity(main.class).setup();
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.switch_wifi));
        assertNotNull(dialog.findViewById(R.id.text_cancel));
    }
}
