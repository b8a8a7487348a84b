/*
 * Builds a tree of page-automation data definitions (Leaf, Container, XmlVariableReference) from
 * an XML Schema read through the Xerces schema model. interpretCompleteSchema walks every root
 * element and then the schema's types, passing each name to interpretSchema, which wraps it in a
 * XercesWebAppSchemaRoot and hands it to interpretSchemaRoot. A type with no particles becomes a
 * single Leaf; any other becomes an XmlVariableReference whose model group is walked recursively
 * by buildElementsForModelGroup. Each element goes through completeElement, which uses the shared
 * elementNames map to keep names unique before attaching the element to its parent. The
 * builderCall, webApp, topReference and variable fields are read throughout, so they should be in
 * place before interpretation starts.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pageautomation.content.XmlDataSourceManager;
import com.valvatia.builders.webapp.pageautomation.content.XmlVariableReference;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.SchemaInterpreter;
import com.valvatia.xml.schema.Schema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;

public class XercesSchemaInterpreter 
  extends SchemaInterpreter
  implements IExemplar {
  public static final String FORCE_SEPARATE_LEAF_WHEN_REPEATED = "valvatia.pageautomation.force_separate_leaf_when_repeated";
  /**
   * Read once when the class loads; when true, a repeated element with a simple type gets a
   * wrapping Container and inner Leaf even if it has no attributes.
   */
  public static final boolean forceSeparateLeafWhenRepeated =
    BSConfig.getPropertyBoolean(FORCE_SEPARATE_LEAF_WHEN_REPEATED);

  /**
   * Receives the error messages raised during interpretation; it is also passed to every element
   * constructor and to the reserved-name check.
   */
  BuilderCall builderCall = null;
  WebApp webApp;
  /**
   * Parent container given to each root-level Leaf or XmlVariableReference.
   */
  Container topReference;
  /**
   * Inserted into the missing-type error message and handed to each XmlVariableReference.
   */
  String variable;

  /**
   * Both debug fields are set by the static block further down, from the debug.datapage property.
   */
  public static int debugDataPage;
  public static boolean debugEvenIfOnServer;    

  /**
   * Returns a map keyed by root element name, then by type name; roots that interpret to null are
   * left out, and any exception is rethrown wrapped.
   */
  public Map interpretCompleteSchema(Schema schema,String webAppSchemaPath) {
    Map validRoots = new HashMap();
    try {
      List roots = schema.getRootElements();
      Iterator iter = roots.iterator();
      
      // loop over root elements
      while (iter.hasNext()) {
        String rootName = (String) iter.next();
        // Resetting the map per root keeps name-uniqueness checks local to one root, so the same
        // element name under two roots never gets a prefixed name.
        elementNames = new HashMap();
        DataDefinitionElement ddRoot = 
          interpretSchema(schema,rootName,webAppSchemaPath);
        if (ddRoot != null)
          validRoots.put(rootName, ddRoot);
      }
      
      // now build XML structures for the schema's types

      boolean useAnonTypes = false;
      // The same interpretation is applied to the schema's types; because the map is keyed by
      // name, a type sharing a name with a root element replaces that root's entry.
      roots = schema.getTypes(false,useAnonTypes,null);
      iter = roots.iterator();
      while (iter.hasNext()) {
        String rootName = (String) iter.next();
        elementNames = new HashMap();
        DataDefinitionElement ddRoot = 
          interpretSchema(schema,rootName,webAppSchemaPath);
        if (ddRoot != null)
          validRoots.put(rootName, ddRoot);
      }
      return validRoots;
    } 
    catch (Exception e) {
      throw new WrappedException(e);
    }
  }

  /**
   * The xPath argument is the root element or type name from interpretCompleteSchema;
   * webAppSchemaPath is only passed through as a prefix for schema paths.
   */
  public DataDefinitionElement interpretSchema(Schema schema,String xPath,String webAppSchemaPath)
{
  XercesWebAppSchemaRoot wasr = new XercesWebAppSchemaRoot(webApp);
  wasr.setSchema(schema,xPath);
  
  return interpretSchemaRoot(wasr,webAppSchemaPath);
 }
 
 protected Element interpretSchemaRoot(XercesWebAppSchemaRoot schemaRoot,String webAppSchemaPath) {
  Element result = null;
  
  try {
    XSElementDeclaration component = schemaRoot.getComponent();
    
    XSTypeDefinition type = schemaRoot.getType();
    
    // A missing type is reported as an error and yields null, which interpretCompleteSchema skips
    // instead of adding to its map.
    if (type == null) {
      String msg = StringUtil.printf(
        Res.getString("XercesSchemaInterpreter.1"), variable);
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
      return null;
    }
    
    XSModelGroup group = XercesWebAppSchemaRoot.getModelGroup(type);
    
    String typeName = XercesWebAppSchemaRoot.getUsefulTypeName(type);
    // The element declaration's name wins when there is one; for a bare type the type name is used
    // as the root name.
    String rootName = typeName;
    if (component != null)
      rootName = component.getName();

    XSObjectList children = null;
    if (group != null) {
      children = group.getParticles();
    }
    // if there are no children, then we have a 
    //   single value (e.g. String) type.
    if (children == null || children.getLength() == 0){
      Leaf ref = new Leaf(webApp, 
                          builderCall, 
                          topReference, 
                          rootName, 
                          typeName);
      result = ref;
      // completeElement returns false when the name clash could not be resolved, and then no type
      // information is added; a missing type name defaults to string and the root leaf is made
      // optional.
      if (completeElement(topReference, ref, rootName, null, null)) {

        if (typeName == null)
          typeName = "string";
        addTypeInfoToLeaf(ref, typeName);
        ref.setMinOccurs(0);
      }
    }
    else {
      {
      
        XmlVariableReference variableReference = new XmlVariableReference(webApp,
                                               builderCall,
                                               topReference,
                                               rootName,
                                               typeName,
                                               schemaRoot.getSchemaPath(),
                                               variable);
        result = variableReference;
        if (completeElement(topReference, variableReference, rootName, null, null)) {
          variableReference.putProperty("DataSourceManager", new XmlDataSourceManager());
          XSObjectList attributes = XercesWebAppSchemaRoot.getAttributes(type);
          addAttributes(variableReference, attributes);

          // The root's schema path is prefixed with webAppSchemaPath when that is non-empty, so
          // "orders" and "app" give "app/orders"; with no root path the prefix alone is used.
          String spath = schemaRoot.getSchemaPath();
          if (webAppSchemaPath != null && webAppSchemaPath.length()>0) {
            if (spath == null)
              spath = webAppSchemaPath;
            else
      	      spath = StringUtil.strcat(webAppSchemaPath, "/", spath); 
          }
          // The walk starts at depth 0 under the variable reference, with its attributes already
          // added as leaves.
          buildElementsForModelGroup(variableReference, group, spath, 0);
        }
      }
    }
  } catch(Exception e) {
    e.printStackTrace();
    throw new WrappedException(e);
  } 
  return result;
  
}

  /**
   * Turns each particle of the group into elements under the container; depth rises for every
   * nested group and nested complex element, so a recursive type stops at the limit below.
   */
  private void buildElementsForModelGroup(Container container,
                                          XSModelGroup group,
                                          String schemaPath,
                                          int depth) {
      
    // Past 40 levels an error is reported and this branch of the tree is left unfinished; earlier
    // siblings stay built.
    if (depth > 40) {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Res.getString("recursion_error"));
      return;
    }

    if (group == null)
      return;
      
    XSObjectList children = null;
    if (group != null)
      children = group.getParticles();

    for (int i = 0; i < children.getLength(); i++) {
      Element element = null;
      XSParticle child = (XSParticle) children.item(i);
      XSTerm term = child.getTerm();
      if (term.getType() == XSConstants.MODEL_GROUP) {
        // Depth is raised by one for the nested group only, so later siblings in this loop keep
        // the current depth.
        buildElementsForModelGroup(container, (XSModelGroup) term, schemaPath, depth + 1);
        continue;
      }

      // Terms that are neither a nested group nor an element declaration (wildcards) create no
      // element.
      if (term.getType() != XSConstants.ELEMENT_DECLARATION)
        continue;
      else {
        boolean isAnyType = false;

        XSElementDeclaration comp = (XSElementDeclaration) term;
      
        XSTypeDefinition type = comp.getTypeDefinition();
        String name = comp.getName();
        String usefulTypeName;
        int max;
        {
          usefulTypeName = XercesWebAppSchemaRoot.getUsefulTypeName(type);
          max = child.getMaxOccurs();
          // A max of -1 is turned into 10, so such a particle counts as repeated and later gets
          // maxOccurs 10.
          if (max == -1) max = 10;
          boolean isRepeated = (max > 1);

          // anyType content is handled as a plain string leaf: it is never wrapped in a container
          // and its model group is never walked.
          if ("anyType".equals(usefulTypeName)) {
            usefulTypeName = "string";
            isAnyType = true;
          }

      	  String tSchemaPath = StringUtil.strcat(schemaPath, "/", name); 
          //  for an element with attributes, or a repeated simple element when
          //  configured to force it, a container is created for the minOccurs &
          //  maxOccurs, and an inner leaf is defined to hold the value

          XSObjectList attributes = XercesWebAppSchemaRoot.getAttributes(type);
          XSModelGroup subGroup = XercesWebAppSchemaRoot.getModelGroup(type);
          if (subGroup == null || isAnyType) {
                
            Leaf leaf = null;

            if (!isAnyType 
                && (attributes != null || (forceSeparateLeafWhenRepeated && isRepeated))) {

              String containerTypeName = usefulTypeName;
              // string, dateTime, date and time leave the container untyped; any other type stays
              // on the container and the inner leaf gets a suffixed type, so "decimal" gives
              // container type "decimal" and leaf type "decimal_string".
              if (containerTypeName != null 
                  && (containerTypeName.equals("string") 
                   || containerTypeName.equals("dateTime") 
                   || containerTypeName.equals("date") 
                   || containerTypeName.equals("time")))
                containerTypeName = null;  // For simple types, no type name on container
              else {
                // other types get a "_string" suffix for the inner leaf
                usefulTypeName += "_" + "string";
              }
      
              Container sub = new Container(webApp,
                                                 builderCall,
                                                 container,
                                                 name,
                                                 containerTypeName,
                                                 tSchemaPath);
              element = sub;
              // The container's data source extension is its own name, while the inner leaf, named
              // name_string but labelled name, has none.
              if (completeElement(container, element, name, name, null)) {
                addAttributes(sub, attributes);
    
                String leafName = name + "_" + "string";
    
                leaf = new Leaf(webApp,
                                       builderCall,
                                       sub,
                                       leafName,
                                       usefulTypeName);
                // The result is not checked here: the label and type are set on the inner leaf
                // whether or not it was registered.
                completeElement(sub, leaf, leafName, null, null);
          
                leaf.setLabel(name);
                addTypeInfoToLeaf(leaf, usefulTypeName);
              }
            }
            else {
              leaf = new Leaf(webApp,
                              builderCall,
                              container,
                              name,
                              usefulTypeName);
              element = leaf;
              if (completeElement(container, element, name, name, null)) {
                addTypeInfoToLeaf(leaf, usefulTypeName);
              }
            }
            // Enumeration values reach the leaf in both the wrapped and the direct case; leaf
            // stays null when the wrapping container was rejected, and then nothing is set.
            List enumValues = XercesWebAppSchemaRoot.getEnumerationValues(type);
            if (leaf != null && enumValues != null && enumValues.size()!=0)
              leaf.setEnumerationValues(enumValues);
          }
          else {
            Container sub = new Container(webApp,
                                          builderCall,
                                          container,
                                          name,
                                          usefulTypeName,
                                          tSchemaPath);
            element = sub;
            if (completeElement(container, element, name, name, null)) {
              addAttributes(sub, attributes);
              // The nested walk uses this element's own schema path, so paths grow one name per
              // level, such as "orders/order/item".
              buildElementsForModelGroup(sub, subGroup, tSchemaPath, depth + 1);
            }
          }
        }

        // element is set before completeElement runs, so occurrence limits are applied even to an
        // element rejected as a duplicate; a nillable element with minOccurs 1 gets 0.
        if (element != null) {
          int min = child.getMinOccurs();
          if (min > 0 && comp.getNillable())
            min = 0;
          element.setMinOccurs(min);
          element.setMaxOccurs(max);
        }
      }
    }
  }

  private void addAttributes(Container container, XSObjectList attributes) {
    
    if (attributes != null) {
      for(int i=0; i < attributes.getLength(); ++i) {
        XSAttributeUse attr = (XSAttributeUse) attributes.item(i);
        boolean required = attr.getRequired();
        XSAttributeDeclaration attrDeclaration = attr.getAttrDeclaration();
        String attrName = attrDeclaration.getName();
        
        Leaf attrLeaf = new Leaf(webApp, 
                               builderCall, 
                               container, 
                               attrName, 
                               "string");
        completeElement(container, attrLeaf, attrName, "@"+attrName, null);
        addTypeInfoToLeaf(attrLeaf, "string");
        attrLeaf.setMinOccurs(required ? 1 : 0);
        attrLeaf.setMaxOccurs(1);
      }
    }
  }

  /**
   * Maps each unique (possibly prefixed) name to its element for the root being interpreted.
   */
  protected Map elementNames = new HashMap();
  static {
    // Values of 10 or more also turn on debugEvenIfOnServer, and the remainder is the level, so 12
    // gives level 2 with debugEvenIfOnServer true.
    debugDataPage = BSConfig.getPropertyInt("debug.datapage",0);
    
    if (debugDataPage >= 10) {
      debugDataPage -= 10;
      debugEvenIfOnServer = true;
    } else
      debugEvenIfOnServer = false;
  }

  // make sure names are unique!
  // on a clash, the name is prefixed with the names of the
  //   enclosing containers until it is unique
  // if no unique name can be found, the existing element
  //   is marked as repeated and the new one is not added
  protected boolean completeElement(Container container, 
                                    Element element, 
                                    String name, 
                                    String dataSourceExtension,
                                    IXml node) {
    boolean result = true;
    if (element != null) {
      element.setDataSourceExtension(dataSourceExtension);

      name = checkReservedName(name);
      // The element keeps the reserved-checked name, not the prefixed one built below; only the
      // map key carries the prefixes.
      element.setName(name);
      Container parent = container;
      Element child = (Element) elementNames.get(name);
      // For "id" under container "order" under "root": "id" clashes, then "order_id" is tried,
      // then "root_order_id"; the loop ends when a free name is found or the parents run out.
      while (child != null && parent != null) {
        name = StringUtil.strcat(parent.getName(), "_", name);
        child = (Element) elementNames.get(name);
        parent = parent.getParent();
      }

      // Only a uniquely named element is added to its container; a top-level element with a null
      // container is just recorded.
      if (child == null) {
        elementNames.put(name, element);
        if (container != null)
          container.addChild(element);
      }
      else {
        // mark the existing element as repeated
        child.setMaxOccurs(10);
        // False tells callers the new element was not attached, so they skip its attributes,
        // children and type information.
        result = false;
      }
    } 
    return result;
  }

  /**
   * Reserved names are resolved by DataPageBuilder, which also gets builderCall.
   */
  public String checkReservedName(String name) {
    return DataPageBuilder.checkReservedName(name, builderCall);
  }

  /**
   * Overridable point for setting a leaf's type; here it only stores the type name.
   */
  protected void addTypeInfoToLeaf(Leaf leaf, String type) {
    leaf.setType(type);
  }
  
  public static void main(String[] args) {
    
  }
  
  public BuilderCall getBuilderCall() {
    return builderCall;
  }

  public WebApp getWebApp() {
  return webApp;
}

public void setBuilderCall(BuilderCall call) {
  builderCall = call;
}

public void setWebApp(WebApp app) {
  webApp = app;
}

/**
 * The parent is cast to Container, so a parent of any other DataDefinitionContainer type causes a
 * ClassCastException.
 */
public DataDefinitionContainer createContainer(WebApp webApp, BuilderCall builderCall, DataDefinitionContainer parent, String name, String type, String schemaPath) {
  return new Container(webApp, builderCall, (Container) parent, name, type, schemaPath);
}

/**
 * Same cast of the parent to Container as in createContainer.
 */
public DataDefinitionLeaf createLeaf(WebApp webApp, BuilderCall builderCall, DataDefinitionContainer parent, String name, String type) {
  return new Leaf(webApp, builderCall, (Container) parent, name, type);
}



  /**
   * The new interpreter starts with none of this one's builderCall, webApp, topReference, variable
   * or recorded names.
   */
  public Object newInstance() {
    return new XercesSchemaInterpreter();
  }
}
