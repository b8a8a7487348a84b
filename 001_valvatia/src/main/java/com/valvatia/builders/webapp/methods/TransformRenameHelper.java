/*
 * Renames elements, or one attribute of each element, in a copy of an XML variable and stores the
 * copy in the target variable or back in the source. The path is resolved from the root of the
 * copy. Matches are renamed under every sibling of the found element's parent that shares the
 * parent's name.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransformRenameHelper extends BuilderHelper {

  public IXml renameElements(
    WebAppAccess webAppAccess,
    String variable,
    String elementToRename,
    String newElementName,
    String targetVariable) {
    
    Variable sourceVar = webAppAccess.getVariables().getVariable(variable);
    
    if(sourceVar == null)
        return null;
        
	// The source value is cloned, so the tree in the variable itself is not renamed; a value that
	// is not IXml fails this cast.
	IXml xml = ((IXml)sourceVar.getValue()).cloneElement();
	
    String attribute = null;
    // Text after '@' becomes the attribute name, and the character before '@' is dropped too: for
    // "Row/@id" the index is 4, the attribute is "id" and the path becomes "Row". Because the
    // index must be above zero, a leading '@' stays part of the path.
    int index = elementToRename.indexOf('@');
    if (index > 0) {
      attribute = elementToRename.substring(index + 1);
      elementToRename = elementToRename.substring(0, index - 1);
    }
    
    int currentIndex = 0;
      
    IXml element = xml.findElement(elementToRename);
    
    if (element == null) { 
      throw new WebAppRuntimeException(Messages.getString("TransformRenameHelper.bad_variable"));  
    }
    String elementName = element.getName();
    
    IXml parent = xml.findElement(elementToRename).getParentElement();
    
    // With no parent the found element is the root, so only the root is renamed, even when an
    // attribute was named.
    if (parent == null) {
      xml.setName(newElementName);
    }
    else {
      IXml parentParent = parent.getParentElement();
      List parentList = new ArrayList();
      
      if(parentParent == null) {
		  parentList.add(parent);
      }
      else {
      	parentList.addAll(parentParent.getChildren(parent.getName()));
      }
      
      for(Iterator iter = parentList.iterator(); iter.hasNext();) {
		  List childrenToRename = ((IXml)iter.next()).getChildren(elementName);
		  IXml current = null;
		  for(Iterator i = childrenToRename.iterator(); i.hasNext();) {
			  current = (IXml)i.next();
			  // In attribute mode newElementName becomes the attribute's name and the old value
			  // moves to it.
			  if (attribute != null) {
            	String value = current.getAttribute(attribute);
	            current.removeAttribute(attribute);
    	        current.setAttribute(newElementName, value);
    	      } else {
              current.setName(newElementName);
            }
      	  }
      }
    }
    
    // A blank target means the source variable is overwritten with the renamed copy.
    if (StringUtil.isEmpty(targetVariable)) {
      targetVariable = variable;
    }
    webAppAccess.getVariables().setXml(targetVariable, xml);
    
    return xml;
  }
  private String getXPath(String element, int index) {
    StringBuffer buffer = new StringBuffer(element);
    buffer.append("[");
    buffer.append(index);
    buffer.append("]");
    return buffer.toString();
  }
 }
