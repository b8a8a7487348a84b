package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;
import java.util.Map;

/**
 * Implementation of ActionPlatformSupport to be used at runtime by the Builders
 * framework
 */
public class WebAppRuntimeActionPlatformSupport implements ActionPlatformSupport
{
  /** Reference to the webapp component */
  private WebApp webApp;
  /** Reference to the builder inputs */
  private BuilderInputs builderInputs;

  /** 
   * Called with reference to the component
   * the builder is being run from
   */
  public void setWebApp(WebApp webApp)
  {
    this.webApp = webApp;
  }

  /** 
   * Called with reference to the builder inputs
   */
  public void setBuilderInputs(BuilderInputs builderInputs)
  {
    this.builderInputs = builderInputs;
  }

  /**
   * Creates an code which generates a valid URL for the given action name.
   * The action must be an action that is declared in this webapplication.
   * The generated code should include all the '<' '>' characters
   * necessary to perform a JSP expression calculation
   * and will be placed inside the context of an HTML attribute.
   */
  public String buildActionURL(String actionName)
  {
    // A null action name yields an empty string rather than a JSP expression.
    if (actionName == null)
      return "";
    // Only the first matching prefix is stripped. "MethodAction.save" becomes "save", and "save"
    // passes through unchanged.
    String pfxs[] = 
      { "PageAction.", "MethodAction.", "TriggerAction.", };
    for (int i=0; i<pfxs.length; i++)
      if (actionName.startsWith(pfxs[i]))
        {
          actionName = actionName.substring(pfxs[i].length());
          break;
        }

    // The result is spliced in as the second argument of a JSP expression, so it must be Java
    // source, not JSP markup.
    actionName = BaseWebAppControlBuilder.getJavaFromJSP(actionName);
    // BreakContainment is tested first and overrides RenderOuterPage. PreservePage is read only
    // when RenderOuterPage is set.
    boolean noContain = builderInputs.getBoolean("BreakContainment", false);
    if (noContain)
      return StringUtil.strcat("<%= JSPSupport.getUncontainedActionURL(webAppAccess, ", actionName, ") %>");
    boolean contain = builderInputs.getBoolean("RenderOuterPage", false);
    if (contain)
      {
        boolean preservePage = builderInputs.getBoolean("PreservePage", false);
        if (preservePage)
          return StringUtil.strcat("<%= JSPSupport.getPagePreservingContainedActionURL(webAppAccess, ", actionName, ") %>");
        else
          return StringUtil.strcat("<%= JSPSupport.getContainedActionURL(webAppAccess, ", actionName, ") %>");
      }
    else
      {
        return StringUtil.strcat("<%= JSPSupport.getActionURL(webAppAccess, ", actionName, ") %>");
      }
  }
  
  /**
   * Create a new url which has the arguments appended to the given url.
   * 
   * @param url the base url
   * @param arguments a Map of String -> String
   * @return a String of new url
   */
  public String addArgumentsToURL( String url, Map arguments )
  {
    // The url must be one of the expressions built above, because the arguments are inserted as an
    // extra parameter before its last ')'.
    Iterator keys = arguments.keySet().iterator();
    if ( !keys.hasNext() ) // don't do anything if the list is empty
      return url;
    // Names and values alternate in one flat array. {id -> "7"} gives new String[] { "id", "7"}.
    String args = " new String[] { ";
    while( keys.hasNext() )
    {
      String name = (String)keys.next();
      String value = (String)arguments.get( name );
      if ( value == null ) 
        value = "";
      // Values written as JSP expressions are inserted as Java code, and all others become string
      // literals. A null value becomes "".
      if ( value.startsWith( "<%=" ) )
        value = BaseWebAppControlBuilder.getJavaFromJSP( value );
      else
        value = StringUtil.strcat( "\"", value, "\"" );
      args = StringUtil.strcat( args, "\"", name, "\", ", value );
      if ( keys.hasNext() )
        args = StringUtil.strcat( args, ", " );
    }
    args = StringUtil.strcat( args, "}");
    
    // now add the args onto the url.
    
    // First, find the last param that must have parens at the end
    int closeParen = url.lastIndexOf( ')' );
    // If the url has no ')', lastIndexOf returns -1 and substring throws
    // StringIndexOutOfBoundsException.
    String head = url.substring( 0, closeParen );      
    String tail = url.substring( closeParen );
    return StringUtil.strcat(head, ", ", args, tail);
  }

  /**
   * Form locator's name, unique per webapp instance.
   */
  public String getFormLocatorName()
  {
    return "<%= webAppAccess.getInstanceID() %>";
  }
}
