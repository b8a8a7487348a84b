/*
 * Resolves a schema reference, given either as a web app variable or as a schema path string, to a
 * Xerces XSModel. It then finds either a named top-level type definition or an element declaration
 * reached by a slash-separated path. selectSchema feeds setSchemaPath, which feeds setSchema,
 * which falls back to getComponentByPath. The fields xsModel, type and component hold the result
 * of the last selection, so the getters report whatever the latest call left there. A missing
 * variable only records an error message, while an unknown schema path or a failed lookup throws
 * PageAutomationException. Static helpers read a type's model group, attributes and enumeration
 * values.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.WebAppSchema;
import com.valvatia.xml.schema.Schema;
import com.valvatia.xml.schema.SchemaPath;

import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSMultiValueFacet;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;

/**
 * One instance can be re-pointed at another schema, since each setSchema call replaces the model
 * and clears the previous type and component.
 */
public class XercesWebAppSchemaRoot {
  /**
   * Element declaration reached by the path; it stays null when the path named a top-level type or
   * matched nothing.
   */
  protected XSElementDeclaration component;

  public XSElementDeclaration getComponent() {
    return component;
  }
  protected XSModel xsModel = null;
  /**
   * Either the matched top-level type, or the type definition of the found component.
   */
  protected XSTypeDefinition type;
  protected WebApp webApp;
  /**
   * Holds the input exactly as given, including any "/path" suffix that setSchemaPath later splits
   * off.
   */
  protected String schemaPath;

  public XSModel getModel() {
    return xsModel;
  }
  public XSTypeDefinition getType() {
    return type;
  }
  public String getSchemaPath() {
    return schemaPath;
  }
  /**
   * Set only by selectSchema on a missing variable or empty schema path; a later successful
   * selection does not clear it.
   */
  protected String errorMessage = null;

  public String getErrorMessage() {
    return errorMessage;
  }
  protected void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  /** Creates a new instance of XercesWebAppSchemaRoot */
  public XercesWebAppSchemaRoot(WebApp webApp, String schemaSource) throws PageAutomationException {
    this.webApp = webApp;
    selectSchema(schemaSource);
  }
  /**
   * Leaves the model, type and component unset until selectSchema, setSchemaPath or setSchema is
   * called.
   */
  public XercesWebAppSchemaRoot(WebApp webApp) throws PageAutomationException {
    this.webApp = webApp;
  }
  /**
   * Example: "${Variables/Order/Line}" is cleaned to "Order/Line", so the variable is "Order" and
   * the inset is "Line". On failure the method returns early with the model untouched, so callers
   * must check getErrorMessage.
   */
  public void selectSchema(String source) throws PageAutomationException {
    source = cleanUpSchemaSource(source);

    String inset = null;
    int pos = source.indexOf('/');
    if (pos != -1) {
      inset = source.substring(pos + 1);
      source = source.substring(0, pos);
    }

    String varName = source;
    Variable tv = webApp.getVariable(varName);
    String msg;
    if (tv == null) {
      msg = StringUtil.printf(Res.getString("XercesWebAppSchemaRoot.1"), varName);
      setErrorMessage(msg);
      return;
    }

    String schemainput = tv.getSchemaPath();
    if (schemainput == null || schemainput.length() == 0) {
      msg = StringUtil.printf(Res.getString("XercesWebAppSchemaRoot.0"), varName);
      setErrorMessage(msg);
      return;
    }

    // The variable's schema path may carry its own "/xPath" part; the inset is merged with it in
    // setSchema.
    setSchemaPath(schemainput, inset);
  }
  public void setSchemaPath(String schemaInput) {
    setSchemaPath(schemaInput, null);
  }
  /**
   * The input is split only when "/" appears after position 0. A leading "/" keeps the whole
   * string as the schema input, and xPath stays null.
   */
  private void setSchemaPath(String schemainput, String inset) {
    schemaPath = schemainput;
    String xPath = null;

    int idx = schemainput.indexOf("/");
    if (idx > 0) {
      xPath = schemainput.substring(idx + 1);
      schemainput = schemainput.substring(0, idx);
    }

    // Unlike selectSchema, an unresolvable schema path throws instead of recording an error
    // message.
    SchemaPath sp = WebAppSchema.getSchemaPath(schemainput, webApp);
    String msg;
    if (sp == null) {
      msg = StringUtil.printf(Res.getString("XercesWebAppSchemaRoot.2"), schemainput);
      throw new PageAutomationException(msg);
    }

    Schema schema = null;
    try {
      schema = WebAppSchema.getSchema(sp, webApp);
    } catch (Exception e) {
      throw new PageAutomationException(e, Res.getString("WebAppSchemaRoot.Could_not_get_the_schema_from_the_schema_paths___8") + sp.getPath());
    }

    setSchema(schema, xPath, inset);

  }
  public void setSchema(Schema schema, String xPath) {
    setSchema(schema, xPath, null);
  }
  /**
   * xsModel is assigned before the lookup, so it stays set even if the lookup then throws, while
   * type and component remain null.
   */
  private void setSchema(Schema schema, String xPath, String inset) {
    xsModel = schema.getXSModel();
    type = null;
    component = null;

    try {
      // If both xPath and inset are null, the path becomes empty and resolution finds whatever a
      // blank name matches.
      if (xPath == null) {
        if (inset != null) {
          xPath = inset;
        } else {
          xPath = "";
        }
      } else {
        // We have an xPath.
        if (inset != null) {
          // The inset replaces the xPath only when it equals it or starts with it and a "/". With xPath "Order" and inset "Order/Line", the
          // result is "Order/Line" and the prefix is not doubled. With inset "Line", the result is
          // "Order/Line" by joining.
          if (inset.equals(xPath) || inset.startsWith(xPath + "/")) {
            xPath = inset;
          } else {
            xPath = StringUtil.strcat(xPath, "/", inset);
          }
        }
      } 

      // At this point we have a complete xPath.  A path without a "/" may name a top-level TypeDefinition.
      if (xPath.indexOf('/') == -1) {
        XSNamedMap map = xsModel.getComponents(XSConstants.TYPE_DEFINITION);
        for (int i = 0; i < map.getLength(); i++) {
          XSObject child = map.item(i);
          String namespace = child.getNamespace();
          if (xPath.equals(child.getName()) &&  // Matches
              namespace != null && !namespace.startsWith("http://www.w3.org")) {  // Is not a built in type
            type = (XSTypeDefinition) child;
          }
        }
      } 
      // Reached when the path contains "/" or names no top-level type; a path like "Order/Line" is
      // always resolved through element declarations.
      if (type == null) {
        component = getComponentByPath(xPath);
        if (component != null) {
          type = component.getTypeDefinition();
        }
      }

    } catch (PageAutomationException pax) {
      throw pax;
    } catch (Exception ex) {
      String msg = StringUtil.printf(Res.getString("WebAppSchemaRoot.Could_not_find_component__11"), xPath);
      throw new PageAutomationException(ex, msg);
    }
  }

  /**
   * Debug dump to standard output of every top-level element, with its attributes, child particles
   * or enumeration facets. Each iteration overwrites the type field, which leaves the last
   * element's type in place afterwards.
   */
  protected void test() {
    System.out.println("\n\nelements");
    XSNamedMap components = xsModel.getComponents(XSConstants.ELEMENT_DECLARATION);
    for (int i = 0; i < components.getLength(); i++) {
      XSObject child = components.item(i);
      System.out.println("child = " + child);
      System.out.println("child.getName() = " + child.getName());
      System.out.println("child.getClass().getName() = " + child.getClass().getName());
      XSElementDeclaration ed = (XSElementDeclaration) child;
      type = ed.getTypeDefinition();
      System.out.println("type = " + type);
      System.out.println("type.getName() = " + type.getName());
      System.out.println("type.getClass().getName() = " + type.getClass().getName());
      System.out.println("type.getType() = " + type.getType());
      if (type instanceof XSComplexTypeDefinition) {
        XSComplexTypeDefinition ctd = (XSComplexTypeDefinition) type;
        XSObjectList attributes = ctd.getAttributeUses();
        for (int k = 0; k < attributes.getLength(); k++) {
          XSAttributeUse attr = (XSAttributeUse) attributes.item(k);
          System.out.println("attr.getName() = " + attr.getName());
          System.out.println("attr.getRequired() = " + attr.getRequired());
          XSAttributeDeclaration attrDeclaration = attr.getAttrDeclaration();
          System.out.println("attrDeclaration.getName() = " + attrDeclaration.getName());
        }

        XSParticle particle = ctd.getParticle();
        showInfo("particle", particle);
        if (particle != null) {
          XSTerm term = particle.getTerm();
          System.out.println("term = " + term);
          System.out.println("term.getClass().getName() = " + term.getClass().getName());
          if (term instanceof XSModelGroup) {
            XSModelGroup modelGroup = (XSModelGroup) term;
            XSObjectList children = modelGroup.getParticles();
            for (int j = 0; j < children.getLength(); j++) {
              System.out.println("----");
              XSParticle ch = (XSParticle) children.item(j);
              System.out.println("ch = " + ch);
              System.out.println("ch.getClass().getName() = " + ch.getClass().getName());
              System.out.println("ch.getType() = " + ch.getType());

              XSTerm chTerm = ch.getTerm();
              System.out.println("chTerm = " + chTerm);
              System.out.println("chTerm.getType() = " + chTerm.getType());
              System.out.println("chTerm.getClass().getName() = " + chTerm.getClass().getName());

              if (chTerm instanceof XSElementDeclaration) {
                XSElementDeclaration comp = (XSElementDeclaration) chTerm;
                System.out.println("comp.getConstraintValue() = " + comp.getConstraintValue());
                System.out.println("comp.getIdentityConstraints() = " + comp.getIdentityConstraints());
                XSTypeDefinition type = comp.getTypeDefinition();
                System.out.println("type.getClass().getName() = " + type.getClass().getName());
              }
              else {
                System.out.println("Wasn't an XSElementDecl");
              }

            }
          }
        }


      } else if (type instanceof XSSimpleTypeDefinition) {
          XSSimpleTypeDefinition std = (XSSimpleTypeDefinition) type;
          XSObjectList mvfs = std.getMultiValueFacets();
          for (int j = 0; j < mvfs.getLength(); j++) {
            XSMultiValueFacet facet = (XSMultiValueFacet) mvfs.item(j);
            System.out.println("facet = " + facet);
            System.out.println("facet.getName() = " + facet.getName());
            System.out.println("facet.getClass().getName() = " + facet.getClass().getName());
            System.out.println("facet.getType() = " + facet.getType());
            StringList values = facet.getLexicalFacetValues();
             
            for (int k = 0; k < values.getLength(); k++) {
              String value = values.item(k);
              System.out.println("value = " + value);
            }
          }       
      }
      System.out.println("\n\n");
    }

  }


  private void showInfo(String type, Object obj) {
    System.out.println(type + " = " + obj);
    if (obj != null) {
      System.out.println(type + ".getClass().getName() = " + obj.getClass().getName());
    }
  }

  /**
   * Resolves the first path segment against top-level element declarations, then descends with the
   * remainder. With "Order/Line/Qty", "Order" is matched here and "Line/Qty" is handed to the
   * static overload. If several top-level elements share the name, the last one wins; if none
   * match, the result is null.
   */
  protected XSElementDeclaration getComponentByPath(String path) {
    XSElementDeclaration result = null;
    String continuation = null;

    int index = path.indexOf('/');

    if (index != -1) {
      continuation = path.substring(index + 1);
      path = path.substring(0, index);
    }

    XSNamedMap components = xsModel.getComponents(XSConstants.ELEMENT_DECLARATION);

    for (int i = 0; i < components.getLength(); i++) {
      XSElementDeclaration ed = (XSElementDeclaration) components.item(i);
      if (path.equals(ed.getName())) {
        result = getComponentByPath(ed, continuation);
      }
    }
    return result;
  }

  /**
   * Descends one segment per call, looking only at the particles directly inside the parent's top
   * model group, so elements inside nested groups are not found. A segment with no match leaves
   * the result as the parent: with "Order" and "Missing/Qty", the Order declaration itself comes
   * back rather than null.
   */
  protected static XSElementDeclaration getComponentByPath(XSElementDeclaration parent, String path) {
    XSElementDeclaration result = parent;

    if (path == null || path.length() == 0) {
      return result;
    }

    String continuation = null;
    int index = path.indexOf('/');
    if (index != -1) {
      continuation = path.substring(index + 1);
      path = path.substring(0, index);
    }
    XSTypeDefinition pType = parent.getTypeDefinition();
    if (pType instanceof XSComplexTypeDefinition) {
      XSParticle particle = ((XSComplexTypeDefinition) pType).getParticle();
      // The particle can be null, for example for a complex type with simple or empty content;
      // then no child can match.
      XSTerm term = particle == null ? null : particle.getTerm();
      if (term instanceof XSModelGroup) {
        XSModelGroup modelGroup = (XSModelGroup) term;
        XSObjectList children = modelGroup.getParticles();
        for (int i = 0; i < children.getLength(); i++) {
          XSParticle child = (XSParticle) children.item(i);
          // The element declaration is the particle's term
          XSTerm childTerm = child.getTerm();
          if (childTerm instanceof XSElementDeclaration && path.equals(childTerm.getName())) {
           result = getComponentByPath((XSElementDeclaration) childTerm, continuation);
          }
        }
      }
    }
    return result;
  }
  /**
   * Prefers the element name, falling back to the type name when the path resolved to a top-level
   * type; it is null before any successful selection.
   */
  public String getName() {
    String result = null;
    if (component != null) {
      result = component.getName();
    } else if (type != null) {
      result = type.getName();
    }
    return result;
  }
  /**
   * Strips "${" and the final character, whatever it is. "${Variables/Order}" becomes
   * "Variables/Order", and dropping the 10-character "Variables/" prefix then leaves "Order".
   */
  public static String cleanUpSchemaSource(String source) {
    if (source.startsWith("${")) {
      source = source.substring(2, source.length() - 1);
    }
    if (source.startsWith("Variables/")) {
      source = source.substring(10);
    }
    return source;
  }

  public static String getUsefulTypeName(XSElementDeclaration comp) {
    return getUsefulTypeName(comp.getTypeDefinition());
  }

  /**
   * For an anonymous type, the method walks up the base types until it reaches one with a
   * non-empty name. A type derived only from anyType gives null. If the chain ends first, the last
   * name seen, null or empty, is returned.
   */
  public static String getUsefulTypeName(XSTypeDefinition base) {
    String result = base.getName();
    if (result == null) {
      // Anonymous type - get the parents name
      do {
        base = base.getBaseType();
        if (base == null) break;
        result = base.getName();
      } while (result == null || result.length() == 0);
      if ("anyType".equals(result)) {
        result = null;
      }
    }
    return result;
  }
  /**
   * Returns null instead of an empty group, so callers can treat null as "no child elements";
   * simple types also give null.
   */
  public static XSModelGroup getModelGroup(XSTypeDefinition type) {
    XSModelGroup group = null;
    if (type instanceof XSComplexTypeDefinition) {
      XSComplexTypeDefinition ctd = (XSComplexTypeDefinition) type;
      XSParticle particle = ctd.getParticle();
      if (particle != null) {
        XSTerm term = particle.getTerm();
        if (term instanceof XSModelGroup) {
          group = (XSModelGroup) term;
          if (group.getParticles().getLength() == 0) {
            group = null;
          }
        }
      }
    }
    return group;
  }
  /**
   * Returns null both for simple types and for complex types without attribute uses, never an
   * empty list.
   */
  public static XSObjectList getAttributes(XSTypeDefinition type) {
    XSObjectList result = null;
    if (type instanceof XSComplexTypeDefinition) {
      XSComplexTypeDefinition ctd = (XSComplexTypeDefinition) type;
      result = ctd.getAttributeUses();
      if (result.getLength() == 0) {
        result = null;
      }
    }
    return result;
  }
  /**
   * Returns null when the type has no multi-value facets, but an empty list when it has such
   * facets and none of them are enumerations.
   */
  public static List getEnumerationValues(XSTypeDefinition type) {
    List result = null;
    if (type instanceof XSSimpleTypeDefinition) {
      XSSimpleTypeDefinition std = (XSSimpleTypeDefinition) type;
      XSObjectList mvfs = std.getMultiValueFacets();
      if (mvfs != null && mvfs.getLength() > 0) {
        // There are multivalue facets - see if any are enumerations
        result = new ArrayList();
        for (int j = 0; j < mvfs.getLength(); j++) {
          XSMultiValueFacet facet = (XSMultiValueFacet) mvfs.item(j);
          if (facet.getFacetKind() == XSSimpleTypeDefinition.FACET_ENUMERATION) {
            StringList values = facet.getLexicalFacetValues();
            for (int k = 0; k < values.getLength(); k++) {
              String value = values.item(k);
              result.add(value);
            }
          }
        }
      }
    }
    return result;
  }

}
