package com.valvatia.builderutilities;

import com.valvatia.webapp.ClassInfo;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Writes the coordinator class of a new builder from its template: a field per input holding the
 * input's definition, which setContext looks up in the coordinator's context (generated body
 * "InputDefinitions").
 */
public class CoordinatorClassGenerator extends BaseBuilderClassGenerator
{
	public static final String DEFINITIONS_BODY = "InputDefinitions";

	public CoordinatorClassGenerator(ClassInfo classInfo, File outputFile)
	{
		super(classInfo, outputFile);
	}

	/**
	 * Adds a field per input, named after the input with "Def" appended.
	 */
	public void addCoordinatorDefCode(List inputs)
	{
		classInfo.addImport("com.valvatia.generation.DynamicBuilderInputDefinition");
		for (Iterator i = inputs.iterator(); i.hasNext();) {
			InputData input = (InputData) i.next();
			addGeneratedMember(classInfo, input.varName + "Def", "DynamicBuilderInputDefinition", "protected", null);
		}
	}

	/**
	 * Sets each of those fields to the input's definition in the context.
	 */
	public void addCoordinatorDefInitCode(List inputs)
	{
		StringBuffer code = new StringBuffer();
		for (Iterator i = inputs.iterator(); i.hasNext();) {
			InputData input = (InputData) i.next();
			code.append(input.varName).append("Def = context.findInputDefinition(Constants.");
			code.append(input.name).append(");").append(NL);
		}
		setGeneratedBody(DEFINITIONS_BODY, code);
	}
}
