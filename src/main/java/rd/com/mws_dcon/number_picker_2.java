/*
 * Picks a one-decimal value on two wheels, a whole part and a tenths digit, seeded from the
 * "Old_value" extra. It returns "field:digits" under "MyData" through dismiss, for both Set and
 * Cancel.
 */
package rd.com.mws_dcon;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

public class number_picker_2 extends AppCompatActivity {
    Button btn_cancel , btn_set;
    String text_field , value , maximum , old;
    NumberPicker np , np_2;
    String[] val , old_value;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_picker_2);
        text_field = getIntent().getExtras().getString("Text Field");
        maximum = getIntent().getExtras().getString("Maximum");
        old = getIntent().getExtras().getString("Old_value");
        np  = (NumberPicker)findViewById(R.id.numberPicker_int);
        np_2 = (NumberPicker)findViewById(R.id.numberPicker_float);
        btn_set = (Button)findViewById(R.id.btn_number_set);
        btn_cancel = (Button)findViewById(R.id.btn_number_cancel);
        // Only the "pressure" field takes a plain number such as "2.5". Any other field expects a
        // value followed by a unit, such as "12.3 A", and the unit is dropped.
        if (text_field.equals("pressure")){
            if (old == null){
                old = "0.0";
            }
            try{
                old_value = old.split("\\.");
            }
            catch (Exception e){
                old_value[0] = "0";
                old_value[1] = "0";
            }
        }
        else {
            if (old == null){
                old = "0.0 A";
            }
            try {
                // "12.3 A" splits on whitespace to "12.3" and then on the dot to ["12","3"].
                val = old.split("\\s+");
                old_value = val[0].split("\\.");
            }catch (Exception e){
                old_value[0] = "0";
                old_value[1] = "0";
            }

        }

        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The whole-number wheel runs from 0 to 20 for pressure and from 0 to 999 for any other
        // field.
        if (text_field.equals("pressure")){
            np.setMaxValue(20);
        }
        else {
            np.setMaxValue(999);
        }

        np.setMinValue(0);
        np.requestFocus();
        try {
            np.setValue(Integer.parseInt(old_value[0]));
        }
        catch (Exception e){
            np.setValue(0);
        }

        np.setWrapSelectorWheel(true);

        np_2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np_2.setMaxValue(9);
        np_2.setMinValue(0);
        np_2.setWrapSelectorWheel(true);
        try {
            // Only the last digit of the fraction is used, so "25" seeds 5. A value without a dot
            // leaves no second element, and the catch sets the wheel to 0.
            np_2.setValue(Integer.parseInt(old_value[1].substring((old_value[1].length() -1))));
        }catch (Exception e){
            np_2.setValue(0);
        }

        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two digits are joined without a dot, so 12 and 3 become "123" and 2 and 5
                // become "25". The caller has to divide by ten.
                value = String.valueOf(np.getValue())+String.valueOf(np_2.getValue());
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
