package com.valvatia.appserver.utils;

import sun.misc.BASE64Decoder;

public class FreeBase64Decoder {
    private BASE64Decoder dec = new BASE64Decoder();
    /**
     * Used when no charset is passed. If file.encoding is unset, the constructor picks Cp1252 on a
     * Microsoft VM and "Unicode" otherwise.
     */
    String defaultEnc = System.getProperty("file.encoding");

    public FreeBase64Decoder() {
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
	return dec.decodeBuffer(strInput);
    }


    public final String base64DecodeToString(String strInput, String enc) 
	    throws java.io.IOException {
	if (strInput == null) return null;
	// A null enc means the default charset; the decoded bytes are read as text in that charset.
	if (enc == null) enc = defaultEnc;
	return new String(dec.decodeBuffer(strInput), enc);
    }

    public final String base64DecodeToString(String strInput) 
	    throws java.io.IOException {
	return base64DecodeToString(strInput, defaultEnc);
    }
    
}
