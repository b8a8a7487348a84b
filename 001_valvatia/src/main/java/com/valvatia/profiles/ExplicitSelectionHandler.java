package com.valvatia.profiles;

import com.valvatia.webapp.ModelInstanceCreator;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * This is the explicit selection handler.  It will select the explicitly
 * given profile, or "Default" if none is given.
 */
public class ExplicitSelectionHandler extends SelectionHandlerBase implements 
                SegmentList  {
    
    
    /**
     * Shared by every call; it never has elements, so it never needs resetting.
     */
    private static final Iterator emptyIterator = 
                                new ArrayList().iterator();
   
   /** 
     * Select a profile using the set explicit profile
     */
    public String selectProfile(HttpServletRequest serReq, 
                                ProfileSet profSet, String modelName, 
                                String profName, 
                                ModelInstanceCreator modelInstanceCreator) {


        // Only profName is used. The result is not checked against profSet, so a name that is not
        // defined is still returned.
        if(profName == null || profName.length() == 0) {
            profName = "Default";
        }
        return profName;
    }
    

    /**
     * Empty segment list
     */
    public Iterator getSegments(ProfileSet s) {
        return emptyIterator;
    }
}
