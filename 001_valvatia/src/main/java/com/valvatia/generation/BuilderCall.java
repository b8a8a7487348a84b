package com.valvatia.generation;

import com.valvatia.util.IXml;

/**
 * A BuilderCall represents a unique occurrence of a builder 
 * being invoked with a set of inputs.
 * 
 * Builders can be called any number of times in a given container. Each call of
 * the builder is represented by a unique BuilderCall.
 */
public interface BuilderCall {

    /*
     *  Names of builder inputs that carry special meaning for a builder call.
     */
    public static final String RESERVEDINPUT_NAME = "Name";
    /**
     * Callers must use these string values as the input keys. The constant names are only aliases.
     */
    public static final String RESERVEDINPUT_DEFAULTNAME = "DefaultName";
    public static final String RESERVEDINPUT_PAGELOCATION = "PageLocation";
    /**
     * Only the enabled, comment and category keys carry the BuilderCall prefix. Name, DefaultName
     * and PageLocation have no prefix.
     */
    public static final String RESERVEDINPUT_ENABLED = "BuilderCallEnabled";
    public static final String RESERVEDINPUT_COMMENT = "BuilderCallComment";
    public static final String RESERVEDINPUT_CATEGORY = "BuilderCallCategory";
        
    
    /**
     * Answer the inputs used by this builder.
     *
     * @return  builder inputs representing the selected inputs for this builder.
     */
    public BuilderInputs getBuilderInputs();

    /**
     * Answer the definition of the builder associated with this builder call.
     *
     * @return the associated builder
     */
    public BuilderDef getBuilderDef();

    /**
     * Answer the ID of this builder call.
     *
     * @return the ID of this call
     */
    public String getBuilderCallID();

    /**
     * Answer the name this builder call would like for its 
     * readable name.
     *
     * @return the name of this builder call
     */
    public String getReadableName();

    /**
     * Error message severity.
     */
    public static final int SEVERITY_ERROR = 1;

    /**
     * Warning message severity.
     */
    public static final int SEVERITY_WARNING = 2;

    /**
     * Add a severity message to the this builder call.
     *
     * @param  severity  the severity of the message
     * @param  message   the message to log
     */
    public void addMessage(int severity, String message);

    /**
     * Clear messages of a certain severity from this builder call.
     *
     * @param  severity  the severity of the messages to clear
     */
    public void clearMessage(int severity);

    /**
     * Answer a string representing the messages of the given severity
     * for this builder call.
     * 
     * @param  severity  the severity to report 
     * @return a string translated from the internal set of messages
     */
    public String getMessage(int severity);

    /**
     * cache a data object that applies to this builder call.
     * 
     * @param  data  the xml data to cache.
     * @see IXml
     */
    public void setCacheData(IXml data);

    /**
     * Answer the cache data object that applies to this builder call.
     *
     * @return the default cache data
     */
    public IXml getCacheData();

    /**
     * Clear the cached data with the given name.
     *
     * @param  id  the name of the cache data type to clear
     */
    public void clearCacheData(String id);

    /**
     * cache a named data object that applies to this builder call.
     * 
     * @param  cacheName  the name of the cache data
     * @param  data  the xml data to cache.
     * @see IXml
     */
    public void setCacheData(String cacheName, IXml data);

    /**
     * Answer the named cache data object that's associated with the call.
     *
     * @param  cacheName  the name of the cache data
     * @return the named cache data
     */
    public IXml getCacheData(String cacheName);
    
    /**
     * Answer the builder call category.
     *
     * @return the category
     */
    
    public String getCategory();

    /**
     * Answer the comment for this builder call.
     * 
     * @return the comment
     */
    public String getComment();

    /**
     * Answer an instance of the class with the requested name.
     *
     * @param  className  the requested class
     *
     * @return the requested class instance
     */
    public Object getClassInstance(String className);
    
    
    
    
    /**
     * Answer the GenHandler data for this builder call as an Object.
     *
     * @return  GenHandlerDataObject  the genHandler data
     */
    public Object getGenHandlerData();

    /**
     * Set the GenHandler data for this builder call.
     * 
     * @param  data  The data object.
     */
    public void setGenHandlerData(Object data);

}
