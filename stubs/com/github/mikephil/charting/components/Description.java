// Stand-in for MPAndroidChart's Description: a text drawn in the lower right corner of a chart.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
