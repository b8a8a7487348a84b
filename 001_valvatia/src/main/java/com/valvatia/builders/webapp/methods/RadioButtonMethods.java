/*
 * Holds one radio button's value and the group's selected value, and emits checked markup only
 * when the two are equal and non-empty.
 */
package com.valvatia.builders.webapp.methods;

public class RadioButtonMethods
{
    protected String selectedValue = null;
    protected String value = null;

    public RadioButtonMethods() {
        super();
    }

    /*
     * Radio methods
     */
    public void setSelectedValue(Object selectedValue)
    {
       // Any value that is not a String, null included, is ignored and the previous selection is
       // kept.
       if (selectedValue instanceof String)
        this.selectedValue = (String)selectedValue;
    }
    
    public String getSelectedValue()
    {
        return selectedValue;
    }

    public void setValue(String value)
    {
       this.value = value;
    }
    
    public String getValue()
    {
        return value;
    }

    /**
     * Returns "checked=" on a match and an empty string otherwise; followed by getCheckedValue's
     * quoted true, it forms checked="true".
     */
    public String getCheckedAttribute()
    {
        String ret = "";
        
        if (selectedValue != null && selectedValue.length() > 0 && value != null && value.equals(selectedValue)) {
            ret = "checked=";
        }
        return ret;
    }

    public String getCheckedValue()
    {
        String ret = "";
        
        if (selectedValue != null && selectedValue.length() > 0   && value != null && value.equals(selectedValue)) {
            ret = "\"true\"";
        }
        return ret;
    }
}
