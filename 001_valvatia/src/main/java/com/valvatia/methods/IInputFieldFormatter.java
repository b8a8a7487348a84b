package com.valvatia.methods;

import com.valvatia.webapp.WebAppAccess;

import java.util.List;

/**
* This interface provides the methods used to format and
* validate input values from inline pages (which are
* represented by Strings)
*/
public interface IInputFieldFormatter {
    /**
     * format is used when data is shown (getData). validate and then translate are used on submit.
     */
    String format(String aValue, String aFormatExpression);
	String translate(String aValue, String aFormatExpression);    

	public void setTranslateSuccessFlag(boolean aValue);
	/**
	 * Read right after translate to tell whether translation failed.
	 */
	public boolean getTranslateSuccessFlag();
    
    boolean validate(String aValue, String aValidateExpression);

/**
* Error Messages
* ErrorMessage is used by the validate methods, so they can 
* easily report warning messages output if they do not translate
* 
*/    
    public void setErrorMessage(String errorMessage);
    /**
     * Used when no error message is configured for the field.
     */
    public String getErrorMessage();    
    
    
    public void setWebAppAccess(WebAppAccess webAppAccess);
    public WebAppAccess getWebAppAccess();       

/**
* This is used to get the expression lists
* associated with a particular formatter.
*/
	List getFormatExpressionList();
    List getValidateExpressionList();	
	List getTranslateExpressionList();
}
