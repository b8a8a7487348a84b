package com.valvatia.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Builds HTML option elements from a source list, marking as selected each option whose normalized
 * value is in selectedValues.
 */
public class SelectOptions {
    protected Iterator iterator = null;
    protected Object sourceList;
    protected String textKey = null;
    protected String valueKey = null;
    protected Object selectedItemList;
    /**
     * Values accumulate across calls to setSelectedValues; nothing in this class clears them.
     */
    protected Set selectedValues = new HashSet();
    protected boolean removeDuplicates = false;
    protected boolean multipleSelections = false;

    /**
     * Null becomes the empty string and surrounding whitespace is dropped, so selections and
     * option values compare in one form.
     */
    static protected String normalize(Object value) {
        return (value == null) ? "" : value.toString().trim();
    }

    /**
     * Escapes both quote kinds so the result can sit in element text or a double-quoted attribute,
     * e.g. a<b"c becomes a&lt;b&quot;c. The argument must not be null.
     */
    private static String escapeHtml(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * @param selectedItemList a single item or a list of items.
     * @param expectMulti true if the item may hold multiple values.
     * @return an iterator.
     */
    protected Iterator getNormalizedIterator(Object selectedItemList,
            boolean expectMulti) {
        // A null or String argument always yields at least one element; any other object is left
        // to CollectionUtil.getIterator.
        Iterator selectedItemsIter;

        // if this is an IXml and a single value is expected, get its text
        if (selectedItemList instanceof IXml) {
            // With a single value expected, the node is replaced by its text and handled as a
            // String below; with multiple values it is iterated as it is.
            if (! expectMulti)
                selectedItemList = ((IXml) selectedItemList).getText();
        }

        // is the list is not a list
        if (selectedItemList == null) {
            // Null yields one empty string, so an option whose value normalizes to empty is still
            // selectable.
            List l = new ArrayList();
            l.add(normalize(selectedItemList));
            selectedItemsIter = l.iterator();
        } else if (selectedItemList instanceof String) {
            selectedItemList = normalize(selectedItemList);
            if (expectMulti) {
                selectedItemsIter = CollectionUtil.getIterator(selectedItemList);
            } else {
                // A single value is never split; the empty iterator forces the whole trimmed
                // string through the fallback below.
                selectedItemsIter = Collections.EMPTY_LIST.iterator();
            }
            // If splitting yields nothing, the whole trimmed string becomes the only element.
            if (! selectedItemsIter.hasNext()) {
                List l = new ArrayList();
                l.add(selectedItemList);
                selectedItemsIter = l.iterator();
            }
        } else {
            selectedItemsIter = CollectionUtil.getIterator(selectedItemList);
        }
        return selectedItemsIter;
    }

    /**
     * Set the list of source options to use.  
     * Typically, this will be an XML node list.
     *
     * @param sourceList - list of options to add.  
     */
    public void setSourceList(Object sourceList) {
        this.sourceList = sourceList;
        // set the iterator.
        try {
            // Any failure leaves an empty iterator, so getOptionList then returns an empty string.
            iterator = getNormalizedIterator(sourceList, true);
        } catch (Exception e) {
            // ignore.
            iterator = Collections.EMPTY_SET.iterator();
        }
    }

    public Object getSourceList(){
        return sourceList;
    }
    
    /**
     * Set the textKey to use. This should be a String.
     *
     * @param textKey - key to pull the X as a value from.
     */
    public void setTextKey(String textKey) {
        this.textKey = textKey;
    }

    public String getTextKey(){
        return textKey;
    }
    /**
     * Set the valueKey to use. This should be a String
     *
     * @param valueKey - key to pull the Y as a value from,
     * where the Y should be a value or an IXml
     */
    public void setValueKey(String valueKey) {
        this.valueKey = valueKey;
    }

    public String getValueKey(){
        return valueKey;
    }
    
    /**
     * Set the list of selected values To be a selected item.
     * This could be a single item or a list of items.
     *
     * @param selectedItemList list of selected items.
     */
    public void setSelectedValues(Object selectedItemList) {
        this.selectedItemList = selectedItemList;
        Iterator selectedItemsIter;
        try {
            // Reads multipleSelections at call time, so setMultiSelect must be called before this
            // method to take effect.
            selectedItemsIter = getNormalizedIterator(selectedItemList, multipleSelections);
        } catch (Exception e) {
            // ignore
            selectedItemsIter = Collections.EMPTY_SET.iterator();
        }
        while (selectedItemsIter.hasNext()) {
            Object val = selectedItemsIter.next();
            // Nodes contribute their text, and every value is normalized to match the normalized
            // option values in isSelected.
            if (val instanceof IXml) {
                val = ((IXml) val).getText();
            }
            selectedValues.add(normalize(val));
        }
    }

    /**
     * Returns the raw object last passed in, not the accumulated set.
     */
    public Object getSelectedValues(){
        return selectedItemList;
    }
    
    // set RemoveDuplicateOptions to true to remove options with duplicate text
    public void setRemoveDuplicateOptions(boolean remove) {
        removeDuplicates = remove;
    }

    public boolean getRemoveDuplicateOptions(){
        return removeDuplicates;
    }
    
    public boolean getMultiSelect() {
        return multipleSelections;
    }
    
    public void setMultiSelect(boolean multipleSelections){
        this.multipleSelections = multipleSelections;
    }
    
    /**
     * Build option elements from the list of options given.
     *
     * @return the option elements as a string.
     */
    public String getOptionList() {
        // Consumes the shared iterator, so a second call returns an empty string unless
        // setSourceList is called again.
        String list = "";
        Set set = new HashSet();
        // fill in the select
        while (iterator != null && iterator.hasNext()) {
            Object item = iterator.next();
            IXml currentItem;
            if (item instanceof IXml) {
                currentItem = (IXml) item;
            } else {
                currentItem = XmlUtil.create("Item");
                currentItem.setText(item.toString());
            }

            String valueAttr = "";
            String text = null;
            String value = null;
            IXml child = null;
            // (1) Retrieve the textKey value.
            if (textKey != null && textKey.length() > 0 && currentItem.getValueOf(textKey) != null) {
                text = currentItem.getValueOf(textKey);
            } else {
                // (1.1) if textKey value is empty then retrieve text value.
                if (text == null || text.length() == 0) {
                    text = currentItem.getText();
                }

                // (1.2) if text value is empty then retrieve text of the first child element.
                if (text == null || text.length() == 0) {
                    child = currentItem.getFirstChildElement();
                    if (child != null) {
                        text = child.getText();
                        // (1.3) if the next sibling element's text is not empty then use it instead.
                        IXml second = child.getNextSiblingElement();
                        if (second != null) {
                            String temp = second.getText();
                            if (temp != null && temp.length() != 0) {
                                text = temp;
                            }
                        }
                    }
                }
            }

            // (2.1) Retrieve valueKey property
            if (valueKey != null && valueKey.length() > 0 && currentItem.getValueOf(valueKey) != null) {
                value = currentItem.getValueOf(valueKey);
            } else {

                // (2.2) Else retrieve the value attribute
                if (value == null || value.length() == 0) {
                    value = currentItem.getAttribute("value");
                }

                // (2.3) If that's not present, retrieve the text node value of this item.
                if (value == null || value.length() == 0) {
                    value = currentItem.getText();
                }

                // (2.4) If that is not present, get the text node value of the first subnode.
                if (child != null && (value == null || value.length() == 0)) {
                    value = child.getText();
                }

                // (2.5) If that's not present, use the text value set in (1) above.
                if (value == null || value.length() == 0) {
                    value = text;
                }
            }

            text = normalize(text);
            value = normalize(value);
            
            // normalize never returns null, so every option gets a value attribute, empty when
            // nothing was found.
            if (value != null) {
                valueAttr = StringUtil.strcat(" value=\"", escapeHtml(value), "\"");
            }

            // finally check for selection.
            String selectedAttr = "";
            // Selection is tested on the normalized, unescaped value.
            if (isSelected(value)) {
                selectedAttr = " selected";
            }

            // (3.1) Only add option if its text is not already in the option list.
            if (removeDuplicates) {
                if (set.contains(text)) {
                    continue;
                }
            }
            set.add(text);
            list = StringUtil.strcat(list, "<option", selectedAttr, valueAttr, ">", escapeHtml(text), "</option>");
        }
        return list;
    }

    protected boolean isSelected(String value) {
        return selectedValues.contains(value);
    }
}
