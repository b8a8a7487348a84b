/*
 * Runs the copy at request time: it reads its Name, ClearTargetVarFirst, source and target
 * settings, loads the transform XML stored under the Name-derived variable, and applies each
 * transform in order. A target variable with no value is first built from its schema's sample data
 * with all children removed; a missing source ends the call with nothing copied. Transforms of
 * type "map" go to Merger, any other type to Grouper.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.methods.BuilderHelper;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.SchemaSampleData;
import com.valvatia.xml.util.Grouper;
import com.valvatia.xml.util.Merger;

import java.util.Iterator;

/**
 * <p>
 * This class is invoked to actually perform the copy
 * </p>
 * 
 */
public class TransformCopyDataHelper extends BuilderHelper
{
	/**
	 * <p>
	 * Performs the copy
	 * </p>
	 * 
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public void invoke(WebAppAccess webAppAccess) throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		System.setProperty("com.valvatia.builders.transformsort.sortargsorder", "source,dest");
		String name = (String) getProperty(webAppAccess, "Name");
		String targetVariable = (String) getIndirectValue(webAppAccess, "TargetVariable");
		String sourceVariable = (String) getIndirectValue(webAppAccess, "SourceVariable");
		// True only when the stored property text is "true", ignoring case; null or anything else
		// gives false.
		boolean clearTargetVarFirst = String.valueOf(true).equalsIgnoreCase(
				(String) getProperty(webAppAccess, "ClearTargetVarFirst"));

		// Some constants
		final String CLASS_NAME = "classname";
		final String NEW_PARENT = "newParent";

		IXml x = (IXml) webAppAccess.getVariables().getObject(TransformCopyBuilder.getTransformsVariableName(name));
		IXml target = (IXml) webAppAccess.getVariables().getObject(targetVariable);
		if (target == null)
		{
			Variable v = webAppAccess.getVariables().getVariable(targetVariable);
			// Sample data supplies the schema's root structure; removing its children leaves an
			// empty root, which is stored in the variable.
			target = SchemaSampleData.create(webAppAccess.getWebApp(), v.getSchemaPath());
			target.removeChildren();
			v.setValue(target);
		}
		IXml source = (IXml) webAppAccess.getVariables().getObject(sourceVariable);

		// If source does not exist then return
		if (source == null) return;

		for (Iterator transforms = x.findElement("transforms").getChildren().iterator(); transforms.hasNext();)
		{
			IXml transform = (IXml) transforms.next();

			if (transform.getAttribute("type").equals("map"))
			{
				Merger m = new Merger();
				m.setWebAppAccess(webAppAccess);
				m.setKeepChildrenOnCopy(true);
				m.setEmptyTargetVar(clearTargetVarFirst);
				// Merger keeps children on copy and empties the target first when
				// clearTargetVarFirst is set; its result becomes the target for the next
				// transform.
				target = m.merge(target, source, transform);
			}
			else
			{
				Grouper g = new Grouper();
				// The class is loaded by the name in the classname text, so an unknown name throws
				// ClassNotFoundException out of invoke.
				g.group(source, Class.forName(transform.getText(CLASS_NAME)), transform.getText("source"), transform
						.getText(NEW_PARENT));
			}
		}
	}

}
