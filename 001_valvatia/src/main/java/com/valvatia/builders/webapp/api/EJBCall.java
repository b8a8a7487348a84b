package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * This class provides a simple way to call the EJBCallBuilder
 * Builder.
 */
public class EJBCall extends BaseBuilderAPI {

    /**
     * Interface containing the static definitions as declared
     * by the "EJBCallBuilder"
     * Builder. These values enable the compiler to catch errors
     * in the use of the builder inputs.
     */
    public interface BuilderStaticValues {
    	/**
    	 * The constructor passes this id to the base class. All keys below are resolved against
    	 * the EJBCallBuilder definition.
    	 */
    	public static final String BuilderDefId = "com.valvatia.builders.webapp.EJBCallBuilder";
    	public static final String Name = "Name";
    	/**
    	 * InitialContextFactory and JndiContextFactory are two distinct keys. Setting one leaves
    	 * the other unset.
    	 */
    	public static final String InitialContextFactory = "InitialContextFactory";
    	/**
    	 * ejbType, imports and returnType are spelled with a lowercase first letter. The getter
    	 * and setter names keep that spelling, and the key literals must match these constants
    	 * exactly.
    	 */
    	public static final String ejbType = "ejbType";
    	public static final String imports = "imports";
    	public static final String returnType = "returnType";
    	public static final String AvailableEJBs = "AvailableEJBs";
    	public static final String CacheHome = "CacheHome";
    	public static final String JndiContextFactory = "JndiContextFactory";
    	public static final String JndiUrl = "JndiUrl";
    	public static final String JndiSecurityPrincipal = "JndiSecurityPrincipal";
    	public static final String JndiSecurityCredentials = "JndiSecurityCredentials";
    	public static final String ConstructorSource = "ConstructorSource";
    	/**
    	 * Create and Specify are the listed choices for ConstructorSource. The accessors below
    	 * store and return the raw string without checking it against them.
    	 */
    	public static final String CSVAL_Create = "Create";
    	public static final String CSVAL_Specify = "Specify";
    	public static final String InstantiateMethod = "InstantiateMethod";
    	public static final String CreateMethod = "CreateMethod";
    	/**
    	 * CreateArgs is held as XML, not as a string.
    	 */
    	public static final String CreateArgs = "CreateArgs";
    	/**
    	 * CAVAL_Name holds "Name", the same text as the Name key, so comparing against either
    	 * constant gives the same result. CAVAL_Value holds "Value".
    	 */
    	public static final String CAVAL_Name = "Name";
    	public static final String CAVAL_Value = "Value";
    	public static final String FinderMethod = "FinderMethod";
    	/**
    	 * FinderMethodArgs is also an XML input. FMAVAL_Name and FMAVAL_Value hold the strings
    	 * "Name" and "Value", the same as the CAVAL pair.
    	 */
    	public static final String FinderMethodArgs = "FinderMethodArgs";
    	public static final String FMAVAL_Name = "Name";
    	public static final String FMAVAL_Value = "Value";
    	/**
    	 * Generate has a key constant here but no typed getter or setter in this class.
    	 */
    	public static final String Generate = "Generate";
    	public static final String Constructor = "Constructor";
    	public static final String EJBName = "EJBName";
    	public static final String JNDIName = "JNDIName";
    	public static final String RemoteClassName = "RemoteClassName";
    	public static final String HomeClassName = "HomeClassName";
    }
    
   	/**
	 * Obtains the Name input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the Name input.
	 */
	public String getName()  {
		return this.builderInputs.getString("Name", null);
	}
	/**
	 * Sets the value of the Name input.
	 */
	public void setName(String value)  {
		setStringInput("Name", value); 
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
	 * Obtains the ejbType input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the ejbType input.
	 */
	public String getejbType()  {
		// The key is the lowercase "ejbType". A capitalised key would be a different string from
		// the constant above.
		return this.builderInputs.getString("ejbType", null);
	}
	/**
	 * Sets the value of the ejbType input.
	 */
	public void setejbType(String value)  {
		setStringInput("ejbType", value); 
	}
	/**
	 * Obtains the imports input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the imports input.
	 */
	public String getimports()  {
		return this.builderInputs.getString("imports", null);
	}

	/**
	 * Sets the value of the imports input.
	 */
	public void setimports(String value)  {
		setStringInput("imports", value); 
	}

	/**
	 * Obtains the returnType input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the returnType input.
	 */
	public String getreturnType()  {
		return this.builderInputs.getString("returnType", null);
	}

	/**
	 * Sets the value of the returnType input.
	 */
	public void setreturnType(String value)  {
		setStringInput("returnType", value); 
	}

	/**
	 * Obtains the AvailableEJBs input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the AvailableEJBs input.
	 */
	public String getAvailableEJBs()  {
		return this.builderInputs.getString("AvailableEJBs", null);
	}

	/**
	 * Sets the value of the AvailableEJBs input.
	 */
	public void setAvailableEJBs(String value)  {
		setStringInput("AvailableEJBs", value); 
	}

	/**
	 * Obtains the CacheHome input.
	 * A runtime expression that returns:
	 * A boolean value.
	 * @return  The contents of the CacheHome input.
	 */
	public boolean getCacheHome()  {
		// An unset CacheHome reads as false, the same as an explicit false.
		return this.builderInputs.getBoolean("CacheHome", false);
	}
	/**
	 * Sets the value of the CacheHome input.
	 */
	public void setCacheHome(boolean value)  {
		setBooleanInput("CacheHome", value); 
	}

	/**
	 * Obtains the JndiContextFactory input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the JndiContextFactory input.
	 */
	public String getJndiContextFactory()  {
		return this.builderInputs.getString("JndiContextFactory", null);
	}

	/**
	 * Sets the value of the JndiContextFactory input.
	 */
	public void setJndiContextFactory(String value)  {
		setStringInput("JndiContextFactory", value); 
	}

	/**
	 * Obtains the JndiUrl input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the JndiUrl input.
	 */
	public String getJndiUrl()  {
		return this.builderInputs.getString("JndiUrl", null);
	}

	/**
	 * Sets the value of the JndiUrl input.
	 */
	public void setJndiUrl(String value)  {
		setStringInput("JndiUrl", value); 
	}

	/**
	 * Obtains the JndiSecurityPrincipal input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the JndiSecurityPrincipal input.
	 */
	public String getJndiSecurityPrincipal()  {
		// The principal is stored as a plain string input and returned unchanged.
		return this.builderInputs.getString("JndiSecurityPrincipal", null);
	}
	/**
	 * Sets the value of the JndiSecurityPrincipal input.
	 */
	public void setJndiSecurityPrincipal(String value)  {
		setStringInput("JndiSecurityPrincipal", value); 
	}
	/**
	 * Obtains the JndiSecurityCredentials input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the JndiSecurityCredentials input.
	 */
	public String getJndiSecurityCredentials()  {
		// The credentials travel as an ordinary string input, stored and returned through the same
		// calls as every other input.
		return this.builderInputs.getString("JndiSecurityCredentials", null);
	}

	/**
	 * Sets the value of the JndiSecurityCredentials input.
	 */
	public void setJndiSecurityCredentials(String value)  {
		setStringInput("JndiSecurityCredentials", value); 
	}
	/**
	 * Obtains the ConstructorSource input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value contained in InputEnum.
	 * @return  The contents of the ConstructorSource input.
	 */
	public String getConstructorSource()  {
		// Returns whatever string was stored, which is not limited to CSVAL_Create or
		// CSVAL_Specify. Returns null when the input is unset.
		return this.builderInputs.getString("ConstructorSource", null);
	}
	/**
	 * Sets the value of the ConstructorSource input.
	 */
	public void setConstructorSource(String value)  {
		setStringInput("ConstructorSource", value); 
	}
	/**
	 * Obtains the InstantiateMethod input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the InstantiateMethod input.
	 */
	public String getInstantiateMethod()  {
		return this.builderInputs.getString("InstantiateMethod", null);
	}
	/**
	 * Sets the value of the InstantiateMethod input.
	 */
	public void setInstantiateMethod(String value)  {
		setStringInput("InstantiateMethod", value); 
	}
	/**
	 * Obtains the CreateMethod input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the CreateMethod input.
	 */
	public String getCreateMethod()  {
		return this.builderInputs.getString("CreateMethod", null);
	}

	/**
	 * Sets the value of the CreateMethod input.
	 */
	public void setCreateMethod(String value)  {
		setStringInput("CreateMethod", value); 
	}

	/**
	 * Obtains the CreateArgs input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the CreateArgs input.
	 */
	public IXml getCreateArgs()  {
		// Read with getXml and a null fallback, so a caller gets null rather than an empty
		// document when no arguments were set.
		return this.builderInputs.getXml("CreateArgs", null);
	}

	/**
	 * Sets the value of the CreateArgs input.
	 */
	public void setCreateArgs(IXml value)  {
		// XML inputs go through setXmlInput. Using the string setter here would not match the
		// getXml read above.
		setXmlInput("CreateArgs", value); 
	}

	/**
	 * Obtains the FinderMethod input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the FinderMethod input.
	 */
	public String getFinderMethod()  {
		return this.builderInputs.getString("FinderMethod", null);
	}

	/**
	 * Sets the value of the FinderMethod input.
	 */
	public void setFinderMethod(String value)  {
		setStringInput("FinderMethod", value); 
	}

	/**
	 * Obtains the FinderMethodArgs input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the FinderMethodArgs input.
	 */
	public IXml getFinderMethodArgs()  {
		// Same as CreateArgs: an IXml value, or null when the input is unset.
		return this.builderInputs.getXml("FinderMethodArgs", null);
	}

	/**
	 * Sets the value of the FinderMethodArgs input.
	 */
	public void setFinderMethodArgs(IXml value)  {
		setXmlInput("FinderMethodArgs", value); 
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
	 * Obtains the EJBName input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the EJBName input.
	 */
	public String getEJBName()  {
		return this.builderInputs.getString("EJBName", null);
	}

	/**
	 * Sets the value of the EJBName input.
	 */
	public void setEJBName(String value)  {
		setStringInput("EJBName", value); 
	}

	/**
	 * Obtains the JNDIName input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the JNDIName input.
	 */
	public String getJNDIName()  {
		return this.builderInputs.getString("JNDIName", null);
	}

	/**
	 * Sets the value of the JNDIName input.
	 */
	public void setJNDIName(String value)  {
		setStringInput("JNDIName", value); 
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
	 * Constructs a new EJBCall for use with the EJBCallBuilder
	 * Builder.
	 */
	public EJBCall(BuilderCall parent, GenContext gc)  {
		// The builder id is handed to the base class first. The required list is set on the object
		// afterwards.
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// The list is empty, so no input, including EJBName or JNDIName, is declared required
		// here.
		this.setRequiredInputNames(new String[] {
		});
	}
}
