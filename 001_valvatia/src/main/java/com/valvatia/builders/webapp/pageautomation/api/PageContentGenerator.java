/*
 * Wraps a builder call's inputs for the page content generator in typed accessors. Each getter
 * reads one named input from builderInputs with a null default. Each setter writes that input back
 * through setStringInput or setXmlInput. The constructor passes the builder definition id to the
 * base class and declares no required inputs, so any getter may return null. BuilderStaticValues
 * repeats the input names as constants and lists the allowed values for the selector-style inputs.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class PageContentGenerator extends BaseBuilderAPI 
{
	// Name
	// type - string
	// required? no


  public String getName()
  {
    // Passing null as the default means an unset Name comes back as null rather than an empty
    // string.
    return builderInputs.getString( "Name", null );
  }
  public void setName( String x )
  {
    setStringInput( "Name", x);
  }
  // FieldSelector
  // type - string
  // required? no
  // possible values - Name, Type, Both


  public String  getFieldSelector()
  {
    // Nothing here checks the result against the FSVAL_ constants: whatever string
    // setFieldSelector stored is returned as is, or null if it was never set.
    return builderInputs.getString( "FieldSelector", null );
  }

  public void setFieldSelector( String x)
  {
    setStringInput( "FieldSelector", x);
  }


  // Fields
  // type - xml
  // required? no

  public IXml  getFields()
  {
    // XML inputs use getXml and setXmlInput instead of the string pair; they also default to null.
    return builderInputs.getXml( "Fields", null );
  }

  public void setFields( IXml x )
  {
    setXmlInput( "Fields", x);
  }


  // FieldTypes
  // type - xml
  // required? no

  public IXml  getFieldTypes()
  {
    return builderInputs.getXml( "FieldTypes", null );
  }

  public void setFieldTypes( IXml x )
  {
    setXmlInput( "FieldTypes", x);
  }


  // PageSourceSelector
  // type - string
  // required? no
  // possible values - EnterHere, Import, PageGenerationAgent


  public String  getPageSourceSelector()
  {
    // As with FieldSelector, the value is not compared to the PSSVAL_ constants here.
    return builderInputs.getString( "PageSourceSelector", null );
  }

  public void setPageSourceSelector( String x)
  {
    setStringInput( "PageSourceSelector", x);
  }

  // URL
  // type - String
  // required? no


  public String getURL()
  {
    return builderInputs.getString( "URL", null );
  }
  public void setURL(String x)
  {
    setStringInput( "URL", x );
  }


  // ElementToUse
  // type - string
  // Description - Element to use in referenced html page
  // Required -- no
  // possible values - A, B


  public String getElementToUse()
  {
    return builderInputs.getString( "ElementToUse", null );
  }
  public void setElementToUse( String x)
  {
    setStringInput( "ElementToUse", x );
  }


  // HTMLData
  // type - string
  // required? no

  public String getHTMLData()
  {
    return builderInputs.getString( "HTMLData", null );
  }

  public void setHTMLData(String x )
  {
    setStringInput("HTMLData", x );
  }


  // PageGenerationAgent
  // type - string
  // required? no
  public String getPageGenerationAgent()
  {
    return builderInputs.getString( "PageGenerationAgent", null );
  }

  public void setPageGenerationAgent( String x)
  {
    setStringInput( "PageGenerationAgent", x );
  }

  // ApplyToChildren
  // type - string
  // required? No
  // possible values - ElementsOnly, ChildrenAlso
  public String getApplyToChildren()
  {
    return builderInputs.getString( "ApplyToChildren", null );
  }

  public void setApplyToChildren( String x )
  {
    setStringInput( "ApplyToChildren", x );
  }





  public PageContentGenerator( BuilderCall builderCall, GenContext genContext) 
  {
    // BuilderDefId is handed to the base class together with the call and the generation context.
    super( builderCall, genContext, BuilderStaticValues.BuilderDefId );
    // An empty array declares that no input is required, which is why every getter must tolerate a
    // missing value.
    setRequiredInputNames( new String[0] );
  }



  /**
   * The name constants hold the same text as the literal keys in the accessors above, so renaming
   * an input means changing both places.
   */
  public interface BuilderStaticValues 
  {
    public static final String BuilderDefId     = "com.valvatia.builders.webapp.pageautomation.PageContentGenerator";

    // Name
    public static final String Name             = "Name";

    // FieldSelector
    public static final String FieldSelector    = "FieldSelector";

    /**
     * Allowed values for the FieldSelector input.
     */
    public static final String FSVAL_Name       = "Name";
    public static final String FSVAL_Type       = "Type";
    public static final String FSVAL_Both       = "Both";

    // Fields
    public static final String Fields = "Fields";

    // FieldTypes
    public static final String FieldTypes = "FieldTypes";
    // PageSourceSelector
    public static final String PageSourceSelector = "PageSourceSelector";
    /**
     * PSSVAL_PageGenerationAgent has the same text as the PageGenerationAgent input name, but here
     * it serves as a value of PageSourceSelector.
     */
    public static final String PSSVAL_EnterHere   = "EnterHere";
    public static final String PSSVAL_Import      = "Import";
    public static final String PSSVAL_PageGenerationAgent = "PageGenerationAgent";

    // URL
    public static final String URL                = "URL";


    // ElementToUse
    public static final String ElementToUse       = "ElementToUse";
    /**
     * Allowed values for ElementToUse.
     */
    public static final String ETUVAL_A           = "A";
    public static final String ETUVAL_B           = "B";

    // HTMLData
    public static final String HTMLData           = "HTMLData";

    // PageGenerationAgent
    public static final String PageGenerationAgent  = "PageGenerationAgent"; 


    // ApplyToChildren
    public static final String ApplyToChildren   = "ApplyToChildren";
    /**
     * Allowed values for ApplyToChildren.
     */
    public static final String ATCVAL_ElementsOnly   = "ElementsOnly";
    public static final String ATCVAL_ChildrenAlso   = "ChildrenAlso";


  }
}
