package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.EventHandler;
import com.valvatia.builders.webapp.api.LinkedJavaObject;
import com.valvatia.builders.webapp.api.MethodCall;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.util.JSPUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is a builder that collaborates with builderutilities.NameSequencer
 * to dynamically set attribute values.  For each page location, this builder creates
 * a linked object (NameSequencer) and an AttributeSetter whose value is taken from
 * the linked object's getName() call.  The list of names is given to the linked
 * object either directly in the page header or, for indirect references, through a
 * setNames method call fired on the page's OnPageLoad event.
 *  
 */
public class AttributeSequencerBuilder extends BaseWebAppControlBuilder implements IExemplar {

	// the fully qualified class name of the linked object for the ljo builder.
	private static final String LJO_CLASS_NAME = "com.valvatia.builderutilities.NameSequencer";
	
	// builder inputs
	private static final String BI_NAME = "Name";
	private static final String BI_ATTR_NAME = "AttributeName";
	private static final String BI_ATTR_VALUES = "AttributeValues";
	
	private static final String GEN_SUFFIX_SETUP = "SetUp";
	private static final String GEN_SUFFIX_NAME_SEQUENCER = "NameSequencer";
	private static final String GEN_SUFFIX_SET_NAMES = "SetNames";
	
	// local "copies" of the builder input values
	private String bi_Name = null;
	private String bi_AttributeName = null;
	private String bi_AttributeValues = null;


	public AttributeSequencerBuilder() {
		super();
	}

	public Object newInstance() {
		return new AttributeSequencerBuilder();
	}

	/**
	 * Intentionally empty; all generation happens in handlePostConstruction.
	 */
	protected void handleConstruction() {
		// do nothing here
	}
	
	/**
	 * For each page location:
	 * 
	 * 1.  Create a NameSequencer LinkedObject and a reference to it in the page header
	 * 2.  Specify the names, either in the page header or through a setNames method call
	 *     fired on OnPageLoad of the page when the values are an indirect reference
	 * 3.  Add an AttributeSetter that takes its value from the NameSequencer
	 *  
	 */
	protected void handlePostConstruction() {
		// Inputs are copied into fields used by the helper methods; validateInputs only checks
		// them at design time, so outside design time empty values go through.
		getInputs();
		if (!validateInputs()) {
			return;
		}

		// ---------------- construct needed components for get/consume sequence
		Collection pagelocs = pageLocation.getLocations();
		Iterator iter = pagelocs.iterator();
		while (iter.hasNext()) {
			PageLocationEntry ple = (PageLocationEntry) iter.next();
			Page page = ple.getPage();
			IXml loc = ple.getLocation();
			PageLocation pl = PageLocationConstructor.createPageLocation(page, loc);
			String pageName = page.getName();
			// uniqueName is the generated name for all items related to this page
			String uniqueName = bi_Name + pageName;
			// The base name joins the builder name and page name, e.g. "Seq" + "Page1" =
			// "SeqPage1", before being made unique.
			uniqueName = generateUniqueName(uniqueName);

			// --------------- add a NameSequencer linked object
			String linkedObjectName = addLinkedObject(uniqueName);
			// A null name means the LinkedObject builder failed and already added a message; this
			// page is skipped.
			if ((linkedObjectName == null) || (linkedObjectName.length() == 0)) {
				continue;
			}
			// create object reference
			String code = "<% " + LJO_CLASS_NAME + " " + linkedObjectName + " = (" + LJO_CLASS_NAME + ")webAppAccess.getVariables().getObject(\"" + linkedObjectName + "\"); %>";
			JSPUtils.addContentToPageHeader(page, code);
			
			// set up the names
			boolean isIndirect = ((bi_AttributeValues != null) && (bi_AttributeValues.indexOf("${") >= 0));
			if (isIndirect) {
				// add a method call
				String methodCallName = addMethodCall(uniqueName, linkedObjectName);
				if ((methodCallName != null) && (methodCallName.length() != 0)) {
					// add event handler for OnPageLoad
					if (addEventHandler(pageName, methodCallName)) {
						// add the attribute setter
						addAttributeSetter(linkedObjectName, pl);
					}
				}
			} else {
				// add a "setNames" kind of code segment
				String escapedValues = (bi_AttributeValues == null) ? "" : bi_AttributeValues.replace("\\", "\\\\").replace("\"", "\\\"");
				code = "<% " + linkedObjectName + ".setNames(\"" + escapedValues + "\"); %>";
				JSPUtils.addContentToPageHeader(page, code);
				// add the attribute setter
				addAttributeSetter(linkedObjectName, pl);
			}			
		}
	}

	
	/**
	 * Names handed out by this builder are kept in the hidden "_aseqnamesList" map on the WebApp.
	 * A taken name gets a counter appended: if "SeqPage1" is taken, the next is "SeqPage11", then
	 * "SeqPage12".
	 */
	private String generateUniqueName(String base) {
		String base2 = webApp.generateUniqueName(base);
		
		Variable v = webApp.getVariable("_aseqnamesList");
		HashMap dpnames = null;
		// First call for this WebApp: creates and registers the map, and the base name is free by
		// definition.
		if (v == null) {
			dpnames = new HashMap();
			v = webApp.addVariable("_aseqnamesList", "Object");
			v.setValue(dpnames);
			v.setHidden(true);
			dpnames.put(base2, "");
			return base2;
		}
		
		dpnames = (HashMap)v.getValue();
		String result = base2;
		int extra = 0;
		// Stored values are "", never null, so get() returning non-null means the name is taken.
		while (dpnames.get(result) != null) {
			extra++;
			result = StringUtil.strcat(base2, Integer.toString(extra));
		}

		dpnames.put(result, "");
		return result;
	}
	/**
	 * Call the LinkedObject builder.
	 */
	private String addLinkedObject(String uniqueName) {
		// Returns null on any failure after adding an error message; the caller skips the page.
		String linkedObjectName = null;
		try {
			linkedObjectName = uniqueName + GEN_SUFFIX_NAME_SEQUENCER;
			LinkedJavaObject ljo = new LinkedJavaObject(builderCall,genContext);
			if (ljo != null) {
				ljo.setName(linkedObjectName);
				ljo.setClassName(LJO_CLASS_NAME);
				ljo.invokeBuilder();							
			}
		} catch (Exception e) {
			String msg = Messages.getString("AttributeSequencerBuilder.Exception_trying_to_add_a_LinkedObject_[_12"); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, linkedObjectName, builderCall.getBuilderCallID()));
			return null;
		}
		return linkedObjectName;
	}

	
	/**
	 * Call the Method Call builder.
	 */
	private String addMethodCall(String uniqueName, String linkedObjectName) {
		String methodCallName = null;
		try {
			methodCallName = uniqueName + GEN_SUFFIX_SET_NAMES;
			MethodCall methodCall = new MethodCall(builderCall,genContext);
			if (methodCall != null) {
				methodCall.setName(methodCallName);
				methodCall.setMethodName(linkedObjectName + ".setNames");
				methodCall.setArgumentSource1(bi_AttributeValues);
				methodCall.setArgumentType1("String");
				methodCall.invokeBuilder();							
			}
		} catch (Exception e) {
			String msg = Messages.getString("AttributeSequencerBuilder.Exception_trying_to_add_a_MethodCall_[_17"); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, methodCallName, builderCall.getBuilderCallID()));
			return null;
		}
		return methodCallName;
	}


	/**
	 * Call the EventHandler builder.
	 */
	private boolean addEventHandler(String pageName, String setupMethodCallName) {
		try {
			EventHandler eventHandler = new EventHandler(builderCall,genContext);
			if (eventHandler != null) {
				eventHandler.setName(setupMethodCallName + GEN_SUFFIX_SETUP);
				eventHandler.setActionName(setupMethodCallName);
				// Event name format is "Page:<pageName>:OnPageLoad", e.g. "Page:Page1:OnPageLoad".
				eventHandler.setEventName("Page:" + pageName + ":OnPageLoad");
				eventHandler.invokeBuilder();
			}
		} catch (Exception e) {
			String msg = Messages.getString("AttributeSequencerBuilder.Exception_trying_to_add_an_EventHandler_for_an_AttributeSequencer.___23"); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, builderCall.getBuilderCallID()));
			return false;
		}
		return true;
	}


	/**
	 * Call the Attribute Setter builder.
	 */
	private boolean addAttributeSetter(String linkedObjectName, PageLocation pl) {
		try {
			AttributeSetter attrSetter = new AttributeSetter(builderCall,genContext);
			if (attrSetter != null) {
				attrSetter.setName(bi_Name);
				attrSetter.setAttributeName(bi_AttributeName);
				// Each element takes its value from the sequencer, e.g.
				// "${Java/SeqPage1NameSequencer.getName()}".
				String valueRef = "${Java/" + linkedObjectName + ".getName()}";
				attrSetter.setAttributeValue(valueRef);
				attrSetter.setPageLocation(pl);
				attrSetter.invokeBuilder();							
			}
		} catch (Exception e) {
			String msg = Messages.getString("AttributeSequencerBuilder.Exception_trying_to_add_an_AttributeSetter__28"); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, bi_AttributeName, builderCall.getBuilderCallID()));
			return false;
		}
		return true;
	}

	
	private void getInputs() {
		bi_Name = builderInputs.getString(BI_NAME, null);
		bi_AttributeName = builderInputs.getString(BI_ATTR_NAME, null);
		bi_AttributeValues = builderInputs.getString(BI_ATTR_VALUES, null);	
	}
	
	
	/**
	 * Checks run only at design time; outside it this always returns true.
	 */
	private boolean validateInputs() {
		if (genContext.isDesignTime()) {
			if ((bi_AttributeName == null) || (bi_AttributeName.length() == 0)) {
				String msg = Messages.getString("AttributeSequencerBuilder.Missing_attribute_name._32"); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
				return false;
			}
			
			if ((bi_AttributeValues == null) || (bi_AttributeValues.length() == 0)) {
				String msg = Messages.getString("AttributeSequencerBuilder.Missing_list_of_values._33"); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
				return false;
			}
		}
		return true;
	}
}
