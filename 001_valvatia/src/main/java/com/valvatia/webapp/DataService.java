/*
 * Interface for a group of service operations, each added with a name and return type and found
 * again by name.
 */
package com.valvatia.webapp;

import java.util.Iterator;

/**
 * Contains information about a Data Service.
 *
 */
public interface DataService extends WebAppObject {

    public ServiceOperation addOperation(String name, String returnType);

    public Iterator getOperations();

    public ServiceOperation getOperation(String name);

}
