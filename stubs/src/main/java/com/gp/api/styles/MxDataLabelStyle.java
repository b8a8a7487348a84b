/*
 * Stand-in for the WebCharts charting server's API (com.gp.api), which is proprietary and served by
 * no registry. It holds only what WebChartsHelper, WebChartsBuilder's generated page and
 * /factory/util/wcgetimage.jsp use, written from those calls; MxServerComponent draws the charts
 * with JFreeChart.
 */
package com.gp.api.styles;

/**
 * The labels written on a chart's elements: none, the value, the row label, the column label, or
 * a pattern in which $(value), $(rowLabel) and $(colLabel) are replaced.
 */
public class MxDataLabelStyle {

	public static enum DataLabels { NONE, VALUE, ROWLABEL, COLUMNLABEL, PATTERN }

	public static enum Placement { OUTSIDE, INSIDE }

	public static class DecorationStyle {
		public MxStandardConstants.Decoration style = MxStandardConstants.Decoration.NONE;
	}

	public static class Pattern {
		public String value;
	}

	public DataLabels style = DataLabels.NONE;

	public Placement placement = Placement.OUTSIDE;

	public boolean isMultiline = false;

	public DecorationStyle decoration = new DecorationStyle();

	public Pattern pattern = new Pattern();
}
