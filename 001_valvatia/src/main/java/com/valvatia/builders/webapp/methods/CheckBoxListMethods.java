package com.valvatia.builders.webapp.methods;

import com.valvatia.methods.CollectionUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Per-element helper for a list of checkboxes. The selection is held in selectedValues and matched
 * in isSelected.
 */
public class CheckBoxListMethods extends BaseBoxMethods {
    protected String dataFormat = null;
    protected Object selectedItemList = null;
    protected Set selectedValues = new HashSet();
    protected String checkedValue = null;
    protected String uncheckedValue = null;
    protected String name = null;
    
    public void setDataFormat(String dataFormat) {
	    this.dataFormat = dataFormat;
	}
	
	public String getDataFormat() {
		return dataFormat;
	}

    public String getName() {
        return name;
    }
    
    /**
     * Null yields a single normalized null item. A String is normalized and split by
     * CollectionUtil, and becomes the only item if that yields nothing. Any other object is
     * iterated as it is.
     */
    protected Iterator getNormalizedIterator(Object selectedItemList) {
        Iterator selectedItemsIter = null;
        // Check for null item list
        if (selectedItemList == null) {
            List l = new ArrayList();
            l.add(normalize(selectedItemList));
            selectedItemsIter = l.iterator();
        // Check for non-multiple state item list
        } else if (selectedItemList instanceof String) {
            selectedItemList = normalize(selectedItemList);
            selectedItemsIter = CollectionUtil.getIterator(selectedItemList);
            if (!selectedItemsIter.hasNext()) {
                List l = new ArrayList();
                l.add(selectedItemList);
                selectedItemsIter = l.iterator();
            }
        // Handle any other state item list 
        } else {            
            selectedItemsIter = CollectionUtil.getIterator(selectedItemList);
        }
        return selectedItemsIter;
    }
    
	/**
	 * This only adds to selectedValues, so repeated calls accumulate items, while
	 * getSelectedValues returns just the latest argument. If iteration setup fails, nothing is
	 * added.
	 */
	public void setSelectedValues(Object selectedItemList) {
        Iterator selectedItemsIter;
	    this.selectedItemList = selectedItemList;
	    try {
            selectedItemsIter = getNormalizedIterator(selectedItemList);
        } catch (Exception e) {
            selectedItemsIter = Collections.EMPTY_SET.iterator();
        }
	    while (selectedItemsIter.hasNext()) {
	        selectedValues.add(selectedItemsIter.next());
	    }
	}
	
	public Object getSelectedValues() {
		return selectedItemList;
	}

	public void setName(String name) {
	    this.name = name;
	}
	
	public void setCheckedValue(String checkedValue) {
	    this.checkedValue = checkedValue;
	}
	
	public String getCheckedValue() {
		return checkedValue;
	}

	public void setUncheckedValue(String uncheckedValue) {
	    this.uncheckedValue = uncheckedValue;
	}
	
	public String getUncheckedValue() {
		return uncheckedValue;
	}
	
	/**
	 * Returns the string which should be used
	 * as an ONCLICK trigger when the parent
	 * checkbox was clicked. This handler
	 * will set the appropriate values
	 * for reconstructing the list/state
	 * on the server side.
	 */
	public String getOnClick(String index) {
		// Sets the element at position index among those named name. Empty checked or unchecked
		// strings are written as they are here, unlike in getCheckedAttribute.
		String name = getName();
		String onclick = "";
		onclick = "if (this.checked) ";
		onclick = onclick + "this.form.elements[\"" + name + "\"][" + index + "].value=\"";
		String checkedValue = getCheckedValue();
		if (checkedValue != null) {
			onclick = onclick + checkedValue;
		} else {
			onclick = onclick + "true";
		}			
		onclick = onclick + "\";";
		
		onclick = onclick + "else this.form.elements[\"" + name + "\"][" + index + "].value=\"";
		String uncheckedValue = getUncheckedValue();
		if (uncheckedValue != null) {
			onclick = onclick + uncheckedValue;
		} else {
			onclick = onclick + "false";
		}			
		onclick = onclick + "\";";
		
		return onclick;
	}
	
	/**
	 * The check box method which renders the check box
	 * element in the list. Returns either "checked" to render
	 * the box checked or "_bst_unchecked" to render the
	 * box unchecked.
	 */
	public String getCheckedName(Object element) {
		// "_bst_unchecked" is returned in place of an empty string for unselected elements.
		String checkedName = "_bst_unchecked";
		if (isSelected(element)) {
			checkedName = "checked";
		}
		return checkedName;
	}
	
	/**
	 * The check box state method which renders the value from the
	 * server side into the hidden field of the list. We will
	 * identify the appropriate state for each child checkbox
	 * based upon the selected values.
	 */
	public String getCheckedAttribute(Object element) {
		String attribute;
		
		// Empty or null values fall back to "false" and "true"; the selected state overrides the
		// unchecked default.
		if (uncheckedValue != null && uncheckedValue.length() > 0) {
            attribute = uncheckedValue;
        } else {
            attribute = "false";
        }
        if (isSelected(element)) {
            if (checkedValue != null && checkedValue.length() > 0) {
                attribute = checkedValue;
            } else {
                attribute = "true";
            }
        }
        return attribute;
	}

	//
	// PRIVATE METHODS
	//
	/**
	 * Utility method to discover if the given element
	 * is actually selected. If we are in value/state
	 * mode, then the element name MUST match the value
	 * and its text the checked value. Otherwise,
	 * we need to match only one of the values in the list.
	 */
	private boolean isSelected(Object element) {
        // Every selected item is tested and any single match counts. dataFormat must be non-null
        // when there are selected items, and checkedValue too in "Value State List" mode.
        String value = getValue(element);
        boolean selected = false;
        Iterator i = selectedValues.iterator();
        while (i.hasNext()) {
            Object item = i.next();
            IXml node;
            if (item instanceof IXml) {
                node = (IXml)item;
            } else {
                // Items that are not IXml are wrapped in a temporary "Item" node whose text is
                // toString(), so both kinds compare the same way.
                node = XmlUtil.create("Item");
                node.setText(item.toString());
            }
            boolean bValueStateList = (dataFormat.equals("Value State List"));
            if (bValueStateList) {
            	if (node.getName().equals(value) &&  checkedValue.equals(node.getText())) {
			      selected = true;
				}
            } else if (normalize(node.getText()).equals(value)) {
				selected = true;
            }
        }
        return selected;
	}
}
