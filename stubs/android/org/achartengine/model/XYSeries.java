/* Stand-in for AChartEngine's XYSeries, written for this app's build: a list of y values read by index. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final List<Double> yValues = new ArrayList<>();

    public double getY(int index) {
        return yValues.get(index);
    }
}
