package com.valvatia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This class handles configuration for the live server's URL encoder.
 */
public class FactoryURLEncoder extends FactoryURLEncodingBase
{
    /**
     * Encodes a given url specification, using current live server encoding configuration.
     * 
     * @param in_strUrl the unencoded url specification
     * @return the encoded url
     */
    public static String encode(String in_strUrl) {
        // A null encoding defers to the JVM default through the one-argument encode. Otherwise the
        // configured name is used, UTF-8 by default. An unsupported name is rethrown unchecked as
        // WrappedException.
        String strEncoding = getEncoding();

        if (StringUtil.isEmpty(strEncoding)) {
            return URLEncoder.encode(in_strUrl);
        }
        
        try {
            return URLEncoder.encode(in_strUrl, strEncoding);
 
        } catch (UnsupportedEncodingException ex) {
            throw new WrappedException(ex);
        }
    }
}
