/*
 * Shows the two Login flags as switches and writes 1 or 0 as soon as one is flipped. Taps on the
 * sharing and about texts open those screens. Both flags read as on when they have never been
 * stored.
 */
package rd.com.mws_dcon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * App settings: 24-hour times (Login "time_format", 1 = 24 h, 0 = 12 h) and push notifications
 * (Login "push_notification", 1 = on, 0 = off), and the way to sharing and about.
 */
public class setting extends AppCompatActivity {
    Context context = this;
    SharedPreferences login;
    SwitchCompat switch_time_format, switch_push_notification;
    TextView text_sharing, text_about;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle("Settings");
        login = getSharedPreferences("Login", MODE_PRIVATE);
        switch_time_format = (SwitchCompat) findViewById(R.id.switch_time_format);
        switch_push_notification = (SwitchCompat) findViewById(R.id.switch_push_notification);
        text_sharing = (TextView) findViewById(R.id.text_sharing);
        text_about = (TextView) findViewById(R.id.text_about);

        // setChecked runs before the listeners are attached, so loading the stored state writes
        // nothing back.
        switch_time_format.setChecked(login.getInt("time_format", 1) == 1);
        switch_push_notification.setChecked(login.getInt("push_notification", 1) == 1);
        switch_time_format.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                save("time_format", isChecked);
            }
        });
        switch_push_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                save("push_notification", isChecked);
            }
        });
        text_sharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, sharing.class));
            }
        });
        text_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, about.class));
            }
        });
    }

    /**
     * Stores an int rather than a boolean. Readers compare with 1, as onCreate does, and a missing
     * key counts as on.
     */
    private void save(String key, boolean on) {
        SharedPreferences.Editor editor = login.edit();
        editor.putInt(key, on ? 1 : 0);
        editor.apply();
        editor.clear();
    }
}
