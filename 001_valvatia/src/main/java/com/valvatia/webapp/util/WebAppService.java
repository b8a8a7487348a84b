/*
 * Lists and describes the services a web app publishes in its "ServicesEnabled" variable. It works
 * from the XML entry for each service and from signature strings shaped like "String find(int,
 * String)". The constructor turns a model path into a model name and loads the WebApp.
 * getServiceNames collects and caches each child's methodSignature attribute. getService builds a
 * Service for one signature, which reads argument and reply details from child elements named
 * arg1, arg2 and so on, and from tokens of the signature.
 */
package com.valvatia.webapp.util;

import com.valvatia.factory.model.implementation.FileModelManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.xml.schema.SchemaUtils;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class WebAppService
{

	public class Service {
		private IXml x;

		private int argCount = 0;
		private String methodSig = "";
		private String methodName = "";

		/**
		 * The lookup must run before setArgCount, which reads x; no matching entry throws instead
		 * of leaving a half-built Service.
		 */
		Service(WebApp webApp, String methodSignature) {
			x  = getServiceDesc(webApp, methodSignature);
			if (x == null)
				throw new WebAppRuntimeException(StringUtil.printf("No service found for method signature {0}.", methodSignature));

			setArgCount();
			methodSig = methodSignature;
			methodName = this.parseMethodNameFromSignature(methodSignature);
		}

		public String getMethodName() {
			return this.methodName;
		}

		/**
		 * With "String find(int)", splitting on space and '(' gives "String", "find", "int)", so
		 * the second token is the name; fewer than two tokens yields "".
		 */
		private String parseMethodNameFromSignature(String sig) {
			StringTokenizer st = new StringTokenizer(sig, " (");
			if (st.countTokens() < 2)
				return "";
			st.nextElement();
			return (String)st.nextElement();
		}

		/**
		 * Get the ServicesEnabled child element for the desired service.
		 * @param webApp The opened WebApp.
		 * @param methodSignature The signature of the desired method.
		 * @return The service description child of ServicesEnabled, or null if not found.
		 */
		private IXml getServiceDesc(WebApp webApp, String methodSignature) {

			Variable v = webApp.getVariable("ServicesEnabled");
			if (v == null)
				return null;

			IXml x = (IXml)(v.getValue());

			// The first child whose methodSignature attribute equals the given text exactly wins,
			// so spacing differences in the signature prevent a match.
			for (Iterator iter = x.getChildren().iterator(); iter.hasNext(); )
			{
				IXml z = (IXml)(iter.next());
				if (z.getAttribute(Constants.METHOD_SIGNATURE).equals(methodSignature)) {
					return z;
				}
			}
			return null;
		}

		/**
		 * fill in the argCount field. Called from the
		 * constructor.
		 */
		private void setArgCount()
		{
			int count = 0;

			for (Iterator iter = x.getChildren().iterator(); iter.hasNext(); )
			{
				IXml z = (IXml)(iter.next());
				// Any child whose element name begins with "arg" is counted, so this count, not
				// the signature, sets how many arguments isAllArgsSimple checks.
				if (z.getName().startsWith(Constants.ARG))
					count ++;
			}
			argCount = count;
		}

		public String getServiceDescription() {
			return x.getText(Constants.METHOD_DESCRIPTION);
		}

		public int getArgCount() {
			return argCount;
		}

		/**
		 * Argument numbers are 1-based: for "String find(int, String)" the tokens are String,
		 * find, int, String with i running -1, 0, 1, 2, so argnum 1 gives "int", 0 the method name
		 * and -1 the return type.
		 */
		public String getArgType(int argnum) {
			String s = methodSig;
			StringTokenizer st = new StringTokenizer(s, "( , )");
			int i = -1;
			while (st.hasMoreElements()) {
				String type = (String)(st.nextElement());
				if (i == argnum)
					return type;
				i++;
			}
			throw new WebAppRuntimeException("No argtype (" + argnum + ") found in sig:" + methodSig);
		}

		/**
		 * Return a flag indicating whether all of the arguments are simple.
		 * False is returned if any argument is complex. If any argument in the
		 * method sig is not found, an exception is thrown.
		 *
		 * @return true if all args are simple.
		 */
		public boolean isAllArgsSimple()
		{
			// A null XSD type marks a complex argument; getArgType throws if the signature lists
			// fewer parameters than there are arg elements.
			for (int i = 1; i <= argCount; i ++) {
				if (SchemaUtils.getXSDType(getArgType(i), false) == null)
					return false;
			}
			return true;
		}

		public String getArgSchemaPath(int argnum) {
			return x.getText(Constants.ARG + argnum + "/" + Constants.SCHEMA_PATH);
		}

		public String getArgName(int argnum) {
			return x.getText(Constants.ARG + argnum + "/" + Constants.NAME);
		}

		public String getArgDescription(int argnum) {
			return x.getText(Constants.ARG + argnum + "/" + Constants.DESCRIPTION);
		}

		public String getReturnType() {
			// The return type is everything before the first space of the signature.
			int pos = methodSig.indexOf(" ");
			return methodSig.substring(0, pos);
		}
		public String getReturnDescription() {
			return x.getText(Constants.RESPONSE_DESCRIPTION);
		}

		public String getReturnSchemaPath() {
			return x.getText(Constants.RESPONSE_SCHEMA_PATH);
		}
	}

	public static interface Constants {
		public static final String NAME = "name";
		public static final String METHOD_SIGNATURE = "methodSignature";
		public static final String METHOD_DESCRIPTION = "description";
		public static final String ARG = "arg";
		public static final String RETURN_TYPE = "returntype";
		public static final String REPLY = "reply";
		public static final String DESCRIPTION = "description";
		public static final String SCHEMA_PATH = "schemaPath";
		public static final String RESPONSE_SCHEMA_PATH = "reply/schemaPath";
		public static final String RESPONSE_DESCRIPTION = "reply/description";
		public static final String SCHEMA_ELEMENT = "SchemaElement";
	}

	public Service getService(String methodSignature) {
		return new Service(webApp, methodSignature);
	}

	public WebAppService(String modelPath, String profilename) {
		// Fifteen characters are skipped from where "WEB-INF" starts; if the path is shorter than
		// that, the constructor returns early and webApp stays null.
		int i = modelPath.indexOf("WEB-INF");
        String modelname = null;
        if (i != -1) {
        	if (i+15 > modelPath.length())
        		return;
            modelname = modelPath.substring(i+15);
        }
        else
            modelname = modelPath;
        // FileModelManager.EXT_LENGTH characters are cut off when the name ends in ".model".
        if (modelname.endsWith(".model"))
        	modelname = modelname.substring(0, modelname.length()-FileModelManager.EXT_LENGTH);

        webApp = WebAppUtils.getWebApp(modelname, profilename);
	}
	private WebApp webApp = null;
	private Vector serviceNames = null;  // return cache.

	public WebApp getWebApp() {
		return webApp;
	}


	public List getServiceNames() {

		// Once built, the same Vector is returned on every call, so later changes to
		// ServicesEnabled are not seen.
		if (serviceNames != null)
			return serviceNames;

		Variable v = webApp.getVariable("ServicesEnabled");

		serviceNames = new Vector();

		// A missing variable still caches an empty list, so the lookup is not repeated.
		if (v == null)
			return serviceNames;

		IXml x = (IXml)(v.getValue());

		List l = x.getChildren();
		Iterator iter = l.iterator();
		for (int i = 0; i < l.size(); i++)
		{
			IXml z = (IXml)(iter.next());
			serviceNames.add(z.getAttribute(Constants.METHOD_SIGNATURE));
		}
		return serviceNames;
	}
}
