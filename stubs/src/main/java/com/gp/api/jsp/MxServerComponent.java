/*
 * Stand-in for the WebCharts charting server's API (com.gp.api), which is proprietary and served by
 * no registry. It holds only what WebChartsHelper, WebChartsBuilder's generated page and
 * /factory/util/wcgetimage.jsp use, written from those calls; MxServerComponent draws the charts
 * with JFreeChart.
 */
package com.gp.api.jsp;

import com.gp.api.styles.MxDataLabelStyle;
import com.gp.api.styles.MxPopupStyle;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.chart.MxChartStyle;
import com.gp.api.styles.format.MxFormatStyle;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.MeterInterval;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.SpiderWebPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.CategoryStepRenderer;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.Range;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The chart server of a web application. getImageTag draws the chart that a description gives,
 * keeps the image among the last ones drawn (in the servlet context attribute
 * "com.gp.api.jsp.MxServerComponent.images", image name to bytes, which
 * /factory/util/wcgetimage.jsp serves) and returns the HTML that shows it: an img element and, for
 * the elements' click actions and popups, an image map.
 * Label decorations and multi-line data labels are kept in the style but not drawn.
 */
public class MxServerComponent {

	private static final String IMAGES = "com.gp.api.jsp.MxServerComponent.images";

	private static final int KEPT_IMAGES = 200;

	private static final Color[] RANGE_COLORS = { new Color(0x66cc66), new Color(0xeedd55), new Color(0xdd5555), new Color(0x6699dd) };

	private Map images;

	private MxServerComponent(Map images) {
		this.images = images;
	}

	/**
	 * The chart server of the web application whose context is given.
	 */
	public static MxServerComponent getDefaultInstance(ServletContext application) {
		synchronized (MxServerComponent.class) {
			Map images = (Map) application.getAttribute(IMAGES);
			if (images == null) {
				images = Collections.synchronizedMap(new LinkedHashMap() {
					protected boolean removeEldestEntry(Map.Entry eldest) {
						return size() > KEPT_IMAGES;
					}
				});
				application.setAttribute(IMAGES, images);
			}
			return new MxServerComponent(images);
		}
	}

	/** A new description with the default size (400 x 300) and type (PNG). */
	public MxChartDescription newImageSpec() {
		return new MxChartDescription();
	}

	/**
	 * Draws the chart and returns the HTML that shows it; the image's URL is the prefix followed by
	 * the image's name.
	 */
	public String getImageTag(MxChartDescription description, String imageUrlPrefix) {
		MxWidgetStyle style = description.style == null ? new MxChartStyle() : MxWidgetStyle.read(description.style, null);
		String kind = description.style == null ? "bar" : parse(description.style).getAttribute("kind");
		Element model = parse(description.model == null ? "<XML/>" : description.model);
		MxChartStyle chartStyle = style instanceof MxChartStyle ? (MxChartStyle) style : null;
		MxAxisStyle values = chartStyle == null ? null : chartStyle.yAxis;
		NumberFormat parseFormat = values == null ? null : format(values.parseFormat);
		NumberFormat valueFormat = values == null ? null : format(values.labelFormat);
		if (valueFormat == null)
			valueFormat = NumberFormat.getNumberInstance();

		// the model: the column labels, then the rows with their labels and values
		List colLabels = new ArrayList();
		List rowLabels = new ArrayList();
		List rows = new ArrayList();
		for (Node n = model.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("COL".equals(n.getNodeName()))
				colLabels.add(n.getTextContent().trim());
			else if ("ROW".equals(n.getNodeName()))
				rows.add(n);
		}
		List rowValues = new ArrayList();
		for (int r = 0; r < rows.size(); r++) {
			Element row = (Element) rows.get(r);
			rowLabels.add(row.getTextContent().trim());
			Double[] v = new Double[colLabels.size()];
			for (int c = 0; c < v.length; c++)
				v[c] = number(row.getAttribute("col" + c), parseFormat);
			rowValues.add(v);
		}
		String title = style.title.text.value == null || style.title.text.value.length() == 0 ? null : style.title.text.value;
		boolean legend = chartStyle != null && chartStyle.legend.isVisible;

		JFreeChart chart;
		if ("dial".equals(kind)) {
			chart = dial(title, colLabels, rowValues);
		} else if ("pie".equals(kind)) {
			DefaultPieDataset pie = new DefaultPieDataset();
			Double[] v = rowValues.isEmpty() ? new Double[0] : (Double[]) rowValues.get(0);
			for (int c = 0; c < v.length; c++)
				pie.setValue(unique(colLabels, c), v[c]);
			chart = ChartFactory.createPieChart(title, pie, legend, false, false);
			PiePlot plot = (PiePlot) chart.getPlot();
			plot.setShadowPaint(chartStyle.is3D ? Color.gray : null);
			MxDataLabelStyle labels = chartStyle.dataLabels;
			plot.setLabelGenerator(labels.style == MxDataLabelStyle.DataLabels.NONE ? null
					: new StandardPieSectionLabelGenerator(labelPattern(labels, quote(rowLabels.isEmpty() ? "" : (String) rowLabels.get(0)), "{0}", "{1}"), valueFormat, NumberFormat.getPercentInstance()));
		} else {
			DefaultCategoryDataset dataset = new DefaultCategoryDataset();
			for (int r = 0; r < rowValues.size(); r++) {
				Double[] v = (Double[]) rowValues.get(r);
				for (int c = 0; c < v.length; c++)
					dataset.addValue(v[c], unique(rowLabels, r), unique(colLabels, c));
			}
			PlotOrientation orientation = "pyramid".equals(kind) ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL;
			if ("radar".equals(kind)) {
				chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, new SpiderWebPlot(dataset), legend);
				ChartFactory.getChartTheme().apply(chart);
			} else if ("line".equals(kind) || "step".equals(kind)) {
				chart = ChartFactory.createLineChart(title, null, null, dataset, orientation, legend, false, false);
				if ("step".equals(kind))
					chart.getCategoryPlot().setRenderer(new CategoryStepRenderer());
			} else if ("area".equals(kind)) {
				chart = ChartFactory.createAreaChart(title, null, null, dataset, orientation, legend, false, false);
			} else {
				chart = ChartFactory.createBarChart(title, null, null, dataset, orientation, legend, false, false);
			}
			if (chart.getPlot() instanceof CategoryPlot)
				setUpCategoryPlot(chart.getCategoryPlot(), chartStyle, valueFormat);
		}
		chart.setBackgroundPaint(Color.white);

		// the image
		boolean jpeg = "JPG".equalsIgnoreCase(description.type) || "JPEG".equalsIgnoreCase(description.type);
		ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
		BufferedImage image = chart.createBufferedImage(description.width, description.height, BufferedImage.TYPE_INT_RGB, info);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, jpeg ? "jpg" : "png", bytes);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		String id = UUID.randomUUID().toString().replace("-", "");
		String name = id + (jpeg ? ".jpg" : ".png");
		images.put(name, bytes.toByteArray());

		// the image map: a click action and a popup for each element
		String action = chartStyle == null ? null : chartStyle.elements.action;
		MxPopupStyle.Popup popup = style.popup.showOn;
		StringBuffer map = new StringBuffer();
		for (Iterator i = info.getEntityCollection().iterator(); i.hasNext();) {
			ChartEntity entity = (ChartEntity) i.next();
			int r, c;
			if (entity instanceof CategoryItemEntity) {
				CategoryItemEntity item = (CategoryItemEntity) entity;
				r = item.getDataset().getRowIndex(item.getRowKey());
				c = item.getDataset().getColumnIndex(item.getColumnKey());
			} else if (entity instanceof PieSectionEntity) {
				r = 0;
				c = ((PieSectionEntity) entity).getSectionIndex();
			} else {
				continue;
			}
			String rowLabel = (String) rowLabels.get(r);
			String colLabel = (String) colLabels.get(c);
			Double value = ((Double[]) rowValues.get(r))[c];
			String valueText = value == null ? "" : valueFormat.format(value);
			String tip = rowLabel.length() == 0 ? colLabel + ": " + valueText : rowLabel + ", " + colLabel + ": " + valueText;
			if (action == null && popup == MxPopupStyle.Popup.DISABLED)
				continue;
			map.append("<area shape=\"").append(entity.getShapeType()).append("\" coords=\"").append(entity.getShapeCoords()).append('"');
			if (action != null) {
				String href = action;
				String[][] macros = { { "rowIndex", String.valueOf(r) }, { "colIndex", String.valueOf(c) }, { "rowLabel", rowLabel },
						{ "colLabel", colLabel }, { "value", ((Element) rows.get(r)).getAttribute("col" + c) }, { "valueTitle", valueText } };
				for (int m = 0; m < macros.length; m++)
					href = href.replace("$(" + macros[m][0] + ")", macros[m][1]);
				map.append(" href=\"").append(html(href)).append('"');
			}
			if (popup == MxPopupStyle.Popup.MOUSEOVER)
				map.append(" title=\"").append(html(tip)).append('"');
			else if (popup == MxPopupStyle.Popup.MOUSEDOWN)
				map.append(" onmousedown=\"").append(html("alert('" + tip.replace("\\", "\\\\").replace("'", "\\'") + "')")).append('"');
			map.append(" alt=\"").append(html(tip)).append("\"/>");
		}
		StringBuffer tag = new StringBuffer("<img src=\"").append(html(imageUrlPrefix + name)).append("\" width=\"").append(description.width)
				.append("\" height=\"").append(description.height).append("\" border=\"0\" alt=\"").append(title == null ? "" : html(title)).append('"');
		if (map.length() > 0)
			tag.append(" usemap=\"#wc").append(id).append("\"/><map name=\"wc").append(id).append("\">").append(map).append("</map>");
		else
			tag.append("/>");
		return tag.toString();
	}

	/** A dial: the value in col0 of the first row, the upper limit in its col1 (default 100), the ranges' labels in the COL elements and their shares (percent of the scale) in the second row. */
	private static JFreeChart dial(String title, List colLabels, List rowValues) {
		Double[] first = rowValues.isEmpty() ? new Double[0] : (Double[]) rowValues.get(0);
		double value = first.length > 0 && first[0] != null ? first[0].doubleValue() : 0;
		double upper = first.length > 1 && first[1] != null && first[1].doubleValue() > 0 ? first[1].doubleValue() : 100;
		MeterPlot plot = new MeterPlot(new DefaultValueDataset(value));
		plot.setRange(new Range(0, upper));
		plot.setUnits("");
		Double[] shares = rowValues.size() > 1 ? (Double[]) rowValues.get(1) : new Double[0];
		double low = 0;
		for (int i = 0; i < shares.length; i++) {
			if (shares[i] == null)
				continue;
			double high = Math.min(upper, low + upper * shares[i].doubleValue() / 100);
			plot.addInterval(new MeterInterval((String) colLabels.get(i), new Range(low, high), null, null, RANGE_COLORS[i % RANGE_COLORS.length]));
			low = high;
		}
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
		ChartFactory.getChartTheme().apply(chart);
		return chart;
	}

	/** The axes, the 3D look (a shadow) and the data labels of a chart with a category plot. */
	private static void setUpCategoryPlot(CategoryPlot plot, MxChartStyle style, NumberFormat valueFormat) {
		CategoryItemRenderer renderer = plot.getRenderer();
		if (renderer instanceof BarRenderer)
			((BarRenderer) renderer).setShadowVisible(style.is3D);
		NumberAxis axis = (NumberAxis) plot.getRangeAxis();
		Double min = number(style.yAxis.scaleMin, null);
		Double max = number(style.yAxis.scaleMax, null);
		if (min != null)
			axis.setLowerBound(min.doubleValue());
		if (max != null)
			axis.setUpperBound(max.doubleValue());
		NumberFormat labelFormat = format(style.yAxis.labelFormat);
		if (labelFormat != null)
			axis.setNumberFormatOverride(labelFormat);
		plot.getDomainAxis().setMaximumCategoryLabelLines(style.xAxis.labelStyle.isMultiline ? 3 : 1);
		MxDataLabelStyle labels = style.dataLabels;
		if (labels.style != MxDataLabelStyle.DataLabels.NONE) {
			renderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator(labelPattern(labels, "{0}", "{1}", "{2}"), valueFormat));
			renderer.setDefaultItemLabelsVisible(true);
			if (labels.placement == MxDataLabelStyle.Placement.INSIDE)
				renderer.setDefaultPositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.CENTER, TextAnchor.CENTER));
		}
	}

	/** The label generator's pattern for the data label style, given the tokens of the row label, the column label and the value. */
	private static String labelPattern(MxDataLabelStyle labels, String rowLabel, String colLabel, String value) {
		switch (labels.style) {
			case ROWLABEL:
				return rowLabel;
			case COLUMNLABEL:
				return colLabel;
			case PATTERN:
				String p = quote(labels.pattern.value == null ? "" : labels.pattern.value);
				return p.replace("$(rowLabel)", rowLabel).replace("$(colLabel)", colLabel).replace("$(value)", value);
			default:
				return value;
		}
	}

	/** Text quoted for a java.text.MessageFormat pattern. */
	private static String quote(String text) {
		return text.replace("'", "''").replace("{", "'{'");
	}

	/** The i-th label, made distinct from the labels before it (the data set's keys must be). */
	private static String unique(List labels, int i) {
		String label = (String) labels.get(i);
		if (label.length() == 0 || labels.subList(0, i).contains(label))
			label = label + " #" + (i + 1);
		return label;
	}

	private static NumberFormat format(MxFormatStyle format) {
		if (format.style != MxFormatStyle.Style.PATTERN || format.pattern == null || format.pattern.length() == 0)
			return null;
		return new DecimalFormat(format.pattern);
	}

	private static Double number(String text, NumberFormat format) {
		if (text == null || text.trim().length() == 0)
			return null;
		try {
			return Double.valueOf(format == null ? Double.parseDouble(text.trim()) : format.parse(text.trim()).doubleValue());
		} catch (Exception e) {
			return null;
		}
	}

	private static Element parse(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("not XML: " + e.getMessage(), e);
		}
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
