/* Stand-in for AChartEngine's SeriesSelection, written for this app's build: the index of a selected chart point. */
package org.achartengine.model;

public class SeriesSelection {
    private final int pointIndex;

    public SeriesSelection(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public int getPointIndex() {
        return pointIndex;
    }
}
