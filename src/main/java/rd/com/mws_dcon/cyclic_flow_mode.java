package rd.com.mws_dcon;

import android.support.v7.app.AppCompatActivity;

public class cyclic_flow_mode extends AppCompatActivity {
}
