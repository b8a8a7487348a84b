/*
 * Holds the service metadata objects of one web app, stored as a property on that web app so every
 * caller for the same app shares one list.
 */
package com.valvatia.builders.webapp.service;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * There is one list per WebApp, kept as the "valvatia.ServiceMetadata" property and created by
 * getServicesList on first request.
 */
public class ServiceMetadataList {

    private WebApp webApp;

    private List services = new ArrayList();

    /**
     * Lazily creates the list on the first request and stores it on the web app, so later calls
     * return the same instance.
     */
    public static ServiceMetadataList getServicesList(WebApp webApp) {
	ServiceMetadataList servicesList = (ServiceMetadataList)webApp.getProperty("valvatia.ServiceMetadata");
	if (servicesList != null)
	    return servicesList;
	servicesList = new ServiceMetadataList(webApp);
	webApp.putProperty("valvatia.ServiceMetadata", servicesList);
	return servicesList;
    }

    public void addService(ServiceMetadata service) {
	// A name already in the list causes a RuntimeException, so names stay unique.
	if (getService(service.getServiceName()) != null) {
	    throw new RuntimeException(StringUtil.printf(Messages.getString("ServiceMetadataList.duplicate_service"),service.getServiceName()));
	}
	services.add(service);
    }

    public ServiceMetadata getService(String serviceName) {
	for (Iterator iter = services.iterator(); iter.hasNext();) {
	    ServiceMetadata service = (ServiceMetadata) iter.next();
	    if (service.getServiceName().equals(serviceName)) {
		return service;
	    }
	}
	return null;
    }
    
    /**
     * Private, so instances come only from getServicesList.
     */
    private ServiceMetadataList(WebApp webApp){
	this.webApp = webApp;
    }
}
