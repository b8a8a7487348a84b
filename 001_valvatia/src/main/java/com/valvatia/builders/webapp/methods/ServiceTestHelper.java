package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;

/**
 * Contains static helper methods for service testing.
 */
public class ServiceTestHelper
{
	// static strings
	private static final String XSI_NIL = "xsi:nil";

	/** Clean out sample data.
	 *
	 * @param data IXml containing sample data.
	 */
	public static void cleanSampleData(IXml data)
	{
		// Visits each element the walker yields and strips xsi:nil="true" so the sample data can
		// be filled in.
		XmlTreeWalker tw = new XmlTreeWalker(data);

		while(tw.hasNext())
		{
			IXml el = (IXml)tw.next();

			// Only the exact value "true" is removed. Other values such as "1" stay.
			String xsi_nil = el.getAttribute(XSI_NIL);

			//remove xsi:nil attributes from elements set to true
			if(xsi_nil != null && xsi_nil.equals("true"))
			{
				el.removeAttribute(XSI_NIL);
			}
		}
	}

	/** Assign an argument value to an input variable.
	 *
	 * @param webAppAccess current WebAppAccess.
	 * @param varName name of variable to assign value to.
	 * @param val	value to assign to variable.
	 * @param inputPath path in variable to assign value.
	 */
	public static void assignInputToVar(WebAppAccess webAppAccess, String varName, Object val, String inputPath)
	{
		// The variable must exist. Its schema path is used without a null check.
		Variable var = webAppAccess.getVariables().getVariable(varName);

		String varSchemaPath = var.getSchemaPath();

		//get path in schema past varName
		String varPath = varSchemaPath.substring(varSchemaPath.indexOf("/") + 1);

		//if path to assign value is this variable, set variable value to val
		//if val is non IXml, it will not be the value of the service input
		//therefore the variable value needs to be created based on the input path
		if(varPath.equals(inputPath) && val instanceof IXml)
		{
			if(val != null && val instanceof IXml)
			{
				var.setValue(val);
			}
		}
		else
		{
			//set val to empty string if null - set value to blank
			if(val == null)
				val = "";

			//get string value of IXml object
			if(val instanceof IXml)
				val = ((IXml)val).getText();

			// An existing value must be IXml and is updated in place. When it is absent, a new
			// document is built from varPath.
			IXml xmlVar = (IXml)var.getValue();

			//create xml var if null
			if(xmlVar == null)
				xmlVar = XmlUtil.create(varPath);

			//set text value in variable
			xmlVar.setText(inputPath, String.valueOf(val));
			var.setValue(xmlVar);
		}
	}
}
