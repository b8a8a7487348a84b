package com.valvatia.builders.webapp.pageautomation;

import java.util.ArrayList;
import java.util.List;

/**
 * The collection of Books that the Bean Master Detail test model lists, views, edits, creates and
 * deletes (a linked Java object of the model).
 */
public class Library {

	private List books = new ArrayList();

	public Library() {
		books.add(new Book("Emma", "Austen", 1815));
		books.add(new Book("Ulysses", "Joyce", 1922));
		books.add(new Book("Walden", "Thoreau", 1854));
	}

	public List getBooks() {
		return books;
	}

	public Book newBook() {
		return new Book();
	}

	public void add(Object book) {
		books.add(book);
	}

	public void remove(Object book) {
		books.remove(book);
	}
}
