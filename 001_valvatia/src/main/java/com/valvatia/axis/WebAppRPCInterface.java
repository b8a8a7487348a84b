package com.valvatia.axis;

import com.valvatia.webapp.engine.WebAppRunner;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.MessageContext;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.transport.http.HTTPConstants;

/**
 * The service class of every model published through Axis. Each operation runs the model method
 * of the same name: the model is the one the WSDD names in the service's modelName parameter
 * (see WebAppWSDD), and the call goes through WebAppRunner.doSOAPRequest with the servlet request
 * of this Axis call.
 */
public class WebAppRPCInterface
{
   public Object aMethod(Object[] args)
   {
      MessageContext msgContext = MessageContext.getCurrentContext();
      if (msgContext == null || msgContext.getOperation() == null)
         throw new WebAppRuntimeException(Messages.getString("WebAppRPCInterface.0")); //$NON-NLS-1$
      SOAPService service = msgContext.getService();
      String modelName = (String) service.getOption(WebAppWSDD.MODEL_NAME_OPTION);
      String action = msgContext.getOperation().getName();

      HttpServlet servlet = (HttpServlet) msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLET);
      HttpServletRequest request = (HttpServletRequest) msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
      HttpServletResponse response = (HttpServletResponse) msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLETRESPONSE);
      WebAppRunner runner = WebAppRunner.getInstance(servlet.getServletConfig());
      return runner.doSOAPRequest(request, response, modelName, null, action,
                                  (args == null) ? new Object[0] : args);
   }

   public Object aMethod(Object arg)
   {
      return aMethod(new Object[] { arg });
   }

   public Object aMethod()
   {
      return aMethod(new Object[0]);
   }
}
