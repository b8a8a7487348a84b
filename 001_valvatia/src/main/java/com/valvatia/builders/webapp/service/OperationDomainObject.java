/*
 * Wraps one service operation for display. The constructor resolves the ServiceOperation from the
 * DataService by the name held in OperationMetadata. toString renders the name, the optional
 * description, the execution method, properties and parameters as tab-indented text, with labels
 * from Messages. isHidden reports the hidden flag of the whole data service rather than of the
 * operation.
 */
package com.valvatia.builders.webapp.service;

import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.WebAppDomainObject;

import java.util.Iterator;

/**
 *
 * A domain model object for an operation
 */
public class OperationDomainObject extends WebAppDomainObject {

        
		private OperationMetadata operationMetadata;
		private DataService dataService;
		private ServiceOperation operation;
		public OperationDomainObject(WebApp webApp, OperationMetadata operationMetadata, DataService dataService) {
			// The superclass receives null as its second argument; this object's own data lives in
			// the three fields below.
			super(webApp, null);
			this.operationMetadata = operationMetadata;
			this.dataService = dataService;
			// Resolved once here, so a later change to the metadata's operation name is not
			// reflected. toString dereferences this result directly, so the name must match an
			// operation of the data service before toString is called.
			operation = dataService.getOperation(operationMetadata.getOperationName());
		}

        public boolean isHidden() {
			return dataService.isHidden();
        }

        public String toString() {
            StringBuffer buff = new StringBuffer();
            buff.append(Messages.getString("OperationDomainObject.operation_name") + "\t" + operationMetadata.getOperationName()); //$NON-NLS-1$ //$NON-NLS-2$
            buff.append("\n"); //$NON-NLS-1$
			if(operationMetadata.getOperationDescription() != null){
				buff.append(Messages.getString("OperationDomainObject.description") + operationMetadata.getOperationDescription());
				buff.append("\n"); //$NON-NLS-1$
			}
            buff.append("\t");
            buff.append(Messages.getString("OperationDomainObject.method")); //$NON-NLS-1$
            buff.append(operation.getExecutionMethodName());
			Iterator propsIterator = operation.getProperties();
			// The properties heading is written only when the operation has at least one property.
			if(propsIterator.hasNext()){
                buff.append("\n\t" + Messages.getString("OperationDomainObject.properties")); //$NON-NLS-1$ //$NON-NLS-2$
				while(propsIterator.hasNext()){
					String propertyName = (String)propsIterator.next();
					buff.append("\n\t\t"); //$NON-NLS-1$
					buff.append(propertyName);
					buff.append(" = "); //$NON-NLS-1$
					buff.append(operation.getProperty(propertyName));
				}
			}
            buff.append("\n\t" + Messages.getString("OperationDomainObject.parameters")); //$NON-NLS-1$ //$NON-NLS-2$
            Iterator paramIterator = operation.getParameters();
            // Each parameter adds a line like "name (variable-label varName) [direction-label]"; a
            // direction other than 0, 1 or 2 leaves the bracketed tag off.
            while (paramIterator.hasNext()) {
                ServiceParameter parameter = (ServiceParameter)paramIterator.next();
                buff.append("\n\t\t"); //$NON-NLS-1$
                buff.append(parameter.getName());
                buff.append(" (" + Messages.getString("OperationDomainObject.variable") + " "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                buff.append(parameter.getVariableName());
                buff.append(")"); //$NON-NLS-1$
                // 0 = input, 1 = output, 2 = in/out
                switch (parameter.getDirection()) {
                    case 0 :
                        buff.append(" [" + Messages.getString("OperationDomainObject.input") + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        break;
                    case 1 :
                        buff.append(" [" + Messages.getString("OperationDomainObject.output") + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        break;
                    case 2 :
                        buff.append(" [" + Messages.getString("OperationDomainObject.in_out") + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        break;
                }
            }
            buff.append("\n"); //$NON-NLS-1$
            return buff.toString();
        }
    
}
