/*
 * Stand-in for the WebCharts charting server's API (com.gp.api), which is proprietary and served by
 * no registry. It holds only what WebChartsHelper, WebChartsBuilder's generated page and
 * /factory/util/wcgetimage.jsp use, written from those calls; MxServerComponent draws the charts
 * with JFreeChart.
 */
package com.gp.api.styles.chart;

import com.gp.api.styles.MxDataLabelStyle;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.axis.MxAxisStyle;

/**
 * The style of a chart with rows and columns of values (bar, line, area, step, pyramid, pie,
 * radar): 3D look, legend, the action of a click on an element (a URL in which $(rowIndex),
 * $(colIndex), $(rowLabel), $(colLabel), $(value) and $(valueTitle) are replaced), the axes
 * (xAxis: the columns, yAxis: the values) and the data labels.
 */
public class MxChartStyle extends MxWidgetStyle {

	public static class Legend {
		public boolean isVisible = true;
	}

	public static class Elements {
		public String action;
	}

	public boolean is3D = false;

	public Legend legend = new Legend();

	public Elements elements = new Elements();

	public MxAxisStyle xAxis = new MxAxisStyle();

	public MxAxisStyle yAxis = new MxAxisStyle();

	public MxDataLabelStyle dataLabels = new MxDataLabelStyle();
}
