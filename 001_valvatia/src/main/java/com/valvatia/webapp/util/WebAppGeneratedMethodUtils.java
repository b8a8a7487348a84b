/*
 * Generates, writes and compiles the Java methods class for a WebApp, and records the outcome in
 * the GenContext under METHODS_PROCESSED so that later calls with the same context return at once.
 * On a MethodGeneratorException the context is marked false, the generated source and the
 * exception are kept for later reporting, and the exception is rethrown.
 */
package com.valvatia.webapp.util;

import com.valvatia.builders.webapp.foundation.WebAppGenHandler;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.engine.JavaMethodsGenerator;
import com.valvatia.webapp.engine.MethodGeneratorException;
import com.valvatia.webapp.engine.WebAppMethodsGenerator;
import com.valvatia.webapp.structures.WebAppImpl;

public class WebAppGeneratedMethodUtils {
	
	public static final String METHODS_PROCESSED ="METHODS_PROCESSED";
	public static final String METHOD_SOURCE ="METHOD_SOURCE";
	public static final String METHOD_ERRORS ="METHOD_COMPILE_ERRORS";
	public static final String METHOD_EXCEPTION ="METHOD_COMPILE_EXCEPTION";
	
	public static void processGeneratedMethods(GenContext context,
												WebAppGenHandler webAppGenHandler,
												WebAppImpl webApp ) {
		// Any recorded result, success or failure, ends the call, so a failed compile is not
		// retried within the same context.
		Boolean methodsValid = (Boolean) context.getAttribute(METHODS_PROCESSED);
		if(methodsValid != null) {
			if (methodsValid.booleanValue()) {
				return;
			}
			return;
		}
		String source = null;
		try {
			WebAppMethodsGenerator methodsGenerator = new JavaMethodsGenerator("JDT");
			methodsGenerator.init(webApp);
			
			// When no methods class is needed, or the generated source is empty, nothing is
			// written or compiled, but the context is still marked as processed.
			if (methodsGenerator.needMethodsClass()) {
				
				source = methodsGenerator.generateSource();
				
				if (source != null && source.length() > 0) {
					
					methodsGenerator.writeSource(source, false);
					
					methodsGenerator.compile(false);
				}
				
			}
			context.setAttribute(METHODS_PROCESSED, new Boolean(true));
		} catch (MethodGeneratorException mge) {
			context.setAttribute(METHODS_PROCESSED, new Boolean(false));
			// source is still null here if generation threw before returning any text.
			context.setAttribute(METHOD_SOURCE, source);
			webApp.putProperty(METHOD_EXCEPTION, mge);
			
			if (mge.isCompilerError()) {
			}
			
			throw mge;
		}
	}
}
