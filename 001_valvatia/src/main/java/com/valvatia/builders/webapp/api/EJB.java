package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * This class provides a simple way to call the EJBBuilder
 * Builder.
 */
public class EJB extends BaseBuilderAPI {

    /**
     * Interface containing the static definitions as declared
     * by the "EJBBuilder"
     * Builder. These values enable the compiler to catch errors
     * in the use of the builder inputs.
     */
    public interface BuilderStaticValues {
    	/**
    	 * This id goes to the base constructor and selects the EJBBuilder definition that these
    	 * keys belong to.
    	 */
    	public static final String BuilderDefId = "com.valvatia.builders.webapp.EJBBuilder";
    	public static final String Name = "Name";
    	/**
    	 * HomeClassName and HomeInterfaceName are different keys. Filling one does not fill the
    	 * other.
    	 */
    	public static final String HomeClassName = "HomeClassName";
    	public static final String RemoteClassName = "RemoteClassName";
    	public static final String HomeInterfaceName = "HomeInterfaceName";
    	public static final String Constructor = "Constructor";
    	public static final String ProviderURL = "ProviderURL";
    	public static final String InitialContextFactory = "InitialContextFactory";
    	/**
    	 * Username and Password are kept as ordinary string inputs, through the same calls as
    	 * every other input. Nothing in this class transforms them.
    	 */
    	public static final String Username = "Username";
    	public static final String Password = "Password";
    }
    
   	/**
	 * Obtains the Name input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the Name input.
	 */
	public String getName()  {
		// null is the fallback, so an unset Name reads as null.
		return this.builderInputs.getString("Name", null);
	}
	/**
	 * Sets the value of the Name input.
	 */
	public void setName(String value)  {
		setStringInput("Name", value); 
	}
	/**
	 * Obtains the HomeClassName input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the HomeClassName input.
	 */
	public String getHomeClassName()  {
		return this.builderInputs.getString("HomeClassName", null);
	}
	/**
	 * Sets the value of the HomeClassName input.
	 */
	public void setHomeClassName(String value)  {
		setStringInput("HomeClassName", value); 
	}
	/**
	 * Obtains the RemoteClassName input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the RemoteClassName input.
	 */
	public String getRemoteClassName()  {
		return this.builderInputs.getString("RemoteClassName", null);
	}
	/**
	 * Sets the value of the RemoteClassName input.
	 */
	public void setRemoteClassName(String value)  {
		setStringInput("RemoteClassName", value); 
	}
	/**
	 * Obtains the HomeInterfaceName input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the HomeInterfaceName input.
	 */
	public String getHomeInterfaceName()  {
		return this.builderInputs.getString("HomeInterfaceName", null);
	}

	/**
	 * Sets the value of the HomeInterfaceName input.
	 */
	public void setHomeInterfaceName(String value)  {
		setStringInput("HomeInterfaceName", value); 
	}
	/**
	 * Obtains the Constructor input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the Constructor input.
	 */
	public String getConstructor()  {
		return this.builderInputs.getString("Constructor", null);
	}
	/**
	 * Sets the value of the Constructor input.
	 */
	public void setConstructor(String value)  {
		setStringInput("Constructor", value); 
	}
	/**
	 * Obtains the ProviderURL input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the ProviderURL input.
	 */
	public String getProviderURL()  {
		return this.builderInputs.getString("ProviderURL", null);
	}
	/**
	 * Sets the value of the ProviderURL input.
	 */
	public void setProviderURL(String value)  {
		setStringInput("ProviderURL", value); 
	}
	/**
	 * Obtains the InitialContextFactory input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the InitialContextFactory input.
	 */
	public String getInitialContextFactory()  {
		return this.builderInputs.getString("InitialContextFactory", null);
	}
	/**
	 * Sets the value of the InitialContextFactory input.
	 */
	public void setInitialContextFactory(String value)  {
		setStringInput("InitialContextFactory", value); 
	}
	/**
	 * Obtains the Username input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the Username input.
	 */
	public String getUsername()  {
		return this.builderInputs.getString("Username", null);
	}
	/**
	 * Sets the value of the Username input.
	 */
	public void setUsername(String value)  {
		setStringInput("Username", value); 
	}
	/**
	 * Obtains the Password input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the Password input.
	 */
	public String getPassword()  {
		// Returns the stored string as it is, or null when the input is absent.
		return this.builderInputs.getString("Password", null);
	}
	/**
	 * Sets the value of the Password input.
	 */
	public void setPassword(String value)  {
		setStringInput("Password", value); 
	}

	/**
	 * Constructs a new EJB for use with the EJBBuilder
	 * Builder.
	 */
	public EJB(BuilderCall parent, GenContext gc)  {
		// The builder id must reach the base class before the required list is set. Java forces
		// the super call to come first.
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// The list is empty, so this wrapper marks neither the class names nor the credentials as
		// required.
		this.setRequiredInputNames(new String[] {
		});
	}
}
