/*
 * Collects a service's settings and its operation records, then writes them into the web app's
 * data service when generation is run. The constructor registers the new object in the web app's
 * ServiceMetadataList, so getService can later find it by name, and a second object with a name
 * already in that list makes the constructor throw. addOperation creates operation records bound
 * to this object and its builder call. generateServiceImplementation creates or reuses the
 * DataService, sets its properties, then runs an OperationGenerator for each record, while
 * generateOperationImplementation runs one record only.
 */
package com.valvatia.builders.webapp.service;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Operations can be added here until the implementation is generated, at which time all data is rolled out into the
 * service and its operations.
 * 
 */
public class ServiceMetadata {

    private WebApp webApp;

    private List operations = new ArrayList();

    private String serviceName;

    private boolean publicService;

    private boolean exportAsWsdl;

    private boolean maintainState;

    private BuilderCall builderCall;

    private GenContext genContext;

    /**
     * Registration is the last step because addService reads getServiceName to check for
     * duplicates, so serviceName must already be assigned.
     */
    public ServiceMetadata(WebApp webApp, String serviceName, BuilderCall builderCall, GenContext genContext) {
	super();
	this.webApp = webApp;
	this.serviceName = serviceName;
	this.builderCall = builderCall;
	this.genContext = genContext;
	ServiceMetadataList list = ServiceMetadataList.getServicesList(webApp);
	list.addService(this);
    }

    public static ServiceMetadata getService(WebApp webApp, String serviceName) {
	return ServiceMetadataList.getServicesList(webApp).getService(serviceName);
    }

    /**
     * Names are not checked for duplicates, so if two operations share a name, getOperation
     * returns the one added first.
     */
    public OperationMetadata addOperation(String operationName) {
	OperationMetadata operation = new OperationMetadata(this, builderCall);
	operation.setOperationName(operationName);
	operations.add(operation);
	return operation;
    }

    /**
     * Linear scan in insertion order; returns null when no operation has the given name.
     */
    public OperationMetadata getOperation(String operationName) {
	for (Iterator iter = operations.iterator(); iter.hasNext();) {
	    OperationMetadata operation = (OperationMetadata) iter.next();
	    if (operation.getOperationName().equals(operationName)) {
		return operation;
	    }
	}
	return null;
    }

    /**
     * Create a dataservice and generate all information about the service.
     */
    public void generateServiceImplementation() {
	// Reusing an existing data service means a repeated run updates its properties instead of
	// adding a second service with the same name.
	DataService dataService = webApp.getDataService(serviceName);
	if (dataService == null) {
	    dataService = webApp.addDataService(serviceName);
	}
	dataService.putProperty("Type", "Service Definition");
	dataService.putProperty("Public Service", publicService ? Boolean.TRUE : Boolean.FALSE);       
        dataService.putProperty("Maintain State", maintainState ? Boolean.TRUE : Boolean.FALSE);            
	// The WSDL property is written only when exportAsWsdl is true; when it is false, any value
	// already on the data service is left as it is.
	if (exportAsWsdl)
	    dataService.putProperty("Generate WSDL", "true");

	// Operations are generated in the order they were added.
	for (Iterator iter = operations.iterator(); iter.hasNext();) {
	    OperationMetadata operation = (OperationMetadata) iter.next();
	    OperationGenerator generator = new OperationGenerator(operation);
	    generator.generateImplementation();
	}
    }

    public void generateOperationImplementation(String operationName) {
	OperationMetadata omd = this.getOperation(operationName);
	// An unknown name is reported by throwing with a localized message that contains the operation
	// name, rather than by returning.
	if (omd == null) {
	    throw new RuntimeException(StringUtil.printf(Messages.getString("ServiceMetadata.operation_does_not_exist"),
		    operationName));
	}
	OperationGenerator generator = new OperationGenerator(omd);
	generator.generateImplementation();

    }

    public String getServiceName() {
	return serviceName;
    }

    /**
     * Renaming does not re-check the list for duplicates; later lookups through getService match
     * the new name.
     */
    public void setServiceName(String serviceName) {
	this.serviceName = serviceName;
    }

    public boolean isExportAsWsdl() {
	return exportAsWsdl;
    }

    public void setExportAsWsdl(boolean exportAsWsdl) {
	this.exportAsWsdl = exportAsWsdl;
    }

    public boolean isMaintainState() {
	return maintainState;
    }

    public void setMaintainState(boolean maintainState) {
	this.maintainState = maintainState;
    }

    public boolean isPublicService() {
	return publicService;
    }

    public void setPublicService(boolean publicService) {
	this.publicService = publicService;
    }

    public WebApp getWebApp() {
	return webApp;
    }

    public BuilderCall getBuilderCall() {
	return builderCall;
    }

    public void setBuilderCall(BuilderCall builderCall) {
	this.builderCall = builderCall;
    }

    public GenContext getGenContext() {
	return genContext;
    }

    public void setGenContext(GenContext genContext) {
	this.genContext = genContext;
    }
}
