package com.valvatia.builders.webapp;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the EJB 2.x session bean that the EJB tests deploy in the embedded
 * container (src/test/resources/META-INF/ejb-jar.xml).
 */
public interface Greeter extends EJBObject {
	String greet(String greeting, String name) throws RemoteException;
}
