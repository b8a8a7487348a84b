/*
 * Translates data service paths, written as ${DataServices/service/operation/parameter/...} or
 * without the braces, into lookups on a WebApp. splitDataServicePath parses a path into a
 * DataServiceInfo holding the service name, operation, parameter and any trailing segments. The
 * private lookups then resolve the service through WebApp.getDataService, then its operation, then
 * the named parameter. getVariablePath uses that chain to rewrite a data service reference inside
 * text into a Variables path for the parameter's variable, and getServiceParameter instead picks a
 * parameter by direction.
 */
package com.valvatia.webapp.util;

import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * This class provide helper method for using data service from JSP.
 */
public class DataServiceUtils {


	/**
	 * Leading segment every data service path must carry; splitDataServicePath discards it as the
	 * first token.
	 */
	public static final String DATA_SERVICE = "DataServices";
	// ${DataServices/sapObjects/execute/tables/Tables/OBJTYPES/SWOTFIND/OBJNAME}"
	private static final String BEGIN_DOLLAR_CURLY = "${";
	private static final String END_DOLLAR_CURLY = "}";

	/**
	 * Returnes true if path is data services ${DataServices/...}.
	 * Allow both form ${DataServices/...} and DataServices/... 
	 * @param dataServicePath
	 * @return true if the path is ${DataServices/...} or DataServices/...
	 */
	public static boolean isDataService(String dataServicePath)
	{
		boolean isDataService = false;
		
		if (dataServicePath != null)
		{
			// The braced form needs both the "${DataServices/" prefix and a closing brace, so
			// "${DataServices/a}" matches and "${DataServices/a" does not; the plain form below
			// checks only its prefix.
			isDataService = dataServicePath.startsWith(BEGIN_DOLLAR_CURLY + DATA_SERVICE + "/")
									&& dataServicePath.endsWith(END_DOLLAR_CURLY);
			
			if (! isDataService)
			{
				isDataService = dataServicePath.startsWith(DATA_SERVICE + "/");
			}
				
		}
		
		return isDataService;
	}

	/**
	 * Returns null when the path is not a data service path or when the service or operation
	 * cannot be found.
	 */
	public static ServiceOperation getServiceOperation(WebApp webApp, String operationPath)
	{
		ServiceOperation serviceOperation = null;

		DataServiceInfo dataServiceInfo = splitDataServicePath(operationPath);
		
		if (dataServiceInfo != null)
		{
			serviceOperation = getServiceOperation(webApp, dataServiceInfo);
		}
		
		return serviceOperation;
	}

	/**
	 * Resolves only the service and operation from the path, ignoring any parameter segment, and
	 * returns the first parameter yielded by getParameters whose direction equals the argument, or
	 * null when none match.
	 */
	public static ServiceParameter getServiceParameter(WebApp webApp, String operationPath, int direction)
	{
		
		ServiceOperation serviceOperation = getServiceOperation(webApp, operationPath);
		if (serviceOperation != null)
		{
			for (Iterator iter = serviceOperation.getParameters(); iter.hasNext(); )
			{
				ServiceParameter serviceParameter = (ServiceParameter) iter.next();
				if (serviceParameter.getDirection() == direction)
				{
					return serviceParameter;		
				}
			}
		}




		return null;
	}

	/**
	 * Rewrites the first braced data service reference in the text to point at the parameter's
	 * variable. For example, "x ${DataServices/svc/op/p/a/b} y", where parameter p has variable v,
	 * gives "x ${Variables/v/a/b} y". The input comes back unchanged when the reference does not
	 * parse or resolve, or when the parameter has no variable name.
	 */
	public static String getVariablePath(WebApp webApp, String parameterPath)
	{
		String prefix = null;
		String suffix = null;
		String originalPath = parameterPath;
		
		// ${DataServices/sapObjects/execute/tables/Tables/OBJTYPES/SWOTFIND/OBJNAME}"
		int	startIndex = parameterPath.indexOf(BEGIN_DOLLAR_CURLY + DATA_SERVICE + "/");
		// Text before the reference is kept as the prefix, so only the expression itself is
		// parsed.
		if (startIndex > 0)
		{
			prefix = parameterPath.substring(0, startIndex);
			parameterPath = parameterPath.substring(startIndex);
		}

		// A plain DataServices/... path has no "${" (startIndex -1), so nothing is trimmed and it
		// is parsed whole; otherwise text after the first closing brace becomes the suffix.
		if (startIndex >= 0)
		{
			// the data service expression now starts at index 0
			int endIndex = parameterPath.indexOf("}");
			if (parameterPath.length() > endIndex + 1)
			{
				suffix = parameterPath.substring(endIndex + 1);
				parameterPath = parameterPath.substring(0, endIndex + 1);
			}
		}

		DataServiceInfo dataServiceInfo = splitDataServicePath(parameterPath);
		if (dataServiceInfo != null)
		{
			ServiceParameter serviceParameter = getServiceParameter(webApp, dataServiceInfo);
			if (serviceParameter != null)
			{
				String variableName = serviceParameter.getVariableName();
					
				if (variableName != null)
				{
					// got variable name
					//     turn  
					//       ${DataServices/sapObjects/execute/tables}
					//     into:
					//       ${Variables/<variableName>}


					StringBuffer path = new StringBuffer();

					// Braces are written back only when the input used them, so a plain path
					// yields a plain Variables path.
					if (dataServiceInfo.isDollarCurly)
					{
						path.append(BEGIN_DOLLAR_CURLY);
					}

					path.append("Variables"); 						
					path.append('/'); 						
					path.append(variableName); 	
					
					if (dataServiceInfo.remainder != null)
					{					
						path.append('/'); 					
						path.append(dataServiceInfo.remainder); 
					}
					
					if (dataServiceInfo.isDollarCurly)
					{
						path.append(END_DOLLAR_CURLY);
					}
					
					// The prefix and suffix go back around the rewritten expression, which
					// restores the surrounding text.
					if (prefix != null)
					{
						path.insert(0, prefix);
					}

					if (suffix != null)
					{
						path.append(suffix);	
					}
					
					return path.toString();
				}
				
					
			}
		}
				
		
		return originalPath;
	}












	/**
	 * Returns null for anything isDataService rejects. Otherwise it fills fields only as far as
	 * the segments go and leaves later ones null, so "${DataServices/svc}" sets only name.
	 * StringTokenizer skips empty segments, so doubled slashes collapse.
	 */
	private static DataServiceInfo splitDataServicePath(String dataServicePath)
	{
		DataServiceInfo dataServiceInfo = new DataServiceInfo();
		
		if (isDataService(dataServicePath))
		{
			if (dataServicePath.startsWith(BEGIN_DOLLAR_CURLY)
					&& dataServicePath.endsWith(END_DOLLAR_CURLY))
			{
				// Strips "${" and the final "}" so the tokenizer sees the same text as in the
				// plain form.
				dataServicePath = dataServicePath.substring(BEGIN_DOLLAR_CURLY.length(), 
																										dataServicePath.length() - 1);
				dataServiceInfo.isDollarCurly = true;
			}			

			// extract data service name, operation, parameter
			StringTokenizer tokenizer = new StringTokenizer(dataServicePath, "/");
			// Skips the "DataServices" segment.
			tokenizer.nextToken();
			if (tokenizer.hasMoreTokens())
			{
				dataServiceInfo.name = tokenizer.nextToken();
				
				if (tokenizer.hasMoreTokens())
				{
					dataServiceInfo.operaton = tokenizer.nextToken();

					if (tokenizer.hasMoreTokens())
					{
						dataServiceInfo.parameter = tokenizer.nextToken();

						if (tokenizer.hasMoreTokens())
						{
							// All segments after the parameter are rejoined with '/' into the
							// remainder, so ".../p/a/b" gives "a/b".
							StringBuffer remainder = new StringBuffer();
							while (tokenizer.hasMoreTokens())
							{
								remainder.append(tokenizer.nextToken());
								if (tokenizer.hasMoreTokens())
								{
									remainder.append('/');
								}
							}
							dataServiceInfo.remainder = remainder.toString();
						}
					}
				}
			}
			
			
			
			
					
		}
		else
		{
			return null;
		}

		return dataServiceInfo;
	}	

	private static ServiceOperation getServiceOperation(WebApp webApp, DataServiceInfo dataServiceInfo)
	{
		ServiceOperation serviceOperation = null;

		DataService dataService = webApp.getDataService(dataServiceInfo.name);
		if (dataService != null)
		{
			serviceOperation = dataService.getOperation(dataServiceInfo.operaton);
		}
		
		return serviceOperation;
	}
	private static ServiceParameter getServiceParameter(WebApp webApp, DataServiceInfo dataServiceInfo)
	{
		ServiceParameter serviceParameter = null;

		ServiceOperation serviceOperation = getServiceOperation(webApp, dataServiceInfo);
		if (serviceOperation != null)
		{
			serviceParameter = serviceOperation.getParameter(dataServiceInfo.parameter);
		}
		
		return serviceParameter;
	}


	/**
	 * Parsed pieces of one path; each field stays null when the path stops before its segment.
	 */
	private static class DataServiceInfo
	{
		String name = null;
		String operaton = null;
		String parameter = null;
		String remainder = null;
		boolean isDollarCurly = false;
	}		
	
	/**
	 * Calls splitDataServicePath on sample paths covering full, partial, braced, plain and
	 * non-matching forms, and each result overwrites si.
	 */
	public static void main(String[] args)
	{
		DataServiceUtils.DataServiceInfo si = splitDataServicePath("${DataServices/sapObjects/execute/tables}");
		si = splitDataServicePath("DataServices/sapObjects/execute/tables");
		si = splitDataServicePath("${DataServices/sapObjects/execute/tables/Tables/OBJTYPES/SWOTFIND/OBJNAME}");
		si = splitDataServicePath("${DataServices/sapObjects/execute}");
		si = splitDataServicePath("${DataServices/sapObjects}");
		si = splitDataServicePath("${xxxx}");
		si = splitDataServicePath("xxxx");
		
	}

}
