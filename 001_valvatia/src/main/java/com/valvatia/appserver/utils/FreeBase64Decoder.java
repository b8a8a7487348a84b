/*
 * Decodes Base64 to bytes with the JDK MIME decoder, or to a String using a charset that defaults
 * to file.encoding.
 */
package com.valvatia.appserver.utils;

import java.util.Base64;

public class FreeBase64Decoder {
    /**
     * The MIME decoder skips line breaks and any other character outside the Base64 alphabet.
     */
    private Base64.Decoder dec = Base64.getMimeDecoder();
    String defaultEnc = System.getProperty("file.encoding");

    public FreeBase64Decoder() {
	// When file.encoding is unset, the fallback is "Cp1252" on a Microsoft vendor and "Unicode"
	// otherwise.
	if (defaultEnc == null) {
	    if (System.getProperty("java.vendor").startsWith("Microsoft")) {
		defaultEnc = "Cp1252";
	    } else {
		defaultEnc = "Unicode";
	    }
        }
    }

    public final byte[] base64Decode(String strInput) 
	    throws java.io.IOException {
	try {
	    return dec.decode(strInput);
	} catch (IllegalArgumentException e) {
	    // Malformed input surfaces as an IOException carrying the decoder's message.
	    throw new java.io.IOException(e.getMessage());
	}
    }


    public final String base64DecodeToString(String strInput, String enc) 
	    throws java.io.IOException {
	// A null input gives null rather than an exception.
	if (strInput == null) return null;
	if (enc == null) enc = defaultEnc;
	// An unknown charset name throws UnsupportedEncodingException, which is an IOException.
	return new String(base64Decode(strInput), enc);
    }

    public final String base64DecodeToString(String strInput) 
	    throws java.io.IOException {
	return base64DecodeToString(strInput, defaultEnc);
    }
    
}
