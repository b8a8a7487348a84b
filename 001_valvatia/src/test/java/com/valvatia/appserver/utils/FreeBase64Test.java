/*
 * Checks the Base64 code against java.util.Base64. TaggedData must store bytes as standard Base64
 * text and read them back, the encoder must pad every length as the standard does, and the decoder
 * must skip line breaks and refuse data after the padding.
 */
package com.valvatia.appserver.utils;

import static org.junit.Assert.*;

import com.valvatia.services.base.TaggedData;

import java.io.IOException;
import java.util.Base64;

import org.junit.Test;

public class FreeBase64Test {

	@Test
	public void taggedDataKeepsAByteArrayAsBase64Text() {
		byte[] bytes = new byte[100];
		for (int i = 0; i < bytes.length; i++) {
			// i*7-128 wraps through both signs; for example i=0 gives -128, and i=37 gives 131,
			// stored as -125.
			bytes[i] = (byte) (i * 7 - 128);
		}
		TaggedData td = new TaggedData("doc");
		td.addElementWithByteArray("data", bytes);

		assertEquals(Base64.getEncoder().encodeToString(bytes), td.getElement("data").getText());
		assertArrayEquals(bytes, td.getElementByteArray("data"));
	}

	@Test
	public void encoderPadsEachLengthAsTheStandardDoes() throws IOException {
		FreeBase64Encoder enc = new FreeBase64Encoder();
		byte[] bytes = { (byte) 0xff, 0, (byte) 0x80, 'a', 'b' };
		// The lengths 0 to 5 cover each remainder modulo 3: remainder 1 ends in ==, remainder 2 in
		// =, and remainder 0 has no padding.
		for (int n = 0; n <= bytes.length; n++) {
			byte[] part = new byte[n];
			System.arraycopy(bytes, 0, part, 0, n);
			assertEquals(Base64.getEncoder().encodeToString(part), enc.base64EncodeToString(part, "US-ASCII"));
		}
	}

	@Test
	public void decoderReadsLineBrokenTextAndRejectsBadPadding() throws IOException {
		FreeBase64Decoder dec = new FreeBase64Decoder();
		assertEquals("hello world", dec.base64DecodeToString("aGVsbG8g\r\nd29y\nbGQ=", "US-ASCII"));
		try {
			dec.base64Decode("aGVsbG8=x");
			fail("bad padding decoded");
		} catch (IOException expected) {
		}
	}
}
