/*
 * Builds export data from a builder-supplied source. If the source is an XML element whose name is
 * in a configured comma-separated list, a copy is renamed into an HTML table with tr and td
 * children, and the result is stored in a page variable named after the builder. Direct builder
 * properties are read once per instance, while the indirect source and element names are read
 * again on each call. filterHTML separately rewrites an HTML fragment so that scripts, links,
 * buttons and images become inert spans.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;

import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ExcelExportHelper extends BuilderHelper {
    
    private String name;
    private String addButtonControl;
    private String buttonImage;
    private String buttonLabel;
    private Object buttonLocation;
    private String dataProviderType;
    private String pageSourceData;
    private String pageElementSourceData;
    private Object indirectSourceData;
    private String tableElementNames;
    
    protected Set elementNameSet;
    
    private boolean initialized = false;

    private void setTableElementNames(String tableElementNames) {
        // The set is rebuilt only when the text changes; a null first value leaves it empty, so no
        // content is converted.
        if (this.tableElementNames == null || !this.tableElementNames.equals(tableElementNames)) {
            this.tableElementNames = tableElementNames;
            elementNameSet = new HashSet();
            // Splits on commas, trimming the remainder on each pass: "rows,,items" gives
            // {"rows","items"}, because an empty entry only drops its comma. A space just before a
            // comma stays part of the name.
            while (tableElementNames != null && (tableElementNames = tableElementNames.trim()).length() > 0) {
                int stop = tableElementNames.indexOf(',');
                if (stop == -1) {
                    elementNameSet.add(tableElementNames);
                    tableElementNames = null;
                } else if (stop == 0) {
                    tableElementNames = tableElementNames.substring(1);
                } else if (stop > 0) {
                    elementNameSet.add(tableElementNames.substring(0,stop));
                    tableElementNames = tableElementNames.substring(stop + 1);
                }
            }
        }
    }
    
    private void initialize(WebAppAccess webAppAccess) {
        // Direct properties are read once per instance.
        if (!initialized) {
            name = (String) getProperty(webAppAccess, "Name");
            addButtonControl = (String) getProperty(webAppAccess, "AddButtonControl");
            buttonImage = (String) getProperty(webAppAccess, "ButtonImage");
            buttonLabel = (String) getProperty(webAppAccess, "ButtonLabel");
            buttonLocation = getProperty(webAppAccess, "ButtonLocation");
            dataProviderType = (String) getProperty(webAppAccess, "DataProviderType");
            pageElementSourceData = (String) getProperty(webAppAccess, "PageElementSourceData");
            pageSourceData = (String) getProperty(webAppAccess, "PageSourceData");
            initialized = true;
        }
        // Indirect values are read on every call, so they can change between requests.
        indirectSourceData = getIndirectValue(webAppAccess, "IndirectSourceData");
        setTableElementNames((String) getIndirectValue(webAppAccess, "TableElementNames"));
    }
    
    public void getExportData(WebAppAccess webAppAccess) {
        initialize(webAppAccess);
        // Stored as "<name>ContentToExport", for example "ordersContentToExport" for a builder
        // named "orders".
        webAppAccess.getVariables().setObject(new StringBuffer().append(name).append("ContentToExport").toString(),
                convertToTables(elementNameSet, indirectSourceData));
    }
    
    protected Object convertToTables(Set elementNameSet, Object content) {
        // Anything that is not a matching element is returned unchanged.
        if (content instanceof IXml && elementNameSet.contains(((IXml) content).getName())) {
            // Renaming works on the result of cloneElement, not on the source element itself.
            IXml xmlContent = ((IXml) content).cloneElement();
            xmlContent.setName("table");
            Map attributes = xmlContent.getAttributes();
            if (attributes != null) {
                attributes.clear();
            }
            // Only two levels are renamed and stripped of attributes: children become rows and
            // grandchildren become cells. Deeper nodes keep their names and attributes.
            Iterator i = xmlContent.getChildren().iterator();
            while (i.hasNext()) {
                IXml row = (IXml) i.next();
                row.setName("tr");
                attributes = row.getAttributes();
                if (attributes != null) {
                    attributes.clear();
                }
                Iterator j = row.getChildren().iterator();
                while (j.hasNext()) {
                    IXml column = (IXml) j.next();
                    column.setName("td");
                    attributes = column.getAttributes();
                    if (attributes != null) {
                        attributes.clear();
                    }
                }
            }
            content = xmlContent;
        }
        return content;
    }

    public String filterHTML(WebAppAccess webAppAccess, String data) {
        try {
        	// The wrapper gives the fragment a single root so it parses as one element; the
        	// wrapper stays in the output.
        	String wrappedData = StringUtil.strcat("<SPAN>", data, "</SPAN>");
            IXml xml = XmlUtil.parseHtml(wrappedData);
            XmlTreeWalker tw = new XmlTreeWalker(xml);
        	while (tw.hasNext()) {
        		IXml el = (IXml) tw.next();
        		String tagName = el.getName().toUpperCase();
        		// Script bodies are emptied; links lose href and onclick, button and submit inputs
        		// lose onclick, and images only change their name.
        		if (tagName.equals("SCRIPT")) {
        			el.setName("SPAN");
        			el.setText("");
        			el.removeChildren();
        		}
        		else if (tagName.equals("A")) {
        			el.setName("SPAN");
        			el.removeAttribute("onclick");
        			el.removeAttribute("href");
        		}
        		else if (tagName.equals("INPUT")) {
        			String type = el.getAttribute("type");
        			if(!StringUtil.isEmpty(type) && (type.equalsIgnoreCase("button") || type.equalsIgnoreCase("submit"))){
            			el.setName("SPAN");
        				el.removeAttribute("onclick");  				
        			}
        		}
        		else if (tagName.equals("IMG")) {
        			el.setName("SPAN");
        		}
        	}
            StringWriter sw = new StringWriter();
            xml.writeHtml(sw);
            return sw.toString();
        } catch (Exception e) {
            // On any parse or write failure the input is returned unchanged.
            return data;
        }
    }

}
