/*
 * Wraps the inputs of the builder named by BuilderDefId as typed get and set pairs over the
 * inherited builderInputs store. String inputs use a null default and boolean inputs false.
 * PageLocation is a plain Object, and HTMLAttributes and InputMappings are IXml values. Every
 * setter writes the key its getter reads, through the inherited helper for that type. The class
 * itself keeps no fields.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class FormSubmitAction extends BaseBuilderAPI {

	public interface BuilderStaticValues {
		public static final String BuilderDefId = "com.valvatia.builders.webapp.FormSubmitActionBuilder";
		public static final String Name = "Name";
		public static final String PageLocation = "PageLocation";
		/**
		 * ATUIVAL_ strings are the listed choices for ActionTypeUI, a key separate from
		 * ActionType.
		 */
		public static final String ActionTypeUI = "ActionTypeUI";
		public static final String ATUIVAL_MODEL_LINK = "MODEL_LINK";
		public static final String ATUIVAL_EXT_LINK = "EXT_LINK";
		public static final String ActionType = "ActionType";
		public static final String IsModelAction = "IsModelAction";
		public static final String Action = "Action";
		public static final String ActionURL = "ActionURL";
		public static final String Script = "Script";
		public static final String Form = "Form";
		public static final String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
		/**
		 * EAEVAL_ and ROPVAL_ hold the words "false" and "true" as strings. The
		 * EarlyArgumentEvaluation and RenderOuterPage accessors, by contrast, go through
		 * getBoolean and setBooleanInput.
		 */
		public static final String EAEVAL_false = "false";
		public static final String EAEVAL_true = "true";
		public static final String HTMLAttributes = "HTMLAttributes";
		public static final String InputMappings = "InputMappings";
		/**
		 * IMVAL_Name has the same text, "Name", as the Name key, but it is a separate constant. No
		 * accessor in this class uses it.
		 */
		public static final String IMVAL_Name = "Name";
		public static final String IMVAL_Value = "Value";
		public static final String Target = "Target";
		public static final String RenderOuterPage = "RenderOuterPage";
		public static final String ROPVAL_false = "false";
		public static final String ROPVAL_true = "true";
		public static final String BreakContainment = "BreakContainment";
	}

	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String val) {
		setStringInput(BuilderStaticValues.Name, val);
	}

	public Object getPageLocation() {
		return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}
	public void setPageLocation(Object val) {
		setObjectInput(BuilderStaticValues.PageLocation, val);
	}

	/**
	 * ActionType and IsModelAction are stored under separate keys, so changing one does not update
	 * the other.
	 */
	public String getActionType() {
		return builderInputs.getString(BuilderStaticValues.ActionType, null);
	}
	public void setActionType(String val) {
		setStringInput(BuilderStaticValues.ActionType, val);
	}

	public boolean getIsModelAction() {
		return builderInputs.getBoolean(BuilderStaticValues.IsModelAction, false);
	}
	public void setIsModelAction(boolean val) {
		setBooleanInput(BuilderStaticValues.IsModelAction, val);
	}

	public String getAction() {
		return builderInputs.getString(BuilderStaticValues.Action, null);
	}
	public void setAction(String val) {
		setStringInput(BuilderStaticValues.Action, val);
	}

	/**
	 * Action, ActionURL and Script are each stored independently. No accessor here chooses between
	 * them or clears one when another is set.
	 */
	public String getActionURL() {
		return builderInputs.getString(BuilderStaticValues.ActionURL, null);
	}
	public void setActionURL(String val) {
		setStringInput(BuilderStaticValues.ActionURL, val);
	}

	public String getScript() {
		return builderInputs.getString(BuilderStaticValues.Script, null);
	}
	public void setScript(String val) {
		setStringInput(BuilderStaticValues.Script, val);
	}

	public String getForm() {
		return builderInputs.getString(BuilderStaticValues.Form, null);
	}
	public void setForm(String val) {
		setStringInput(BuilderStaticValues.Form, val);
	}

	public boolean getEarlyArgumentEvaluation() {
		return builderInputs.getBoolean(BuilderStaticValues.EarlyArgumentEvaluation, false);
	}
	public void setEarlyArgumentEvaluation(boolean val) {
		setBooleanInput(BuilderStaticValues.EarlyArgumentEvaluation, val);
	}

	public IXml getHTMLAttributes() {
		return builderInputs.getXml(BuilderStaticValues.HTMLAttributes, null);
	}
	public void setHTMLAttributes(IXml val) {
		setXmlInput(BuilderStaticValues.HTMLAttributes, val);
	}

	/**
	 * InputMappings is an IXml value, read with getXml and a null default and written through
	 * setXmlInput.
	 */
	public IXml getInputMappings() {
		return builderInputs.getXml(BuilderStaticValues.InputMappings, null);
	}
	public void setInputMappings(IXml val) {
		setXmlInput(BuilderStaticValues.InputMappings, val);
	}

	public String getTarget() {
		return builderInputs.getString(BuilderStaticValues.Target, null);
	}
	public void setTarget(String val) {
		setStringInput(BuilderStaticValues.Target, val);
	}

	/**
	 * Booleans default to false, so an unset RenderOuterPage cannot be told apart from an explicit
	 * false.
	 */
	public boolean getRenderOuterPage() {
		return builderInputs.getBoolean(BuilderStaticValues.RenderOuterPage, false);
	}
	public void setRenderOuterPage(boolean val) {
		setBooleanInput(BuilderStaticValues.RenderOuterPage, val);
	}

	public boolean getBreakContainment() {
		return builderInputs.getBoolean(BuilderStaticValues.BreakContainment, false);
	}
	public void setBreakContainment(boolean val) {
		setBooleanInput(BuilderStaticValues.BreakContainment, val);
	}

	/**
	 * The superclass constructor gets this builder's id before the required-input list is
	 * registered as an empty array.
	 */
	public FormSubmitAction(BuilderCall bc, GenContext gc) {
		super(bc, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {
			});
	}
}
