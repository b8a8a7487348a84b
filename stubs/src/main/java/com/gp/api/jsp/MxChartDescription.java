/*
 * Stand-in for the WebCharts charting server's API (com.gp.api), which is proprietary and served by
 * no registry. It holds only what WebChartsHelper, WebChartsBuilder's generated page and
 * /factory/util/wcgetimage.jsp use, written from those calls; MxServerComponent draws the charts
 * with JFreeChart.
 */
package com.gp.api.jsp;

/**
 * What to draw: the image size in pixels, the image type (PNG or JPG; other types are drawn as
 * PNG), the style (MxWidgetStyle XML) and the model (the data as XML: COL elements holding the
 * column labels, then ROW elements holding a row label and the values in attributes col0, col1...).
 */
public class MxChartDescription {

	public int width = 400;

	public int height = 300;

	public String type = "PNG";

	public String style;

	public String model;
}
