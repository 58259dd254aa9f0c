/* Stand-in for MPAndroidChart's chart Description, which no registry here serves. */
package com.github.mikephil.charting.components;

public class Description {
    private String text = "";
    private float textSize = 8f;

    public void setText(String text) {
        this.text = text;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public String getText() {
        return text;
    }

    public float getTextSize() {
        return textSize;
    }
}
