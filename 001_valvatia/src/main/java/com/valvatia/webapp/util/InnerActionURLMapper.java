package com.valvatia.webapp.util;

import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppAccessImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Valvatia supplied general class to provide a basic Inner/OuterModel:Action 
 * url mapping scheme for an external dispatching WebApp.
 * 
 * <p>Note that this mapper does not implement FundamentalURLMapper.
 */
public class InnerActionURLMapper extends ExtendedWebAppURLMapper implements URLMapperChain {
	/**
	 * The key value for outer model name in the 'property item bag'
	 */
    public static final String OUTER_MODEL_ITEM = "OuterModel";

	/**
	 * The key value for outer action name in the 'property item bag'
	 */
    public static final String OUTER_ACTION_ITEM = "OuterAction";

	/**
	 * The key value for inner model name in the 'property item bag'
	 */
    public static final String INNER_MODEL_ITEM = "InnerModel";

	/**
	 * The key value for inner action name in the 'property item bag'
	 */
    public static final String INNER_ACTION_ITEM = "InnerAction";

    private String dispatcher;
    private WebAppAccess webAppAccess;
    private WebAppAccess outerWebAppAccess = null;
    private String outerAction = null;
    
    public InnerActionURLMapper (WebAppAccess webAppAccess, String dispatcher, 
    					WebAppAccess outerWebAppAccess, String outerAction) {
        this.webAppAccess = webAppAccess;
        this.dispatcher = dispatcher;
        this.outerWebAppAccess = outerWebAppAccess;
        this.outerAction = outerAction;
    }
    
    public InnerActionURLMapper (WebAppAccess webAppAccess, String dispatcher) {
        this(webAppAccess, dispatcher, null, null);
    }

    /**
     * Given the Model and Action calling WebAppAccess, produce an Inner and Outer 
     * AppModelAction and pass to the Dispatcher with url string.
     *
     * @see URLMapper
     */
    public String getURL(String modelName, String actionName, String profileName, String httpChoice) {
    
        // The linked model path must contain "!". E.g. "models/a!b" with dispatcher "X" gives
        // model "models/a" and action "bX"; without "!" the substring call below throws.
        String dispatcherModel = ((WebAppAccessImpl)webAppAccess).getLinkedModelPath();
        int iSep = dispatcherModel.indexOf("!");
        String dispatcherAction = new StringBuffer().
        		append(dispatcherModel.substring(iSep + 1)).append(dispatcher).toString();  
        dispatcherModel = dispatcherModel.substring(0, iSep);        
        ModelActionAccess.addModelAction(modelName, dispatcherAction);
		
		URLMapper masterMapper = getMasterMapper();

		// Starts from the master's own items, so its entries are kept unless overwritten below.
		HashMap items = new HashMap();
		
		if ((masterMapper instanceof URLExtendedItems) && (masterMapper != this))
		{
			items.putAll(((URLExtendedItems) masterMapper).getItems());
		}
        
	    // Outer entries are added only with an outer access; the outer action only when both are
	    // given.
	    if (outerWebAppAccess != null)
	    {
		    String outerModelName = outerWebAppAccess.getModelName();
	        items.put(OUTER_MODEL_ITEM, outerModelName);
		    if (outerAction != null)
		    {
	            items.put(OUTER_ACTION_ITEM, outerAction);
		    }
	    }	   
		
        items.put(INNER_MODEL_ITEM, modelName);
        items.put(INNER_ACTION_ITEM, actionName);
        
        String url;

		// now pass the property bag to the 'master' mapper to build the URL,
		// restoring the mapper's previous items afterwards
		
		if ((masterMapper != this) && (masterMapper instanceof URLExtendedItems))
		{
			URLExtendedItems mapperItems = (URLExtendedItems) masterMapper;
			// The master's items are swapped in only for this call and put back afterwards.
			Map prevItems = mapperItems.getItems();
			mapperItems.setItems(items);
			// The profile name is not passed on; the URL always targets the dispatcher model and
			// action.
			url = masterMapper.getURL(dispatcherModel, dispatcherAction, null, httpChoice);
			mapperItems.setItems(prevItems);
		}
		else
		{
			Map prevItems = getItems(); 
			setItems(items);
			url = super.getURL(dispatcherModel, dispatcherAction, null, httpChoice);
			setItems(prevItems);
		}

        return url;
    }
    
    /** 
     * Get the static content URL for the given contentPath on the 
     * underlying WebAppAccess
     * @see URLMapper     
     */   
    public String getStaticContentURL(String contentPath, String httpChoice) {
	
		URLMapper masterMapper = getMasterMapper();

		if ((masterMapper != this) && (masterMapper != null))
		{
			return masterMapper.getStaticContentURL(contentPath, httpChoice);
		}

		return super.getStaticContentURL(contentPath, httpChoice);
	}

    public String addQueryParameter(String url, String name, String value)
    {
	
		URLMapper masterMapper = getMasterMapper();

		if ((masterMapper != this) && (masterMapper != null))
		{
			return masterMapper.addQueryParameter(url, name, value);
		}

		return super.addQueryParameter(url, name, value);
	}

    /**
     * The same instance is returned, so its outer access and outer action are shared, not copied.
     */
    public URLMapper newInstance() {
        return this;
    }
}
