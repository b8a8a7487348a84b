/*
 * Stand-in for the WebCharts charting server's API (com.gp.api), which is proprietary and served by
 * no registry. It holds only what WebChartsHelper, WebChartsBuilder's generated page and
 * /factory/util/wcgetimage.jsp use, written from those calls; MxServerComponent draws the charts
 * with JFreeChart.
 */
package com.gp.api.styles.chart;

import com.gp.api.styles.MxTextStyle;
import com.gp.api.styles.format.MxFormatStyle;

/**
 * The axis types of a Gantt chart style. This stand-in draws no Gantt charts; the types are here
 * because WebChartsHelper applies axis settings to them.
 */
public class MxGanttStyle {

	public static class GanttXAxisStyle extends MxTextStyle {
		public MxFormatStyle labelFormat = new MxFormatStyle();
	}

	public static class GanttYAxisStyle extends MxTextStyle {
	}
}
