package com.valvatia.builders.webapp.javaxmlconverter;

/**
 * A bean for the test models of the Java/XML converter (it must be a public top-level class,
 * since the generated methods name it).
 */
public class Contact {
	private String name;
	private int age;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getAge() { return age; }
	public void setAge(int age) { this.age = age; }
}
