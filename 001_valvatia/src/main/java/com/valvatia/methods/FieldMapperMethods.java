package com.valvatia.methods;

import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;

import java.util.List;

/**
*  This class provides "methods" used with the FieldMapperBuilder.  It is used for
*  - Minimal initialization
*  - Formatting and translation of the input HTML tag values, to the data structure value.
*  - Validation of input HTML tag value.
*
*/
public class FieldMapperMethods {
	private String builderName;	
	private String pageName;
	private List fieldMapperInfos;
	private String dataVariableName;
	private boolean mergeData;
	private String fieldMappingsVariableName;
	private String validationErrorVariableName;
	private String formType;
	private ValidationMessage individualValidationMessage;	
	/**
	 * Holds the result of the last translateInputValue call. processSubmit reads it right after
	 * each call to decide whether to record an error.
	 */
	private boolean fieldValidationResult = true;    
	private String dataVariableStatus;
	/**
	 * formatAlreadyFlag and tempDataForRepeatedRegion let getData format a given data object only
	 * once. A different object, compared by identity, clears the flag.
	 */
	private boolean formatAlreadyFlag = false;		        
	private IXml tempDataForRepeatedRegion = null;



/**
* init method for the FieldMapperBuilder
*
* @param webAppAccess
* @param iInitData
*/
    public void init( WebAppAccess webAppAccess, IXml iInitData ) {
        // Settings are read by element name from the init data. A missing mergeData element counts
        // as false, and any text other than "true" (case-insensitive) also gives false.
        builderName = iInitData.getText( "builderName" );
        pageName= iInitData.getText( "pageName" );  
        dataVariableName= iInitData.getText( "dataVariableName" );  
        fieldMappingsVariableName = iInitData.getText("fieldMappingsName");
        validationErrorVariableName = iInitData.getText("pageErrorName");
        formType = iInitData.getText("formType");         
		    String mergeDataStr = iInitData.getText("mergeData");
        if (mergeDataStr == null ) {
            mergeDataStr = "false";
         }
        mergeData = new Boolean(mergeDataStr).booleanValue();                        
   }
   /**
    * Sets everything except mergeData, which keeps its current value (false unless init ran).
    */
   public void initialize(String builderName, String pageName, String dataVariableName, List fieldMapperInfos,
                          String fieldMappingsVariableName, String validationErrorVariableName, String formType) {
        this.builderName = builderName;
        this.pageName = pageName;
        this.fieldMapperInfos = fieldMapperInfos;
        this.dataVariableName = dataVariableName;
        this.fieldMappingsVariableName = fieldMappingsVariableName;
        this.validationErrorVariableName= validationErrorVariableName;
        this.formType = formType;
    }
           
/**
 *  The process submit method applies the translation process to transform the HTML tags to corresponding
 *  data structure data values, validating and translating each field input along the way.
 */
    public void processSubmit( WebAppAccess webAppAccess ) {  
        String fieldName = null;           
		String searchCriterea = null;
		// Must run before the output is stored, which picks element names from dataVariableStatus.
		// The data variable must exist here, since both this call and the code below dereference
		// it.
		setDataVariableStatus(dataVariableName, webAppAccess);
        IXml mappings = null;   
		IXml iMappings=null;
		
        // Only retrieve mappings if the mappings variable is specified.
        if (fieldMappingsVariableName != null && fieldMappingsVariableName.length() > 0) {
            mappings = webAppAccess.getVariables().getXml( fieldMappingsVariableName );
        }            
               
		// get the error message variable 
		IXml pageErrorMessages =  webAppAccess.getVariables().getXml(validationErrorVariableName);        
		Variable vPageErrorMessages = webAppAccess.getVariables().getVariable(validationErrorVariableName);  
		
		// The error variable must carry Integer properties PageFieldMappersCounter and
		// PageFieldMappersLength, or this cast fails. Each call clears the page errors at the
		// start of a round. With length 3, successive calls read 0 (clear, set 1), 1 (set 2), 2
		// (set 3), then 3 (clear, set 1).
		int pageMappersCounter = ((Integer)vPageErrorMessages.getProperty("PageFieldMappersCounter" ) ).intValue();

        
		int pageMappersLength = ((Integer)vPageErrorMessages.getProperty("PageFieldMappersLength" ) ).intValue();
        
		if(pageMappersCounter == 0) {
			pageErrorMessages.removeChildren();
			vPageErrorMessages.putProperty( "PageFieldMappersCounter", new Integer(1) );
		}
		else {
			//add +1 to the pageMapperCounter
			Integer iCounter = new Integer ((pageMappersCounter + 1));
			vPageErrorMessages.putProperty( "PageFieldMappersCounter", iCounter );
		};

        // Compares the value read before the increment above.
        if (pageMappersCounter == pageMappersLength) { 
            pageErrorMessages.removeChildren();
			vPageErrorMessages.putProperty( "PageFieldMappersCounter", new Integer(1) );		
		}

        // each builder must be aware of the variable name (in the init properties)
        // of the data variable where the values will be placed      
        Variable dataVariable = webAppAccess.getVariables().getVariable(dataVariableName);
        String rootName = "";

        // The output root keeps the name of the existing data element, or "outputData" when there
        // is none.
        if (dataVariable != null && dataVariable.getValue() != null) {
            IXml iData = (IXml)dataVariable.getValue();
            rootName = iData.getName();
        }
        else {
            rootName = "outputData";
        }
		boolean isNew = false;   
        IXml outputData = (IXml)dataVariable.getValue();
        // Without merging, or with no existing value, a fresh document is built and written back
        // at the end. With merging, the variable's own element is changed in place.
        if(outputData == null || mergeData == false ) {
        	//  place the root element on the outputData
        	outputData = XmlUtil.create(rootName);
            isNew = true;
        }
        // Retrieve required data message from the interface if available
        String requiredDataValidationMessage = Messages.getString("FieldMapperMethods.0"); //$NON-NLS-1$
        try { 
          requiredDataValidationMessage = webAppAccess.getVariables().getString("RequiredDataValidationMessage"); //$NON-NLS-1$
        } catch (Exception e) { 
            // If the required data message is not defined, just use the default
        }                 

        // Process through the list of fieldMapper items
        IXml builderErrorMessages = null;
		String fieldDataSourceName;
		String data = "";
		
		//get the iFieldMappings from the variable fieldMappingsName
		Variable fieldMappingVariable = (mappings != null) ? webAppAccess.getVariables().getVariable(fieldMappingsVariableName) : null;
		IXml iFieldMappings = (fieldMappingVariable != null) ? (IXml) fieldMappingVariable.getValue() : null;
		
		IXml el = (iFieldMappings != null) ? iFieldMappings.getFirstChildElement() : null;
		FieldMapperInfo fmInfo;
		
	    // Process through the list of field mapper infos
        while( el != null) {
			fmInfo = new FieldMapperInfo(el);				    	
			
			// Entries that are not HTML inputs are skipped and leave the output untouched.
			if( fmInfo.isHtmlInputType() ) {
				fieldName = fmInfo.getHtmlTagName();
				fieldDataSourceName = fmInfo.getDataSourceName();
				// The value may be null when the request has no such input. Only the required
				// check tests for that; otherwise it is stored as read.
				data = webAppAccess.getRequestInputs().getInputValue(fieldName);
				
				// get the regular data responses				                               
                boolean validated = true;
				searchCriterea = "field-mappings/field-item[item-name='" + fieldName + "']";
				
				iMappings = mappings.findElement( searchCriterea );

				// With no matching item-name, the value is stored without a required check,
				// validation or translation.
				if( iMappings != null ) {
					fmInfo.setFieldMappings(iMappings);
					//re-format the value 
					String validatorClassName = fmInfo.getFormatterClassName();		    		

					// A missing or empty required value records a "Required" error under an
					// element named after the field. It skips validation, but the value is still
					// stored.
					if( fmInfo.isValueRequired() ) {
						if (data == null  ||  data.length() == 0) {
							// We need to place this in the builder Errors
							validated = false;

							// The builder error element is created only when the first error
							// appears, so no empty element is added to the page errors.
							if(builderErrorMessages == null) {
								builderErrorMessages = XmlUtil.create(builderName);	
							} 

							ValidationMessage vm = new ValidationMessage(requiredDataValidationMessage, 
			                                     "Required");
			                    
							IXml childMessage = 
			                       builderErrorMessages.addChildWithText(fieldName, vm.getValidationMessage());
							childMessage.setAttribute("validationType", vm.getValidationType());
						}
					}				

					if(validated) {	
						// Validation and translation run only when a formatter class is named. If
						// the class cannot be loaded, the returned load-error text becomes the
						// field value.
						if(validatorClassName != null  &&  validatorClassName.length() > 0) {
							String translateExpression = fmInfo.getTranslateExpression();
							String validateExpression = fmInfo.getValidateExpression();	    		
							String translateErrorMessage = fmInfo.getTranslateErrorMessage();
							String validateErrorMessage = fmInfo.getValidateErrorMessage();	
							data = translateInputValue(data, validatorClassName, translateExpression, 
			                                       validateExpression, validateErrorMessage, 
			                                       translateErrorMessage, webAppAccess);
							
							if(getFieldActionResult() == false) {
								if(builderErrorMessages == null) {
									builderErrorMessages = XmlUtil.create(builderName);	
								} 
	
								ValidationMessage vm = getIndividualActionMessage();
			                       
                                IXml childMessage = 
								   builderErrorMessages.addChildWithText(fieldName, vm.getValidationMessage());
								childMessage.setAttribute("validationType", vm.getValidationType());
							}
							
						}	/* validatorClassName */
					}	/* validated */	
				} /* iMappings != null  */

				//	store the field value in the output data
				if( isNew == true ) {
					// With a schema, the element is named by the data source name; without one, by
					// the HTML tag name.
					if (dataVariableStatus.equals("DataVariableWithSchema")) {
						outputData.addChildWithText(fieldDataSourceName, data);
					}
					else {
						outputData.addChildWithText(fieldName, data);		
					}
			    }
				else {
				    if (dataVariableStatus.equals("DataVariableWithSchema")) {
					    outputData.setText(fieldDataSourceName, data);
			        }
				    else {
					    outputData.setText(fieldName, data);
			        }
			    }
			} // ends if isHTMLinputType
			
			el = el.getNextSiblingElement();
        }
		
		// Only a new document needs writing back. In merge mode outputData is the variable's own
		// value.
		if( isNew == true ) {
			webAppAccess.getVariables().setXml( dataVariableName, outputData  );                       
		}
		
         // All of this builder's errors go under one child of the page errors, which
         // processNextAction checks for.
         if(builderErrorMessages != null ) {
            pageErrorMessages.addChildElement( builderErrorMessages );
		}
    }
                
    
/*
*    processNextAction gets the InitValues for success/failure action for this submit builder.
*/    
    
    public void processNextAction( WebAppAccess webAppAccess ) {
        // get the success/failure actions from the builder init properties
        String pageErrorVariableName =  pageName + "_" + "ErrorMessages";        
        // Names are derived from the page and builder names. For page "form1" this is
        // "form1_ErrorMessages", and the init values are read from "<builderName>InitValues",
        // which must exist.
        IXml pageErrors =  webAppAccess.getVariables().getXml(pageErrorVariableName);
        String searchedElement = builderName + "InitValues";
        IXml initData = webAppAccess.getVariables().getXml( searchedElement ) ;
        String successAction = initData.getText( "successAction" );
        String failureAction = initData.getText( "failureAction" );
        
        // With no error variable, or one without child elements, the message is cleared and the
        // success action runs. Otherwise the page property of the same name is copied and the
        // failure action runs.
        if( pageErrors == null  || pageErrors.getFirstChildElement() == null) {
           webAppAccess.getVariables().setString(pageName + "_" + "ErrorMessage" , ""); 
           webAppAccess.processAction( successAction ); 
        }
        else {
            Page page = webAppAccess.getWebApp().getPage(pageName);
            String pageErrorMessage = (String)page.getProperty(pageName + "_" + "ErrorMessage");
            
            webAppAccess.getVariables().setString(pageName + "_" + "ErrorMessage" , pageErrorMessage); 
            webAppAccess.processAction( failureAction );
        } 
    }                        
    
	/**
	* This method uses the data in the Field Mappings variable 
	* to format the data before it is placed in the page.
	* @param webAppAccess
	* @param data
	*
	* @return
	*/
	public IXml getData(WebAppAccess webAppAccess, IXml data) {
		//	check to see if the data is null
		if(data == null) {
			// A null input yields a new empty "data" element rather than null.
			return XmlUtil.create("data");
		};
		
		// If there's no field mappings provided, then don't format.
		if (fieldMappingsVariableName == null  ||  fieldMappingsVariableName.length() == 0) {
			return data;
		}

		// Formatting changes data in place, so passing the same object again must not format it
		// twice. resetFormatAlreadyFlag forces a new pass.
		if (tempDataForRepeatedRegion == null) {	 
			tempDataForRepeatedRegion = data;					
		}
		else {
			if (tempDataForRepeatedRegion != data) {
				// check to see if the repeated region is still in the same object
			    formatAlreadyFlag = false;
				tempDataForRepeatedRegion = data;
			}                                 							
		}
		
		if(formatAlreadyFlag == true)
			return data;

 		// use the field mappings to get the format classname and format expression
	    String htmlTagName, dataSourceName, formatterClassName, formatExpression;
	    String valueBefore, valueAfter;
	    FieldMapperInfo fmInfo;
	    
		// get the field mappings
		
		IXml mappings = webAppAccess.getVariables().getXml( fieldMappingsVariableName );
  		
		// Return if no mappings are found.
		if (mappings == null) {
			return data;
		}
  		
        // need to get formatter info from the FieldMapperInfo
		IXml el = mappings.getFirstChildElement();
                
        while( el != null ) {
		   htmlTagName = el.getText("item-name");
           fmInfo = new FieldMapperInfo( htmlTagName );
		   fmInfo.setFieldMappings( el );

		   formatterClassName = fmInfo.getFormatterClassName();		    		

		   formatExpression = fmInfo.getFormatExpression();

		   dataSourceName = fmInfo.getDataSourceName(); 

			// Only non-empty values with a formatter class are reformatted. Empty or missing
			// values are left as they are.
			valueBefore = data.getText(dataSourceName);
			if(valueBefore != null && valueBefore.length() > 0 
		        && formatterClassName != null  &&  formatterClassName.length() > 0) {
			   valueAfter = formattingValue( valueBefore, formatterClassName, formatExpression, webAppAccess);
				data.setText(dataSourceName, valueAfter);
			}
			   
			el = el.getNextSiblingElement();
	     }

		// mark the data as formatted so it is not formatted again
        formatAlreadyFlag = true;    
    
		return data;
	}        

          
/**
* Returns the output data variable.
*
* @param webAppAccess
*/
    public IXml getOutputData(WebAppAccess webAppAccess) {
		return webAppAccess.getVariables().getXml(dataVariableName);
    }
    
 /**
 *  formattingValue formats a value with a loaded formatter class. Both the formatterClassName
 *  and the formatExpression are needed for this purpose
 */   
    public String formattingValue(String aValue, String formatterClassName, String aFormatExpression, WebAppAccess webAppAccess) {
		IInputFieldFormatter formatter;
 		
		try {
			// Uses a new class loader per call and the class's no-arg constructor. Any Throwable
			// while loading returns a bundle message naming the class instead of a formatted
			// value.
			ClassLoader loader = new ServiceClassLoader();
		    Class clazz = loader.loadClass(formatterClassName);
	    	formatter = (IInputFieldFormatter)clazz.newInstance();
			formatter.setWebAppAccess( webAppAccess );				
	    }
	    catch (Throwable e) {
	    	String extStrPattern = Messages.getString("FieldMapperMethods.1"); //$NON-NLS-1$
	    	return StringUtil.printf(extStrPattern, formatterClassName);
        }	    

		return formatter.format(aValue, aFormatExpression);
    }

/**
* This method translateInputValue, validate a value with a loaded formatter class, then translate it.
* 
* Both the formatterClassName, formatExpression and validateExpression are needed for this purpose. 
*
* @param aValue
* @param aValidatorClassName
* @param aFormatExpression
* @param aValidateExpression
* @param webAppAccess
*
* @return the formatted Value
*/
    private String translateInputValue(String aValue, String aValidatorClassName, 
		          String aFormatExpression, String aValidateExpression, 
		          String valiateErrorMessage, String translateErrorMessage,
		          WebAppAccess webAppAccess) {
		IInputFieldFormatter translator;

		// Starts as the input, so a failed validation returns the value unchanged.
		String valueTranslated = aValue;
		
		try {
			ClassLoader loader = new ServiceClassLoader();
		    Class clazz = loader.loadClass(aValidatorClassName);
	    	translator = (IInputFieldFormatter)clazz.newInstance();
			translator.setWebAppAccess( webAppAccess );				
	    }
	    catch (Throwable e) {
	    	String extStrPattern = Messages.getString("FieldMapperMethods.2"); //$NON-NLS-1$
	    	String extStrMessage = StringUtil.printf(extStrPattern, aValidatorClassName);
			setFieldActionResult(false);
			setIndividualActionMessage(new ValidationMessage(extStrMessage, "Validation"));
			return extStrMessage;
        }	    
                                             
		
		// validate
		if( translator.validate(aValue, aValidateExpression) == false ) {
			setFieldActionResult(false);
			ValidationMessage vm;
			// A configured message wins; an empty one falls back to the translator's own message.
			// The configured message must be non-null.
			String msg = (valiateErrorMessage.length() == 0) ? 
			           translator.getErrorMessage() : valiateErrorMessage;
			vm = new ValidationMessage(msg, "Validation");
			setIndividualActionMessage(vm);
		}
		else {
			// use the value translated if true
			setFieldActionResult(true);

			// Translation runs only after validation passes. Its success flag is read right after.
			valueTranslated = translator.translate(aValue, aFormatExpression);
	
			if(translator.getTranslateSuccessFlag() == false) {
                setFieldActionResult(false);
				ValidationMessage vm;
				String msg = (translateErrorMessage.length() == 0) ?
				          translator.getErrorMessage() : translateErrorMessage;
				vm = new ValidationMessage(msg, "Translation");
				setIndividualActionMessage(vm);
			}
		}				
		               
		return valueTranslated;
    }

	public void resetFormatAlreadyFlag() {
		formatAlreadyFlag = false;
	}	
	
	public void setFormType(String aType) {
		this.formType = aType;
	}

		
/**
* The ValidationMessage class below is used only for this builder on an internal basis.
* It holds a validation message together with its validation type.
* 
*/ 
	private class ValidationMessage {
		private String validationType;
		private String validationMessage;
		
		public ValidationMessage(String validationMessage, String validationType) 
		{
			this.validationMessage = validationMessage;
			this.validationType = validationType;
		}
		
		public String getValidationType() {
			return validationType;
		}
		
		public String getValidationMessage() {
			return validationMessage;
		}
	}                          


/**
* Accesses the ValidationMessage.  Use ValidationMessage.getValidationMessage to get message
* that should be displayed.
* 
*/    
	public void setIndividualActionMessage(ValidationMessage aMessage) {
		this.individualValidationMessage = aMessage;
	}	

	public ValidationMessage getIndividualActionMessage() {
		return individualValidationMessage;
	}	

	
	/**
	* setFieldActionResult.  Used internally.
	* 
	*/ 
	private void setFieldActionResult(boolean aValue) {
		this.fieldValidationResult = aValue;
	}

	/**
	* getfieldActionResult.  Default value = true
	* 
	*/ 	
	private boolean getFieldActionResult() {
	    return this.fieldValidationResult;
	}

	private void setDataVariableStatus(String vName, WebAppAccess webAppAccess) {
		Variable variable = webAppAccess.getVariables().getVariable(vName);
		// Any schema path marks the variable as schema-based. The variable must exist.
		if (variable.getSchemaPath() != null) {
			dataVariableStatus = "DataVariableWithSchema";
		}
		else {
			dataVariableStatus = "DataVariableNoSchema";
		}
	}
}// end of class FieldMapperMethods
