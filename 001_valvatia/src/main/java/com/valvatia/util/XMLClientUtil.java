/*
 * Escapes strings so they can be placed inside single-quoted JavaScript string literals:
 * backslashes and single quotes get a backslash, and newline, form feed and carriage return are
 * dropped. PrepareXMLString also splits any script tag opening, so that <script or </SCRIPT in the
 * input comes out as <'+'script or </'+'SCRIPT. That joins back to the same text, while the source
 * no longer has the tag name right after the angle bracket.
 */
package com.valvatia.util;

/**
 * XMLClientUtil contains static methods for processing XML strings
 * that are delivered to client browsers.
 */
public class XMLClientUtil
{

    static final String SCRIPT = "SCRIPT"; //$NON-NLS-1$

    public static String PrepareXMLString(String sXML)
    {
        StringBuffer newString = new StringBuffer();
        int              len       = sXML.length();
        String           sub       = ""; //$NON-NLS-1$
        
        for (int curPos = 0; curPos < sXML.length(); curPos++)
        {
            char curChar = sXML.charAt(curPos);

            if (curChar == '\n'|| curChar == '\f'||curChar=='\r')
            {
                // line breaks are dropped
            }
            else if (curChar == '\\')
            {
                newString.append("\\\\"); //$NON-NLS-1$
            }
            else if (curChar == '\'')
            {
                newString.append("\\'"); //$NON-NLS-1$
            }
            else if (curChar == 's' || curChar == 'S')
            {
                // With fewer than six characters left no SCRIPT match is possible, so the empty
                // string fails the comparison below.
                if (len < curPos + 6)
                    sub = ""; //$NON-NLS-1$
                else
                    sub = sXML.substring(curPos, curPos + 6);

                if (sub.equalsIgnoreCase(SCRIPT))
                {
                    // Only an s directly after < or after </ is split; a word such as description
                    // is copied unchanged.
                    if (curPos >= 1 && sXML.charAt(curPos - 1) == '<')
                    {
                        // Prepending '+' closes the literal, concatenates, and reopens it before
                        // the s.
                        newString.append("'+'" + curChar); //$NON-NLS-1$
                    }
                    else if (
                        curPos >= 2
                            && sXML.charAt(curPos - 2) == '<'
                            && sXML.charAt(curPos - 1) == '/')
                    {
                        newString.append("'+'" + curChar); //$NON-NLS-1$
                    }
                    else
                    {
                        newString.append(curChar);
                    }
                }
                else
                {
                    newString.append(curChar);
                }
            }
            else
            {
                newString.append(curChar);
            }
        }

        return newString.toString();
    }

    /**
     * Applies the same escaping as PrepareXMLString, without the script tag handling.
     */
    public static String PrepareJavascriptString(String sScript)
    {
        StringBuffer newString = new StringBuffer();

        for (int curPos = 0; curPos < sScript.length(); curPos++)
        {
            char curChar = sScript.charAt(curPos);

            if (curChar == '\n' || curChar == '\f'||curChar=='\r')
            {
                // line breaks are dropped
            }
            else if (curChar == '\\')
            {
                newString.append("\\\\"); //$NON-NLS-1$
            }
            else if (curChar == '\'')
            {
                newString.append("\\'"); //$NON-NLS-1$
            }
            else
            {
                newString.append(curChar);
            }
        }

        return newString.toString();
    }
}

// EOF
