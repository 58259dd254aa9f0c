/*
 * Shows two number pickers for an hours:minutes value, prefilled from the "Old_value" extra, and
 * hands the chosen value back to the caller. onCreate parses the old value, sets the picker ranges
 * and wires the two buttons. Both buttons end in dismiss, which returns value under the "Dry
 * Resume" extra. Set first formats the pickers into value; Cancel leaves value null, so the caller
 * receives no time.
 */
package rd.com.mws_dcon;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import java.text.DecimalFormat;

public class time_set extends AppCompatActivity {

    DecimalFormat dcf;

    NumberPicker hour_number;
    NumberPicker minutes_number;
    Button btn_set;
    Button btn_cancel;
    String value;
    String old;
    String[] old_values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_set);

        old = getIntent().getExtras().getString("Old_value");

        hour_number = findViewById(R.id.hour_number);
        minutes_number = findViewById(R.id.minutes_number);
        btn_set = findViewById(R.id.btn_dry_resume_set);
        btn_cancel = findViewById(R.id.btn_dry_resume_cancel);
        dcf = new DecimalFormat("00");

        // A missing or empty old value becomes "00:00", so the split below yields two parts.
        if (old == null || old.isEmpty())
            old = "00:00";

        try {
            old_values = old.split(":");
        }catch (Exception e){
            old_values[0] = "00";
            old_values[1] = "00";
        }

        hour_number.setDescendantFocusability(NumberPicker.FOCUS_AFTER_DESCENDANTS);
        // Hours run 0 to 99, so durations longer than a day can be picked; minutes run 0 to 59.
        hour_number.setMaxValue(99);
        hour_number.setMinValue(0);
        hour_number.setValue(Integer.parseInt(old_values[0]));
        hour_number.setWrapSelectorWheel(true);

        minutes_number.setDescendantFocusability(NumberPicker.FOCUS_AFTER_DESCENDANTS);
        minutes_number.setMaxValue(59);
        minutes_number.setMinValue(0);
        // Only the last two characters of the minutes part are parsed, e.g. "01:07" gives "07" and
        // then 7.
        minutes_number.setValue(Integer.parseInt(old_values[1].substring(old_values[1].length() - 2)));
        minutes_number.setWrapSelectorWheel(true);

        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DecimalFormat "00" pads each part to two digits: hour 3 and minute 5 give
                // "03:05".
                value = dcf.format(hour_number.getValue()) + ":" + dcf.format(minutes_number.getValue());
                dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void dismiss(){

        Intent result = new Intent();
        result.putExtra("Dry Resume", value);
        // The result code is RESULT_CANCELED on both paths, and the caller's onActivityResult
        // reads the extra only for that code.
        setResult(RESULT_CANCELED, result);

        // On Lollipop and newer this runs the reverse of the shared-element transition the caller
        // started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

}
