package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.CacheControl;
import com.valvatia.builders.webapp.api.SqlCall;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.SqlBuilderComm;
import com.valvatia.builders.webapp.methods.SqlUtilities;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Generates the hidden and public WebApp methods for one value/label lookup table. Every generated
 * name is the builder name plus a fixed suffix, so two builder calls with the same name would
 * produce clashing methods.
 */
public class LookupTableBuilder implements WebAppBuilder {
  // The suffixes appended to the builder name for the generated WebApp methods.
  public static final String SUFFIX_GetLookupTable = "GetLookupTable";
  public static final String SUFFIX_Translate = "Translate";
  public static final String SUFFIX_GetLabelTagName = "GetLabelTagName";
  public static final String SUFFIX_GetValueTagName = "GetValueTagName";
  public static final String SUFFIX_GetParentTagName = "GetParentTagName";
  public static final String SUFFIX_GetAdditionalData = "GetAdditionalData";
  public static final String SUFFIX_ToLabel = "ToLabel";
  public static final String SUFFIX_ToValue = "ToValue";
  
    /**
     * Property key set on the generated GetLookupTable method, with the builder name as its value.
     * findLookupTables reads it back to list the lookup tables in a WebApp.
     */
    public static final String LOOKUP_TABLE_TAG =  "LookupTableTag";
	
  // These methods provide quick and dirty checking.
  
  protected static String suppressBlankString( String value )
  {
    // Returns null for null or whitespace-only input. Any other value is returned unchanged, so a
    // value with leading spaces keeps them.
    return ( value == null || value.trim().length() > 0 ) ? value : null;
  }
  
  
  protected static boolean isIndirect( String value )
  {
    // A value containing "${" anywhere is treated as an indirect reference and is resolved by
    // generated code at runtime rather than checked here.
    return ( value == null ) ? false : ( value.indexOf( "${" ) > -1 );
  }
  
  
  protected static boolean isValidElementName( String elementName )
  {
    // Blank names are rejected. The name itself is not trimmed, so a leading space fails the
    // identifier-start check below.
    if( ( elementName = suppressBlankString( elementName ) ) == null )
      return false;
    if( Character.isJavaIdentifierStart( elementName.charAt( 0 ) ) == false )
      return false;
    for( int i = 1; i < elementName.length(); i++ )
      if( Character.isJavaIdentifierPart( elementName.charAt( i ) ) == false )
        return false;
    return true;
  }
  
  
  /**
   * This functions formats the given template against the values in the given
   * parameters string array.  The template can contain formatting symbols
   * that look like "{1}", where the number indicates the index in the array
   * that should be used as the literal substitution.
   *
   * It is very important to note that the index in the symbol must be a single
   * digit either 0 through 9.
   */
  
  protected String format( String template, String[] parameters )
  {
    // The result stays null when either argument is null, so a null template or null parameter
    // array yields null rather than an empty string.
    StringBuffer result = null;
    
    if( template != null && parameters != null )
    {
      result = new StringBuffer();
      
      for( int i = 0; i < template.length(); )
      {
        final char c = template.charAt( i );
        
        // A symbol needs two more characters after '{'. A '{' near the end of the template is
        // copied literally instead of being read past the end.
        if( c == '{' && i + 2 < template.length() )
        {
          // Only the exact form brace, single digit, brace is substituted. The "{\n" and "}\n"
          // blocks in the generated code never match this form, so they pass through unchanged.
          if( Character.isDigit( template.charAt( i + 1 ) ) && template.charAt( i + 2 ) == '}' )
          {
            // Every digit used in the template must be below parameters.length, or this throws
            // ArrayIndexOutOfBoundsException. A null entry is appended as the text "null".
            // Example: format("a{1}b", {"x", "y"}) gives "ayb".
            result.append( parameters[ template.charAt( i + 1 ) - '0' ] );
            i += 3;
          }
          else
          {
            result.append( c );
            i ++;
          }
        }
        else
        {
          result.append( c );
          i ++;
        }
      }
    }
    
    return ( result == null ) ? null : result.toString();
  }
  
  
  /**
   * This method adds a WebApp method that will access the content of the XML data
   * identified by the XML data access code.  This XML data must be stored as an
   * object under the the IXml interface.  If this is the case, then the code for
   * the generated method will access this content.  Otherwise, the method will
   * return a null value.
   *
   * @param webApp The WebApp to add the lookup table to.
   * @param builderName The name of the lookup table builder.
   * @param resolverMethodName The name of the method to generate.
   * @param filterMethodName The name of the method that filters the XML content,
   *        or empty if no filtering is applied.
   * @param xmlData The access code required to extract the XML data.
   */
  
  protected void generateXmlResolverMethod( WebApp webApp, String builderName, String resolverMethodName,
                                            String filterMethodName, String xmlData )
  {
    final Method method = webApp.addMethod( resolverMethodName );
    // The XML data input may be an indirect reference. It is resolved to code that yields an
    // Object, and that Object is type-checked by the generated method.
    final String accessCode = webApp.generateIndirectReference( xmlData, "Object" );
    final StringBuffer body = new StringBuffer( "{\n" );
    
    method.setReturnType( "IXml" );
    
    body.append( "  // Extract the XML content, if any.  Otherwise ignore the content.\n" );
    body.append( "  final Object content = " ).append( accessCode ).append( ";\n" );
    // With a filter, the raw content is passed to the named method as its single IXml argument.
    // Content that is not IXml yields null and is never passed to the filter.
    if(StringUtil.isEmpty(filterMethodName))
   	  body.append( "  return (content instanceof IXml) ? (IXml) content : null;\n");
    else
    {
    	String preCode  = "  return (content instanceof IXml) ? (IXml) webAppAccess.callMethod( \"";
    	String postCode = "\", (IXml) content ) : null;\n";
    	body.append( preCode ).append(filterMethodName).append(postCode);
    }
    body.append( "}\n" );
    
    // Make the method hidden.
    
    method.setHidden( true );
    method.setBody( body.toString() );
  }
  
  
  /**
   * This method generates the lookup method that will convert a value
   * to its label equivalent, or a label to its value equivalent.  This method
   * will check the additional data for replacement values before looking
   * into the main lookup table.
   *
   * If no match is found then null is returned, unless the label and value
   * tags are the same, in which case the lookup value itself is returned.
   *
   * A value of true for the isValueLookup field indicates that the generated
   * method will convert a label to a value.
   *
   * @param webApp The WebApp to add the lookup table to.
   * @param builderName The name of the lookup table builder.
   * @param isValueLookup Generate a label to value lookup?
   * @param getValueTagNameMethod The name of the method that will return
   *        the value tag name.
   * @param getLabelTagNameMethod The name of the method that will return
   *        the label tag name.
   * @param getMainDataMethod The name of the method that will return the main
   *        lookup table data as an XML object.
   * @param additionalXmlData The access code required to extract the additional
   *        data needed for the lookup operation.
   */
  
  protected String generateLookupMethod
  ( 
      WebApp webApp, 
      String builderName, 
      boolean isValueLookup, 
      String getValueTagNameMethod, 
      String getLabelTagNameMethod,
      String getMainDataMethod,
      String additionalXmlData,
      boolean isResourceType,
      boolean isLabelEqualToValue )
  {
    // Entries 0 and 1 must be exactly "label" and "value". The template builds local names from
    // them ("{0}TagName" becomes labelTagName or valueTagName), and these must match the locals
    // declared in the generated body.
    final String[] bodyParameters = new String[] 
  	{
  		isValueLookup ? "label" : "value",		// {0} (input value is "value": as in label-value pair.)
  		isValueLookup ? "value" : "label",		// {1} (output value is "label": as in label-value pair.)
  		getValueTagNameMethod,	// {2} (name of the method that will find the tag name of the VALUE field in the lookup table)
  		getLabelTagNameMethod,	// {3} (name of the method that will find the tag name of the LABEL field in the lookup table)
  		webApp.generateIndirectReference( additionalXmlData, "XMLData" ),	// {4}
  		getMainDataMethod,		// {5} name of the method that returns the underlying lookup table
  		"'"						// {6} quote sign
  	};
    
    final String lookupMethodName = new StringBuffer()
        .append( builderName ).append( isValueLookup ? SUFFIX_ToValue : SUFFIX_ToLabel )
        .toString();
    // The argument name is bodyParameters[0], so the generated label-to-value method takes "label"
    // and the value-to-label method takes "value". The resource-bundle code below refers to these
    // names directly.
    final Method method = webApp.addMethod( lookupMethodName );
    final StringBuffer body = new StringBuffer();
    
    method.setHidden( false );
    method.addImport( "com.valvatia.util.IXml" );
    method.addImport( "com.valvatia.webapp.engine.WebAppRuntimeException" );
    method.addArgument( bodyParameters[0], "String" );
    method.setReturnType( "String" );
    
    body.append( "{\n" );
    // A null input returns null before any lookup. The label-equals-value fallback near the end is
    // never reached in that case.
    body.append( "  if ({0} == null) return null;\n" );
    body.append( "  String {1} = null;\n" );
    body.append( "\n" );
    body.append( "  try\n" );
    body.append( "  {\n" );
    body.append( "    // Get the tag names that identify the value and label elements\n" );
    body.append( "    // in the source data XML.\n" );
    body.append( "    final String valueTagName = (String) webAppAccess.callMethod( \"{2}\" );\n" );
    body.append( "    final String labelTagName = (String) webAppAccess.callMethod( \"{3}\" );\n" );
    body.append( "\n" );
    body.append( "    // Setup the XPATH expresion that is used to find the {1} that\n" );
    body.append( "    // corresponds to the given {0}.\n" );
    // Finds the element whose input-side tag equals the input, quoted with the {6} single quote.
    // Example: input "US" with valueTagName "Code" gives //[Code='US'].
    body.append( "    final String xPath = \"//[\" + {0}TagName + \"={6}\" + {0} + \"{6}]\";\n" );
    body.append( "\n" );
    body.append( "    // Get any additional data from the XML variable.  This variable\n" );
    body.append( "    // is either provided by the modeller directly or is created from\n" );
    body.append( "    // the additional data input of the lookup table builder.\n" );
    body.append( "    final IXml additionalDataXml = {4};\n" );
    body.append( "    String {1}FromAdditionalData = null;\n" );
    body.append( "\n" );
    body.append( "    if( additionalDataXml != null )\n" );
    body.append( "    {\n" );
    body.append( "      // Look for an override {1} in the additional data.  If a parent\n" );
    body.append( "      // element was found see if it specifies an override (the default\n" );
    body.append( "      // behavior when the collision resolution is not specified).\n" );
    body.append( "\n" );
    body.append( "      final IXml element = additionalDataXml.findElement( xPath );\n" );
    body.append( "      final IXml parent = ( element == null ) ? null : element.getParentElement();\n" );
    body.append( "\n" );
    body.append( "      if( parent != null )\n" );
    body.append( "      {\n" );
    body.append( "        // Save the {1} just in case we need to use it as a default\n" );
    body.append( "        // below (when the main lookup table does not contain a reference).\n" );
    body.append( "        {1}FromAdditionalData = parent.getText( {1}TagName );\n" );
    body.append( "\n" );
    body.append( "        final String collisionResolution = parent.getText( \"CollisionResolution\" );\n" );
    // No CollisionResolution, or "UseThisValue", means the additional-data entry wins over the
    // main table. Any other setting keeps it only as the fallback applied after the main-table
    // search.
    body.append( "        final boolean performOverride = collisionResolution == null || \"UseThisValue\".equals( collisionResolution );\n" );
    body.append( "        {1} = ( performOverride ) ? {1}FromAdditionalData : null;\n" );
    body.append( "      }\n" );
    body.append( "    }\n" );
    body.append( "\n" );
    body.append( "    if( {1} == null )\n" );
    body.append( "    {\n" );
    body.append( "      // There was no override {1} in the additional data, so get\n" );
    body.append( "      // the main lookup table data and see if there is a match.\n" );
    body.append( "\n" );
    body.append( "      final IXml lookupTable = (IXml) webAppAccess.callMethod( \"{5}\" );\n" );
    body.append( "\n" );
    body.append( "      if( lookupTable != null )\n" );
    body.append( "      {\n" );
    // A resource-bundle table is searched by child element name and text, not by the value/label
    // tag pairs. The methods generated here read the raw bundle, because the translated form
    // replaces getMainDataMethod only after both lookup methods are created.
    if(isResourceType)
    {
    	if(isValueLookup)
    	{
            // Label to value scans every child for matching text and takes the element name of the
            // first match. If no child matches, the result stays null.
            body.append("        for( Iterator children = lookupTable.getChildren().iterator(); children.hasNext(); )\n");
            body.append("        {\n");
            body.append("          final IXml child = (IXml) children.next();\n");
            body.append("          final String tLabel = child.getText();\n");
            body.append("          if (label.equals(tLabel))\n");
            body.append("          {\n");
            body.append("            {1} = child.getName();\n");
            body.append("            break;\n");
            body.append("          }\n");
            body.append("        }\n");
    	}
    	else
    		body.append("        {1} = lookupTable.getText( value );\n");
    }
    else
    {
	    body.append( "        final IXml element = lookupTable.findElement( xPath );\n" );
	    body.append( "        final IXml parent = ( element == null ) ? null : element.getParentElement();\n" );
	    body.append( "        {1} = ( parent == null ) ? null : parent.getText( {1}TagName );\n" );
    }
    body.append( "      }\n" );
    body.append( "    }\n" );
    body.append( "\n" );
    body.append( "    // If there was no match in the main lookup table then go back\n" );
    body.append( "    // to the additional data.  If a match was found previously,\n" );
    body.append( "    // then use this as the default for the {1}.\n" );
    // Example: additional data maps "X" to "Ex" with UseOriginalValue. If the main table maps "X"
    // to "Eks", ToLabel("X") returns "Eks". If the main table has no "X", it returns "Ex".
    body.append( "    if( {1} == null && {1}FromAdditionalData != null )\n" );
    body.append( "      {1} = {1}FromAdditionalData;\n" );
    body.append( "  }\n" );
    // Any failure, including the runtime tag-name validation errors, reaches the caller as a
    // WebAppRuntimeException.
    body.append( "  catch( Throwable t )\n" );
    body.append( "  {\n" );
    body.append( "    throw new WebAppRuntimeException( t );\n" );
    body.append( "  }\n" );
    body.append( "\n" );
    // When label and value share a tag, an unmatched or empty result falls back to the input
    // itself. This check sits outside the try, so it applies only after a lookup that completed
    // without an exception.
    if(isLabelEqualToValue)
      body.append( "  if( {1} == null || {1}.length() == 0 )\n    {1} = {0};\n" );
    body.append( "  return {1};\n" );
    body.append( "}\n" );

    String body_string = format( body.toString(), bodyParameters );
    method.setBody( body_string );
    
    return lookupMethodName;
  }
  
  
  /**
   * This method generates the required WebApp artifacts to support
   * the builder inputs for specifying additional labels and values that
   * are to enter (or modify) a lookup table.
   *
   * The labels and values may be indirect references; they are resolved
   * by the generated code.
   */
  
  protected String generateAdditionalDataArtifacts( WebApp webApp, String builderName,
                                                    String getValueTagNameMethod, String getLabelTagNameMethod,
                                                    String getParentTagNameMethod, IXml additionalDataXml )
  {
    // The variable is always added, even when there is no additional data. This keeps the returned
    // ${Variables/...} reference resolvable; without an instantiate method it has no generated
    // content.
    final String additionalDataVariableName = new StringBuffer().append( builderName ).append( "AdditionalXmlData" ).toString();
    final Variable additionalDataVariable = webApp.addVariable( additionalDataVariableName, "XMLData" );
    
    // Make sure the variable is hidden.
    
    additionalDataVariable.setHidden( true );
    
    if( additionalDataXml != null )
    {
      final String[] bodyParameters = new String[] { getValueTagNameMethod, getLabelTagNameMethod, getParentTagNameMethod };
      final String instantiateMethodName = new StringBuffer().append( builderName ).append( SUFFIX_GetAdditionalData ).toString();
      final Method method = webApp.addMethod( instantiateMethodName );
      final StringBuffer body = new StringBuffer();
      
      // Make sure the imports are included.
      
      method.setHidden( true );
      method.addImport( "com.valvatia.util.IXml" );
      method.addImport( "com.valvatia.webapp.engine.WebAppRuntimeException" );
      method.setReturnType( "IXml" );
      
      body.append( "{\n" );
      body.append( "  final IXml additionalDataXml = XmlUtil.create( \"AdditionalData\" );\n" );
      body.append( "  IXml newPair = null;\n" );
      body.append( "\n" );
      body.append( "  try\n" );
      body.append( "  {\n" );
      body.append( "    // Get the tag names that identify the value and label elements\n" );
      body.append( "    // in the source data XML.\n" );
      body.append( "    final String valueTagName = (String) webAppAccess.callMethod( \"{0}\" );\n" );
      body.append( "    final String labelTagName = (String) webAppAccess.callMethod( \"{1}\" );\n" );
      body.append( "    final String parentTagName = (String) webAppAccess.callMethod( \"{2}\" );\n" );
      body.append( "\n" );
      
      // The pairs are unrolled at generation time, one block per input row. Only their Value and
      // Label texts become runtime access code, because they may be indirect.
      for( Iterator children = additionalDataXml.getChildren().iterator(); children.hasNext(); )
      {
        final IXml child = (IXml) children.next();
        // Input rows use the fixed tags Value, Label and CollisionResolution. The generated pairs
        // instead use the runtime tag names returned by the tag-name methods.
        final String value = child.getText( "Value" );
        final String label = child.getText( "Label" );
        String collisionResolution = child.getText( "CollisionResolution" );
        final String valueAccessCode = webApp.generateIndirectReference( value, "String" );
        final String labelAccessCode = webApp.generateIndirectReference( label, "String" );
        
        // Default the collision resolution value if required.
        
        if( collisionResolution == null || collisionResolution.trim().length() == 0 )
          collisionResolution = "UseThisValue";
        
        // The blank-selection row added by doBuilderCall is emitted here like any other row, with
        // empty value and label.
        body.append( "    newPair = additionalDataXml.addChildElement( parentTagName );\n" );
        body.append( "    newPair.addChildWithText( valueTagName, " ).append( valueAccessCode ).append( " );\n" );
        body.append( "    newPair.addChildWithText( labelTagName, " ).append( labelAccessCode ).append( " );\n" );
        // A blank or missing setting was defaulted to "UseThisValue" just above, which matches
        // what the runtime treats a missing setting as.
        body.append( "    newPair.addChildWithText( \"CollisionResolution\", \"" ).append( collisionResolution ).append( "\" );\n" );
        body.append( "\n" );
      }
      
      body.append( "  }\n" );
      body.append( "  catch( Throwable t )\n" );
      body.append( "  {\n" );
      body.append( "    throw new WebAppRuntimeException( t );\n" );
      body.append( "  }\n" );
      body.append( "\n" );
      body.append( "  return additionalDataXml;\n" );
      body.append( "}\n" );
      
      method.setBody( format( body.toString(), bodyParameters ) );
      additionalDataVariable.setInstantiateMethod( instantiateMethodName );
      // The instantiate method builds its XML from scratch on each fetch, so the indirect values
      // and labels are evaluated again each time the variable is read.
      additionalDataVariable.setInitializeEveryFetch( true );
    }
    
    // Returned as an indirect reference so that callers can treat builder-input data and
    // modeller-supplied XML data the same way.
    return new StringBuffer().append( "${Variables/" ).append( additionalDataVariableName ).append( "}" ).toString();
  }
  
  
  /**
   * This method generates a tiny method for use in returning the value for
   * a tag.  An indirect input value is resolved and validated at runtime;
   * otherwise the literal value is returned.
   *
   * @return the name of the getter method.
   */
  
  protected String generateGetElementNameMethod( WebApp webApp, String builderName,
                                                 String genericMethodName, String readableInputName,
                                                 String inputValue )
  {
    final Method method = webApp.addMethod( new StringBuffer().append( builderName ).append( genericMethodName ).toString() );
    final StringBuffer body = new StringBuffer();
    
    // Indirect names can only be checked once resolved, so the generated method repeats the
    // isValidElementName rules at runtime and throws instead of adding a builder message.
    if( isIndirect( inputValue ) )
    {
      body.append( "{\n" );
      body.append( "  final String name = " ).append( webApp.generateIndirectReference( inputValue, "String" ) ).append( ";\n\n" );
      body.append( "  // The name must not be null or contain only whitespace.\n" );
      body.append( "  if( name == null || name.trim().length() == 0 )\n" );
      body.append( "    throw new WebAppRuntimeException( \"The \\\"" ).append( readableInputName ).append( "\\\" input was null or contained only whitespace for builder \\\"" ).append( builderName ).append( "\\\".\" );\n\n" );
      body.append( "  // The name must start with a Java identifier character.\n" );
      body.append( "  if( Character.isJavaIdentifierStart( name.charAt( 0 ) ) == false )\n" );
      body.append( "    throw new WebAppRuntimeException( \"The first character of the \\\"" ).append( readableInputName ).append( "\\\" input is not a valid Java identifier for builder \\\"" ).append( builderName ).append( "\\\".\" );\n\n" );
      body.append( "  // The name must not contain any other characters not allowed in a Java identifier.\n" );
      body.append( "  for( int i = 1; i < name.length(); i++ )\n" );
      body.append( "    if( Character.isJavaIdentifierPart( name.charAt( i ) ) == false )\n" );
      body.append( "      throw new WebAppRuntimeException( \"The \\\"" ).append( readableInputName ).append( "\\\" input is not a valid Java identifier for builder \\\"" ).append( builderName ).append( "\\\".\" );\n\n" );
      body.append( "  return name;\n" );
      body.append( "}" );
    }
    else
    {
      body.append( "{\n" );
      // A literal name is embedded as-is in a string literal. doBuilderCall validates it before
      // this, but only reports a message and still generates the method.
      body.append( "  return \"" ).append( inputValue ).append( "\";\n" );
      body.append( "}" );
    }
    
    method.addImport( "com.valvatia.webapp.engine.WebAppRuntimeException" );
    method.setReturnType( "String" );
    method.setHidden( true );
    method.setBody( body.toString() );
    
    // This is builderName + genericMethodName, the name that other generated methods pass to
    // callMethod.
    return method.getName();
  }
  
  
  /**
   * This method creates a WebApp method that will build and return the lookup table
   * as an XML object.  All other lookup table methods will use this XML object.
   *
   * @param webApp The WebApp to add the lookup table to.
   * @param builderName The name of the lookup table builder.
   * @param getValueTagNameMethod The name of the method that will return the tag name
   *        to use for the values.
   * @param getLabelTagNameMethod The name of the method that will return the tag name
   *        to use for the labels.
   * @param getParentTagNameMethod The name of the method that will return the tag name
   *        to use for the value/label pair elements.
   * @param getMainDataMethod The name of the method that returns the raw lookup table.
   * @param additionalXmlData Access code used to fetch the data that will be merged
   *        into the lookup table.
   * @param putNewPairsInFront Whether new pairs are added at the front of the table.
   */
  
  protected String generateGetLookupTableMethod( WebApp webApp, String builderName,
                                                 String getValueTagNameMethod, String getLabelTagNameMethod,
                                                 String getParentTagNameMethod, String getMainDataMethod,
                                                 String additionalXmlData, boolean putNewPairsInFront )
  {
    final String[] bodyParameters = new String[]
     {
    		getMainDataMethod,		// {0}
    		getValueTagNameMethod,	// {1}
    		getLabelTagNameMethod,	// {2}
    		getParentTagNameMethod,	// {3}
    		webApp.generateIndirectReference( additionalXmlData, "XMLData" ),	// {4}
    		putNewPairsInFront ? "true" : "false",	// {5}
    		"'"						// {6} quote sign
    };
    // The returned name has no caller among the shown uses; findLookupTables locates the method by
    // its LOOKUP_TABLE_TAG property instead.
    final String lookupMethodName = new StringBuffer()
        .append( builderName ).append( SUFFIX_GetLookupTable )
        .toString();
    final Method method = webApp.addMethod( lookupMethodName );
    final StringBuffer body = new StringBuffer();

    method.putProperty( LOOKUP_TABLE_TAG, builderName );
    method.setHidden( true );
    method.addImport( "com.valvatia.util.IXml" );
    method.addImport( "com.valvatia.util.XmlUtil" );
    method.setReturnType( "IXml" );
    
    body.append( "{\n" );
    body.append( "  // Fetch the content of the main lookup table.  If no main table\n" );
    body.append( "  // exists, then create an empty one as a default.\n" );
    body.append( "  IXml lookupTable = (IXml) webAppAccess.callMethod( \"{0}\" );\n" );
    // A missing main table becomes an empty LookupTable element, so additional data can still form
    // a complete table on its own. Merges go into the cloneElement result.
    body.append( "  lookupTable = (lookupTable == null) ? XmlUtil.create( \"LookupTable\" ) : lookupTable.cloneElement();\n" );
    body.append( "\n" );
    body.append( "  // Get any additional data from the XML variable.  This variable\n" );
    body.append( "  // is either provided by the modeller directly or is created from\n" );
    body.append( "  // the additional data input of the lookup table builder.\n" );
    body.append( "  final IXml additionalDataXml = {4};\n" );
    body.append( "\n" );
    body.append( "  if( additionalDataXml != null )\n" );
    body.append( "  {\n" );
    body.append( "    // Get the tag names that identify the value and label elements\n" );
    body.append( "    // in the source data XML.\n" );
    body.append( "    final String valueTagName = (String) webAppAccess.callMethod( \"{1}\" );\n" );
    body.append( "    final String labelTagName = (String) webAppAccess.callMethod( \"{2}\" );\n" );
    body.append( "    final String parentTagName = (String) webAppAccess.callMethod( \"{3}\" );\n" );
    body.append( "\n" );
    body.append( "    // Setup the XPATH prefix expresion that is used to find values in\n" );
    body.append( "    // the lookup table XML.\n" );
    // Only the value tag is matched, so an additional pair is recognised as a collision by its
    // value alone, not by its label.
    body.append( "    final String xPathPrefix = \"//[\" + valueTagName + \"={6}\";\n" );
    body.append( "\n" );
    body.append( "    // Find the first original value/label pair in the table.\n" );
    // Taken once before the loop, so every front insertion goes before the same original element.
    // Example: additional pairs A then B over table [P, Q] give [A, B, P, Q], which keeps the
    // input order.
    body.append( "    final IXml firstOriginalPair = lookupTable.getFirstChildElement();\n" );
    body.append( "\n" );
    body.append( "    for( Iterator children = additionalDataXml.getChildren().iterator(); children.hasNext(); )\n" );
    body.append( "    {\n" );
    body.append( "      final IXml child = (IXml) children.next();\n" );
    body.append( "      final String value = child.getText( valueTagName );\n" );
    body.append( "      final String label = child.getText( labelTagName );\n" );
    body.append( "      final String collisionResolution = child.getText( \"CollisionResolution\" );\n" );
    body.append( "      final boolean performOverride = collisionResolution == null || \"UseThisValue\".equals( collisionResolution );\n" );
    body.append( "\n" );
    body.append( "      // Search for the value in the main lookup table.\n" );
    body.append( "      final IXml element = lookupTable.findElement( xPathPrefix + value + \"{6}]\" );\n" );
    body.append( "      final IXml parent = ( element == null ) ? null : element.getParentElement();\n" );
    body.append( "\n" );
    body.append( "      if( parent == null )\n" );
    body.append( "      {\n" );
    body.append( "        // The value does not exist in the main lookup table so\n" );
    body.append( "        // we will need to merge it and put the new pair either at\n" );
    body.append( "        // the front or back.\n" );
    body.append( "\n" );
    // {5} is replaced by the literal true or false, so the placement is fixed when the method is
    // generated.
    body.append( "        if( {5} )\n" );
    body.append( "        {\n" );
    body.append( "          // Add the new value/label pair at the front of the table\n" );
    body.append( "          // because one was not found in the main lookup table.\n" );
    body.append( "          final IXml newPair = XmlUtil.create( parentTagName );\n" );
    body.append( "          newPair.addChildWithText( valueTagName, value );\n" );
    body.append( "          newPair.addChildWithText( labelTagName, label );\n" );
    body.append( "          lookupTable.insertBefore( newPair, firstOriginalPair );\n" );
    body.append( "        }\n" );
    body.append( "        else\n" );
    body.append( "        {\n" );
    body.append( "          // Add the new value/label pair at the back of the table\n" );
    body.append( "          // because one was not found in the main lookup table.\n" );
    body.append( "          final IXml newPair = lookupTable.addChildElement( parentTagName );\n" );
    body.append( "          newPair.addChildWithText( valueTagName, value );\n" );
    body.append( "          newPair.addChildWithText( labelTagName, label );\n" );
    body.append( "        }\n" );
    body.append( "      }\n" );
    // Existing values are never duplicated. With UseOriginalValue the original label is kept and
    // the additional pair is dropped from the table.
    body.append( "      else if( performOverride )\n" );
    body.append( "      {\n" );
    body.append( "        // The value exists in the main lookup table and it is marked\n" );
    body.append( "        // to override any original label, so merge the new value and\n" );
    body.append( "        // label in-place.\n" );
    body.append( "        parent.setText( labelTagName, label );\n" );
    body.append( "      }\n" );
    body.append( "    }\n" );
    body.append( "  }\n" );
    body.append( "\n" );
    body.append( "  return lookupTable;\n" );
    body.append( "}\n" );
    
    method.setBody( format( body.toString(), bodyParameters ) );
    
    return lookupMethodName;
  }
  
  
  /**
   * This method creates a WebApp method that will return the resource bundle
   * lookup table as an XML object with one value/label pair element per entry.
   *
   * @param webApp The WebApp to add the lookup table to.
   * @param builderName The name of the lookup table builder.
   * @param getValueTagNameMethod The name of the method that will return the tag name
   *        to use for the values.
   * @param getLabelTagNameMethod The name of the method that will return the tag name
   *        to use for the labels.
   * @param getParentTagNameMethod The name of the method that will return the tag name
   *        to use for the value/label pair elements.
   * @param getMainDataMethod The name of the method that returns the raw lookup table.
   * @param valueSetRef Access code for the set of values to translate, or null to
   *        translate every entry of the table.
   */
  
  
    protected String generateLookupTableTranslateMethod( WebApp webApp, String builderName,
                                                 String getValueTagNameMethod, String getLabelTagNameMethod,
                                                 String getParentTagNameMethod, String getMainDataMethod,
                                                 String valueSetRef )
  {
    final String[] bodyParameters = new String[]
     {
    		getMainDataMethod,		// {0} name of the method that returns the raw lookup table
    		getValueTagNameMethod,	// {1}
    		getLabelTagNameMethod,	// {2}
    		getParentTagNameMethod,	// {3}
    		valueSetRef				// {4} non-null value set is used as an iterator
    };
    final String translateMethodName = new StringBuffer()
        .append( builderName ).append( SUFFIX_Translate )
        .toString();
    final Method method = webApp.addMethod( translateMethodName );
    final StringBuffer body = new StringBuffer();
    
    method.setHidden( true );
    method.addImport( "com.valvatia.util.IXml" );
    method.addImport( "com.valvatia.util.XmlUtil" );
    // CollectionUtil is needed only by the value-set branch below.
    if (valueSetRef   != null)
      method.addImport( "com.valvatia.methods.CollectionUtil" );
    method.setReturnType( "IXml" );
    
    body.append( "{\n" );
    body.append( "  // Fetch the content of the main lookup table.  \n" );
    body.append( "  IXml lookupTable = (IXml) webAppAccess.callMethod( \"{0}\" );\n" );
    // Unlike GetLookupTable, a missing bundle here yields null rather than an empty table.
    body.append( "  if (lookupTable == null) return null;\n" );
    body.append( "  // Translate to normalized format\n" );
    body.append( "\n" );
    body.append( "  final String valueTagName = (String) webAppAccess.callMethod( \"{1}\" );\n" );
    body.append( "  final String labelTagName = (String) webAppAccess.callMethod( \"{2}\" );\n" );
    body.append( "  final String parentTagName = (String) webAppAccess.callMethod( \"{3}\" );\n" );
    body.append( "  final IXml translatedTable = XmlUtil.create( \"top\");\n" );
    body.append( "\n" );
    if (valueSetRef   == null)
    {
    // Without a value set, every bundle entry becomes a pair: the element name is the value and
    // the text is the label.
    body.append( "  for( Iterator children = lookupTable.getChildren().iterator(); children.hasNext(); )\n" );
    body.append( "  {\n" );
    body.append( "     final IXml child = (IXml) children.next();\n" );
    body.append( "     final String value = child.getName();\n" );
    body.append( "     final String label = child.getText();\n" );
    }
    else
    {
    // {4} is the access code built in doBuilderCall, either an indirect reference or a quoted
    // literal. Its items decide both which pairs appear and their order.
    body.append( "  Iterator values = CollectionUtil.getIterator({4});\n" );
    body.append( "  while( values.hasNext() )\n" );
    body.append( "  {\n" );
    body.append( "     String value = null;\n" );
    body.append( "     Object vRef = values.next();\n" );
    // Items that are neither String nor IXml leave value null, and the label is then looked up
    // with a null name.
    body.append( "     if (vRef instanceof String)  value = (String)vRef;\n" );
    body.append( "     else if (vRef instanceof IXml)  value = ((IXml)vRef).getText();\n" );
    body.append( "     final String label = lookupTable.getText(value);\n" );
    }
    // The output uses the configured parent, value and label tags, so GetLookupTable can merge
    // additional data into it like any other table.
    body.append( "     final IXml newPair = translatedTable.addChildElement( parentTagName );\n" );
    body.append( "     newPair.addChildWithText( valueTagName, value );\n" );
    body.append( "     newPair.addChildWithText( labelTagName, label );\n" );
    body.append( "  }\n" );
    body.append( "\n" );
    body.append( "  return translatedTable;\n" );
    body.append( "}\n" );
    
    method.setBody( format( body.toString(), bodyParameters ) );
    
    return translateMethodName;
  }
  /**
   * This builder generates the WebApp methods and variables that access a shared
   * value/label lookup table.  All generated names are based off the given lookup
   * table builder name.
   */
  
  public void doBuilderCall( GenContext ctx, WebApp webApp,
                             BuilderCall builderCall, BuilderInputs inputs )
  {
    // The name is read before validation because the filter method name below is derived from it.
    // An invalid name returns before anything is generated.
    String name = suppressBlankString( inputs.getString( "Name", null ) );
    final String variableType = suppressBlankString(inputs.getString("VariableType", "ValueTagLabelTag"));
    boolean isResourceType = "ResourceBundle".equalsIgnoreCase(variableType);
    final String labelFilterMode = inputs.getString("LabelValueFilterMode", "None");
    String dataSetResolverName = null;
    // The filter is used only for value/label XML tables whose two tags differ. With equal tags
    // there would be no distinct pair of elements to require on each row.
    if (!isResourceType && !"None".equals(labelFilterMode) && !labelEqualsValue(inputs))
    	dataSetResolverName = StringUtil.strcat(name, "FilterXml");
    String getMainDataMethod = null;
    
    // The collection name is required and must be a valid Java identifier, so first test
    // that for validity.
    
    if( !SqlUtilities.isValidJavaIdentifier( name ) )
    {
      // Messages at level 1 stop generation: this return, or a null getMainDataMethod in the
      // data-type branches, skips everything that follows.
      builderCall.addMessage( BuilderCall.SEVERITY_ERROR,
          StringUtil.printf( Messages.getString("LookupTableBuilder.The_builder_name___243"), name ) );
      return;
    }
    
    // Depending on the data type, different resources must be checked for completeness
    // before continuing.
    
    final String dataType = suppressBlankString( inputs.getString( "DataType", null ) );
    
    // An unrecognised or missing DataType leaves getMainDataMethod null, so nothing further is
    // generated and no message is added.
    if( "DatabaseQuery".equalsIgnoreCase( dataType ) )
    {
      final String sqlDataSource = suppressBlankString( inputs.getString( "SqlDataSource", null ) );
      final String sqlStatement = suppressBlankString( inputs.getString( "SqlStatement", null ) );
      
      if( sqlDataSource == null )
        builderCall.addMessage( BuilderCall.SEVERITY_ERROR,
            Messages.getString("LookupTableBuilder.The___SQL_DataSource___input_is_missing_249") );
      else if( sqlStatement == null )
        builderCall.addMessage( BuilderCall.SEVERITY_ERROR,
            Messages.getString("LookupTableBuilder.The___SQL_Statement___input_is_missing_250") );
      else
      {
        final String sqlCallBuilderName = new StringBuffer().append( name ).append( "SqlCall" ).toString();
        final String concurrency = suppressBlankString( inputs.getString( "Concurrency", null ) );
        final String scrollType = suppressBlankString( inputs.getString( "ScrollType", null ) );
        final SqlCall sqlCallBuilder = new SqlCall( builderCall, ctx );
        
        // Create the SQL execution method.

        sqlCallBuilder.setName( sqlCallBuilderName );
        sqlCallBuilder.setSqlDataSource( sqlDataSource );
        sqlCallBuilder.setSqlStatement( sqlStatement );
    
        sqlCallBuilder.setParameterBinding( "Manual" );
        sqlCallBuilder.setConcurrency( concurrency );
        sqlCallBuilder.setScrollType( scrollType );
        // The SQL result is requested as a complete XML document, so its invoke method can serve
        // directly as the main lookup table method.
        sqlCallBuilder.setTransformResult( "CompleteXmlDocument" );
        sqlCallBuilder.setSchemaGeneration( "OmitGenerationStep" );
        sqlCallBuilder.invokeBuilder();
        
        // The name of the generated SQL invoke method provides the main lookup table data.
        
        getMainDataMethod = SqlBuilderComm.getExportedInputText( webApp, sqlCallBuilderName, "InvokeMethodName" );
      }
      
    }
    else if( "XmlData".equalsIgnoreCase( dataType ) )
    {
      final String xmlData = suppressBlankString( inputs.getString( "XmlData", null ) );
      
      if( xmlData == null )
        builderCall.addMessage( BuilderCall.SEVERITY_ERROR,
            Messages.getString("LookupTableBuilder.The___XML_Data___input_cannot_be_blank_or_null._4") );
      else
      {
        getMainDataMethod = new StringBuffer().append( name ).append( "GetXmlData" ).toString();
        generateXmlResolverMethod( webApp, name, getMainDataMethod, dataSetResolverName, xmlData );
      }
    }
    else if( "NewXmlData".equalsIgnoreCase( dataType ) )
    {
      final Object newXmlData = inputs.getObject( "NewXmlData", null );
      
      if( newXmlData == null )
        builderCall.addMessage( BuilderCall.SEVERITY_ERROR,
            Messages.getString("LookupTableBuilder.The___New_XML_Data___input_is_blank_or_null._5") );
      else
      {
        final String newXmlDataVariableName = new StringBuffer().append( name ).append( "XmlData" ).toString();
        final Variable newXmlDataVariable = webApp.addVariable( newXmlDataVariableName, "XMLData" );
        
        newXmlDataVariable.setHidden( false );
        newXmlDataVariable.setValue( newXmlData );
        getMainDataMethod = new StringBuffer().append( name ).append( "GetXmlData" ).toString();
        // The new XML data is stored in a visible variable and then read back through the same
        // resolver as the XmlData case, so both paths share the filtering and the type check.
        generateXmlResolverMethod( webApp, name, getMainDataMethod, dataSetResolverName, new StringBuffer().append( "${Variables/" ).append( newXmlDataVariableName ).append( "}" ).toString() );
      }
    }
    
    // Continue only if the main lookup table has been identified.
    
    if( getMainDataMethod != null )
    {
      String valueElementName = suppressBlankString( inputs.getString( "ValueElementName", null ) );
      String labelElementName = suppressBlankString( inputs.getString( "LabelElementName", null ) );
      String refreshInterval = suppressBlankString( inputs.getString( "RefreshInterval", null ) );
      final String getDataFrom = suppressBlankString( inputs.getString( "GetDataFrom", "BuilderInput" ) );
      IXml additionalLabelsValues = inputs.getXml( "AdditionalLabelsValues", null );
      final boolean addBlankSelection = inputs.getBoolean( "AddBlankSelection", false );
      // AdditionalXmlData is used only when GetDataFrom is "XmlData". For "BuilderInput" it is
      // replaced below by the generated variable reference.
      String xmlData = suppressBlankString( inputs.getString( "AdditionalXmlData", null ) );
      String tablePosition = suppressBlankString(inputs.getString("TablePosition", "InFront"));
      String parentElementName = suppressBlankString( inputs.getString( "ParentElementName", "UserAddition" ) );
      boolean isLabelEqualToValue = labelEqualsValue(inputs);
      // The value set is converted to access code here: an indirect reference becomes code
      // yielding an Object, and any other value becomes a quoted string literal.
      String valueSetRef = suppressBlankString(inputs.getString("ValueSet", null));
      String accessCode;
      if (valueSetRef != null)
      {
     	  if (isIndirect(valueSetRef))
    		  accessCode = webApp.generateIndirectReference(valueSetRef,"Object");
    	  else
    	  {
    		  accessCode = StringUtil.strcat("\"",valueSetRef,"\"");
    	  }
    	  valueSetRef = accessCode;
      }
      // Resource bundles default to Value/Label tags. When label and value tags are equal, the
      // value tag is given a derived name so the generated value and label elements stay distinct.
      if (isResourceType)
      {
    	  if (valueElementName == null)
    		  valueElementName = "Value";
    	  if (labelElementName == null)
    		  labelElementName = "Label";
      }
      else if (isLabelEqualToValue)
    	valueElementName = new StringBuffer().append( labelElementName ).append( "_ValueForLookupTable" ).toString();
      
      // Test the elements names to make sure they are valid.
    
      if( !isIndirect( valueElementName ) && !isValidElementName( valueElementName ) )
        builderCall.addMessage( BuilderCall.SEVERITY_WARNING,
            Messages.getString("LookupTableBuilder.The___Value_Tag___must_be_a_valid_Java_identifier._271") );
      // Element-name problems are reported at level 2 and generation continues. Indirect names are
      // left to the runtime check in the generated getter.
      if( !isIndirect( labelElementName ) && !isValidElementName( labelElementName ) )
        builderCall.addMessage( BuilderCall.SEVERITY_WARNING,
            Messages.getString("LookupTableBuilder.The___Label_Tag___must_be_a_valid_Java_identifier._272") );
      if( !isIndirect( parentElementName ) && !isValidElementName( parentElementName ) )
        builderCall.addMessage( BuilderCall.SEVERITY_WARNING,
            Messages.getString("LookupTableBuilder.The___Parent_Tag___must_be_a_valid_Java_identifier._273") );
      
      // If using XML data then make sure it is present before continuing.
      
      if( "XmlData".equals( getDataFrom ) && xmlData == null )
        builderCall.addMessage( BuilderCall.SEVERITY_WARNING,
            Messages.getString("LookupTableBuilder.The___Additional_XML_Data___input_must_be_specified_9") );
      
      // See if a blank selection must be added to the list.
      
      if( addBlankSelection )
      {
        // The blank row uses UseOriginalValue, so a main table that already has an empty value
        // keeps its own label.
        if( additionalLabelsValues == null )
          additionalLabelsValues = XmlUtil.create( "top" );
        
        final IXml node = additionalLabelsValues.addChildElement( "Columns" );
        
        node.addChildWithText( "Value", "" );
        node.addChildWithText( "Label", "" );
        // Any row element name works here, because the rows are read only by iterating the
        // children.
        node.addChildWithText( "CollisionResolution", "UseOriginalValue" );
      }
      
      // Add a cache control builder if needed.
      
      if( refreshInterval != null )
      {
        // Caches the main data method, so a cached result may be returned until the refresh
        // interval passes.
        final String cacheControlBuilderName = new StringBuffer().append( name ).append( "CacheControl" ).toString();
        final CacheControl cacheControlBuilder = new CacheControl( builderCall, ctx );
        
        cacheControlBuilder.setName( cacheControlBuilderName );
        cacheControlBuilder.setActionToCache( getMainDataMethod );
        cacheControlBuilder.setTimeOut( refreshInterval );
        cacheControlBuilder.invokeBuilder();
      }
      
      // Create the methods that will obtain the proper tag names for the XML data.
      
      final String getValueTagNameMethod = generateGetElementNameMethod( webApp, name, SUFFIX_GetValueTagName, "Value Tag", valueElementName );
      // All three getters must exist before the lookup and merge methods are generated, because
      // those methods call them by the returned names.
      final String getLabelTagNameMethod = generateGetElementNameMethod( webApp, name, SUFFIX_GetLabelTagName, "Label Tag", labelElementName );
      final String getParentTagNameMethod = generateGetElementNameMethod( webApp, name, SUFFIX_GetParentTagName, "Parent Tag", parentElementName );

      // Create the variable that will contain any additional XML data.
      
      if( "BuilderInput".equals( getDataFrom ) )
        xmlData = generateAdditionalDataArtifacts( webApp, name, getValueTagNameMethod, getLabelTagNameMethod, getParentTagNameMethod, additionalLabelsValues );
      
      // Create the value-to-label and label-to-value lookup methods.
      
      generateLookupMethod( webApp, name, false, getValueTagNameMethod, getLabelTagNameMethod, getMainDataMethod, xmlData, isResourceType,isLabelEqualToValue);
      // Both lookup methods must be generated before getMainDataMethod is reassigned for resource
      // bundles, since they expect the raw bundle format.
      generateLookupMethod( webApp, name, true, getValueTagNameMethod, getLabelTagNameMethod, getMainDataMethod, xmlData, isResourceType, isLabelEqualToValue);
      if (isResourceType)
      {
    	// From here on the translated pair table is the main data, so GetLookupTable merges into
    	// value/label pairs. It gets its own cache builder, under a distinct name from the first.
    	getMainDataMethod = generateLookupTableTranslateMethod( webApp, name, getValueTagNameMethod, getLabelTagNameMethod, getParentTagNameMethod, getMainDataMethod,valueSetRef);
        // Add a cache control builder if needed.
        
        if( refreshInterval != null )
        {
          final String cacheControlBuilderName = new StringBuffer().append( name ).append( "CacheControl2" ).toString();
          final CacheControl cacheControlBuilder = new CacheControl( builderCall, ctx );
          
          cacheControlBuilder.setName( cacheControlBuilderName );
          cacheControlBuilder.setActionToCache( getMainDataMethod );
          cacheControlBuilder.setTimeOut( refreshInterval );
          cacheControlBuilder.invokeBuilder();
        }
      }
      else
        generateFilterMethod(webApp, name, getValueTagNameMethod, getLabelTagNameMethod, dataSetResolverName, labelFilterMode);
      
      // Merge the additional data into the main lookup table and return.
      
      generateGetLookupTableMethod( webApp, name, getValueTagNameMethod, getLabelTagNameMethod, getParentTagNameMethod, getMainDataMethod, xmlData, "InFront".equals( tablePosition ) );
    }
  }
  
  private boolean labelEqualsValue(BuilderInputs inputs)
  {
	  String label = inputs.getString("LabelElementName", null);
	  String value = inputs.getString("ValueElementName", null);
	  // Compares the raw inputs before blank suppression, so whitespace differences make the tags
	  // unequal.
	  return StringUtil.equals(label,value);
  }

  protected void generateFilterMethod(WebApp webApp, String name, String getValueTagNameMethod, String getLabelTagNameMethod,
		          String dataSetResolverName, String labelFilterMode)
  {
	  // Nothing is generated unless doBuilderCall derived a filter method name.
	  if (StringUtil.isEmpty(dataSetResolverName))
	  	return;
	  Method dataSetResolver = webApp.addMethod(dataSetResolverName);
	  StringBuffer code = new StringBuffer("{\n");
	  code.append("  String labelTag = (String)webAppAccess.callMethod(\"");
	  code.append(getLabelTagNameMethod);
	  code.append("\");\n");
	  code.append("  String valueTag = (String)webAppAccess.callMethod(\"");
	  code.append(getValueTagNameMethod);
	  code.append("\");\n");
	  // If either tag name is empty the data is returned unfiltered.
	  code.append("  if (StringUtil.isEmpty(labelTag) || StringUtil.isEmpty(valueTag))\n");
	  code.append("    return data;\n");
	  // Rows are removed from the cloneElement result, not from the argument as passed in.
	  code.append("  data = data.cloneElement();\n");
	  code.append("  java.util.List rows = data.getChildren();\n");
	  code.append("  for (int i = 0; i < rows.size(); i++)\n");
	  code.append("  {\n");
	  code.append("    IXml row = (IXml)rows.get(i);\n");
	  // Rows lacking either the value or the label element are dropped, so every remaining row can
	  // be used for both lookup directions.
	  code.append("    if (row.findElement(valueTag) == null || row.findElement(labelTag) == null)\n");
	  code.append("        data.removeChildElement(row);\n");
	  code.append("  }");
	  code.append("  return data;\n");
	  code.append("}");
	  dataSetResolver.setBody(code.toString());
	  // The argument must be named data, because the generated body refers to it by that name.
	  dataSetResolver.addArgument("data","IXml");
	  dataSetResolver.setReturnType("IXml");
	  dataSetResolver.addImport("com.valvatia.util.StringUtil");
  }
  

  public static List findLookupTables(WebApp webapp)
  {
	  List result = new ArrayList();
	  // A null WebApp yields an empty list, never null.
	  if (webapp == null)
		  return result;
	  Iterator methods = webapp.getMethods();
	  while (methods.hasNext())
	  {
		  Method method = (Method)methods.next();
		  // Each entry is a builder name taken from a GetLookupTable method, one per lookup table
		  // builder call that reached that step.
		  String tag = (String)method.getProperty(LOOKUP_TABLE_TAG);
		  if (tag != null)
		  {
			  result.add(tag);
		  }
	  }
	  return result;
  }

}
