// Stand-in for the MPAndroidChart library: the description text in a chart's corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String mText = "Description Label";

    public String getText() {
        return mText;
    }
}
