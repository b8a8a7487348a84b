package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.foundation.LinkActionCreator;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

import java.util.Map;

/**
 * This is the builder for a "Redirect" action.  
 *
 */
public class RedirectActionBuilder 
  implements WebAppBuilder 
{
  /**
   * Adds the redirect method and, optionally, the page dispatcher method.
   */
  public void doBuilderCall (GenContext genContext,
                             WebApp webApp,
                             BuilderCall builderCall,
                             BuilderInputs builderInputs)
  {
    // First creates the redirect method that has the code to do the
    // redirect and exception handling.
    // Then (optionally) add a render method.
    
	String name = builderInputs.getString ("Name", null); //$NON-NLS-1$
	
	// LinkActionCreator builds the href from the same builder inputs that a link control would
	// use.
	LinkActionCreator act = new LinkActionCreator(builderInputs, webApp);
    XmlUtil.create("data");        //$NON-NLS-1$
    
    // Basically have URL href to be on two places
    // MethodCall and the other is to just send the JSP
    // referrence back on the URL.
    Map attrs = act.getActionAttributes();
    String urlCode = (String) attrs.get ("href"); //$NON-NLS-1$
    // sendRedirect needs the Java form of the href. The JSP form is kept for the script fallback.
    String urlCodeNonPage = BaseWebAppControlBuilder.getJavaFromJSP(urlCode);
    // Escape the quotes only after the Java form is derived, because the escaped text is only
    // meant to sit inside the Java string literal written below.
    urlCode = StringUtil.replace (urlCode, "\"", "\\\""); //$NON-NLS-1$ //$NON-NLS-2$
    
    Method m = webApp.addMethod (name);
    
    // If sendRedirect throws, the method writes a script that sets location.href instead. Any
    // failure of that fallback is silently swallowed.
    String body = StringUtil.strcat ("{\n" //$NON-NLS-1$
            + "    javax.servlet.http.HttpServletResponse response = webAppAccess.getHttpServletResponse();\n" //$NON-NLS-1$
            + "    try { response.sendRedirect(", urlCodeNonPage, "); }\n" //$NON-NLS-1$ //$NON-NLS-2$
            + "    catch (Exception e) { try { response.getWriter().write(\"<script>location.href = '", urlCode, "'</script>\"); }"  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + " catch (Exception x) { } }\n" //$NON-NLS-1$
            + "}"); //$NON-NLS-1$
            
    m.setBody (body);
    
    //  If RenderOuterPage is true, need to add in the render method.
    boolean contain = builderInputs.getBoolean("RenderOuterPage", false); //$NON-NLS-1$
    if (contain == true) {
      String methodName = "_pageDispatcher"; //$NON-NLS-1$
      // Only one _pageDispatcher is ever added, even when several builders ask for one.
      if (webApp.getMethod (methodName) == null) {
        Method dispatcher = webApp.addMethod (methodName);
        dispatcher.setReturnType ("void"); //$NON-NLS-1$
        dispatcher.setBody ("{\n    com.valvatia.webapp.JSPSupport.dispatch(webAppAccess);\n}"); //$NON-NLS-1$
        dispatcher.setHidden(true);
      }
    }
  }
}
