package com.valvatia.util;

import com.valvatia.BSConfig;
import com.valvatia.engine.ServiceClassLoader;

/**
 * This class provides a generalized means of initializing java class objects. This class is
 * typically extended by other factory objects that must handle the need to recreate a new instance
 * of the specialized handler class more than once, or to default to a Class Name when one is not
 * provided in the Valvatia properties file.
 * 
 * Notes: If your registry key and class names match, you only need to pass your registry key to the
 * factory. If you want to provide a default classname in case the registry key isn't found in the
 * registry, you should pass that in, in addition to the key. You may want to do this for unit
 * testing, or to provide a default connector that works in all circumstances (i.e. Servlet
 * Connector vs. other custom connectors).
 * 
 * This class is abstract in order to handle static references to the handlerClass in the registry.
 * You can specify a handlerClass field, or use a HashMap to handle any number of needed handler
 * classes.
 */
public abstract class BaseClassFactory {

    /**
     * Name of the BSConfig property that holds the handler class name.
     */
    protected String strClassName = null;

    protected String strDefaultClassName = null;

    public BaseClassFactory(String strClassName) {
        this.strClassName = strClassName;
    } // BaseClassFactory

    public BaseClassFactory(String strClassName, String strDefaultClassName) {
        this.strClassName = strClassName;
        this.strDefaultClassName = strDefaultClassName;
    } // BaseClassFactory

    protected abstract void setHandler(Object handler);
    protected abstract Object getHandler();

    /**
     * Creates the handler only while getHandler returns null, then keeps returning the stored one.
     * Subclasses decide where it is stored.
     */
    public synchronized Object createHandler() {
        if (getHandler() == null) {
            initHandler();
        }
        return getHandler();
    } // createHandler()

    /**
     * Initialize a handler from the registry, or revert to a default class. In this
     * implementation, this method must be synchronized to prevent multiple thread access. You may
     * provide your own implementation in your derived class that locks on the connector instance
     * instead of the enclosing factory object.
     */
    protected synchronized void initHandler() {
        String handlerClassName = null;

        try {
            // First try and get the class name from the Valvatia.properties
            // file
            handlerClassName = BSConfig.getProperty(strClassName);
            // Lookup order: the property named by strClassName, then strDefaultClassName. With
            // neither, this RuntimeException is caught below and wrapped.
            if (handlerClassName == null) {
                // If not there use the default for that connector
                if (strDefaultClassName == null) {
                    throw new RuntimeException(StringUtil.printf(
                            Messages.getString("BaseClassFactory.0"), strClassName)); //$NON-NLS-1$
                }
                handlerClassName = strDefaultClassName;
            }
            // A new ServiceClassLoader is made for each load. The class needs an accessible
            // no-argument constructor for newInstance.
            ClassLoader cl = new ServiceClassLoader();

            Class handlerClass = cl.loadClass(handlerClassName);
            setHandler(handlerClass.newInstance());
        }
        catch (ClassNotFoundException cnf) {
            throw new WrappedException(cnf, StringUtil.printf(Messages
                    .getString("BaseClassFactory.1"), handlerClassName)); //$NON-NLS-1$
        }
        catch (Exception e) {
            // Any other failure, including the missing-name case above, is wrapped with no added
            // message.
            throw new WrappedException(e);
        }
    } // initHandler()

} // BaseClassFactory
