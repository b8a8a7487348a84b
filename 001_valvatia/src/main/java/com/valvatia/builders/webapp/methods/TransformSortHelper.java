/*
 * Sorts or reverses the order of repeated XML elements, or of beans held in a webapp variable,
 * using a comparator built from the map returned by the builder-named GetSortMap method. invoke
 * fills builderName, varName and targetVarName through init and then dispatches on InputType.
 * sortXml and sortBeans read those fields, so they depend on init having run. hasBeenSorted is set
 * by a completed sort and lets reverseSort sort first when needed. XML results are reordered in
 * the tree and stored; bean results go to a target as a new object or replace the source's
 * contents.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class TransformSortHelper extends BuilderHelper {

  private LogCategory logger =
    LogCategory.getInstance("com.valvatia.builders.webapp.helper.TransformSortHelper");
  private boolean debug = logger.isDebugEnabled();
  private String builderName;
  private String varName;
  private String targetVarName;
  /**
   * Set only at the end of a completed sortXml or sortBeans; early returns leave it false, so
   * reverseSort will call invoke again.
   */
  private boolean hasBeenSorted = false;
  private boolean inited = false;

  public void invoke(WebAppAccess webAppAccess) {

    if(!inited)
      init(webAppAccess);

    // InputType values other than "Object" and "XMLData" do nothing here.
    String type = (String)getProperty(webAppAccess, "InputType");

    if(type.equals("Object"))
      sortBeans(webAppAccess);
    else if(type.equals("XMLData"))
      sortXml(webAppAccess);
  }

  private void init(WebAppAccess webAppAccess) {
    builderName = (String)getProperty(webAppAccess, "Name");
    varName = (String)getIndirectValue(webAppAccess, "Variable");
    targetVarName = (String)getIndirectValue(webAppAccess, "TargetVariable");
  }

  public IXml sortXml(WebAppAccess webAppAccess) {

    String element = (String)getIndirectValue(webAppAccess, "VariableElement");
    // The sort map is fetched from the builder-named method before the variable is read, so that
    // call happens even when the variable value is null.
    XmlSortComparator xmlComparator = new XmlSortComparator((HashMap)webAppAccess.callMethod(builderName+"GetSortMap"));

    boolean isLeafElement =
      VariableSchemaHelper.isLeafElement(webAppAccess, varName, element);
    IXml xml = webAppAccess.getVariables().getXml(varName);

    logger.debug("Variable value before sort: "+xml);

    if (xml == null)
      return xml;
    
    // The first path step is dropped, so "Data/Row/Field" is searched as "Row/Field" from the
    // root. No match returns the tree unchanged, without storing it or marking it sorted.
    IXml elem = xml.findElement(element.substring(element.indexOf('/')+1));
    
	if(elem == null) return xml;

    String elemName = elem.getName();

	// For a leaf, each sibling of elem's parent with the parent's name is sorted separately, e.g.
	// every Row under Data has its own Field children ordered.
	if(isLeafElement){
		IXml parent = elem.getParentElement();
		IXml parentParent = parent.getParentElement();
		List parentElementsToSort = null;
		if(parentParent == null) {
		  parentElementsToSort = new ArrayList();
		  parentElementsToSort.add(parent);
		}
		else {
		  parentElementsToSort = parentParent.getChildren(parent.getName());
		}

		IXml current = null;
		for(Iterator iter = parentElementsToSort.iterator(); iter.hasNext();) {
		  current = (IXml)iter.next();
          List elementsToSort = current.getChildren(elem.getName());
		  // Groups with zero or one matching child are skipped.
		  if(elementsToSort.size() <= 1)
			continue;

		  // Collections.sort is stable, so children the comparator ranks equal keep their relative
		  // order.
		  Collections.sort(elementsToSort, xmlComparator);
		  int index = 0;
		  IXml currentChild = null;
		  
		  List childList = new ArrayList();
		  // Sorted elements fill the positions held by same-named children while other children
		  // stay put: [A, B2, C, B1] with B1 before B2 becomes [A, B1, C, B2].
		  for(Iterator iter2 = current.getChildren().iterator();iter2.hasNext();) {
			currentChild  = (IXml)iter2.next();
			if(currentChild.getName().equals(elemName))
			  childList.add(elementsToSort.get(index++));
			else
			  childList.add(currentChild);
		  }

		  // Children are removed and re-added so the element holds the merged order.
		  current.removeChildren();
		  
		  for(Iterator childIterator = childList.iterator(); childIterator.hasNext();)
			  current.addChildElement((IXml)childIterator.next());
		}
	} else {
		// Sorted elements go back into the slots held by same-named children; other children keep their positions.
		IXml parent = elem.getParentElement();
        // Unlike the leaf case there is no size check; a single child sorts to itself.
        List elementsToSort = parent.getChildren(elem.getName());
        Collections.sort(elementsToSort, xmlComparator);
        List childList = new ArrayList();
        int index = 0;
        for(Iterator iter2 = parent.getChildren().iterator(); iter2.hasNext();) {
          IXml currentChild = (IXml)iter2.next();
          childList.add(currentChild.getName().equals(elemName) ? elementsToSort.get(index++) : currentChild);
        }
        elementsToSort = childList;

        parent.removeChildren();
        
        for(Iterator iter = elementsToSort.iterator(); iter.hasNext();)
		  parent.addChildElement((IXml)iter.next());
	}

	// No clone is made, so the tree read from varName is reordered even when the result is also
	// stored under a target.
	if(targetVarName != null && targetVarName.length() > 0)
	  webAppAccess.getVariables().setXml(targetVarName, xml);
	else
	  webAppAccess.getVariables().setXml(varName, xml);

      hasBeenSorted = true;
      return xml;
  }

  public Object sortBeans(WebAppAccess webAppAccess) {

    String beanClassName = (String)getIndirectValue(webAppAccess, "BeanClassName");
    BeanSortComparator comparator = new BeanSortComparator();
    
    // Setting the bean class and fetching the sort map are wrapped, so any failure surfaces as a
    // WebAppRuntimeException with a message.
    try {
      comparator.setBeanClass(beanClassName);
      comparator.setTypeMappings((HashMap)webAppAccess.callMethod(builderName+"GetSortMap"));
    } catch (Exception e) {
      throw new WebAppRuntimeException(e, Messages.getString("TransformSortHelper.0")); 
    }

    // A list keeps every bean, including beans the comparator ranks equal.
    List treeSet = new ArrayList();
    boolean isIterator = false;
    Class collectionClass = null;
    
    Variable variable = webAppAccess.getVariables().getVariable(varName);
    
    // A missing variable is an error here, while a variable whose value is null just returns null.
    if(variable == null)
		throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("TransformSortHelper.1"), varName));
		
	// The bean class is recorded only when the variable has none, so an existing property is kept.
	String beanClassNameProp = (String)variable.getProperty(DataPageBuilder.VARPROP_BEANCLASS);

	if(beanClassNameProp == null) {
      variable.putProperty(DataPageBuilder.VARPROP_BEANCLASS, beanClassName);
	}	

    Object beans = variable.getValue();
    logger.debug("Object variable before sort: "+beans);

    if(beans == null)
      return beans;

    // An Iterator source is drained into the list and cannot be read again, so a new iterator over
    // the sorted list replaces it.
    if(beans instanceof Iterator) {
      isIterator = true;
      Iterator beansIterator = (Iterator)beans;
      while(beansIterator.hasNext())
        treeSet.add(beansIterator.next());
    } else if(beans instanceof Collection) {
      collectionClass = beans.getClass();
      treeSet.addAll((Collection)beans);
    } else {
      throw new WebAppRuntimeException(Messages.getString("TransformSortHelper.2"));
    }
    Collections.sort(treeSet, comparator);

    // A target is used only when non-empty and different from varName; a target equal to the
    // source falls through to the in-place update.
    if(targetVarName != null && targetVarName.length() > 0 && !targetVarName.equals(varName)) {
      Object retObject = null;
      if(isIterator) {
        retObject = treeSet.iterator();
      }
      else {
        try {
          // The copy uses the source collection's class and its no-argument constructor; a failure
          // here is wrapped.
          retObject = collectionClass.newInstance();
          ((Collection)retObject).addAll(treeSet);
        } catch (Exception e) {
          throw new WebAppRuntimeException(e, Messages.getString("TransformSortHelper.3"));
        }
      }

      webAppAccess.getVariables().setObject(targetVarName, retObject);
    } else {
        if(isIterator) {
          webAppAccess.getVariables().setObject(varName, treeSet.iterator());
        }
        else {
          try {
            // The existing collection is cleared and refilled, so its identity is kept and anyone
            // holding it sees the new contents; a collection that orders itself, such as a
            // TreeSet, keeps its own order.
            Collection beansVarValue = (Collection)webAppAccess.getVariables().getObject(varName);
            beansVarValue.clear();
            beansVarValue.addAll(treeSet);
          } catch (Exception e) {
            throw new WebAppRuntimeException(e, Messages.getString("TransformSortHelper.4"));
          }
        }
    }

    hasBeenSorted = true;
    // Every normal exit returns null, whether or not beans were sorted.
    return null;
  }

  /**
   * Sorts first if this instance has not sorted yet, then reverses the current order of the target
   * variable, or of the source variable when no target is set.
   */
  public void reverseSort(WebAppAccess webAppAccess) {
  	
  	// The first reverse is applied to sorted data, because a sort runs here when none has
  	// completed.
  	if (!hasBeenSorted) {
  		invoke(webAppAccess);
  	}
  	
    String type = (String)getProperty(webAppAccess, "InputType");

    if(type.equals("Object"))
      reverseSortBeans(webAppAccess);
    else if(type.equals("XMLData"))
      reverseSortXml(webAppAccess);
  }
  
  private void reverseSortXml(WebAppAccess webAppAccess) {
    String element = (String)getIndirectValue(webAppAccess, "VariableElement");

    boolean isLeafElement = VariableSchemaHelper.isLeafElement(webAppAccess, varName, element);
    // The source variable's tree is read and reversed, not the target's, and is then stored the
    // same way sortXml stores it.
    IXml xml = webAppAccess.getVariables().getXml(varName);

    logger.debug("Variable value before reverse sort: "+xml);

    if (xml == null)
      return;

    IXml elem = xml.findElement(element.substring(element.indexOf('/') + 1));
    // Unlike sortXml, a path that matches nothing is an error.
    if (elem == null)
      throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("TransformSortHelper.5"), element.substring(element.indexOf('/') + 1), xml.toString()));

    String elemName = elem.getName();

    if (isLeafElement) {
      IXml parent = elem.getParentElement();
      IXml parentParent = parent.getParentElement();
      List parentElementsToSort = null;
      if(parentParent == null) {
        parentElementsToSort = new ArrayList();
        parentElementsToSort.add(parent);
      } else {
        parentElementsToSort = parentParent.getChildren(parent.getName());
      }

      IXml current = null;
      for (Iterator iter = parentElementsToSort.iterator();iter.hasNext();) {
        current = (IXml) iter.next();
        List elementsToSort = current.getChildren(elem.getName());
        if (elementsToSort.size() <= 1)
          continue;
          
        // Other children keep their places as in sortXml: [A, B1, C, B2] becomes [A, B2, C, B1].
        Collections.reverse(elementsToSort);
        int index = 0;
        IXml currentChild = null;

        List childList = new ArrayList();
        for(Iterator iter2 = current.getChildren().iterator();iter2.hasNext();) {
		  currentChild  = (IXml)iter2.next();
	      if(currentChild.getName().equals(elemName))
		    childList.add(elementsToSort.get(index++));
		  else
		    childList.add(currentChild);
		}

		  current.removeChildren();

		  for(Iterator childIterator = childList.iterator(); childIterator.hasNext();)
			  current.addChildElement((IXml)childIterator.next());

		}
	}
    else {
        // As in sortXml, reversed elements go back into the slots held by same-named children.
        IXml parent = elem.getParentElement();
        List elementsToSort = parent.getChildren(elem.getName());

        Collections.reverse(elementsToSort);
        List childList = new ArrayList();
        int index = 0;
        for(Iterator iter2 = parent.getChildren().iterator(); iter2.hasNext();) {
          IXml currentChild = (IXml)iter2.next();
          childList.add(currentChild.getName().equals(elemName) ? elementsToSort.get(index++) : currentChild);
        }
        elementsToSort = childList;
        parent.removeChildren();

        for(Iterator iter = elementsToSort.iterator(); iter.hasNext();)
		  parent.addChildElement((IXml)iter.next());
	}

	if(targetVarName != null && targetVarName.length() > 0)
	  webAppAccess.getVariables().setXml(targetVarName, xml);
	else
	  webAppAccess.getVariables().setXml(varName, xml);
  }


  private void reverseSortBeans(WebAppAccess webAppAccess) {
    
    // Unlike the XML case, beans are read from the target when one is named, since that is where
    // sortBeans stores its result when the target differs from the source.
    String sourceName = (targetVarName != null && targetVarName.length() > 0) ? targetVarName : varName;
    Variable variable = webAppAccess.getVariables().getVariable(sourceName);
    if(variable == null)
      throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("TransformSortHelper.6"), sourceName));

    Object beans = variable.getValue();
    logger.debug("Object variable before reverse sort: "+beans);

    // A null value leaves everything untouched.
    if(beans == null)
      return;

    ArrayList arrayList = new ArrayList();
    boolean isIterator = false;
    Class collectionClass = null;

    if(beans instanceof Iterator) {
      isIterator = true;
      Iterator beansIterator = (Iterator)beans;
      while(beansIterator.hasNext())
        arrayList.add(beansIterator.next());
    }
    else if(beans instanceof Collection) {
      collectionClass = beans.getClass();
      arrayList.addAll((Collection)beans);
    }
    else
      throw new WebAppRuntimeException(Messages.getString("TransformSortHelper.7"));

    // The current order is reversed as it stands; nothing is re-sorted.
    Collections.reverse(arrayList);

    // The reversed list goes to a new object in a distinct target; otherwise the source is updated
    // in place as in sortBeans.
    if(targetVarName != null && targetVarName.length() > 0 &&
      !targetVarName.equals(varName))
    {
      Object retObject = null;
      if(isIterator)
        retObject = arrayList.iterator();
      else {
        try {
          retObject = collectionClass.newInstance();
          ((Collection)retObject).addAll(arrayList);
        } catch (Exception e) {
          throw new WebAppRuntimeException(e, Messages.getString("TransformSortHelper.8"));
        }
      }

      webAppAccess.getVariables().setObject(targetVarName, retObject);
    }
    else {

      if(isIterator)
        webAppAccess.getVariables().setObject(varName, arrayList.iterator());
      else {
        try {
          Collection beansVarValue = (Collection)webAppAccess.getVariables().getObject(varName);
          beansVarValue.clear();
          beansVarValue.addAll(arrayList);
        } catch (Exception e) {
          throw new WebAppRuntimeException(e, Messages.getString("TransformSortHelper.9"));
        }
      }
    }
  }  
}
