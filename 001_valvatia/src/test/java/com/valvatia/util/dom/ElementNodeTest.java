/*
 * Checks that the attributes of an ElementNode are real DOM Attr nodes that belong to their
 * element. Changing an Attr's value changes the element. An Attr removed from the element no
 * longer points to it, and changing its value afterwards does not bring it back.
 */
package com.valvatia.util.dom;

import static org.junit.Assert.*;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.junit.Test;

public class ElementNodeTest {

	@Test
	public void attributesAreDomAttrsThatWriteThroughToTheElement() {
		ElementNode element = new ElementNode("item");
		element.setAttribute("id", "7");

		NamedNodeMap attributes = element.getAttributes();
		assertEquals(1, attributes.getLength());
		Attr id = (Attr) attributes.item(0);
		assertEquals(Node.ATTRIBUTE_NODE, id.getNodeType());
		assertEquals("id", id.getNodeName());
		assertSame(element, id.getOwnerElement());

		id.setValue("8");
		assertEquals("8", element.getAttribute("id"));

		element.setAttributeNode(new AttributeNode("kind", "book"));
		assertEquals("book", element.getAttribute("kind"));
		Attr kind = element.getAttributeNode("kind");
		element.removeAttributeNode(kind);
		assertNull(element.getAttributeNode("kind"));
		kind.setValue("film");
		assertNull(kind.getOwnerElement());
		assertNull(element.getAttributeNode("kind"));
	}
}
