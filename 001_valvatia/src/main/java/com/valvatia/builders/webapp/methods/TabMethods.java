package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;

/**
 * Tab rendering helpers. They pick a class or image by comparing tab ids, and they store the
 * chosen tab.
 */
public class TabMethods extends BuilderHelper
{
	public String testMethod(WebAppAccess webAppAccess)
	{
		return null;
	}

	/**
	 *  This method compares the id of the current item with the id of the
	 *  selected item, and if they are equal, returns the
	 *  selected style class name, else returns the un-selected style class name.
	 */
    
    public String getStyleClass (String selectedClass, String unselectedClass, String selectedItemID, String currentItemID) 
    {
        String returnedClass = unselectedClass;
        
        // Both ids must be non-null and non-empty. Two empty ids never count as a match, so the
        // unselected class is returned.
        if ((selectedItemID != null && selectedItemID.length() > 0) && (currentItemID != null && currentItemID.length() > 0)) {
            if (currentItemID.equals(selectedItemID))
                returnedClass = selectedClass;
        }
        
        return returnedClass;    
    }
    
    /**
     *  This method compares the id of the current item with the id of the
     *  selected item, and if they are equal and a selected image is given,
     *  returns the selected image, else returns the un-selected image.
     */

    public String getImage (String selectedImage, String unselectedImage, String selectedItemID, String currentItemID) 
    {
        String returnedImage = unselectedImage;
        
        if ((selectedItemID != null && selectedItemID.length() > 0) && (currentItemID != null && currentItemID.length() > 0)) {
            // A null or empty selectedImage falls back to unselectedImage even when the ids match.
            if ((currentItemID.equals(selectedItemID)) && (selectedImage != null) && (!selectedImage.equals("")))
                returnedImage = selectedImage;
        }
        
        return returnedImage;    
    } 
    
    /**
     *  Sets the selected tab variable with the tab id that got selected
     * 
     */

    public void setSelectedTab(WebAppAccess webAppAccess, String selectedTabVar, String selection )
    {
        // An empty variable name, or one with no matching variable, leaves state unchanged without
        // error.
        if ( selectedTabVar == null || selectedTabVar.length() == 0 )
            return;
        
        Variable v = webAppAccess.getVariables().getVariable( selectedTabVar );
        if ( v != null )
            v.setValue( selection );
    }
}
