package com.valvatia.builderutilities;

import com.valvatia.BSConfig;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Writes the API class of a builder from its definition: package "api" beside the builder's ID,
 * named after the ID less a trailing "Builder", extending BaseBuilderAPI with a typed getter and
 * setter per input and the interface BuilderStaticValues holding the ID, the input names and
 * their option values.
 * <p>
 * Usage: BuilderAPIGenerator [-nocompile] [-s sourceDirectory] builderID<br>
 * The source directory defaults to the work/source folder of the home directory. Unless
 * -nocompile is given, the class is compiled into valvatia.methods.targetDirectory, from where the
 * engine loads classes at run time.
 */
public class BuilderAPIGenerator
{
	/** Inputs that every builder takes from the base builder; the API classes leave them out. */
	private static final String BASE_INPUTS = ",BuilderCallEnabled,BuilderCallCategory,BuilderCallComment,";

	private BuilderDef builderDef;
	private String packageName;
	private String className;

	public BuilderAPIGenerator(BuilderDef builderDef)
	{
		this.builderDef = builderDef;
		String id = builderDef.getID();
		int index = id.lastIndexOf('.');
		packageName = ((index < 0) ? "" : id.substring(0, index + 1)) + "api";
		className = id.substring(index + 1);
		if (className.endsWith("Builder") && className.length() > "Builder".length())
			className = className.substring(0, className.length() - "Builder".length());
	}

	public static void main(String[] args)
	{
		boolean compile = true;
		String sourceDir = null;
		String builderID = null;
		for (int i = 0; i < args.length; i++) {
			if ("-nocompile".equals(args[i]))
				compile = false;
			else if ("-s".equals(args[i]) && i + 1 < args.length)
				sourceDir = args[++i];
			else
				builderID = args[i];
		}
		if (builderID == null) {
			System.err.println("usage: BuilderAPIGenerator [-nocompile] [-s sourceDirectory] builderID");
			return;
		}
		BuilderDef builderDef = BuilderManager.getManager().getBuilderDef(builderID);
		// a missing or unusable definition comes as an error definition carrying its message
		if (builderDef == null || builderDef.getBuilderDataString("ErrorMessage") != null) {
			System.err.println("BuilderAPIGenerator: no builder definition " + builderID
				+ (builderDef == null ? "" : ": " + builderDef.getBuilderDataString("ErrorMessage")));
			return;
		}
		if (sourceDir == null)
			sourceDir = BSConfig.getHomedir() + File.separator + "work" + File.separator + "source";
		BuilderAPIGenerator generator = new BuilderAPIGenerator(builderDef);
		File file = generator.write(new File(sourceDir));
		System.out.println("BuilderAPIGenerator: wrote " + file.getPath());
		if (compile) {
			String target = BSConfig.getProperty("valvatia.methods.targetDirectory", sourceDir);
			generator.compile(file, new File(target));
		}
	}

	public String getClassName()
	{
		return packageName + "." + className;
	}

	/** Writes the class under the source directory and returns its file. */
	public File write(File sourceDir)
	{
		File file = new File(sourceDir, getClassName().replace('.', File.separatorChar) + ".java");
		file.getParentFile().mkdirs();
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				writer.write(getSource());
			}
			finally {
				writer.close();
			}
		}
		catch (IOException e) {
			throw new WrappedException(e);
		}
		return file;
	}

	/** Compiles the class with the JDK's compiler against the engine's class path. */
	public void compile(File file, File targetDir)
	{
		targetDir.mkdirs();
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		String classPath = System.getProperty("java.class.path") + File.pathSeparator + targetDir.getPath();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		String[] args = { "-nowarn", "-encoding", "UTF-8", "-classpath", classPath, "-d", targetDir.getPath(), file.getPath() };
		if (javac == null || javac.run(null, output, output, args) != 0)
			throw new RuntimeException("BuilderAPIGenerator: " + file.getPath() + " does not compile: " + output);
	}

	public String getSource()
	{
		List inputs = new ArrayList();
		StringBuffer required = new StringBuffer();
		for (Iterator i = builderDef.getInputDefinitons().iterator(); i.hasNext();) {
			BuilderInputDefinition def = (BuilderInputDefinition) i.next();
			if (BASE_INPUTS.indexOf("," + def.getName() + ",") < 0) {
				inputs.add(def);
				if (def.isRequired())
					required.append("\n\t\t\t\"").append(def.getName()).append("\",");
			}
		}

		StringBuffer src = new StringBuffer();
		src.append("package ").append(packageName).append(";\n\n");
		src.append("import com.valvatia.builders.BaseBuilderAPI;\n");
		src.append("import com.valvatia.generation.BuilderCall;\n");
		src.append("import com.valvatia.generation.GenContext;\n");
		src.append("import com.valvatia.util.IXml;\n\n");
		src.append("/**\n * Typed view of the inputs of the builder ").append(builderDef.getID());
		src.append(" (").append(builderDef.getName()).append("),\n * written by BuilderAPIGenerator from its definition.\n */\n");
		src.append("public class ").append(className).append(" extends BaseBuilderAPI {\n\n");

		src.append("\tpublic interface BuilderStaticValues {\n");
		src.append("\t\tpublic static final String BuilderDefId = \"").append(builderDef.getID()).append("\";\n");
		for (Iterator i = inputs.iterator(); i.hasNext();) {
			BuilderInputDefinition def = (BuilderInputDefinition) i.next();
			appendComment(src, def, "\t\t");
			src.append("\t\tpublic static final String ").append(toIdentifier(def.getName()));
			src.append(" = \"").append(def.getName()).append("\";\n");
			String prefix = getValuePrefix(def.getName());
			for (Iterator v = getValues(def).iterator(); v.hasNext();) {
				String value = (String) v.next();
				src.append("\t\t\tpublic static final String ").append(prefix).append("VAL_").append(toIdentifier(value));
				src.append(" = \"").append(value).append("\";\n");
			}
		}
		src.append("\t}\n\n");

		for (Iterator i = inputs.iterator(); i.hasNext();) {
			BuilderInputDefinition def = (BuilderInputDefinition) i.next();
			String name = toIdentifier(def.getName());
			String constant = "BuilderStaticValues." + name;
			String type;
			String getter;
			String setter;
			switch (def.getType()) {
				case BuilderInputDefinition.TY_BOOLEAN:
					type = "boolean"; getter = "getBoolean(" + constant + ", false)"; setter = "setBooleanInput"; break;
				case BuilderInputDefinition.TY_XML:
					type = "IXml"; getter = "getXml(" + constant + ", null)"; setter = "setXmlInput"; break;
				case BuilderInputDefinition.TY_OBJECT:
					type = "Object"; getter = "getObject(" + constant + ", null)"; setter = "setObjectInput"; break;
				default:
					type = "String"; getter = "getString(" + constant + ", null)"; setter = "setStringInput";
			}
			appendComment(src, def, "\t");
			src.append("\tpublic ").append(type).append(" get").append(name).append("() {\n");
			src.append("\t\treturn builderInputs.").append(getter).append(";\n\t}\n");
			src.append("\tpublic void set").append(name).append("(").append(type).append(" value) {\n");
			src.append("\t\t").append(setter).append("(").append(constant).append(", value);\n\t}\n\n");
		}

		src.append("\tpublic ").append(className).append("(BuilderCall parent, GenContext gc) {\n");
		src.append("\t\tsuper(parent, gc, BuilderStaticValues.BuilderDefId);\n");
		src.append("\t\tsetRequiredInputNames(new String[] {").append(required).append("\n\t\t});\n\t}\n}\n");
		return src.toString();
	}

	private static void appendComment(StringBuffer src, BuilderInputDefinition def, String indent)
	{
		String text = def.getHelpText();
		if (text == null || text.trim().length() == 0)
			text = def.getPrompt();
		if (text != null && text.trim().length() > 0)
			src.append(indent).append("/** ").append(text.trim().replace('\n', ' ').replace('\r', ' ').replaceAll("\\*/", "* /")).append(" */\n");
	}

	/**
	 * The option values of an input: false and true for a boolean input, else the comma-separated
	 * list of a choice editor (a UIType of Select, ComboBox or RadioButtons) given as ExtraData.
	 */
	private static List getValues(BuilderInputDefinition def)
	{
		List values = new ArrayList();
		if (def.getType() == BuilderInputDefinition.TY_BOOLEAN) {
			values.add("false");
			values.add("true");
		}
		else if (def instanceof XmlBuilderInputDefinition) {
			IXml editor = ((XmlBuilderInputDefinition) def).getEditorNode();
			String uiType = (editor == null) ? null : editor.getText("UIType");
			String list = (editor == null) ? null : editor.getText("ExtraData");
			if (uiType != null && list != null
				&& (uiType.indexOf("Select") >= 0 || uiType.indexOf("Combo") >= 0 || uiType.indexOf("Radio") >= 0)) {
				for (StringTokenizer st = new StringTokenizer(list, ","); st.hasMoreTokens();) {
					String value = st.nextToken().trim();
					if (value.length() > 0 && !values.contains(value))
						values.add(value);
				}
			}
		}
		return values;
	}

	/**
	 * The prefix of an input's value constants: the capitals of its name when it has more than
	 * one (QuoteText gives QT), else the whole name (Category).
	 */
	static String getValuePrefix(String name)
	{
		StringBuffer capitals = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			if (Character.isUpperCase(name.charAt(i)))
				capitals.append(name.charAt(i));
		}
		return (capitals.length() > 1) ? capitals.toString() : toIdentifier(name);
	}

	/** The text less the characters that a Java name can't hold. */
	static String toIdentifier(String text)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (buffer.length() == 0 ? Character.isJavaIdentifierStart(ch) : Character.isJavaIdentifierPart(ch))
				buffer.append(ch);
			else if (buffer.length() == 0 && Character.isDigit(ch))
				buffer.append('_').append(ch);
		}
		return buffer.toString();
	}
}
