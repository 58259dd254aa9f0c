/*
 * Lets the user choose an integer from 0 to the "Maximum" extra, starting at "Old_value", and
 * hands the choice back to the caller. Set and Cancel both go through dismiss, which replies with
 * "field:value" under "MyData".
 */
package rd.com.mws_dcon;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

public class number_picker extends AppCompatActivity {
    Button btn_cancel , btn_set;
    String text_field , value , maximum , old;
    NumberPicker np;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_picker);
        text_field = getIntent().getExtras().getString("Text Field");
        maximum = getIntent().getExtras().getString("Maximum");
        old = getIntent().getExtras().getString("Old_value");
        // A missing or empty old value becomes "0". A non-numeric value still throws in parseInt.
        if (old == null || old.isEmpty()){
            old = "0";
        }
        np  = (NumberPicker)findViewById(R.id.numberPicker);
        btn_set = (Button)findViewById(R.id.btn_number_set);
        btn_cancel = (Button)findViewById(R.id.btn_number_cancel);
        // Blocking descendant focus keeps the soft keyboard from editing the wheel's text, so the
        // value changes only by scrolling.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // "Maximum" must parse as an integer, or the activity throws here.
        np.setMaxValue(Integer.parseInt(maximum));
        np.setMinValue(0);
        np.requestFocus();
        np.setValue(Integer.parseInt(old));
        np.setWrapSelectorWheel(true);

        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                value = String.valueOf(np.getValue());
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
        String data = ""+text_field+":"+value;
        Intent intent = new Intent();
        intent.putExtra("MyData",data);
        // the result has to be set before finishing, or it is not delivered
        this.setResult(RESULT_CANCELED,intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            finishAfterTransition();
        } else {
            finish();
        }
    }
}
