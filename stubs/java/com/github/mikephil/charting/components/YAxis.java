// Stand-in for the MPAndroidChart library: the y axis (data sets name the side they belong to).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
