package com.valvatia.builders.webapp.service;

import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;

import java.util.Iterator;

/**
 * Utility that compares a service against an interface definition. It reports discrepancies between the service and
 * the interface to a <code>Notifier</code>: operations missing from the service, extra operations in the service, and
 * operations whose parameter names or directions differ.
 */
public class ServiceInterfaceChecker {

    public interface Notifier {
	/**
	 * Called when an operation is declared in the interface but not implemented by the service.
	 */
	void unimplementedOperation(String operationName);

	/**
	 * Called when an operation is implemented by the service but not declared by the interface.
	 */
	void extraOperation(String operationName);

	/**
	 * Called when an operation has a signature that is different between the service and the interface that it claims
	 * to implement.
	 * 
	 * @param operationName
	 */
	void signatureMismatch(String operationName);

    }

    /**
     * Operations are matched by name only. Every interface operation is checked first, for being
     * missing or having a different signature. Then every service operation absent from the
     * interface is reported. One call can notify the client many times.
     */
    public void compareServiceAgainstInterface(DataService svc, DataService iface, ServiceInterfaceChecker.Notifier client) {
	Iterator ops = iface.getOperations();
	while (ops.hasNext()) {
	    ServiceOperation ifaceOp = (ServiceOperation) ops.next();
	    String opName = ifaceOp.getName();
	    ServiceOperation svcOp = svc.getOperation(opName);
	    if (svcOp == null) {
		client.unimplementedOperation(opName);
	    } else {
		if (!signatureMatches(ifaceOp, svcOp)) {
		    client.signatureMismatch(opName);
		}
	    }
	}
	ops = svc.getOperations();
	while (ops.hasNext()) {
	    ServiceOperation svcOp = (ServiceOperation) ops.next();
	    String opName = svcOp.getName();
	    ServiceOperation ifaceOp = iface.getOperation(opName);
	    if (ifaceOp == null) {
		client.extraOperation(opName);
	    }
	}
    }

    /**
     * Each interface parameter must exist on the service operation under the same name and have
     * the same direction. The first missing or differing parameter returns false.
     */
    public boolean signatureMatches(ServiceOperation ifaceOp, ServiceOperation svcOp) {
	Iterator params = ifaceOp.getParameters();
	while (params.hasNext()) {
	    ServiceParameter ifaceParam = (ServiceParameter) params.next();
	    String paramName = ifaceParam.getName();
	    ServiceParameter svcParam = svcOp.getParameter(paramName);
	    if (svcParam == null)
		return false;
	    else
		if (svcParam.getDirection() != ifaceParam.getDirection()) {
		    return false;
		}
	}

	params = svcOp.getParameters();
	while (params.hasNext()) {
	    ServiceParameter svcParam = (ServiceParameter) params.next();
	    String paramName = svcParam.getName();
	    ServiceParameter ifaceParam = ifaceOp.getParameter(paramName);
	    if (ifaceParam == null) {
		return false;
	    }
	}

	return true;
    }

}
