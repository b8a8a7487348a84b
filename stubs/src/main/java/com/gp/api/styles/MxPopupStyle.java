/*
 * Stand-in for the WebCharts charting server's API (com.gp.api), which is proprietary and served by
 * no registry. It holds only what WebChartsHelper, WebChartsBuilder's generated page and
 * /factory/util/wcgetimage.jsp use, written from those calls; MxServerComponent draws the charts
 * with JFreeChart.
 */
package com.gp.api.styles;

/**
 * When the popup of a chart element (its row, column and value) shows.
 */
public class MxPopupStyle {

	public static enum Popup { MOUSEOVER, MOUSEDOWN, DISABLED }

	public Popup showOn = Popup.MOUSEOVER;
}
