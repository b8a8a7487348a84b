/*
 * Checks that PageAutomationRuntime.sortXml reorders the row children of an XML element by several
 * keys, each compared by its own sort type.
 */
package com.valvatia.builderutilities;

import static org.junit.Assert.*;

import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;

import org.junit.Test;

public class PageAutomationRuntimeTest {

	private static void addRow(IXml rows, String last, String age) {
		IXml row = rows.addChildElement("row");
		row.setText("last", last);
		row.setText("age", age);
	}

	@Test
	public void sortingByTwoKeysBreaksTiesOfTheFirstWithTheSecond() {
		IXml rows = new TaggedData("rows");
		addRow(rows, "Smith", "40");
		addRow(rows, "Jones", "30");
		addRow(rows, "Smith", "25");

		// Keys apply in order: last sorts as Default and age as Numbers, so the two Smiths come
		// out 25 before 40. The final argument is passed as null.
		PageAutomationRuntime.sortXml(rows, new String[] { "last", "age" }, new String[] { "Default", "Numbers" }, null);

		StringBuffer order = new StringBuffer();
		for (IXml row = rows.getFirstChildElement(); row != null; row = row.getNextSiblingElement()) {
			order.append(row.getText("last")).append(row.getText("age")).append(' ');
		}
		assertEquals("Jones30 Smith25 Smith40 ", order.toString());
	}
}
