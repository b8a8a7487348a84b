/*
 * Handles data sources that are Java beans, with paths joined by "." and object loop variables. It
 * generates save code for a bean container: the code fetches the bean, or iterates a bean
 * collection, from variables and places the children's setter code inside. It also builds the
 * ${Java/...} expressions that pages use to read values. Leaves read through
 * webAppAccess.callMethod, while nested bean references read through variable lookups or property
 * access on the parent bean.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.util.ReferenceGenerator;

public class BeanDataSourceManager extends WebAppDataSourceManager
{
  public BeanDataSourceManager()
  {
    // These override the base defaults of "/" and OBJECT_TYPE_XML.
    setDataSourceSeparator( "." );
    setLoopVarType( OBJECT_TYPE_OBJECT );
  }


  /**
   * Returns false and emits nothing when the children produce no code. The children write setter
   * calls against the local variable elemName, whose first character is lowercased; for example,
   * container "Item" gives "item". A collection is emitted as a loop over
   * variables.getObject(varName). A single bean is fetched, and the generated code throws
   * IllegalArgumentException if that bean is null.
   */
  protected boolean addDataSaveCodeForNormalContainer( Container container,
                                                       CodeGenerationContext context,
                                                       String dataRootName,
                                                       String requestInputsSuffix )
  {
    boolean result = false;
    String varName = container.getDataSourceString();

    String elemName = container.getName();
    elemName = StringUtil.lcFirstChar( elemName );
    if (container.isRepeated())
    {
      // For a repeated container the suffix handed to the children is the name of a generated
      // local such as "item_Suffix", not a literal value; the collection loop below declares it.
      requestInputsSuffix = elemName + "_Suffix";
    }
    // Children receive elemName as the data root, so BeanLeaf.addAssignmentCode emits calls like
    // item.setTotal(...).
    String childrenCode = container.getChildrenDataSaveCode( context, elemName, requestInputsSuffix, true );
    if (childrenCode != null)
    {
      StringBuffer buffer = context.getBuffer();
      BeanReference beanRef = (BeanReference)container;
      String classname = beanRef.getClassname();
      if (beanRef.isCollection())
      {
        buffer.append( "\n    java.util.Collection " ).append(elemName).append("Coll = (java.util.Collection)variables.getObject(\"").append(varName).append("\");\n" );
        buffer.append( "    java.util.Iterator ").append(elemName).append("Iter = ").append(elemName).append("Coll.iterator();\n" );
        buffer.append( "    int ").append(elemName).append("Index = 1;\n" );
        buffer.append( "    while (").append(elemName).append("Iter.hasNext()) {\n        " );
        buffer.append( classname ).append(" ").append(elemName).append(" = (").append(classname).append(")").append(elemName).append("Iter.next();\n" );
        // The index starts at 1, so the first row's suffix is "_1", the second "_2", and so on.
        buffer.append( "        String ").append(elemName).append("_Suffix = \"_\" + ").append(elemName).append("Index++;\n" );
        // Indenting twice places the children's code inside the while body.
        childrenCode = context.indent( childrenCode );
        childrenCode = context.indent( childrenCode );
        buffer.append( childrenCode );
        buffer.append( "}\n" );
      }
      else
      {
        buffer.append( "\n    ");
        buffer.append( classname );
        buffer.append( " ").append(elemName).append(" = (").append(classname).append(")variables.getObject(\"");
        buffer.append( varName );
        buffer.append( "\");\n");

        buffer.append( "    if (" ).append(elemName).append(" == null)\n    {\n" );
        buffer.append( "        throw new IllegalArgumentException(\"target object in variable ").append(varName).append(" (class=").append(classname ).append(") is null\");\n" );
        buffer.append( "    }\n" );
        childrenCode = context.indent( childrenCode );
        buffer.append( childrenCode );
      }
      result = true;
    }
    return result;
  }

  /**
   * Adds a BeanReference case ahead of the standard path used by the base class.
   */
  public String getAppliedDataSourceString( Element element )
  {
    String result = null;
    if (element instanceof Leaf)
    {
      result = getLeafAppliedDataSourceString((Leaf)element);
    }
    else if (element instanceof BeanReference)
    {
        result = getBeanRefAppliedDataSourceString((BeanReference)element);
    }
    else
    {
      result = getStandardAppliedDataSourceString( element );
    }
    return result;
  }

  /**
   * A string s accepted by startsWithLegalRefType becomes "${" + s + "()}"; any other string, and
   * null, is returned unchanged.
   */
  protected String getStandardAppliedDataSourceString( Element element )
  {
    String result = element.getDataSourceString();
    if (result != null && ReferenceGenerator.startsWithLegalRefType( result ))
    {
      result = StringUtil.strcat( "${", result, "()}" );
    }
    return result;
  }
  public String getBeanRefAppliedDataSourceString(  BeanReference beanRef )
  {
    String res=null;

    
   // With an override, the standard string is used. For a repeated reference it is cut at its last
   // "/", and the 12-character "${Variables/" prefix and the trailing "}" are removed:
   // "${Variables/order/items()}" becomes "${Variables/order}", then "order". Collections are then
   // wrapped as a Java lookup of that variable.
   if(beanRef.dataSourceOverride != null){
    
        res= getStandardAppliedDataSourceString(beanRef );

        if(beanRef.isRepeated()){
            if(res.indexOf("/")>0)
                 res= res.substring(0,res.lastIndexOf("/"))+"}";
            // strip the leading '${Variables/' and the trailing '}'
            if(res.startsWith("${Variables/"))
                 res=res.substring(12, res.length()-1);
                 
            
            if( beanRef.isCollection() ){
                // collections are looked up directly from the variables
                res=StringUtil.strcat("${Java/(webAppAccess.getVariables().getObject(\"",res,"\"))}");
            }
        }
    }
    else{ 
        // no data source override: access the property on the parent bean
        String parentExpr = beanRef.getParent().getAppliedDataSourceString();
        // Without an override, the expression reads a property on the parent bean, as in
        // ${Java/((ParentClass)webAppAccess.getVariables().getObject("<parentExpr>")).<extension>};
        // the parent must be a BeanReference.
        res=StringUtil.strcat("${Java/((",((BeanReference)beanRef.getParent()).getClassname(),")webAppAccess.getVariables().getObject(\"",
        parentExpr,"\")).",beanRef.getDataSourceExtension(),"}");
    }
   
   return res;
  }

  /**
   * The attribute is the BeanAttrName property if set, otherwise the part of the leaf name after
   * the first "__"; for example, "Order__total" gives "total". The leaf must be a BeanLeaf because
   * of the cast. The result may be wrapped by a formatter and is always wrapped in ${Java/...}.
   */
  protected String getLeafAppliedDataSourceString( Leaf leaf )
  {
    Container parent = leaf.getParent();
    String webappJSPMethod = ((BeanLeaf)leaf).getWebappJSPMethod();
    String attr = leaf.getStringProperty( "BeanAttrName", null );
    if (attr == null)
    {
      // not explicitly set; use the part of the name after '__'
      attr = leaf.getName();
      int pos = attr.indexOf( "__" );
      if (pos != -1)
      {
        attr = attr.substring( pos + 2 );
      }
    }
    String s = null;
    if (parent.isRepeated())
    {

      // For a repeated parent the object is the variable named by RepeatedRegionLoopVariable; if
      // that property is unset, the variable name is empty.
      String p = parent.getStringProperty( "RepeatedRegionLoopVariable", "" );
      p = StringUtil.strcat( "webAppAccess.getVariables().getObject(\"", p, "\")" );

      // call method with that variable
      s = StringUtil.strcat( "webAppAccess.callMethod(\"",
                             webappJSPMethod,
                             "\", ",
                             p,
                             ", \"",
                             attr,
                             "\")" );
    }
    else
    {
      String parentExpr = parent.getAppliedDataSourceString();
      String varExpr = null;
      if (parentExpr.startsWith("${Java/"))
      {
        // Removes the 7-character "${Java/" prefix and the closing brace so the parent's
        // expression can be nested; "${Java/X}" gives "X".
        varExpr = parentExpr.substring( 7, parentExpr.length() - 1 );
      }
      else
      {
        varExpr = StringUtil.strcat( "webAppAccess.", 
                                     "getVariables().getObject(\"",
                                     parentExpr,
                                     "\")" );
      }
      s = StringUtil.strcat( "webAppAccess.callMethod(\"",
                             webappJSPMethod,
                             "\", ",
                             varExpr,
                             ",\"" ,
                             attr,
                             "\")" );
    }
    // Wraps the call's string value with the format method of the formatter stored in
    // formatterVariable, passing formatExpr.
    if (leaf.formatExpr != null) {
        s=StringUtil.strcat(
                        "((com.valvatia.methods.IInputFieldFormatter)webAppAccess.getVariables().getObject(\"",
                        leaf.formatterVariable,
                        "\")).format(JSPSupport.stringValue(",
                        s, 
                        ", false), ",
                        leaf.formatExpr,
                        ")" );
    }
    s = StringUtil.strcat( "${Java/", s, "}" );
    return s;
  }
}
