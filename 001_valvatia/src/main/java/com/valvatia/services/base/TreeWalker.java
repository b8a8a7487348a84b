package com.valvatia.services.base;

/**
 *
 * TreeWalker class
 *
 * Provides utility support for tree navigation
 * of TaggedData structures.
 */
public class TreeWalker
{
    /**
     * Marks the boundary of the walk; nodes outside the subtree rooted here are never returned.
     */
    private TaggedData startPoint;
    private TaggedData current;

    /*
     * Constructor, sets up the subtree where we search for the desired
     * node.
     */
    public TreeWalker(TaggedData initial) 
    {
        current = initial;
        startPoint = initial;
    }
    
    /**
     * get current
     */
    public TaggedData getCurrent() 
    {
        return current;
    }
    
    /**
     * get next
     */
    public TaggedData getNext() 
    {
        // Once the walk is exhausted, current stays null and every later call returns null.
        if (current == null)
            return null;
        
        // Walks depth first: a node's first child comes before its siblings, and the start point
        // itself is never returned by getNext.
        TaggedData next = current.getFirstElementChild();
        if (next != null) 
        {
            // found the next child
        	current = next;
        } 
        else 
        {
            // search ends at the start point
            TaggedData here = current;
            // Climbing stops at startPoint, so its own siblings are never visited.
            while (here != null && here != startPoint)
            {
                next = here.getNextElementSibling();
                if (next != null) 
                {
                    // found a sibling
                    current = next;
                    return next;
                }
                here = here.getParent();
            }
            current = null;
            return null;
        }
        
        return next;
    }

    /* 
     * get the next with the tag specified 
     */
    public TaggedData getNextElement(String tag) 
    {
        TaggedData ep;
        for (ep = getNext(); ep != null; ep = getNext()) 
        {
            // A null tag matches every node; when nothing matches, the walk ends with current
            // null.
            if ( (tag == null) || tag.equals(ep.getElementName()) )
                return ep;
        }
        current = null;
        return null;
    }
    
    /* find first node whose elementName is in the given tag string */
    public TaggedData findAnyElement(String tagList) 
    {
        TaggedData ep;
        for (ep = getNext(); ep != null; ep = getNext()) 
        {
            // A null tagList accepts the next node of any name.
            if ( (tagList == null) 
                    || (tagList.indexOf(ep.getElementName()) >= 0 ))
                return ep;
        }
        current = null;
        return null;
    }
}
