/*
 * Adds an Excel export to a WebApp. A hidden String variable holds the exported content and is
 * shared in the session under a key built from the builder name and the webapp's unique key. A
 * helper object named by Name receives the inputs. With the "PageElement" data source, a
 * cacheContent JSP tag wraps a page element and stores its content in the variable. With
 * "IndirectReference", OnPageLoad handlers call <name>.getExportData on each button page. An
 * optional Button, ImageButton or Link then runs a generated JavaScript function that opens the
 * /excelExport static URL. That function is added to every page of ButtonLocation.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.EventHandler;
import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.JSPTag;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.SharedVariable;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;

public class ExcelExportBuilder implements WebAppBuilder
{
	public static final String DEFAULT_IMAGE = "/factory/images/tools/excel.gif";
	public static final String JSPRequestParameterName = "AttributeName";
	public static final String ExportFileNameParameterName = "ExportFileName";

	/**
	 * Input names, used both to read BuilderInputs and to pass values to the helper.
	 */
	public interface Constants
	{
		public static final String Name = "Name";
		public static final String AddButtonControl = "AddButtonControl";
		public static final String ButtonLocation = "ButtonLocation";
		public static final String ButtonLabel = "ButtonLabel";
		public static final String ButtonImage = "ButtonImage";
		public static final String ExportFileName = "ExportFileName";
		public static final String ImageAltText = "ImageAltText";
		public static final String DataProviderType = "DataProviderType";
		public static final String PageSourceData = "PageSourceData";
		public static final String PageElementSourceData = "PageElementSourceData";
		public static final String IndirectSourceData = "IndirectSourceData";
		public static final String TableElementNames = "TableElementNames";
	}
	
	/**
	 * Returns true as soon as any page of ButtonLocation differs from pageName, ignoring case; a
	 * location parse failure yields false.
	 */
	protected boolean hasOffPageRefs(WebApp webApp, BuilderCall bc, BuilderInputs bi, String pageName, Object pageLocation)
	{
		boolean hasOffPageRefs = false;
		
		try
		{
			PageLocation pl = WebAppControlGenHandler.getPageLocation(bc, bi, webApp, ExcelExportBuilder.Constants.ButtonLocation);
			Collection pages = pl.getPages();
			Iterator i = pages.iterator();
			Page pg = null;
		
			while(i.hasNext() && !hasOffPageRefs)
			{
				pg = (Page) i.next();
				hasOffPageRefs = !pageName.equalsIgnoreCase( pg.getName() ); 
			}
		}
		catch (PageLocationParseException plpe)
		{
			// Pass, they've been alerted elsewhere.
		}

		return hasOffPageRefs;
	}
	
	/**
	 * Creates the helper class instance, named Name or "builderHelper" when Name is absent.
	 * ExportFileName, IndirectSourceData and TableElementNames are added as indirect references
	 * with the given types; the other inputs go through setHelperProperty.
	 */
	private void makeHelper(BuilderInputs bi, WebApp wa)
	{
		String nm = bi.getString(Constants.Name, null);
	
		if (nm == null)
		{
			nm = "builderHelper";
		}
	
		BuilderHelperUtil dseh = new BuilderHelperUtil ( wa, nm, "com.valvatia.builders.webapp.methods.ExcelExportHelper", bi);

		dseh.setHelperProperty(Constants.Name);
		dseh.addIndirectReference(Constants.ExportFileName, "String");
		dseh.setHelperProperty(Constants.AddButtonControl);
		dseh.setHelperProperty(Constants.ButtonImage);
		dseh.setHelperProperty(Constants.ButtonLabel);
		dseh.setHelperProperty(Constants.ButtonLocation);
		dseh.setHelperProperty(Constants.DataProviderType);
		dseh.setHelperProperty(Constants.PageSourceData);
		dseh.setHelperProperty(Constants.PageElementSourceData);
		dseh.addIndirectReference(Constants.IndirectSourceData, "Object");
		dseh.addIndirectReference(Constants.TableElementNames, "String");		
	}
	
	/**
	 * Replaces each character not allowed in a Java identifier with '_', so "a-b.c" becomes
	 * "a_b_c". This keeps the key usable in the JavaScript function name built from it.
	 */
	private String getUniqueKey(WebApp wa)
	{
		String uk = wa.getUniqueKey();
		StringBuffer cleanname = new StringBuffer(uk.length());
		for(int i = 0; i < uk.length(); i++)
		{
			char ck = uk.charAt(i);
			cleanname.append( Character.isJavaIdentifierPart(ck) ? ck : '_' );
		}
		return cleanname.toString();
	}

	public void doBuilderCall(GenContext gc, WebApp webApp, BuilderCall bc, BuilderInputs bi)
	{
		// nm prefixes the variable, the shared variable, the helper calls and the JavaScript
		// names, so it must match the helper name.
		String nm = StringUtil.normalize(bi.getString(Constants.Name, null));
		String addBut = bi.getString(Constants.AddButtonControl, null);
		String buttonImage = bi.getString(Constants.ButtonImage, DEFAULT_IMAGE);
		String imageAltText = bi.getString(Constants.ImageAltText, null);
		String but = bi.getString(Constants.ButtonLabel, null);
		String buttonLocation = bi.getString(Constants.ButtonLocation, null);
		String ddt = bi.getString(Constants.DataProviderType, null);
		String exportFileName = StringUtil.normalize(bi.getString(Constants.ExportFileName, null));
		String pageSourceData = bi.getString(Constants.PageSourceData, null);
		String pageElementSourceData = bi.getString(Constants.PageElementSourceData, null);
		bi.getString(Constants.IndirectSourceData, null);
		bi.getString(Constants.TableElementNames, null);
		
		Variable var = webApp.addVariable(nm + "ContentToExport", "String");		
		var.setHidden(true);
		
		if ("PageElement".equals(ddt))
		{
			// With page "p1", element "tbl" and nm "exp", the tag location is "Page p1 NameSearch
			// tbl Wrapper exp_ExcelExportWrapper"; the target element is wrapped, not replaced.
			String pageLocation = "Page {0} NameSearch {1} Wrapper {2}_ExcelExportWrapper"; 
			String jspTagPageLocation = StringUtil.printf(pageLocation, pageSourceData, pageElementSourceData, nm);
			
			JSPTag jspTag = new JSPTag(bc, gc);
			
			jspTag.setPageLocation(jspTagPageLocation);
			jspTag.setReplaceTargetElement(false);
			jspTag.setTagLibURI("/WEB-INF/bowst_webapp.tld");
			jspTag.setTagName("cacheContent");
			jspTag.setTagPrefix("excelExport");
			
			BuilderInputs jspTagInputs = jspTag.getBuilderInputs();
			
			jspTagInputs.setString("JSPAttribute_key", var.getName());
			jspTag.invokeBuilder();
			
			// Warns when the button is placed on pages other than the page whose element is
			// exported.
			if (hasOffPageRefs(webApp,bc, bi, pageSourceData, buttonLocation))
			{
				String errorMessage = Messages.getString("ExcelExportBuilder.ButtonOnOtherPages"); //$NON-NLS-1$
				bc.addMessage(BuilderCall.SEVERITY_WARNING, errorMessage);
			}
		}
		else if ("IndirectReference".equals(ddt))
		{
			try
			{
				// Every page of the button location fetches the data when it loads.
				String action = new StringBuffer().append(nm).append(".getExportData").toString();
				Iterator i = WebAppControlGenHandler.getPageLocation(bc, bi, webApp, Constants.ButtonLocation).getPages().iterator();
				while (i.hasNext())
				{
					String pageName = ((Page) i.next()).getName();
					// Builds "Page:<page>:OnPageLoad", the form EventHandlerBuilder splits on ':'.
					String evt = new StringBuffer("Page:").append(pageName).append(":OnPageLoad").toString();

					EventHandler eventHandler = new EventHandler(bc, gc);
					eventHandler.setEventName( evt );
					eventHandler.setActionName( action );
					eventHandler.invokeBuilder();
				}
			}
			catch (PageLocationParseException plpe)
			{
				// Pass, it is reported below.
			}
		}

		makeHelper(bi, webApp);
		
		// The key serves as the shared variable's unique ID, the JavaScript function name prefix
		// and the first path segment of the export URL.
		String key = new StringBuffer().append(nm).append("_").append( getUniqueKey(webApp) ).toString();
		
		// Shares the content variable in the outer session so the export request can read what the
		// page cached.
		SharedVariable sv = new SharedVariable(bc, gc);
		sv.setName( new StringBuffer().append(nm).append("_SharedVariable").toString() );
		sv.setVariable( var.getName() );
		sv.setScope("Session");
		sv.setUniqueID(key);
		sv.setUseOuterSession(true);
		sv.invokeBuilder();
		
		// Points the variable's cached content at the helper's filterHTML method.
		var.putProperty("CacheContent.FilterMethod", new StringBuffer().append(nm).append(".filterHTML").toString() );

		// For key "exp_app", the function is "exp_app_Export()" and the control script is that
		// call followed by ';'.
		String jsMethodName = new StringBuffer(key).append("_Export()").toString();
		String script = new StringBuffer(jsMethodName).append(";").toString();
		
		// Any other AddButtonControl value adds no control, but the JavaScript function is still
		// added to the pages below.
		if ("Button".equals(addBut))
		{
			Button b = new Button(bc, gc);
			
			b.setPageLocation(buttonLocation);
			b.setLabel(but);
			b.setActionType("Script");
			b.setScript(script);
			b.setIsModelAction(false);			
			b.invokeBuilder();
		}
		else if ("ImageButton".equals(addBut))
		{
			ImageButton b = new ImageButton(bc, gc);

			b.setPageLocation(buttonLocation);
			b.setImage(buttonImage);
			b.setActionType("link");
			b.setActionType("Script");
			b.setScript(script);
			b.setIsModelAction(false);			
			
			if (imageAltText != null && imageAltText.length() > 0)
			{	
				IXml ha = XmlUtil.create("HTMLAttributes");
				ha.addChildWithText("alt",imageAltText);
				b.setHTMLAttributes(ha);
			}
			
			b.invokeBuilder();
		}
		else if ("Link".equals(addBut))
		{
			Link l = new Link(bc, gc);
			
			l.setPageLocation(buttonLocation);
			l.setText(but);
			l.setActionType("link");
			l.setActionType("Script");
			l.setScript(script);
			l.setIsModelAction(false);			
			l.invokeBuilder();
		}

		try
		{
			// Without ExportFileName, the name is the URL-encoded "<nm>.xls"; otherwise a JSP
			// expression resolves the helper's indirect ExportFileName when the page is served.
			if (exportFileName == null)
			{
				exportFileName = URLEncoder.encode(new StringBuffer().append(nm).append(".xls").toString());	
			}
			else
			{
				String format = "<%= webAppAccess.callMethod( \"{0}.getIndirectValue\", \"{1}\" ) %>";
				Object[] substitute = new Object[] { nm, "ExportFileName" };
				exportFileName = MessageFormat.format(format, substitute);
			}		
			
			String format =  "/{0}/{1}";
			Object[] substitute = new Object[] { URLEncoder.encode(key), exportFileName };
			String exportFileUrl = MessageFormat.format(format, substitute); 

			String js = new StringBuffer("\n").append(
			"function ").append(jsMethodName).append("\n").append(
			"{\n").append( 
			"  window.open('<%= webAppAccess.getURLMapper().getStaticContentURL( \"/excelExport\", null ) %>' + '").append(exportFileUrl).append("');\n").append(
			"}\n").toString();
			
			// ButtonLocation is parsed again here, and only this parse reports an error; the
			// earlier parses ignore failures.
			PageLocation pl = WebAppControlGenHandler.getPageLocation(bc, bi, webApp, Constants.ButtonLocation);
			Collection pages = pl.getPages();
			
			// With no pages, a warning is issued and no script is added anywhere.
			if (pages.size() == 0)
			{
				String errorMessage = Messages.getString("ExcelExportBuilder.ButtonPageLocationNotPresent"); //$NON-NLS-1$
				bc.addMessage(BuilderCall.SEVERITY_WARNING, errorMessage);
			}
			else
			{
				Iterator i = pages.iterator();
				
				while(i.hasNext())
				{
					Page pg = (Page) i.next();
					// Each page of the button location gets its own copy of the export function.
					ClientJavaScript cjs = new ClientJavaScript(bc, gc);
					
					cjs.setPageLocationType("Implicit");
					cjs.setPageName(pg.getName());
					cjs.setScript(js);
					cjs.invokeBuilder();				
				}
			}
		}
		catch (PageLocationParseException plpe)
		{
			String msg = StringUtil.printf(Messages.getString("ExcelExportBuilder.ButtonLocationInvalid"), plpe.getMessage());          //$NON-NLS-1$
			bc.addMessage(BuilderCall.SEVERITY_ERROR, msg);
		}
	}
}
