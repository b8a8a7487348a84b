/*
 * Supplies group texts from a fixed list of four names, cycling through them.
 */
package com.valvatia.xml.util;

import com.valvatia.util.IXml;

public class SampleIGrouper implements IGrouper {
	private int size = 4;
	private int counter = 0;
	private String[] names = { "O2", "fred", "bill", "tom" };
	public SampleIGrouper(int n) {
		// For example, new SampleIGrouper(2) gives the first, second, first name, and so on; any n
		// of 4 or more keeps all four.
		if (n < 4)
			size = n;
	}
	public SampleIGrouper() {}
	public String getNodeText(IXml sourceNode) {
		String s = names[counter];
		counter++;
		if (counter == size)
			counter = 0;
		return s;
	}
}
