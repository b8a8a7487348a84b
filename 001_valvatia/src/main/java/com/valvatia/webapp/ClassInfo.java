package com.valvatia.webapp;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

/**
 * An interface on ClassInfo objects.  ClassInfo objects describe generated
 * Java classes.
 *
 */
public interface ClassInfo
    extends WebAppObject, ClassItem
{

    /** Generated body must start with this text after comment is stripped */
    final public static String GENERATED_BODY_BEGIN_PREFIX = "/*##GENERATED_BODY_BEGIN#";

    /** Suffix closing the generated body begin marker */
    final public static String GENERATED_BODY_BEGIN_SUFFIX = "#*/";

    /** Generated body must end with this text */
    final public static String GENERATED_BODY_END = "/*##GENERATED_BODY_END*/";

    /** Generated placeholder must start with this text after comment is stripped */
    final public static String GENERATED_PLACEHOLDER_PREFIX = "/*##GENERATED_PLACEHOLDER#";

    /** Suffix closing the generated placeholder marker */
    final public static String GENERATED_PLACEHOLDER_SUFFIX = "#*/";

    /* Special values for the classType field: */
    public final static int ACTION_CLASS = 1;
    /**
     * Values for the class type read and written by getClassType and setClassType. Only 1 (action
     * class) and 2 (bean class) are given a meaning here.
     */
    public final static int BEAN_CLASS   = 2;
	
    /**
     * Add a class as an inner class to this one.
     *
     * @param name name of inner class.
     *
     * @return ClassInfo representing inner class information
     */
    public ClassInfo addInnerClass(String name);

    /**
     * Get an inner class embedded in this class.
     *
     * @param name name of inner class.
     *
     * @return ClassInfo representing inner class information
     */
    public ClassInfo getInnerClass(String name);
	
    /**
     * Return all of the contained inner class objects.
     *
     * @return Iterator containing all inner ClassInfo objects
     */
    public Iterator getInnerClasses();

    /**
     * Add an import to this class.
     *
     * @param importStatement importStatement to add
     */
    public void addImport(String importStatement);

    /**
     * Return an Iterator on all of the import statements for this class.
     *
     * @return Iterator on all import statements (Strings).
     */
    public Iterator getImports();
	
    /**
     * Add a member to this class
     *
     * @param modifier member modifier such as public, private, etcetera
     * @param type member type such as java.lang.String
     * @param name name of member
     *
     * @return Member that was added
     */
    public Member addMember(String modifier, String type, String name);
	
    /**
     * Add a member to this class
     *
     * @param modifier member modifier such as public, private, etcetera
     * @param type member type such as java.lang.String
     * @param name name of member
     * @param initializeTo Code chunk that initializes member.  Null implies that no initialization will done.
     *
     * @return Member that was added
     */
    public Member addMember(String modifier,  String type,  String name, String initializeTo);

    /**
     * Return an iterator on the Member objects associated with this class
     * 
     * @return Iterator on Member objects
     */
    public Iterator getMembers();

    /**
     * Adds a Method object.
     *
     * @param name name of method
     * @return new Method object
     */
    public Method addMethod(String name);
	
    /**
     * Returns a Method object.
     *
     * @param name name of method
     * @return Method object
     */
    public Method getMethod(String name);
	
    /**
     * Adds a constructor.
     *
     * @param signature signature of constructor
     * @return new Method object
     */
    public Method addConstructor(String signature);

    /**
     * Return an iterator on the Method objects associated with this class
     * 
     * @return Iterator on Method objects
     */
    public Iterator getMethods();

    /**
     * Add an Initializer statement.  Initializers get emitted before
     * the constructor themselves.
     */
    public Initializer addInitializer();


    /**
     * Return Initializer statements associated with this calss.  Initializers
     * are emitted before constructors.
     * 
     * @return Iterator on Intializer objects.
     */
    public Iterator getInitializers();

    /**
     * Get the name of the class.
     * 
     * @return name of the class
     */
    public String getClassName();

    /**
     * Set the name of the class.
     * 
     * @param className new class name
     */
    public void setClassName(String className);
	
    /**
     * Get the name of the super class.
     *
     * @return name of super class
     */
    public String getExtends();

    /**
     * Set the super class
     *
     * @param newSuper new super class name
     */
    public void setExtends(String newSuper);

    /**
     * Returns the class type of this class.
     * 
     * @return class type
     */
    public int getClassType();
	
    /**
     * Sets the class type of this class.
     * 
     * @param classType new class type
     */
    public void setClassType(int classType);

    /**
     * Get the modifiers associated with this class such as public,
     * private, etcetera.
     * 
     * @return modifiers.
     */
    public String getModifier();

    /**
     * Set the modifier associated with this class such as public,
     * private, etcetera.
     *
     * @param newModifier new modifier.
     */
    public void setModifier(String newModifier);

    /**
     * Return the package of this class.
     *
     * @return package of this class
     */
    public String getPackage();

    /**
     * Return the interfaces associated with this class.
     * 
     * @return iterator containing interface names
     */
    public Iterator getImplements();

    /**
     * Add an interface to the list of interfaces implemented by this class
     * 
     * @param newInterface name of interface
     */
    public void addImplements(String newInterface);

    /**
     * Return a description of the class
     * 
     * @return class description
     */
    public String getDescription();

    /**
     * Set a description of the class
     * 
     * @param desc description of class
     */
    public void setDescription(String desc);

    /**
     * Return true if this is an interface rather than a concrete class
     * 
     * @return true for interface, false for concrete class
     */
    public boolean isInterface();

    /**
     * Set true if this is an interface rather than a concrete class
     * 
     * @param i true for interface, false for concrete class
     */
    public void setInterface(boolean i);
	
    /**
     * Return a printed version of the object for debugging.
     * 
     * @return debug info
     */
    public String toString();

    /** 
	Write all of the information for the file represented by this class 
	*/
    public void write(Writer out)
    		throws IOException;
}
