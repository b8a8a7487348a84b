/*
 * Stand-in for the WebCharts charting server's API (com.gp.api), which is proprietary and served by
 * no registry. It holds only what WebChartsHelper, WebChartsBuilder's generated page and
 * /factory/util/wcgetimage.jsp use, written from those calls; MxServerComponent draws the charts
 * with JFreeChart.
 */
package com.gp.api.styles;

import com.gp.api.styles.chart.MxChartStyle;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The style of a chart or dial, read from and written to XML. The root element <style> names the
 * kind of widget (bar, line, area, step, pyramid, pie, radar or dial); each public field of the
 * style is an attribute (text, true/false, constant) or a child element of the same name (a
 * nested style), e.g.
 * <pre>&lt;style kind="bar" is3D="false"&gt;&lt;title&gt;&lt;text value="Sales"/&gt;&lt;/title&gt;&lt;legend isVisible="true"/&gt;&lt;/style&gt;</pre>
 * A dial is a plain widget style; the other kinds are chart styles (MxChartStyle).
 */
public class MxWidgetStyle {

	public static class Text {
		public String value;
	}

	public static class Title {
		public Text text = new Text();
	}

	public Title title = new Title();

	public MxPopupStyle popup = new MxPopupStyle();

	private String kind;

	/**
	 * Reads a style from its XML text; the second argument is not used. Text that is not a style
	 * throws IllegalArgumentException.
	 */
	public static MxWidgetStyle read(String xml, Object context) {
		return read(new InputSource(new StringReader(xml)));
	}

	/**
	 * Reads a style from a stream of its XML; the second argument is not used.
	 */
	public static MxWidgetStyle read(InputStream in, Object context) {
		return read(new InputSource(in));
	}

	private static MxWidgetStyle read(InputSource source) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
			if (!"style".equals(root.getNodeName()))
				throw new IllegalArgumentException("not a chart style: <" + root.getNodeName() + ">");
			String kind = root.getAttribute("kind");
			MxWidgetStyle style = "dial".equals(kind) ? new MxWidgetStyle() : new MxChartStyle();
			style.kind = kind;
			fill(style, root);
			return style;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot read the chart style: " + e.getMessage(), e);
		}
	}

	/** Sets the public fields of the object from the element's attributes and child elements. */
	private static void fill(Object object, Element element) throws Exception {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Field field = field(object, attributes.item(i).getNodeName());
			if (field != null)
				field.set(object, value(field.getType(), attributes.item(i).getNodeValue()));
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Field field = field(object, child.getNodeName());
			if (field != null && field.get(object) != null)
				fill(field.get(object), (Element) child);
		}
	}

	private static Field field(Object object, String name) {
		try {
			Field field = object.getClass().getField(name);
			return Modifier.isStatic(field.getModifiers()) ? null : field;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private static Object value(Class type, String text) {
		if (type == boolean.class)
			return Boolean.valueOf(text);
		if (type.isEnum())
			return Enum.valueOf(type, text.trim().toUpperCase());
		return text;
	}

	private static boolean isValue(Class type) {
		return type.isPrimitive() || type.isEnum() || type == String.class;
	}

	/**
	 * The style as XML text in the given encoding, with an XML declaration when asked for.
	 */
	public String toXML(String encoding, boolean declaration) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("style");
			if (kind != null && kind.length() > 0)
				root.setAttribute("kind", kind);
			doc.appendChild(root);
			write(this, root);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, encoding);
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void write(Object object, Element element) throws Exception {
		Field[] fields = object.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			Object value = Modifier.isStatic(fields[i].getModifiers()) ? null : fields[i].get(object);
			if (value == null)
				continue;
			if (isValue(fields[i].getType())) {
				element.setAttribute(fields[i].getName(), value.toString());
			} else {
				Element child = element.getOwnerDocument().createElement(fields[i].getName());
				element.appendChild(child);
				write(value, child);
			}
		}
	}
}
