/*
 * Opens with the "ID" and "Field" extras from its starting intent and shows the field name in
 * upper case as the title. Two expandable panels are looked up, and each public method with one
 * View parameter toggles one panel. The ID is stored in id_ but not read again in this class.
 */
package rd.com.mws_dcon;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

@SuppressWarnings("ALL")
public class super_dry extends AppCompatActivity {

    ExpandableRelativeLayout layout_dry_over_set, layout_dry_over_set_420;
    TextView text_2_dry, text_2_over, text_3_dry,
            text_3_over, text_2_dry_420, text_2_over_420, text_3_dry_420, text_3_over_420;
    Button btn_dry_over_cancel_420, btn_dry_over_send, btn_dry_over_cancel, btn_dry_over_send_420;
    Context context = this;
    String id_, field_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_dry);
        // Both extras are required; without extras or without "Field", getExtras() or
        // toUpperCase() fails and the screen does not open.
        id_ = getIntent().getExtras().getString("ID");
        field_name = getIntent().getExtras().getString("Field");
        setTitle(field_name.toUpperCase());
        layout_dry_over_set = (ExpandableRelativeLayout) findViewById(R.id.layout_dry_over_set_super);
        layout_dry_over_set_420 = (ExpandableRelativeLayout) findViewById(R.id.layout_dry_over_set_420);
    }


    public void expandable_dry_over_set(View view) {
        // Toggle expands the panel when it is collapsed and collapses it when it is open.
        layout_dry_over_set.toggle();
    }

    public void expandable_dry_over_set_420(View view) {
        layout_dry_over_set_420.toggle();
    }
}
