package com.valvatia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * This class handles configuration for the live server's URL decoder.
 */
public class FactoryURLDecoder extends FactoryURLEncodingBase
{
    /**
     * Decodes a given url specification, using current live server decoding configuration.
     * 
     * @param in_strUrl the url specification to be decoded
     * @return the decoded url
     */
    public static String decode(String in_strUrl) {
        // A null encoding defers to the JVM default through the one-argument decode. Otherwise the
        // configured name is used, UTF-8 by default. An unsupported name is rethrown unchecked as
        // WrappedException.
        String strEncoding = getEncoding();
    	
        if (StringUtil.isEmpty(strEncoding)) {
            return URLDecoder.decode(in_strUrl);
        }
        
        try {
            return URLDecoder.decode(in_strUrl, strEncoding);
 
        } catch (UnsupportedEncodingException ex) {
            throw new WrappedException(ex);
        }
    }
}
