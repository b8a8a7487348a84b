/*
 * Turns a click on a chart into a call of the configured action method. handleChartClick first
 * loads the builder properties into fields and records each chart macro's request value in
 * mapMacro. It then resolves each InputMapping to one argument and passes them, in order, to
 * callMethod. getSpecialMacro reads those same fields and mapMacro, so it only works after
 * handleChartClick has filled them.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.WebChartsBuilder;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WebChartsClickHelper extends BuilderHelper {
	IXml actioninputs;
	boolean earlyeval;
	String actionname;	
    IXml chartdata;
    String datasourceformat;
    String xaxis;
	
	Map mapMacro = new HashMap();
	
	private void getHelperProperties(WebAppAccess webAppAccess ) {
		actioninputs = (IXml)getProperty(webAppAccess, "ActionInputs");
		earlyeval = Boolean.valueOf((String)getProperty(webAppAccess, "EarlyArgumentEvaluation")).booleanValue();
		actionname = (String)getProperty(webAppAccess, "Action");
	    chartdata = (IXml)getIndirectValue(webAppAccess, "ChartData");
	    datasourceformat =(String)getProperty(webAppAccess, "DataSourceFormat");
	    xaxis = (String)getProperty(webAppAccess, "XAxisTag");
	}	
	
	public void handleChartClick(WebAppAccess webAppAccess) {
		getHelperProperties(webAppAccess);
		
		// The map is an instance field reused across clicks, so it is cleared to keep an earlier
		// request's values out of this one.
		mapMacro.clear();
		for(int i = 0; i < WebChartsBuilder.webChartMacros.length; i++) 
		{
			mapMacro.put(WebChartsBuilder.webChartMacros[i],  webAppAccess.getRequestInputs().getInputValue(WebChartsBuilder.webChartMacros[i]));
		}
		
		List args = new ArrayList();
		
		if (actioninputs != null) {
			List inputs = actioninputs.getChildren("InputMapping");
			for(Iterator it = inputs.iterator(); it.hasNext(); ) 
			{
				IXml input = (IXml)it.next();
				
				String name = input.getText("Name");
				String value = input.getText("Value");
				
				Object val;
				
				// A value such as "${ChartValues/x}" or "${Arguments/x}" names a chart macro;
				// otherwise the mapping's Name is looked up.
				boolean isMacro = (value != null) && value.startsWith("${ChartValues/");
				boolean isAltMacro = (value != null) && value.startsWith("${Arguments/");
				
				if (isMacro || isAltMacro) {
					String prefix = isMacro ? "${ChartValues/" : "${Arguments/";
					
					// Strips the prefix and the last character, so "${ChartValues/series}" yields
					// "series", which replaces the mapping's name.
					name = value.substring(prefix.length(), value.length()-1);
					val = mapMacro.get(name);
					
					// Falls back from the recorded chart macros to any request input of that name,
					// then to the row lookup.
					if (val == null)
						val = webAppAccess.getRequestInputs().getInputValue(name);
					
					if (val == null) 
						val = getSpecialMacro(name);
						
				}
				else {
					if (earlyeval)
						val = webAppAccess.getRequestInputs().getInputValue(name);
					else
						val = getIndirectValue(webAppAccess, name);
				}
				
				// Null values are still added, so each argument keeps the position of its
				// InputMapping.
				args.add(val);
			}
			
		}
		
		Object[] aa = new Object[args.size()];
		args.toArray(aa);
		webAppAccess.callMethod(actionname, aa);
	}

	private Object getSpecialMacro(String name) {
		try {
		
			// Only "rowData" with a rowsetrow or rowcol source resolves to a row; every other name
			// yields null.
			if ( ! ("rowData".equals(name) && 
					("rowsetrow".equals(datasourceformat) 
						|| "rowcol".equals(datasourceformat)) ))
				return null;

			String indexMacro = "rowIndex";
			
			// Without an x-axis tag, the row is picked by the colIndex macro instead of rowIndex.
			if (xaxis == null || xaxis.length() == 0)
				indexMacro = "colIndex";
			
			String ri = (String)mapMacro.get(indexMacro);
			
			if (ri == null)
				return null;
			
			int rowIndex = Integer.valueOf(ri).intValue();
			
			List rows = chartdata.getChildren();

			return rows.get(rowIndex);
		}
		catch (Exception e)  {
		
			// A non-numeric or out-of-range index, or missing chart data, is logged and becomes a
			// null argument rather than stopping the call.
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.MODEL, Messages.getString("WebChartsClickHelper.cannot_get_row"), e);
			
			return null;
		}
	}
}
