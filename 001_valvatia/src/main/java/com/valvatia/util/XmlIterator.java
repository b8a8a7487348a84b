/*
 * Iterates over the direct child elements of a parent by following sibling links, and can remove
 * the element last returned.
 */
package com.valvatia.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * XmlIterator provides an iterator for getting and removing the immediate children ...
 */  

public class XmlIterator implements Iterator
{
   IXml parent = null;
   IXml last   = null;
   IXml node   = null;
   
   public XmlIterator(IXml parent)
   {
      this.parent = parent;
      if ( parent != null )
        node = parent.getFirstChildElement();
   }
   
   public boolean hasNext()
   {
      return node != null;
   }
   
   public Object next()
   {
      if ( node == null ) 
         throw new NoSuchElementException( Messages.getString("XmlIterator.0") ); //$NON-NLS-1$
      // Advancing before returning means removing the returned element does not lose the next
      // sibling.
      last = node;
      node = node.getNextSiblingElement();
      return last;
   }
   
   public void remove()
   {
      if ( last == null )
        throw new NoSuchElementException( Messages.getString("XmlIterator.1") ); //$NON-NLS-1$
      // Elements no longer under this parent are left alone; after a removal last is cleared, so a
      // second remove throws.
      if ( last.getParentElement() == parent )
      {
         parent.removeChildElement(last);
         last = null;
      }
   }
}
// EOF
