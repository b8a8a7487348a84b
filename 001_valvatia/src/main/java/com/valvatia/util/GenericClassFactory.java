package com.valvatia.util;

import com.valvatia.engine.ServiceClassLoader;

/**
 * The purpose of this class is to supply a generic factory to
 * instantiate classes specified by properties.
 */
public class GenericClassFactory extends BaseClassFactory {
    private Object handler = null;


    /**
     * Constructor
     * 
     * @param strPropertyName
     */
    public GenericClassFactory(String strPropertyName) {
        super(strPropertyName);
    }

    /**
     * Constructor
     * 
     * @param strPropertyName
     * @param strDefaultClassName
     */
    public GenericClassFactory(
        String strPropertyName,
        String strDefaultClassName) {
        super(strPropertyName, strDefaultClassName);
    }

    /**
     * This method sets the handler.
     * @param handler
     */
    protected void setHandler(Object handler) {
        this.handler = handler;
    }

    /**
     * This method returns the handler.
     */
    protected Object getHandler() {
        return handler;
    }

    /**
     * Returns whatever the handler holds after initHandler(); this is null if nothing has called
     * setHandler.
     */
    public Object createHandler() {
        initHandler();
        return getHandler();
    }
    
    /**
     * This method loads a class with the given name and returns a
     * new instance of it.
     * @param strClassName
     * @return the new instance, or null if no class name is given
     */
    public static Object loadDynamicClass(String strClassName) {
        
        Object newInstance = null;

        // An empty or null name returns null rather than throwing.
        if (strClassName == null || strClassName.length() == 0) {
            return null;
        }
        
        try {
             // Goes straight to a new ServiceClassLoader, with no exemplar cache. Any load or
             // instantiation failure becomes a WrappedException carrying the class name and the
             // cause.
             ClassLoader cl=new ServiceClassLoader();  
             Class newClass = cl.loadClass(strClassName); 
             newInstance = newClass.newInstance();            
        } catch (Exception ex) {
             String msg = StringUtil.printf(Messages.getString("GenericClassFactory.0"),strClassName); //$NON-NLS-1$
             throw new WrappedException(ex,msg);
        }
        
        return newInstance;
    }
    
}
