package com.valvatia.builders.webapp.pageautomation;

/**
 * A Java bean of the Bean Master Detail test model: a book of a Library.
 */
public class Book {

	private String title = "";
	private String author = "";
	private int year;

	public Book() {
	}

	public Book(String title, String author, int year) {
		this.title = title;
		this.author = author;
		this.year = year;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
