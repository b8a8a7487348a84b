/*
 * Stand-in for the WebCharts charting server's API (com.gp.api), which is proprietary and served by
 * no registry. It holds only what WebChartsHelper, WebChartsBuilder's generated page and
 * /factory/util/wcgetimage.jsp use, written from those calls; MxServerComponent draws the charts
 * with JFreeChart.
 */
package com.gp.api.styles;

/**
 * Constants shared by the styles.
 */
public class MxStandardConstants {

	/** The frame drawn around a label. */
	public static enum Decoration { NONE, BORDER, DOUBLE, BEVEL, THINROUND, ROUND, SHADOW, ROUNDSHADOW, FRAMEOPENED, FRAMECLOSED, FRAMETOPBOTTOM }
}
