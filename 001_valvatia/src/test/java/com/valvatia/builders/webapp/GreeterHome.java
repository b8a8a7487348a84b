package com.valvatia.builders.webapp;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/** Home interface of the test session bean Greeter. */
public interface GreeterHome extends EJBHome {
	Greeter create() throws CreateException, RemoteException;
}
