package com.valvatia.webapp.util;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.ArgumentInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class ReferenceGenerator
{
   /**
    * Needed only by MethodCall references with arguments, which look up the model method here;
    * setWebApp must be called before generating those.
    */
   private WebApp webApp;
   
   /***** generation related methods  *****/   
   ///////////////////////////////////////////////////////////////////////////
   public ReferenceGenerator() {}
   
   public void setWebApp(WebApp webApp)
   {
      this.webApp = webApp;
   }

   // ----------------------------------------------------------------------
   // Reference type names.
   // ----------------------------------------------------------------------
   public static final String REFTYPE_VARIABLES   = "Variables";
   public static final String REFTYPE_METHODCALL  = "MethodCall";
   public static final String REFTYPE_INPUTS      = "Inputs";
   public static final String REFTYPE_JAVA        = "Java";
   public static final String REFTYPE_ARGUMENTS   = "Arguments";
   public static final String REFTYPE_PROFILE     = "Profile";
   public static final String REFTYPE_DATASERVICES = "DataServices";

   ///////////////////////////////////////////////////////////////////////////
   //
   // Generate an indirect reference expression for the specified input.
   // The input may or may not include an indirect reference. If the
   // input does not use an indirect reference, it is considered to be
   // a string literal.
   //
   ///////////////////////////////////////////////////////////////////////////
   public String generateIndirectReference(String input, String runtimeType)
   {
      // Null passes through. A null or empty runtimeType is treated as Object, which adds no
      // converter.
      if (input == null) return input;
      if (runtimeType == null || runtimeType.length() == 0)
         runtimeType = "Object";
      
      int refIndex = input.indexOf("${");
      
      // A String target may mix literal text and references anywhere. Other types are resolved
      // only when the input starts with "${", and the whole input is then taken as one reference.
      // Anything else becomes a quoted literal.
      if(refIndex >= 0 && runtimeType.equals("String"))
      {
         input = resolveStringIndirect(input);
      }
      else if ( refIndex == 0 ) {
        input = generateOneIndirectReference(input, runtimeType);
      }
      else
      {
         // If there is no indirect reference, the input is the value of a
         // string literal.
         input = quoteLiteral(input);

         // Insert a conversion from String to the appropriat runtime
         // type.
         if (!runtimeType.equals("Object") && !runtimeType.equals("String")) {
            // ("5", "int") gives DataConverter.toInteger("5").
            input = addDataConverter(input, runtimeType);
         }
      }

      return input;
   }
    
   private static String quoteLiteral(String text)
   {
      text = StringUtil.replace(text, "\\", "\\\\");
      return StringUtil.strcat("\"", StringUtil.replace(text, "\"", "\\\""), "\"");
   }

   protected String resolveStringIndirect(String input)
   {
      int replaceStart = input.indexOf("${");
      // don't bother to resolve if there are no references
      if(replaceStart == -1)
      {
         return input;
      }
      
      // see if we have an easy case.
      // we just have an embedded indirect ref.

      int firstReplaceEnd = input.indexOf('}', replaceStart);
      if(firstReplaceEnd < replaceStart)
      {
         return quoteLiteral(input);
      }
      // The whole input is one reference with no nested braces, as in "${Inputs/name}".
      if(replaceStart == 0 && firstReplaceEnd == input.length() - 1)
      {
         return generateOneIndirectReference(input, "String");
      }
      
      int matchingEnd = findMatchingClose(input, replaceStart);
      // The whole input is one reference with nested ones inside, as in
      // "${Variables/${Inputs/v}}".
      if(replaceStart == 0 && matchingEnd == input.length() - 1)
      {
         return generateOneIndirectReference(input, "String");
      }
      
      // OK, now try to use StringUtil.cat
      
      
      StringBuffer result = new StringBuffer("com.valvatia.util.StringUtil.strcat(");
      // count is the number of strcat arguments appended so far.
      int count = 0;
      if(replaceStart != 0)
      {
         result.append('"');
         // Newlines in literal text become backslash-n escapes so the generated string literal
         // stays on one line.
         result.append(StringUtil.replace(input.substring(0, replaceStart),"\n", "\\n"));
         result.append("\", ");
         count++;
      }
      // "Hi ${Inputs/name}!" gives com.valvatia.util.StringUtil.strcat("Hi ",
      // webAppAccess.getRequestInputs().getInputValue("name"), "!").
      while(true)
      {
         matchingEnd = findMatchingClose(input, replaceStart);
         // An unclosed "${" makes matchingEnd -1, which leads to a StringIndexOutOfBoundsException
         // here or in generateOneIndirectReference.
         String temp = input.substring(replaceStart, matchingEnd + 1);
         result.append(generateOneIndirectReference(temp, "String"));
         replaceStart = input.indexOf("${", matchingEnd + 1);
         count++;
         // Adjacent references such as "${A}${B}" get no empty literal between them.
         if(replaceStart != matchingEnd + 1)
         {
            result.append(", \"");
            int endText = replaceStart;
            // After the last reference the literal runs to the end of the input.
            if(endText == -1)
            {
               endText = input.length();
            }
            result.append(StringUtil.replace(input.substring(matchingEnd +1, endText), "\n", "\\n"));
            result.append('"');
            count++;
         }
         if(replaceStart == -1)
         {
            break;
         }   
         result.append(", ");
         
         // Past seven arguments, the rest of the input, which starts at the next "${", is
         // generated as one nested strcat and appended as the final argument.
         if(count > 7)
         {
            // a strcat can only take 8 arguments at a time, so force recursion.
            input = input.substring(replaceStart);
            result.append(resolveStringIndirect(input));
            break;
         }   
      }
      result.append(")");
      return result.toString();
   }
    
   /**
    * Scanning starts at open + 2 to step past "${". A "${" found before the next '}' is nested:
    * its own close is found first, and scanning resumes just after it, since open = nextClose - 1
    * makes open + 2 one past it. For "${A/${B}}" from 0 this returns 8. Returns -1 when no
    * matching '}' exists.
    */
   protected int findMatchingClose(String input, int open)
   {
      while(true)
      {
         int nextClose = input.indexOf('}', open + 2);
         int nextOpen = input.indexOf("${", open + 2);
         if(nextOpen == -1 || nextClose < nextOpen)
         {
            return nextClose;
         }
         nextClose = findMatchingClose(input, nextOpen);
         if(nextClose == -1)
         {
            return nextClose;
         }
         open = nextClose - 1;
      }
   }
    
   //  Execute a complete indirect reference to get a value.
   //
   //  Arguments:
   //
   //      input             - text of the indirect refererence.
   //      runtimeType      - expected runtime type.
   //
   //  Returns:
   //     the expression which produces the referenced value
   //
   protected String generateOneIndirectReference(String input, String runtimeType)
   {
      // Break out the reference type, action/operation and and lookup string.
      input = input.substring(2, input.length()-1);
      // "${" and the last character are cut off without checking that it is '}'. The type ends at
      // the first slash: "${Variables/cart/items}" gives refType "Variables" and input
      // "cart/items". With no slash the lookup string is empty.
      int i = input.indexOf("/");
      String refType = input;
      if (i > 0)
      {
         refType = input.substring(0, i);
         input = input.substring(i+1);
      }
      else
      {
         input = "";
      }

      // Generate the reference.
      input = generateReference(refType, input, runtimeType);

      return input;
   }
    
   /**
    * This method is used only as a validity check to see if a string
    * starts with a known reference type name, e.g. "Inputs/myinput".
    * It doesn't actually parse the details of the reference.
    */
   public static boolean startsWithLegalRefType( String val )
   {
      // Prefix match only: "JavaScript" passes because it starts with "Java".
      boolean result = false;
      if ( val != null )
         if ( val.startsWith(REFTYPE_VARIABLES) ||
              val.startsWith(REFTYPE_METHODCALL) ||
              val.startsWith(REFTYPE_INPUTS) ||
              val.startsWith(REFTYPE_JAVA) ||
              val.startsWith(REFTYPE_ARGUMENTS) ||
              val.startsWith(REFTYPE_DATASERVICES) ||
              val.startsWith(REFTYPE_PROFILE)
            )
            result = true;
       return result;
    }

   private static final String DOLLAR_CURLY_VARIABLES = "${Variables/";
   
   
   /**
    * Given a String in the form of an inline variable reference such as
    * ${Variables/myvar}, this method returns the variable name "myvar" as a
    * String.  The input String reference can be partially or fully
    * qualified, not that this affects the behavior at all.
    */
   public static String parseVariableName(String reference)
   {
      // "${Variables/cart/items/item}" and "${Variables/cart}" both give "cart"; any other prefix
      // gives null.
      String variableName = null;
      int pfxlen = DOLLAR_CURLY_VARIABLES.length();
       
      if (!reference.startsWith(DOLLAR_CURLY_VARIABLES)) return null;
       
      String namePart = reference.substring(pfxlen);
      int iSlash = namePart.indexOf('/');
      int iCurly = namePart.indexOf('}');
      int varNameLen = iCurly;
      if (iSlash > 0 && iSlash < iCurly)
         varNameLen = iSlash;
      
      variableName = namePart.substring(0, varNameLen);

      return variableName;
   }
    
    
   ///////////////////////////////////////////////////////////////////////////
   //
   // Execute the indirect reference to get a value. This is the main
   // indirect reference handler. It gets used to get values while accessing
   // various types of variables, method calls, etc.
   //
   ///////////////////////////////////////////////////////////////////////////
   protected String generateReference( String refType,
                                       String input,
                                       String runtimeType )
   {      
      // needConverter stays true unless a branch clears it. Java and Arguments references, and any
      // unknown type, emit the text after the slash unchanged, so "${Java/foo()}" with type int
      // gives DataConverter.toInteger(foo()).
      boolean needConverter = true;
      int slash = input.indexOf("/");
      int refStart = input.indexOf("${");

      // Get the variable value.
      if (refType.equals(REFTYPE_VARIABLES))
      {
         // No slash, or a reference before the first slash, means the whole input names the
         // variable: "cart" gives webAppAccess.getVariables().getObject("cart"), then a converter
         // for runtimeType.
         if ((slash == -1) || 
             ((refStart >= 0) && (refStart < slash)))
         {
            input = generateIndirectReference(input, "String");
            input = new StringBuffer()
               .append("webAppAccess.getVariables().getObject(")
               .append(input)
               .append(")")
               .toString();
         }
         else {
            // isAttr is tested on the whole input, variable name included, before the split.
            boolean isAttr = isAttribute(input);
            String varName = input.substring(0, slash);
            String xPath = input.substring(slash+1);
            xPath = generateIndirectReference(xPath, "String");

            // If the runtime type of this variable is a String or if the 
            // resolved xpath refers to an attribute, then get the text of the 
            // element or attribute as a String.  Don't need a converter.
            if ( isAttr || runtimeType.equals("String") )
            {
               needConverter = false;
               input = new StringBuffer()
                           .append("webAppAccess.getVariables().getXmlText(")
                           .append('"').append(varName).append('"').append(", ")
                           .append(xPath)
                           .append(")")
                           .toString();
            }
            // else, get the xml as an element node.

            else
               input = new StringBuffer()
                           .append("webAppAccess.getVariables().getXmlElement(")
                           .append('"').append(varName).append('"').append(", ")
                           .append(xPath)
                           .append(")")
                           .toString();
         }
      }

      // Get the method call return value.
      else if (refType.equals(REFTYPE_METHODCALL))
      {
         // preliminary parsing to break out the trailing xpath and the
         // arguments
        MethodCallReference methodCall = new MethodCallReference();
        methodCall.parse( input );

        // A plain name comes back quoted, such as "save" within quotes, so it is emitted as a Java
        // string literal.
        String methodName = generateIndirectReference(methodCall.getActionName(), "String");

        String args = "";
        if (methodCall.getArgumentCount() > 0)
        {
          String sep = "";
          args = ", new Object[] { ";
          
          // PROBLEM can't assume that we have a model-based method.
          Method thisMethod = webApp.getMethod(methodCall.getActionName());
          Iterator argList = null;
          if ( thisMethod != null )
            argList = thisMethod.getArguments();
          if ( argList == null )
            argList = new Vector().iterator();

          // This is a bit on the fragile side.
          Iterator i = methodCall.getArguments().iterator(); 
          while (i.hasNext()) 
          {
            String argType = null;
            if ( argList.hasNext() ) 
            {
              ArgumentInfo argInfo = (ArgumentInfo)argList.next();
              if ( argInfo != null )
                argType = argInfo.getType();
            }
            // if we don't know the type of the argument, avoid using
            // special type conversion
            if ( argType == null ) 
              argType = "Object"; 
            String arg = (String)i.next();
            arg = generateIndirectReference(arg, argType);
            args = new StringBuffer().append(args)
                                     .append(sep)
                                     .append(arg).toString();
            sep = ", ";
          }
          args = new StringBuffer().append(args).append(" }").toString();
        }

        // We've got the trailing xpath, so insert the access
        // into the returned document.
        String xPath = methodCall.getTrailingXPath();
        // With a trailing xpath the result is cast to IXml. A String target reads text; any other
        // type keeps the found element and still gets a converter.
        if ( xPath != null && xPath.length() != 0 )
        {
           xPath = generateIndirectReference( xPath, "String");

           // If a String is expected, get the text at the xpath.
           if (runtimeType.equals("String"))
           {
              needConverter = false;
              input = new StringBuffer()
                      .append("((com.valvatia.util.IXml)webAppAccess.callMethod(")
                      .append(methodName)
                      .append(args)
                      .append("))")
                      .toString();
              input = new StringBuffer().append(input)
                                        .append(".getText(")
                                        .append(xPath)
                                        .append(")").toString();
           
           }
           // else get method call object as node and call the findElement method.
           else {
              input = new StringBuffer()
                      .append("((com.valvatia.util.IXml)webAppAccess.callMethod(")
                      .append(methodName)
                      .append(args)
                      .append("))")
                      .toString();

              input = new StringBuffer().append(input)
                                        .append(".findElement(")
                                        .append(xPath)
                                        .append(")").toString();
           }
        }
        else
        {
           input = new StringBuffer().append("webAppAccess.callMethod(")
                                     .append(normalizeMethodReference(methodName))
                                     .append(args)
                                     .append(")").toString();
        }
      }
      // Get the value of a request input.
      else if (refType.equals(REFTYPE_INPUTS))
      {
        // Only cast the return value as a string.
        if (runtimeType.equals("String"))
          needConverter = false;
        // Only a String target skips the converter. The input name is resolved first, so it may
        // itself hold references.
        input = generateIndirectReference(input, "String");
        
        input = new StringBuffer()
                            .append("webAppAccess.getRequestInputs().getInputValue(")
                            .append(input)
                            .append(")")
                            .toString();
      }
      // Java and argument references.
      else if (refType.equals(REFTYPE_JAVA) || 
               refType.equals(REFTYPE_ARGUMENTS))
      {
         // Go ahead leave the reference as-is.
      }

     else if (refType.equals(REFTYPE_PROFILE))
     {
        // Build the reference.
        if (slash >= 0)
        {
           // Set and entry names are quoted as written, with no nested references resolved:
           // "${Profile/ps/color}" gives webAppAccess.getProfileData("ps","color"). Without a
           // slash the text is emitted unchanged.
           String profileSetName = input.substring(0, slash);
           String entryName = input.substring(slash+1);
           input = new StringBuffer()
                              .append("webAppAccess.getProfileData(")
                              .append("\"").append(profileSetName).append("\"").append(",")
                              .append("\"").append(entryName).append("\"")
                              .append(")").toString();
        }
     }
     else if (refType.equals(REFTYPE_DATASERVICES))
     {
        // The data service branch adds its own converter, and only for non-String types.
        needConverter = false;
        input = generateDataServiceReference(input, runtimeType);
     }

      // If this value needs to be a typed value, then massage the reference.
      if (needConverter)
         input = addDataConverter(input, runtimeType);

      return input;
   }

     private String generateDataServiceReference(String input,
                                                 String runtimeType)
     {
        String dsName = null;
        String operation = null;
        String parameter = null;
        String path = null;
        // StringTokenizer skips empty tokens, so "a//b" reads as "a/b". Segments after the third
        // are joined back with "/" into the path.
        StringTokenizer tokenizer = new StringTokenizer(input, "/");
        if (tokenizer.hasMoreTokens()) {
           dsName = tokenizer.nextToken();
           if (tokenizer.hasMoreTokens()) {
              operation = tokenizer.nextToken();
              if (tokenizer.hasMoreTokens()) {
                 parameter = tokenizer.nextToken();
                 if (tokenizer.hasMoreTokens()) {
                    StringBuffer remainder = new StringBuffer();
                    while (tokenizer.hasMoreTokens()) {
                       remainder.append(tokenizer.nextToken());
                       if (tokenizer.hasMoreTokens())
                          remainder.append("/");
                    }
                    path = remainder.toString();
                 }
              }
           }
        }
        dsName = generateIndirectReference(dsName, "String");
        operation = generateIndirectReference(operation, "String");
        parameter = generateIndirectReference(parameter, "String");
        // With no path segment the generated call receives the literal null.
        if (path == null) {
           path = "null";
        }
        else
           path = generateIndirectReference(path, "String");

        // Only cast the return value as a string.
        if (runtimeType.equals("String"))
           input = StringUtil.strcat("webAppAccess.getDataServiceParameterText(",
                 dsName, ", ", operation, ", ", parameter, ", ", path, ")");
        else {
           input = StringUtil.strcat("webAppAccess.getDataServiceParameterXml(",
                 dsName, ", ", operation, ", ", parameter, ", ", path, ")");
           input = addDataConverter(input, runtimeType);
        }
        return input;
   }

    /**
     * Type names missing from javaTypes map to Object and leave the expression unconverted. "int"
     * gives DataConverter.toInteger(expr), and "com.valvatia.util.IXml" gives
     * DataConverter.toIXml(expr).
     */
    private String addDataConverter(String input, String runtimeType)
    {
        // Map the expected runtime type name to a variable type.
        runtimeType = ReferenceGenerator.javaTypeToVariableType(runtimeType);

        // Convert the expected runtime type name to the appropriate
        // convertor method suffix.
        String methodSuffix = runtimeType;
        if (methodSuffix.equals("XMLData"))
            methodSuffix = "IXml";

        // Insert a conversion from String to the appropriate runtime
        // type.
        if (!runtimeType.equals("Object"))
            input = StringUtil.strcat
                ("DataConverter.to", methodSuffix, "(", input, ")");

        return input;
    }


    /**
     * Needs two colons: "x:obj:run" gives "obj.run", dropping the text before the first colon.
     * With one colon or none the input is returned as is.
     */
    private String normalizeMethodReference(String ref)
    {
       int pos = ref.indexOf(':');
       
       if(pos < 0)
       {
          return ref;
       }
       int endPos = ref.lastIndexOf(':');
       if(endPos == pos)
       {
          return ref;
       }
       String objName = ref.substring(pos +1, endPos);
       String methodName = ref.substring(endPos+1);
       
       return StringUtil.strcat(objName, ".", methodName);
    }

   /* 
    * Utility Methods
    */

    // Mapping between Java and variable types.
    static String[][] javaTypes = new String[][]
    {
        { "java.lang.String",           "String" },
        { "String",                     "String" },

        { "java.lang.Integer",          "Integer" },
        { "java.lang.Long",             "Long" },
        { "java.lang.Float",            "Float" },
        { "java.lang.Double",           "Double" },
        { "java.lang.Short",            "Short" },
        { "java.lang.Boolean",          "Boolean" },

        { "Integer",                    "Integer" },
        { "Long",                       "Long" },
        { "Float",                      "Float" },
        { "Double",                     "Double" },
        { "Short",                      "Short" },
        { "Boolean",                    "Boolean" },

        { "int",                        "Integer" },
        { "long",                       "Long" },
        { "float",                      "Float" },
        { "double",                     "Double" },
        { "short",                      "Short" },
        { "boolean",                    "Boolean" },

        { "com.valvatia.util.IXml",   "XMLData" },
        { "IXml",                      "XMLData" },
        { "XMLData",                    "XMLData" }
    };

    // Map the Java type names to the appropriate variable types.
    static HashMap javaToVariableTypes = new HashMap();
    /**
     * javaTypes must be declared above this block, since static initializers run in textual order.
     * Lookups are exact: full, simple and primitive names are listed, but "java.lang.Character" is
     * not and maps to Object.
     */
    static
    {
        for (int i = 0; i < javaTypes.length; i++)
            javaToVariableTypes.put(javaTypes[i][0], javaTypes[i][1]);
    }

    public static String javaTypeToVariableType(String type)
    {
        String varType = (String)javaToVariableTypes.get(type);
        if (varType == null)
            varType = "Object";
        
        return varType;
    }

   // special method handler
   // Note: does not remove leading and trailing whitespace from any other
   // elements.
   public static String convertMultipleInputReference(String input)
   {
      // "  ${Inputs/tags}" gives
      // "${Java/webAppAccess.getRequestInputs().getInputValues(\"tags\")}". Text after the first
      // '}' is dropped, and with no '}' the name runs to the end.
      String inputPrefix = "${Inputs/";
      
      if ((input == null) || !input.trim().startsWith(inputPrefix))
         return input;
         
      input = input.trim();
      int endRef = input.indexOf('}');
      if (endRef < 0)
         endRef = input.length();
      
      String name = input.substring(inputPrefix.length(), endRef);
      return StringUtil.strcat("${Java/webAppAccess.getRequestInputs().getInputValues(\"",
                                     name, "\")}");
   }
   
   private static boolean isAttribute (String xPath)
   {   	
   	if (xPath == null) return false;
   	int slashIndex = xPath.lastIndexOf("/");
   	int attrIndex = xPath.lastIndexOf("@");
   	boolean hasAttribute = ((slashIndex + 1) == attrIndex);

	if (!hasAttribute) return false;

	int refIndex = xPath.lastIndexOf("${");
	if (refIndex >= 0 && refIndex < slashIndex) return false;
	
	return true;
   }
}
