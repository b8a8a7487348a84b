/*
 * Checks that ResultSetXMLConverter turns a result set into a Row element with one child per
 * column. A column label that is not a usable unqualified XML name is replaced by a numbered
 * element name. The result set and its metadata are dynamic proxies that answer only the calls
 * this test needs.
 */
package com.valvatia.util;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.junit.Test;

public class ResultSetXMLConverterTest {

	/**
	 * Only "name" is a plain XML name; "unit price" has a space, "x:y" is qualified, and "2nd"
	 * starts with a digit.
	 */
	private static final String[] LABELS = { "name", "unit price", "x:y", "2nd" };

	/** one row of one result set, whose values are the column numbers */
	private static ResultSet oneRow() {
		final ResultSetMetaData meta = (ResultSetMetaData) Proxy.newProxyInstance(ResultSetXMLConverterTest.class.getClassLoader(),
			new Class[] { ResultSetMetaData.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] args) {
					if (m.getName().equals("getColumnCount"))
						return Integer.valueOf(LABELS.length);
					// getColumnClassName answers String for every column, and any other metadata
					// call taking a column number gets the label at that 1-based position.
					return m.getName().equals("getColumnClassName") ? "java.lang.String" : LABELS[((Integer) args[0]).intValue() - 1];
				}
			});
		return (ResultSet) Proxy.newProxyInstance(ResultSetXMLConverterTest.class.getClassLoader(),
			new Class[] { ResultSet.class }, new InvocationHandler() {
				// The row counter makes next() true only on its first call, so the set has exactly
				// one row.
				int row = 0;
				public Object invoke(Object proxy, Method m, Object[] args) {
					String name = m.getName();
					if (name.equals("getMetaData"))
						return meta;
					if (name.equals("getType"))
						return Integer.valueOf(ResultSet.TYPE_FORWARD_ONLY);
					if (name.equals("next"))
						return Boolean.valueOf(++row == 1);
					// Any other call returns its first argument as text, so the expected cell
					// texts 1 to 4 show that the values are read by column number.
					return String.valueOf(args[0]);
				}
			});
	}

	@Test
	public void columnsWhoseLabelIsNoUnqualifiedXmlNameGetNumberedElements() {
		IXml rowSet = new ResultSetXMLConverter(oneRow()).convert();
		IXml row = rowSet.getFirstChildElement();
		assertEquals("Row", row.getName());
		String names = "";
		for (IXml cell = row.getFirstChildElement(); cell != null; cell = cell.getNextSiblingElement()) {
			names += cell.getName() + "=" + cell.getText() + " ";
		}
		// Column 1 keeps the name "name", while columns 2 to 4 become Column_1 to Column_3,
		// numbered among the renamed columns rather than by position.
		assertEquals("name=1 Column_1=2 Column_2=3 Column_3=4 ", names);
	}
}
