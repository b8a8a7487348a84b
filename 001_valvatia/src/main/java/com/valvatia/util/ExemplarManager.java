/*
 * Produces new objects from a class name. For classes that implement IExemplar it keeps one cached
 * prototype per name and asks that prototype for each new instance. getClassInstance reads the
 * shared map without locking, while additions go through the synchronized putExemplar, which
 * replaces the whole map instead of changing it. Names not in the map are loaded by reflection,
 * with a ServiceClassLoader as fallback when Class.forName cannot find them. Failures are logged
 * and give null, except the class mismatch, which throws.
 */
package com.valvatia.util;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.engine.ServiceClassLoader;

import java.util.HashMap;

/**
 * This class caches Exemplar objects and creates instances of them.
 */
public class ExemplarManager{
	/**
	 * The field is volatile, so a map installed by initializeExemplars or putExemplar is seen
	 * whole by readers in other threads.
	 */
	private static volatile HashMap exemplars = null;

	public static Object getClassInstance(String strClassName){
		
		Object objReturn = null;
             
		// check to see if it has a sample exemplar of this type
		if (exemplars == null) {
			initializeExemplars();
		}
		
		objReturn = exemplars.get (strClassName);
		if (objReturn != null) { //found Exemplar
			// A cached exemplar is never handed out itself. Each call returns the object its
			// newInstance produces.
			Object newobj = ((IExemplar)objReturn).newInstance();
			if (newobj == null) {
			    LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, StringUtil.printf(Messages.getString("ExemplarManager.1"), strClassName)); //$NON-NLS-1$
			    return null;
			}
			// The new object must be of exactly the exemplar's class. A subclass also fails this
			// check and raises ClassCastException.
			if (!newobj.getClass().equals(objReturn.getClass())){
			    String msg = StringUtil.printf (Messages.getString("ExemplarManager.0"), objReturn.getClass(), newobj.getClass());   //$NON-NLS-1$
			    throw new ClassCastException(msg);
			}
			objReturn = newobj;
		} else {
		  // A null or empty name is only logged, and objReturn stays null.
		  if (strClassName == null || strClassName.length() == 0) {
	          LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, StringUtil.printf(Messages.getString("ExemplarManager.1"), strClassName)); //$NON-NLS-1$
		  } else {
  			 //use reflection to create a new exemplar
             try {
                 
        		 Class theClass = Class.forName(strClassName);
        		 objReturn = theClass.newInstance();
            		 
                 // cache IExemplar implementations and log an error if no instance results
                 if (objReturn instanceof IExemplar){  
                   // Only IExemplar classes are cached. Any other class is loaded and constructed
                   // again by reflection on every call, and that object is returned directly.
                   putExemplar(strClassName, objReturn);
                   objReturn = ((IExemplar) objReturn).newInstance();
                   if (objReturn == null){
                     LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, StringUtil.printf(Messages.getString("ExemplarManager.1"), strClassName)); //$NON-NLS-1$
                   }
                 } else {
                   if(objReturn == null){
                     LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, StringUtil.printf(Messages.getString("ExemplarManager.1"), strClassName)); //$NON-NLS-1$
                   }
                 }
               
        		 
        	 } catch (ClassNotFoundException e) {
        	   //this time use serviceclassloader before throwing out the exception.
               try {
                   // Classes found only through this loader are never cached, even when they
                   // implement IExemplar.
                   ClassLoader cl=new ServiceClassLoader();  
                   Class c=cl.loadClass(strClassName); 
                   objReturn = c.newInstance();
               } catch (Exception e2) {
                   String msg = StringUtil.printf(Messages.getString("ExemplarManager.3"),strClassName,e2.toString());   //$NON-NLS-1$
                   LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR,Component.MODEL,msg,e2);
                   objReturn = null;
               }            		   
               if (objReturn == null) {
                 String msg = StringUtil.printf(Messages.getString("ExemplarManager.3"),strClassName,e.toString());   //$NON-NLS-1$
                 LogEvent.writeLogEntry(Severity.ERROR,Component.MODEL,msg);
               }
        	 }

        	 catch (Exception e) {
				 String msg = StringUtil.printf(Messages.getString("ExemplarManager.3"),strClassName,e.toString());    //$NON-NLS-1$
				 LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR,Component.MODEL,msg,e);
				 objReturn = null;
			 }
		  } 
		} 

		return objReturn;
	}
   
   private static synchronized void initializeExemplars(){
      if (exemplars == null) {
          exemplars = new HashMap();
      }
   }
   
   private static synchronized void putExemplar(String key, Object exemplar){
       // If another thread cached the same name first, its exemplar is kept and this one is
       // dropped.
       if (!exemplars.containsKey(key)) {
         //copy on write to ensure that any existing iterators are safe
         HashMap newExemplar = new HashMap();
         newExemplar.putAll(exemplars);
         newExemplar.put(key,exemplar);
         exemplars = newExemplar;
      }
   }
}
