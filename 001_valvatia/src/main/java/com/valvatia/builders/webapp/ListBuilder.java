/*
 * Builds a dual-list picker control by copying an imported HTML template (horizontal or vertical
 * layout) into a page element and then invoking child builders that fill in titles, two selects,
 * button labels, onclick handlers and a client init script. handleConstruction reads the inputs,
 * imports the template once into pageContents and loads default button text; it must run before
 * handleControl, which reads all three. When the orientation input holds a "${" reference and no
 * custom page URL was given, handleControl emits a JSP if/else around two copies of the template
 * and runs addChildBuilderCalls once for each copy.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.Select;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.foundation.LocalizedUserText;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

public class ListBuilder extends com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder implements IExemplar {
	public static final String DEFAULT_HORIZONTAL_HTML = "/factory/pages/list_builder_horizontal.html";
	public static final String DEFAULT_VERTICAL_HTML = "/factory/pages/list_builder_vertical.html";

	protected String sourceTitle;
	protected String sourceOptions;
	protected String sourceTextKey;
	protected String sourceValueKey;
	protected String targetTitle;
	protected String targetOptions;
	protected String targetTextKey;
	protected String targetValueKey;

	protected String orientation;
	protected String pageURL;
	protected boolean isCustomHTML;

	private static final int ADD = 0;
	private static final int REMOVE = 1;
	private static final int ADD_ALL = 2;
	private static final int REMOVE_ALL = 3;
	
	/**
	 * buttonLocations, buttonInputs, keySuffixes and buttonDefaultText are parallel arrays indexed
	 * by the ADD, REMOVE, ADD_ALL and REMOVE_ALL constants, so the switch in addChildBuilderCalls
	 * depends on this element order.
	 */
	private static final String buttonLocations[] = 
		{"listAddButton", "listRemoveButton", "listAddAllButton", "listRemoveAllButton"};
	private static final String buttonInputs[]    =
		{"AddButtonText", "RemoveButtonText", "AddAllButtonText", "RemoveAllButtonText"};
	// indexed according to above arrays
	private String[] buttonDefaultText;
	
	private static final String RESOURCE_KEY_PREFIX = "List_";
	private static final String keySuffixes[] = 
		{"AddButton", "RemoveButton", "AddAllButton", "RemoveAllButton"};
		
	protected IXml pageContents;
	
	protected void handleConstruction() {
		sourceTitle = getBuilderInputs().getString("SourceTitle", "");
		sourceOptions = getBuilderInputs().getString("SourceOptions", "");
		sourceTextKey = getBuilderInputs().getString("SourceTextKey", "");
		sourceValueKey = getBuilderInputs().getString("SourceValueKey", "");
		targetTitle = getBuilderInputs().getString("TargetTitle", "");
		targetOptions = getBuilderInputs().getString("TargetOptions", "");
		targetTextKey = getBuilderInputs().getString("TargetTextKey", "");
		targetValueKey = getBuilderInputs().getString("TargetValueKey", "");
		orientation = getBuilderInputs().getString("Orientation", "horizontal");
		pageURL = getBuilderInputs().getString("ImportedPageURL", null);
		// With no ImportedPageURL, only the exact value "horizontal" selects the horizontal
		// template; any other value, including a "${...}" reference, falls back to the vertical
		// one.
		if (pageURL == null || pageURL.length() == 0) {
			if ("horizontal".equals(orientation))
				pageURL = DEFAULT_HORIZONTAL_HTML;
			else
				pageURL = DEFAULT_VERTICAL_HTML;
		} else {
			// A supplied URL marks the HTML as custom, which disables the runtime-orientation
			// branch in handleControl.
			isCustomHTML = true;
		}
		// Imported once here and later copied into each element handleControl processes.
		pageContents = importHTML(pageURL);
		
		// get default button text from resource bundle
		buttonDefaultText = getButtonDefaultText();
	}

	protected void handleControl(Page page, IXml element) {
		String name = element.getAttribute("name");
		// The raw name still names the target select and appears in the generated JavaScript; only
		// the wrapper and the button-label setters use readableName.
		String readableName = name;   // name used for the wrapper and the button setters
		// a name containing JSP code gets a fixed readable name instead
		if (readableName.indexOf("<%") >= 0) 
			readableName = "repeatedListBuilder";
		
		// If the orientation is determined at runtime, then generate the necessary
		// conditional logic to insert the appropriate HTML at the correct location.
		// This necessitates invoking ImportedPageBuilder twice.
		if (orientation != null && orientation.indexOf("${") >= 0 && ! isCustomHTML) {
			// The returned expression is spliced into the scriptlet below, so the branch is chosen
			// when the page is rendered, not at generation time.
			String expr = webApp.generateIndirectReference(orientation, "String");
			
			PageLocationConstructor.createPageLocation(page, element);
			
			// add conditional
			String code;
			IXml codeNode;
			// The raw-text nodes open an if, switch to else and close it around the two span
			// copies, so exactly one layout is output per request.
			code = "<% if (\"horizontal\".equals(" + expr + ")) { %>";
			codeNode = XmlUtil.createRawTextElement(code);
			element.addChildElement(codeNode);
			
			// add horizontal
			IXml horizontal = element.addChildElement("span");
			horizontal.setAttribute("name", "listHorizontal");
			IXml html = importHTML(DEFAULT_HORIZONTAL_HTML);
			horizontal.copyContent(html);
			
			// add else
			codeNode = XmlUtil.createRawTextElement("<% } else { %>");
			element.addChildElement(codeNode);
			
			// add vertical
			IXml vertical = element.addChildElement("span");
			vertical.setAttribute("name", "listVertical");
			html = importHTML(DEFAULT_VERTICAL_HTML);
			vertical.copyContent(pageContents);
			
			// add end if
			codeNode = XmlUtil.createRawTextElement("<% } %>");
			element.addChildElement(codeNode);

			addChildBuilderCalls(page, horizontal, name, readableName);
			addChildBuilderCalls(page, vertical, name, readableName);
		} else {
			// Static orientation or custom HTML: the template is copied straight into the element
			// and configured once.
			element.copyContent(pageContents);
			addChildBuilderCalls(page, element, name, readableName);
		}

		// Renamed only after the child builder calls have run; for example "picks" becomes
		// "picksWrapper", and a JSP-bearing name becomes "repeatedListBuilderWrapper".
		element.setAttribute("name", readableName + "Wrapper");
	}
	
	private void addChildBuilderCalls(Page page, IXml element, String name, String readableName) {
		PageLocation currentPgLoc;
		Text title;
		Select select;
		AttributeSetter setter;

		// Every child builder below locates its target by a NameSearch for a fixed template name
		// under this element.
		currentPgLoc = PageLocationConstructor.createPageLocation(page, element);

		// add source title
		title = new Text(builderCall, genContext);
		title.setName("listSourceTitle");
		title.setPageLocation(PageLocationConstructor.addSearch(currentPgLoc, "NameSearch", "listSourceTitle"));
		title.setText(sourceTitle);
		title.invokeBuilder();

		// add source select
		select = new Select(builderCall, genContext);
		select.setPageLocation(PageLocationConstructor.addSearch(currentPgLoc, "NameSearch", "listSourceSelect"));
		// The source select is named "_BS_FromList_" plus the control name, so the target select
		// alone submits under the control's own name; for "picks" the source becomes
		// "_BS_FromList_picks".
		String fromListName = StringUtil.strcat("_BS_FromList_", name);
		select.setName(fromListName);
		select.setOptions(sourceOptions);
		select.setTextKey(sourceTextKey);
		select.setValueKey(sourceValueKey);
		select.setRetainOptions(true);
		select.invokeBuilder();

		// set name attribute
		setter = new AttributeSetter(builderCall, genContext);
		// Reuses the select's resolved page location so the name attribute lands on that same
		// select element.
		setter.setPageLocation(select.getPageLocation());
		setter.setAttributeName("name");
		setter.setAttributeValue(fromListName);
		setter.invokeBuilder();

		// add target title
		title = new Text(builderCall, genContext);
		title.setName("listTargetTitle");
		title.setPageLocation(PageLocationConstructor.addSearch(currentPgLoc, "NameSearch", "listTargetTitle"));
		title.setText(targetTitle);
		title.invokeBuilder();

		// add target select
		select = new Select(builderCall, genContext);
		select.setPageLocation(PageLocationConstructor.addSearch(currentPgLoc, "NameSearch", "listTargetSelect"));
		select.setName(name);
		select.setOptions(targetOptions);
		select.setTextKey(targetTextKey);
		select.setValueKey(targetValueKey);
		select.setRetainOptions(true);
		select.invokeBuilder();

		// set name attribute
		setter = new AttributeSetter(builderCall, genContext);
		setter.setPageLocation(select.getPageLocation());
		setter.setAttributeName("name");
		setter.setAttributeValue(name);
		setter.invokeBuilder();
		
		// set proper values for each button to match user input
		for(int i = 0; i<buttonLocations.length; i++) {
			setter = new AttributeSetter(builderCall, genContext);
			setter.setName(readableName + buttonLocations[i]);
			setter.setAttributeName("value");
			// use user input, if present, else use default from resource bundle
			setter.setAttributeValue(getBuilderInputs().getString(buttonInputs[i], buttonDefaultText[i]));	
			setter.setPageLocation(PageLocationConstructor.addSearch(currentPgLoc, "NameSearch", buttonLocations[i]));
			setter.invokeBuilder();

			// set onclick handler for each button
			String onclick = "";
			switch(i) {
				case ADD:
					// For name "picks" this yields list_doSelect('_BS_FromList_picks','picks',
					// this && this.form), moving selected options from source to target.
					onclick = StringUtil.strcat("list_doSelect('_BS_FromList_", name, "','", name, "', this && this.form)");
					break;
				case REMOVE:
					// Remove and remove-all only need the target list name.
					onclick = StringUtil.strcat("list_doDeselect('", name, "')");
					break;
				case ADD_ALL:
					onclick = StringUtil.strcat("list_doSelectAll('_BS_FromList_", name, "','", name, "', this && this.form)");
					break;
				case REMOVE_ALL:
					onclick = StringUtil.strcat("list_doDeselectAll('", name, "', this && this.form)");
					break;
			}
			setter = new AttributeSetter(builderCall, genContext);
			setter.setName(buttonLocations[i]);
			setter.setAttributeName("onclick");
			setter.setAttributeValue(onclick);
			setter.setPageLocation(PageLocationConstructor.addSearch(currentPgLoc, "NameSearch", buttonLocations[i]));
			setter.invokeBuilder();
		}

		// initialize the list on the client
		ClientJavaScript script = new ClientJavaScript(builderCall, genContext);
		// The init call is attached at the template element named "listAfter" so it runs with the
		// list already in the page.
		script.setPageLocation(PageLocationConstructor.addSearch(currentPgLoc, "NameSearch", "listAfter"));
		script.setName("listAfter");
		script.setScript(StringUtil.strcat("list_initList('", name, "');"));
		script.invokeBuilder();
	}

	protected IXml importHTML(String pageURL) {
		try{
			// Any exception from the import is rethrown as WrappedException, which the compiler
			// lets escape without a throws clause, so callers need not catch a checked exception.
			return ImportedPageBuilder.importPage(pageURL, ImportedPageBuilder.getServerURL(genContext), ImportedPageBuilder.getApplicationContextPath(genContext),  
				true, false, false, false, false, null, null, null, null, null);
		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}
	private String[] getButtonDefaultText() {
		String[] text = new String[keySuffixes.length];
		for (int i = 0; i < text.length; i++) {
			// Keys are formed as "List_" plus a suffix, e.g. "List_AddAllButton"; each slot holds
			// what getResourceLookupCode returns for its key.
			String key = StringUtil.strcat(RESOURCE_KEY_PREFIX, keySuffixes[i]);
			text[i] = LocalizedUserText.getResourceLookupCode(key);
		}
		return text;
	}
	/**
	 * Each call returns a fresh builder with unset fields, so handleConstruction must run on it
	 * before handleControl.
	 */
	public Object newInstance() {
		return new ListBuilder();
	}
}
