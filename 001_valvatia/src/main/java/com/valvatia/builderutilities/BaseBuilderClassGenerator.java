package com.valvatia.builderutilities;

import com.valvatia.util.WrappedException;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.Member;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.engine.SourceWriter;
import com.valvatia.webapp.util.ClassParser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of the generators that write the Java classes of a new builder. A generator reads a class
 * from a template (or from the file it wrote before) into a ClassInfo, adds the generated members,
 * methods and method bodies, and writes the class back. Generated items are written between
 * the generated-region markers, so a later run reads only the hand-written part of its own file
 * and makes the generated part again.
 */
public class BaseBuilderClassGenerator extends SourceWriter
{
	/**
	 * One input of the builder being written, as given in the Builder Skeleton builder's inputs
	 * table. Two InputData are the same input when their names are equal.
	 */
	public static class InputData
	{
		public String name;
		public String inputType;
		public String prompt;
		public String base;
		public String defaultValue;
		public String varName;
		/** String, Boolean, IXml or Object */
		public String dataType;
		public String profileType;
		public String helpText;
		public String extraData;
		public String groupID;
		public String pageID;
		public String namespace;
		public String baseCall;
		public boolean useCoord;
		public boolean helper;
		public boolean visible;
		public boolean callable;
		public boolean required;

		public boolean equals(Object other)
		{
			if (!(other instanceof InputData))
				return false;
			String otherName = ((InputData) other).name;
			return (name == null) ? (otherName == null) : name.equals(otherName);
		}

		public int hashCode()
		{
			return (name == null) ? 0 : name.hashCode();
		}
	}

	protected static final String NL = "\r\n";

	protected ClassInfo classInfo;
	protected File outputFile;
	/** Code of the generated method bodies, by the name of their placeholder. */
	protected Map generatedBodies = new HashMap();

	public BaseBuilderClassGenerator(ClassInfo classInfo, File outputFile)
	{
		this.classInfo = classInfo;
		this.outputFile = outputFile;
	}

	/**
	 * Reads the class into the ClassInfo. When overwrite is false and the output file was written
	 * before, that file is read in place of the template, so its hand-written parts are kept.
	 */
	public void readClassInfo(File templateFile, boolean overwrite)
	{
		File file = templateFile;
		if (!overwrite && outputFile != null && outputFile.exists())
			file = outputFile;
		ClassParser.parseClass(classInfo, file.getPath());
	}

	/**
	 * Fills the generated method bodies in and writes the class to the output file, unless the
	 * file already holds the same source.
	 */
	public void writeClassInfo()
	{
		fillGeneratedBodies(classInfo);
		try {
			writeSource(outputFile, classInfo.toString(), false, "UTF-8");
		}
		catch (IOException e) {
			throw new WrappedException(e);
		}
	}

	public File getOutputFile()
	{
		return outputFile;
	}

	/**
	 * Sets the code of the generated body with this name. A method body of the template marks its
	 * place with a GENERATED_BODY region of that name.
	 */
	protected void setGeneratedBody(String name, StringBuffer code)
	{
		generatedBodies.put(name, code.toString());
	}

	protected Member addGeneratedMember(ClassInfo target, String name, String type, String modifier, String value)
	{
		Member member = target.addMember(name, type, modifier, value);
		member.setGenerated(true);
		return member;
	}

	protected Method addGeneratedMethod(ClassInfo target, String name, String modifier, String returnType)
	{
		Method method = target.addMethod(name);
		method.setModifier(modifier);
		method.setReturnType(returnType);
		method.setGenerated(true);
		return method;
	}

	/**
	 * Replaces each placeholder that the parser left in a method body by a generated region with
	 * the body's code, in this class and its inner classes.
	 */
	protected void fillGeneratedBodies(ClassInfo info)
	{
		for (Iterator i = info.getMethods(); i.hasNext();) {
			Method method = (Method) i.next();
			String body = method.getBody();
			if (body.indexOf(ClassInfo.GENERATED_PLACEHOLDER_PREFIX) >= 0)
				method.setBody(fillPlaceholders(body));
		}
		for (Iterator i = info.getInnerClasses(); i.hasNext();)
			fillGeneratedBodies((ClassInfo) i.next());
	}

	private String fillPlaceholders(String body)
	{
		StringBuffer result = new StringBuffer();
		int start = 0;
		int index;
		while ((index = body.indexOf(ClassInfo.GENERATED_PLACEHOLDER_PREFIX, start)) >= 0) {
			int nameStart = index + ClassInfo.GENERATED_PLACEHOLDER_PREFIX.length();
			int nameEnd = body.indexOf(ClassInfo.GENERATED_PLACEHOLDER_SUFFIX, nameStart);
			String name = body.substring(nameStart, nameEnd);
			// the region is indented as the placeholder is
			int lineStart = body.lastIndexOf('\n', index) + 1;
			String indent = body.substring(lineStart, index);
			if (indent.trim().length() > 0)
				indent = "";
			result.append(body.substring(start, index));
			result.append(ClassInfo.GENERATED_BODY_BEGIN_PREFIX).append(name).append(ClassInfo.GENERATED_BODY_BEGIN_SUFFIX).append(NL);
			String code = (String) generatedBodies.get(name);
			if (code != null) {
				for (java.util.StringTokenizer lines = new java.util.StringTokenizer(code, "\r\n"); lines.hasMoreTokens();)
					result.append(indent).append(lines.nextToken()).append(NL);
			}
			result.append(indent).append(ClassInfo.GENERATED_BODY_END);
			start = nameEnd + ClassInfo.GENERATED_PLACEHOLDER_SUFFIX.length();
		}
		result.append(body.substring(start));
		return result.toString();
	}

	/**
	 * The Java type of an input's value: boolean for Boolean inputs, else the data type.
	 */
	protected static String getJavaType(InputData input)
	{
		if ("Boolean".equals(input.dataType))
			return "boolean";
		return (input.dataType == null) ? "String" : input.dataType;
	}

	/**
	 * The expression that reads the input from builderInputs, with the input's default value.
	 */
	protected static String getInputReadCode(InputData input, String inputsName)
	{
		String constant = "Constants." + input.name;
		if ("Boolean".equals(input.dataType))
			return inputsName + ".getBoolean(" + constant + ", " + "true".equals(input.defaultValue) + ")";
		if ("IXml".equals(input.dataType))
			return inputsName + ".getXml(" + constant + ", null)";
		if ("Object".equals(input.dataType))
			return inputsName + ".getObject(" + constant + ", null)";
		return inputsName + ".getString(" + constant + ", " + quote(input.defaultValue) + ")";
	}

	/**
	 * A Java string literal of the text, or null.
	 */
	protected static String quote(String text)
	{
		if (text == null)
			return "null";
		StringBuffer buffer = new StringBuffer("\"");
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '"' || ch == '\\')
				buffer.append('\\').append(ch);
			else if (ch == '\n')
				buffer.append("\\n");
			else if (ch == '\r')
				buffer.append("\\r");
			else
				buffer.append(ch);
		}
		return buffer.append('"').toString();
	}

	/**
	 * The name without its package.
	 */
	protected static String getShortName(String className)
	{
		return className.substring(className.lastIndexOf('.') + 1);
	}
}
