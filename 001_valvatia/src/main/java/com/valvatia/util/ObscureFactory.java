/*
 * Builds one factory when the class loads; it instantiates the IObscure handler class named by a
 * settings property and falls back to a default class name. If the fallback also fails, the class
 * is left unusable. The handler is stored in a static field shared by all instances, and
 * getInstance returns the single factory.
 */
package com.valvatia.util;

import com.valvatia.appserver.logmanager.LogEvent;

/**
 * Singleton factory that provides an IObscure handler
 * chosen by a settings property, falling back to the
 * default handler.
 *
 */
public class ObscureFactory extends BaseClassFactory {
	
	private static final String HANDLER_PROPERTY_NAME = "valvatia.settings.stringObscureHandler"; //$NON-NLS-1$
	private static final String DEFAULT_HANDLER_NAME = "com.valvatia.util.SimpleObscureHandler"; //$NON-NLS-1$

	private static ObscureFactory obscureFactory;
	private static IObscure obscureHandler;
	
	static {
		// The outer catch handles a failed fallback: it clears both statics and rethrows, which
		// makes initialization of this class fail.
		try {
			try {
				obscureFactory = new ObscureFactory();
				obscureFactory.initHandler();
			} catch (RuntimeException rte) {
				LogEvent.writeLogEntry(
					3,
					1,
					rte
					);
				obscureFactory = new ObscureFactory();
				obscureFactory.initHandler(DEFAULT_HANDLER_NAME);
			}	
		} catch (RuntimeException rte) {
			LogEvent.writeLogEntry(
				1,
				1,
				rte
				);
			obscureFactory = null;
			obscureHandler = null; 
			throw rte;
		}
	}
	
	protected ObscureFactory() {
		super(HANDLER_PROPERTY_NAME);
	}

	protected Object getHandler() {
		return obscureHandler;
	}

	protected void setHandler(Object handler) {
		obscureHandler = (IObscure) handler;
	}

	/**
	 * Class.forName initializes the class and newInstance needs a no-argument constructor; a class
	 * not implementing IObscure fails at setHandler's cast and lands in the last catch.
	 */
	protected synchronized void initHandler(String handlerClassName) {
		try {
          // load the class and create the singleton
		  Class handlerClass = Class.forName(handlerClassName);
		  setHandler(handlerClass.newInstance());
		} catch (ClassNotFoundException cnfe) {
	      LogEvent.writeLogEntry(
		    2,
		    1,
			cnfe
		    );
		  throw new RuntimeException(
		    StringUtil.printf(
		      Messages.getString("ObscureFactory.2"), //$NON-NLS-1$
		 	  handlerClassName)
		    );
	    } catch (ExceptionInInitializerError eiie) {
	      // Caught before LinkageError, its superclass, so a handler whose static initialization
	      // fails gets its own message.
	      LogEvent.writeLogEntry(
		    2,
		    1,
			eiie
		    );
		  throw new RuntimeException(
		    StringUtil.printf(
		       Messages.getString("ObscureFactory.3"), //$NON-NLS-1$
		   	   handlerClassName)
		    );
	    } catch (LinkageError le) {
	      LogEvent.writeLogEntry(
		    2,
		    1,
		    le
	        );
	      throw new RuntimeException(
		    StringUtil.printf(
		      Messages.getString("ObscureFactory.4"), //$NON-NLS-1$
		   	  handlerClassName)
		    );
		} catch (Exception e) {
		  LogEvent.writeLogEntry(
			2,
      		1,
			e
			);
		  throw new RuntimeException(e.getMessage());
		}
	}
	
	public static ObscureFactory getInstance() {
    if (obscureFactory == null) {
      throw new RuntimeException(Messages.getString("ObscureFactory.5")); //$NON-NLS-1$
	}
	
    return obscureFactory;
  }

}
