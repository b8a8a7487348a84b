package com.valvatia.webapp;

import com.valvatia.webapp.util.Range;

import java.util.Iterator;

/**
 * <b>ValidationData.java</b>
 *
 * This class holds validation data associated with a form element.
 * Each member has a corresponding accessor and setter method.
 */
public interface ValidationData {

    /**
     * Returns an error message localization key describing the unmatched validation data.  It can
     * correspond to 'msg'.
     */
    public String getMsg();

    /**
     * Sets an error message localization key describing the unmatched validation data.  It can
     * correspond to 'msg'.
     */
    public void setMsg(String s);

    /**
     * Get the regular expression mask to match the input data against.
     */
    public String getMask();

    /**
     * Set the mask that should be used to compare the given data. This should be in the standard regular
     * expression syntax. e.g., "^[a-zA-Z0-9\-\.]+$".
     */
    public void setMask(String s);

    /**
     * Returns the maximum number of characters allowed in the data entry field.  It can correspond to
     * 'maxlength'
     */
    public int getMaxlength();

    /**
     * Sets the maximum number of characters allowed in the data entry field.  It can correspond to
     * 'maxlength'
     */
    public void setMaxlength(int l);

    /**
     * Gets the minimum number of characters allowed in the data entry field.  It can correspond to
     * 'minlength'
     */
    public int getMinlength();

    /**
     * Sets the minimum number of characters allowed in the data entry field.  It can correspond to
     * 'minlength'
     */
    public void setMinlength(int l);

    /**
     * Returns a range of values for validation. It can correspond to 'range'.
     */
    public Range getRange();

    /**
     * Sets a range of values for validation. It can correspond to 'range'.
     */
    public void setRange(Range s);

    /**
     * Tells the validator that it should expect some data to be entered
     */
    public boolean isRequired();

    /**
     * Sets that this is a required field
     */
    public void setRequired(boolean s);

    /**
     * Gets whether the element should have validation.
     */
    public boolean getEnableValidation();

    /**
     * Sets whether the element should have validation.
     */
    public void setEnableValidation(boolean s);

    /**
     * Returns the type of field ("String", "Integer", etc) used for type validation.
     */
    public String getType();

    /**
     * Sets which type validation we use.
     */
    public void setType(String s);

    /**
     * Get the property with the given key
     */
    public Object getProperty(String key);

    /**
     * Sets a property to associate with the validation element
     */
    public void putProperty(String key, Object o);

    /**
     * Returns an iterator of property keys (String)
     */
    public Iterator getProperties();

}
