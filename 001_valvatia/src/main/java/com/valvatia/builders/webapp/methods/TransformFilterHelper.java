/*
 * Filters either an XML variable or a bean collection or iterator held in a webapp variable,
 * keeping or dropping items by filter descriptions. invoke reads the builder properties and
 * dispatches on InputType to filterXml or filterBeans. Both call the builder-named
 * setFilterDescriptions method and then hand the shared filterDescList to a comparator.
 * clearFilters and addFilter are the only members here that change that list, so its contents stay
 * between invocations unless cleared. Results go to the target variable when one is named,
 * otherwise back into the source.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.builders.webapp.pageautomation.DataPageBuilder;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class TransformFilterHelper extends BuilderHelper {

  private LogCategory logger =
    LogCategory.getInstance("com.valvatia.builders.webapp.helper.TransformFilterHelper");

  public void invoke(WebAppAccess webAppAccess) {
    String name = (String) getProperty(webAppAccess, "Name");
    String inputType = (String) getProperty(webAppAccess, "InputType");
    String variable = (String) getIndirectValue(webAppAccess, "Variable");
    String targetVariable = (String) getIndirectValue(webAppAccess, "TargetVariable");
	String keepMatchingItems =
		(String) getProperty(webAppAccess, "FilterBehavior");
	// Comparing against the literal keeps a null FilterBehavior from failing; any value other than
	// "FilterIn", null included, gives false.
	boolean keepMatching = "FilterIn".equals(keepMatchingItems);
	IXml filterBy = (IXml) getProperty(webAppAccess, "FilterBy");
	logger.debug("FilterBy description: "+filterBy);

    // InputType must not be null; values other than "XMLData" and "Object" leave every variable
    // unchanged.
    if (inputType.equals("XMLData")) {
      String element = (String)getIndirectValue(webAppAccess, "ElementToFilter");
      filterXml(webAppAccess, keepMatching, name, variable, element, filterBy, targetVariable);
    } else if (inputType.equals("Object")) {
      String beanClassName = (String)getIndirectValue(webAppAccess, "BeanClassName");
      filterBeans(webAppAccess, keepMatching, name, beanClassName, variable, filterBy, targetVariable);
    }
  }

  private IXml filterXml(WebAppAccess webAppAccess, boolean keepMatchingItems, String builderName,
  		String varName, String element, IXml filterBy, String targetVarName)
  {
    // A missing value returns null before any schema lookup or filter setup.
    IXml xml = webAppAccess.getVariables().getXml(varName);

    logger.debug("Variable value before filtering: "+xml);

    if (xml == null)
  		return xml;

    boolean isLeafElement = VariableSchemaHelper.isLeafElement(webAppAccess, varName, element);
    // The target is used only when StringUtil.normalize yields a non-null name.
    boolean useTargetVariable = StringUtil.normalize(targetVarName) != null;
    if(useTargetVariable){
  	  // Cloning keeps the source variable's tree unchanged when results go to a target. Without a
  	  // target, the tree read from the source is filtered directly and is not stored again.
  	  xml = xml.cloneElement();
    }

    // The first path step is dropped and the rest is searched from the root, e.g. "Data/Row/Field"
    // looks up "Row/Field"; a path with no '/' gives indexOf -1, so the whole string is searched.
    IXml elem = xml.findElement(element.substring(element.indexOf('/')+1));
    XmlFilterComparator comparator = new XmlFilterComparator();

    // The builder-named method runs before filterDescList is handed over, so filters it adds
    // through addFilter reach the comparator.
    webAppAccess.callMethod(builderName + "setFilterDescriptions");
    comparator.setFilters(filterDescList);
    comparator.setKeepMatchingItems(keepMatchingItems);

    // Nothing matches the path, so there is nothing to filter.
    if(elem == null) {
      // Even with no match, a named target still receives the cloned, unfiltered tree.
      if(useTargetVariable)
        webAppAccess.getVariables().setXml(targetVarName, xml);
      return xml;
    }

    // For a leaf, the filter spans every sibling of elem's parent that shares the parent's name,
    // so for Data/Row/Field each Row under Data loses its rejected Field children. With no
    // grandparent only the one parent is used.
    if(isLeafElement){

		IXml parent = elem.getParentElement();
		IXml parentParent = parent.getParentElement();
		List elementsToFilter = null;

		if(parentParent == null) {
		  elementsToFilter = new ArrayList();
		  elementsToFilter.add(parent);
		}
		else {
		  elementsToFilter = parentParent.getChildren(parent.getName());
		}

	    IXml current = null;
		for(Iterator iter = elementsToFilter.iterator(); iter.hasNext();) {
		  current = (IXml)iter.next();
	      Iterator childrenToFilter = current.getChildren(elem.getName()).iterator();
		  IXml currentChild = null;
		  for(;childrenToFilter.hasNext();) {
			currentChild = (IXml)childrenToFilter.next();
			if(!comparator.accept(currentChild))
			  current.removeChildElement(currentChild);
		  }
		}
    } else {
		// A non-leaf element is filtered only among its own parent's children of the same name.
		IXml parent = elem.getParentElement();
		for(Iterator elementsToFilter = parent.getChildren(elem.getName()).iterator(); elementsToFilter.hasNext();) {
		  IXml current = (IXml)elementsToFilter.next();
		  if(!comparator.accept(current))
			parent.removeChildElement(current);
		}
    }

    if(useTargetVariable)
  	  webAppAccess.getVariables().setXml(targetVarName, xml);

  	return xml;
  }

  private void filterBeans(WebAppAccess webAppAccess, boolean keepMatchingItems,
  		String builderName,	String beanClassName, String variableName, IXml filterBy,
		String targetVarName) {


    Iterator iter = null;
    ArrayList retList = new ArrayList();
    boolean isIterator = false;
    Class collectionClass = null;

    Variable variable =
    		webAppAccess.getVariables().getVariable(variableName);

	// The bean class is recorded on the variable only when it has none, so an existing class
	// property is kept.
	String beanClassNameProp = (String)variable.getProperty(DataPageBuilder.VARPROP_BEANCLASS);

	if(beanClassNameProp == null) {
      variable.putProperty(DataPageBuilder.VARPROP_BEANCLASS, beanClassName);
	}

    Object beans = variable.getValue();

    logger.debug("Value of Collection before running filter: "+beans);

    // A null value returns without touching the source or the target.
    if(beans == null)
      return;

    // An Iterator source is consumed here, so the result stored later is a new iterator over the
    // kept beans; a Collection source remembers its class for copying.
    if(beans instanceof Iterator) {
      iter = (Iterator)beans;
      isIterator = true;
    }
    else if(beans instanceof Collection) {
      iter = ((Collection)beans).iterator();
      collectionClass = beans.getClass();
    }
    else
      throw new WebAppRuntimeException(Messages.getString("TransformFilterHelper.bad_source_type"));

    BeanFilterComparator comparator = new BeanFilterComparator();

    // Any failure while configuring the comparator, including one from the builder method, is
    // rethrown wrapped in WebAppRuntimeException.
    try {
      comparator.setBeanClass(beanClassName);
      webAppAccess.callMethod(builderName + "setFilterDescriptions");
	  comparator.setFilters(filterDescList);
      comparator.setKeepMatchingItems(keepMatchingItems);
    } catch (Exception e) {
      throw new WebAppRuntimeException(e);
    }

    comparator.setFilters(filterDescList);
    Object current = null;

    // Accepted beans are kept in source order.
    while(iter.hasNext()) {
      current = iter.next();
      if(comparator.accept(current))
        retList.add(current);
    }

    //set the value of the variable
    if(targetVarName != null && targetVarName.length() > 0 && (!variableName.equals(targetVarName)))
    {
          // A target distinct from the source gets a fresh object: a new instance of the source
          // collection class made through its no-argument constructor, or an iterator over the
          // kept list.
          Object retObject = null;
          if(isIterator) {
            retObject = retList.iterator();
          }
          else {
            try {
              retObject = collectionClass.newInstance();
              ((Collection)retObject).addAll(retList);
            } catch (Exception e) {
              throw new WebAppRuntimeException(e);
            }
          }

          webAppAccess.getVariables().setObject(targetVarName, retObject);
    }
    else
    {
      // Otherwise the source is updated: an iterator source is replaced, while a collection is
      // cleared and refilled in place, so other holders of that same collection see the filtered
      // contents.
      if(isIterator)
        webAppAccess.getVariables().setObject(variableName, retList.iterator());
      else
      {
        Collection collObject = (Collection) (webAppAccess.getVariables().getObject(variableName));
        collObject.clear();
        collObject.addAll(retList);
      }
    }
}


	/**
	 * Filter descriptions shared by both filter paths; addFilter appends one FilterDesc per call
	 * and keeps duplicates.
	 */
	ArrayList filterDescList = new ArrayList();

	public void clearFilters()
	{
		filterDescList.clear();
	}
	
	public void addFilter(String filter, String operator, String operand, String compareType) {
		filterDescList.add(new FilterDesc(filter, operator, operand, compareType));
	}
}
