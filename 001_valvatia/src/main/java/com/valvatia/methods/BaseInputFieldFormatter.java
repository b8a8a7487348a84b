package com.valvatia.methods;

import com.valvatia.webapp.WebAppAccess;

import java.util.List;

/**
 * This class provides generic behavior that can be utilized in an input
 * field formatter. It adds support for format/validation/translation
 * expressions as well as providing access to a webAppAccess object. To
 * use this class, simply extend it and override the processing method
 * with the required behavior.
 */
public class BaseInputFieldFormatter implements IInputFieldFormatter {

  /**
   * Stays null until a subclass or caller sets it.
   */
  private String errorMessage;
  private boolean translateSuccessFlag = true;
  private WebAppAccess webAppAccess = null;

  // Gives the formatter access to the WebAppAccess
  public final void setWebAppAccess(WebAppAccess webAppAccess) {
    this.webAppAccess = webAppAccess;
  }

  public final WebAppAccess getWebAppAccess() {
    return webAppAccess;
  }

  // By default the value is passed through unchanged
  public String format(String value, String format) {
    return value;
  }

  // By default every value is valid
  public boolean validate(String value, String expression) {
    return true;
  }

  // By default the value is passed through unchanged
  public String translate(String value, String format) {
    return value;
  }

  // No expression lists by default
  public List getFormatExpressionList() {
    return null;
  }

  public List getValidateExpressionList() {
    return null;
  }

  public List getTranslateExpressionList() {
    return null;
  }


  /**
   * The accessors are final so that every subclass stores its message and flag in the same fields.
   */
  public final void setErrorMessage(String message) {
    errorMessage = message;
  }

  public final String getErrorMessage() {
    return errorMessage;
  }

  // The translate success flag is true by default
  public final void setTranslateSuccessFlag(boolean succeeded) {
    translateSuccessFlag = succeeded;
  }

  public final boolean getTranslateSuccessFlag() {
    return translateSuccessFlag;
  }

}
