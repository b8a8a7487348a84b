/*
 * Runs a method action by calling, through reflection, a public method on an object held in the
 * WebAppAccess variables. callAction gets the target object and method name from the action name,
 * picks the first overload whose parameters accept the supplied arguments (optionally taking
 * WebAppAccess first), invokes it, and routes failures through the error handler. A system trace
 * is installed around the call and restored afterwards, and the base class's output cache can
 * short-circuit or store the result. Arrays of public methods are cached per class in a shared
 * static table.
 */
package com.valvatia.webapp.engine.actions;

import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.SystemTrace;
import com.valvatia.webapp.WebAppAccess;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MethodAction extends WebAppActionBase {
	/**
	 * Resolved when the class loads; if WebAppAccess cannot be found, class initialization fails
	 * with a RuntimeException.
	 */
	private static Class webAppAccessClass = init();
	private static Object[] emptyArgs = new Object[0];
	
	/**
	 * Pairs the chosen method with the argument array to pass, which is a longer copy with
	 * WebAppAccess in front when the method asks for it.
	 */
	private class MethodArgsStruc {
		protected Method method;
		protected Object[] args;
		
		MethodArgsStruc(Method method, Object[] args) {
			this.method = method;
			this.args = args;
		}
	} 

   /** 
    * Cache storage for methods, based on source object's class.
    */
   private static Map methodsCache  = new Hashtable();
   
	public MethodAction(WebAppAccess webAppAccess, String actionName) {
		super(webAppAccess, 2, actionName);
	}

	public Object callAction() {
		return callAction(emptyArgs);
	}

	public Object callAction(Object[] args) {
		Object retValue = null;
	  	// A null argument array is treated as no arguments, so the cache key and the later length
	  	// checks still work.
	  	if ( args == null)  args = emptyArgs;
		String cacheKeyName = getCacheKeyName(args);

		// setup runtime tracing fields
		SystemTrace systemTrace = webAppAccess.addSystemTrace(SystemTrace.METHOD, actionName);
		systemTrace.setModelName(webAppAccess.getModelName());
		// The previous trace is kept so the finally block can restore it whether the call returns
		// from the cache, succeeds or throws.
		SystemTrace oldSystemTrace = webAppAccess.setSystemTrace(systemTrace);
		webAppAccess.checkTracing( actionName );
		
		try { 

			// A cache hit returns at once; the finally block still ends this trace and restores
			// the old one.
			if (isOutputCached(cacheKeyName)) {
				return getCachedOutput(cacheKeyName);
			}

			NameValuePair methodClass = getMethodClassInstance();
			MethodArgsStruc methodArgs = findMethod(methodClass.getValue(), methodClass.getName(), args);
			retValue = methodArgs.method.invoke( methodClass.getValue(), methodArgs.args);
		} catch (Exception ex) {
			// When the error handler reports the exception handled, execution falls through with
			// retValue still null, and that null is stored if output caching is on.
			boolean handled = callErrorHandler( ex );
			if (!handled) {
				webAppAccess.logError(null, ex);
				String msg = ex.getMessage();
				msg = StringUtil.printf( Messages.getString("MethodAction.0"), actionName)+	 //$NON-NLS-1$
							"\n" +		 //$NON-NLS-1$
							msg;  
				// The message is the localized prefix for this action, a newline, then the
				// original exception message.
				throw new MethodExecutionException(ex, msg);
			}
		} finally {
			systemTrace.endTrace();
			webAppAccess.setSystemTrace( oldSystemTrace );
		}
		if (cacheOutput()) {
			putCachedOutput(cacheKeyName, retValue);
		}
		return retValue;
	}


	private NameValuePair getMethodClassInstance() {
		Object classInstance = null;
		String methodName = actionName;
		String ljoName = "valvatia.method.class"; //$NON-NLS-1$
		// Splits at the first dot. For example, "orders.save" looks up variable "orders" and
		// method "save". With no dot, variable valvatia.method.class is used with the whole name
		// as the method.
		int index = actionName.indexOf('.');
		if ( index != -1) {
			ljoName = actionName.substring(0,index);
			methodName = actionName.substring(index + 1);
		}
		// A null variable makes findMethod throw NullPointerException on getClass, which
		// callAction then handles like any other failure.
		classInstance = webAppAccess.getVariables().getObject(ljoName);
		return new SimpleNameValuePair( methodName, classInstance);
	}	

	/**
	 * Returns the first method, in the order getMethods gives them, whose name matches and whose
	 * parameters accept the arguments; overloads are not ranked by closeness.
	 */
	private MethodArgsStruc findMethod(Object sourceObject, String methodName, Object[] args) throws NoSuchMethodException {
		Method method = null;

		Class sourceClass = sourceObject.getClass();
		
		Method[] methods = getMethods(sourceClass);
		
		int x;
		for (x=0; x<methods.length; x++) {
			method = methods[x];
			if (method.getName().equals(methodName)) 
			{
				boolean passWebAppAccess = false;
				int numArgs = args.length;
				
				Class[] paramTypes = method.getParameterTypes();

				int paramMatch = 0;

				// A first parameter of exactly type WebAppAccess is supplied by the engine, so it
				// adds one to the expected count; for example two arguments match
				// save(WebAppAccess, String, Integer).
				if (paramTypes.length > 0 && paramTypes[0] == webAppAccessClass)
				{
					passWebAppAccess = true;
					numArgs++;
					paramMatch++;
				}
				
				if (paramTypes.length == numArgs) 
				{
					int argMatch = 0;

					// paramMatch indexes parameters (starting at 1 when WebAppAccess is injected)
					// and argMatch indexes the caller's arguments; a break leaves paramMatch below
					// the length, rejecting this overload.
					for (; paramMatch<paramTypes.length; paramMatch++, argMatch++) {		

						// A boolean parameter needs a Boolean argument and other primitives need
						// any Number; null fails both tests. invoke may still reject a Number it
						// cannot widen, such as a Long for an int.
						if (paramTypes[paramMatch].isPrimitive()) {
							// Check for a primitive boolean.
							if ( paramTypes[paramMatch] == Boolean.TYPE && !( args[argMatch] instanceof Boolean ))
								break; // method parameter types are not compatible
							// Check for other primitive types like int, etc.
							if (paramTypes[paramMatch] != Boolean.TYPE && !(args[argMatch] instanceof Number ))
								break; // method parameter types are not compatible
						} else {
							// Reference parameters accept null or any instance of the parameter
							// type.
							if (paramTypes[paramMatch].isInstance(args[argMatch]) == false && args[argMatch] != null)
								break; // method parameter types are not compatible
						}
					}

					if (paramMatch == paramTypes.length) {
						if (passWebAppAccess) {
							args = addWebAppAccess(numArgs, args);
						}
						return new MethodArgsStruc(method, args);
					}
				}

			}
		}	
		
		// no matching method found.
		throw new NoSuchMethodException(StringUtil.printf(Messages.getString("MethodAction.1"), //$NON-NLS-1$
																getMethodSignature(methodName, args), 
																getMethodSignature(methodName, addWebAppAccess(args.length+1, args)), 
																sourceClass.getName()));
			
	}
	
	/**
	 * numArgs must be args.length + 1: slot 0 gets WebAppAccess and the caller's arguments shift
	 * right by one.
	 */
	private Object[] addWebAppAccess(int numArgs, Object[] args)
	{
		Object[] newArgs = new Object[numArgs];
		newArgs[0] = webAppAccess; 
		System.arraycopy(args, 0, newArgs, 1, args.length);
		return newArgs;
	}

	/**
	 * Builds a readable signature for error text, e.g. save(java.lang.String "abcdefghij...",
	 * null), showing string, number and boolean values cut to ten characters.
	 */
	private String getMethodSignature(String methodName, Object[] args) {
		StringBuffer arguments = new StringBuffer(methodName);
		arguments.append("("); //$NON-NLS-1$
		for (int x=0; x<args.length; x++) {
			if (x != 0)  arguments.append(", ");	 //$NON-NLS-1$
			Object object = args[x];
			if (object == null) {
				arguments.append("null"); //$NON-NLS-1$
			}
			else if (object instanceof IXml) {
				arguments.append("com.valvatia.util.IXml"); //$NON-NLS-1$
			}
			else {
				arguments.append(object.getClass().getName());

				// if its one of our simple types then show its value
				if (object instanceof String || object instanceof Number ||
					 object instanceof Boolean || object instanceof IXml)  
				{
					arguments.append(" \"");	 //$NON-NLS-1$
					String data = object.toString();
					if (data.length() > 10)	 
						data = data.substring(0,10) + "...";		 //$NON-NLS-1$
					arguments.append(data);
					arguments.append("\"");	 //$NON-NLS-1$
				}
			}
		}

		arguments.append(")");	 //$NON-NLS-1$

		return arguments.toString();
	}


   public static List getMethodNames(Object object)
   {
      Class sourceClass = object.getClass();
      return getMethodNames(sourceClass);   
   }

   /**
    * Each public method name appears once, in getMethods order, so overloads collapse to a single
    * entry.
    */
   public static List getMethodNames(Class sourceClass)
   {
      Method[] methods = sourceClass.getMethods();
      List list = new ArrayList(methods.length);
		for (int x = 0; x<methods.length; x++) {
			if (!list.contains(methods[x].getName()))
			{
				list.add(methods[x].getName());
			}
		}
		return list;
   }

   /**
    * The second lookup under the lock means only one thread computes and stores the array for a
    * class; later calls read the Hashtable without locking.
    */
   private Method[] getMethods(Class sourceClass) 
   {
      Method[] methods = (Method[])methodsCache.get(sourceClass);
      if (methods == null)
      {
         synchronized(methodsCache)
         {
            methods = (Method[])methodsCache.get(sourceClass);
            if (methods == null)
            {
               methods = sourceClass.getMethods();
               methodsCache.put(sourceClass, methods);
            }
         }
      }
      return methods;
   }

   private static Class init()
   {
		try 
		{
			return Class.forName("com.valvatia.webapp.WebAppAccess");  //$NON-NLS-1$
		}
		catch(ClassNotFoundException ex)
		{
			throw new RuntimeException(ex.getMessage());
		}
   }
   
}
