package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builders.webapp.api.PagingAssistant;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

/**
 * container that uses a Bean as its dataSource
 */
public class BeanReference extends Container
{
	/**
	 * classname of this Bean Reference, if not null
	 */
	private String classname = null;
	/**
	 * Set only through setIsCollection; when true, isRepeated reports true whatever the container
	 * itself decides.
	 */
	private boolean isCollection = false;
	/**
	 * Keeps the variable name given at construction, while dataSourceOverride may later be pointed
	 * at a collection method or other path.
	 */
	private String originalVariable = null;

	/**
	 * class name of the DataRetriever we use to get at beans
	 */
	public static final String BEANCURDS_RETRIEVER_CLASS = 
		"com.valvatia.builders.webapp.methods.BeanCollectionDataRetriever"; // NOI18N

	/**
	 * construct a BeanReference
	 */
	public BeanReference(
		WebApp webApp,
		BuilderCall builderCall,
		Container parent,
		String name,
		String type,
		String variableName,
		String classname)
	{
		// No schema path is passed; the bean variable name becomes the data source override
		// instead.
		super(webApp, builderCall, parent, name, type, null);
		this.classname = classname;
		// the data source override points directly at the bean variable
		this.dataSourceOverride = variableName;

		this.originalVariable = variableName;
		setDefaultLabel(name);
		// Stored as a local property under "DataSourceManager", so lookups of that key on this
		// container get the bean manager.
		putLocalProperty("DataSourceManager", new BeanDataSourceManager());
	}

	/**
	 * return the original reference to the variable --
	 * if the PA was selected off a collection method, etc, 
	 * this will be different than getDataSourceOverride.
	 * NOTE: this function returns something that could be used 
	 * directly in code, not just to reference in XML.
	 */
	protected String getOriginalVariableReference()
	{
		// For a variable named "customer" this gives "${Variables/customer}".
		return "${Variables/" + originalVariable + "}"; // NOI18N
	}

	/**
	 * create a BeanCurdsRetriever and assign it as our datasource
	 * 
	 * @param pa
	 */
	protected void decoratePagingAssistant(PagingAssistant pa)
	{
		// For a paging assistant named "list1" this gives the variable "list1_retriever" and the
		// init method "list1_retrieverInit".
		String bcrname = pa.getName() + "_retriever"; // NOI18N

		String instantiateMethodName = bcrname + "Init"; // NOI18N
		Variable bcr = webApp.addLinkedObjectVariable(bcrname, BEANCURDS_RETRIEVER_CLASS);
		bcr.setInstantiateMethod(instantiateMethodName);

		Method m = webApp.addMethod(instantiateMethodName);

		m.setReturnType(BEANCURDS_RETRIEVER_CLASS);

		// The generated body is roughly: { Object o = BeanCollectionDataRetriever.getRetriever(
		// webAppAccess, "${Variables/x}"); return (BeanCollectionDataRetriever)o; }
		StringBuffer sb = new StringBuffer("{\n"); // NOI18N
		sb.append("    Object o = BeanCollectionDataRetriever.getRetriever( webAppAccess, \""); // NOI18N
		String s = getDataSourceString();
		// The variable and method are already registered here; on null the paging assistant keeps
		// its old data source and type.
		if (s == null)
		{
			return;
		}
		// A string starting with "$" is already an indirect reference and passes unchanged. A bare
		// name is a variable if the webapp has one by that name, otherwise it is taken as a method
		// name.
		if (!s.startsWith("$")) { // NOI18N
			if (webApp.getVariable(s) == null)
			{
				// a method call:
				s = StringUtil.strcat("${MethodCall/", s, "}"); // NOI18N
			}
			else
			{
				// must be a variable ref:
				s = StringUtil.strcat("${Variables/", s, "}"); // NOI18N
			}
		}
		sb.append(s);
		sb.append("\");\n"); // NOI18N
		sb.append(
			StringUtil.strcat("    return (", BEANCURDS_RETRIEVER_CLASS, ")o;\n")); // NOI18N	        
		sb.append("}\n"); // NOI18N

		m.setBody(sb.toString());

		m.addImport(BEANCURDS_RETRIEVER_CLASS);

		pa.setDataSource(bcrname);
		// "Custom" makes the paging assistant read from the retriever variable named above.
		pa.setSourceData_Type("Custom"); // NOI18N	        
	}

	/**
	 * add the Add and Remove method info to a PSN
	 * for ourselves as a collection:
	 */
	protected void addMethodsForAddAndRemoveRow()
	{
		Page page = getPage();
		String autoForward = (String) page.getProperty("RedirectToPage");
		if (autoForward != null)
		{
			// if page has a redirect, can't support add and delete row.
			return;
		}
		// IsBean defaults to true; false falls back to the plain container handling of add and
		// remove row.
		boolean countAsBean = getBooleanProperty("IsBean", true);
		if (!countAsBean) {
			super.addMethodsForAddAndRemoveRow();
		} else {
			String createRowMethod = getStringProperty("CreateMethod", null);
			String deleteMethodType = null;
	
			// add create row button if there's a "Create Method" supplied:
			if (createRowMethod != null) {
				addMethodForAddRow();
			}
	
			// add delete row.  In the case of Beans only "By Ordinal" (really meaning "without remove step") is supported
			deleteMethodType = getStringProperty("DeleteMethodType", "None");
			// Case-insensitive; a missing DeleteMethodType counts as "None", and any value other
			// than byOrdinalNoRemove only adds a level 1 message.
			if (!deleteMethodType.equalsIgnoreCase("None")) {
				if (deleteMethodType.equalsIgnoreCase("byOrdinalNoRemove")) {
					String deleteMethodName = getStringProperty("DeleteMethod", null);
					if (deleteMethodName != null) {
						super.addMethodForRemoveRow();
					} else {
						builderCall.addMessage(
							BuilderCall.SEVERITY_ERROR,
							Messages.getString("BeanReference.Delete_Method_missing._1")); // NOI18N
					}
				} else {
					builderCall.addMessage(
						BuilderCall.SEVERITY_ERROR,
						Messages.getString("BeanReference.When_using_Beans,_only___by_Ordinal_(skips_remove_step)___is_supported_2"));  // NOI18N
				}
			}
		}
	}

	/**
	 * set whether this bean is treated as a collection that repeats.
	 */
	public void setIsCollection(boolean collection)
	{
		isCollection = collection;
	}

	public String getClassname()
	{
		return classname;
	}

	public boolean isCollection() 
	{
		return isCollection;
	}

	protected String getLoopVarType() 
	{
		return "Object"; // NOI18N
	}
	
	public String toString()
	{
		return
			  "BeanReference:  " // NOI18N
			+ (node == null ? "Nodeless!\n" : "Has Node\n") + "class=" + classname + "\n" // NOI18N
			+ super.toString();
	}

	/**
	 * @see com.valvatia.builders.webapp.pageautomation.content.Container#isRepeated()
	 */
	public boolean isRepeated() {
		return isCollection() || super.isRepeated();
	}
	
	public String getRepeatingParentDataSourceString()
	{
		// Repeating children of this bean use its applied data source string.
		return getAppliedDataSourceString();
	}

}
