/*
 * Decides whether something is visible from a rule type and two string values; the static test
 * does the work, and the instance form applies it to the fields stored through the setters.
 */
package com.valvatia.methods;

public class VisibilitySetter {

    protected String type = "";
    protected String firstValue = "";
    protected String secondValue = "";

    // just a convenient way to do this test.
    public static boolean isVisible(String type, String firstValue, 
            String secondValue) {
        if(type == null)
            return true;
        if(type.equals("HideAlways"))
            return false;
        // Null values count as empty, so null and "" compare equal: under HideWhenEqual that
        // hides.
        if(firstValue == null)
            firstValue = "";
        if(secondValue == null)
            secondValue = "";
        // HideWhenFalse hides only for the exact lowercase words "hide" or "false".
        if(type.equals("HideWhenFalse"))
            return ! ("hide".equals(firstValue) || "false".equals(firstValue));
        else if(type.equals("HideWhenEqual"))
            return !(firstValue.equals(secondValue));
        else if(type.equals("HideWhenNotEqual"))
            return firstValue.equals(secondValue);
        // Any unrecognized type leaves the item visible.
        return true;
    }

    public void setComparisonType(String type){
        this.type = type;
    }
    
    public String getComparisonType(){
        return type;
    }

    public void setFirstValue(String value){
        firstValue = value;
    }
    
    public String getFirstValue(){
        return firstValue;
    }    
    
    public void setSecondValue(String value){
        secondValue = value;
    }
    
    public String getSecondValue(){
        return secondValue;
    }
    
    public boolean isVisible(){
    	return isVisible(type,
			     firstValue, secondValue);
    }
}
