package com.valvatia.appserver.utils;

public class FreeBase64Encoder {

    String defaultEnc = System.getProperty("file.encoding");

    public FreeBase64Encoder() {
	if (defaultEnc == null) {
	    if (System.getProperty("java.vendor").startsWith("Microsoft")) {
		defaultEnc = "Cp1252";
	    } else {
		defaultEnc = "Unicode";
	    }
        }
    }
        

    public final String base64Encode(String strInput) 
	throws java.io.IOException {
	return base64Encode(strInput, defaultEnc);
    }

    public final String base64Encode(String strInput, String enc) 
	throws java.io.IOException {
	byte[] byteData;
	if (strInput == null) return null;
	if (enc == null) enc = defaultEnc;
	// An unknown charset name throws UnsupportedEncodingException.
	byteData = strInput.getBytes(enc);
	return base64EncodeToString(byteData, enc);
    }

    public final String base64EncodeToString(byte[] bytes) 
	    throws java.io.IOException {
	return base64EncodeToString(bytes, defaultEnc);
    }

    public final String base64EncodeToString(byte[] bytes, String enc)
	    throws java.io.IOException {
	// The Base64 bytes are always ASCII, so they are turned into the returned String as
	// US-ASCII whatever enc is.
	return new String(base64Encode(bytes), "US-ASCII");
    }

     


    /**
     * Standard Base64 alphabet with '=' padding and no line breaks. The output is always a
     * multiple of 4: 5 input bytes give 8 characters.
     */
    public final byte[] base64Encode(byte[] byteData) {
	byte byteDest[];

	if (byteData == null) return null;

	// create encoded binary data
	// allocate a spot for every 6 bits of data plus extra
	// for filler for 24, 6bit chunks
	byteDest = new byte[((byteData.length + 2) / 3 ) * 4];

	// compute the 6 bits in each 3 bytes of data
	int iSrcIdx;
	int iDestIdx;
	// Each full group of 3 bytes becomes four 6-bit values. The loop stops when fewer than 3 bytes
	// remain.
	for (iSrcIdx = 0, iDestIdx = 0; 
	     iSrcIdx < byteData.length -2; 
	     iSrcIdx += 3)
	    {
		// Bytes are sign-extended to int, so every shift is masked to keep only the wanted bits.
		byteDest[iDestIdx++] = (byte) (byteData[iSrcIdx] >>> 2 & 0x3f);
		byteDest[iDestIdx++] 
		    = (byte) (byteData[iSrcIdx + 1] >>> 4 & 0xf
			      | byteData[iSrcIdx] << 4 & 0x3f);
		byteDest[iDestIdx++] 
		    = (byte) (byteData[iSrcIdx + 2] >>> 6 & 0x3 
			      | byteData[iSrcIdx + 1] << 2 & 0x3f);
		byteDest[iDestIdx++] = (byte) (byteData[iSrcIdx + 2] & 0x3f);		    
	    }

	// handle filler if there are some dangling bits
	if (iSrcIdx < byteData.length) {
		byteDest[iDestIdx++] = (byte) (byteData[iSrcIdx] >>> 2 & 0x3f);
		if (iSrcIdx < byteData.length - 1) {
		    byteDest[iDestIdx++] 
			= (byte) (byteData[iSrcIdx + 1] >>> 4 & 0xf
				  | byteData[iSrcIdx] << 4 & 0x3f);
		    byteDest[iDestIdx++] = (byte) (byteData[iSrcIdx + 1] << 2 & 0x3f);
		} else
		    byteDest[iDestIdx++] = (byte) (byteData[iSrcIdx] << 4 & 0x3f);
	}
	    

	// find characters to represent these ints
	for (iSrcIdx = 0; iSrcIdx < iDestIdx; iSrcIdx++) {
	    // Maps 0-25 to 'A'-'Z', 26-51 to 'a'-'z', 52-61 to '0'-'9', 62 to '+' and 63 to '/'.
	    if (byteDest[iSrcIdx] < 26)
		byteDest[iSrcIdx] = (byte) (byteDest[iSrcIdx] + 'A');
	    else 
		if (byteDest[iSrcIdx] < 52)
		    byteDest[iSrcIdx] = (byte) (byteDest[iSrcIdx] + 'a' - 26);
		else
		    if (byteDest[iSrcIdx] < 62)
			byteDest[iSrcIdx] = (byte) (byteDest[iSrcIdx] + '0' - 52);
		    else
			if (byteDest[iSrcIdx] < 63)
			    byteDest[iSrcIdx] = (byte) '+';
			else
			    byteDest[iSrcIdx] = (byte) '/';
	}
	

	// fill out unused dest data with equal sign
	for (;iSrcIdx < byteDest.length; iSrcIdx++) {
	    // Fills the slots not written above. For example, 4 input bytes use 6 of 8 slots, giving
	    // "==" at the end.
	    byteDest[iSrcIdx] = (byte) '=';
	}

	return byteDest;
    }
}
