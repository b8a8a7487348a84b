/*
 * Presents several named top-level ITaggedData trees as one ITaggedData. Each entry in references
 * maps a first path segment to a TDWithName. Most lookups split a slash path with SplitName or
 * indexOf, resolve the first segment through that map and pass the rest of the path to the
 * referenced tree. The owned TaggedData data is the parent for elements created by addElement, and
 * several node and value methods fall back to it with the whole path when the first segment has no
 * reference. Entries come from addElement, addTaggedDataRef, and from addNode or addValue when
 * they create a node through data; removeExactChild only drops the map entry.
 */
package com.valvatia.services.base;

import com.valvatia.util.HashtableIgnoreCase;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Holds two views of its content, the references map that every lookup consults first and the data
 * element that addElement, addNode and addValue build into. The two are not kept in step
 * automatically, so a change made to one through data alone is invisible to the reference-based
 * methods.
 */
public class TaggedDataRefsHolder implements ITaggedData
{
    /* this class wraps a simple TaggedData, and provides "GlobalReferences". the
     * way that this is accomplished is the hashtable contains all of the top-level
     * objects, not just "request".
     */
    private HashtableIgnoreCase references = new HashtableIgnoreCase(10);
    /**
     * Parent element for children created through addElement and the fallback target for getNode,
     * removeNode, removeValue, getValue, addNode and addValue; built once in the three-argument
     * constructor.
     */
    private TaggedData data = null;
    /**
     * Element name given at construction, never null or empty because the constructor rejects
     * those; returned by getElementName and matched by findChildrenByName.
     */
    private String    name = null;
    
    /**
     * Value stored in references, pairing a tree with the name it was registered under so that
     * callers can compare that stored name against the requested path segment.
     */
    class TDWithName
    {
        public String name;
        public ITaggedData td;
        
        TDWithName(String n, ITaggedData tdt)
        {
            // Both parts are required; a null in either fails here at registration rather than
            // later during a lookup.
            if (null == n || null == tdt)
            {
                throw new NullPointerException();
            }
            
            name = n;
            td = tdt;
        }
        
        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        public String toString()
        {
            // The message pattern is taken from the Messages bundle and filled with the stored
            // name and the tree's own toString.
            return StringUtil.printf(Messages.getString("TaggedDataRefsHolder.0"), name, td.toString()); //$NON-NLS-1$
        }
    }
    
    /**
     * Splits a slash path into its first segment and everything after the first separator. For
     * example "//a/b/c" becomes name "a" and remaining name "b/c".
     */
    class SplitName
    {
        private String name;
        private String remainingName = null;
        
        private SplitName() {}
        /**
         * strName must not be null. A path of only slashes is reduced to an empty name with no
         * remainder.
         */
        public SplitName(String strNameParam)
        {
            String strName = strNameParam;
            int indx = 0;
            
            indx = strName.indexOf("/"); //$NON-NLS-1$
            // Removes every leading slash so that "/a/b" and "a/b" give the same first segment.
            while (0 == indx)
            {
                strName = strName.substring(1);
                indx = strName.indexOf("/");   //$NON-NLS-1$
            }
            
            // Without a separator the whole string is the name and remainingName stays null, which
            // is what isLongName tests.
            if (-1 == indx)
            {
                name = strName;
            }
            else
            {
                // A trailing slash, as in "a/", yields an empty but non-null remainder, so the
                // name still counts as long.
                remainingName = strName.substring(indx+1);
                name = strName.substring(0, indx);
                
                // Further slashes directly after the separator are stripped from the remainder.
                indx = remainingName.indexOf("/");    //$NON-NLS-1$
                while (0 == indx)
                {
                    indx = remainingName.indexOf("/");    //$NON-NLS-1$
                    remainingName = remainingName.substring(1);
                }
            }
        }
        
        /**
         * True whenever a separator was found, even if the remainder is empty.
         */
        public boolean isLongName()
        {
            return (null != remainingName);
        }
        
        public String getName()
        {
            return name;
        }
        
        public String getRemainingName()
        {
            return remainingName;
        }
    }
    
    /** Constructor
     * Creates a data structure with the element name "Inputs".
     */
    public TaggedDataRefsHolder()
    {
        // The single-argument and no-argument constructors both pass false for bKeepSpaces, which
        // the three-argument constructor hands to TaggedData.
        this("Inputs", false);  //$NON-NLS-1$
    }

    /** Constructor
     * Creates a data structure with the element name specified.
     */
    public TaggedDataRefsHolder(String name)
    {
        this(name, false);
    }
    /**
     * Constructor
     * @param name the name of the wrapped TaggedData object
     */
    public TaggedDataRefsHolder(String name, boolean bKeepSpaces)
    {
        // Rejects a null or empty name before any state is set, so name and data are always set on
        // a built instance.
        if (name == null || name.length() == 0)
        {
            throw new IllegalArgumentException(Messages.getString("TaggedDataRefsHolder.6")); //$NON-NLS-1$
        }
        this.name = name;
        // Creates the element that addElement fills.
        data = new TaggedData(name, bKeepSpaces);
    }
    
    /**
     * Registers an existing tree under a name. A second registration under a name that get already
     * finds throws a RuntimeException instead of replacing the first.
     */
    private void addReference(String name, ITaggedData td)
    {
        Object o = references.get(name);
        if (o != null)
        {
            throw new RuntimeException(StringUtil.printf(Messages.getString("TaggedDataRefsHolder.7"), name)); //$NON-NLS-1$
        }
        references.put(name, new TDWithName(name, td));
    }

    /**
     * Creates a new child of td through addElement, then registers that child. The duplicate check
     * runs first, so a rejected name adds nothing to td.
     */
    private TaggedData addNewReference(String name, TaggedData td)
    {
        Object o = references.get(name);
        if (o != null)
        {
            throw new RuntimeException(StringUtil.printf(Messages.getString("TaggedDataRefsHolder.8"), name)); //$NON-NLS-1$
        }
        TaggedData retElement = td.addElement(name);
        references.put(name, new TDWithName(name, retElement));
        return retElement;
    }
    
    /**
     * Plain map lookup; returns null when no entry exists.
     */
    private TDWithName getReference(String name)
    {
        return (TDWithName) references.get(name);
    }
    
    /**
     * Looks up the segment of name that starts at offset and is len characters long, as computed
     * by getExactElement and getValueOf. This avoids building a substring for each path level.
     */
    private TDWithName getReference(String name, int offset, int len)
    {
        return (TDWithName) references.get(name, offset, len);
    }
    
    public String getElementName()
    {
        return name;
    }
    
    /**
     * @param strName The name of the element to be looked for.  Can be of the format:
     *                name1/name2
     */
    public void addTaggedDataRef(String strName, ITaggedData tdSource)
    {
        // Splits at the first slash only. "a/b/c" gives firstName "a" and remainder "b/c", and the
        // remainder is handled by addTaggedDataRefInt.
        int indx = -1;
        String remainder = null;
        String firstName = strName;
        boolean moreNames = false;
        
        // As soon as I see a "/", I know I'm in a longname
        indx = strName.indexOf("/"); //$NON-NLS-1$
        if (indx != -1)
        {
            firstName = strName.substring(0, indx);
            remainder = strName.substring(indx+1);
            moreNames = true;
        }
        
        // For a compound name, the first segment must name a top-level reference, which is reused
        // if present and created otherwise. The source is then attached below it.
        if (moreNames)
        {
            /* I need to recurse */
            ITaggedData innerTD;
            TDWithName tdr = getReference(firstName);
            if (tdr != null)
            {
                innerTD = tdr.td;
            }
            else
            {
                // A newly created holder element is registered only in references; this method
                // does not add it under data.
                innerTD = TaggedData.createElement(firstName);
                addReference(firstName, innerTD);
            }
            // The cast requires tdSource to be a TaggedData whenever strName contains a slash; a
            // simple name accepts any ITaggedData.
            addTaggedDataRefInt(remainder, (TaggedData) tdSource, innerTD);
        }
        else
        {
            // A simple name registers the given tree itself as a reference and throws if the name
            // is already taken.
            addReference(firstName, tdSource);
        }
    }
   
    
    /**
     * Walks strName one segment at a time under tdLocal, reusing existing children and adding
     * missing ones. For "b/c" it ensures child "b" exists, then recurses with "c" under "b".
     */
    void addTaggedDataRefInt(String strName, 
            TaggedData tdSource, 
            ITaggedData tdLocal)
    {
        int indx = -1;
        String remainder = null;
        boolean moreNames = false;
        TaggedData tdInner;
        String firstName = strName;
        
        // As soon as I see a "/", I know I'm in a longname
        indx = strName.indexOf("/"); //$NON-NLS-1$
        if (indx != -1)
        {
            firstName = strName.substring(0, indx);
            remainder = strName.substring(indx+1);
            moreNames = true;
        }
        
        // Intermediate segments look up an existing child before adding one, so repeated calls
        // share the same path elements.
        if (moreNames)
        {
            /* I need to recurse */
            tdInner = tdLocal.getElement(firstName);
            if (tdInner == null)
            {
                tdInner = tdLocal.addElement(firstName);
            }
            addTaggedDataRefInt(remainder, tdSource, tdInner);
        }
        else
        {
            // The last segment always gets a fresh child, even if one of that name exists, and
            // that child is filled from tdSource with copyAllTaggedDataChildren.
            tdInner = tdLocal.addElement(firstName);
            tdInner.copyAllTaggedDataChildren(tdSource);
        }
    }

    /**
     * For a simple name, adds a child of data and registers it, throwing if the name is already
     * registered. For a long name, reuses or creates the top-level element for the first segment
     * and adds the remainder below it; the returned element is the innermost one added.
     */
    public TaggedData addElement(String elementName)
    {
        TaggedData retElement = null;
        SplitName sn = new SplitName(elementName);
        
        // A long name may reuse a registered first segment, so "req/a" and then "req/b" both land
        // under the same "req" element.
        if (sn.isLongName())
        {
            TDWithName tdr = getReference(sn.getName());
            if (null == tdr)
            {
                // The outer element is created under data and registered only after the inner
                // element has been added.
                ITaggedData innerElement = data.addElement(sn.getName());
                retElement = innerElement.addElement(sn.getRemainingName());
                addReference(sn.getName(), innerElement);
            }
            else
            {
                ITaggedData innerElement = tdr.td;
                retElement = innerElement.addElement(sn.getRemainingName());
            }
        }
        else
        {
            // The full elementName is used as both the key and the child name here, not the value
            // from SplitName.
            retElement = addNewReference(elementName, data);
        }
        return retElement;
    }

    /**
     * Starts matching at the beginning of the path.
     */
    public TaggedData getExactElement(String elementName)
    {
        return getExactElement(elementName, 0);
    }
    
    /* receives a full xpath and determines which of the names to start with, using the
     * hashtable.  if there's anything left, goes ahead with exact getElement on the referenced
     * object
     */
    public TaggedData getExactElement(String elementName, int offset)
    {
        int indx;
        int len;
        TDWithName tdr;
        ITaggedData tdRef;
        
        // The segment to resolve runs from offset to the next slash or to the end. For "req/id" at
        // offset 0 the slash is at 3, so len is 3 and the segment is "req".
        indx = elementName.indexOf('/', offset);
        if (indx != -1)
        {
            len = indx - offset;
        }
        else
        {
            len = elementName.length() - offset;
        }
        
        // is this matched exactly?
        tdr = getReference(elementName, offset, len);
        // A hit whose stored name has exactly len characters but differs from that region,
        // compared case-sensitively with regionMatches, is discarded. A hit with a different
        // length is kept.
        if (tdr != null)
        {
            if ((tdr.name.length() == len) && 
                    (!tdr.name.regionMatches(0, elementName, offset, len)))
            {
                tdr = null;
            }
        }

        if (tdr != null)
        {
            tdRef = tdr.td;
            
            // now, if there's more to the element name, 
            // recursively call
            int nextOffset = offset + len + 1;
            // nextOffset skips the segment and its slash. For "req/id" it is 4, which is less than
            // the length 6, so the referenced tree resolves "id" starting at offset 4 of the same
            // string. Otherwise the referenced tree itself is returned.
            if (elementName.length() > nextOffset)
            {
                tdRef = tdRef.getExactElement(elementName, nextOffset);
            }
            return (TaggedData) tdRef;
        }
        else
        {
            return null;
        }
    }

    /**
     * Only the map entry is dropped. An element that addElement created under data stays there,
     * and methods that fall back to data can still reach it.
     */
    public void removeExactChild(String name)
    {
        //  can I find this top-level?
        Object o = references.get(name);
        if (o != null)
        {
            // just do it
            references.remove(name);
        }
    }

    /**
     * Resolves the first segment exactly, including case through equals, then the remainder with
     * getExactElement on that tree. Returns whatever getObject yields for strType, or null if any
     * step finds nothing.
     */
    public Object getElementObject(String elementName, String strType)
    {
        Object obj = null;
        ITaggedData tdRef;
        SplitName sn = new SplitName(elementName);
        
        TDWithName tdr = getReference(sn.getName());

        // getReference may return an entry whose stored name differs from the requested segment,
        // so the stored name must also match exactly.
        if ((null == tdr) || (!tdr.name.equals(sn.getName())))
        {
            return null;
        }
        
        tdRef = tdr.td;
        if (sn.isLongName())
        {
            tdRef = tdRef.getExactElement(sn.getRemainingName());
        }
        
        if (null != tdRef)
        {
            obj = ((TaggedData) tdRef).getObject(strType);
        }
        
        return obj;
    }

    /* looks up the reference named by the first part of elementName and does a getElement
     * on it with the rest of the name.  if a simple name is not found that way, each
     * referenced tree is searched in turn with getElement.
     */
    public TaggedData getElement(String elementName)
    {
        // For a long name, the first segment must be a reference; the remainder is then searched
        // with that tree's getElement.
        SplitName sn = new SplitName(elementName);
        ITaggedData tdRef = null;
        TDWithName tdr;
        
        tdr = getReference(sn.getName());
        if (null != tdr)
        {
            tdRef = tdr.td;
            if (sn.isLongName())
            {
                tdRef = tdRef.getElement(sn.getRemainingName());
            }
        }
        
        // Only a simple name that is not itself a reference triggers a search of every referenced
        // tree. The first non-null result wins, in whatever order values() iterates. A long name
        // whose first step fails returns null without searching.
        if ((null == tdRef) && (!sn.isLongName()))
        {
            Collection vals = references.values();
            Iterator iter = vals.iterator();
            while (iter.hasNext() && (null == tdRef))
            {
                tdr = (TDWithName) iter.next();
                ITaggedData td = tdr.td;
                tdRef = td.getElement(sn.getName());
            }
        }
        
        return (TaggedData) tdRef;
    }

    /**
     * Returns null both when the element is missing and when the element's own text value is null.
     */
    public String getExactElementText(String strElementName)
    {
        TaggedData tdRef = getExactElement(strElementName);
        if (null == tdRef)
        {
            return null;
        }
        return tdRef.getElementTextValue();
    }

    /**
     * name2 is tried only when name1 gives null, so an existing element with null text also falls
     * through to name2.
     */
    public String getEitherExactElementText(String name1, String name2)
    {
        String ret = getExactElementText(name1);
        if (null == ret)
        {
            ret = getExactElementText(name2);
        }
        
        return ret;
    }

    public String getElementTextValue(String strElementName)
    {
        TaggedData tdRef = getElement(strElementName);
        
        if (null == tdRef)
        {
            return null;
        }
        
        return tdRef.getElementTextValue();
    }
    
    public String getElementString(String strElementName)
    {
        return getElementTextValue(strElementName);
    }
    
    /**
     * Returns false when no element is found. Otherwise the found element is queried with its own
     * name.
     */
    public boolean getElementBoolean(String strElementName)
    {
        TaggedData tdRef = getElement(strElementName);
        
        boolean bRet = false;
        if (tdRef != null)
        {
            bRet = tdRef.getElementBoolean(tdRef.getElementName());
        }

        return bRet;
    }
    
    /**
     * Unlike getElement, the first segment is resolved only through getExactElement, with no
     * search of other trees. Returns null, not an empty list, when it is missing.
     */
    public List getElementList(String strElementName)
    {
        SplitName sn = new SplitName(strElementName);
        
        // Only the first segment goes through the references; the remainder is resolved by the
        // found element itself.
        TaggedData tdRef = getExactElement(sn.getName());
        if (null == tdRef)
        {
            return null;
        }
        if (sn.isLongName())
        {
            return tdRef.getElementList(sn.getRemainingName());
        }
        else
        {
            return tdRef.getElementList(tdRef.getElementName());
        }
    }
    
    public List getChildrenByName(String strElementName)
    {
        SplitName sn = new SplitName(strElementName);
        
        TaggedData tdRef = getExactElement(sn.getName());
        if (null == tdRef)
        {
            // A missing first segment yields an empty Vector, so callers can iterate without a
            // null check, unlike getElementList.
            return new Vector();
        }
        if (sn.isLongName())
        {
            return tdRef.getChildrenByName(sn.getRemainingName());
        }
        else
        {
            // A simple name returns a one-element list that holds the referenced element itself.
            Vector v = new Vector();
            v.add(tdRef);
            return v;
        }
    }
    
    /** Returns an array of the text values of the child elements of the referenced
     * element named by the first part of strElementName; the rest of the name, if any,
     * is passed on to that element.  Returns an empty array if there is no such reference.
     */
    public String[] getChildrenElementTextValues(String strElementName)
    {
        TDWithName tdr;
        
        // Splits at the first slash with indexOf instead of SplitName, so a leading slash leaves
        // an empty first segment.
        int indx = strElementName.indexOf("/");   //$NON-NLS-1$
        if (indx >= 0)
        {
            String remainingName = strElementName.substring(indx+1);
            strElementName = strElementName.substring(0, indx);
            
            tdr = getReference(strElementName);
            if (null == tdr)
            {
                return new String[0];
            }
            // Each referenced tree must be a TaggedData here, or the cast throws a
            // ClassCastException.
            TaggedData td = (TaggedData) tdr.td;
            return td.getChildrenElementTextValues(remainingName);
        }
        else
        {
            tdr = getReference(strElementName);
            if (null == tdr)
            {
                return new String[0];
            }
            TaggedData td = (TaggedData) tdr.td;
            return td.getChildrenElementTextValues();
        }    
    }
    
    /**
     * Returns one entry per reference in the map's iteration order. The cast requires every
     * registered tree to be a TaggedData, including any passed to addTaggedDataRef with a simple
     * name.
     */
    public TaggedData[] getChildrenElementNodes()
    {
        TaggedData[] retval = new TaggedData[references.size()];

        Collection vals = references.values();
        Iterator iter = vals.iterator();
        int i = 0;
        while (iter.hasNext())
        {
            TDWithName tdr = (TDWithName) iter.next();
            retval[i++] = (TaggedData) tdr.td;
        }
        return retval;
    }
    
    /**
     * Adds this holder first if its own name equals strElementName, then appends every match from
     * each referenced tree. Results from separate trees are concatenated without removing
     * duplicates.
     */
    public List findChildrenByName(String strElementName)
    {
        List result = new Vector();
        
        if (null != name)
        {
            if (name.equals(strElementName))
            {
                result.add(this);
            }
        }
        
        Collection vals = references.values();
        Iterator iter = vals.iterator();
        while (iter.hasNext())
        {
            TDWithName tdr = (TDWithName) iter.next();
            ITaggedData itd = tdr.td;
            List partial = itd.findChildrenByName(strElementName);
            result.addAll(partial);
        }
        
        return result;
    }
    
    /**
     * Like getChildrenElementTextValues it splits at the first slash, but it returns the
     * referenced ITaggedData itself or delegates the remainder to its getITaggedData. Returns null
     * when the first segment is not registered.
     */
    public ITaggedData getITaggedData(String strElementName)
    {
        ITaggedData result = null;
        TDWithName tdr;
        
        int indx = strElementName.indexOf("/");   //$NON-NLS-1$
        if (indx >= 0)
        {
            String remainingName = strElementName.substring(indx+1);
            strElementName = strElementName.substring(0, indx);
            
            tdr = getReference(strElementName);
            if (tdr != null)
            {
                result = tdr.td.getITaggedData(remainingName);
            }
        }
        else
        {
            tdr = getReference(strElementName);
            if (tdr != null)
            {
                result = tdr.td;
            }
        }
        
        return result;
    }

    /**
     * Starts at the beginning of the path.
     */
    public String getValueOf(String elementName)
    {
        return getValueOf(elementName, 0);
    }
    
    /**
     * Returns the text of the element named by the path from offset onward, or null if a segment
     * is not found or the final tree is not a TaggedData.
     */
    public String getValueOf(String elementName, int offset)
    {
        String strValue = null;
        ITaggedData tdObj;
        
        // len first holds the index of the next slash, or the string length if there is none, and
        // the offset is subtracted below. For "req/id" at offset 0 that gives 3.
        int len = elementName.indexOf('/', offset);
        if (len == -1)
        {
            len = elementName.length();
        }
        len -= offset;
        
        TDWithName tdr = getReference(elementName, offset, len);
        if (tdr != null)
        {
            // Same-length entries that differ case-sensitively from the requested region are
            // rejected, as in getExactElement.
            if ((tdr.name.length() == len) && (!tdr.name.regionMatches(0, elementName, offset, len)))
            {
                tdr = null;
            }
        }
        
        if (tdr != null)
        {
            tdObj = tdr.td;
            // Moves past the segment and its slash. If characters remain, the referenced tree
            // continues the walk from there.
            offset = offset + len + 1;
            if (elementName.length() > offset)
            {
                strValue = tdObj.getValueOf(elementName, offset);
            }
            else
            {
                // A path that ends at a reference yields that element's text only when it is a
                // TaggedData.
                if (tdObj instanceof TaggedData)
                {
                    strValue = ((TaggedData) tdObj).getElementTextValue();
                }
            }
        }
        
        return strValue;
    }
    
    /**
     * Does nothing if the first segment is not an exact-case reference. A simple name replaces the
     * referenced element's text; a long name delegates the remainder to the referenced tree.
     */
    public void setValueOf(String elementName, String strValue)
    {
        ITaggedData tdObj;
        SplitName sn = new SplitName(elementName);
        
        TDWithName tdr = getReference(sn.getName());
        // The stored name must equal the segment exactly, because the lookup alone may return a
        // differently spelled entry.
        if ((null == tdr) || (!tdr.name.equals(sn.getName())))
        {
            return;
        }
        
        tdObj = tdr.td;
        if (sn.isLongName())
        {
            tdObj.setValueOf(sn.getRemainingName(), strValue);
        }
        else
        {
            // A referenced tree that is not a TaggedData is left unchanged with no error.
            if (tdObj instanceof TaggedData)
            {
                ((TaggedData) tdObj).replaceTextValue(strValue);
            }
        }
    }
    
    /**
     * Resolves the first segment with getExactElement. If it is not registered, the whole path is
     * handed to data instead.
     */
    public Object getNode(String strXPath)
    {
        SplitName sn = new SplitName(strXPath);
        String name = sn.getName();
        String remainingName = sn.getRemainingName();

        TaggedData node = getExactElement(name);
        
        // data is always set once construction has finished, so a missing reference falls back to
        // data.
        if (node == null)
        {
            if (data != null)
            {
                return data.getNode(strXPath);
            }
            else
            {
                return null;
            }
        }
        
        // A simple name returns the referenced node itself.
        if (remainingName == null)
            return node;
        return node.getNode(remainingName);
    }
    
    /**
     * Returns null with no fallback to data when the first segment is not registered. A simple
     * name is set through the referenced node's parent under that node's name, so the node must
     * have a parent.
     */
    public Object setNode(String strXPath, Object value)
    {
        SplitName sn = new SplitName(strXPath);
        String name = sn.getName();
        String remainingName = sn.getRemainingName();
        
        TaggedData node = getExactElement(name);
        
        if (node == null)
        {
            return null;
        }
        
        // getParent must not be null here, so this requires a reference created under another
        // element, not one registered as a standalone tree.
        if (remainingName == null)
        {
            // the path names the referenced node itself, so go through its parent
            TaggedData parent = node.getParent();
            return parent.setNode(node.getElementName(), value);
        }
        
        return node.setNode(remainingName, value);
    }
    
    /**
     * Mirrors getNode. An unregistered first segment is removed through data with the full path; a
     * simple name goes through the parent.
     */
    public void removeNode(String strXPath)
    {
        SplitName sn = new SplitName(strXPath);
        String name = sn.getName();
        String remainingName = sn.getRemainingName();
        
        TaggedData node = getExactElement(name);
        
        if (node == null)
        {
            if (data != null)
            {
                data.removeNode(strXPath);
                return;
            }
            else
            {
                return;
            }
        }
        
        // The reference entry itself stays in the map even after its node is removed from the
        // parent.
        if (remainingName == null)
        {
            // the path names the referenced node itself, so go through its parent
            TaggedData parent = node.getParent();
            parent.removeNode(node.getElementName());
            return;
        }
        
        node.removeNode(remainingName);
    }

    /**
     * Same routing as removeNode, except that a long path is passed to the referenced node with
     * that node's own name put in front.
     */
    public void removeValue(String strPath)
    {
        SplitName sn = new SplitName(strPath);
        String name = sn.getName();
        String remainingName = sn.getRemainingName();
        
        TaggedData node = getExactElement(name);
        
        if (node == null)
        {
            if (data != null)
            {
                data.removeValue(strPath);
                return;
            }
            else
            {
                return;
            }
        }
        
        if (remainingName == null)
        {
            // the path names the referenced node itself, so go through its parent
            TaggedData parent = node.getParent();
            parent.removeValue(node.getElementName());
            return;
        }
        
        // For "req/a" the node named "req" receives "req/a", not "a" alone.
        node.removeValue(node.getElementName() 
                + "/" //$NON-NLS-1$
                + remainingName);
    }
    
    /**
     * If the first segment is not registered, the node is added to data with the full path and the
     * result becomes a new reference. Otherwise the value is added to the referenced node, at "."
     * for a simple name or at the remainder for a long one.
     */
    public Object addNode(String strXPath, Object value)
    {
        SplitName sn = new SplitName(strXPath);
        String name = sn.getName();
        String remainingName = sn.getRemainingName();
        
        TaggedData node = getExactElement(name);
        
        if (node == null)
        {
            
           // data is used directly without a null check; construction guarantees it is set.
           Object returnValue =  data.addNode(strXPath, value);
           
           // The object returned for the full path is registered under the first segment.
           // addReference throws if that name is already taken.
           if (returnValue instanceof ITaggedData) //TaggedData objects implement this interface
           {
               addReference(name, (ITaggedData) returnValue);
           }
           return returnValue;
        }

        //
        // we should have a node so we can add this object to it
        //
        if (remainingName == null)
        {
            // "." addresses the referenced node itself when no remainder is given.
            return node.addNode(".", value); //$NON-NLS-1$
        }

        return node.addNode(remainingName, value);
    }

    /**
     * Falls back to data with the full path when the first segment is not registered. A simple
     * name yields the node's own value.
     */
    public Object getValue(String strPath)
    {
        SplitName sn = new SplitName(strPath);
        String name = sn.getName();
        String remainingName = sn.getRemainingName();
        
        TaggedData node = getExactElement(name);
        
        if (node == null)
        {
            if (data != null)
            {
                return data.getValue(strPath);
            }
            else
            {
                return null;
            }
        }
        
        if (remainingName == null)
            return node.getValue();
        return node.getValue(remainingName);
    }

    /**
     * Like addNode: an unregistered first segment goes through data and, when the result is an
     * ITaggedData, it is registered under that segment.
     */
    public Object addValue(String strPath, Object value)
    {
        SplitName sn = new SplitName(strPath);
        String name = sn.getName();
        String remainingName = sn.getRemainingName();
        
        TaggedData node = getExactElement(name);
        
        if (node == null)
        {
            // The full path, not just the first segment, is passed to data.
            Object returnValue = data.addValue(strPath, value);
            
            if (returnValue instanceof ITaggedData) //TaggedData objects implement this interface
            {
                addReference(name, (ITaggedData) returnValue);
            }
            return returnValue;
        }

        if (remainingName == null)
            return node.addValue(value);
        return node.addValue(remainingName, value);
    }

    /**
     * Unlike getValue there is no fallback to data; an unregistered first segment returns null and
     * changes nothing.
     */
    public Object setValue(String strPath, Object value)
    {
        SplitName sn = new SplitName(strPath);
        String name = sn.getName();
        String remainingName = sn.getRemainingName();
        
        TaggedData node = getExactElement(name);
        
        if (node == null)
        {
            return null;
        }
        
        if (remainingName == null)
            return node.setValue(value);
        return node.setValue(remainingName, value);
    }

    /**
     * Resolves the path exactly, with no search across trees as getElement does.
     */
    public TaggedData getElementNode(String elementName)
    {
        return getExactElement(elementName);
    }

    /**
     * Uses the same routing and data fallback as removeNode.
     */
    public void removeElementNode(String strXPath)
    {
        removeNode(strXPath);
    }
 
    /**
     * Silently does nothing when the first segment is not registered; there is no fallback to
     * data.
     */
    public void setText(String strPath, String value)
    {
        SplitName sn = new SplitName(strPath);
        String name = sn.getName();
        String remainingName = sn.getRemainingName();
        
        TaggedData node = getExactElement(name);
        
        // Nothing is created for a missing first segment.
        if (node == null)
        {
            return;
        }
        
        if (remainingName == null)
            node.setText(value);
        else
            node.setText(remainingName, value);
    }
    
    /**
     * Returns null when the first segment is not registered. A simple name returns the referenced
     * node's own text.
     */
    public String getText(String strPath)
    {
        SplitName sn = new SplitName(strPath);
        String name = sn.getName();
        String remainingName = sn.getRemainingName();
        
        TaggedData node = getExactElement(name);
        
        if (node == null)
        {
            return null;
        }
        
        if (remainingName == null)
            return node.getText();
        return node.getText(remainingName);
    }
    
    /**
     * Returns null when the first segment is not registered. A simple name goes through the
     * referenced node's parent, so that node must have a parent.
     */
    public TaggedData addElementChild(String strPath,
            TaggedData taggedDataInput)
    {
        SplitName sn = new SplitName(strPath);
        String name = sn.getName();
        String remainingName = sn.getRemainingName();
        
        TaggedData node = getExactElement(name);
        
        if (node == null)
        {
            return null;
        }
        
        if (remainingName == null)
        {
            // the path names the referenced node itself, so go through its parent
            TaggedData parent = node.getParent();
            return parent.addElementChild(node.getElementName(), taggedDataInput);
        }
        
        // As in removeValue, the referenced node receives the path with its own name in front, for
        // example "req/a" for input "req/a".
        return node.addElementChild(node.getElementName() + "/" + remainingName, taggedDataInput); //$NON-NLS-1$
    }
    
    /**
     * Same routing as addElementChild, but calls setElementChild and returns its result.
     */
    public TaggedData setElementChild(String strPath, TaggedData taggedDataInput)
    {
        SplitName sn = new SplitName(strPath);
        String name = sn.getName();
        String remainingName = sn.getRemainingName();
        
        TaggedData node = getExactElement(name);
        
        if (node == null)
        {
            return null;
        }
        
        if (remainingName == null)
        {
            // the path names the referenced node itself, so go through its parent
            TaggedData parent = node.getParent();
            return parent.setElementChild(node.getElementName(), taggedDataInput);
        }
        
        // The node's own name is put in front of the remainder before delegating, as in
        // addElementChild.
        return node.setElementChild(node.getElementName() + "/" + remainingName, taggedDataInput); //$NON-NLS-1$
    }
    
    /**
     * Lists the reference count, then each key followed by its TDWithName text. The contents of
     * data are not included.
     */
    public String toString()
    {
        String ret = "ITaggedData of " + references.size() + " references\n"; //$NON-NLS-1$ //$NON-NLS-2$
        
        Set keys = references.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext())
        {
            String key = (String) iter.next();
            TDWithName val = (TDWithName) references.get(key);
            ret = ret + key + ": \n" + val.toString() + "\n";   //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        return ret;
    }
    
    /**
     * Counts only registered references. Children created under data without a reference, or left
     * there after removeExactChild, are not counted.
     */
    public boolean hasChildren()
    {
        return (references.size() != 0);
    }

    /* (non-Javadoc)
     * @see com.valvatia.util.IXml#addChildElement(java.lang.String)
     */
    public IXml addChildElement(String name)
    {
        // IXml entry point that creates and registers the child exactly as addElement does.
        return addElement(name);
    }
    /* (non-Javadoc)
     * @see com.valvatia.util.IXml#findElement(java.lang.String)
     */
    public IXml findElement(String path)
    {
        // IXml lookup that resolves the path exactly through the references, with no search of
        // other trees.
        return getExactElement(path);
    }
}
