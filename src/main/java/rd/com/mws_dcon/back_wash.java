package rd.com.mws_dcon;

import android.support.v7.app.AppCompatActivity;

public class back_wash extends AppCompatActivity {
}
