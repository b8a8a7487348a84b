package com.valvatia.builders.webapp.methods;

import com.valvatia.methods.CollectionUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.Collections;
import java.util.Iterator;

/**
 * This is intended to implement a repeated region / vector of items.
 * The control of how many / which items are contained is handled externally.
 * The variable name corresponds to the current item.
 * The user must call a method on this class to advance to the next item.
 **/
public class RepeatedRegion	{
	protected Iterator iterator = null;
	protected int index = 0;
	protected int skip = 0;
	protected int start = 0;
	protected int max = Integer.MAX_VALUE;
	protected Object currentItem = null;
	protected boolean currentFetched = false;
	protected Object sourceList;
	protected Object filter = null;

	public RepeatedRegion()	{
	}

	public void setSourceList(Object list)	{
		sourceList = list;
	}

	public Object getSourceList()	{
		return sourceList;
	}

 	public void setFilter(Object filter)	{
		this.filter = filter;
	}

	public Object getFilter()	{
		return filter;
	}

	public void setStartCount(String startCount)	{
		try {
			int i = Integer.parseInt(startCount);
			start = i;
		}	catch (Exception e) { }
	}

	public void setMaxCount(String maxCount)	{
		try {
			int i = Integer.parseInt(maxCount);
			max = i;
		}	catch (Exception e) { }
	}

	public void setSkip(String skipCount)	{
		try {
			int i = Integer.parseInt(skipCount);
			skip = i;
		}	catch (Exception e) { }
	}

	protected Iterator getIterator()	{
		if (iterator!=null)	{
			return iterator;
		}

		try	{
			iterator = CollectionUtil.getIterator(sourceList, filter);
			for (int i=0; i<skip && iterator.hasNext(); ++i)	{
				iterator.next();
			}
		}
		catch (Exception e)	{
			iterator = Collections.EMPTY_SET.iterator();
		}
		return iterator;
	}

	public boolean hasNext()	{
		return (getIterator().hasNext() && getCurrentIndex()<max);
	}

	public Object getCurrentObject()	{
		if (!currentFetched && getIterator().hasNext())	{
			currentItem = getIterator().next();
			currentFetched = true;
		}
		return currentItem;
	}

	public IXml getCurrentItem()	{
		IXml item;
		Object val = getCurrentObject();
		if (val instanceof IXml)	{
			item = (IXml)val;
		}
		else	{
			item = XmlUtil.create("Item");
			if (val!=null)	item.setText(val.toString());
		}
		return item;
	}

	public int getCurrentIndex()	{
		return start+index;
	}

	public void next()	{
		getCurrentObject();
		currentItem = null;
		currentFetched = false;
		++index;
	}
}
