package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

/**
 * BaseBoxMethods provides base functionality for Source Boxes and Target Boxes.
 */
public class BaseBoxMethods
{
    /**
     * textKey is the key into an item to obtain its text.
     */
    protected String textKey = null;
    
    /**
     * valueKey is the key into an item to obtain its value.
     */
    protected String valueKey = null;

    /**
     * setTextKey sets the text key.
     * @param textKey is the text key.
     */
    public void setTextKey(String textKey)
    {
        this.textKey = textKey;
    }
    
    /**
     * getTextKey gets the text key.
     * @return the text key.
     */
    public String getTextKey()
    {
        return textKey;
    }
    
    /**
     * setValueKey sets the value key.
     * @param valueKey is the value key.
     */
    public void setValueKey(String valueKey)
    {
        this.valueKey = valueKey;
    }
    
    /**
    * getValueKey gets the value key.
    * @return the value key.
    */
   public String getValueKey()
   {
       return valueKey;
   }

   /**
    * getValue gets the value or text of an item.
    * @param item is the item being examined
    * @return the value or text.
    */
   public String getValue(Object item)
   {
       // getValue tries the "value" attribute and then the first child. getLabel skips the
       // attribute and prefers a non-empty second child.
       return getText(item, valueKey, true, false);
   }
   
   /**
    * getLabel gets the value or text of an item.
    * @param item is the item being examined
    * @return the value or text.
    */
   public String getLabel(Object item)
   {
       return getText(item, textKey, false, true);
   }

   /**
    * getText gets the text or value of an item, or the
    * value of an attribute.
    * @param item is the item being examined
    * @return the value or text.
    */
   public static String getText(Object item, String key, boolean useValueAttr, boolean useSecondChild)
   {
       // Lookup order: the child element named by key, then the key's value, then the "value"
       // attribute (only if useValueAttr), then the first or second child element's text, and
       // finally the item's own text.
       String result = "";
       if (item instanceof IXml)
       {
           boolean keyIsDefined = key != null && key.length() > 0;
                   
           // If this is an item with subelements & it has text, get it
           IXml currentItem = (IXml)item;
           IXml valueElement = null;
           // A child element named by key is final even when its text is empty. So is a non-null
           // getValueOf(key) result, including "". Fallbacks run only when the key is undefined or
           // getValueOf returns null.
           if (keyIsDefined && (valueElement = currentItem.findElement(key)) != null)
           {
               result = valueElement.getText();
           }
           else if (!keyIsDefined || (result = currentItem.getValueOf(key)) == null)
           {
               // If useValueAttr is set, try the "value" attribute first.
               if (useValueAttr && (result == null || result.length() == 0))
               {
                   result = currentItem.getAttribute("value");
               }
               
               if (result == null || result.length() == 0)
               {
                   // Start with the first item.
                   IXml child = currentItem.getFirstChildElement();
                   if (child != null)
                   {
                       result = child.getText();
                       // For example, with <item><a>1</a><b>Red</b></item>, no key and no value
                       // attribute, getValue gives "1" and getLabel gives "Red".
                       if (useSecondChild)
                       {
                           // Might as well get the second
                           // value, if there is one.
                           child = child.getNextSiblingElement();
                           if (child != null)
                           {
                               String temp = child.getText();
                               if (temp != null && temp.length() != 0)
                               {
                                   result = temp;
                               }
                           }
                       }
                   }
               }

               if (result == null || result.length() == 0)
               {
                   // The last resort is the element's own text.
                   result = currentItem.getText();
               }
           }
       }
       else
       {
           // Should only happen for non-XML data sources.
           result = item.toString();
       }
       
       // The result is trimmed, and null becomes "". A null non-XML item fails on toString before
       // reaching here.
       return normalize(result);
   }

   /**
    * normalize normalizes a value or text.
    * @param value is the value or text to normalize.
    * @return the trimmed string, or "" if null.
    */
   protected static String normalize(Object value)
   {
       return (value == null) ? "" : value.toString().trim();
   }

}
