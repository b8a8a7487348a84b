/*
 * Builds a group's display settings (id, name, description, border style, collapsibility and
 * initial collapsed state) from a group XML element. It can start from values copied out of
 * another group, which a BuilderManager lookup finds through the "base" attribute. The constructor
 * fills fields in a fixed order: inherited values first, then the element's own id attribute and
 * child element text, each used only when present and non-empty, then the name fallback to id,
 * then the legacy ShowBorder element, which therefore wins over BorderStyle. The static translate
 * and buildResources methods walk a list of group elements and hand each group's Name and
 * Description to XmlBuilderInputDefinition under a key root that includes the group id.
 */
package com.valvatia.generation.implementation;

import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.GroupDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.PrintStream;
import java.util.ResourceBundle;

/**
 * Group definition loaded from an XML document.
 */
public class XmlGroupDefinition implements GroupDefinition {
    /**
     * Tag names: ID and BASE are read as attributes of the group element, the rest as text of
     * child elements.
     */
    private interface Names {
        public static final String ID = "id";
        public static final String NAME = "Name";
        public static final String DESCRIPTION = "Description";
        public static final String SHOWBORDER = "ShowBorder";
        public static final String ISCOLLAPSIBLE = "IsCollapsible";
        public static final String BORDERSTYLE = "BorderStyle";
        public static final String INITIALLYCOLLAPSED = "InitiallyCollapsed";
        public static final String BASE = "base";
    };

    // Data members
    IXml           xGroupDef;     //!< The group definition XML element
    /**
     * Kept when neither the base group nor the id attribute supplies a non-empty id.
     */
    String         id             = "MissingID";
    String         name           = null;
    String         description    = null;

    // Display information
    public static final String BORDER_NONE          = "None";
    public static final String BORDER_ETCHED        = "Etched";
    public static final String BORDER_RAISEDBEVEL   = "RaisedBevel";
    public static final String BORDER_LOWEREDBEVEL  = "LoweredBevel";
    public static final String BORDER_LINE          = "Line";
    
    public static final String BORDER_DEFAULT       = BORDER_ETCHED;

    /**
     * Any value other than None, compared ignoring case, counts as a visible border in showBorder.
     */
    String                      borderStyle     = BORDER_DEFAULT;
    boolean                     isCollapsible   = true;
    boolean                     isCollapsed     = false;

    // Accessors
    public String   getID(){ return id; }
    public String   getName(){ return name; }
    public String   getDescription(){ return description; }
    public boolean  isCollapsible(){ return isCollapsible; }
    public String   getBorderStyle(){ return borderStyle; }
    public boolean  collapsed(){ return isCollapsed; }
    public void     setCollapsed( boolean isCollapsed ){ this.isCollapsed = isCollapsed; }

    // ---------------------------------------------------------------
    // XmlGroupDefinition constructors
    // ---------------------------------------------------------------
    public XmlGroupDefinition( IXml x ){

        // <GroupDefinition id="id" ... >
        if( x == null )
            x = XmlUtil.create( "GroupDefinition" );
        // Stored before the reads below because getString and getBoolean read xGroupDef.
        xGroupDef = x;
        // The base value is split at its last dot into a builder definition id and a group id, so
        // "forms.entry.Main" gives builder definition "forms.entry" and group "Main"; a value
        // without a dot is ignored.
        String base = x.getAttribute( Names.BASE );
        if (base != null && !base.equals("")) {
            int pos = base.lastIndexOf('.');
            if (pos != -1) {
                // Add a group definition built off an existing group definition
                String builderDefID = base.substring( 0, pos );
                String gDefID = base.substring( pos + 1 );
                BuilderDef bDef = BuilderManager.getManager().getBuilderDef( builderDefID );
                // If no builder definition has that id, inheritance is skipped and the declared
                // defaults remain.
                if (bDef != null){
                    GroupDefinition gBase = bDef.getGroupDefinition( gDefID );
                    id = gBase.getID();
                    name = gBase.getName();
                    description = gBase.getDescription();
                    borderStyle = gBase.getBorderStyle();
                    isCollapsible = gBase.isCollapsible();
                    isCollapsed = gBase.collapsed();
                }
            }
        }
        // Inherited or default values are passed as defaults, so the element's own values win only
        // where present and non-empty; the id comes from an attribute, the others from child
        // element text.
        id              = getString( true, Names.ID, id );
        name            = getString( false, Names.NAME, name );
        description     = getString( false, Names.DESCRIPTION, description );
        borderStyle     = getString( false, Names.BORDERSTYLE, borderStyle );
        // The collapse flags change only for exactly "true" or "false" after trimming; see
        // getBoolean.
        isCollapsible   = getBoolean( Names.ISCOLLAPSIBLE, isCollapsible );
        isCollapsed     = getBoolean( Names.INITIALLYCOLLAPSED, isCollapsed );
        // An empty or missing name, even after inheritance, falls back to the id.
        if( name == null || name.length() == 0 )
            name = id;

        // Handle the legacy <ShowBorder> element
        String show = getString( false, Names.SHOWBORDER, null );
        // Handled after BorderStyle so the legacy element takes precedence: "false" forces None
        // whatever BorderStyle says, while "true" only restores the Etched default when the style
        // is None, so BorderStyle Line with ShowBorder true stays Line; other values leave the
        // style alone, and the comparison ignores case.
        if (show != null && show.length() != 0) {
            if (show.equalsIgnoreCase( "false" )) {
                borderStyle = BORDER_NONE;
            } else if (show.equalsIgnoreCase( "true" )) {
                if (!showBorder())
                    borderStyle = BORDER_DEFAULT;
            }
        }
    }

    /**
     * The id doubles as the name; xGroupDef stays null and the display fields keep their declared
     * defaults (Etched border, collapsible, not collapsed).
     */
    public XmlGroupDefinition( String idOnly ){
        id = idOnly;
        name = idOnly;
    }

    /**
     * True for every style except None, compared ignoring case, so "none" also hides the border.
     */
    public boolean showBorder(){
        return !borderStyle.equalsIgnoreCase( BORDER_NONE );
    }

    // ---------------------------------------------------------------
    // getBoolean
    // ---------------------------------------------------------------
    private boolean getBoolean( String tagName, boolean defaultValue ){
        // Only the exact lowercase strings "true" and "false" after trimming replace the default;
        // "TRUE", "yes" or a missing element return defaultValue unchanged.
        String bStr = xGroupDef.getText( tagName );
        if( bStr != null ){
            bStr = bStr.trim();
            if( bStr.equals("true") )
                defaultValue = true;
            else if( bStr.equals("false") )
                defaultValue = false;
        }
        return defaultValue;
    }
    // ---------------------------------------------------------------
    // getString
    // ---------------------------------------------------------------
    private String getString( boolean isAttrib, String tagName,
                              String defaultValue ){
        // Reads an attribute when isAttrib is set, otherwise child element text.
        String value = null;

        if( isAttrib )
            value = xGroupDef.getAttribute( tagName );
        else
            value = xGroupDef.getText( tagName );

        // Null or empty falls back to the default, which is not trimmed; a non-empty value is
        // trimmed, so whitespace-only text becomes an empty string rather than the default.
        if( value == null || value.length() == 0 )
            value = defaultValue;
        else
            value = value.trim();
        return value;
    }
    
    // ------------------------------------------------------------------------
    // translate
    // ------------------------------------------------------------------------
    public static void translate( IXml xGroups, ResourceBundle resource, String keyRoot ){
        // A null list is a no-op; each child element is treated as one group.
        if( xGroups == null )
            return;
        for( IXml input = xGroups.getFirstChildElement(); input != null; input = input.getNextSiblingElement() ){
            String groupID = input.getAttribute( Names.ID );
            // Joins keyRoot, the group id and a dot so each group gets its own key prefix for its
            // Name and Description entries.
            String groupKeyRoot = StringUtil.strcat( keyRoot, groupID, "." );
            XmlBuilderInputDefinition.translate( input, resource, groupKeyRoot, Names.NAME );
            XmlBuilderInputDefinition.translate( input, resource, groupKeyRoot, Names.DESCRIPTION );
        }
    }
    // ------------------------------------------------------------------------
    // buildResources
    // ------------------------------------------------------------------------
    public static void buildResources( IXml xGroups, PrintStream out, String keyRoot ){
        // Mirrors translate: for each group element it writes the Name and Description text
        // through XmlBuilderInputDefinition under the same per-group prefix and tag names that
        // translate looks up.
        if( xGroups == null )
            return;
        for( IXml input = xGroups.getFirstChildElement(); input != null; input = input.getNextSiblingElement() ){
            String groupID = input.getAttribute( Names.ID );
            String groupKeyRoot = StringUtil.strcat( keyRoot, groupID, "." );
            XmlBuilderInputDefinition.buildOneResourceValue( out, groupKeyRoot,
                                                Names.NAME, input.getText( Names.NAME ) );
            XmlBuilderInputDefinition.buildOneResourceValue( out, groupKeyRoot,
                                                Names.DESCRIPTION, input.getText( Names.DESCRIPTION ) );
        }
    }

    //toString
    public String toString(){
        // Lists id, name, description, border style and collapsibility one per line; the collapsed
        // state is not part of the output.
        String result = "XmlGroupDefinition\n";
        result = StringUtil.strcat( result, "  ID:           ", id, "\n" );
        result = StringUtil.strcat( result, "  Name:         ", name, "\n" );
        result = StringUtil.strcat( result, "  Description:  ", description, "\n" );
        result = StringUtil.strcat( result, "  Border Style: ", borderStyle, "\n" );
        result = StringUtil.strcat( result, "  Collapsible:  ", (isCollapsible?"true":"false"), "\n\n" );
        return result;
    }

}
