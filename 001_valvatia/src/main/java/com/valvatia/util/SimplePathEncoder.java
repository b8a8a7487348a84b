package com.valvatia.util;

import com.valvatia.BSConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Page path encoding.  Values containing non-ASCII characters or numeric entity references are
 * URL encoded (after replacing the numeric entities by their characters), then "*" is escaped as "-2A"
 * and "%" is replaced by "*".  The escapes for "?", "/", "!", "&" and "$" are turned back into
 * the plain characters.  Other values are left unchanged.
 *
 */
public class SimplePathEncoder {

    /**
     * <code>useSpecialEncoding</code> controls if all of this special encoding is used.  When this is false
     * values are returned unchanged by encode and decode.
     */
    private static final boolean useSpecialEncoding = 
        "true".equals(BSConfig.getProperty("valvatia.url.special.encoding.enabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static String encode(String value) {
        // The property is read once at class load and defaults to true.
        if (!useSpecialEncoding) return value;
        try {
        
            // numeric entity refs are handled explicitly
            boolean hasNumericEntity = false;
            boolean hasNonASCII = false;
            int len = value.length();
            char[] chars = value.toCharArray();

            for (int i = 0; i < len; i++) {
                if (chars[i] > 127) {
                    hasNonASCII = true;
                } else if ((chars[i] == '&') && (i < (len - 1)) && (chars[i + 1] == '#')) { //$NON-NLS-1$
                    hasNumericEntity = true;
                }
            }
            // ASCII text without entity references is returned as is, so no '*' escaping happens
            // for it.
            if (!hasNumericEntity && !hasNonASCII) return value;
            
            if (hasNumericEntity) value = replaceNumericEntities(value);
            
			String encoded = URLEncoder.encode(value, "UTF-8"); //$NON-NLS-1$
			// URLEncoder leaves '*' as is, so it becomes "-2A" before '%' turns into '*'. Example:
			// "é*" gives "%C3%A9*", then "%C3%A9-2A", then "*C3*A9-2A".
			encoded = StringUtil.replace(encoded, "*", "-2A"); //$NON-NLS-1$ //$NON-NLS-2$
			encoded = encoded.replace('%','*');

            // convert *3F back to ?, *2F back to /, *21 back to !, *26 back to & and *24 back to $
            StringBuffer buf;
            len = encoded.length();
            buf = new StringBuffer(len);
            for (int i = 0; i < len; i++) {
                char c = encoded.charAt(i);
                // An escape needs two more characters; a '*' near the end is copied as is.
                if (c == '*' && i < len - 2) {
                    char c1 = encoded.charAt(i+1);
                    char c2 = encoded.charAt(i+2);
                    // Only the five listed escapes are restored, e.g. "*3F" becomes "?"; every
                    // other escape stays in '*' form.
                    if (c1 == '3') {
                        if (c2 == 'F') {
                            buf.append('?'); i += 2;
                        } else {
                            buf.append(c);
                        }
                    } else if (c1 == '2') {
                        if (c2 == 'F') {
                            buf.append('/'); i += 2;
                        } else if (c2 == '1') {
                            buf.append('!'); i += 2;
                        } else if (c2 == '6') {
                            buf.append('&'); i += 2;
                        } else if (c2 == '4') {
                            buf.append('$'); i += 2;
                        } else {
                            buf.append(c);
                        }
                    } else {
                        buf.append(c);
                    }
                } else {
                    buf.append(c);
                }
            }
            
            return buf.toString();
            
		} catch (UnsupportedEncodingException uee) {
			throw new WrappedException(uee);
		}	
	}
	
	public static String decode(String value) {		
        if (!useSpecialEncoding) return value;
        // Text without '*' is returned unchanged.
        if (value.indexOf('*')<0) return value;
        try {
			value = StringUtil.replace(value, "*", "%"); //$NON-NLS-1$ //$NON-NLS-2$
			value = StringUtil.replace(value, "-2A", "%2A"); //$NON-NLS-1$ //$NON-NLS-2$
			// URLDecoder also turns '+' into a space.
			return URLDecoder.decode(value, "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException uee) {
			throw new WrappedException(uee);
		}
	}

    /**
     * <code>replaceNumericEntities</code> replaces decimal and hexadecimal numeric entity
     * references by the characters they stand for
     * @param value the text to convert
     * @return the converted text, or value unchanged if an entity cannot be parsed
     */
    private static String replaceNumericEntities(String value) {
        int iStart = value.indexOf("&#"); //$NON-NLS-1$
        if (iStart < 0) return value; // no entities
        StringBuffer rv = new StringBuffer(value.length() + 8);
        // Any failure returns the whole input unchanged, even after some entities were replaced.
        try {
            int iPrev = 0;
            while (iStart >= 0) {
                rv.append(value.substring(iPrev, iStart));
                iStart += 2;
                // Running past the end throws, which reaches the catch below.
                char firstChar = value.charAt(iStart);
                StringBuffer number = new StringBuffer(4);
                boolean isHex = false;
                if (firstChar == 'x' || firstChar == 'X') {
                    isHex = true;
                    iStart++;
                }
                char c = value.charAt(iStart);
                // Collects everything up to the ';' as the number.
                while ((c = value.charAt(iStart)) != ';') {
                    number.append(c);
                    iStart++;
                }
                // "&#233;" parses as decimal 233, and "&#xE9;" as hex E9, also 233.
                int charValue = Integer.parseInt(number.toString(), isHex ? 16 : 10);
                rv.append( (char) charValue);
                iPrev = iStart + 1;
                iStart = value.indexOf("&#", iPrev); //$NON-NLS-1$
            }
            if (iPrev < value.length()) {
                rv.append(value.substring(iPrev));
            }
        } catch (Exception e) {
            // bad entity, return value as is
            return value;
        }
        return rv.toString();
    }

	
}
