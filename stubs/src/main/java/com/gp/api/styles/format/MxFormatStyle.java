/*
 * Stand-in for the WebCharts charting server's API (com.gp.api), which is proprietary and served by
 * no registry. It holds only what WebChartsHelper, WebChartsBuilder's generated page and
 * /factory/util/wcgetimage.jsp use, written from those calls; MxServerComponent draws the charts
 * with JFreeChart.
 */
package com.gp.api.styles.format;

/**
 * How numbers are written or read: with the style PATTERN, by the decimal pattern given
 * (java.text.DecimalFormat); with no style, by the chart's default.
 */
public class MxFormatStyle {

	public static enum Style { PATTERN }

	public Style style;

	public String pattern;
}
