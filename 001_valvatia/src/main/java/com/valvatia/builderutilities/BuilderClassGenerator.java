package com.valvatia.builderutilities;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.Method;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Writes the regeneration class of a new builder from its template. The template's doBuilderCall
 * holds two generated bodies: "BuilderInputs", which reads every input into a local variable, and
 * "Helper", which makes the builder's helper and lets it do the builder call.
 */
public class BuilderClassGenerator extends BaseBuilderClassGenerator
{
	public static final String INPUTS_BODY = "BuilderInputs";
	public static final String HELPER_BODY = "Helper";
	public static final String CONSTANTS = "Constants";

	private String helperClassName = null;

	public BuilderClassGenerator(ClassInfo classInfo, File outputFile)
	{
		super(classInfo, outputFile);
	}

	/**
	 * Adds the inner interface Constants, with a constant per input holding the input's name.
	 */
	public void addBuilderInputNames(List inputs)
	{
		ClassInfo constants = classInfo.addInnerClass(CONSTANTS);
		constants.setClassName(CONSTANTS);
		constants.setInterface(true);
		constants.setModifier("public static");
		constants.setComment("/** The names of the builder's inputs. */");
		constants.setGenerated(true);
		for (Iterator i = inputs.iterator(); i.hasNext();) {
			InputData input = (InputData) i.next();
			constants.addMember(input.name, "String", "public static final", quote(input.name));
		}
	}

	/**
	 * Reads each input into a local variable named after it, at the start of doBuilderCall.
	 */
	public void addBuilderInputAccessorCode(List inputs)
	{
		StringBuffer code = new StringBuffer();
		for (Iterator i = inputs.iterator(); i.hasNext();) {
			InputData input = (InputData) i.next();
			code.append(getJavaType(input)).append(' ').append(input.varName).append(" = ");
			code.append(getInputReadCode(input, "builderInputs")).append(';').append(NL);
			if ("IXml".equals(input.dataType))
				classInfo.addImport("com.valvatia.util.IXml");
		}
		setGeneratedBody(INPUTS_BODY, code);
	}

	/**
	 * Adds makeHelper, which makes the helper and sets its properties from the helper inputs.
	 */
	public void addMakeHelperMethod(List inputs, String helperClassName)
	{
		this.helperClassName = helperClassName;
		String helperName = getShortName(helperClassName);
		classInfo.addImport(helperClassName);
		Method method = addGeneratedMethod(classInfo, "makeHelper", "protected", helperName);
		method.setComment("/** Makes the helper that does the builder's work, with the values of its inputs. */");
		method.addArgument("builderInputs", "BuilderInputs");
		method.addLine(helperName + " helper = new " + helperName + "();");
		for (Iterator i = inputs.iterator(); i.hasNext();) {
			InputData input = (InputData) i.next();
			if (input.helper)
				method.addLine("helper.set" + StringUtil.ucFirstChar(input.varName) + "(" + getInputReadCode(input, "builderInputs") + ");");
		}
		method.addLine("return helper;");
	}

	/**
	 * Makes doBuilderCall hand the call on to the helper.
	 */
	public void addMakeHelperCall()
	{
		StringBuffer code = new StringBuffer();
		code.append(getShortName(helperClassName)).append(" helper = makeHelper(builderInputs);").append(NL);
		code.append("helper.doBuilderCall(genContext, webApp, builderCall);").append(NL);
		setGeneratedBody(HELPER_BODY, code);
	}

	/**
	 * Adds the names of the model that the builder imports and of the profile set whose entries
	 * the builder's inputs set, and importModel, which imports that model with them.
	 */
	public void addModelBasedMembers(String modelName, String profileSetName)
	{
		addGeneratedMember(classInfo, "MODEL_NAME", "String", "public static final", quote(modelName));
		addGeneratedMember(classInfo, "PROFILE_SET_NAME", "String", "public static final", quote(profileSetName));
		classInfo.addImport("java.util.Iterator");
		Method method = addGeneratedMethod(classInfo, "importModel", "protected", "void");
		method.setComment("/** Imports the model, each input X giving the value of the profile entry PROFILE_SET_NAME:X. */");
		method.addArgument("genContext", "GenContext");
		method.addArgument("builderCall", "BuilderCall");
		method.addArgument("builderInputs", "BuilderInputs");
		method.addLine("BuilderInputs inputs = genContext.makeBuilderInputs();");
		method.addLine("for (Iterator i = builderInputs.getIterator(); i.hasNext();) {");
		method.addLine("    String name = (String) i.next();");
		method.addLine("    inputs.setObject(PROFILE_SET_NAME + \"_\" + name, builderInputs.getObject(name, null));");
		method.addLine("}");
		method.addLine("inputs.setString(\"Name\", builderInputs.getString(\"Name\", null));");
		method.addLine("inputs.setString(\"ModelName\", MODEL_NAME);");
		method.addLine("inputs.setBoolean(\"SetProfiledInputValues\", true);");
		method.addLine("genContext.invokeBuilder(builderCall, \"com.valvatia.builders.core.ImportedModelBuilder\", inputs);");
	}
}
