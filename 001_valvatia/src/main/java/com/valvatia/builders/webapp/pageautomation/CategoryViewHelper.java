/*
 * Drives the rendering of a categorized table one row at a time. initRow reads the current loop
 * row and can infer category header rows where a category value changes. showDefaultRow decides
 * whether each row is visible, and the cell and span methods decide what each cell prints. Each
 * shown category row becomes a CategoryGroup keyed by its category values. Document rows take the
 * expanded state of the last category row. Expand and collapse requests arrive through
 * toggleCategory, expandCategory, expandCategories and expandAll, and are held in this instance's
 * sets between calls.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.JSPSupport;
import com.valvatia.webapp.WebAppAccess;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.JspWriter;

/**
 * Helper class to enumerate and dynamically create, expand, and collapse categories
 */
public class CategoryViewHelper {
    
    /**
     * Request attribute holding the toggle URL of the category cell being drawn; showDefaultCell
     * resets it to an empty string on every call, so the link methods write nothing for cells that
     * set no URL.
     */
    public static final String TOGGLE_URL_ATTRIBUTE = "valvatia.CategoryView.toggleURL";
    /**
     * Request attribute holding a Hashtable of the last value seen for each inferred category;
     * every initRow call in one request shares it, so a category row is inferred only when a value
     * differs from an earlier row's.
     */
    private static final String CURRENTVALUES_ATTRIBUTE = "valvatia.CategoryView.currentValues";
    
    /**
     * Whether the row last read is a document row; an absent IsDocumentRow attribute or any value
     * other than "false" counts as a document row.
     */
    private boolean isDocumentRow = true;
    /**
     * Every non-UNID element name seen in a category row, filled by the CategoryGroup constructor;
     * showDefaultCell leaves these columns empty in document rows.
     */
    private Set categories = new HashSet();
    
    private IXml row = null;
    /**
     * Groups currently expanded; compared by category values, so a group rebuilt on a later render
     * still matches its entry here.
     */
    private Set expandedCategories = new HashSet();
    
    /**
     * Group of the most recent category row; the next CategoryGroup built reads it to fill its
     * blank leading categories before it is replaced.
     */
    private CategoryGroup currentCategoryGroup = null;
    /**
     * Expanded state of the most recent category row; document rows after it are shown only while
     * it is true, and before any category row it holds its default false.
     */
    private boolean isExpanded;
    /**
     * Every CategoryGroup constructed; equal groups collapse to one entry. Used to resolve toggle
     * ids and to find enclosing groups.
     */
    private Set allCategoryGroups = new HashSet();
    /**
     * Expansions requested before their rows are drawn; an entry is removed once a row with equal
     * values is shown.
     */
    private Set pendingExpansions = new HashSet();

    private String name;
    private String expandedImage;
    private String collapsedImage;
    private String loopVarName;
    private List columnNames = new ArrayList();
    private boolean doColSpan = false;
    private boolean inferCategoryStructure = false;
    private String categoriesToInfer = null;    
    private String expandCollapseTrigger = "Icon";

    
    
    /**
     * Read input row data (fieldnames and indicator that this is a document
     * row rather than a category row.)
     * @param wa
     */
    public IXml initRow( WebAppAccess wa ) {
        // Returned with no children when the loop variable holds no row.
        IXml rowData = XmlUtil.create( "rows" );
        
        try {
            // Created once per request and stored, so later rows of the same request compare
            // against the values left by earlier ones.
            Hashtable requestCategoryValues = (Hashtable)wa.getHttpServletRequest().getAttribute( CURRENTVALUES_ATTRIBUTE );
            if ( requestCategoryValues == null ) {
                requestCategoryValues = new Hashtable();
                wa.getHttpServletRequest().setAttribute( CURRENTVALUES_ATTRIBUTE, requestCategoryValues );
            }
            this.row = wa.getVariables().getXml(loopVarName);
            if (row == null) return rowData;  // no data
            String docrow = row.getAttribute( "IsDocumentRow" );
            isDocumentRow = ( docrow == null || !docrow.equals( "false") );
            // The row is cloned, so inserting inferred category rows before it alters only rowData
            // and not the loop variable.
            rowData.addChildElement( row.cloneElement() );
            if ( inferCategoryStructure && isDocumentRow ) {
                // With insert true, a category row for each value that changed since the previous
                // row is placed before the clone, and the shared map takes the new values.
                getCategoryRows( rowData, categoriesToInfer, true, requestCategoryValues );
            }
        }
        catch ( Exception e ) {
            throw new WrappedException( e );
        }
        
        return rowData;
    }
    
    
    /**
     * 
     * @return true if the row is not collapsed
     */
    public boolean showDefaultRow( WebAppAccess wa, IXml row ) {
        try {
            if (row == null) return false;  // no data
            // A row with no children, or with only UNID children, carries no columns and is
            // hidden.
            boolean rowHasMoreThanJustUNID = false;
            IXml el = row.getFirstChildElement();
            while ( el != null ) {
                String elementName = el.getName(); 
                if ( !elementName.equals( "UNID" ) ) {
                    rowHasMoreThanJustUNID = true;
                    break;
                }
                el = el.getNextSiblingElement();
            }
            if ( !rowHasMoreThanJustUNID ) return false;
            
            String docrow = row.getAttribute( "IsDocumentRow" );
            isDocumentRow = ( docrow == null || !docrow.equals( "false" ) );
            if ( !isDocumentRow ) {
                // Built while currentCategoryGroup still holds the previous category row's group,
                // which the constructor uses to fill blank leading values.
                currentCategoryGroup = new CategoryGroup( row );

                boolean expansionRequested = false;
                if ( pendingExpansions != null && pendingExpansions.size() > 0 ) {
                    // Iterates over a copy because matches are removed from pendingExpansions
                    // inside the loop, which would break an iterator over the set itself.
                    Set pendingExpansionsCopy = new HashSet();
                    pendingExpansionsCopy.addAll( pendingExpansions );
                    Iterator pex = pendingExpansionsCopy.iterator();
                    while ( pex.hasNext() ) {
                        CategoryGroup cg = (CategoryGroup)pex.next();
                        if ( cg.equals( currentCategoryGroup ) ) {
                            expansionRequested = true;
                            expandedCategories.add( cg );
                            pendingExpansions.remove( cg );
                        }
                        else if ( currentCategoryGroup.contains( cg ) ) {
                            // The pending group lies below this one, so this row is expanded too,
                            // opening the path down to it; the pending entry stays until its own
                            // row is reached.
                            expansionRequested = true;
                            expandedCategories.add( currentCategoryGroup );
                        }
                        
                    }
                }
                boolean showRow = true;                
                
                if ( expansionRequested )  {
                    isExpanded = true;
                    showRow = true;
                }
                else if ( isContainerCollapsed( currentCategoryGroup ) ) {
                    // An enclosing group is collapsed, so this row and, through isExpanded, the
                    // document rows after it are hidden.
                    isExpanded = false;
                    showRow = false;
                }
                else {
                    // Neither requested nor hidden by a container: the row is shown in whatever
                    // state toggleCategory last left it.
                    if ( expandedCategories.contains( currentCategoryGroup ) ) {
                        isExpanded = true;
                    }
                    else {
                        isExpanded = false;
                    }
                }
                return showRow;
            }
            else {
                // Document rows follow the state of the last category row.
                if (!isExpanded) return false;
            }
            return true;
        }
        catch ( Exception e ) {
            throw new WrappedException( e );
        }
    }
    
    
    /**
     * Show the default cell if it is not supressed due to category layout
     * @param wa
     * @param columnName
     * @return true if the default cell is not supressed due to category layout
     */
    public boolean showDefaultCell( WebAppAccess wa, String columnName, JspWriter out ) {
        try {
            // Cleared first so that a URL left by an earlier cell never produces a link here.
            wa.getHttpServletRequest().setAttribute(TOGGLE_URL_ATTRIBUTE, "");

            // Category columns stay empty in document rows, since their values appear on the
            // category rows.
            if ( isDocumentRow && categories.contains( columnName ) ) {
                return false;
            }
            else if ( !isDocumentRow && columnName.equals( currentCategoryGroup.getFirstCategory() ) )
            {
                // Only the first non-blank category of a category row draws the icon, chosen by
                // isExpanded.
                String imgref = wa.getURLMapper().getStaticContentURL( isExpanded ? expandedImage : collapsedImage, null);
                imgref = "<img border=\"0\" src=\"" + imgref + "\">";
                String url = JSPSupport.getContainedActionURL( wa, name + ".toggleCategory" );
                String id = currentCategoryGroup.getID();
                // Encoded for the query string; toggleCategory decodes it before looking the group
                // up.
                id = URLEncoder.encode( id );
                url = wa.getURLMapper().addQueryParameter(url, "id", id);
                // Stored so makeColumnExpandCollapseLink can wrap this column's content in the
                // same link.
                wa.getHttpServletRequest().setAttribute(TOGGLE_URL_ATTRIBUTE, url);
                // With "Icon" or "Both" the icon itself is a link; with any other value only the
                // plain image is written.
                if ( "Icon".equals(expandCollapseTrigger) || "Both".equals(expandCollapseTrigger) ) {
                    imgref = "<a href=\"" + url + "\">" + imgref + "</a>";
                }
                out.println( imgref );
                return true;
            }
            else if ( isDocumentRow ) {
                return true;
            }
            else {
                return false;
            }
        }
        catch ( Exception e ) {
            throw new WrappedException( e );
        }
    }
    
    
    /**
     * If doing col span, determine necessary col span
     * @param wa
     * @param columnName
     * @return the col span for the column; 1 unless it is the current category column
     */
    public int getColSpan( WebAppAccess wa, String columnName )
    {
        int nCols = columnNames.size();
        // Only the current category cell spans, covering itself and every later column.
        if ( isCurrentCategoryColumn( columnName )) {
            int ix = columnNames.indexOf( columnName );
            // A category column missing from columnNames gets no span.
            if ( ix < 0 ) return 1;
            // For example, with 4 columns and the category at index 1, the span is 4 - 1 = 3.
            return nCols - ix;
        }
        else {
            return 1;
        }
    }
    
    
    /**
     * If the current row is a doc row, all columns are shown
     * If the column is the current category column, it is shown
     * If the column comes before the current category, it is shown
     * Else (column after current category), it is hidden
     * @param wa
     * @param columnName
     * @return true if the column is shown
     */
    public boolean showSpannedCol( WebAppAccess wa, String columnName )
    {
        if ( isDocumentRow ) {
            return true;
        }
        else {
            if ( isCurrentCategoryColumn( columnName ) ) {
                return true;
            }
            else {
                // Columns after the first category are hidden because its cell spans them: with
                // columns A, B, C, D and category B at index 1, A is shown and C and D are hidden.
                // If the category is not in columnNames its index is -1, so every listed column is
                // hidden and unlisted ones are shown.
                int firstCategoryIndex = columnNames.indexOf( currentCategoryGroup.getFirstCategory() );
                int ix = columnNames.indexOf( columnName );
                if ( ix > firstCategoryIndex ) return false;
                else return true;
            }
        }
    }
    
    
    /**
     * write the start tag of the toggle link for the current column
     * @param wa
     * @param out
     */
    public void makeColumnExpandCollapseLink(WebAppAccess wa, JspWriter out)
    {
        try {
            // Writes an opening tag only when showDefaultCell stored a URL for this cell; the
            // end-tag method tests the same attribute, so the pair balances when no other cell is
            // drawn between the two calls.
            String url = (String)wa.getHttpServletRequest().getAttribute(TOGGLE_URL_ATTRIBUTE);
            if ( url != null && url.length() > 0 ) {
                out.print("<a href=\"" + url + "\">" );
            }
        }
        catch (Exception e) {
            // ignore omission of hyperlink
        }
    }

    
    /**
      write the end tag of the toggle link for the current column
      @param wa
      @param out
      */
    public void makeColumnExpandCollapseLinkEndTag(WebAppAccess wa, JspWriter out)
    {
        try {
            // Same test as the opening method, so a closing tag is written only when an opening
            // one was.
            String url = (String)wa.getHttpServletRequest().getAttribute(TOGGLE_URL_ATTRIBUTE);
            if ( url != null && url.length() > 0 ) {
                out.print("</a>" );
            }
        }
        catch (Exception e) {
            // ignore omission of hyperlink
        }
    }
    
    
    /**
      determine if the named column is the current category column
      @return true if the named column is the current category column
      */
    public boolean isCurrentCategoryColumn( String categoryName ) {
        if ( isDocumentRow ) {
            return false;
        }
        else {
            if ( categoryName.equals( currentCategoryGroup.getFirstCategory() ) ) {
                return true;
            }
            else {
                return false;
            }
        }
    }
    
    
    /**
     * Request expansion of all categories found in the data
     * @param data
     */
    public void expandAll( IXml data ) {        
        if ( categoriesToInfer == null ) {
            return;
        }
        // With insert false and a fresh value map, data is left unchanged and a row is made for
        // each value change across all of data; each row is then queued as a pending expansion.
        IXml allCategories = getCategoryRows( data, categoriesToInfer, false );
        expandCategories( allCategories );        
    }
    
    /**
     * Reset expanded categories
     */
    public void collapseAll() {        
        // Only expanded groups are cleared; expansions already queued still apply when their rows
        // are drawn.
        expandedCategories = new HashSet();
    }
    
    
    public IXml createCategorySelector( IXml data, String categoryList )
    {
        // Returns the category rows found or inferred in data without inserting them into it.
        return getCategoryRows( data, categoryList, false );
    }

    
    
    public IXml getCategoryRows( IXml data, String categoryList, boolean insert ) {
        // A fresh value map is used, so nothing is remembered between calls.
        return getCategoryRows( data, categoryList, insert, null );
    }
   
    
    public IXml getCategoryRows( IXml data, String categoryList, boolean insert, Map currentValues ) {
        // A row is inferred for each listed category whose non-empty value differs from the one in
        // currentValues. With categories A,B, an empty map and a first document A=x, B=y, two rows
        // are made, one for A=x and one for B=y, and the map ends as A=x, B=y.
        String[] categories = StringUtil.tokenize( categoryList, ",", false );
        boolean hasCategoryRows = false;
        IXml crows = XmlUtil.create( "CategoryRows" );
        // No category list or no data gives an empty CategoryRows.
        if ( categories == null || data == null ) return crows;
        
        if (currentValues == null) currentValues = new Hashtable();
        
        List dataChildren = data.getChildren();
        for ( int iChild = 0; iChild < dataChildren.size(); iChild++ ) {
            IXml drow = (IXml)dataChildren.get( iChild );
            String docrow = drow.getAttribute( "IsDocumentRow" );
            boolean isDocumentRow = ( docrow == null || !docrow.equals( "false" ) );
            if ( !isDocumentRow ) {
                // Existing category rows are copied as they are, and document rows after the first
                // of them infer nothing.
                crows.addChildElement( drow.cloneElement() );
                hasCategoryRows = true;
                continue;
            }
            
            // if there are any category rows, don't insert any
            if ( hasCategoryRows ) continue;
            
            for ( int i = 0; i < categories.length; i++ ) {
                String categoryName = categories[i];
                String value = drow.getText( categoryName );
                
                // An empty value makes no category row.
                if (value == null || value.length() == 0)  continue;
                
                // We need to generate a category row if there was no
                // value or no value matching against the current Document
                String currentValue = (String)currentValues.get( categoryName );
                if (currentValue != null && currentValue.equals(value) ) continue;
                
                // The new row takes the document row's element name, with the current category set
                // and every other listed category blank.
                IXml crow = crows.addChildElement( drow.getName() );
                crow.setAttribute( "IsDocumentRow", "false" );
                for ( int j = 0; j < categories.length; j++ ) {
                    if ( j == i ) {
                        crow.setText( categoryName, value );
                    }
                    else {
                        crow.setText( categories[j], "" );
                    }
                }
                
                // Recorded so a later document row with the same value makes no new row.
                currentValues.put(categoryName, value);
                
                if ( insert ) {
                    // The clone is taken before the fill below, so the inserted row keeps only its
                    // own value and CategoryGroup later takes the blank leading ones from the
                    // previous category row.
                    data.insertBefore( crow.cloneElement(), drow ); 
                }
                
                // Fills blanks in the returned row from currentValues, so it carries the latest
                // value of every listed category.
                for ( int j = 0; j < categories.length; j++ ) {
                    String cval = crow.getText( categories[j] );
                    if (cval == null || cval.length() == 0) {
                        crow.setText( categories[j], (String)currentValues.get( categories[j] ) );
                    }
                }
            }
        }
        return crows;
    }
    
    
    
    public void toggleCategory( WebAppAccess wa ) {
        // The id is the one built by getID and encoded in showDefaultCell.
        String id = wa.getRequestInputs().getInputValue( "id" );
        id = URLDecoder.decode( id );
        // Only groups already registered by a drawn or queued row can be found; an unknown id
        // changes nothing.
        CategoryGroup cg = lookupCategoryGroup( id );
        if ( cg != null ) {
            // Flips the group between expanded and collapsed.
            if ( expandedCategories.contains( cg ) ) {
                expandedCategories.remove( cg );
            }
            else {
                expandedCategories.add( cg );
            }
        }
    }
    
    
    private boolean isContainerCollapsed( CategoryGroup cg ) {
        Iterator i = allCategoryGroups.iterator();
        while ( i.hasNext() ) {
            CategoryGroup container = (CategoryGroup)i.next();
            // A group never counts as its own container.
            if ( container.equals( cg ) ) continue;
            // Any registered group with fewer values and no conflicting value contains cg, and one
            // such group left unexpanded hides it.
            if ( container.contains( cg ) ) {
                if ( !expandedCategories.contains( container ) ) {
                    return true;
                }
            }
        }
        return false;
    }
    
    
    public String getCollapsedImage() {
        return collapsedImage;
    }
    
    
    public String getExpandedImage() {
        return expandedImage;
    }
    
    public String getName() {
        return name;
    }
    
    public void setCollapsedImage(String value) {
        collapsedImage = value;
    }
    
    
    
    public void setExpandedImage(String value) {
        expandedImage = value;
    }
    
    
    public void setName(String value) {
        name = value;
    }
    
    public String getLoopVarName() {
        return loopVarName;
    }
    
    public void setLoopVarName(String value) {
        loopVarName = value;
    }
    
    
    public List getColumnNames() {
        return columnNames;
    }
    
    public boolean getDoColSpan() {
        return doColSpan;
    }
    
    public void setColumnNames(List names) {
        // Keeps the given list itself; getColSpan and showSpannedCol look columns up in it by
        // index.
        columnNames = names;
    }
    
    
    public void setDoColSpan(boolean value) {
        doColSpan = value;
    }
    
    
    public boolean getInferCategoryStructure() {
        return inferCategoryStructure;
    }
    
    public void setInferCategoryStructure(boolean value) {
        inferCategoryStructure = value;
    }
    
    public String getCategoriesToInfer() {
        return categoriesToInfer;
    }
    
    public void setCategoriesToInfer(String value) {
        categoriesToInfer = value;
    }

    public String getExpandCollapseTrigger() {
        return expandCollapseTrigger;
    }

    public void setExpandCollapseTrigger(String expandCollapseTrigger) {
        this.expandCollapseTrigger = expandCollapseTrigger;
    }

    private CategoryGroup lookupCategoryGroup( String id ) {
        Iterator i = allCategoryGroups.iterator();
        while ( i.hasNext() ) {
            CategoryGroup cg = (CategoryGroup)i.next();
            // matchesID ignores token order, since the order of getID depends on map iteration.
            if ( cg.matchesID( id ) ) {
                return cg;
            }
        }
        return null;
    }

    
    public void expandCategory( IXml categoryRowData ) {
        // Constructing the group also registers it in allCategoryGroups and adds its names to
        // categories.
        CategoryGroup cg = new CategoryGroup( categoryRowData );
        pendingExpansions.add( cg );        
    }
    
    
    public void expandCategories( IXml categoryRowData )
    {
        // Each child of the given element is one category row, such as those returned by
        // getCategoryRows.
        IXml cat = categoryRowData.getFirstChildElement();
        while ( cat != null ) {
            CategoryGroup cg = new CategoryGroup( cat );
            pendingExpansions.add( cg );
            cat = cat.getNextSiblingElement();
        }        
    }
    

    
    /**
     * Value of one category row: a map from category name to value. Equality uses only that map,
     * so groups built from the same row on separate renders are equal and match in the helper's
     * sets.
     */
    class CategoryGroup {
        private Map categoryValues = new Hashtable();
        private String firstCategory;
        
        
        CategoryGroup( IXml row ) {
            boolean haveFirstCategory = false;
            IXml el = row.getFirstChildElement();
            while ( el != null ) {
                String elementName = el.getName(); 
                // UNID elements are skipped and take no part in the group.
                if ( !elementName.equals( "UNID" ) ) {
                    String txt = el.getText();
                    // Every category name is recorded, even when its value is blank.
                    categories.add( elementName );
                    if ( txt != null && txt.trim().length() > 0 ) {
                        if ( !haveFirstCategory ) {
                            // The first non-blank element names the category this row heads.
                            firstCategory = elementName;
                            haveFirstCategory = true;
                        }
                        categoryValues.put( elementName, txt );
                    }
                    else {
                        // Blank elements before the first value take their value from the previous
                        // category row's group, giving a nested row its parents' values; blank
                        // elements after it stay out of the map.
                        if ( !haveFirstCategory && currentCategoryGroup != null ) {
                            Object vals = currentCategoryGroup.categoryValues.get( elementName );
                            if ( elementName != null && vals != null ) {
                                categoryValues.put( elementName, vals );
                            }
                        }
                    }
                }
                el = el.getNextSiblingElement();
            }
            // Registered on construction; if an equal group is already in the set, that one is
            // kept and this one is not added.
            allCategoryGroups.add( this );
        }
        
        
        public boolean isTopLevel() {
            // True for one value or none.
            return categoryValues.size() < 2;
        }
        
        
        public boolean matchesID( String id ) {
            String[] cats = StringUtil.tokenize( id, "@", false );
            String[] ourCats = StringUtil.tokenize( getID(), "@", false );

            // Counts must match, then each given token must appear among this group's tokens;
            // order is free, so "A=x@B=y" matches "B=y@A=x".
            if ( cats.length != ourCats.length ) return false;
            for ( int i = 0; i < cats.length; i++ ) {
                boolean found = false;
                for ( int j = 0; j < ourCats.length; j++ ) {
                    if ( cats[i].equals( ourCats[j] ) ) {
                        found = true;
                        break;
                    }    
                }
                if (!found)  return false;
            }
            return true;
        }
        
        
        public String getID() {
            String id = "";
            String sep = "";
            Iterator i = categoryValues.keySet().iterator();
            while ( i.hasNext() ) {
                String key = (String)i.next();
                // Joined as key=value pairs with "@" in map iteration order, for example A=x@B=y.
                id = id + sep + key + "=" + categoryValues.get( key );
                sep = "@";
            }
            return id;
        }
        
        
        public String getFirstCategory() {
            return firstCategory;
        }
        
        
        public boolean contains( CategoryGroup other ) {
            // Only a group with more values can be contained.
            if ( other.categoryValues.size() <= categoryValues.size() ) return false;
            
            Iterator i = other.categoryValues.entrySet().iterator();
            while ( i.hasNext() ) {
                Map.Entry entry = (Map.Entry)i.next();
                String otherKey = (String)entry.getKey();
                Object otherValue = entry.getValue();
                Object thisValue = categoryValues.get( otherKey );
                // Keys absent here are ignored, so {C=q} contains {A=x, B=y}, while {A=w} does not
                // contain {A=x, B=y}.
                if ( thisValue != null && !thisValue.equals( otherValue ) ) {
                    return false;
                }
            }
            return true;
        }
        
        
        public boolean equals( Object otherObj ) {
            if ( otherObj == null || !( otherObj instanceof CategoryGroup ) ) return false;
            CategoryGroup other = (CategoryGroup)otherObj;
            // Agrees with hashCode, since both use only the value map.
            return other.categoryValues.equals( categoryValues );
        }
        
        
        public int hashCode() {
            return categoryValues.hashCode();
        }
        
        
        public String toString() {
            return "CategoryGroup: " + categoryValues.toString();
        }
    }
    
}
