package com.valvatia.common.html;

public class HTMLTable extends HTMLObject {
/**
 * Creates an empty HTML table.
 */
public HTMLTable() {
	super( "TABLE" );
	// The default constructor always applies padding 3, spacing 0 and no border.
	init();
}
/**
 * Creates a table as a child of the given parent.
 * @param parent com.valvatia.common.html.HTMLObject
 */
public HTMLTable(HTMLObject parent) {
	super(parent,"TABLE");
	init();
}
/**
 * Creates a table as a child of the given parent, optionally applying the default attributes.
 */

public HTMLTable(HTMLObject parent, boolean init) {
	super(parent,"TABLE");
	// Passing false leaves the table with no attributes set.
	if ( init ) {
		init();
	}
}
/**
 * Creates an empty table, optionally applying the default attributes.
 */
public HTMLTable(boolean init)
{
	super("TABLE");
	if ( init ) {
		init();
	}
}
/**
 * Common initialization code
 */
private void init()
{
	super.setAttribute( "CELLPADDING", "3" );
	super.setAttribute( "CELLSPACING", "0" );
	super.setAttribute( "BORDER", "0" );
}
/**
 * Method insertHeader.
 * @return HTMLTableRow
 */
public HTMLTableRow insertHeader() {
	// Header rows go inside a THEAD, while insertRow adds rows directly under TABLE.
	HTMLObject header = insertObject("THEAD");
	return new HTMLTableRow(header);
}
/**
 * Appends a new row to this table.
 * @return com.valvatia.common.html.HTMLTableRow
 */
public HTMLTableRow insertRow() {
	return new HTMLTableRow(this);
}
/**
 * Appends a new row containing the given text.
 * @return com.valvatia.common.html.HTMLTableRow
 */
public HTMLTableRow insertRow(String text) {
	HTMLTableRow new_row = insertRow();
	new_row.addText(text);
	return new_row;
}
}
