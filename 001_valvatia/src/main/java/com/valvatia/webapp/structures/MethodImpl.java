package com.valvatia.webapp.structures;

import com.valvatia.util.IXml;
import com.valvatia.webapp.Method;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the Method interface
 * 
 * 
 */
public class MethodImpl extends WebAppObjectBase implements Method {

	/**
	 * Generated code always uses CRLF line ends.
	 */
	public static final String NL = "\r\n";
	private ArrayList arguments = new ArrayList();
	/**
	 * A null return type is left out of the signature, as for constructors.
	 */
	private String returnType = "void";
	private final static String IMPORT_PREFIX = "import ";
	/**
	 * A set, so the same import added twice is kept once. Iteration order is not defined.
	 */
	private HashSet importList = new HashSet();
	private String comment = null;
	private String modifier = null;
	private List throwsList = new ArrayList();
	private StringBuffer body = new StringBuffer();

	private boolean interfaceMethod = false;
	private boolean generated = false;

	public MethodImpl(String methodName) {
		super(methodName);
	}

	/**
	 * Get the arguments of the method.
	 * 
	 * @return an iterator for the arguments.
	 * @see ArgumentInfo
	 */
	public Iterator getArguments() {
		return arguments.iterator();
	}

	/**
	 * Set the return type for the method.
	 * 
	 * @param type -
	 *            a String containing the return type
	 */
	public void setReturnType(String type) {
		returnType = type;
	}

	/*
	 * Returns the return type
	 */
	public String getReturnType() {
		return returnType;
	}

	/**
	 * Add an import to the list of imports. The import should be in the form of
	 * a canonical class name. E.g. "java.lang.String".
	 * 
	 * @param className -
	 *            the name of the imported class
	 */
	public void addImport(String className) {
		this.importList.add(getCanonicalImportFormat(className));
	}

	/**
	 * Get an iterator to the list of imports for this method. The imports will
	 * return in the canonical form.
	 * 
	 * @return an iterator to the list of imports
	 */
	public Iterator getImports() {
		return this.importList.iterator();
	}

	public String getModifier() {
		return this.modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public String getBody() {
		return body.toString();
	}

	public void setBody(String body) {
		// Either branch leaves the buffer holding just the given body: an empty buffer plus append
		// equals a fresh buffer.
		if (this.body.length() > 0)
			this.body = new StringBuffer(body);
		else
			this.body.append(body);
	}

	public void addLine(String line) {
		// Body lines get two indent levels and a CRLF each.
		body.append(ClassInfoImpl.getIndentString(2));
		body.append(line);
		body.append(NL);
	}

	/**
	 * Add an argument to the list of arguments to this method.
	 * 
	 * @param name -
	 *            the name of the argument
	 * @param type -
	 *            the argument type.
	 */
	public void addArgument(String name, String type) {
		ArgumentInfo argInfo = new ArgumentInfo(name, type);
		arguments.add(argInfo);
	}

	public void addThrows(String className) {

		throwsList.add(className);
	}

	public Iterator getThrows() {
		return throwsList.iterator();
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return Returns the interfaceMethod.
	 */
	public boolean isInterface() {
		return interfaceMethod;
	}

	/**
	 * @param interfaceMethod
	 *            The interfaceMethod to set.
	 */
	public void setInterface(boolean interfaceMethod) {
		this.interfaceMethod = interfaceMethod;
	}

	/**
	 * @return Returns the generated.
	 */
	public boolean isGenerated() {
		return generated;
	}

	/**
	 * @param generated
	 *            The generated to set.
	 */
	public void setGenerated(boolean generated) {
		this.generated = generated;
	}

	public void write(Writer writer, int indent) throws IOException {
		// The comment is written trimmed, on its own line above the signature.
		if (this.comment != null) {
			writer.write(ClassInfoImpl.getIndentString(indent));
			writer.write(this.comment.trim());
			writer.write(NL);
		}

		writer.write(ClassInfoImpl.getIndentString(indent));

		if (modifier != null) {
			writer.write(modifier);
			writer.write(" ");
		}

		if (this.returnType != null) {
			writer.write(this.returnType);
			writer.write(" ");
		}
		writer.write(this.name);
		writer.write("(");
		Iterator iterator = arguments.iterator();
		while (iterator.hasNext()) {
			ArgumentInfo argumentInfo = (ArgumentInfo) iterator.next();
			writer.write(argumentInfo.getType());
			writer.write(" ");
			writer.write(argumentInfo.getName());
			if (iterator.hasNext()) {
				writer.write(", ");
			}
		}

		writer.write(")");

		iterator = throwsList.iterator();

		if (iterator.hasNext()) {
			writer.write(" throws ");
		}

		while (iterator.hasNext()) {
			String exception = (String) iterator.next();
			writer.write(exception);
			if (iterator.hasNext()) {
				writer.write(", ");
			}
		}

		// Interface methods end in ";" and their body is never written.
		if (isInterface()) {
			writer.write(";" + NL);
		} else {
			writer.write(NL);

			String data = body.toString().trim();

			// A body that already starts with "{" is written as is. Otherwise braces are added
			// around it, one level deeper.
			boolean needBraces = !data.startsWith("{");

			writer.write(ClassInfoImpl.getIndentString(indent));

			if (needBraces) {
				writer.write("{" + NL);
				writer.write(ClassInfoImpl.getIndentString(indent + 1));
			}

			writer.write(data);
			writer.write(NL);

			if (needBraces) {
				writer.write(ClassInfoImpl.getIndentString(indent));
				writer.write("}" + NL);
			}

		}

	}

	public String toString() {
		Writer writer = new StringWriter();
		// StringWriter does not throw, so the catch is not reached in practice.
		try {
			write(writer, 0);
		} catch (IOException e) {

			e.printStackTrace();
		}

		return writer.toString();
	}

	/**
	 * Convert a class name in canonical form. The IMport_PREFIX is removed and
	 * leading and trailing spaces are removed.
	 * 
	 * @param className
	 *            the name of the class in canonical format. e.g.
	 *            java.lang.String
	 * @return the class name trimmed and with any leading "import " removed.
	 * @see #IMPORT_PREFIX
	 */
	public static String getCanonicalImportFormat(String className) {
		// Example: "  import java.util.List;  " gives "java.util.List". A name with no prefix and
		// no ";" comes back only trimmed.
		if (className == null)
			return null;

		className = className.trim();

		int startIndex = 0;
		int endIndex = className.length();

		if (className.startsWith(IMPORT_PREFIX))
			startIndex = IMPORT_PREFIX.length();

		// The length check keeps an empty string from reading index -1.
		if (className.length() > 0 && className.charAt(className.length() - 1) == ';')
			endIndex--;

		return className.substring(startIndex, endIndex).trim();
	}
	
	/**
     * @see WebAppObject#getXML()
     */
    public IXml getXML()
    {
        // Only body, return type and imports go into the XML.
        IXml element = getBaseXML("Method");
        element.addChildWithText("Body", getBody());
        element.addChildWithText("ReturnType", getReturnType());
        IXml importsElement = element.addChildElement("Imports");
        
        Iterator i = getImports();
        while (i.hasNext())
        {
            importsElement.addChildWithText("Import", (String)i.next());
        }        
        return element;
        
    }
}
