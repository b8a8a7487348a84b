package com.valvatia.webapp.structures;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Data service implementation class.
 */
public class DataServiceImpl extends WebAppObjectBase implements DataService
{
	public DataServiceImpl(String name)
	{
		super();
		setName(name);
	}

	/**
	 * Add an operation to this service.
	 * @param name Name of operation.  Should be unique within currently-defined operations for the service.
	 * @param executionMethodName Name of WebApp method which implements this operation.
	 * @return ServiceOperation which implements DataServiceMember.
	 */
	public ServiceOperation addOperation(String name, String executionMethodName)
	{
		// Names are not checked for uniqueness; getOperation returns the first operation with a
		// matching name.
		ServiceOperation operation = new ServiceOperationImpl(name, executionMethodName);
		operations.add(operation);
		return operation;
	}

	/**
	 * Get an Iterator of ServiceOperation objects, representing the operations currently defined for this service.
	 * @return Iterator of ServiceOperation objects.
	 */
	public Iterator getOperations()
	{
		return operations.iterator();		
	}

	
	/**
	 * Get one of the operations for this service by name.
	 * @param name Name of operation to retrieve
	 * @return ServiceOperation for corresponding name, or 
	 * <code>null</code> if the name is not defined as an operation
	 */
	public ServiceOperation getOperation(String name)
	{
		ServiceOperation operation=null;
		for (Iterator iter=operations.iterator();iter.hasNext();)
		{
			operation = (ServiceOperation)iter.next();
			// A null name never matches, so the method returns null.
			if (operation.getName().equals(name))
				return operation;
		}
		return null;		
	}		
	
	private List operations = new ArrayList();
	
	/**
	 * Get a string representation of the service and its operations.
	 * @return String containing list of operations and data service information.
	 */
	public String toString()
	{
		// Builds a multi-line, tab-indented summary of the service. The labels come from Messages.
		StringBuffer buff = new StringBuffer();
		
		// service name
		buff.append(Messages.getString("DataServiceImpl.0") + " " + this.getName());
		buff.append("\n\n");
		
		// service properties
		buff.append(Messages.getString("DataServiceImpl.1") + " ");
		buff.append("\n");
		for (Iterator iter=getProperties();iter.hasNext();)
		{
			String name=(String)iter.next();
			buff.append("\t");
			buff.append(name);
			buff.append(": \t");
			buff.append(getProperty(name));
			buff.append("\n");
		}
		
		// operations
		buff.append("\n");
		buff.append(Messages.getString("DataServiceImpl.2") + " ");
		buff.append("\n");

		for (Iterator iter=operations.iterator();iter.hasNext();)
		{
			ServiceOperation operation = (ServiceOperation)iter.next();			
			String description = operation.getDescription();
			
			// name 
			buff.append("\t");
			buff.append(operation.getName());
						
			buff.append(" (" + Messages.getString("DataServiceImpl.3") + " ");
			buff.append(operation.getExecutionMethodName());
			buff.append(")");
			
			// description
			if (!StringUtil.isEmpty(description))
			{
				buff.append(" " + Messages.getString("DataServiceImpl.4") + " ");
				buff.append(description);	
			}
			
			// operation properties
			Iterator propsIterator=operation.getProperties();
			
			// The properties heading appears only when the operation has at least one property.
			// The parameters heading below is always written.
			if (propsIterator.hasNext())
			{
				buff.append("\n\t\t" + Messages.getString("DataServiceImpl.5"));
				while (propsIterator.hasNext())
				{
					String name=(String)propsIterator.next();
					buff.append("\n\t\t\t");
					buff.append(name);
					buff.append(" = ");
					buff.append(operation.getProperty(name));
				}
			}
			
			// parameters
			buff.append("\n\t\t" + Messages.getString("DataServiceImpl.6"));
			for (Iterator paramIterator=operation.getParameters();paramIterator.hasNext();)
			{
				ServiceParameter param = (ServiceParameter)paramIterator.next();
				String parameterDescription=param.getDescription(null);				
				
				buff.append("\n\t\t\t");
				buff.append(param.getName());

				buff.append(" (");
				buff.append(Messages.getString("DataServiceImpl.7") + " ");
				buff.append(param.getVariableName());
				buff.append(")");
				
				// parameter direction
				switch (param.getDirection())
				{
					case ServiceParameter.INPUT:
						buff.append(" [" + Messages.getString("DataServiceImpl.8") +"]");
						break;
					case ServiceParameter.OUTPUT:
						buff.append(" [" + Messages.getString("DataServiceImpl.9") +"]");
						break;
					case ServiceParameter.IN_OUT:
						buff.append(" [" + Messages.getString("DataServiceImpl.10") +"]");
						break;
				}
				
				if (!StringUtil.isEmpty(parameterDescription))
				{
					buff.append(" " + Messages.getString("DataServiceImpl.11") + " ");
					buff.append(parameterDescription);
				}
				
			}
			buff.append("\n");						
		}
		return (buff.toString());
	}
}
