/* Stand-in for AChartEngine's XYMultipleSeriesDataset, written for this app's build: a list of XYSeries read by index. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    public XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
