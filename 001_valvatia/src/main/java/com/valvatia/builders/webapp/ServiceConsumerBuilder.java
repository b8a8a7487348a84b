/*
 * Generates, inside a web app model, what is needed to call services exposed by another model: a
 * data service with one operation per consumed service, input and reply variables, copies of the
 * schemas those services use, generated execute methods whose bodies are Java source text, and a
 * configured helper object. doBuilderCall drives the work. It checks that the target model exists,
 * then for one service, or for every service of the target, runs createInputVars, addSchemas and
 * addExecuteMethods in that order, and finally calls makeHelper once. The steps share state
 * through instance fields: createInputVars fills varnamesMap and replynamesMap, makeHelper hands
 * both to the helper, and each generated method body calls helperLJOName's executeMethod.
 */
package com.valvatia.builders.webapp;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.model.ModelRegenException;
import com.valvatia.util.IXml;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.SchemaImpl;
import com.valvatia.webapp.util.SchemaSampleData;
import com.valvatia.webapp.util.WebAppService;
import com.valvatia.webapp.util.WebAppService.Service;
import com.valvatia.xml.schema.SchemaCreator;
import com.valvatia.xml.schema.SchemaCreatorComponent;
import com.valvatia.xml.schema.SchemaUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * ServiceConsumerBuilder.java
 * 
 * Builder added to create elements/method/etc for consuming a web service 
 * within a web app.  This creates elements in the space of the web app, and 
 * a logical java object to for execution of the service.
 */
public class ServiceConsumerBuilder implements WebAppBuilder {
	
	/**
	 * Keys used both to read builder inputs and, in makeHelper, to name helper properties.
	 */
	public interface Constants {
		public static final String Name = "Name";	// Prefix for helper variables to names unique
		public static final String TargetModel = "TargetModel";	// Model path of the model producer model
		public static final String ConsumeAll = "ConsumeAll"; //Boolean: consume all services from the targetModel
		public static final String MethodName = "MethodName"; // Method name from targetModel
		public static final String Refresh = "Refresh";	// Boolean
		public static final String ProfileName = "ProfileName";	// Profile name (specific configured service for auth purposes for instance)
		public static final String ArgNames = "ArgNames";	// Method argument variable names, keyed by method name
		public static final String ReplyName = "ReplyName";	// Reply variable name, keyed by method name
	}

	/**
	 * Set at the start of doBuilderCall; createInputVars and addSchemaToWebApp add to this field
	 * rather than to a parameter.
	 */
	private WebApp webApp;
	/**
	 * Receives error messages and is attached to every element of each copied schema definition.
	 */
	private BuilderCall builderCall;
	/**
	 * Prefix for generated variable and method names; in ConsumeAll mode it is reassigned for each
	 * service, so makeHelper sees the last service's short name.
	 */
	private String name;
	/**
	 * Argument variable names of the service being processed, reset by each createInputVars call
	 * and left null when the service has no arguments.
	 */
	private Vector varnamesForHelper;
	/**
	 * Service method name to Vector of argument variable names; services without arguments get no
	 * entry.
	 */
	private Hashtable varnamesMap;
	/**
	 * Service method name to reply variable name; only non-void services get an entry.
	 */
	private Hashtable replynamesMap;

	private String replyvarnameForHelper;
	/**
	 * Name of the helper object; generated bodies call "<helperLJOName>.executeMethod".
	 */
	private String helperLJOName;
	private String profileName;

	/**
	 * One entry per service argument, from the inputs arg_1_reference, arg_2_reference and so on;
	 * filled only in single-service mode when the service has arguments, and entries may be null.
	 */
	private ArrayList argumentNames;

	boolean consumeAll;

	/**
	 * Value of arg_1_reference, which makeHelper also registers under the name "reference".
	 */
	private String reference;
	
	public ServiceConsumerBuilder() {
		
	}
		
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
		this.webApp = webApp;
		this.builderCall = builderCall;
		
		name = builderInputs.getString(Constants.Name, null);
		String targetModel = builderInputs.getString(Constants.TargetModel, null);
		profileName = builderInputs.getString(Constants.ProfileName, null);
		consumeAll = builderInputs.getBoolean(Constants.ConsumeAll, false);
		String methodSignature = builderInputs.getString(Constants.MethodName, null);
		reference = builderInputs.getString("arg_1_reference", null);
		
		// Computed from the raw inputs before the Name fallback below, because the fallback
		// depends on it.
		helperLJOName = getHelperLJOName(builderInputs);
		
		// A blank Name falls back to the helper name: the method name in single-service mode, the
		// model name with ConsumeAll. So in single-service mode the helper and the generated methods share one name.
		if ("".equals(name) || name == null)
			name = helperLJOName;
		
		WebAppService was = null;
		// A missing target model stops the builder before anything is added to the web app.
		if (SourceModelManager.getManager().modelExists(targetModel)) {
			was = new WebAppService(targetModel, profileName);
		} else {
			String msg = Messages.getString("ServiceConsumerBuilder.2"); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, targetModel));
			return;
		}
		
		// The data service is added before the service lookup, so a failed lookup in
		// single-service mode leaves a data service with no operation.
		DataService dataService = webApp.addDataService(name);
		dataService.putProperty("Type", "Service Consumer"); //$NON-NLS-1$ //$NON-NLS-2$
		dataService.putProperty("Model Name", targetModel); //$NON-NLS-1$
		
		if (profileName != null && profileName.length() > 0) {
			dataService.putProperty("Profile Name", profileName); //$NON-NLS-1$
		}
		
		// New maps for each call, so only services handled in this call reach the helper.
		varnamesMap = new Hashtable();
		replynamesMap = new Hashtable();
		
		//create input vars, reply var, data service operation, execution method, method args as variables 
		//and (if all simple types) create an XMLData input complex var
		if (!consumeAll) {
			
			Service ser = null;
			try {
				// An unknown signature surfaces as a RuntimeException, which is reported as an
				// error for this builder call.
				ser = was.getService(methodSignature);
			} catch (RuntimeException e) {
				String msg = Messages.getString("ServiceConsumerBuilder.1"); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, methodSignature, targetModel));
				return;
			}
			
			if (ser.getArgCount() > 0) {
				argumentNames = new ArrayList();
				for (int i=1; i<=ser.getArgCount(); i++) {
					argumentNames.add(builderInputs.getString("arg_"+i+"_reference", null));
				}
			}
			
			// The operation is named after the service method name, while variables and methods
			// use the name prefix.
			ServiceOperation operation = dataService.addOperation(ser.getMethodName(), ser.getMethodName());
			createInputVars(name, was, methodSignature, operation);
			addSchemas(was, methodSignature);
			addExecuteMethods(name, webApp, was, methodSignature, operation);
			makeHelper(builderInputs, webApp);
			
		} else {
			
			Iterator iter = was.getServiceNames().iterator();
			while (iter.hasNext()) {
				methodSignature = (String)iter.next();
				// In this mode the Name input only affects the data service name and the helper
				// name; each service's prefix is its short method name.
				name = getMethodName(methodSignature);
				
				ServiceOperation operation = dataService.addOperation(name, name);
				
				createInputVars(name, was, methodSignature, operation);
				addSchemas(was, methodSignature);
				addExecuteMethods(name, webApp, was, methodSignature, operation);
				
			}
			
			makeHelper(builderInputs, webApp);
			
		}
	}
	
	
	/**
	 * Takes the text between the last space and the first '(' and, when it is qualified, keeps the
	 * part after the last dot with its first letter upper-cased. For example, "void
	 * pkg.Svc.getOrder(int)" gives "pkg.Svc.getOrder" and then "GetOrder", while "String
	 * getOrder(int)" stays "getOrder". With no space the start index becomes 0; with no '('
	 * substring throws.
	 */
	public static String getMethodName(String methodSignature) {
		int spaceIdx = methodSignature.lastIndexOf(' ')+1;
		int parenIdx = methodSignature.indexOf("("); //$NON-NLS-1$
		String result = methodSignature.substring(spaceIdx, parenIdx);
		int dotIdx = result.lastIndexOf('.');
		
		if (dotIdx != -1) {
			result = result.substring(dotIdx+1);
			result = StringUtil.ucFirstChar(result);
		}
		
		return result;
	}

	/**
	 * In single-service mode this is Name, or the signature's method name when Name is blank. With
	 * ConsumeAll it is Name, or the target model path after its first "/": "models/orders" gives
	 * "orders", and a path without a slash is returned whole because indexOf yields -1.
	 */
	private String getHelperLJOName(BuilderInputs builderInputs) {
		String name = builderInputs.getString(Constants.Name, null);
		String targetModel = builderInputs.getString(Constants.TargetModel, null);
		boolean consumeAll = builderInputs.getBoolean(Constants.ConsumeAll, false);
		String methodSignature = builderInputs.getString(Constants.MethodName, null);
			
		if (!consumeAll) {
			if ("".equals(name) || name == null)
				name = getMethodName(methodSignature);
			return name;
		} else {
			if (!("".equals(name) || name == null))
				return name;

			int pos = targetModel.indexOf("/");
			
			return targetModel.substring(pos + 1);
		}
	}

	/**
	 * Must build the same names as createInputVars. For example, prefix "getOrder" with an
	 * argument named "id" gives "getOrder_inputs_id", and an unnamed second argument gives
	 * "getOrder_inputs_arg2".
	 */
	static public String getArgVariableName(String prefix, Service svc, int i) {
		String s = svc.getArgName(i);
		if (s == null || s.equals(""))
			s = "arg"+i;
		return prefix+"_inputs_"+s;
	}

	/**
	 * Argument index i is 1-based, matching the Service accessors.
	 */
	private String getArgName(Service svc, int i) {
		String s = svc.getArgName(i);
		if (s == null || s.equals(""))
			s = "arg"+i;
		return s;
	}

	
	/**
	 * Creates one variable per argument and, for non-void services, a reply variable bound to the
	 * operation's "results" parameter. It records both names for the helper.
	 */
	private void createInputVars(String name, WebAppService was, String methodSig, ServiceOperation operation) {
		
		Service svc = was.getService(methodSig);
		int argcount = svc.getArgCount();
		varnamesForHelper=null;
		for (int i=1; i<=argcount; i++) {
			String vname = name+"_inputs_"+getArgName(svc, i);
			// Added as Object, then retyped from the argument's class name.
			Variable v = webApp.addVariable(vname, "Object");
			String varType = getVarTypeForClassname(svc.getArgType(i));
			v.setType(varType);
			setObjectClassname(v, svc.getArgType(i));
			
			// Identity comparison works here because getVarTypeForClassname returns string
			// literals, which are interned.
			if (varType == "XMLData") {
				addAndApplySchema(v, was, svc.getArgSchemaPath(i));
			}
			if (varnamesForHelper == null)
				varnamesForHelper = new Vector();
			varnamesForHelper.add(vname);
		}
		
		if (varnamesForHelper!= null)
			varnamesMap.put(svc.getMethodName(), varnamesForHelper);

		if (!"void".equals(svc.getReturnType())) {
			// The reply name is the prefix plus "_reply"; the generated execute methods read their
			// return value back from this same name.
			replyvarnameForHelper = name+"_reply";
			Variable v = webApp.addVariable(replyvarnameForHelper, "Object");
			String varType = getVarTypeForClassname(svc.getReturnType());
			v.setType(varType);
			setObjectClassname(v, svc.getReturnType());
			
			if (varType == "XMLData") {
				addAndApplySchema(v, was, svc.getReturnSchemaPath());
			} 
			operation.addParameter("results", replyvarnameForHelper, 1); //$NON-NLS-1$

			replynamesMap.put(svc.getMethodName(), replyvarnameForHelper);
		}
		
	}

	/**
	 * A schema path has the form "SchemaName/Type", and the part before the first slash names a
	 * schema in the target model; "Orders/OrderRequest" looks up "Orders". A path without a slash
	 * clears the variable's schema and sets no initial value. A missing schema throws
	 * ModelRegenException, which aborts the builder.
	 */
	private void addAndApplySchema(Variable v, WebAppService was, String schemaPath) {
		if (schemaPath == null || schemaPath.indexOf("/")==-1) {	// $NON-NLS-1$
			v.setSchemaPath("");
			return;
		}
		int pos = schemaPath.indexOf("/");	// $NON-NLS-1$
		String s = schemaPath.substring(0, pos);
		v.setSchemaPath(schemaPath);
		Schema schema = was.getWebApp().getSchema(s);
		if (schema == null) {
			String msg = Messages.getString("ServiceConsumerBuilder.26");	// $NON-NLS-1$
			throw new ModelRegenException( StringUtil.printf(msg, s, was.getWebApp().getModelName()));
		}
		String tns = was.getWebApp().getSchema(s).getSchema().getTargetNamespace();
		setInitialValue(v, was.getWebApp(), tns);
	}
	
	/**
	 * Builds sample data for the schema path, then removes the sample's children before storing it
	 * as the variable's initial value.
	 */
	private void setInitialValue(Variable v, WebApp webapp, String tns) {
		String schemaPath = v.getSchemaPath();
		if (schemaPath == null)
			return;
		IXml data = SchemaSampleData.create(webapp, schemaPath, tns, ""); //$NON-NLS-1$
		data.removeChildren();
		v.setValue(data);
	}
	
	/**
	 * Copies into this web app the target-model schemas referenced by XMLData arguments and the
	 * XMLData return type. Paths without a slash are skipped, just as addAndApplySchema skips
	 * them. A schema name that doesn't exist has already raised ModelRegenException in
	 * createInputVars, which runs first.
	 */
	private void addSchemas(WebAppService was, String methodName) {
		Service svc = was.getService(methodName);
		int argcount = svc.getArgCount();
		for (int i=1; i<=argcount; i++) {
			
			String varType = getVarTypeForClassname(svc.getArgType(i));
			if (varType == "XMLData") {
				
				String schemaPath = svc.getArgSchemaPath(i);
				if (schemaPath == null || schemaPath.indexOf("/")==-1)  //$NON-NLS-1$
					continue;

				int pos = schemaPath.indexOf("/");	// $NON-NLS-1$
				String s = schemaPath.substring(0, pos);
				addSchemaToWebApp(was.getWebApp().getSchema(s));
				
			}
			
		}
				
		String varType = getVarTypeForClassname(svc.getReturnType());
		if (varType == "XMLData") {

			String schemaPath = svc.getReturnSchemaPath();
			if (schemaPath == null || schemaPath.indexOf("/")==-1) //$NON-NLS-1$
				return;

			int pos = schemaPath.indexOf("/");	// $NON-NLS-1$
			String s = schemaPath.substring(0, pos);
			addSchemaToWebApp(was.getWebApp().getSchema(s));
		} 

	}
	
	/**
	 * Returns early when a schema of the same name already exists, so a schema shared by several
	 * services is copied only once per web app.
	 */
	private void addSchemaToWebApp(Schema fromSchema) {
		String name = fromSchema.getName();
		Schema toSchema = webApp.getSchema(name);
		if (toSchema != null) 
			return;
		String schemaSource = fromSchema.getSchema().getSchemaSource();
		String imports = ((SchemaImpl)fromSchema).getImportsLoc();
		List otherSchemas = ((SchemaImpl)fromSchema).getOtherSchemas();
		toSchema = webApp.addSchema(name, schemaSource, imports, otherSchemas);

		Collection dds = fromSchema.getDataDefinitions();
		Iterator iter = dds.iterator();
		while (iter.hasNext()) {
			Element element = (Element)iter.next();
			// The source definition is cloned, and the rebinding below is applied to the clone.
			element = (Element)element.clone();
			
			ContentTreeWalker tw = new ContentTreeWalker(element);
			// Starts at the root because the walker's next() returns only the nodes after it.
			Element ele = element;
			while (ele != null) {
				ele.setWebApp(webApp);
				ele.setBuilderCall(builderCall);
				ele = tw.next();
			}
			
			toSchema.addDataDefinition(element);
			
		}
	}

    /**
     * Always generates execute<Name>, which takes no parameters and gathers inputs from variables.
     * When the service has arguments it also generates execute<Name>WithArgs with parameters a1 to
     * an. Both bodies store the inputs in variables, call the helper's executeMethod with the
     * service method name, and return the reply variable cast to the service return type.
     */
    private void addExecuteMethods(String name, WebApp webApp, WebAppService was, String methodSig, ServiceOperation operation) {
        Service svc = was.getService(methodSig);

        // Prefix "getOrder" gives "executeGetOrder" and "executeGetOrderWithArgs".
        String methodName = "execute"+StringUtil.ucFirstChar(name);	// $NON-NLS-1$
        String withArgsMethodName = methodName+        "WithArgs";	// $NON-NLS-1$

        int argcount = svc.getArgCount();

        boolean isSingleXmlArg = argcount==1 && svc.getArgType(1).equals("IXml"); //$NON-NLS-1$
        // Checks the signature text itself for "[]".
        boolean noArrays = methodSig.indexOf("[]") == -1; //$NON-NLS-1$
        
        operation.setExecutionMethodName(methodName);
        SimpleNameValuePair[] args = new SimpleNameValuePair[argcount];
        // zero based
        for (int i=1; i<=argcount; i++) {
        	// These names equal the variables made by createInputVars, because getComplexVarName
        	// appends "_inputs"; each pair's value is the boxed type name from getObjectType.
        	args[i-1] = new SimpleNameValuePair(getComplexVarName(name)+"_"+getArgName(svc, i), getObjectType(svc.getArgType(i))); //$NON-NLS-1$
        }
        
        StringBuffer sb = new StringBuffer();
        // The body reads the complex input variable x and sets each argument variable from it.
        // When a reference input was given for that argument, it sets the reference text instead,
        // inserted as a quoted string literal.
        if (svc.isAllArgsSimple() && noArrays && argcount > 0) {
        	sb.append("	IXml x = (IXml)webAppAccess.getVariables().getObject(\""+getComplexVarName(name)+"\");\n");  //$NON-NLS-1$//$NON-NLS-2$
        	for (int i=1; i<=args.length;i++) {
        		if (argumentNames != null && argumentNames.get(i-1) != null && !argumentNames.get(i-1).equals("")) {
        			sb.append(StringUtil.strcat("	webAppAccess.getVariables().setObject(\"", args[i-1].getName(), "\", \"", (String)argumentNames.get(i-1), "\");\n"));
        		} else {
        			// takes x.getText("argname")
        			sb.append(StringUtil.strcat("	webAppAccess.getVariables().setObject(\"", args[i-1].getName(), "\", ", "x.getText(\""+getArgName(svc, i)+"\")", ");\n"));
        		}
        	}
        } else if (isSingleXmlArg) {
        	sb.append("	IXml x = (IXml)webAppAccess.getVariables().getObject(\""+getComplexVarName(name)+"\");\n");  //$NON-NLS-1$//$NON-NLS-2$

            // isSingleXmlArg requires exactly one argument, so this loop runs once and uses index
            // 0.
            for (int i=1; i<=args.length;i++) {
            	if (argumentNames != null && argumentNames.get(0)!= null && !argumentNames.get(0).equals("")) {
            		sb.append(StringUtil.strcat("	webAppAccess.getVariables().setObject(\"", args[0].getName(), "\", \"", (String)argumentNames.get(0), "\");\n"));
            	} else {
            		sb.append(StringUtil.strcat("	webAppAccess.getVariables().setObject(\"", args[0].getName(), "\", x);\n"));
            	}
            }
        } else {
        	// No inputs are gathered here; the body only lists the argument variables in comments,
        	// so callers must set them before invoking the method.
        	for (int i=1; i<=args.length;i++) {
        		sb.append(StringUtil.strcat("//	arg"+i+": ", args[i-1].getName(), " (", (String)args[i-1].getValue(), ")", "\n")); //$NON-NLS-1$
        	}
        }
        sb.append(StringUtil.strcat("	webAppAccess.callMethod(\"", helperLJOName, ".executeMethod\", \"", svc.getMethodName(), "\");\n"));  //$NON-NLS-1$
        if (!"void".equals(svc.getReturnType()))
        	sb.append(StringUtil.strcat("	return (", svc.getReturnType(), ")webAppAccess.getVariables().getObject(\"", name+"_reply\");\n"));  //$NON-NLS-1$
        else
        	sb.append("	return;\n");
        // Only the closing brace is written here; addWebAppMethod prepends the opening one.
        sb.append("}\n");
        
        SimpleNameValuePair[] emptyArgList = new SimpleNameValuePair[0];
        addWebAppMethod(webApp, svc, methodName, emptyArgList, sb.toString());

        if (argcount > 0) {
            args = new SimpleNameValuePair[argcount];
            // zero based
            for (int i=1; i<=argcount; i++) {
            	args[i-1] = new SimpleNameValuePair(getComplexVarName(name)+"_"+getArgName(svc, i), getObjectType(svc.getArgType(i))); //$NON-NLS-1$
            }

        	sb = new StringBuffer();
            for (int i=1; i<=args.length;i++) {
            	// a1 to an match the parameter names that addWebAppMethod declares.
            	sb.append(StringUtil.strcat("	webAppAccess.getVariables().setObject(\"", args[i-1].getName(), "\", ", "a"+i, ");\n")); //$NON-NLS-1$
            }
            sb.append(StringUtil.strcat("	webAppAccess.callMethod(\"", helperLJOName, ".executeMethod\", \"", svc.getMethodName(), "\");\n"));  //$NON-NLS-1$
            if (!"void".equals(svc.getReturnType()))
            	sb.append(StringUtil.strcat("	return (", svc.getReturnType(), ")webAppAccess.getVariables().getObject(\"", name+"_reply\");\n"));  //$NON-NLS-1$
            else
            	sb.append("	return;\n");
            sb.append("}\n");
        	addWebAppMethod(webApp, svc, withArgsMethodName, args, sb.toString());
        }

        // With all-simple arguments, this step builds a schema "<name>_Schema" with complex type
        // "<name>_inputs" and a variable "<name>_inputs" typed by it, and binds that variable as
        // the operation's "inputs" parameter. Failures are only logged, not reported on the
        // builder call.
        if (argcount > 0 && svc.isAllArgsSimple()) {
        	try {
        		createSchemaForComplexArg(name, webApp, svc, args);
        		String varName = getComplexVarName(name);
        		Variable var = webApp.addVariable(varName, "XMLData");
        		// For prefix "getOrder" the path is "getOrder_Schema/getOrder_inputs".
        		var.setSchemaPath(getComplexVarSchemaName(name) + "/" + getComplexVarTypeName(name));
        		setInitialValue(var, webApp, getTNS(name));
        		operation.addParameter("inputs", varName, 0);//$NON-NLS-1$
        	} catch (Exception e) {
        		LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.ALL, Messages.getString("ServiceConsumerBuilder.86"), e); //$NON-NLS-1$
        	}
        } else if(isSingleXmlArg) {
        	try {
        		Variable var = webApp.addVariable(getComplexVarName(name), "XMLData");
        		// Reuses the schema path of the argument variable that createInputVars has already
        		// added.
        		String sp = webApp.getVariable(args[0].getName()).getSchemaPath();
        		var.setSchemaPath(sp);
        		setInitialValue(var, webApp, getTNS(name));
        	} catch (Exception e) {
        		LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.ALL, Messages.getString("ServiceConsumerBuilder.87"), e); //$NON-NLS-1$
        	}
        } else {
        	// add method parameters to simple types
        	for (int i=0; i<args.length;i++) {
        		String varName = args[i].getName();
        		operation.addParameter("arg"+(i+1), varName, 0);//$NON-NLS-1$
        	}
        }

        
    }
    
	private String getComplexVarSchemaName(String name) {
		return name+"_Schema"; //$NON-NLS-1$
	}

	/**
	 * The type name and the variable name are the same string, "<name>_inputs".
	 */
	private String getComplexVarTypeName(String name) {
		return name+"_inputs"; //$NON-NLS-1$
	}

	private String getComplexVarName(String name) {
		return name+"_inputs"; //$NON-NLS-1$
	}
	
	
	/**
	 * Builds an XSD with one complex type holding one element per argument. Each element occurs
	 * exactly once, and its XSD type is taken from the boxed Java type stored in the pair's value.
	 */
	private void createSchemaForComplexArg(String name, WebApp webApp, Service svc, SimpleNameValuePair[] args) {
		String schemaText = null;
		SchemaCreator mainSchema = new SchemaCreator("ns", getTNS(name));	// $NON-NLS-1$
		SchemaCreatorComponent element = mainSchema.addRealComplexType(getComplexVarTypeName(name));
		
		for (int i=0; i<args.length; i++) {
			String javatype = (String)args[i].getValue();
			String xsdType = SchemaUtils.getXSDType(javatype);
			element.addElement(getArgName(svc, i+1), xsdType, "1", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		schemaText = mainSchema.getXML();
		webApp.addSchema(getComplexVarSchemaName(name), schemaText, null);
	
	}

	/**
	 * Gives each prefix its own target namespace; the schema, the complex variable and its initial
	 * value must all use the same one.
	 */
	private String getTNS(String name) {
		return "http://schemas.vendor.example/2005/"+name; //$NON-NLS-1$
	}
	
    /**
     * Declares parameters a1 to an typed by the pairs' values, uses the service's return type, and
     * wraps the body with a leading "{".
     */
    private void addWebAppMethod(WebApp webApp, Service svc, String methodName, SimpleNameValuePair[] args, String body) {
    	
        Method m = webApp.addMethod(methodName);
        // add method parameters
        for (int i=1; i<=args.length;i++) {
        	m.addArgument("a"+i, (String)args[i-1].getValue()); //$NON-NLS-1$
        }

        m.setReturnType(svc.getReturnType());
        
        StringBuffer sb = new StringBuffer("{\n"); //$NON-NLS-1$

        sb.append(body);
        
        m.setBody(sb.toString());
    }
    
	/**
	 * Acts only on variables typed Object whose class is neither a simple XSD type nor Object
	 * itself. The class name is stored only if ServiceClassLoader can load the class; otherwise
	 * the failure is logged and the variable keeps no class name.
	 */
	private void setObjectClassname(Variable v, String type) {
		if (v.getType() != "Object")
			return;
		String xsdType = SchemaUtils.getXSDType(type, false);
		if (xsdType != null)	// it's a simple type
			return;
		try {
			if (type.equals("Object") || type.equals("java.lang.Object")) {
				return;
			}
			ClassLoader cl = new ServiceClassLoader();
			cl.loadClass(type);
			v.setObjectClassName(type);
		} catch (Exception e) {
			String msg = Messages.getString("ServiceConsumerBuilder.100"); //$NON-NLS-1$
			LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, StringUtil.printf(msg, v.getName(), e.toString()));
		}
	}
	
	/**
	 * Maps primitive, boxed and fully qualified names to the boxed simple name; "int" and
	 * "java.lang.Integer" both give "Integer". Unknown names, such as "String", come back
	 * unchanged.
	 */
	private String getObjectType(String s) {
		if (s.equals("int") || s.equals("integer") || s.equals("java.lang.Integer") || s.equals("Integer")) //$NON-NLS-1$ // $NON-NLS-2$
			return "Integer";	// $NON-NLS-1$
		if (s.equals("float") || s.equals("java.lang.Float") || s.equals("Float")) //$NON-NLS-1$ // $NON-NLS-2$
			return "Float";	// $NON-NLS-1$
		if (s.equals("long") || s.equals("java.lang.Long") || s.equals("Long")) //$NON-NLS-1$ // $NON-NLS-2$
			return "Long";	// $NON-NLS-1$
		if (s.equals("double") || s.equals("java.lang.Double") || s.equals("Double")) //$NON-NLS-1$ // $NON-NLS-2$
			return "Double";	// $NON-NLS-1$
		if (s.equals("short") || s.equals("java.lang.Short") || s.equals("Short")) //$NON-NLS-1$ // $NON-NLS-2$
			return "Short";	// $NON-NLS-1$
		if (s.equals("boolean") || s.equals("java.lang.Boolean") || s.equals("Boolean")) //$NON-NLS-1$ // $NON-NLS-2$
			return "Boolean";	// $NON-NLS-1$
		if (s.equals("byte") || s.equals("java.lang.Byte") || s.equals("Byte")) //$NON-NLS-1$ // $NON-NLS-2$
			return "Byte";	// $NON-NLS-1$
		if (s.equals("char") || s.equals("character") || s.equals("java.lang.Character") || s.equals("Character")) //$NON-NLS-1$ // $NON-NLS-2$
			return "Character";	// $NON-NLS-1$
		
		return s;
	}

	/**
	 * Matching ignores case, so "long" gives "Long", and "short" maps to Integer. A qualified name
	 * such as "java.lang.String" matches nothing and falls through to Object.
	 */
	public static String getVarTypeForClassname(String type) {
		if ("IXml".equals(type) || "com.valvatia.util.IXml".equals(type) ) //$NON-NLS-1$
			return "XMLData";
		if ("String".equalsIgnoreCase(type))
			return "String";
		if ("Long".equalsIgnoreCase(type))
			return "Long";
		if ("Float".equalsIgnoreCase(type))
			return "Float";
		if ("Double".equalsIgnoreCase(type))
			return "Double";
		if("Boolean".equalsIgnoreCase(type)
				|| "bool".equalsIgnoreCase(type)) //$NON-NLS-1$
			return "Boolean";
		if("Integer".equalsIgnoreCase(type)
				|| "int".equalsIgnoreCase(type) //$NON-NLS-1$
				|| "short".equalsIgnoreCase(type)) //$NON-NLS-1$
			return "Integer";
		return "Object";
	}

	/**
	 * The reverse of getVarTypeForClassname for its result values; any other type gives "Object",
	 * and a null type throws NullPointerException.
	 */
	public static String getJavatypeForVarType(String type) {
		if (type.equals("XMLData")) 
			return "IXml"; //$NON-NLS-1$
		if (type.equals("String")) 
			return "String"; //$NON-NLS-1$
		if (type.equals("Long")) 
			return "Long"; //$NON-NLS-1$
		if (type.equals("Float")) 
			return "Float";	// $NON-NLS-1$
		if (type.equals("Double")) 
			return "Double"; //$NON-NLS-1$
		if (type.equals("Boolean")) 
			return "Boolean"; //$NON-NLS-1$
		if (type.equals("Integer")) 
			return "Integer"; //$NON-NLS-1$
		if (type.equals("Object"))
			return "Object"; //$NON-NLS-1$
		return "Object"; //$NON-NLS-1$
	}

	/**
	 * The helper is an instance of ServiceConsumerDataHelper named helperLJOName and configured
	 * from the maps filled by createInputVars. MethodName is set only in single-service mode,
	 * where name equals Name or the service's method name.
	 */
	private void makeHelper(BuilderInputs builderInputs, WebApp webApp) {
		BuilderHelperUtil util = new BuilderHelperUtil(webApp, helperLJOName, "com.valvatia.builders.webapp.ServiceConsumerDataHelper", builderInputs); //$NON-NLS-1$
		util.setHelperProperty(Constants.Name, name);
		if (!consumeAll)
			util.setHelperProperty(Constants.MethodName, name);
		util.setHelperProperty(Constants.TargetModel);
		util.setHelperProperty(Constants.ArgNames, varnamesMap);
		util.setHelperProperty(Constants.ReplyName, replynamesMap);
		util.setHelperProperty(Constants.ProfileName, profileName);
		if (argumentNames != null) {
			// Each stored argument reference is registered again under its original input name
			// arg_i_reference, with i starting at 1.
			for (int i=1;i<=argumentNames.size();i++) {
				util.addIndirectReference("arg_"+i+"_reference", (String)argumentNames.get(i-1), "String");
			}
		}
		util.addIndirectReference("reference", reference, "String");  //$NON-NLS-1$
	}

}
