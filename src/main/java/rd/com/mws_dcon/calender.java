/*
 * Opens a screen that only shows the calendar layout, with no behaviour of its own.
 */
package rd.com.mws_dcon;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class calender extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender);
    }
}
