package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.methods.FieldMapperInfo;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.xml.schema.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * The FieldMapperBuilder binds the named input and span fields of an
 * existing web page to an XML data variable.
 * 
 * It adds a linked java object helper, a field mappings variable, a page error
 * message variable and the controls for the matching fields. Input fields get
 * text input, text area, checkbox or select controls and a form submit event
 * handled by the helper; span fields get read-only text controls. If the data
 * variable has to be created, its structure and a sample schema are generated
 * from the page fields.
 */
public class FieldMapperBuilder
	implements WebAppBuilder, IExemplar {

	
	// These various items are used to define the various controls, events, and supporting objects
	// required by this builder.
	public static final String FIELDMAPPERHELP = "_FieldMapperHelper";
	public static final String ERRORMESSAGES = "ErrorMessages";
	public static final String FIELDMAPPINGS = "FieldMappings";
	public static final String DATASCHEMA = "Schema";
	public static final String FIELDDATA = "FieldData";
	public static final String FORMSUBMITEVENT = "FormSubmitEvent";
	public static final String PAGEFIELDMAPPERSCOUNTER = "PageFieldMappersCounter";
	public static final String PAGEFIELDMAPPERSLENGTH = "PageFieldMappersLength";
	public static final String FORMTYPE = "FormType";
	public static final String EMPTYFORM = "EmptyForm";
	public static final String INPUTFORM = "InputForm";
	public static final String UPDATEFORM = "UpdateForm";
	public static final String VIEWFORM = "ViewForm";
	public static final String DATAVARIABLEEXISTED = "FieldMapperBuilderCreated";
	public static final String DATAVARIABLEWITHSCHEMA = "DataVariableWithSchema";
	public static final String DATAVARIABLENOSCHEMA = "DataVariableNoSchema";
	public static final String DATAVARIABLEJUSTADDED = "DataVariableJustAdded";
	public static final String INITVALUES = "InitValues";
	private static final String DATAMAPPERNAMESPACEURI = "valvatia.builders.datamapper.namespaceURI";
	
	private GenContext genContext;
	private BuilderCall builderCall;
	private WebApp webApp;
	private String builderName;
	private String pageName;
	private String dataVariableName;
	private String dataVariableSchemaName;
	private boolean mergeData = false;
	private boolean restrictDS = true;
	private boolean includeSpan = true;
	private boolean includeInputs = true;
	private String formType = "";
	private String dataVariableStatus = "";
	private String newDataVariableName = "";



	/**
	 * The main entry point of the builder. It may be deferred on first pass if we are
	 * in Construction phase.
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
		// During Construction the call is deferred to PostConstruction. In any other phase the
		// work runs immediately.
		if (genContext.getGenerationPhase().equals("Construction")) {
			genContext.deferBuilderCall("PostConstruction", builderCall);
		} else {
			doBuilderCallReal(genContext, webApp, builderCall, builderInputs);
		}
	}

	/**
	 * The actual doing of a builder call when we are always in the PostConstruction phase.
	 */
	public void doBuilderCallReal(
		GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs builderInputs) {

			this.genContext = genContext;
			this.webApp = webApp;
			this.builderCall = builderCall;
	
			builderName = builderInputs.getString("Name", "");
			pageName = builderInputs.getString("PageName", ""); 
			dataVariableName = builderInputs.getString("DataVariable", ""); 
			newDataVariableName = builderInputs.getString("NewDataVariable", ""); 
			mergeData = builderInputs.getBoolean("MergeData", false); 
			includeSpan = builderInputs.getBoolean("IncludeSpan", false); 
			includeInputs = builderInputs.getBoolean("IncludeInputs", false); 

			// Without a page name the builder adds nothing at all: no helper, variables or events.
			if (pageName == null || pageName.length() == 0) return;

			// If the user specifies to create a new data variable
			// then grab the name of the user's input. If the user has not
			// supplied a name then create on called builderName+_+FieldData
			if (dataVariableName.equalsIgnoreCase("Create New Variable")) {
				// "Create New Variable" is a selection value, not a name. With an empty new name,
				// builder "Order" uses "Order_FieldData".
				if(newDataVariableName.length() > 0) {
					dataVariableName = newDataVariableName;
				}		
				else {
					dataVariableName = builderName + "_" + FIELDDATA;
				}
			} 
	
			// add the linked java object variable
			// This class is the key support class for handling all the
			// eventing as a result of the generated controls for this builder.
			String ljoName = builderName + FIELDMAPPERHELP;
			Variable ljo = addLJO(ljoName, "com.valvatia.methods.FieldMapperMethods");
			ljo.putProperty(pageName, ljoName);
			ljo.putProperty("builderName", builderName);
			ljo.setHidden(true);
	
			// add the getData action list and the page on load event that resets the FormatAlready flag
			String getDataMethodCallName = builderName + "_GetData";
			String methodName = ljoName + ".getData";
			addActionList(getDataMethodCallName, methodName, dataVariableName);
			methodName = ljoName + ".resetFormatAlreadyFlag";
			addPageOnLoadEvent(pageName, methodName, genContext, builderCall);

			// add or find the data variable
			//			- if it is not there, we assume the user wants us to create as well as the schema
			if (webApp.getVariable(dataVariableName) == null) 
				dataVariableStatus = DATAVARIABLEJUSTADDED;
			// The existence check above must come first, because this call creates a missing
			// variable and DATAVARIABLEJUSTADDED could no longer be detected afterwards.
			Variable dataVariable = getVariable(dataVariableName, "XMLData", dataVariableName);
	
			// add the field mappings variable
			String fieldMappingsName = builderName + "_" + FIELDMAPPINGS;
			Variable fieldMappings = getVariable(fieldMappingsName, "XMLData", "field-mappings");
			fieldMappings.setHidden(true);
			fieldMappings.putProperty(FIELDDATA, dataVariableName);
			
	
			dataVariableSchemaName = dataVariable.getSchemaPath(); // this is name of the data variable's schema
			// A schema path takes precedence over the just-added state. A just-added variable
			// without a schema keeps DATAVARIABLEJUSTADDED; any other variable without a schema
			// becomes DATAVARIABLENOSCHEMA.
			if (dataVariableSchemaName != null)
				dataVariableStatus = DATAVARIABLEWITHSCHEMA;
			else if (!dataVariableStatus.equalsIgnoreCase(DATAVARIABLEJUSTADDED))
				dataVariableStatus = DATAVARIABLENOSCHEMA;
	
			// name of the page error message variable
			String pageErrorName = pageName + "_" + ERRORMESSAGES;
			Page page = webApp.getPage(pageName);
			
			// set the default types of controls to look for based on the user checkbox input
			// IncludeInputs and IncludeSpans
			List inputFields = null;
			if(includeInputs){
				inputFields = getFieldNames(page, "input", restrictDS, dataVariableName);
				
				if (inputFields.size() > 0) { // if there are no input fields, we don't generate this stuff...
					if (dataVariableStatus.equals(DATAVARIABLEJUSTADDED)) {
						// update the data source if it needs to be.  During this first pass through, we
						//       assume that the user wants to create the data source as well as the
						//       schema.  We also assume that all the input fields are in place.
						createDataSource(dataVariable, inputFields);
					}
		
					// update the page error data structure
					Variable pageErrors = getVariable(pageErrorName, "XMLData", pageErrorName);
					// Every builder call with input fields on this page adds 1 to
					// PageFieldMappersLength, so the third such builder sets it to 3. The counter
					// is only initialised to 0 here.
					addPageFieldMapperLength(pageErrors);
					createErrorMessageStructure(pageErrors, builderName, inputFields);
			
				// generate the controls for the page form
					addFormInputControls(inputFields, builderName, pageName, fieldMappingsName);
		
				// create the form submit events and all its related events
					FieldMapperInfo fmInfo = (FieldMapperInfo)inputFields.get(0);
					addFormSubmitEvent(builderName, pageName, fmInfo.getHtmlTagName(), ljoName);
				}
			}
			if(includeSpan)
			{
				List spanFields = getFieldNames(page,
					 "span", restrictDS, dataVariableName);
				if (spanFields.size() > 0) { // if there are no span fields, we don't generate this stuff...
						// update the data source if it needs to be.  During this first pass through, we
						//       assume that the user wants to create the data source as well as the
						//       schema.  We also assume that all the span fields are in place.
					if (dataVariableStatus.equals(DATAVARIABLEJUSTADDED)) {
							createDataSource(dataVariable, spanFields);
					}
						
					addFormViewControls(spanFields, builderName, pageName, fieldMappings);
				}	
			}
			// A schema is generated only for a new variable, or for one with neither schema nor
			// value. Because inputFields stays null when inputs are excluded, a span-only builder
			// never generates one. An empty input list still yields a schema with an empty
			// sequence.
			if ((dataVariableStatus.equals(DATAVARIABLEJUSTADDED)) || (dataVariableStatus.equals(DATAVARIABLENOSCHEMA) && dataVariable.getValue() == null)){
				if (inputFields != null) {
					String dataSchemaVariableName = dataVariableName + "_" + "XSD";
					Variable dataSchemaVariable = webApp.getVariable(dataSchemaVariableName);
					if (dataSchemaVariable == null) {
						dataSchemaVariable = webApp.addVariable(dataSchemaVariableName, "XMLData");
					}

					IXml dsv = createSchemaVariable(inputFields);
					if (dsv != null) {
						dataSchemaVariable.setValue(dsv);
						addSchemaBuilder(genContext, builderCall, dataSchemaVariableName, dataVariableName);
						// The path "<variable>/sampleSchema" pairs the schema registered under the
						// variable's name with the root element built in createSchemaVariable.
						// getFieldNames later splits it at the first "/".
						dataVariable.setSchemaPath(dataVariableName + "/sampleSchema");
					}
					// A variable that had no schema and no value gets an empty root named after
					// the variable. A just-added variable already received its root from
					// getVariable.
					if(dataVariableStatus.equals(DATAVARIABLENOSCHEMA) && dataVariable.getValue() == null) {
						IXml iRoot = XmlUtil.create(dataVariableName);
						dataVariable.setValue(iRoot);
					}
				}
			}

			// create the initial values passed to the helper's init action
			formType = includeInputs ? INPUTFORM : VIEWFORM;
			createFieldMapperMethodsInitValues(builderName, pageName, dataVariableName, fieldMappingsName, pageErrorName, formType, mergeData);
			// The init action's argument is the variable named builderName + INITVALUES, built
			// just above; the two names must stay in step.
			addOnLoadEvent(builderName, ljoName, genContext, builderCall);
			if(includeInputs) {
				// InputForm is set whenever inputs are included, even when span fields are also
				// mapped.
				ljo.putProperty("FormType","InputForm");
				fieldMappings.putProperty("FormType", "InputForm");
			}
			else {
				ljo.putProperty("FormType","ViewForm");
				fieldMappings.putProperty("FormType", "ViewForm");
			}
	}

	/**
	 * Get all the field names from the page that are defined
	 * using the std html conventions for defining fields.
	 */
	private List getFieldNames( Page page, String type, boolean restrictDS, String dataVariableName)
	{
		List fields = null;
		Variable dataVariable = webApp.getVariable(dataVariableName);
		try {
			
			if (dataVariableStatus.equals(DATAVARIABLEJUSTADDED)) {
				fields = doGetFieldNames(page, type, true, null, null);
			}
			else if (dataVariableStatus.equals(DATAVARIABLEWITHSCHEMA)) {
				String spName = dataVariable.getSchemaPath();
				String xPath = "";	
				// split the schema path into the schema name and the element path
		        int idx = spName.indexOf("/");
		        if(idx > 0) {
		            xPath = spName.substring(idx + 1, spName.length());
		            spName = spName.substring(0, idx);
		        }
				Schema schema = webApp.getSchema(spName).getSchema();
				List elementList = schema.getElements();
		        boolean getSubElements = true;
		        boolean getLeafElements = true;
		        elementList.addAll(schema.getTypes(getSubElements, getLeafElements, null));
		        if(idx > 0) {
		            elementList = getRelatedElements(elementList , xPath);
		        }
		        //get all the node names(converted) for this variable
		        List elelementListConverted = convertElements(elementList, '_');
				fields = doGetFieldNames(page, type, false, null, elelementListConverted);
			}
			else {
				// Without a value, doGetFieldNames has nothing to match against and returns an
				// empty list, so no controls are generated for this type.
				if (dataVariable.getValue() == null) {
					fields = doGetFieldNames(page, type, false, null, null);
				}
				else {
					fields = doGetFieldNames(page, type, false, dataVariable, null);
				}
			}
				
		} catch (Exception e){
			// Any failure while reading the schema or page is rethrown unchecked, which stops this
			// builder call.
			throw new WrappedException(e);
		}			
		return fields;
		
	}

	/**
	 * Get the list of field name
	 */
	private List doGetFieldNames(Page page, String type, boolean byHtmlTags, Variable dataVariable, 
		List elementList) 
	{
		ArrayList fields = new ArrayList();
		IXml contents = page.getContents();
		XmlTreeWalker walker = new XmlTreeWalker(contents);

		IXml dataSource = null;
		// Matching by data values needs a data variable; when neither tags nor schema elements are
		// used and there is none, no fields are returned.
		if(!byHtmlTags && elementList == null){
			if(dataVariable == null)	return fields;
			dataSource = (IXml)dataVariable.getValue();
		}
		for (IXml next = walker.getNext(); next != null; next = walker.getNext()) {
			String name = next.getAttribute("name");
			// Elements without a non-empty name attribute are never mapped.
			if (name != null && name.length() != 0) {
				String tagname = next.getName();
				String tagType = next.getAttribute("type");
				
				if (type.equalsIgnoreCase("input")) {
					// swap tagname with type if there is one
					if(tagname.equalsIgnoreCase("select") || tagname.equalsIgnoreCase("textarea")) {
						tagType = tagname;
						tagname = "input";
					}
					
					//Some input tag type is not presented, it is the default type "text"
					if(tagname.equalsIgnoreCase("input") && tagType.length() == 0){
						tagType = "text";
					}
				}
				processFieldInfo(name, tagname, type, tagType, byHtmlTags, fields, dataSource, elementList);
				
			}
		}
	
		return fields;
	}

	private void processFieldInfo(String fieldName, String tagname, String type, String tagType, boolean byHtmlTags, 
		List fields, IXml dataSource, List elementList) 
	{
		if (tagname.equalsIgnoreCase(type)) {
			if(byHtmlTags){
				FieldMapperInfo fmInfo = new FieldMapperInfo(fieldName);
				if(type.equalsIgnoreCase("input")){
					// Only text, checkbox, textarea and select inputs are kept; other input types
					// are dropped.
					if(isInputFieldProcessable(tagType)){
						fmInfo.setHtmlType(tagType);
						fields.add(fmInfo);
					}
				}
				else
					fields.add(fmInfo);
			}
			else{
				if(elementList != null){
					for(int i=0; i < elementList.size(); i++) {
						// use the first schema element whose converted name contains the field name
						FiledMapperElementInfo f = (FiledMapperElementInfo)elementList.get(i);
						FieldMapperInfo fmInfo = new FieldMapperInfo(fieldName, f.getOrigNodeName());
						// The match must start after position 0 of the converted name. Field
						// "price" matches "order_item_price" at index 11, but not a converted name
						// that is or begins with "price". It is a substring test, so the first
						// element containing the name wins and the loop returns.
						if(f.getConvertedNodeName().lastIndexOf(fieldName) > 0) {
							if(type.equalsIgnoreCase("input")){
								if(isInputFieldProcessable(tagType)){
									fmInfo.setHtmlType(tagType);
									fields.add(fmInfo);
								}
							}
							else
								fields.add(fmInfo);
							return;
						}						
					}
				}
				else {//no corresponding schema, only checking node name
					// The field name is searched at any depth of the current data, not only under
					// the root.
					IXml v = dataSource.findElement("//"+fieldName);
					if (v != null) {
						FieldMapperInfo fmInfo = new FieldMapperInfo(fieldName);
						if(type.equalsIgnoreCase("input")){
							if(isInputFieldProcessable(tagType)){
								fmInfo.setHtmlType(tagType);
								fields.add(fmInfo);
							}
						}
						else
							fields.add(fmInfo);
					}
				}
			}
		}
	}

	/**
	 * Create the form span controls that will display the same fields
	 * in Input forms, but is read-only for output only purposes.
	 */
	public void addFormViewControls( 
		List spanFields, String builderName, String pageName, Variable fieldMappings){
		String getDataMethodCallName = builderName + "_GetData";
		String fieldSource = "";
		IXml iFM = (IXml)fieldMappings.getValue();
		FieldMapperInfo fmInfo;
	
		for (int i = 0; i < spanFields.size(); i++){
			fmInfo = (FieldMapperInfo)spanFields.get(i);
			// Example: builder "Order" and data field "price" give
			// "${MethodCall/Order_GetData/price}".
			fieldSource = "${MethodCall/" + getDataMethodCallName + "/" + fmInfo.getDataSourceName() + "}";

			// A mapping item is added only if none with the same item-name exists, so repeated
			// fields do not create duplicates.
			String searchCriterea= "field-mappings/field-item[item-name='"+fmInfo.getHtmlTagName()+"']";
			IXml mappingItem = iFM.findElement(searchCriterea );
			if(mappingItem == null){
				IXml mappingItemXml = fmInfo.createFieldMapperItem();
				iFM.addChildElement(mappingItemXml);
			}
	
			addFormTextField(genContext, builderCall, pageName, fmInfo.getHtmlTagName(), fieldSource);
		}
	}

	public void addFormInputControls(List inputFields, String buiderName, String pageName, String fieldMappingsName){
		String fieldSource = "";
		String getDataMethodCallName = buiderName + "_GetData";
		Variable fieldMappings = webApp.getVariable(fieldMappingsName);
		IXml iFM = (IXml)fieldMappings.getValue();
		FieldMapperInfo fmInfo;
		String fieldType;
	
		for (int i=0;i < inputFields.size(); i++){
			fmInfo = (FieldMapperInfo)inputFields.get(i);
			
			String searchCriterea= "field-mappings/field-item[item-name='"+fmInfo.getHtmlTagName()+"']";
			IXml mappingItem = iFM.findElement(searchCriterea );
			if(mappingItem == null){
				IXml mappingItemXml = fmInfo.createFieldMapperItem();
				iFM.addChildElement(mappingItemXml);
			}
			
			fieldSource = "${MethodCall/" + getDataMethodCallName + "/" + fmInfo.getDataSourceName() + "}";
			fieldType = fmInfo.getHtmlType();
			// Types other than these four add no control, though the mapping item above is still
			// recorded.
			if (fieldType.equalsIgnoreCase("text"))
				addFormTextInputField(genContext, builderCall, pageName, fmInfo.getHtmlTagName(), fieldSource);
			else if (fieldType.equalsIgnoreCase("textarea"))
				addFormTextAreaField(genContext, builderCall, pageName, fmInfo.getHtmlTagName(), fieldSource);
			else if (fieldType.equalsIgnoreCase("checkbox"))
				addFormCheckboxField(genContext, builderCall, pageName, fmInfo.getHtmlTagName(), fieldSource);
			else if (fieldType.equalsIgnoreCase("select"))
				addFormSelectField(genContext, builderCall, pageName, fmInfo.getHtmlTagName(), fieldSource);
		}
	}
	
	private void addFormTextInputField(GenContext genContext, BuilderCall builderCall, String pageName, 
		String fieldName, String fieldSource){
		BuilderInputs inputs = genContext.makeBuilderInputs();
		String location = "Page " + pageName + " NameSearch " + fieldName;
		inputs.setString("PageLocation", location);
		inputs.setString("Value", fieldSource);
		genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.TextInputBuilder", inputs);
	}
	
	private void addFormTextAreaField(GenContext genContext, BuilderCall builderCall, String pageName, 
		String fieldName, String fieldSource){
		BuilderInputs inputs = genContext.makeBuilderInputs();
		String location = "Page " + pageName + " NameSearch " + fieldName;
		inputs.setString("PageLocation", location);
		inputs.setString("DefaultText", fieldSource);
		genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.TextAreaBuilder", inputs);
	}

	private void addFormCheckboxField(GenContext genContext, BuilderCall builderCall, String pageName, 
		String fieldName, String fieldSource){
		BuilderInputs inputs = genContext.makeBuilderInputs();
		String location = "Page " + pageName + " NameSearch " + fieldName;
		inputs.setString("PageLocation", location);
		inputs.setString("Name", fieldName);
		inputs.setString("DefaultValue", fieldSource);
		inputs.setString("CheckedValue", "true");
		inputs.setString("UncheckedValue", "false");
		genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.CheckBoxBuilder", inputs);
	}


	private void addFormSelectField(GenContext genContext, BuilderCall builderCall, String pageName, 
		String fieldName, String fieldSource){
		BuilderInputs inputs = genContext.makeBuilderInputs();
		String location = "Page " + pageName + " NameSearch " + fieldName;
		inputs.setString("PageLocation", location);
		inputs.setString("Name", fieldName);	
		inputs.setString("ValueKey", "ValueKey");
		inputs.setString("TextKey", "TextKey");	
		inputs.setString("SelectedValues", fieldSource);
		genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.SelectBuilder", inputs);
	}

	private void addFormTextField(GenContext genContext, BuilderCall builderCall, String pageName, 
		String fieldName, String fieldSource)
	{
		BuilderInputs inputs = genContext.makeBuilderInputs();
		String location = "Page " + pageName + " NameSearch " + fieldName;
		inputs.setString("PageLocation", location);
		inputs.setString("Text", fieldSource);
		genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.TextBuilder", inputs);
	}
	
	private void addSchemaBuilder(GenContext genContext, BuilderCall builderCall, String dataSchemaVariableName,
		String schemaName){
		BuilderInputs inputs = genContext.makeBuilderInputs();
		inputs.setString("Name", schemaName);
		inputs.setString("URI", "${Variables/" + dataSchemaVariableName +"}");
		genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.SchemaBuilder", inputs);
	}
	// create a schema variable based on the  elements.
	private IXml createSchemaVariable(List elementNames) {
		if(elementNames == null) return null;
		// The target namespace comes from configuration, with the given URI used when the property
		// is not set.
		String tns = BSConfig.getProperty(DATAMAPPERNAMESPACEURI,
			"http://valvatia.com/2002/03/datamapper");
		// The result holds root element sampleSchema of type tns:Sample, with one string element
		// per field in list order.
		IXml schema = XmlUtil.create("schema");
		schema.setAttribute("xmlns", "http://www.w3.org/2000/10/XMLSchema");
		schema.setAttribute("xmlns:tns", tns);
		schema.setAttribute("targetNamespace", tns);
		IXml elem = schema.addChildElement("element");
		String rootName = "sampleSchema";
		elem.setAttribute("name", rootName);
		elem.setAttribute("type", "tns:Sample");
		IXml ct = schema.addChildElement("complexType");
		ct.setAttribute("name", "Sample");
		ct = ct.addChildElement("sequence");
		FieldMapperInfo fmInfo;
		for (int i=0;i < elementNames.size(); i++){
			fmInfo = (FieldMapperInfo)elementNames.get(i);
			String name = fmInfo.getHtmlTagName();
			elem = ct.addChildElement("element");
			elem.setAttribute("name", name);
			elem.setAttribute("type", "string");
		}
		return schema;
	}
	
	private void createDataSource(Variable dataSource, List inputFields){
		IXml iDS = (IXml)dataSource.getValue();
		// A data variable without a value is left unchanged. Otherwise one empty child is appended
		// per field, named by its data source name.
		if (iDS == null) return;
		FieldMapperInfo fmInfo;
		for (int i=0; i < inputFields.size(); i++){
			fmInfo = (FieldMapperInfo)inputFields.get(i);
			String fieldName = fmInfo.getDataSourceName();
			iDS.addChildElement(fieldName);
		}
	}
	
	private void createErrorMessageStructure(Variable errorMessage, String bName, List inputFields){
		IXml iEM = (IXml)errorMessage.getValue();
		if (iEM == null) return;
		// Each builder gets its own child under the page error data, holding one element per input
		// field named by its HTML tag name.
		IXml iMapperEM = iEM.addChildElement(bName);
		FieldMapperInfo fmInfo;
		for (int i=0; i < inputFields.size(); i++){
			fmInfo = (FieldMapperInfo)inputFields.get(i);
			String fieldName = fmInfo.getHtmlTagName();
			iMapperEM.addChildElement(fieldName);
		}
	}
	
	private void addPageFieldMapperLength(Variable pageErrors){
		Object oCounter = pageErrors.getProperty(PAGEFIELDMAPPERSCOUNTER);
		if (oCounter == null)
			pageErrors.putProperty(PAGEFIELDMAPPERSCOUNTER, new Integer(0));
	
		Object oCurrentLength = pageErrors.getProperty(PAGEFIELDMAPPERSLENGTH);
		if (oCurrentLength == null)
			pageErrors.putProperty(PAGEFIELDMAPPERSLENGTH, new Integer(1));
		else {
			int iCurrentLength = ((Integer)oCurrentLength).intValue();	
			pageErrors.putProperty(PAGEFIELDMAPPERSLENGTH, new Integer(iCurrentLength + 1));
		}
	}	
	
	public void setFormType() {
	}

	public Variable addLJO(String ljoName, String className){
		return webApp.addLinkedObjectVariable(ljoName, className);
	}
	
	public void addActionList(String name, String methodName, String argName) {
		// An existing action list is reused and the method is appended, so builders on the same
		// page add their calls to one shared list. A null argName adds the call with no argument.
		WebAppObject actionCall = webApp.getAction(name);
		ActionList methodCall = null;
		if (actionCall == null) {
			methodCall = webApp.addActionList(name);
		}
		else {
			methodCall = webApp.getActionList(name);
		}
	
		ActionListAction action = methodCall.addMethodAction(methodName);
		if (argName != null) {
			action.addArgumentSource(webApp.generateIndirectReference("${Variables/" + argName + "}", "Object"));
		}
	}
	
	public Variable getVariable(String variableName, String variableType, String rootName) {
		// An existing variable is returned unchanged, whatever type or root is requested. Only a
		// newly created XMLData variable receives an empty root element named rootName.
		Variable aVariable = webApp.getVariable(variableName);
		if (aVariable == null) {
			aVariable = webApp.addVariable(variableName, variableType);
			if (variableType.equals("XMLData") && rootName != null) {
				IXml iv = XmlUtil.create(rootName);
				aVariable.setValue(iv);
			}
		}
		return aVariable;
	}
	
	public void addFormSubmitEvent(String bName, String pageName,  String inputFieldName, String ljoName){
		String builderEventName = bName + "_" + FORMSUBMITEVENT;
		BuilderInputs inputs = genContext.makeBuilderInputs();
		inputs.setString("Name", builderEventName);
		String location = "Page " + pageName + " NameSearch " + inputFieldName;
		inputs.setString("PageLocation", location);
		genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.SubmitFormEventBuilder", inputs);
	
		inputs = genContext.makeBuilderInputs();
		// The handler name is "System:Form:" plus the event name given to the submit event
		// builder, which routes form submission to processSubmit on the helper.
		inputs.setString("Name", "System:Form:"+builderEventName);
		inputs.setString("EventName", "System:Form:"+builderEventName);
		inputs.setString("ActionName", ljoName + ".processSubmit");
		genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.EventHandlerBuilder", inputs);
	}

	/**
	 * Internal class: keep the references between Schema element name and the converted name
	 */
	private class FiledMapperElementInfo {
		private String origNodeName;
		private String convertedNodeName;
		
		public FiledMapperElementInfo(String oName, String cName) {
			this.origNodeName = oName;
			this.convertedNodeName = cName;
		}
		
		public String getOrigNodeName(){
			return this.origNodeName;
		}
		
		public String getConvertedNodeName(){
			return this.convertedNodeName;
		}
			
	}

	private List getRelatedElements(List elementList, String xPath) 
	{
		if(elementList == null) return null;
		List list = new ArrayList();
		for(int i=0; i < elementList.size(); i++) {
			// Elements are kept when their name contains the element path followed by "/", i.e.
			// elements below that path.
			String name = (String)elementList.get(i);
			if(name.indexOf(xPath + "/") != -1)
				list.add(elementList.get(i));
		}
		return list;
	}

	private List convertElements(List elementList, char aSign)
	{
		if(elementList == null) return null;
		List list = new ArrayList();
		for(int i=0; i < elementList.size(); i++) {
			FiledMapperElementInfo f = 
				new FiledMapperElementInfo((String)elementList.get(i),((String)elementList.get(i)).replace('/', aSign));
			list.add(f);
		}
		return list;
	}

	private boolean isInputFieldProcessable(String tagType)
	{
		// A null or empty type is never processable.
		if(tagType == null || tagType.length() == 0) return false;
		if (tagType.equalsIgnoreCase("text")
			|| tagType.equalsIgnoreCase("checkbox")
			|| tagType.equalsIgnoreCase("textarea")
			|| tagType.equalsIgnoreCase("select"))
			return true;
		return false;
	}
	
	private void createFieldMapperMethodsInitValues(String builderName, String pageName, 
		String dataVariableName, String fieldMappingsName, String pageErrorName, String formType, boolean mergeData) {
		String vName = builderName + INITVALUES;
		Variable initVariable = getVariable(vName, "XMLData", vName);
		initVariable.setHidden(true);
		IXml iInitData = (IXml)initVariable.getValue();
		// Children are appended, so a variable that already exists gains another set of values.
		// mergeData is stored as "true" or "false".
		iInitData.addChildWithText("builderName", builderName);
		iInitData.addChildWithText("pageName", pageName);		
		iInitData.addChildWithText("dataVariableName", dataVariableName);		
		iInitData.addChildWithText("fieldMappingsName", fieldMappingsName);		
		iInitData.addChildWithText("pageErrorName", pageErrorName);		
		iInitData.addChildWithText("formType", formType);
		iInitData.addChildWithText("mergeData", ""+mergeData);
	
	}
	
	private void addOnLoadEvent(String builderName, String ljoName, GenContext genContext, BuilderCall builderCall){
		String getDataMethodCallName = builderName + "_OnLoad";
		String methodName = ljoName + ".init";
		addActionList(getDataMethodCallName, methodName, builderName+"InitValues");
	
		BuilderInputs inputs = genContext.makeBuilderInputs();
		inputs.setString("Name", builderName + "OnLoadEvent");
		// The init action runs once when the web app loads, not on each page load.
		inputs.setString("EventName", "System:OnWebAppLoad");
		inputs.setString("ActionName", getDataMethodCallName);
		genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.EventHandlerBuilder", inputs);
	}
	private void addPageOnLoadEvent(String pName, String methodName, GenContext genContext, BuilderCall builderCall){
		// The action list name depends only on the page, so all builders on one page share it.
		String pageOnLoadMethodCallName = pName + "_OnLoadMethod";
		addActionList(pageOnLoadMethodCallName, methodName, null);
	
		BuilderInputs inputs = genContext.makeBuilderInputs();
		inputs.setString("Name", pName + "OnLoadEvent");
		inputs.setString("EventName", "Page:" + pName + ":" + "OnPageLoad");
		inputs.setString("ActionName", pageOnLoadMethodCallName);
		genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.EventHandlerBuilder", inputs);
	}
	
	/**
	 * Each new instance starts with the default field values declared above.
	 */
	public Object newInstance() {
            return new FieldMapperBuilder();
        }

}
