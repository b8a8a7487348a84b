package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.WebChartsBuilder;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;
import com.gp.api.jsp.MxChartDescription;
import com.gp.api.jsp.MxServerComponent;
import com.gp.api.styles.MxPopupStyle;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.chart.MxChartStyle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This is a helper class for operations relating to the web charts builder.
 */
public class WebChartsHelper extends BuilderHelper {

	public WebChartsHelper()
	{
		super();
	}
	
	// Builder property values
	static Properties chartprops = null;
	String	name;
	String	charttype;
	String	chartstyle;
	boolean customstyle;
	String  dialvalue;
	String  dialupperlimit;
	com.valvatia.util.IXml dialranges;
	com.valvatia.util.IXml  chartdata;
	String	charttitle;
	String	imagetype;
	Object	chartwidth;
	Object	chartheight;
	String	is3d;
	String	hasaction;
	String	actiontype;
	String	javascript;
	String	webappaction;
	boolean excludebadcolumns;
	com.valvatia.util.IXml  axistable;
	String	haslegend;
	String	popup;
	String	datasourceformat;
	String  xaxistag;
	String	yaxistag;
	String	columnlisttype;
	com.valvatia.util.IXml	columnlist;
	String	labelplacement;
	String	labelstyle;
	String	labelmultiline;
	String	labeldecoration;
	String	labelpattern;
	String logdata;
	String localizedresource;
	String localizedprefix;
	// old style inputs
	String stylesource;
	String styledata;
	String stylevariable;
	String columnstoinclude;
	String columnstoskip;

	/**
	 * This helper method retrieves all of the properties of the given
	 * WebApp Access object and populates the local member variables.
	 * 
	 * @param webAppAccess	Required: The instance of the calling WebAppAccess object
	 */
	private void getHelperProperties(WebAppAccess webAppAccess)
	{
		name = (String)getProperty(webAppAccess, "Name");
		Object o = getIndirectValue(webAppAccess, "ChartStyle");
		chartstyle = (o!=null ? o.toString() : null);
		// Boolean.valueOf is true only for "true", ignoring case. A null or other value gives
		// false.
		customstyle = Boolean.valueOf((String)getProperty(webAppAccess, "CustomStyle")).booleanValue();
		dialvalue = (String)getIndirectValue(webAppAccess, "DialValue");
		dialupperlimit = (String)getIndirectValue(webAppAccess, "DialUpperLimit");
		dialranges = (com.valvatia.util.IXml)getProperty(webAppAccess, "DialRanges");
		charttitle = (String)getIndirectValue(webAppAccess, "ChartTitle");
		imagetype = (String)getProperty(webAppAccess, "ImageType");
		is3d = (String)getProperty(webAppAccess, "Is3D");
		hasaction = (String)getProperty(webAppAccess, "HasAction");
		actiontype = (String)getProperty(webAppAccess, "ActionType");
		javascript = (String)getIndirectValue(webAppAccess, "JavaScriptAction");
		webappaction = (String)getProperty(webAppAccess, "WebAppAction");
		haslegend = (String)getProperty(webAppAccess, "HasLegend");
		popup = (String)getProperty(webAppAccess, "Popup");
		xaxistag = (String)getIndirectValue(webAppAccess, "XAxisTag");
		columnlisttype = (String)getProperty(webAppAccess, "ColumnListType");
		columnlist = (com.valvatia.util.IXml)getProperty(webAppAccess, "ColumnList");
		chartwidth = getIndirectValue(webAppAccess, "ChartWidth");
		chartheight = getIndirectValue(webAppAccess, "ChartHeight");
		charttype = (String)getProperty(webAppAccess, "ChartType");
		chartdata = (com.valvatia.util.IXml)getIndirectValue(webAppAccess, "ChartData");
		axistable = (com.valvatia.util.IXml)getProperty(webAppAccess, "AxisTable");
		datasourceformat = (String)getProperty(webAppAccess, "DataSourceFormat");
		labelplacement = (String)getProperty(webAppAccess, "LabelPlacement");
		labelstyle = (String)getProperty(webAppAccess, "LabelStyle");
		labelmultiline = (String)getProperty(webAppAccess, "LabelMultiline");
		labeldecoration = (String)getProperty(webAppAccess, "LabelDecoration");
		labelpattern = (String)getIndirectValue(webAppAccess, "LabelPattern");
		logdata = (String)getProperty(webAppAccess, "LogData");
		localizedresource = (String)getProperty(webAppAccess, "LocalizedResource");
		localizedprefix = (String)getProperty(webAppAccess, "LocalizedPrefix");
		stylesource = (String)getProperty(webAppAccess, "StyleSource");
		styledata = (String)getProperty(webAppAccess, "StyleData");
		stylevariable = (String)getProperty(webAppAccess, "StyleVariable");
		columnstoinclude = (String)getIndirectValue(webAppAccess, "ColumnsToInclude");
		columnstoskip = (String)getIndirectValue(webAppAccess, "ColumnsToSkip");
		excludebadcolumns = Boolean.valueOf((String)getProperty(webAppAccess, "ExcludeBadColumns")).booleanValue();
	}

	/**
	 * This helper method retrieves the supplied int value as an integer
	 * @param val The object to attempt to turn into an integer
	 * @return The integer value of the supplied object, or -1 if none is defined.
	 */
	private int getAsInteger(Object val)
	{
		// -1 means "not set or not parseable". Callers apply a size only when it is above zero.
		int v = -1;
		if (val==null)
			return v;
		String s = "";
		if (val instanceof com.valvatia.util.IXml)
			s = ((com.valvatia.util.IXml)val).getText();
		else
			s = val.toString();
		if (s != null)
			s = s.trim();
		try
		{
			// Parsing is tried three ways and stops at the first one that gives a value other than
			// -1. The first is a plain integer. The second is a double truncated toward zero, so
			// "12.7" gives 12. The third is the locale's number format, which reads a leading
			// number, so "300px" gives 300.
			v = java.lang.Integer.valueOf(s).intValue();
		} catch (Exception e) {}
		if (v == -1)
		{
			try
			{
				v = java.lang.Double.valueOf(s).intValue();
			} catch (Exception e) {}
		}
		if (v == -1)
		{
			// A null locale is passed straight to the selector. In an English locale, "1,200"
			// parses to 1200 here.
			java.util.Locale locale = com.valvatia.util.locale.LocaleSelector.getLocale(null);
			java.text.NumberFormat format = java.text.NumberFormat.getNumberInstance(locale);
			try 
			{
				java.lang.Number number = format.parse(s);
				if (number != null)
					v = number.intValue();
			} catch (java.text.ParseException e) {}
		}
		return v;
	}
	
	/**
	 * This method actually creates the MxServerComponent-based object that represents a chart.  This chart
	 * object can be returned from a method call, and will be rendered to a image within the response stream.
	 * 
	 * @param webAppAccess Required: The instance of the calling WebAppAccess object
	 * @param serverComponent Required:  The instance of the server component object made available to callers by the 
	 *                       web charts service
	 */
	public Object generateChart(WebAppAccess webAppAccess, MxServerComponent serverComponent) throws java.io.FileNotFoundException
	{
		// All builder values are reloaded on every call, so each chart reflects the current
		// property values.
		getHelperProperties(webAppAccess);
		
		// get the chart style
		String filepath = null;
		com.valvatia.util.IXml styleXml = null;
		
		if (customstyle && (chartstyle != null))
		{
			try
			{
				styleXml = com.valvatia.util.XmlUtil.parseXml(chartstyle);
			} catch (java.io.IOException e)
			{				
				filepath = chartstyle;
			}
		} else if (charttype != null)
			filepath = getFilePathForStyle(charttype);
		
		// set the chart height, width, scale
		MxChartDescription chart = serverComponent.newImageSpec();

		int w, h;		
		w = getAsInteger(chartwidth);
		h = getAsInteger(chartheight);
		if (w > 0)
			chart.width = w;
		if (h > 0)
		{
			// Height is capped at 2000. Width has no cap.
			if (h > 2000)
				h = 2000;
			chart.height = h;
		}

		// Handle image type setting
		if ((imagetype!=null) && (imagetype.length()>0) && !"style".equals(imagetype))
			chart.type = imagetype;
		
		MxWidgetStyle widgetStyle = null;
		// Style precedence: parsed custom XML first, then the style file, then the old-style
		// inputs.
		if (styleXml != null)
		{
			// from the new style settings!
			widgetStyle = MxWidgetStyle.read(styleXml.toString(), null);
		}
		else if (filepath != null)
		{
			// from the style file
			java.io.InputStream chartInput = null;
			try
			{
				// A missing style file here throws FileNotFoundException out of generateChart. The
				// old-style path below swallows it instead.
				chartInput = new java.io.FileInputStream(
					new java.io.File(com.valvatia.BSConfig.getHtmlRootDir() + filepath));
				widgetStyle = MxWidgetStyle.read(chartInput, null);
			}
			finally 
			{
				if (chartInput != null)
				{
					try
					{
						chartInput.close();
					}
					catch (Exception e)
					{
						com.valvatia.appserver.logmanager.LogEvent.writeLogEntryMsgWithThrowable(
							Severity.ERROR, 
							Component.MODEL,
							Messages.getString("WebChartsHelper.cannot_close_stream"), e); //$NON-NLS-1$
					}		
				}
			}
		}
		// Backwards compatability		
		if (widgetStyle == null)
			widgetStyle = handleOldStyleInputs(webAppAccess);

		MxChartStyle chartStyle = null;
		// 3D, legend and click action apply only to chart styles. Title, popup, axes and data
		// labels apply to any widget style.
		if (widgetStyle instanceof MxChartStyle)
			chartStyle = (MxChartStyle)widgetStyle;
				
		if (chartStyle != null)
		{
			// 3D, if set explicitly
			if ("true".equals(is3d) || "false".equals(is3d))
				chartStyle.is3D = "true".equals(is3d);
	
			// Legend, if set explicitly
			if ("true".equals(haslegend) || "false".equals(haslegend))
				chartStyle.legend.isVisible = "true".equals(haslegend);
	
			// set the click action
			addClickAction(webAppAccess, chartStyle);
		}
				
		if (widgetStyle != null)
		{
			// Add the chart title
			if ((charttitle!=null) && (charttitle.length()>0))
				widgetStyle.title.text.value = charttitle;

			// Add the popup
			if ("mouseover".equals(popup))
				widgetStyle.popup.showOn = MxPopupStyle.Popup.MOUSEOVER;
			else if ("mousedown".equals(popup))
				widgetStyle.popup.showOn = MxPopupStyle.Popup.MOUSEDOWN;
			else if ("disabled".equals(popup))
				widgetStyle.popup.showOn = MxPopupStyle.Popup.DISABLED;
		}
		
		addAxesToInputTable(webAppAccess, widgetStyle);
		addDataLabelSettings(webAppAccess, widgetStyle);

		com.valvatia.util.IXml transformeddata = null;
		// A null data source becomes an empty element in rowsetrow format, so the transform runs
		// over no rows and yields an empty model.
		if (chartdata == null)
		{
			transformeddata = com.valvatia.util.XmlUtil.create("empty");
			datasourceformat = "rowsetrow";
		}
		else
		{
			transformeddata = chartdata;
		}
		
		// Dial charts ignore the chart data entirely and build their model from the dial
		// properties.
		if ("dial".equals(charttype))
			transformeddata = getDialModel(webAppAccess);
		else if ((transformeddata != null) && (datasourceformat != null) && (datasourceformat.length() > 0))
			transformeddata = transformData(webAppAccess, transformeddata);
		
		if ((logdata != null) && logdata.equals("true"))
		{
			com.valvatia.appserver.log4j.LogCategory info = com.valvatia.appserver.log4j.LogCategory.getInfoLevelInstance("valvatia.system.debugTracing");
			if (info != null)
				info.info("Chart Data:\n" + ((transformeddata!=null) ? transformeddata.toString() : "null"));
		}

		// The style is serialized as UTF-8 XML, and the data model as its XML string.
		if (widgetStyle != null)
			chart.style = widgetStyle.toXML("UTF-8", true);
		try
		{
			if (transformeddata != null)	
				chart.model = transformeddata.toString();
		} catch (java.lang.NullPointerException e)
		{
			// ignored
		}
		return chart;
	}

	/**
	 * A "variable" style source reads style XML from the named variable. Any other source reads
	 * the styledata file under the HTML root. Null is returned when neither yields a style.
	 */
	private MxWidgetStyle handleOldStyleInputs(WebAppAccess webAppAccess)
	{
		// from Old Style
		MxWidgetStyle widgetStyle = null;
		if ((stylesource != null) && (stylesource.equals("variable")))
		{
			Variable var = webAppAccess.getVariables().getVariable(stylevariable);
			if (var!=null)
			{
				widgetStyle = MxWidgetStyle.read(var.getValue().toString(), null);
			}
		}
		else
		{
			java.io.InputStream chartInput = null;
			try
			{
				chartInput = new java.io.FileInputStream(new java.io.File(com.valvatia.BSConfig.getHtmlRootDir() + styledata));
				widgetStyle = MxWidgetStyle.read(chartInput, null);
			} catch (java.io.FileNotFoundException e) {
			} finally
			{
				if (chartInput != null)
				{
					try
					{
						chartInput.close();
					}
					catch (Exception e)
					{
						com.valvatia.appserver.logmanager.LogEvent.writeLogEntryMsgWithThrowable(
							Severity.ERROR, 
							Component.MODEL,
							Messages.getString("WebChartsHelper.cannot_close_stream"), e); //$NON-NLS-1$
					}		
				}			
			}
		}
		return widgetStyle;
	} 
	
	/**
	 * This method gets the default file path for each of the default charts, as setup in the
	 * factory/samples/WebCharts/charttypes.properties file under the home directory.
	 * 
	 * @param type The chart type to get the file path for
	 * @return The file path, or null if not found.
	 */
    public static synchronized String getFilePathForStyle(String type)
    {
        // The properties are loaded once per class and shared. The object is assigned before
        // loading, so a failed load leaves it empty and it is not retried.
        if (chartprops == null)
        {
            chartprops = new java.util.Properties();
            java.io.InputStream chartInput = null;
            try
            {               
                String proppath = com.valvatia.BSConfig.getHomedir() + "/factory/samples/WebCharts/charttypes.properties";
                java.io.File file = new java.io.File(proppath);
                
                chartInput = new java.io.FileInputStream(file);
                chartprops.load(chartInput);
            }
            catch (Exception e)
            {
            }
            finally
            {
				if (chartInput != null)
				{
					try
					{
						chartInput.close();
					}
					catch (Exception e)
					{
						com.valvatia.appserver.logmanager.LogEvent.writeLogEntryMsgWithThrowable(
							Severity.ERROR, 
							Component.MODEL,
							Messages.getString("WebChartsHelper.cannot_close_stream"), e); //$NON-NLS-1$
					}		
				}
            }
        }
        
        if (chartprops != null)
        {
            String propname = "com.valvatia.webcharts."+type+".file";
            // The key is lowercased, so keys in the properties file must be lowercase. For
            // example, type "Bar" looks up "com.valvatia.webcharts.bar.file".
            String path = chartprops.getProperty(propname.toLowerCase());
            if (path != null)
            {
            	// A leading separator is added so the path can be appended to the HTML root
            	// directory. For example, "styles/bar.xml" becomes "/styles/bar.xml".
            	if (!path.startsWith("/") && !path.startsWith("\\"))
            		return "/" + path;
            	return path;
            }
        }
        return null;
    }
	
	/**
	 * This method builds the data model XML for a dial chart from the dial value, the upper
	 * limit and the dial ranges, localizing the range labels if a localized resource is set.
	 */    
    private IXml getDialModel(WebAppAccess webAppAccess)
    {
        // The dial model puts the COL labels first. It then has one ROW with the dial value in
        // col0, the upper limit in col1 and "0" in col2 onward. A second ROW holds each range's
        // DialRange_n value.
        com.valvatia.util.IXml model = com.valvatia.util.XmlUtil.create("XML");
        model.setAttribute("type", "default");
		com.valvatia.util.IXml row1 = model.addChildElement("ROW");
		// Missing dial values default to "0" so the attributes are always present.
		if (dialvalue == null)
			dialvalue = "0";
		if (dialupperlimit == null)
			dialupperlimit = "0";

		row1.setAttribute("col0", dialvalue);
		if (dialranges != null)
		{
			List ranges = dialranges.getChildren();

			// This row is created only when ranges exist. With three ranges it gets col0..col2
			// from DialRange_0..DialRange_2.
			com.valvatia.util.IXml row2 = model.addChildElement("ROW"); // used for percentages

		    int count = 0;
			Iterator it = ranges.iterator();
			while (it.hasNext())
			{
				com.valvatia.util.IXml n = (com.valvatia.util.IXml) it.next();
				com.valvatia.util.IXml col = com.valvatia.util.XmlUtil.create("COL");
				String label = n.getText("label");
				String labellookup = label;

				// Any lookup failure leaves the range label unlocalized. The prefix is prepended
				// before the name is made XML-safe.
				if ( (localizedresource != null) && (localizedresource.length() >= 0) )
				{
					try
					{
						Variable resvar = webAppAccess.getVariables().getVariable(localizedresource);
						if (resvar != null)
						{
							com.valvatia.util.IXml localdata = (com.valvatia.util.IXml)resvar.getValue();
							if (localdata != null)
							{
								if ( (localizedprefix != null) && (localizedprefix.length() > 0) )
									labellookup = localizedprefix+label;	
								String key = com.valvatia.util.StringUtil.getSafeXMLName(labellookup);
								if (key != null)
								{
									com.valvatia.util.IXml x = localdata.findElement(key);
									if (x != null)
										label = x.getText();
								}
							}
						}
					} catch (Exception e)
					{
						// just go with original
					}
				}

		        col.setText(label);
				// Inserting before row1 keeps every range label ahead of both ROW elements, in
				// range order.
				model.insertBefore(col, row1);
		        if (count == 1) // upper limit col
					row1.setAttribute("col" + count, dialupperlimit);
		        else if (count > 1)
		            row1.setAttribute("col" + count, "0"); //$NON-NLS-1$
				String percent = (String)getIndirectValue(webAppAccess, "DialRange_" + count);
				row2.setAttribute("col" + (count++), percent);
			}
		}
		else
		{
			com.valvatia.util.IXml col = com.valvatia.util.XmlUtil.create("COL");
			col.setText("empty");
			model.insertBefore(col, row1);
		}
		return model;
    }    

	/**
	 * This method will add a click action to the chart, depending on the type of action selected.
	 * The default calls the chart's OnClick JavaScript method, but they can also select a
	 * JavaScript action, or a WebApp action.
	 */
	private void addClickAction(WebAppAccess webAppAccess, MxChartStyle chartStyle)
	{
		// Do the click action
		if (hasaction.equals("true")) //$NON-NLS-1$
		{
			if (("JavaScript").equals(actiontype)) //$NON-NLS-1$
				chartStyle.elements.action = createJavaScript(webAppAccess);
			else if (("WebAppAction").equals(actiontype)) //$NON-NLS-1$
				chartStyle.elements.action = createWebAppActionURL(webAppAccess);
			else
				chartStyle.elements.action = createActionURL(webAppAccess);
		}		
	}
	
	/**
	 * This method prefixes the user-defined JavaScript with "javascript:" so it can be used as the click action.
	 */
	private String createJavaScript(WebAppAccess webAppAccess)
	{
		return "javascript:" + javascript;
	}
		
	/**
	 * The target of the click action that createWebAppActionURL makes: the clicked row and
	 * column (request inputs rowLabel, rowIndex, colLabel and colIndex) are stored in the XML
	 * variable named by the input varName, then the action named by actionName runs.
	 */
	public Object callWebAppMethod(WebAppAccess webAppAccess)
	{
		com.valvatia.webapp.RequestInputs inputs = webAppAccess.getRequestInputs();
		String varName = inputs.getInputValue("varName");
		IXml values = webAppAccess.getVariables().getXml(varName);
		String[] names = { "rowLabel", "rowIndex", "colLabel", "colIndex" };
		for (int i = 0; i < names.length; i++)
			values.setText(names[i], inputs.getInputValue(names[i]));
		webAppAccess.getVariables().setXml(varName, values);
		return webAppAccess.processAction(inputs.getInputValue("actionName"));
	}

	/**
	 * This method creates the action URL that calls callWebAppMethod with the selected
	 * WebApp action and the clicked chart values.
	 */
	private String createWebAppActionURL(WebAppAccess webAppAccess)
	{	
		String methodWrapper = name + "builderHelper" + "." + "callWebAppMethod";
		
		String url;
		String args[] = new String[]
		{
			"varName", name + "ClickValues",
			"actionName", webappaction,
			"colLabel", "$(colLabel)",
			"colIndex", "$(colIndex)",
			"rowLabel", "$(rowLabel)",
			"rowIndex", "$(rowIndex)"			
		};

		// The action URL encoder escapes the $(...) chart macros. The replacements below restore
		// them in both fully and partly encoded forms so the chart can substitute the clicked
		// values.
		url = com.valvatia.webapp.JSPSupport.getActionURL(webAppAccess, methodWrapper, args);
		
		// replace the escaped sequences
		url = com.valvatia.util.StringUtil.replace(url, "%24%28rowIndex%29", "$(rowIndex)");
		url = com.valvatia.util.StringUtil.replace(url, "%24%28colIndex%29", "$(colIndex)");
		url = com.valvatia.util.StringUtil.replace(url, "%24%28rowLabel%29", "$(rowLabel)");
		url = com.valvatia.util.StringUtil.replace(url, "%24%28colLabel%29", "$(colLabel)");
		
		// These are both supported
		url = com.valvatia.util.StringUtil.replace(url, "%24(rowIndex)", "$(rowIndex)");
		url = com.valvatia.util.StringUtil.replace(url, "%24(colIndex)", "$(colIndex)");
		url = com.valvatia.util.StringUtil.replace(url, "%24(rowLabel)", "$(rowLabel)");
		url = com.valvatia.util.StringUtil.replace(url, "%24(colLabel)", "$(colLabel)");
				
		return url;
	}
	
	/**
	 * This method creates a javascript: URL that calls the chart's OnClick
	 * method with the chart macros as arguments.
	 */
	private String createActionURL(WebAppAccess webAppAccess)
	{
		StringBuffer url = new StringBuffer();	
		// For name "Chart" this yields "javascript:ChartOnClick( '$(m1)', '$(m2)')", with one
		// quoted macro per entry of webChartMacros except rowData.
		url.append("javascript:").append(name).append("OnClick(");
		for (int i = 0; i < WebChartsBuilder.webChartMacros.length; i++) {
			String macro = WebChartsBuilder.webChartMacros[i];
			// rowData is not passed to the JavaScript method
			if (!"rowData".equals(macro))
			{
				url.append(" '$(").append(macro).append(")'");
				if (i < WebChartsBuilder.webChartMacros.length - 1)
					url.append(", ");
			}
		}
		url.append(")");
		return url.toString();
	}

	 /**
	  * Applies the settings from the axis table to the matching axis fields of the style.
	  */
	 private void addAxesToInputTable(WebAppAccess webAppAccess, MxWidgetStyle widgetStyle)
	 {
		// No data!
		if (axistable == null)
			return;
		
		try
		{
			// Indirect axis values must be copied into the axis table first, because
			// addAxisSettings reads them back from the table's Input elements.
			getIndirectAxisSettings(webAppAccess);
			Class css = widgetStyle.getClass();
			// Only public fields are mapped, so an Axis entry takes effect only if it matches a
			// public field name of the style class.
			java.lang.reflect.Field[] fields = css.getFields();
			Map fieldMap = new HashMap();
			for (int i = 0; i < fields.length; i++)
				fieldMap.put(fields[i].getName(), fields[i]);
			List inputs = axistable.getChildren("Input");
			Iterator it = inputs.iterator();
			while (it.hasNext())
			{
				com.valvatia.util.IXml input = (com.valvatia.util.IXml)it.next();
				String axisname = input.getText("Axis");

				try
				{
					// A failure on one axis is logged, and the remaining axes are still applied.
					java.lang.reflect.Field field = (java.lang.reflect.Field)fieldMap.get(axisname);

					if (field != null)
					{
						Object o = field.get(widgetStyle);
						if (o instanceof com.gp.api.styles.axis.MxAxisStyle)
						{
							com.gp.api.styles.axis.MxAxisStyle axis = (com.gp.api.styles.axis.MxAxisStyle)o;
							if (axis != null)
								addAxisSettings(axis, input);
							continue;
						}
						if (o instanceof com.gp.api.styles.chart.MxGanttStyle.GanttXAxisStyle)
						{
							com.gp.api.styles.chart.MxGanttStyle.GanttXAxisStyle axis = (com.gp.api.styles.chart.MxGanttStyle.GanttXAxisStyle)o;
							if (axis != null)
							{
								addTextSettings(axis, input);
								String formatpattern = input.getText("FormatPattern");
								if ( (formatpattern != null) && (formatpattern.length() > 0) )
								{
									axis.labelFormat.pattern = formatpattern;
									axis.labelFormat.style = com.gp.api.styles.format.MxFormatStyle.Style.PATTERN;
								}
							}
							continue;
						}
						if (o instanceof com.gp.api.styles.chart.MxGanttStyle.GanttYAxisStyle)
						{
							com.gp.api.styles.chart.MxGanttStyle.GanttYAxisStyle axis = (com.gp.api.styles.chart.MxGanttStyle.GanttYAxisStyle)o;
							if (axis != null)
								addTextSettings(axis, input);						
							continue;
						}

					}
				} catch (Exception e)
				{
					com.valvatia.appserver.logmanager.LogEvent.writeLogEntryMsgWithThrowable(
						Severity.WARNING, 
						Component.MODEL,
						com.valvatia.util.StringUtil.printf(Messages.getString("WebChartsHelper.3"), axisname), e); //$NON-NLS-1$
				}
			}
		} catch (Exception e)
		{
			// ignored
		}
	 }
	 
	 private void addTextSettings(com.gp.api.styles.MxTextStyle textStyle, com.valvatia.util.IXml values)
	 {
		String multiline = values.getText("MultiLine");

		if ( (multiline != null) && (multiline.length() > 0) )
		{
			if ("true".equals(multiline))
				textStyle.isMultiline = true;
			else if ("false".equals(multiline))
				textStyle.isMultiline = false;
		}
	 }
	 
	 private void addAxisSettings(com.gp.api.styles.axis.MxAxisStyle axisStyle, com.valvatia.util.IXml values)
	 {
		String multiline = values.getText("MultiLine");
		String formatpattern = values.getText("FormatPattern");
		String parsepattern = values.getText("ParsePattern");
		String scalemin = values.getText("ScaleMin");
		String scalemax = values.getText("ScaleMax");
		// Set axis scale minimum and maximum
		if ( (scalemin != null) && (scalemin.length() > 0) )
			axisStyle.scaleMin = String.valueOf( scalemin );
		if ( (scalemax != null) && (scalemax.length() > 0) )
			axisStyle.scaleMax = String.valueOf( scalemax );
		if ( (formatpattern != null) && (formatpattern.length() > 0) )
		{
			axisStyle.labelFormat.pattern = formatpattern;
			axisStyle.labelFormat.style = com.gp.api.styles.format.MxFormatStyle.Style.PATTERN;
		}
		if ((parsepattern != null) && (parsepattern.length() > 0) )
		{
			axisStyle.parseFormat.pattern = parsepattern;
			axisStyle.parseFormat.style = com.gp.api.styles.format.MxFormatStyle.Style.PATTERN;
		}				  	
		if ( (multiline != null) && (multiline.length() > 0) )
			axisStyle.labelStyle.isMultiline = "true".equals(multiline);
					
	 }
	 
	 /** 
	  *  Adds the current label settings to the style set
	  */
     private void addDataLabelSettings(WebAppAccess webAppAccess, MxWidgetStyle widgetStyle)
     {
 		try
		{
			Class css = widgetStyle.getClass();
			// getField throws when the style has no dataLabels field. The outer catch then leaves
			// such styles unchanged.
			java.lang.reflect.Field field = css.getField("dataLabels");
			if (field != null)
			{
				Object o = field.get(widgetStyle);
				com.gp.api.styles.MxDataLabelStyle dataLabelStyle = (com.gp.api.styles.MxDataLabelStyle)o;
				if (dataLabelStyle != null)
				{
					setLabelStyle(dataLabelStyle, labelstyle);
					setLabelPlacement(dataLabelStyle, labelplacement);
					setLabelMultiline(dataLabelStyle, labelmultiline);
					setLabelDecoration(dataLabelStyle, labeldecoration);
	
					// Do the pattern, which is indirectly set.
					if ( (labelpattern != null) && ("pattern".equals(labelstyle)) )
						dataLabelStyle.pattern.value = labelpattern;				
				}
			}
		} catch (Exception e)
		{
			// ignored
		}

     }

    private static void setLabelStyle(com.gp.api.styles.MxDataLabelStyle labelStyle, String style)
    {
    	if ("none".equals(style))
    		labelStyle.style = com.gp.api.styles.MxDataLabelStyle.DataLabels.NONE;
    	else if ("value".equals(style))
    		labelStyle.style = com.gp.api.styles.MxDataLabelStyle.DataLabels.VALUE;
    	else if ("row".equals(style))
    		labelStyle.style = com.gp.api.styles.MxDataLabelStyle.DataLabels.ROWLABEL;
    	else if ("column".equals(style))
    		labelStyle.style = com.gp.api.styles.MxDataLabelStyle.DataLabels.COLUMNLABEL;	    		
    	else if ("pattern".equals(style))
    		labelStyle.style = com.gp.api.styles.MxDataLabelStyle.DataLabels.PATTERN;	    					
    }

    private static void setLabelPlacement(com.gp.api.styles.MxDataLabelStyle labelStyle, String placement)
    {
    	if ("outside".equals(placement))
    		labelStyle.placement = com.gp.api.styles.MxDataLabelStyle.Placement.OUTSIDE;
    	else if ("inside".equals(placement))
    		labelStyle.placement = com.gp.api.styles.MxDataLabelStyle.Placement.INSIDE;	    		
    }
    
    private static void setLabelMultiline(com.gp.api.styles.MxDataLabelStyle labelStyle, String multi)
    {
    	if ("true".equals(multi))
    		labelStyle.isMultiline = true;
    	else if ("false".equals(multi))
    		labelStyle.isMultiline = false;	    		
    }

    private static void setLabelDecoration(com.gp.api.styles.MxDataLabelStyle labelStyle, String decoration)
    {
        if ("none".equals(decoration))
        	labelStyle.decoration.style = com.gp.api.styles.MxStandardConstants.Decoration.NONE;
        else if ("simple".equals(decoration))
        	labelStyle.decoration.style = com.gp.api.styles.MxStandardConstants.Decoration.BORDER;
        else if ("double".equals(decoration))
        	labelStyle.decoration.style = com.gp.api.styles.MxStandardConstants.Decoration.DOUBLE;
        else if ("bevel".equals(decoration))
        	labelStyle.decoration.style = com.gp.api.styles.MxStandardConstants.Decoration.BEVEL;
        else if ("thinround".equals(decoration))
        	labelStyle.decoration.style = com.gp.api.styles.MxStandardConstants.Decoration.THINROUND;
        else if ("round".equals(decoration))
        	labelStyle.decoration.style = com.gp.api.styles.MxStandardConstants.Decoration.ROUND;        	
        else if ("shadow".equals(decoration))
        	labelStyle.decoration.style = com.gp.api.styles.MxStandardConstants.Decoration.SHADOW;        	    		
        else if ("roundshadow".equals(decoration))
        	labelStyle.decoration.style = com.gp.api.styles.MxStandardConstants.Decoration.ROUNDSHADOW;
        else if ("frameopened".equals(decoration))
        	labelStyle.decoration.style = com.gp.api.styles.MxStandardConstants.Decoration.FRAMEOPENED;	    		
        else if ("frameclosed".equals(decoration))
        	labelStyle.decoration.style = com.gp.api.styles.MxStandardConstants.Decoration.FRAMECLOSED;
        else if ("frametopbottom".equals(decoration))
        	labelStyle.decoration.style = com.gp.api.styles.MxStandardConstants.Decoration.FRAMETOPBOTTOM;
    }
   
     /**
      * This overwrites the text of the i-th column list entry with ColumnName_i. transformData
      * calls it before reading the list, so the indirect names win.
      */
     private void getIndirectColumnNames(WebAppAccess app)
    {
        if (columnlist != null)
        {
            List columns = columnlist.getChildren();
            for (int i = 0; i < columns.size(); i++)
            {
                com.valvatia.util.IXml col = (com.valvatia.util.IXml) columns.get(i);
                
                // Get the indirect name
                String indirectName = (String)getIndirectValue(app, "ColumnName_"+i);
                col.setText(indirectName);
            }                
        }
    }
     
     /**
      * Non-empty indirect values named after each axis, such as AxisFormat_<Axis>, overwrite the
      * matching text in the axis table. Empty ones keep the stored settings.
      */
     private void getIndirectAxisSettings(WebAppAccess app)
     {
     	// No table to hold values
     	if (axistable == null)
     		return;
     	
     	List axes = axistable.getChildren();
     	for (int i = 0; i < axes.size(); i++)
     	{
     		com.valvatia.util.IXml axis = (com.valvatia.util.IXml)axes.get(i);
     		String axisName = axis.getText("Axis");
			
			// Get the indirect values
			String formatpattern = (String)getIndirectValue(app, "AxisFormat_"+axisName);
			String parsepattern = (String)getIndirectValue(app, "AxisParse_"+axisName);
			String scalemin = (String)getIndirectValue(app, "AxisScaleMin_"+axisName);
			String scalemax = (String)getIndirectValue(app, "AxisScaleMax_"+axisName);
			String indirectName = (String)getIndirectValue(app, "ColumnName_"+i);
			
			if ( (formatpattern != null) && (formatpattern.length() > 0) )
				axis.setText("FormatPattern", formatpattern);
			if ((parsepattern != null) && (parsepattern.length() > 0) )
				axis.setText("ParsePattern", parsepattern);
			if ( (scalemin != null) && (scalemin.length() > 0) )
				axis.setText("ScaleMin", scalemin);
			if ( (scalemax != null) && (scalemax.length() > 0) )
				axis.setText("ScaleMax", scalemax); 			     		
     	}
     }
     
    /**
	 * Transform the data model based on the data source format
	 */     
    public com.valvatia.util.IXml transformData(WebAppAccess app, com.valvatia.util.IXml tableData)
    {   	
    	com.valvatia.util.IXml result = tableData;
       	List cols = null;
    	boolean includelist = true;

    	// make a clone to ensure that the data is not corrupted at runtime
    	tableData = tableData.cloneElement(); 
	
        // Get the column names from the IndirectValue components        		
        getIndirectColumnNames(app);
        
		// The comma-separated inputs are used only when there is no column list XML at all. "all",
		// or no list type, keeps every column.
		if (columnlisttype != null)
		{
			if (columnlisttype.equals("include")) //$NON-NLS-1$
			{
				cols = getListControlXmlAsList(columnlist);
				if (cols == null)
					cols = getCommaSeparatedAsList(columnstoinclude);
			}
			else if (columnlisttype.equals("exclude")) //$NON-NLS-1$
			{
				cols = getListControlXmlAsList(columnlist);
				if (cols == null)
					cols = getCommaSeparatedAsList(columnstoskip);
				includelist = false;
			}
			else if (columnlisttype.equals("all")) //$NON-NLS-1$
				cols = null;
		}	
		
		// Both formats use the same transform. Any other format returns the unmodified data, which
		// is still localized.
		if ("rowsetrow".equals(datasourceformat))
			result = transformRowsetRowData(tableData, xaxistag, cols, includelist, excludebadcolumns);
		else if ("rowcol".equals(datasourceformat))
	    	result = transformRowsetRowData(tableData, xaxistag, cols, includelist, excludebadcolumns);
		
		// Localize the labels
		localizeLabels(app, result, localizedresource, localizedprefix);
		
		return result;
    }
    
    /**
	 * This method localizes the data model's column and row labels using the chart information
	 * they provided.  You can use this method externally to localize labels in non-chart XML data.
	 * 
	 * @param webAppAccess	Required: The instance of the calling WebAppAccess object
	 * @param chartdata	Required: The non-localized XML data model to localize
	 * @param localizedResource	Required: The name of the WebApp varible to get the localized XML model from
	 * @param prefix	Optional: An optional prefix to apply to each tag lookup
	 * @return The instance of the chart XML model with all labels localized.
	 */
	public static com.valvatia.util.IXml localizeLabels(WebAppAccess webAppAccess, com.valvatia.util.IXml chartdata, String localizedResource, String prefix)
	{
		// Localization changes the given model in place and returns the same instance. Lookup
		// failures are ignored.
		if (chartdata == null)
			return null;
		if ( (localizedResource == null) || (localizedResource.length() == 0) )
		   return chartdata;

		try
		{
			Variable resvar = webAppAccess.getVariables().getVariable(localizedResource);
			com.valvatia.util.IXml localdata = null;
			if (resvar != null)
				localdata = (com.valvatia.util.IXml)resvar.getValue();

			// ensure that we have actual data!
			if (localdata != null)
			{				
				// Get the columns
				List cols = chartdata.getChildren("COL");
				Iterator it = cols.iterator();
				while (it.hasNext())
				{
					com.valvatia.util.IXml col = (com.valvatia.util.IXml)it.next();
					String propname = col.getText();
					
					if ( (prefix != null) && (prefix.length() > 0) )
						propname = prefix + propname;
					
					// Each COL and ROW text, with the prefix prepended, is made XML-safe and
					// looked up as an element in the resource. The label is replaced only when
					// that element is found.
					String key = com.valvatia.util.StringUtil.getSafeXMLName(propname);					
					if (key != null)
					{
						com.valvatia.util.IXml  x = localdata.findElement(key);
						if (x != null)
							col.setText(x.getText());
					}					
				}
				
				// Get the rows
				List rows = chartdata.getChildren("ROW");
				Iterator it1 = rows.iterator();
				while (it1.hasNext())
				{
					com.valvatia.util.IXml row = (com.valvatia.util.IXml)it1.next();
					String propname = row.getText();
					
					if ( (prefix != null) && (prefix.length() > 0) )
						propname = prefix + propname;
					String key = com.valvatia.util.StringUtil.getSafeXMLName(propname);					
					if (key != null)
					{
						com.valvatia.util.IXml  x = localdata.findElement(key);
						if (x != null)
							row.setText(x.getText());
					}
				}
			}
		} catch (Exception e)
		{
			// ignored
		}
		return chartdata;
	}
    
    /**
	 * Private helper to transform the XML to a list  
	 */ 
    private static List getListControlXmlAsList(com.valvatia.util.IXml xml)
    {
        if (xml == null)
			return null;
        
        List cols = new java.util.ArrayList();
        List columns = xml.getChildren("column"); //$NON-NLS-1$
		Iterator it = columns.iterator();
		while (it.hasNext())
		{
			com.valvatia.util.IXml col = (com.valvatia.util.IXml)it.next();
			cols.add(col.getText());
		}
		return cols;
    }
    
    /**
	 * Private helper to transform the string to a list  
	 */  
    private static List getCommaSeparatedAsList(String columlist)
    {
        List cols = new java.util.ArrayList();
        if ((columlist != null) && (columlist.length()>0))
        {
            // Entries are trimmed and empty tokens are skipped, so "a, b,,c" gives [a, b, c].
            java.util.StringTokenizer toker = new java.util.StringTokenizer(columlist, ","); //$NON-NLS-1$
            while (toker.hasMoreElements())
            	cols.add(toker.nextToken().trim());
        }
        return cols;
    }   

    /**
     * Checks if the value is in the column name list
     */
	private static boolean isInList(List list, String value)
    {
        return (list.indexOf(value) != -1);
    }

    /**
     * Input is a root element whose child elements are rows, each holding one child element per
     * column. Output is an XML element with all COL labels first, then ROW elements carrying
     * col0..colN attributes.
     */
    static public com.valvatia.util.IXml transformRowsetRowData(com.valvatia.util.IXml tableData, String xaxistag, List columns, boolean includelist, boolean skipBadColumns)
    {
		com.valvatia.util.IXml chartData = com.valvatia.util.XmlUtil.create("XML");	
        com.valvatia.util.IXml  rowData = tableData.getFirstChildElement();
		
        boolean makeXAxis = (xaxistag!=null && xaxistag.length() > 0);
        com.valvatia.util.IXml firstRow = null;
		com.valvatia.util.IXml col;
		String colName, colValue, rowName;

		Iterator itCol;
		
		com.valvatia.util.IXml chartDataItem;
		int rowIndex = 0;
		while (rowData != null)
		{
			// get the list of children we're going to process
			itCol = rowData.getChildren().iterator();
			
			// check to see if they gave us an order list - if so, build a new list here
			if (includelist && columns != null)
			{
				// in include mode what we do here is build a ordered list of the 
				// columns (the save order from the input we were given), and then by 
				// creating a final sorted list here that just changes the order 
				// no matter how many columns the picked/removed
				List orderedXml = new java.util.ArrayList();	
				Iterator it;
				for(it = columns.iterator(); it.hasNext(); )
				{
					// The listed columns are moved to the front in list order. Unlisted columns
					// follow in their original order and are filtered by the keep rule further
					// down.
					com.valvatia.util.IXml c = rowData.findElement(it.next().toString());
					if (c != null)
					{
						orderedXml.add(c);
						// Removing matched children changes the rows passed in. transformData
						// hands over a clone for this reason, and direct callers should do the
						// same.
						rowData.removeChildElement(c);
					}
				}
				// add them in any that were not explicitly listed here but 
				// that were in the original data
				for(it = rowData.getChildren().iterator(); it.hasNext(); )
					orderedXml.add(it.next());
				
				// now do the iteration on this data!
				itCol = orderedXml.iterator();
			}
			
			// Keep track of the last row that was used
			// This is used if no value is entered, so we don't grap any old one.
			com.valvatia.util.IXml lastTransformRow = null;
		
			int colIndex = 0;
            while (itCol.hasNext())
			{ 
				col = (com.valvatia.util.IXml) itCol.next();
				colName = col.getName();
				colValue = col.getText();
		
				// The keep rule compares membership against includelist. In include mode, listed
				// columns are kept. In exclude mode, listed columns are dropped. A null or empty
				// list keeps every column in both modes.
				boolean setHasName = includelist;
				// basically, if the value is in the column list we set it if
				// we're including, and skip it if we're excluding
				if (columns != null && !columns.isEmpty())
 					setHasName = isInList(columns, colName);
 				
			    // With an x-axis tag the table is transposed. Each source row becomes one output
			    // column, and each other kept column becomes an output ROW named after it. For
			    // example, rows {month=Jan, sales=5} and {month=Feb, sales=7} with tag "month"
			    // give COL Jan, COL Feb and ROW sales with col0=5 and col1=7.
			    if (makeXAxis)
					{
					// if we're making the x axis label, then use this label
						if (xaxistag.equals(colName))
						{
							// Each value of the tag column becomes a COL label. It is inserted
							// ahead of the first ROW, so all COL elements stay in front of the ROW
							// elements.
							chartData.insertBefore(chartDataItem = com.valvatia.util.XmlUtil.create("COL"), firstRow);  //$NON-NLS-1$
							chartDataItem.setText(colValue);
						}
						else if ((setHasName == includelist))
						{
							if (skipBadColumns && isBad(colValue))
								colValue = "";
								  
							// search for children of chartdata that has been marked "ROW[text()=name]"
							if ((chartDataItem = chartData.findElement("[ROW="+colName+"]")) == null) //$NON-NLS-1$ //$NON-NLS-2$
								chartDataItem = chartData.addChildWithText("ROW", colName); //$NON-NLS-1$
							
							// Use this row (and keep track)
							lastTransformRow = chartDataItem;
							
							if (firstRow == null)
								firstRow = chartDataItem;
							
							// Values are keyed by the source row's position, so the attribute col0
							// holds the first source row, col1 the second, and so on.
							chartDataItem.setAttribute("col" + rowIndex, colValue); //$NON-NLS-1$
						}
					}
					else if (setHasName == includelist)
					{
					  	if (skipBadColumns && isBad(colValue))
							colValue = ""; //$NON-NLS-1$
					  	
						// search for children of chartdata that has been marked "COL[text()=colName]"
						if ((chartDataItem = chartData.findElement("[COL="+colName+"]")) == null) //$NON-NLS-1$ //$NON-NLS-2$
						{
							// Without an x-axis tag, each kept column name becomes a COL label,
							// reused when one with that name already exists.
							chartData.insertBefore(chartDataItem = com.valvatia.util.XmlUtil.create("COL"), firstRow);	//$NON-NLS-1$
						}
						chartDataItem.setText(colName);
						rowName = rowData.getText();
											
						// A source row with no text of its own reuses the ROW chosen for an
						// earlier column of the same source row. lastTransformRow is reset for
						// each source row, so this never reaches back into a previous source row.
						if ((rowName == null) || (rowName.length() == 0))
						{
							// use the last row used
							chartDataItem = lastTransformRow;
						}	
						else
						{
							rowName = rowName.trim();
							
							// search for children of chartdata that has been marked "ROW[text()=rowName]"
							chartDataItem = chartData.findElement("[ROW="+rowName+"]"); //$NON-NLS-1$ //$NON-NLS-2$
						}
												
						// This creates a new ROW when the source row has no text and no column of
						// it has been placed yet, or when no ROW with that name exists yet.
						if (chartDataItem == null)
							chartDataItem = chartData.addChildElement("ROW");	//$NON-NLS-1$
						
						// Use this row
						lastTransformRow = chartDataItem;
						
						if (firstRow == null)
							firstRow = chartDataItem;
						
						// The attribute index is the column's position in the possibly reordered
						// source row.
						chartDataItem.setAttribute("col" + colIndex, colValue); //$NON-NLS-1$
						
						// Set the row name, but don't override the old one
						if ( (rowName != null) && (rowName.length() > 0) )
							chartDataItem.setText(rowName);
							
					}
					// The index advances for skipped columns too, so col attributes can have gaps
					// where excluded columns were.
					colIndex++;
				}
				rowData = rowData.getNextSiblingElement();
				rowIndex++;
		}
		return chartData;
    }
    
    /**
     * Anything Double.parseDouble rejects counts as bad, including null, because the resulting
     * NullPointerException is caught too. Bad values are blanked only when skipBadColumns is set.
     * "NaN" and "1e3" parse, so they are kept.
     */
    private static boolean isBad(String value)
    {
        try
        {
            Double.parseDouble(value);
        }
        catch (Exception e)
        {
            return true;
        }
        return false;
    }
    
/*  This is the XML format of the Row/Set Row In DB output
 *   <tablename>
 *      <rowName1>
 *          <colName1>Long</colName1> 
 *          <colName2>or Int</colName2> 
 *      </rowName1>     
 *  </tablename> 
 */    
}
