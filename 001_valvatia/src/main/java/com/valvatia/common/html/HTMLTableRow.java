package com.valvatia.common.html;

import com.valvatia.services.base.TaggedData;

public class HTMLTableRow extends HTMLObject {
	/**
	 * Creates an empty HTML table row.
	 */
	HTMLTableRow() {
		super("TR");
	}
	/**
	 * Creates a row as a child of the given parent.
	 * @param parent com.valvatia.common.html.HTMLObject
	 */
	HTMLTableRow(HTMLObject parent) {
		super(parent,"TR");
	}
	/**
	 * Appends a new cell to this row.
	 * @return com.valvatia.common.html.HTMLObject
	 */
	public HTMLObject insertCell() {
		return insertObject("TD");
	}
	/**
	 * Appends a new cell element to this row.
	 * @return com.valvatia.services.base.TaggedData
	 */
	public TaggedData insertTaggedDataCell() {
		// The cell is not wrapped in an HTMLObject, so this method does not turn on
		// case-insensitive attributes for it.
		return addElement("TD");
	}
	/**
	 * Appends a new cell containing the given text.
	 * @return com.valvatia.common.html.HTMLObject
	 */
	public HTMLObject insertCell(String text) {
		HTMLObject cell = insertCell();
		cell.addText(text);
		return cell;
	}
}
