/* Stand-in for AChartEngine's LineChart, written for this app's build: the app only declares a field of this type. */
package org.achartengine.chart;

public class LineChart {
}
