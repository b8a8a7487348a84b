/*
 * Checks that Envelope reads a parsed SOAP envelope's header, body payload and body encoding
 * style, and rejects a root outside the SOAP envelope namespace or one without a Body. It also
 * checks that TypeMapping converts a SOAP-encoded array and a date-time. Every input goes through
 * parse, so each case hands a root element to the code under test.
 */
package com.valvatia.xml.soap;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class EnvelopeTest {

	/**
	 * Builds the document from the string and returns its root element, which is what both
	 * Envelope and TypeMapping take.
	 */
	private static Element parse(String xml) throws Exception {
		return new SAXBuilder().build(new StringReader(xml)).getRootElement();
	}

	@Test
	public void readsHeaderBodyPayloadAndEncodingStyle() throws Exception {
		// encodingStyle is declared on Body, not on Envelope, yet the test expects the envelope's
		// getEncodingStyle to report it.
		Envelope envelope = new Envelope(parse(
			"<e:Envelope xmlns:e='http://schemas.xmlsoap.org/soap/envelope/'>"
			+ "<e:Header><auth/></e:Header>"
			+ "<e:Body e:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'><m:getQuote xmlns:m='urn:q'/></e:Body>"
			+ "</e:Envelope>"));

		assertNotNull(envelope.getHeader());
		// JDOM's getName gives the local name, so the m: prefix is not part of the expected value.
		assertEquals("getQuote", envelope.getBody().getPayload().getName());
		assertEquals("http://schemas.xmlsoap.org/soap/encoding/", envelope.getEncodingStyle());
	}

	@Test
	public void rejectsAnEnvelopeOfAnotherNamespaceOrWithoutBody() throws Exception {
		// The first root has no namespace; the second is in the right namespace and has a Header
		// but no Body.
		String[] bad = {
			"<Envelope><Body><x/></Body></Envelope>",
			"<e:Envelope xmlns:e='http://schemas.xmlsoap.org/soap/envelope/'><e:Header/><e:Trailer/></e:Envelope>" };
		// fail throws an AssertionError, which the SOAPException catch does not take, so accepting
		// any input fails the test.
		for (int i = 0; i < bad.length; i++) {
			try {
				new Envelope(parse(bad[i]));
				fail("accepted " + bad[i]);
			} catch (SOAPException expected) {
			}
		}
	}

	@Test
	public void anArrayTypedByItsArrayTypeGetsItsItemsConverted() throws Exception {
		// The item type and count come from the encoding-namespace arrayType attribute, not from
		// the child names, which are just i.
		Element array = parse("<a xmlns:s='http://schemas.xmlsoap.org/soap/encoding/' s:arrayType='xsd:int[2]'><i>1</i><i>2</i></a>");
		assertArrayEquals(new Integer[] {1, 2}, (Object[]) TypeMapping.deserializeElement(array, array, null));
	}

	@Test
	public void aDateTimeIsReadInUtcWithItsFraction() {
		// The trailing Z makes the value UTC, and the .5 fraction adds 500 ms to the whole
		// seconds, hence the expected count ends in 500.
		assertEquals(1041422400500L, TypeMapping.getDate("2003-01-01T12:00:00.5Z").getTime());
	}
}
