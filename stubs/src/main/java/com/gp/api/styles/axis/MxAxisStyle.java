/*
 * Stand-in for the WebCharts charting server's API (com.gp.api), which is proprietary and served by
 * no registry. It holds only what WebChartsHelper, WebChartsBuilder's generated page and
 * /factory/util/wcgetimage.jsp use, written from those calls; MxServerComponent draws the charts
 * with JFreeChart.
 */
package com.gp.api.styles.axis;

import com.gp.api.styles.MxTextStyle;
import com.gp.api.styles.format.MxFormatStyle;

/**
 * An axis: its scale bounds (empty: from the data), the format of its labels, the format the data
 * values are read with, and its label text.
 */
public class MxAxisStyle {

	public String scaleMin;

	public String scaleMax;

	public MxFormatStyle labelFormat = new MxFormatStyle();

	public MxFormatStyle parseFormat = new MxFormatStyle();

	public MxTextStyle labelStyle = new MxTextStyle();
}
