package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.webapp.util.WebAppUIHelper;
import com.valvatia.xml.schema.ElementPathData;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * ************************************************************************
 * * PortletBase View and Form Builder. This builder is used to construct  *
 * * a set of pages that show a list of data (usually in a table), with    *
 * * optional input, details and update pages. The variety of pages is     *
 * * chosen using the options in the view and form builder.                *
 * ************************************************************************
 */
public class ViewAndFormBuilder extends ImportedModelBuilder {


	public static String INPUT_PREFIX = "portletbase_view_and_form_";
	public static int INPUT_PREFIX_LENGTH = INPUT_PREFIX.length();

	/** list of LinkActionChoice values that require the View and Form builder to create a detail page */
	private static final List createDetailPageLookup = Arrays.asList(new String [] { 
		"rowdata",
		"dataservice"
	});

	/*
	 * the builder input names used in this class
	 */
	public interface Constants {

		/** the base name of the generated pages and methods */
		public static final String Name = "Name";

		/** whether to create an input page */
		public static final String CreateInputPage = "CreateInputPage";
		/** the variable used for the input page */
		public static final String InputPageVariable = "InputPageVariable";
		/** the URL for the input page */
		public static final String InputPageURL = "InputPageURL";
		/** whether to use HTML template for InputPage */
		public static final String InputPageHTMLTemplate = "InputPageHTMLTemplate";
		/** whether to use schema-based UI for InputPage */
		public static final String InputPageUIFromSchema = "InputPageUIFromSchema";
		/** the text to use for the input page submit button */
		public static final String InputSubmitText = "InputSubmitText";
		/** whether to use validation on the input page */
		public static final String EnableInputValidation = "EnableInputValidation";
		/** whether the input page is also the view page */
		public static final String InsertInputPage = "InsertInputPage";

		/** the method to populate the view data */
		public static final String ViewMethod = "ViewMethod";
		/** the variable that will contain the view data */
		public static final String ViewVariable = "ViewVariable";
		/** the URL for the initial view page */
		public static final String ViewPageURL = "ViewPageURL";
		/** whether to use HTML template for the ViewPage */
		public static final String ViewPageHTMLTemplate = "ViewPageHTMLTemplate";
		/** whether to use schema-based UI for the ViewPage */
		public static final String ViewPageUIFromSchema = "ViewPageUIFromSchema";
		/** whether to enable data paging */
		public static final String EnableDataPaging = "EnableDataPaging";
		/** the number of rows to show per page */
		public static final String RowsPerPage = "RowsPerPage";
		/** the text to use for the button to go back to the input page */
		public static final String ViewBackButtonLabel = "ViewPageBackButtonText";

		/** whether to create a link column on the view page */
		public static final String CreateColumnLink = "CreateColumnLink";
		/** the column that holds the link when viewing the list of items */
		public static final String LinkColumn = "LinkColumn";
		/** the text for the details link */
		public static final String LinkText = "LinkText";
		/** what the link does : "action", "rowdata" or "dataservice" */
		public static final String LinkActionChoice = "LinkActionChoice";
		/** the action to call when LinkActionChoice is "action" */
		public static final String LinkAction = "LinkAction";
		/** the URL for the detail page */
		public static final String DetailPageURL = "DetailPageURL";
		/** whether to use HTML template for DetailsPage */
		public static final String DetailPageHTMLTemplate = "DetailPageHTMLTemplate";
		/** whether to use schema-based UI for the detail page */
		public static final String DetailPageUIFromSchema = "DetailPageUIFromSchema";
		/** the text to use for the detail page back button */
		public static final String DetailBackButtonLabel = "DetailPageBackButtonText";


		/** the method to populate the item detail data */
		public static final String DetailMethod = "DetailsMethod";
		/** the variable that will contain the detail data */
		public static final String DetailVariable = "DetailsVariable";

		/** whether to create an update page */
		public static final String CreateUpdatePage = "CreateUpdatePage";
		/** the method used to perform the actual update */
		public static final String UpdateMethod = "UpdateMethod";
		/** this is the variable used to store the update information */
		public static final String UpdatePageVariable = "UpdatePageVariable";
		/** the URL for the update page */
		public static final String UpdatePageURL = "UpdatePageURL";
		/** whether to turn schema validation on */
		public static final String EnableUpdateValidation = "EnableUpdateValidation";
		/** the action to call when the update completes successfully */
		public static final String UpdateSuccessAction = "UpdateSuccessAction";
		/** the text to use for the Edit link */
		public static final String UpdateLinkText = "UpdateLinkText";
		/** the text to use for the Cancel button */
		public static final String UpdateCancelText = "UpdateCancelText";
		/** the text to use for the Update button */
		public static final String UpdateSubmitText = "UpdateSubmitText";
		/** whether to automatically initialize from the selected row */
		public static final String UpdateAutoInitializeData = "UpdateAutoInitializeData";
		/** this is the variable used to store the update initialization for non-automatic updating */
		public static final String UpdateInitialData = "UpdateInitialData";

		/** whether to create sample pages */
		public static final String CreateSampleInputPage = "CreateSampleInputPage";
		public static final String CreateSampleViewPage = "CreateSampleViewPage";
		public static final String CreateSampleDetailsPage = "CreateSampleDetailsPage";
		public static final String CreateSampleMessage = "CreateSampleMessage";

		/** do we want to create the main HTML control panel */
		public static final String CreateMain = "CreateMain";

		/** what argument will be used to store the select row index  */
		public static final String SelectRowArgument = "SelectRowArgument";

	}

	/** empty constructor */
	public ViewAndFormBuilder() {
	}

	public Object newInstance() {
		return new ViewAndFormBuilder();
	}


	/**
	 * Set by makeSelectRowMethod during Construction and read by makeColumnLink in the later pass
	 * on the same instance. If makeSelectRowMethod returned early, both stay null.
	 */
	protected String rowElementPath = null;
	protected String dfmSearchPath = null;
	protected WebApp webApp = null;

	/*
	 * this method is used to set up the various input values that will be used
	 * for the View and Form model
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp,
			BuilderCall builderCall, BuilderInputs builderInputs) {

		// These inputs make the superclass import the base model and pass profiled values through
		// getInputValue.
		String baseModel = "factory/portletbase/view_and_form_base";
		builderInputs.setString("ModelName", baseModel);
		builderInputs.setBoolean("SetProfiledInputValues", true);
		builderInputs.setString("UniquePattern", "function");

		this.webApp = webApp;

		// Absent flags are stored as explicit false, so the imported model receives a value rather
		// than nothing.
		if (builderInputs.getString(Constants.CreateUpdatePage, null) == null)
			builderInputs.setBoolean(Constants.CreateUpdatePage, false);

		if (builderInputs.getString(Constants.InsertInputPage, null) == null)
			builderInputs.setBoolean(Constants.InsertInputPage, false);

		// first, make sure we've got a valid viewVariable
		String viewMethodName = builderInputs.getString(Constants.ViewMethod,
				null);

		String viewVariable = getViewVariable(builderInputs);

		// A data-service view method supplies its own result variable, so ViewVariable is only
		// required when the view method is not a data service. With no view method at all, nothing
		// is checked.
		if (viewMethodName != null &&
				!DataServiceUtils.isDataService(viewMethodName) && viewVariable == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
					"Missing required input: "+Constants.ViewVariable);
			return;
		}

		// if we need details support, make sure that
		// the selected Details script action is provided
		if (builderInputs.getBoolean(Constants.CreateColumnLink, false)) {
			boolean detailsFromDataService = "dataservice".equals(
					builderInputs.getString(Constants.LinkActionChoice, null));
			String detailMethodName = builderInputs.getString(Constants.DetailMethod, null);
			String detailVariable =	getDetailVariable(builderInputs);

			if (detailsFromDataService && StringUtil.isEmpty(detailMethodName)) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
						"Missing required input: "+Constants.DetailMethod);
				return;
			}

			// When the detail method is not a data service, a detail variable must resolve, either
			// from a service parameter or from the DetailsVariable input.
			if (detailsFromDataService && !DataServiceUtils.isDataService(detailMethodName) &&
					detailVariable == null) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
						"Missing required input: "+Constants.DetailVariable);
				return;
			}
		}

		// The same builder call runs up to three times: Construction, then PostConstruction, then
		// Validation, chained by deferBuilderCall. The input checks above repeat on every pass.
		String phase = genContext.getGenerationPhase();

		if ("Construction".equals(phase)) {
			// warn if the details link column has not been selected

			boolean createColumnLink = builderInputs
					.getBoolean(Constants.CreateColumnLink, false);

			if (createColumnLink) {

				String linkColumn = builderInputs
						.getString(Constants.LinkColumn, null);
				if (linkColumn == null || linkColumn.trim().length() == 0) {
					String message = Messages.getString("ViewAndformBuilder.DetailsLinkColumnNotSelected");
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
				}
			}

			// Runs before the base model is imported and records dfmSearchPath, which
			// makeColumnLink reads in the PostConstruction pass. It also adds <name>_SelectRow and
			// <name>_SelectedRowData even without a link column; its errors are only reported when
			// a link column is requested.
			makeSelectRowMethod(builderCall, webApp, builderInputs,
					createColumnLink);

			boolean createUpdatePage = builderInputs.getBoolean(
					Constants.CreateUpdatePage, false);

			// Without an update method the call stops before the base model is imported, so none
			// of the pages are generated.
			if (createUpdatePage) {
				if (builderInputs.getString(Constants.UpdateMethod, null) == null) {
					String message = Messages.getString("ViewAndformBuilder.NoUpdateMethodSpecified");
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
					return;
				}
			}

			super.doBuilderCall(genContext, webApp, builderCall, builderInputs);

			// now we defer until PostConstruction phase
			genContext.deferBuilderCall("PostConstruction", builderCall);

			if (createUpdatePage) {
				makeUpdateCode(builderCall, webApp, builderInputs);
			}

		} else if ("PostConstruction".equals(phase)) {

			if (builderInputs.getBoolean(Constants.CreateColumnLink, false)) {
				// Done after Construction so that the <name>_ViewPage element it searches for has
				// been generated.
				makeColumnLink(genContext, builderCall, webApp, builderInputs);
			}

			// now we defer until Validation phase
			genContext.deferBuilderCall("Validation", builderCall);

		} else if ("Validation".equals(phase)) {

			validateViewMethodExists(genContext, builderCall, webApp,
					viewMethodName);

			// don't report warnings if there are errors
			if (builderCall.getMessage(1) != null) {
				builderCall.clearMessage(2);
            }
            // Cleared only at the end of the Validation pass, after the earlier passes have run
            // with them set.
            builderInputs.setString(Constants.CreateSampleInputPage, null);
            builderInputs.setString(Constants.CreateSampleDetailsPage, null);
            builderInputs.setString(Constants.CreateSampleViewPage, null);
		}

	}

	private void validateViewMethodExists(GenContext genContext, BuilderCall builderCall,
			WebApp webApp, String viewMethodName) {
		// Only checked at design time. A name passes if it is a data service, a method, an action
		// list, or a method of a linked Java object.
		if (genContext.isDesignTime() && viewMethodName != null &&
				!DataServiceUtils.isDataService(viewMethodName) &&
				webApp.getMethod(viewMethodName) == null &&
				webApp.getActionList(viewMethodName) == null &&
				!isLJOMethod(webApp, viewMethodName)) {

			String message = Messages.getString("ViewAndformBuilder.SpecifiedMethodNotFound");
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, viewMethodName));
		}
	}

	/**
	 * @param webApp
	 * @param methodName a "linkedObject.method" name to search.
	 * @return whether the name refers to a method of a linked Java object
	 */
	private boolean isLJOMethod(WebApp webApp, String methodName) {
		// Splits on the first dot, so "orders.getRows" checks linked object "orders" for any
		// method named "getRows". The match is by name only, so any overload counts. A name with
		// no dot, or an object whose class cannot be loaded, gives false.
		int tmpIdx;
		if (( tmpIdx = methodName.indexOf(".") ) != -1) {
			String ljoName = methodName.substring(0,tmpIdx);
			String method = methodName.substring(tmpIdx+1);
			WebAppUIHelper wah = new WebAppUIHelper(webApp);
			Iterator iterator = null;
			try {
				iterator = wah.getLinkedObjectMethods(ljoName).iterator();
			} catch (ClassNotFoundException cnfe) {
				return false;
			}

			while( iterator.hasNext() ) {
				Method m = (Method) iterator.next();
				String thisMethodName = m.getName();
				if ( method.equals(thisMethodName) ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This method is called to create a details link.
	 */
	private void makeColumnLink(GenContext genContext, BuilderCall builderCall,
			WebApp webApp, BuilderInputs builderInputs) {

		String name = builderInputs.getString(Constants.Name, null);
		String linkColumn = builderInputs.getString(Constants.LinkColumn, null);
		if (StringUtil.isEmpty(linkColumn)) {
			return;
		}

		// With name "Orders" and dfmSearchPath "Row", the search string is
		// "[Orders_ViewPage]Orders_ViewPage/Row".
		String dfmSearch = new StringBuffer().append("[").append(name).append("_ViewPage]").append(name).append(
		"_ViewPage/").append(dfmSearchPath).toString();

		AutomationHelper helper = new AutomationHelper(webApp);
		Element element = helper.findElement(dfmSearch);

		// Only a repeating container supplies the counter variable used as the row index. Any
		// other match creates no link and reports nothing.
		if (element instanceof Container) {
			Container container = (Container) element;
			String counterVarName = container.getCounterVarName();

			Link link = new Link(builderCall, genContext);
			link.setActionType("link");
			link.setIsModelAction(true);
			link.setEarlyArgumentEvaluation(true);
			String linkPage = new StringBuffer().append(name).append("_ViewPage").toString();
			link
			.setPageLocation( new StringBuffer().append("Page ").append(linkPage).append(
					" NameSearch ").append(linkColumn).toString());
			link
			.setAction(new StringBuffer().append(name).append(
			"_SelectRow").toString());

			// The two mappings feed the rowIndex and nextAction arguments of <name>_SelectRow, in
			// that order. The counter variable is mapped as the Integer row index.
			IXml inputMappings = XmlUtil.create("top");
			IXml mapping = inputMappings.addChildElement("InputMapping");
			mapping.setText("Name", "selectRow_Arg1");
			mapping.setText("Value", new StringBuffer().append("${Variables/").append(counterVarName).append("}").toString());
			mapping.setText("Type", "Integer");

			mapping = inputMappings.addChildElement("InputMapping");

			mapping.setText("Name", "selectRow_Arg2");

			String linkAction = new StringBuffer().append(name).append("_DetailsPage").toString();

			// The "action" choice sends the click to the LinkAction input. Every other choice goes
			// to <name>_DetailsPage, matching the "LinkAction" profile entry.
			if ("action".equals(builderInputs.getString(
					Constants.LinkActionChoice, null)) == true) {
				linkAction
				= builderInputs.getString(Constants.LinkAction, null);
			}

			mapping.setText("Value", linkAction);

			link.setInputMappings(inputMappings);

			String text = builderInputs.getString(Constants.LinkText, "");

			if (StringUtil.isEmpty(text)) {
				text = null;
			}

			link.setText(text);
			link.invokeBuilder();

		}
	}

	/**
	 * <pre>
	 *
	 * This method is the place to insert different values for Builder inputs
	 * which are set by the PortletBase profile values.
	 *
	 * @param builderInputs
	 *
	 * @param builderInputName
	 *
	 * @return builder input value transformed according to profile rules or
	 *         original input value if no transformation rules apply on input.
	 *
	 * </pre>
	 */
	protected Object getInputValue(BuilderInputs builderInputs,
			String builderInputName) {
		if (builderInputName == null || builderInputName.length() == 0) {
			return null;
		}
		String name = builderInputs.getString(Constants.Name, null);
		// Inputs without the prefix go to the superclass unchanged. Prefixed ones are matched on
		// the remainder, so "portletbase_view_and_form_NoInputPage" is handled as "NoInputPage".
		// Unmatched remainders go to the superclass under the stripped name.
		if (!builderInputName.startsWith(INPUT_PREFIX)) {
			return super.getInputValue(builderInputs, builderInputName);
		}
		Object val = null;
		String profileEntryName = builderInputName.substring(INPUT_PREFIX_LENGTH);

		boolean createInputPage = builderInputs.getBoolean(Constants.CreateInputPage, false);
		boolean enableInputValidation = builderInputs.getBoolean(Constants.EnableInputValidation, false);
		boolean enableUpdateValidation = builderInputs.getBoolean(Constants.EnableUpdateValidation, false);
		boolean createMain = builderInputs.getBoolean(Constants.CreateMain, false);
		boolean enableDataPaging = builderInputs.getBoolean(Constants.EnableDataPaging, false);
		boolean createColumnLink = builderInputs.getBoolean(Constants.CreateColumnLink, false);
		boolean createUpdatePage = builderInputs.getBoolean(Constants.CreateUpdatePage, false);
		String linkColumn = builderInputs.getString(Constants.LinkColumn, null);
		String viewBackButtonLabel = builderInputs.getString(Constants.ViewBackButtonLabel, null);
		String detailBackButtonLabel = builderInputs.getString(Constants.DetailBackButtonLabel, null);

		if (Constants.CreateColumnLink.equals(profileEntryName)) {
			boolean columnSelected =
				linkColumn != null && linkColumn.trim().length() > 0;

			// The link column is only enabled when a column is actually chosen; a blank or
			// whitespace-only column counts as none.
			val = createColumnLink && columnSelected ? "true" : "false";
		} else if ("NoInputPage".equals(profileEntryName)) {
			val = createInputPage ? "false" : "true";
		} else if ("DataPageViewVariable".equals(profileEntryName)) {
			if (enableDataPaging) {
				// With paging on, the page reads the paging copy, for example
				// "Variables/Orders_PagingData", instead of the raw view variable.
				val = new StringBuffer().append("Variables/").append(name).append("_PagingData").toString();
			} else {  // standard page, the viewVariable is used
				val = getViewVariable(builderInputs);
			}
		} else if ("InputPageValidateFromSchema".equals(profileEntryName)) {
			val = enableInputValidation ? "Both" : "None";
		} else if ("UpdatePageValidateFromSchema".equals(profileEntryName)) {
			val = enableUpdateValidation ? "Both" : "None";
		} else if ("ViewBackButtonBuilderCallEnabled".equals(profileEntryName)) {
			// Yields a Boolean, unlike the "true"/"false" strings used by most entries. It is true
			// only when a separate input page exists (not inserted into the view page) and a label
			// is set.
			val =
				createInputPage &&
				!builderInputs.getBoolean(Constants.InsertInputPage, false) &&
				!StringUtil.isEmpty(viewBackButtonLabel) ?
						Boolean.TRUE : Boolean.FALSE;
		} else if ("DetailBackButtonBuilderCallEnabled".equals(profileEntryName)) {
			val =
				createColumnLink &&
				!("action".equals(builderInputs.getString(Constants.LinkActionChoice, null))) &&
				!StringUtil.isEmpty(detailBackButtonLabel) ?
						Boolean.TRUE : Boolean.FALSE;
		} else if (Constants.ViewBackButtonLabel.equals(profileEntryName)) {
			val = viewBackButtonLabel;
		} else if (Constants.DetailBackButtonLabel.equals(profileEntryName)) {
			val = detailBackButtonLabel;

			// the paging assistant gets the view variable as an indirect reference
		} else if ("PagingAssistantViewVariable".equals(profileEntryName)) {
			val = new StringBuffer().append("${").append(getViewVariable(builderInputs)).append("}").toString();
		} else if ("SelectedRowVariable".equals(profileEntryName)) {
			// For the data-service choice the detail service's result variable holds the selected
			// row. Otherwise it is the <name>_SelectedRowData variable that makeSelectRowMethod
			// adds.
			if ("dataservice".equals(
					builderInputs.getString(Constants.LinkActionChoice, null))) {
				val = getDetailVariable(builderInputs);
			} else {
				val = new StringBuffer().append(name).append("_SelectedRowData").toString();
			}
			// a detail page is only created for the "rowdata" and "dataservice" link choices
		} else if ("CreateDetailPage".equals(profileEntryName)) {
			val = "false";
			if (createColumnLink && createDetailPageLookup.contains(
					builderInputs.getString(Constants.LinkActionChoice, "action"))) {
				val = "true";
			}

		} else if ("LinkAction".equals(profileEntryName)) {
			String linkAction = new StringBuffer().append(name).append("_DetailsPage").toString();
			if ("action".equals(
					builderInputs.getString(Constants.LinkActionChoice, null)) == true) {
				linkAction = builderInputs.getString(Constants.LinkAction, null);
			}
			val = linkAction;
		} else if ("LinkText".equals(profileEntryName)) {
			String text = builderInputs.getString(Constants.LinkText, "");
			if (text.length() == 0) {
				val = null;
			} else {
				val = text;
			}
		} else if (Constants.ViewMethod.equals(profileEntryName)) {
			String viewMethod
			= builderInputs.getString(Constants.ViewMethod, null);
			ServiceOperation serviceOperation
			= DataServiceUtils.getServiceOperation(webApp, viewMethod);
			if (serviceOperation != null) {
				val = serviceOperation.getExecutionMethodName();
			} else {
				val = super.getInputValue(builderInputs, profileEntryName);
			}
		} else if ("UpdatePageVariable".equals(profileEntryName)) {
			// Returns directly, even when the result is null, instead of falling through to the
			// superclass.
			return getUpdateVariable(builderInputs);
		} else if ("InputPageVariable".equals(profileEntryName)) {
 		    String viewMethod
			= builderInputs.getString(Constants.ViewMethod, null);
			ServiceParameter serviceParameter
			= DataServiceUtils.getServiceParameter(webApp, viewMethod, 0);
			if (serviceParameter != null) {
				val = new StringBuffer().append("Variables/").append(serviceParameter.getVariableName()).toString();
			} else {
				val = super.getInputValue(builderInputs, profileEntryName);
			}
		}
		else if ("UpdateLinkPage".equals(profileEntryName)) {
			// if the details page is created, use that for updating else use the view page
			return createColumnLink && createDetailPageLookup.contains(builderInputs.getString(Constants.LinkActionChoice, "action")) ? new StringBuffer().append(name).append("_DetailsPage").toString() : new StringBuffer().append(name).append("_ViewPage").toString();
		} else if ("UpdateLinkEnabled".equals(profileEntryName)) {
			String link = builderInputs.getString(Constants.UpdateLinkText, null);
			return link != null && createUpdatePage ? "true" : "false";
		} else if ("UpdateCancelEnabled".equals(profileEntryName)) {
			String link = builderInputs.getString(Constants.UpdateCancelText, null);
			return link != null && createUpdatePage ? "true" : "false";
		}
		// for inputpage, viewpage, detailspage the uifromschema parameter
		// defaults to "true"
		else if ("ViewPageUIFromSchema".equals(profileEntryName) ||
				"InputPageUIFromSchema".equals(profileEntryName) ||
				"DetailPageUIFromSchema".equals(profileEntryName)) {
			// These three default to "true" when the input is absent.
			return builderInputs.getString(profileEntryName, "true");
		} else if ("SetUpdateSubmitText".equals(profileEntryName)) {
			String link = builderInputs.getString(Constants.UpdateSubmitText, null);
			return link != null && createUpdatePage ? "true" : "false";
		} else if ("SetInputSubmitText".equals(profileEntryName)) {
			String link = builderInputs.getString(Constants.InputSubmitText, null);
			return link != null && createInputPage ? "true" : "false";
		} else if ("ViewResultsAvailable".equals(profileEntryName)) {
			return (getViewVariable(builderInputs) == null) ? "false" : "true";
		} else {
			val = super.getInputValue(builderInputs, profileEntryName);
		}

		return val;
	}

	/** return the name of the view variable */

	private String getViewVariable(BuilderInputs builderInputs) {
		String val = null;

		String viewMethod
		= builderInputs.getString(Constants.ViewMethod, null);

		// For a data service the result is "Variables/" plus the name of service parameter 1, or
		// null if that parameter is missing. Otherwise the raw ViewVariable input is returned
		// unchanged.
		if (DataServiceUtils.isDataService(viewMethod)) {
			ServiceParameter serviceParameter
			= DataServiceUtils.getServiceParameter(webApp, viewMethod, 1);
			if (serviceParameter != null) {
				val = new StringBuffer().append("Variables/").append(serviceParameter.getVariableName()).toString();
			}
		} else {
			val = builderInputs.getString(Constants.ViewVariable, null);
		}
		return val;
	}

	/** return the name of the details variable */
	private String getDetailVariable(BuilderInputs builderInputs) {
		String val = null;

		String detailMethod
		= builderInputs.getString(Constants.DetailMethod, null);

		// The service parameter is tried first whatever the detail method is, and the
		// DetailsVariable input is only a fallback.
		ServiceParameter serviceParameter
		= DataServiceUtils.getServiceParameter(webApp, detailMethod, 1);
		if (serviceParameter != null) {
			val = new StringBuffer().append("Variables/").append(serviceParameter.getVariableName()).toString();
		} else {
			val
			= builderInputs.getString(Constants.DetailVariable, null);
		}

		return val;
	}

	/** return the name of the update variable */
	private String getUpdateVariable(BuilderInputs builderInputs) {
		String val = null;

		String updateMethod
		= builderInputs.getString(Constants.UpdateMethod, null);

		ServiceParameter serviceParameter
		= DataServiceUtils.getServiceParameter(webApp, updateMethod, 0);
		if (serviceParameter != null) {
			val = new StringBuffer().append("Variables/").append(serviceParameter.getVariableName()).toString();
		} else {
			val = builderInputs.getString(Constants.UpdatePageVariable, null);
		}
		return val;
	}

	/**
	 * Method get view variable name without '/'
	 *
	 * @param viewVariable
	 *
	 * @return the part of viewVariable after the first '/', or null if there is none.
	 */
	public static String getViewVariableName(String viewVariable) {
		// "Variables/Orders" gives "Orders", "Variables/a/b" gives "a/b", and "Orders", with no
		// '/', gives null.
		String viewVarName = null;
		if (viewVariable != null) {
			int separator = viewVariable.indexOf('/');
			viewVarName = separator == -1 ? null : viewVariable
					.substring(separator + 1);
		}
		return viewVarName;
	}

	private void makeSelectRowMethod(BuilderCall builderCall, WebApp webApp,
			BuilderInputs builderInputs, boolean createColumnLink) {

		String name = builderInputs.getString(Constants.Name, null);
		String viewVariableInput = getViewVariable(builderInputs);
		String variableName = getViewVariableName(viewVariableInput);
		Variable viewVariable = webApp.getVariable(variableName);
		if (viewVariable == null) {
			if (createColumnLink) {
				String message
				= Messages.getString("ViewAndformBuilder.ViewVariableMustExist");
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, variableName));
			}
			return;
		}
		String schemaPath = viewVariable.getSchemaPath();
		if (schemaPath == null) {
			if (createColumnLink) {
				String message
				= Messages.getString("ViewAndformBuilder.ViewVariableMustHaveSchemaPath");
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, variableName));
			}
			return;
		}

		// A schema path needs a schema part and an element part. "OrdersSchema/Orders" splits into
		// schema "OrdersSchema" and parent element "Orders"; a path with no '/' is rejected.
		int separator = schemaPath.indexOf('/');
		if (separator == -1) {
			if (createColumnLink) {
				String message
				= Messages.getString("ViewAndformBuilder.ViewVariableMustContainParentElement");
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, variableName));
			}
			return;
		}

		String schemaName = schemaPath.substring(0, separator);
		String rowParentElementName = schemaPath.substring(separator + 1);

		ElementPathData pathData
		= getRowElementPath(webApp, builderCall, variableName, schemaName, rowParentElementName);
		// A row element without children of its own stops here with no message, leaving
		// dfmSearchPath null.
		if (pathData == null || pathData.hasChildElements() == false) {
			return;
		}

		rowElementPath = dfmSearchPath = pathData.getXPathRef();
		String varElementName = rowParentElementName;
		// drop the leading element from the search path and the data element name
		separator = rowParentElementName.indexOf("/");
		if (separator >= 0) {
			String pathPrefix = rowParentElementName.substring(0,separator+1);
			dfmSearchPath = StringUtil.replace(rowElementPath,pathPrefix,"");
			varElementName = StringUtil.replace(rowParentElementName,pathPrefix,"");
		}

		boolean enableDataPaging = builderInputs.getBoolean(Constants.EnableDataPaging, false);
		String pagingVarName = enableDataPaging ? new StringBuffer().append(name).append("_Paging").toString() : null;
		String body = generateSelectRowCode(name, variableName, varElementName, pagingVarName);
		if ("dataservice".equals(
				builderInputs.getString(Constants.LinkActionChoice, null)) &&
				builderInputs.getString(Constants.DetailMethod, null) != null) {
			body = addDataServiceCallToSelectedRowCode(body, builderInputs);
		} else {
			body = StringUtil.replace(body, "##DATA_SERVICE_CALL##", " ");
		}
		// The argument names and types must match the link's input mappings and the names used in
		// the generated body.
		com.valvatia.webapp.Method method = webApp.addMethod(new StringBuffer().append(name).append("_SelectRow").toString());
		method.setBody(body);
		method.setReturnType("void");
		method.addArgument("rowIndex", "Integer");
		method.addArgument("nextAction", "String");

		Variable selectedRowVariable
		= webApp.addVariable(new StringBuffer().append(name).append("_SelectedRowData").toString(),
		"XMLData");
		// The selected row data is typed by the row element, for example
		// "OrdersSchema/Orders/Row".
		selectedRowVariable.setSchemaPath(new StringBuffer().append(schemaName).append("/").append(rowElementPath).toString());
	}

	/**
	 * Get the ElementPathData object corresponding to the row element of the
	 * indicated schema element: the first child of the parent element that
	 * has a sequence compositor.
	 *
	 * @param webApp -
	 *            the webApp being manipulated
	 * @param builderCall -
	 *            standard parameter for BuilderCall object used by
	 *            Builder.doBuilderCall method.
	 * @param variableName -
	 *            name of Web App variable that contains the relevant schema path
	 * @param schemaName -
	 *            The name of the schema portion of the schema path.
	 * @param parentElementName -
	 *            Name of the parent element.
	 * @return ElementPathData object or null if error occurs where builderCall
	 *         will contain error messages.
	 */

	static public ElementPathData getRowElementPath(WebApp webApp, BuilderCall builderCall,
			String variableName, String schemaName, String parentElementName) {

		Schema viewSchema = webApp.getSchema(schemaName);
		if (viewSchema == null) {
			String message
			= Messages.getString("ViewAndformBuilder.CannotFindSchema");
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, variableName));
			return null;
		}

		com.valvatia.xml.schema.Schema schema = viewSchema.getSchema();
		ElementPathData parentPathData = schema
		.getElementPathData(parentElementName);

		if (parentPathData == null) {
			String message
			= Messages.getString("ViewAndformBuilder.CannotFindParentElement");
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, parentElementName));
			return null;
		}

		if (!"complex".equals(parentPathData.getValueType())) {
			String message
			= Messages.getString("ViewAndformBuilder.ParentElementMustBeComplex");
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, parentElementName));
			return null;
		}

		List children
		= parentPathData.getChildElementPathDataList();

		if (children != null && children.size() != 0) {

			// The first child with a sequence compositor wins; children after it are not examined.
			ElementPathData sequence = null;
			for (int i = 0; i < children.size(); i++) {
				ElementPathData child = (ElementPathData) children.get(i);
				if (ElementPathData.COMPOSITOR_SEQUENCE.equals(child.getCompositor())) {
					sequence = child;
					break;
				}
			}
			if (sequence == null) {
				String message
				= Messages.getString("ViewAndformBuilder.ParentElementMustContainSequenceChild");
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, parentElementName));
				return null;
			}

			return sequence;
		} else {
			String message
			= Messages.getString("ViewAndformBuilder.ParentElementMustContainChild");
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, parentElementName));
			return null;
		}
	}

	public void makeUpdateCode(BuilderCall builderCall, WebApp webApp, BuilderInputs builderInputs) {
		// generate the action lists that show the update page and perform the update

		String name = builderInputs.getString(Constants.Name, null);

		String updateMethod
		= builderInputs.getString(Constants.UpdateMethod, null);

		String updateVariableInput
		= getUpdateVariable(builderInputs);

		String variableName
		= getViewVariableName(updateVariableInput);

		// The update variable must already exist, because the show-update action list assigns
		// straight into it.
		if (webApp.getVariable(variableName) == null) {
			String message
			= Messages.getString("ViewAndformBuilder.UpdateVariableMustExist");
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, variableName));
			return;
		}

		boolean addDetailsSupport = builderInputs.getBoolean(Constants.CreateColumnLink, false);

		String sourceReference = null;

		// Auto-initialization defaults to on. The source is the detail service result, the
		// selected row, or the whole view variable, depending on whether a link column exists and
		// which link choice is set. Example: Java source reading
		// webAppAccess.getVariables().getObject("Orders_SelectedRowData").
		if (builderInputs.getBoolean(Constants.UpdateAutoInitializeData, true)) {
			String sourceVariableName = null;

			if (addDetailsSupport) {
				if ("dataservice".equals(
						builderInputs.getString(Constants.LinkActionChoice, null))) {
					sourceVariableName = getDetailVariable(builderInputs);
					sourceVariableName = getViewVariableName(sourceVariableName);
				} else {
					sourceVariableName = new StringBuffer().append(name).append("_SelectedRowData").toString();
				}
			} else {
				String viewVariableInput = getViewVariable(builderInputs);
				sourceVariableName = getViewVariableName(viewVariableInput);
			}

			sourceReference = StringUtil.strcat("webAppAccess.getVariables().getObject(\"",sourceVariableName,"\")");
		} else {
			// Without auto-initialization, UpdateInitialData becomes an indirect reference. When
			// it is absent, null is assigned.
			sourceReference = builderInputs.getString(Constants.UpdateInitialData, null);
			if (sourceReference != null) {
				sourceReference = webApp.generateIndirectReference(sourceReference, "Object");
			}
		}

		// <name>_ShowUpdatePage fills the update variable and then shows <name>_UpdatePage.
		// <name>_DoUpdate runs the update and then the success action.
		String showUpdateMethod = new StringBuffer().append(name).append("_ShowUpdatePage").toString();
		ActionList al = webApp.addActionList(showUpdateMethod);

		al.addAssignmentAction(variableName, sourceReference);

		al.addAction (new StringBuffer().append(name).append("_UpdatePage").toString());

		String doUpdateMethod = new StringBuffer().append(name).append("_DoUpdate").toString();
		al = webApp.addActionList(doUpdateMethod);

		ServiceOperation serviceOperation
		= DataServiceUtils.getServiceOperation(webApp, updateMethod);

		// A data-service update is invoked through its execution method name rather than the name
		// given in the input.
		if (serviceOperation != null) {
			updateMethod = serviceOperation.getExecutionMethodName();
		}

		al.addAction (updateMethod);

		String nextPage =
			builderInputs.getString(Constants.UpdateSuccessAction, null);

		// With no success action, the flow returns to the details page when one is created,
		// otherwise to the view page, the same rule as "UpdateLinkPage".
		if (nextPage == null) {
			nextPage = new StringBuffer().append(name).append( (addDetailsSupport && createDetailPageLookup.contains(builderInputs.getString(Constants.LinkActionChoice, "action")) ? "_DetailsPage" : "_ViewPage")).toString();
		}

		al.addAction (nextPage);
	}

	/**
	 * Builds the body of the generated <name>_SelectRow method. rowIndex is 1-based: rowIndex 3
	 * gives selectedRow 2, which stops on the third child element. An index past the last child
	 * sets nothing but still runs nextAction. A missing variable or element returns before
	 * processAction, so no navigation happens.
	 */
	public String generateSelectRowCode(String name, String varName, String elementName, String pagingVarName) {
		StringBuffer b = new StringBuffer();

		b.append("  {");
		b.append("\n    int index = rowIndex.intValue();");
		b.append("\n    Variables vars = webAppAccess.getVariables();");
		b.append("\n    int selectedRow = index - 1;");
		b.append(new StringBuffer().append("\n    IXml data = vars.getXml(\"").append(varName).append("\");").toString());
		b.append("\n    if (data == null) return;");
		if (elementName != null) {
			b.append(new StringBuffer().append("\n    data = data.findElement(\"").append(elementName).append("\");").toString());
			b.append("\n    if (data == null) return;");
		}
		b.append("\n    int row = 0;");
		b.append("\n    IXml child = data.getFirstChildElement();");
		b.append("\n    while (child != null) {");
		b.append("\n      if (row == selectedRow) {");
		b.append(new StringBuffer().append("\n        vars.setXml(\"").append(name).append("_SelectedRowData\", child);").toString());
		b.append("\n        break;");
		b.append("\n      }");
		b.append("\n      row++;");
		b.append("\n      child = child.getNextSiblingElement();");
		b.append("\n    }");

		// Placeholder that the caller must replace, with either a detail call or a space. It sits
		// after the row is stored and before processAction, so detail data is loaded before the
		// next page is shown.
		b.append("##DATA_SERVICE_CALL##");

		b.append("\n  webAppAccess.processAction(nextAction);");
		b.append("\n  }");
		return b.toString();
	}

	/**
	 * Swaps the placeholder for a callMethod on the detail method. A service operation is called
	 * by its execution method name with no arguments. "m(a,b)" becomes callMethod("m", new
	 * Object[]{ refA, refB }), each token turned into an indirect reference. Anything else is
	 * called by name as given.
	 */
	private String addDataServiceCallToSelectedRowCode(String body, BuilderInputs bi) {

		StringBuffer dsCode = new StringBuffer();
		String detailMethodName = bi.getString(Constants.DetailMethod, null);
		ServiceOperation op = DataServiceUtils.getServiceOperation(webApp, detailMethodName);
		dsCode.append("\n");
		if (op != null) {
			dsCode.append("webAppAccess.callMethod( ")
					.append("\"")
					.append(op.getExecutionMethodName())
					.append("\"")
					.append(" );");
		} else {
			int openBraketPos = detailMethodName.indexOf("(");
			// The check is "> 0" rather than ">= 0", so a value that starts with "(" has no name
			// before it and is passed through whole.
			if (openBraketPos > 0) {
				String methodName = detailMethodName.substring(0, openBraketPos);
				String paramList = detailMethodName.substring(
						openBraketPos+1, detailMethodName.indexOf(")") );
				// Tokens are not trimmed, and empty tokens are skipped. "m()" yields an empty
				// Object[].
				StringTokenizer st = new StringTokenizer(paramList, ",", false);
				StringBuffer argsBuf = new StringBuffer("new Object[]{ ");
				while (st.hasMoreTokens()) {
					argsBuf.append(
					webApp.generateIndirectReference( st.nextToken(), "Object")).
					append(
							st.hasMoreTokens()?", ":"");
				}
				argsBuf.append(" }");
				dsCode.append("webAppAccess.callMethod( ")
						.append("\"")
						.append(methodName)
						.append("\"")
						.append(", ").append(argsBuf.toString())
						.append(" );");
			} else {
				dsCode.append("webAppAccess.callMethod( ")

						.append("\"")
						.append(detailMethodName) // insert method name as is
						.append("\"")
						.append(" );");
			}
		}
		dsCode.append("\n");
		return StringUtil.replace(body,"##DATA_SERVICE_CALL##",dsCode.toString());
	}
}
