package com.valvatia.builderutilities;

import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.util.ClassUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Writes the helper class of a new builder from its template: the class that does the builder's
 * work, with a property for each input marked as a helper input.
 */
public class HelperClassGenerator extends BaseBuilderClassGenerator
{
	public HelperClassGenerator(ClassInfo classInfo, File outputFile)
	{
		super(classInfo, outputFile);
	}

	/**
	 * Adds a field with a getter and a setter for each helper input.
	 */
	public void addPropertyAccessorCode(List inputs)
	{
		for (Iterator i = inputs.iterator(); i.hasNext();) {
			InputData input = (InputData) i.next();
			if (!input.helper)
				continue;
			String type = getJavaType(input);
			if ("IXml".equals(type))
				classInfo.addImport("com.valvatia.util.IXml");
			addGeneratedMember(classInfo, input.varName, type, "private", null);
			ClassUtils.addGetMethod(classInfo, input.varName, type).setGenerated(true);
			ClassUtils.addSetMethod(classInfo, input.varName, type).setGenerated(true);
		}
	}
}
