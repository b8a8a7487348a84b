/*
 * Decides whether a box element is the selected radio option by comparing its value, taken from
 * the inherited getValue, with the selected value stored after normalize.
 */
package com.valvatia.builders.webapp.methods;

public class RadioBoxMethods extends BaseBoxMethods
{
    protected String selectedValue = null;

     /*
     * RadioBox methods
     */
    public void setSelectedValue(Object selectedValue)
    {
        this.selectedValue = normalize(selectedValue);
    }
    
     public String getSelectedValue()
    {
        return selectedValue;
    }

    /**
     * Returns "checked" on a match, otherwise "_bst_unchecked"; with no selection, nothing
     * matches.
     */
    public String getCheckedName(Object element)
    {
        String value = getValue(element);
        String checkedName = "_bst_unchecked";
        if (selectedValue != null && selectedValue.equals(value)) {
            checkedName = "checked";
        }
        return checkedName;
    }
    
     /**
      * Makes the same comparison and reports it as "true" or "false".
      */
     public String getCheckedAttribute(Object element)
    {
        String value = getValue(element);
        String checkedAttribute = "false";
        if (selectedValue != null && selectedValue.equals(value)) {
            checkedAttribute = "true";
        }
        return checkedAttribute;
    }
    
}
