package com.valvatia.webapp.util;

import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.Member;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.ArgumentInfo;

import java.util.Iterator;

/**
 * Utilities used in generating new classes
 */
public class ClassUtils {
  /**
   * Matched by exact spelling. "void" and wrapper types such as "Integer" are not primitives.
   */
  private static String[] primitives = {"boolean", "byte", "char", "double", 
      "float", "int", "long", "short"};
  public static final String GENERATED = "Generated";

  /**
   * Returns if the type is a primitive
   */
  public static boolean isPrimitive(String type) {
    if (type != null) {
      for (int i=0; i<primitives.length; i++) {
        if (primitives[i].equals(type)) {
          return true;
        }
      }
    }
    return false;
  }

  public static String getArgumentType(Iterator arguments, String name) {
    // Reads the whole iterator. If two arguments share a name, the last one wins. Returns null
    // when nothing matches.
    String argumentType = null;
    while (arguments.hasNext()) {
      ArgumentInfo argument = (ArgumentInfo)arguments.next();
      if (argument.getName().equals(name)) {
        argumentType = argument.getType();
      }
    }
    return argumentType;
  }

  /**
   * Returns the ClassInfo for a class
   */
  public static ClassInfo getClassInfo(WebApp webApp, String className) {
    // Matches on getClassName, which for parsed classes carries the package, as in "a.b.C".
    // Returns the first match, or null.
    Iterator classes = webApp.getClasses();
    while (classes.hasNext()) {
      ClassInfo classInfo = (ClassInfo)classes.next();
      if (classInfo.getClassName().equals(className)) {
        return classInfo;
      }
    }
    return null;
  }

  /**
   * Returns the Member for a class
   */
  public static Member getClassMember(ClassInfo classInfo, String memberName) {
    // Returns the first member with that name, or null.
    Iterator members = classInfo.getMembers();
    while (members.hasNext()) {
      Member memberInfo = (Member)members.next();
      if (memberInfo.getName().equals(memberName)) {
        return memberInfo;
      }
    }
    return null;
  }

  /**
   * Adds a new bean member (and appropriate get/set methods) to a class info.
   * @param name the name of the new Member.
   * @param type the fully qualified type of the new Member.
   */
  public static void addBeanMember(ClassInfo classInfo, String name,
                                   String type) {
    // The field is private and both accessors are public.
    classInfo.addMember(name, type, "private");
    addGetMethod(classInfo, name, type);
    addSetMethod(classInfo, name, type);
  }

  /**
   * Adds a new bean member (and appropriate get/set methods) to a class info.
   * @param name the name of the new Member.
   * @param type the fully qualified type of the new Member.
   */
  public static void addBeanMember(ClassInfo classInfo, String name,
                                   String type, String defaultValue) {
    classInfo.addMember(name, type, "private", defaultValue);
    addGetMethod(classInfo, name, type);
    addSetMethod(classInfo, name, type);
  }

  /**
   * Adds a new bean get method for a new Member to a class info.
   * @param name the name of the new Member.
   * @param type the fully qualified type of the new Member.
   */
  public static Method addGetMethod(ClassInfo classInfo, String name,
                                    String type) {
    String methodName = getGetMethod(name);
    Method methodInfo = classInfo.addMethod(methodName);
    methodInfo.setModifier("public");
    methodInfo.setReturnType(type);
    methodInfo.addLine("return " + name + ";");

    return methodInfo;
  }

  /**
   * Adds a new bean set method for a new Member to a class info.
   * @param name the name of the new Member.
   * @param type the fully qualified type of the new Member.
   */
  public static Method addSetMethod(ClassInfo classInfo, String name,
                                    String type) {
    String methodName = getSetMethod(name);
    Method methodInfo = classInfo.addMethod(methodName);
    methodInfo.setModifier("public");
    methodInfo.setReturnType("void");
    methodInfo.addArgument(name, type);
    methodInfo.addLine("this." + name + " = " + name +";");

    return methodInfo;
  }

  /**
   * Adds a new indexed bean member (and appropriate indexed get/set methods)
   * to a class info.
   * @param name the name of the new Member.
   * @param type the fully qualified type of the new Member.
   */
  public static void addIndexedBeanMember(ClassInfo classInfo, String name,
                                          String type) {
    // The field is an array of type, while the accessors use the element type. For "String" named
    // items, that gives "String[] items" with getItems(int index) returning String.
    classInfo.addMember(name, type + "[]", "private");
    addIndexedGetMethod(classInfo, name, type);
    addIndexedSetMethod(classInfo, name, type);
  }

  /**
   * Adds a new bean indexed get method for a new indexed Member (array)
   * to a class info.
   * @param name the name of the new Member.
   * @param type the fully qualified type of the new Member.
   */
  public static Method addIndexedGetMethod(ClassInfo classInfo, String name,
                                           String type) {
    String methodName = getGetMethod(name);
    Method methodInfo = classInfo.addMethod(methodName);
    methodInfo.setModifier("public");
    methodInfo.setReturnType(type);
    methodInfo.addArgument("index", "int");
    methodInfo.addLine("return " + name + "[index]" + ";");

    return methodInfo;
  }

  /**
   * Adds a new bean indexed set method for a new indexed Member (array)
   * to a class info.
   * @param name the name of the new Member.
   * @param type the fully qualified type of the new Member.
   */
  public static Method addIndexedSetMethod(ClassInfo classInfo, String name,
                                           String type) {
    String methodName = getSetMethod(name);
    Method methodInfo = classInfo.addMethod(methodName);
    methodInfo.setModifier("public");
    methodInfo.setReturnType("void");
    methodInfo.addArgument("index", "int");
    methodInfo.addArgument("val", type);
    methodInfo.addLine("this." + name + "[index]" + " = val;");

    return methodInfo;
  }

  public static String getMemberName(String className) {
      // "MyClass" gives "myClass". An empty name throws StringIndexOutOfBoundsException.
      String first = className.substring(0, 1);
      String memberName = first.toLowerCase();
      memberName += className.substring(1);
      return memberName;
  }

  //  - - - - - PROTECTED METHODS - - - - -

  /**
   * Returns a name for a get method based on a member name
   */
  protected static String getGetMethod(String name) {
     // "foo" gives "getFoo". An empty name throws StringIndexOutOfBoundsException.
     String first = name.substring(0, 1);
     String methodName = "get" + first.toUpperCase();
     methodName += name.substring(1);
     return methodName;
  }

  /**
   * Returns a name for a set method based on a member name
   */
  protected static String getSetMethod(String name) {
     // "foo" gives "setFoo". An empty name throws StringIndexOutOfBoundsException.
     String first = name.substring(0, 1);
     String methodName = "set" + first.toUpperCase();
     methodName += name.substring(1);
     return methodName;
  }

}
