/*
 * Reads the unit's ID and Field from the starting intent, titles the screen with the field in
 * upper case, and binds seven settings entries to their screen classes. A tap on any entry starts
 * its screen with the same two extras, so every settings screen works on the same unit.
 */
package rd.com.mws_dcon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The unit's settings: each entry opens one settings screen for the unit in the extras Field and ID.
 */
public class all_setting extends AppCompatActivity {
    Context context = this;
    String id_, field_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_setting);
        // The starting intent must carry both "ID" and "Field"; field_name is upper-cased for the
        // title just below.
        id_ = getIntent().getExtras().getString("ID");
        field_name = getIntent().getExtras().getString("Field");
        setTitle(field_name.toUpperCase());
        open(R.id.text_dry_sensing, dry_sensing.class);
        open(R.id.text_pressure_settings, pressure_settings.class);
        open(R.id.text_voltage_setting, voltage_setting.class);
        open(R.id.text_super_dry, super_dry.class);
        open(R.id.text_user_maintenance, user_maintenance.class);
        open(R.id.text_other, other.class);
        open(R.id.text_timer, timer.class);
    }

    /**
     * The listener reads id_ and field_name when it is tapped, not when it is bound, so the values
     * set in onCreate reach each screen.
     */
    private void open(int view_id, final Class<?> screen) {
        findViewById(view_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, screen);
                in.putExtra("Field", field_name);
                in.putExtra("ID", id_);
                startActivity(in);
            }
        });
    }
}
