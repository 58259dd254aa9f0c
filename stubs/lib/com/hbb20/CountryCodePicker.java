/*
 * Stand-in for the CountryCodePicker of com.hbb20:ccp, which is served only for AndroidX. Holds
 * and shows the selected country's phone code. No number field is registered with it, so the
 * full number with plus is "+" and the code. Only the members the app calls.
 */
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountryCodePicker extends TextView {
    private static final int DEFAULT_CODE = 91;
    private int code;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCountryForPhoneCode(DEFAULT_CODE);
    }

    public void setCountryForPhoneCode(int code) {
        this.code = code;
        setText(getFullNumberWithPlus());
    }

    public String getFullNumberWithPlus() {
        return "+" + code;
    }

    public String getSelectedCountryCode() {
        return String.valueOf(code);
    }
}
