/*
 * Builds data source paths and generates Java source text that saves submitted form values.
 * extendParentDataSource joins a parent path and an extension with a separator, "/" by default;
 * subclasses call the protected setters in their constructors to change the separator and the loop
 * variable type. addDataSaveCode appends a fragment for one Leaf to the context buffer: it reads
 * the request input or an indirect initial value, may translate and validate it with a formatter,
 * then delegates the store itself to the subclass's addAssignmentCode. getAppliedDataSourceString
 * routes leaves and other elements to two abstract hooks.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.StringUtil;

public abstract class AbstractDataSourceManager implements DataSourceManager 
{
  /**
   * Default separator; BeanDataSourceManager replaces it with ".".
   */
  private String dataSourceSeparator = "/";
  protected void setDataSourceSeparator( String s )
  {
    dataSourceSeparator = s;
  }
  public String getDataSourceSeparator()
  {
    return dataSourceSeparator;
  }
  /**
   * Example: parent "Data/Order" with extension "Item" gives "Data/Order/Item"; a null extension
   * returns the parent unchanged.
   */
  public String extendParentDataSource( String parentDataSource,
                                        String dataSourceExtension )
  {
    String result;
    if (dataSourceExtension == null)
    {
      result = parentDataSource;
    }
    else
    {
      result = StringUtil.strcat( parentDataSource,
                                  getDataSourceSeparator(),
                                  dataSourceExtension );
    }
    return result;
  }

  /**
   * Default loop variable type; BeanDataSourceManager switches it to OBJECT_TYPE_OBJECT.
   */
  private int loopVarType = OBJECT_TYPE_XML;
  protected void setLoopVarType( int type )
  {
    loopVarType = type;
  }

  public int getLoopVarType()
  {
    return loopVarType;
  }

  /**
   * Returns true only when code was appended. Code is generated in two cases: "InitialValue" mode
   * with a non-empty initial value, or "Page" mode when the context says this leaf should be
   * generated. Both modes are matched ignoring case. Any other mode, or InitialValue mode with a
   * null or empty initial value, appends nothing and returns false.
   */
  public boolean addDataSaveCode( Leaf leaf,
                                  CodeGenerationContext context,
                                  String dataRootName,
                                  String requestInputsSuffix )
  {
    boolean result = false;
    boolean doIt   = false;
    String genMode = context.getGenerationMode();
    String initialValue = leaf.getInitialValue();
    boolean initialValueGeneration = "InitialValue".equalsIgnoreCase( genMode )
                                     && initialValue != null
                                     && initialValue.length() != 0;
    if (initialValueGeneration)
    {
      doIt = true;
    }
    else if ("Page".equalsIgnoreCase(genMode))
    {
      if (context.shouldGenerateCode(leaf))
      {
        doIt = true;
      }
    }
    if (doIt)
    {
      StringBuffer buffer = context.getBuffer();
        String errorClause = null;
        String formatterDecl = null;
      // In page mode the generated local "str" carries the value. In initial-value mode the value
      // is the indirect reference built from the initial value, and no read, translate or validate
      // code is emitted.
      String valueStr = "str";
      if (initialValueGeneration)
      {
        valueStr = context.getWebApp().generateIndirectReference( initialValue, "String" );
      }
      else
      {
        buffer.append( "\n    str = webAppAccess.getRequestInputs().getInputValue(" );
        // The input name is written together with requestInputsSuffix; for repeated containers
        // BeanDataSourceManager passes the name of a per-row suffix variable, so each row reads
        // its own input.
        Leaf.addNameWithSuffix( buffer, leaf.getNodeName(), requestInputsSuffix );
        buffer.append( ");\n" );

        // The translate step loads the formatter into the generated local "formatter" and rewrites
        // str before any validation runs.
        if (leaf.getTranslateExpr() != null)
        {
          buffer.append( "    formatter = (IInputFieldFormatter)variables.getObject(\"" );
          buffer.append( leaf.getTranslateVariable() );
          buffer.append( "\");\n    str = formatter.translate(str, " );
          buffer.append( leaf.getTranslateExpr() );
          buffer.append( ");\n" );
        }

        if (leaf.getValidateExpr() != null)
        {
          // This is a reference comparison, not equals. When both names are the same object, the
          // formatter already loaded for translation is reused. Otherwise the validate formatter
          // is loaded and formatterDecl remembers it, so the catch block below does not load it a
          // second time.
          if (leaf.getValidateVariable() != leaf.getTranslateVariable())
          {
            formatterDecl = getFormatterDecl( leaf );
            buffer.append( formatterDecl );
          }
          buffer.append( "    if (!formatter.validate(str, " );
          buffer.append( leaf.getValidateExpr() );
          buffer.append( "))\n      " );
          boolean addBadValue = leaf.getBooleanProperty( "AppendBadValueToErrorMessage", false );
          errorClause = getErrorClause( leaf, requestInputsSuffix, addBadValue );
          buffer.append( errorClause );
        }
      }

      // Applies only in page mode, with validation present and NoAssignIfValidationError set. The
      // generated code becomes "if (!validate) add error; else { assignment }", so an invalid
      // value is never stored. BeanLeaf sets this property to true.
      boolean putAssignInElseClause = (!initialValueGeneration && leaf.getValidateExpr() != null &&
                               leaf.getBooleanProperty( "NoAssignIfValidationError", false ));
      // Unlike the else clause, this wrapping applies in both modes. On any exception the
      // generated code records e.toString() as the formatter's error message and adds an error.
      boolean putAssignInTryCatch = leaf.getBooleanProperty( "PutAssignInTryCatch", false );
          
      if (putAssignInElseClause)
      {
        buffer.append( "    else\n    {\n" );
      }

      if (putAssignInTryCatch)
      {
        buffer.append( "   try\n      {\n  " );
      }

      buffer.append( "    " );
      addAssignmentCode( leaf, buffer, dataRootName, valueStr );
      if (putAssignInTryCatch)
      {
        buffer.append( "      }\n      catch (Exception e) \n      {\n" );
        // When no validate formatter was declared above, the catch block loads one, so "formatter"
        // is the validate variable's formatter before setErrorMessage is called.
        if (formatterDecl == null)
        {
          buffer.append( getFormatterDecl( leaf ) );
        }
        buffer.append( "        formatter.setErrorMessage(e.toString());\n        " );
        errorClause = getErrorClause( leaf, requestInputsSuffix, false );
        buffer.append( errorClause );
        buffer.append( "      }\n" );
      }

      if (putAssignInElseClause)
      {
        buffer.append( "    }\n" );
      }

      result = true;
    }
    return result;
  }

  /**
   * Produces errors.addMessage(<name+suffix>, formatter.getErrorMessage()); with addBadValue it
   * produces errors.addMessageWithAppend(<name+suffix>, formatter.getErrorMessage(), str). It uses
   * getName, whereas the input read uses getNodeName.
   */
  private String getErrorClause( Leaf leaf, String requestInputsSuffix, boolean addBadValue )
  {
    StringBuffer errorClause = new StringBuffer();
    if (addBadValue)
    {
      errorClause.append( "errors.addMessageWithAppend(" );
    }
    else
    {
      errorClause.append( "errors.addMessage(" );
    }
    Leaf.addNameWithSuffix( errorClause, leaf.getName(), requestInputsSuffix );
    errorClause.append( ", formatter.getErrorMessage()" );
    if (addBadValue)
    {
      errorClause.append( ", str" );
    }
    errorClause.append( ");\n" );
    return errorClause.toString();
  }


  /**
   * Emits the statement that loads the validate variable's formatter into the generated
   * "formatter" local.
   */
  private String getFormatterDecl( Leaf leaf )
  {
    StringBuffer decl = new StringBuffer();
    decl.append( "    formatter = (IInputFieldFormatter)variables.getObject(\"" );
    decl.append( leaf.getValidateVariable() );
    decl.append( "\");\n" );
    return decl.toString();

  }

  /**
   * Subclasses append the statement that stores valueStr into the structure rooted at
   * dataRootName; the leading indentation has already been written.
   */
  protected abstract void addAssignmentCode( Leaf leaf,
                                             StringBuffer buffer,
                                             String dataRootName,
                                             String valueStr );
  public String cleanUpDataSourceExtension( String dataSourceExtension )
  {
    // default implementation: leave unchanged
    return dataSourceExtension;
  }

  /**
   * Leaves take the leaf hook and every other element takes the standard hook;
   * BeanDataSourceManager overrides this to add a BeanReference case.
   */
  public String getAppliedDataSourceString( Element element )
  {
    String result = null;
    if (element instanceof Leaf)
    {
      result = getLeafAppliedDataSourceString((Leaf)element);
    }
    else
    {
      result = getStandardAppliedDataSourceString( element );
    }
    return result;
  }

  protected abstract String getStandardAppliedDataSourceString( Element element );
  protected abstract String getLeafAppliedDataSourceString( Leaf leaf );

  public String sanitizeIndirectReference( String indirectRef )
  {
    // by default, do nothing
    return indirectRef;
  }
}
