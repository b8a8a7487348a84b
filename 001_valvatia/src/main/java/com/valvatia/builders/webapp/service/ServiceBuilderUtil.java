package com.valvatia.builders.webapp.service;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.ArgumentInfo;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static helpers shared by the service builders. They list data service operations, edit editor
 * arguments in a dynamic builder definition, find method signatures, and map between class names,
 * variable types and Java types.
 */
public class ServiceBuilderUtil {

    // map of class name to variable type
    private static Map varTypeForClassName;

    // map of variable type to java type
    private static Map javaTypeForVarType;

    static {
	// Several spellings collapse to one variable type: "int", "short", "Int" and "Short" all
	// become "Integer", and "bool" becomes "Boolean". Any name not listed falls back to "Object"
	// in getVarTypeForClassName.
	varTypeForClassName = new HashMap();
	varTypeForClassName.put("IXml", "XMLData");
	varTypeForClassName.put("com.valvatia.util.IXml", "XMLData");
	varTypeForClassName.put("String", "String");
	varTypeForClassName.put("Long", "Long");
	varTypeForClassName.put("Float", "Float");
	varTypeForClassName.put("Double", "Double");
	varTypeForClassName.put("Boolean", "Boolean");
        varTypeForClassName.put("bool", "Boolean");            
	varTypeForClassName.put("Integer", "Integer");
        varTypeForClassName.put("int", "Integer");                
        varTypeForClassName.put("short", "Integer");
        varTypeForClassName.put("Int", "Integer");  
        varTypeForClassName.put("Short", "Integer");                                 
	

	// This table maps the other way. "Object" maps to itself, so the fallback value of either
	// lookup still resolves here.
	javaTypeForVarType = new HashMap();
	javaTypeForVarType.put("XMLData", "IXml");
	javaTypeForVarType.put("String", "String");
	javaTypeForVarType.put("Long", "Long");
	javaTypeForVarType.put("Float", "Float");
	javaTypeForVarType.put("Double", "Double");
	javaTypeForVarType.put("Boolean", "Boolean");        
	javaTypeForVarType.put("Integer", "Integer");
	javaTypeForVarType.put("Object", "Object");
    }

    /**
     * Return a list of all data service operations in the app.
     * 
     * @param webApp the webapp
     * @return List of String, each formatted as service/operation
     */
    public static List getDataServicesList(WebApp webApp) {
	// Entries follow the iteration order of the services and then of their operations. A service
	// with no operations adds nothing.
	List serviceList = new ArrayList();
	Iterator iter = webApp.getDataServices();
	while (iter.hasNext()) {
	    DataService dataService = (DataService) iter.next();
	    Iterator j = dataService.getOperations();
	    while (j.hasNext()) {
		ServiceOperation operation = (ServiceOperation) j.next();
		serviceList.add(makeServiceOperationName(dataService.getName(), operation.getName()));
	    }
	}
	return serviceList;
    }

    public static String makeServiceOperationName(String dataServiceName, String operationName) {
	// For example, "orders" and "getAll" give "orders/getAll".
	return StringUtil.strcat(dataServiceName, "/", operationName);
    }

    /**
     * Set an argument on an editor of the dynamic builder definition.
     * 
     * @param def the dynamic builder definition
     * @param editorType the type of editor
     * @param columnName the name of the editor to change
     * @param argumentName the name of the argument
     * @param value the value to set
     */
    public static void setEditorArgument(DynamicBuilderInputDefinition def, String editorType, String columnName,
	    String argumentName, String value) {
	if (def == null)
	    return;

	Map args = def.getArguments();
	if (args == null)
	    return;

	// The editors for one editor type are kept as a single XML element under that type's key.
	// Whatever this lookup yields is passed directly to findEditorByName.
	IXml editors = (IXml) args.get(editorType);
	if (editors == null)
	    return;
	IXml editor = findEditorByName(editors, columnName);
	if (editor == null)
	    return;
	if (editor == null) {
	    return;
	}

	// An argument that already exists has its text replaced. Otherwise a new Argument child is
	// appended and given the name attribute.
	IXml argument = editor.findElement(StringUtil.strcat("Editor/Argument[@name=", argumentName, "]"));
	if (argument != null) {
	    argument.setText(value);
	} else {
	    argument = editor.addChildWithText("Argument", value);
	    argument.setAttribute("name", argumentName);
	}

	// The edited editors element is stored back under the same key.
	def.setArgument(editorType, editors);
    }

    /**
     * Find an editor by name.
     * 
     * @param editors
     * @param name
     * @return the editor element, or null if none matches
     */
    public static IXml findEditorByName(IXml editors, String name) {
	// An editor matches when one of its children has a name attribute equal to "name" (any case)
	// and text equal to the given name (exact case). The first matching editor wins.
	Iterator iter = editors.getChildren().iterator();
	while (iter.hasNext()) {
	    IXml editor = (IXml) iter.next();
	    Iterator argIterator = editor.getChildren().iterator();
	    while (argIterator.hasNext()) {
		IXml argElement = (IXml) argIterator.next();
		if ("name".equalsIgnoreCase(argElement.getAttribute("name"))) {
		    if (name.equals(argElement.getText())) {
			return editor;
		    }
		}
	    }
	}
	return null;
    }

    /**
     * Given a list of strings, create a string containing the elements separated by a comma:
     * "element1,element2,etc..."
     * 
     * @param list
     */
    public static String listToCommaSeparatedString(List list) {
	// An empty list gives "". No comma follows the last element, so [a, b] gives "a,b". Each
	// element is cast to String.
	StringBuffer buff = new StringBuffer();
	for (Iterator iter = list.iterator(); iter.hasNext();) {
	    String element = (String) iter.next();
	    buff.append(element);
	    if (iter.hasNext())
		buff.append(",");
	}
	return buff.toString();
    }

    /**
     * Given a method name, try to find the parameters
     * 
     * @param webApp the WebApp to look in
     * @param method the name of the method to look for. this can be the name of a WebApp Method, a reference to an
     *        action list, or a reference to a linked object: formatted as linkedobject.methodname
     * @return the return type and parameters of the method. If this method does not exist, return null
     */
    public static MethodParameterInfo getMethodParameters(WebApp webApp, String method) {
	// The lookup order is WebApp method, then action list, then linked object. A WebApp method
	// hides an action list with the same name.
	Method mthd;
	if ((mthd = webApp.getMethod(method)) != null) {
	    return getWebAppMethodParameters(mthd);
	}
	ActionList actionList = webApp.getActionList(method);
	if (actionList != null)
	    return getActionListParameters(actionList);

	int tmpIdx;
	// The name is split at the first dot only, so "lo.a.b" looks for a method named "a.b" on
	// linked object "lo". A name with no dot that matched nothing above yields null.
	if ((tmpIdx = method.indexOf(".")) != -1) {
	    String ljoName = method.substring(0, tmpIdx);
	    method = method.substring(tmpIdx + 1);
	    WebAppUIHelper wah = new WebAppUIHelper(webApp);
	    Iterator methodIter = null;
	    try {
		methodIter = wah.getLinkedObjectMethods(ljoName).iterator();
	    } catch (ClassNotFoundException cnfe) {
		// the linked object class could not be loaded
		return null;
	    }

	    // With overloads, the first reflected method whose name matches is used.
	    while (methodIter.hasNext()) {
		java.lang.reflect.Method m = (java.lang.reflect.Method) methodIter.next();
		String thisMethodName = m.getName();
		if (method.equals(thisMethodName))
		    return getJavaMethodParameters(m);
	    }
	}
	// no method
	return null;
    }

    /**
     * Get the list of argument information from an ActionList object
     * 
     * @param actionList the ActionList to find arguments for
     * @return the arguments wrapped in a ParameterInfo object
     */
    private static MethodParameterInfo getActionListParameters(ActionList actionList) {
	List list = new ArrayList();
	Iterator iter = actionList.getArguments();
	while (iter.hasNext()) {
	    ArgumentInfo argInfo = (ArgumentInfo) iter.next();
	    list.add(argInfo);
	}
	return new MethodParameterInfo(actionList.getReturnType(), list);
    }

    /**
     * Parameters are named arg1, arg2 and so on, counting only the kept ones. A WebAppAccess
     * parameter is skipped only in first position. For example, (WebAppAccess, String, int) gives
     * arg1=java.lang.String and arg2=int.
     */
    private static MethodParameterInfo getJavaMethodParameters(java.lang.reflect.Method m) {
	Class[] argtypes = m.getParameterTypes();
	List list = new ArrayList();
	int argNumber = 1;
	for (int j = 0; j < argtypes.length; j++) {
	    // skip the first WebAppAccess argument
	    if (j != 0 || !argtypes[j].getName().equals("com.valvatia.webapp.WebAppAccess"))
		list.add(new SimpleNameValuePair("arg" + argNumber++, getTypeString(argtypes[j])));
	}
	return new MethodParameterInfo(getTypeString(m.getReturnType()), list);
    }

    private static MethodParameterInfo getWebAppMethodParameters(Method m) {
	List list = new ArrayList();
	Iterator iter = m.getArguments();
	int index = 0;
	while (iter.hasNext()) {
	    ArgumentInfo argInfo = (ArgumentInfo) iter.next();
	    // ignore the WebAppAccess arg if present
	    if (index++ == 0 && argInfo.getValue().equals("com.valvatia.webapp.WebAppAccess"))
		continue;
	    list.add(argInfo);
	}
	return new MethodParameterInfo(m.getReturnType(), list);
    }

    /**
     * One array level is unwrapped and marked with "[]", so String[] gives "java.lang.String[]".
     */
    private static String getTypeString(Class cls) {
	boolean isArray = cls.isArray();
	if (isArray)
	    cls = cls.getComponentType();
	String returnType = cls.getName();
	if (isArray)
	    returnType += "[]";
	return returnType;
    }

    /**
     * Does this string contain an indirect reference to a variable
     * 
     * @param value
     * @return true if the string contains an indirect reference e.g. "${REF}" false otherwise, including if value is
     *         null
     */
    public static boolean containsIndirectReference(String value) {
	if (value == null)
	    return false;
	// Only the opening "${" is looked for; a closing brace is not required.
	return value.indexOf("${") >= 0;
    }

    public static String getVarTypeForClassName(String type) {
	String res = (String) varTypeForClassName.get(type);
	return res == null ? "Object" : res;
    }

    public static String getJavaTypeForVarType(String type) {
	String res = (String) javaTypeForVarType.get(type);
	return res == null ? "Object" : res;
    }

}
