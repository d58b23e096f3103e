/* Stand-in for AChartEngine's GraphicalView, written for this app's build: an empty View; no chart is drawn, so no point is ever under a touch. */
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.model.SeriesSelection;

public class GraphicalView extends View {
    public GraphicalView(Context context) {
        super(context);
    }

    /** Always null: nothing is drawn, so nothing is selected. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        return null;
    }
}
