package com.valvatia.webapp.structures;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.ClassItem;
import com.valvatia.webapp.Initializer;
import com.valvatia.webapp.Member;
import com.valvatia.webapp.Method;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation object for class generation.
 */
public class ClassInfoImpl extends WebAppObjectBase implements ClassInfo
{
	/**
	 * Marker comments written around generated items. writeClassItems emits this pair only when at
	 * least one item in a list is generated, so a list with none gets no markers.
	 */
	protected final static String GENERATED_BEGIN = "/*##GENERATED_BEGIN*/";
	protected final static String GENERATED_END = "/*##GENERATED_END*/";
	/**
	 * Every line break in the generated source is CRLF, whatever platform this runs on.
	 */
	public final static String NL = "\r\n";

	/**
	 * Create new ClassInfoImpl with the specified name.
	 * @param name Name of this class object.
	 */
	public ClassInfoImpl(String name) {
		super(name);
	}

	public ClassInfoImpl() 
	{
		super();
	}

	/**
	 * Add an inner class to this class.
	 * @param name Name of inner class.
	 * @return ClassInfoImpl instance of newly created inner class.
	 */
	public ClassInfo addInnerClass(String name) {
		ClassInfoImpl innerClass = new ClassInfoImpl(name);
		// Inner classes skip the description, package line and import lines in write, and collect
		// no imports in processImports. The outer class writes those for them.
		innerClass.innerClass = true;
		// Stored by name so that getInnerClass(name) can find it again.
		innerClasses.put(innerClass);
		return innerClass;
	}

	/**
	 * Get a specific inner class by name. 
	 * @param name Name of inner class.
	 * @return ClassInfo instance.
	 */
	public ClassInfo getInnerClass(String name)
	{
		return (ClassInfo)innerClasses.get(name);
	}


	/**
	 * Get an iterator of all inner classes in this class.
	 * @return Iterator of objects which implement ClassInfo;
	 */
	public Iterator getInnerClasses()
	{
		return innerClasses.iterator();
	}


	/**
	 * Add an import statement.
	 * @param importName Fully qualified import name.
	 */
	public void addImport(String importName) {
		// Duplicate imports are dropped here. processImports relies on this, so repeated write
		// calls do not add the same import twice.
		if (!imports.contains(importName))
			imports.add(importName);
	}


	/**
	 * Get an iterator of all import statements.
	 * @return Iterator of String objects.
	 */
	public Iterator getImports() {
		// Sorts the stored list in place, so later iterations see sorted order too. Imports are
		// written alphabetically, not in the order they were added.
		Collections.sort(imports);
		return imports.iterator();
	}


	/**
	 * Add a new member variable to this class.
	 * @param name Name of member variable.
	 * @param type Fully qualified type of variable.
	 * @param modifier Java type modifier.
	 * @return Member object which implements ClassItem.
	 */
	public Member addMember(String name, String type, String modifier) {
		// The default value is null, so no " = ..." part is written for this variable.
		Member member = new MemberImpl(name, type, modifier, null);
		members.add(member);
		return member;
	}


	/**
	 * Add a new member variable to this class.
	 * @param name Name of member variable.
	 * @param type Fully qualified type of variable.
	 * @param modifier Java type modifier.
	 * @param defaultValue Default value of variable.
	 * @return Member object which implements ClassItem.
	 */
	public Member addMember(String name, String type, String modifier, String defaultValue) {
		Member member = new MemberImpl(name, type, modifier, defaultValue);
		members.add(member);
		return member;
	}


	/**
	 * Get an iterator of all members.
	 * @return Iterator of objects which implement ClassItem.
	 */
	public Iterator getMembers() {
		return members.iterator();
	}


	/**
	 * Add a new method to this class.
	 * @param name Name of method.
	 * @return Method object which implements ClassItem.
	 */
	public Method addMethod(String name) {
		Method method = new MethodImpl(name);
		methods.put(method);
		// The interface flag is copied when the method is added. Calling setInterface on the class
		// afterwards does not reach methods already added.
		method.setInterface(isInterface());
		return method;
	}

	/**
	 * Gets the method with the specified name.
	 * @param name Name of method.
	 * @return Method with that name.
	 */
	public Method getMethod(String name) {
		return (Method)methods.get(name);
	}

	/**
	 * Add a constructor method to this class; it is a method without a return type.
	 * @return Method which implements ClassItem.
	 */
	public Method addConstructor(String name) {
		// Goes through addMethod, so constructors share the method list, lookup by name and
		// interface flag with ordinary methods.
		Method method = addMethod(name);
		// A null return type is what marks this method as a constructor.
		method.setReturnType(null);
		return method;
	}


	/**
	 * Get an Iterator of all methods.
	 * @return Iterator of objects which implements ClassItem.
	 */
	public Iterator getMethods() {
		return methods.iterator();
	}


	/**
	 * Get all methods in the current class, printed to a string buffer.
	 * @return String containing all methods of this class in source code format.
	 */
	protected String getAllMethods() {
		// This local shadows the field, which is why the loop names this.methods explicitly. Each
		// method contributes its toString text.
		StringBuffer methods = new StringBuffer();
		for (Iterator i = this.methods.iterator(); i.hasNext();) {
			Object item = i.next();
			methods.append(item);
		}
		return methods.toString();
	}


	/**
	 * Add static initializer to this class.
	 * @return Initializer which implements ClassItem.
	 */
	public Initializer addInitializer() {
		Initializer initializer = new InitializerImpl();
		initializers.add(initializer);
		return initializer;
	}


	/**
	 * Get list of all static initializers.
	 * @return Iterator of objects which implement ClassItem.
	 */
	public Iterator getInitializers() 
	{
		return initializers.iterator();
	}


	/**
	 * Get the fully-qualified name for this class.
	 * @return Fully qualified class name.
	 */
	public String getClassName() {
		return className;
	}


	/**
	 * Set fully-qualified name for this class.
	 * @param className Fully qualified class name.
	 */
	public void setClassName(String className) {
		this.className = className;
		// For example, "com.acme.Foo" gives package "com.acme" and local name "Foo". A name with
		// no dot leaves packageName as it was (null by default), so no package line is written.
		int index = className.lastIndexOf('.');
		if (index != -1) {
			packageName = className.substring(0, index);
			localClassName = className.substring(index + 1);
		}
		else {
			localClassName = className;
		}
	}

	/**
	 * Get fully-qualified class name for this class.
	 * @return Fully qualified name for the class which this class extends, or null if no extends have been set.
	 */
	public String getExtends() {
		return extendsName;
	}


	/**
	 * Set fully-qualified class name for class which this class extends.
	 * @param extendsName Fully qualified name for the class which this class extends.
	 */
	public void setExtends(String extendsName) {
		this.extendsName = extendsName;
	}

	/**
	 * Get type of class.
	 * @return Type of this class.
	 */
	public int getClassType() {
		return classType;
	}


	/**
	 * Set type of class
	 * @param type Type of this class
	 */
	public void setClassType(int type) {
		this.classType = type;
	}


	/**
	 * Get modifier for this class.
	 * @return Modifier which controls how this class is accessed.
	 */
	public String getModifier() {
		return modifier;
	}


	/**
	 * Set modifier for this class.
	 * @param modifier Modifier to be used to access this class.
	 */
	public void setModifier(String modifier) {
		this.modifier = modifier;
	}


	/**
	 * Get name of package to which this class belongs.
	 * @return Name of package for this class.
	 */
	public String getPackage() {
		return packageName;
	}


	/**
	 * Get fully qualified interface names for this class.
	 * @return Iterator of String objects.
	 */
	public Iterator getImplements() {
		return implementsList.iterator();

	}


	/**
	 * Add a new interface to the list of interfaces which will be implemented by this class.
	 * @param implementsName Fully qualified interface name which this class will implement.
	 */
	public void addImplements(String implementsName) {
		if (!implementsList.contains(implementsName))
			implementsList.add(implementsName);
	}


	/**
	 * Get comment for this class.
	 * @return Comment for this class, or null if none has been set.
	 */
	public String getComment() {
		return comment;
	}


	/**
	 * Set comment for this class.
	 * @param comment Comment for this class.  Will not be included in output if this is null.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}


	/**
	 * Get description which will be used as the header for this class' file.
	 * @return Description for this class.
	 */
	public String getDescription() {
		return description;
	}


	/**
	 * Set description which will be used as the header for this class' file.
	 * @param description Description for this class.  Will not be included in output if null.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Get whether or not this is an interface
	 * @return Returns true if this class is an interface.
	 */
	public boolean isInterface() {
		return interfaceClass;
	}


	/**
	 * Set whether or not this class is an interface.
	 * @param interfaceClass Set to true if this class is an interface.
	 */
	public void setInterface(boolean interfaceClass) {
		this.interfaceClass = interfaceClass;
	}


	/**
	 * Get whether this class has been internally generated or is a handwritten class, or externally generated.
	 * @return Returns true if class is generated, false if class is hand written.
	 */
	public boolean isGenerated() {
		return generated;
	}


	/**
	 * Set whether this class is generated or externally/handwritten.
	 * @param generated Set to false if this is a hand written class, true if this is a generated class.
	 */
	public void setGenerated(boolean generated) {
		this.generated = generated;
	}



	/**
	 * Write this class to a writer.
	 * @param writer Writer to which this class will be written.
	 */
	public void write(Writer writer) throws IOException {
		write(writer, 0);
	}


	/**
	 * Write this class to a writer.
	 * @param writer Writer to which this class will be written.
	 * @param indent Level of indentation for this class.
	 */
	public void write(Writer writer, int indent) throws IOException {
		// localClassName is only set by setClassName, so a class name is required before any
		// output.
		if (className == null) {
			throw new RuntimeException(StringUtil.printf(Messages.getString("ClassInfoImpl.0"), name)); //$NON-NLS-1$
		}

		// Must run before the import lines are written so that imports needed by methods and inner
		// classes are included.
		processImports();

		// Only a top-level class writes the file header, the package line and the imports.
		if ((innerClass == false) && (description != null)) {
			writer.write(description);
			writer.write(NL);
		}

		if ((packageName != null) && (innerClass == false)) {
			writer.write("package ");
			writer.write(packageName);
			writer.write(";" + NL + NL);
		}

		Iterator iter = null;
		if (innerClass == false) {
			// imports
			iter = getImports();
			while (iter.hasNext()) {
				String importName = (String) iter.next();
				writer.write("import ");
				writer.write(importName);
				writer.write(";" + NL);
			}
		}

		// This blank line is written for inner classes too.
		writer.write(NL);

		// comments
		if (comment != null)
		{
			writer.write(getIndentString(indent));
			writer.write(comment);
			writer.write(NL);
		}

		// modifier and type
		writer.write(getIndentString(indent));
		// A null or empty modifier writes nothing; the default is "public".
		if ((modifier != null) && (modifier.length() > 0))
		{
			writer.write(modifier);
			writer.write(" ");
		}

		if (isInterface())
			writer.write("interface ");
		else
			writer.write("class ");

		// class name
		writer.write(localClassName);

		// extends
		if ((extendsName != null) && (extendsName.length() > 0)) {
			writer.write(" extends ");
			writer.write(extendsName);
		}

		// implements
		if (implementsList.size() > 0) {
			// Interfaces are listed in the order they were added, without duplicates, e.g. "
			// implements A, B".
			writer.write(" implements ");

			// check for interface separator
			iter = implementsList.iterator();
			while (iter.hasNext()) {
				Object interfaceToImplement = iter.next();
				writer.write(interfaceToImplement.toString());
				if (iter.hasNext()) writer.write(", ");
			}

		}


		writer.write(NL);
		writer.write(getIndentString(indent));
		writer.write("{" + NL);

		// write members
		writeClassItems(writer, members, indent, false);

		// write initializers
		writeClassItems(writer, initializers, indent, true);

		// write methods
		writeClassItems(writer, methods.asSortedList(), indent, true);

		// Inner classes are written one indent level deeper through their own write method.
		writeClassItems(writer, innerClasses.asSortedList(), indent, true);

		// close class
		writer.write(getIndentString(indent));
		writer.write("}" + NL);
	}


	/**
	 * Returns the full generated source at indent 0. An IOException is only printed, and whatever
	 * text was written so far is returned.
	 */
	public String toString() {
		Writer writer = new StringWriter();
		try 
		{
			write(writer, 0);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return writer.toString();
	}


	/**
	 * Write class items to a writer.  Generated items are written first, between the generated header and footer, followed by the non-generated items.
	 * @param writer Writer to which data will be written.
	 * @param items Class items to be written.
	 * @param indent Current level of indentation.
	 * @param lineBetweenItems Set to true to output a line break after each non-generated item, or false to output a single line break after all items.
	 */
	private void writeClassItems(Writer writer, List items, int indent, boolean lineBetweenItems) throws IOException {
		// look for generated items, write generated header and footer only if there is at least one generated item
		boolean generated = hasGeneratedItems(items.iterator());
		// All generated items come first, between the markers, and hand-written items follow. So
		// the relative order of generated and hand-written items is not kept.
		if (generated == true) {
			writer.write(getIndentString(indent + 1));
			writer.write(ClassInfoImpl.GENERATED_BEGIN);
			writer.write(NL);
			for (Iterator i = items.iterator(); i.hasNext();) {
				ClassItem item = (ClassItem) i.next();
				if (item.isGenerated()) {
					item.write(writer, indent + 1);
				}
			}
			writer.write(getIndentString(indent + 1));
			writer.write(ClassInfoImpl.GENERATED_END);
			writer.write(NL + NL);
		}

		// Second pass over the same list, writing only the hand-written items.
		for (Iterator j = items.iterator(); j.hasNext();) {
			ClassItem item = (ClassItem) j.next();
			if (item.isGenerated() == false) {
				item.write(writer, indent + 1);
				if (lineBetweenItems == true)
					writer.write(NL);
			}
		}
		// Members use false: one blank line after the whole group instead of one after each item.
		if (!lineBetweenItems)
			writer.write(NL);

	}


	/**
	 * Determine if there are any generated elements in the list of class items.
	 * @param iterator Iterator of objects which must implement ClassItem.
	 * @return True if there are any generated elements in the list, false otherwise.
	 */
	private boolean hasGeneratedItems(Iterator iterator) {
		// Stops at the first generated item; an empty list yields false.
		while (iterator.hasNext()) {
			ClassItem item = (ClassItem) iterator.next();
			if (item.isGenerated()) return (true);
		}
		return (false);
	}

	/**
	 * Get an indent string. 
	 * @param indent Level of indentation.
	 * @return String sufficiently long to represent indentation level specified.
	 */
	public static String getIndentString(int indent)
	{
		// Four spaces per level, e.g. indent 2 gives eight spaces. Zero or a negative level gives
		// an empty string.
		if (indent == 0) 
			return ("");
		
		StringBuffer value = new StringBuffer();
		for (int i = 0; i < indent; i++)
			value.append(indentString);

		return value.toString();
	}


	/**
	 * Process items and generate appropriate imports for other types.  
	 */
	private void processImports() 
	{
		// Only the top-level class gathers imports, because only it writes import lines.
		if (innerClass == false)
		{
			// add imports from methods
			for (Iterator i = methods.iterator(); i.hasNext();) 
			{
				Method method = (Method) i.next();

				// process any imports required by this method
				for (Iterator j = method.getImports(); j.hasNext();) 
				{
					String importName = (String) j.next();
					addImport(importName);
				}
			}

			// for inner classes, just add their imports into the current imports
			for (Iterator i = innerClasses.iterator(); i.hasNext();) 
			{
				// Each inner class's own import list and its methods' imports are merged into this
				// one; addImport removes duplicates.
				ClassInfo clsInfo = (ClassInfo) i.next();

				for (Iterator j = clsInfo.getMethods(); j.hasNext();) 
				{
					Method method = (Method) j.next();
					for (Iterator k = method.getImports(); k.hasNext();) 
						addImport((String) k.next());
				}

				for (Iterator j = clsInfo.getImports(); j.hasNext();) 
				{
					String  importName = (String) j.next();
					addImport(importName);
				}
			}
		}
	}
	

	private String extendsName = null;
	/**
	 * Classes are public unless setModifier changes this.
	 */
	private String modifier = "public";
	private String className = null;
	private String localClassName = null;
	private String packageName = null;
	private List implementsList = new ArrayList();
	private List members = new ArrayList();
	private WebAppObjectList methods = new WebAppObjectList();
	private List imports = new ArrayList();
	private List initializers = new ArrayList();
	private WebAppObjectList innerClasses = new WebAppObjectList();
	private int classType = 0;
	private String comment = null;
	private String description = null;
	private boolean innerClass = false;
	private boolean interfaceClass = false;
	/**
	 * One indentation level.
	 */
	private static final String indentString = "    ";
	private boolean generated = false;


	/**
	 * A single field declaration, which may declare several variables of one type, e.g. "private
	 * int a = 1, b;".
	 */
	public static class MemberImpl implements Member 
	{
		/**
		 * Construct a member which can hold multiple variable names with the
		 * same type.
		 * @param type Fully qualified type of member.
		 * @param modifier Java type modifier.
		 */
		public MemberImpl(String type, String modifier) {
			this.type = type;
			this.modifier = modifier;
		}


		/**
		 * Construct a new member of the specified type.
		 * @param name       Name of member variable.
		 * @param type       Type of member variable.
		 * @param modifier   Modifier of member variable.
		 * @param defaultValue Value of member variable in code.
		 */
		public MemberImpl(String name, String type, String modifier, String defaultValue) 
		{
			this.type = type;
			this.modifier = modifier;

			// A null name adds no declarator.
			if (name != null) {
				declarators.add(new VariableDeclarator(name, defaultValue));
			}
		}


		/**
		 * Get the fully qualified type of this member.
		 * @return Fully qualified type of member.
		 */
		public String getType() {
			return type;
		}


		/**
		 * Set the fully qualified type of this member.
		 * @param type Fully-qualified type of member variable.
		 */
		public void setType(String type) {
			this.type = type;
		}


		/**
		 * Get the modifier of this member.
		 * @return Modifier of this member.
		 */
		public String getModifier() {
			return modifier;
		}


		/**
		 * Set the modifier of this member.
		 * @param modifier Modifier of this variable.
		 */
		public void setModifier(String modifier) {
			this.modifier = modifier;
		}


		/**
		 * Add a variable declarator to this member.
		 * @param name Name of variable.
		 * @param defaultValue Default value of this variable.
		 */
		public void addDeclarator(String name, String defaultValue) {
			declarators.add(new VariableDeclarator(name, defaultValue));
		}


		/**
		 * Get an iterator listing all variables declared in this member.
		 * @return Iterator of MemberImpl.VariableDeclarator objects.
		 */
		public Iterator getDeclarators() {
			return declarators.iterator();
		}


		/**
		 * Get the name of this member.
		 * @return String containing name of first declarator, or null if there
		 * is no declarator.
		 */
		public String getName() {
			// A member with several declarators is named after its first one.
			String name = null;
			if (declarators.isEmpty()) {
				return name;
			}
			VariableDeclarator d = (VariableDeclarator) declarators.get(0);
			if (d != null) {
				name = d.getName();
			}
			return name;
		}


		/**
		 * Get the comment for this member.
		 * @return Comment, or null if none has been set.
		 */
		public String getComment() {
			return comment;
		}


		/**
		 * Set the comment for this member.
		 * @param comment Comment. Will not be included in output if null.
		 */
		public void setComment(String comment) {
			this.comment = comment;
		}


		/**
		 * Get whether this member has been generated or is a hand written variable.
		 * @return True if member is generated, false if it is hand written.
		 */
		public boolean isGenerated() {
			return generated;
		}


		/**
		 * Set whether this member is generated or hand written.
		 * @param generated Set to true if this member is a generated variable.
		 */
		public void setGenerated(boolean generated) {
			this.generated = generated;
		}


		/**
		 * Write this member data to a writer.
		 * @param writer Writer to which member data is outputted.
		 * @param indent Level of indentation for this software member.
		 */
		public void write(Writer writer, int indent) throws IOException {

			// write the comment if it exists
			if (comment != null) {
				writer.write(getIndentString(indent));
				// Member comments are trimmed; class and initializer comments are written as
				// given.
				writer.write(comment.trim());
				writer.write(NL);
			}

			writer.write(getIndentString(indent));
			writer.write(modifier);
			writer.write(" ");
			writer.write(type);
			writer.write(" ");
			//write declarations
			for (Iterator i = declarators.iterator(); i.hasNext();) {
				VariableDeclarator member = (VariableDeclarator) i.next();
				writer.write(member.getName());

				// A null default value writes the bare name; otherwise e.g. "x = 5".
				if (member.getDefaultValue() != null) {
					writer.write(" = ");
					writer.write(member.getDefaultValue());
				}

				if (i.hasNext()) writer.write(", ");
			}
			writer.write(";" + NL);

		}


		public String toString() {
			Writer writer = new StringWriter();
			try {
				write(writer, 0);
			} catch (IOException e) {
				// This should not happen, since we are writing to a StringWriter.
				e.printStackTrace();
			}
			return writer.toString();
		}

		private String comment = null;
		private String type = null;
		private String modifier = null;
		private List declarators = new ArrayList();
		private boolean generated = false;
	}

	/**
	 * Name and optional source-text default value of one variable within a member declaration.
	 */
	public static class VariableDeclarator 
	{
		/**
		 * Construct a new VariableDeclarator packing it's name and default value.
		 * @param name Name of variable.
		 * @param defaultValue Default value set in source for variable.
		 */
		public VariableDeclarator(String name, String defaultValue) 
		{
			this.name = name;
			this.defaultValue = defaultValue;
		}


		/**
		 * Get default value of this variable.
		 * @return Default value of variable as appears in source.
		 */
		public String getDefaultValue() 
		{
			return defaultValue;
		}


		/**
		 * Get this variable's name.
		 * @return String containing name of variable.
		 */
		public String getName() 
		{
			return name;
		}


		/**
		 * Set the default value of this variable.
		 * @param defaultValue Value of variable.
		 */
		public void setDefaultValue(String defaultValue) 
		{
			this.defaultValue = defaultValue;
		}


		/**
		 * Set the name of this variable declarator.
		 * @param name Name of variable being declared.
		 */
		public void setName(String name) 
		{
			this.name = name;
		}

		private String name = null;
		private String defaultValue = null;
	}

	public static class InitializerImpl implements Initializer 
	{

		public InitializerImpl() {
			super();
		}


		/**
		 * Get the body of this initializer.
		 * @return Body of initializer as appears in source.
		 */
		public String getBody() {
			return body.toString();
		}


		/**
		 * Set the body of this initializer.
		 * @param body Body of the initializer.
		 */
		public void setBody(String body) {
			// Either branch leaves the body equal to the argument, discarding any lines added by
			// addLine.
			if (this.body.length() > 0)
				this.body = new StringBuffer(body);
			else
				this.body.append(body);
		}


		/**
		 * Get the modifier to be used on this initializer.
		 * @return Always returns "static".
		 */
		public String getModifier() {
			// Initializers built here are always static.
			return "static";
		}


		/**
		 * Add a line to the body of this initializer.
		 * @param line Line of code to add to body of this initializer
		 */
		public void addLine(String line) {
			// Each line gets a fixed two-level indent (eight spaces) and CRLF, whatever indent
			// write is later called with.
			body.append(getIndentString(2));
			body.append(line);
			body.append(NL);
		}


		/**
		 * Get the comment for this initializer.
		 * @return Comment for this initializer.
		 */
		public String getComment() {
			return comment;
		}


		/**
		 * Set the comment for this initalizer.
		 * @param comment Comment to be used in source for this initializer.
		 */
		public void setComment(String comment) {
			this.comment = comment;
		}


		/**
		 * Get whether this initializer is generated or hand written.
		 * @return True if this initializer is generated.
		 */
		public boolean isGenerated() {
			return generated;
		}


		/**
		 * Set whether this initializer is generated or hand written.
		 * @param generated Set to true if this initalizer is generated.
		 */
		public void setGenerated(boolean generated) {
			this.generated = generated;
		}


		/**
		 * Write the contents of this initializer to the specified writer.
		 * @param writer Writer to which data is outputted.
		 * @param indent Level to indent this initializer.
		 */
		public void write(Writer writer, int indent) throws IOException {
			// write the comment if it exists
			if (comment != null) {
				writer.write(getIndentString(indent));
				writer.write(comment);
				writer.write(NL);
			}

			writer.write(getIndentString(indent));
			writer.write("static ");

			// Trimming removes the indent before the first line and the final line break.
			String data = body.toString().trim();
			// A body that already starts with "{" is written as its own block; otherwise braces
			// are added around it.
			boolean needBraces = !data.startsWith("{");
			writer.write(getIndentString(indent));
			if (needBraces) {
				writer.write("{" + NL);
				writer.write(getIndentString(indent));
			}

			writer.write(data);

			writer.write(NL);

			if (needBraces) {
				writer.write(getIndentString(indent));
				writer.write("}");
			}

			writer.write(NL);
		}


		public String toString() {
			Writer writer = new StringWriter();
			try {
				write(writer, 0);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return writer.toString();
		}

		private String comment = null;
		private StringBuffer body = new StringBuffer();
		private boolean generated = false;
	}

}
