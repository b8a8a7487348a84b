/*
 * Holds a page's id, name, description and image as read straight from a page XML element: the id
 * from an attribute and the rest from child element text. Unlike the group definition there is no
 * trimming, no defaults beyond the initial field values, and no fallback of the name to the id
 * when built from XML. The static translate and buildResources methods walk a list of page
 * elements and pass Name, Description and Image for each page to XmlBuilderInputDefinition under a
 * key prefix built from the page id.
 */
package com.valvatia.generation.implementation;

import com.valvatia.generation.PageDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.io.PrintStream;
import java.util.ResourceBundle;

/**
 * Page definition loaded from an XML document.
 */
public class XmlPageDefinition implements PageDefinition {
    /**
     * ID is read as an attribute of the page element, the others as child element text.
     */
    private interface Names {
        public static final String ID = "id";
        public static final String NAME = "Name";
        public static final String DESCRIPTION = "Description";
        public static final String IMAGE = "Image";
        
    };
    
    // Data members
    private String       id              = "MissingID";
    private String       name            = null;
    private String       description     = null;
    
    // Display information
    private String       image           = null;
    
    // Accessors
    public String getID(){ return id; }
    public String getName(){ return name; }
    public String getDescription(){ return description; }
    public String getImage(){ return image; }
    
    // ---------------------------------------------------------------
    // XmlPageDefinition constructors
    // ---------------------------------------------------------------
    public XmlPageDefinition( IXml page ){
        // A null element leaves id as "MissingID" and every other field null.
        if( page == null )
            return;
        // Values are stored exactly as returned, with no trimming or empty check, so a missing
        // Name element is not replaced by the id.
        id          = page.getAttribute( Names.ID );
        name        = page.getText( Names.NAME );
        description = page.getText( Names.DESCRIPTION );
        image       = page.getText( Names.IMAGE );
    }
    /**
     * The id doubles as the name; description and image stay null.
     */
    public XmlPageDefinition( String id ){
        this.id = id;
        name = id;
    }
    
    // ------------------------------------------------------------------------
    // translate
    // ------------------------------------------------------------------------
    public static void translate( IXml xPages, ResourceBundle resource, String keyRoot ){
        if( xPages == null )
            return;
        // Each child element of xPages is one page and gets three keys, including Image, whereas
        // groups translate only Name and Description.
        for( IXml input = xPages.getFirstChildElement(); input != null; input = input.getNextSiblingElement() ){
            String pageID = input.getAttribute( Names.ID );
            String pageKeyRoot = StringUtil.strcat( keyRoot, pageID, "." );
            XmlBuilderInputDefinition.translate( input, resource, pageKeyRoot, Names.NAME );
            XmlBuilderInputDefinition.translate( input, resource, pageKeyRoot, Names.DESCRIPTION );
            XmlBuilderInputDefinition.translate( input, resource, pageKeyRoot, Names.IMAGE );
        }
    }
    // ------------------------------------------------------------------------
    // buildResources
    // ------------------------------------------------------------------------
    public static void buildResources( IXml xPages, PrintStream out, String keyRoot ){
        if( xPages == null )
            return;
        for( IXml input = xPages.getFirstChildElement(); input != null; input = input.getNextSiblingElement() ){
            String pageID = input.getAttribute( Names.ID );
            String pageKeyRoot = StringUtil.strcat( keyRoot, pageID, "." );
            // Writes the page's Name, Description and Image text under the page's own key prefix,
            // the same keys translate reads.
            XmlBuilderInputDefinition.buildOneResourceValue( out, pageKeyRoot, 
                                                Names.NAME, input.getText( Names.NAME ) );
            XmlBuilderInputDefinition.buildOneResourceValue( out, pageKeyRoot, 
                                                Names.DESCRIPTION, input.getText( Names.DESCRIPTION ) );
            XmlBuilderInputDefinition.buildOneResourceValue( out, pageKeyRoot, 
                                                Names.IMAGE, input.getText( Names.IMAGE ) );
        }
    }
    
    //toString
    public String toString(){
        String result = "XmlPageDefinition\n";
        result = StringUtil.strcat( result, "  ID:           ", id, "\n" );
        result = StringUtil.strcat( result, "  Name:         ", name, "\n" );
        result = StringUtil.strcat( result, "  Description:  ", description, "\n" );
        // The image line gets no trailing newline, unlike the lines above it.
        result = StringUtil.strcat( result, "  Image:        ", image );
        return result;
    }
    
}
