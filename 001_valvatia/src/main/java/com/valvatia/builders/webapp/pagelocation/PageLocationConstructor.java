/*
 * Builds page locations from string keywords. addInsert and addSearch wrap an existing location in
 * a ModifiedPageLocation whose modifier matches the type. createPageLocation makes base locations
 * for a named page or for a page and node, and parsePageLocation turns a whole description into a
 * location. Repeated addInsert and addSearch calls nest locations, so the modifier added first is
 * applied first.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

public class PageLocationConstructor {
    
    /**
     * Keyword values accepted by addInsert. They differ from PageLocation.Names, for example
     * "Before" rather than "InsertBefore".
     */
    public static final String INSERT_INSIDETOP = "InsideTop";
    public static final String INSERT_INSIDEBOTTOM = "InsideBottom";
    public static final String INSERT_BEFORE = "Before";
    public static final String INSERT_AFTER = "After";
    public static final String WRAPPER = "Wrapper";
    public static final String RENAME = "Rename";
    public static final String TABLEWRAP_ABOVE = "TableWrapAbove";
    public static final String TABLEWRAP_BELOW = "TableWrapBelow";
    public static final String TABLEWRAP_LEFT = "TableWrapLeft";
    public static final String TABLEWRAP_RIGHT = "TableWrapRight";
    /**
     * Keyword values accepted by addSearch.
     */
    public static final String SEARCH_NAMESEARCH = "NameSearch";
    public static final String SEARCH_XPATH = "XPath";
    
    private PageLocationConstructor() {
    }
    
    public static PageLocation addInsert (
        PageLocation current,
        String insertType,
        String value) {
        
        PageLocationModifier modifier = null;
        
        // A null type becomes empty so that equals can be called; it matches no keyword.
        if (insertType == null) {
            insertType = "";
        }
        
        if (insertType.equals (INSERT_INSIDETOP)) {
            modifier = new InsertInsideModifier (true, value);
        } else if (insertType.equals (INSERT_INSIDEBOTTOM)) {
            modifier = new InsertInsideModifier (false, value);
        } else if (insertType.equals (INSERT_AFTER)) {
            modifier = new InsertAdjacentModifier (true, value);
        } else if (insertType.equals (INSERT_BEFORE)) {
            modifier = new InsertAdjacentModifier (false, value);
        } else if (insertType.equals (WRAPPER)) {
            modifier = new WrapperModifier (value);
        } else if ((insertType.equals(RENAME)) &&
                   (value != null) &&
                   (value.length() != 0)) {
            
            modifier = new RenameModifier (value);
        } else if (insertType.equals (TABLEWRAP_ABOVE)) {
            // Each table wrap passes the integer code for its side.
            modifier = new TableWrapModifier (PageLocation.Tokens.TABLEABOVE, value);
        } else if (insertType.equals (TABLEWRAP_BELOW)) {
            modifier = new TableWrapModifier (PageLocation.Tokens.TABLEBELOW, value);
        } else if (insertType.equals (TABLEWRAP_LEFT)) {
            modifier = new TableWrapModifier (PageLocation.Tokens.TABLELEFT, value);
        } else if (insertType.equals (TABLEWRAP_RIGHT)) {
            modifier = new TableWrapModifier (PageLocation.Tokens.TABLERIGHT, value);
        }
                
        // An unknown type leaves current unwrapped and returns it as is.
        PageLocation result = current;
        if (modifier != null) {
            result = new ModifiedPageLocation (current, modifier);
        }
        
        return result;
    }
    
    public static PageLocation addSearch (
        PageLocation current,
        String searchType,
        String value) {
        
        PageLocationModifier modifier = null;
        
        if (searchType == null) {
            searchType = "";
        }
        
        if (searchType.equals (SEARCH_NAMESEARCH)) {
            // No fallback modifier is given, so a failed search yields no locations instead of
            // trying another search.
            modifier = new NameSearchModifier (value, null);
        } else if (searchType.equals (SEARCH_XPATH)) {
            modifier = new XPathModifier (value, null);
        }
        
        PageLocation result = current;
        if (modifier != null) {
            result = new ModifiedPageLocation (current, modifier);
        }
        
        return result;
    }

    public static PageLocation createPageLocation(WebApp webApp, String pageName) {
        PageLocation pageLocation;
        
        // Builds a SinglePage location for the named page of webApp.
        pageLocation = new SinglePage (webApp, pageName);
        
        return pageLocation;
    }
    
    public static PageLocation createPageLocation(Page page, IXml node) {
        PageLocation pl = null;
        
        // A null page returns null instead of a location.
        if (page != null) {
            pl = new TargetedPageLocation (page, node);
        }
        return pl;
    }
    
    public static PageLocation parsePageLocation (WebApp wa, String pageLocationString) {
        PageLocation pl = null;
        
        try {
            pl = PageLocationParser.parse(null, pageLocationString, wa);
        } catch (PageLocationParseException ex) {
            pl = new PageLocationList();
        }
        
        return pl;
    }
}
