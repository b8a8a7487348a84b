package com.valvatia.appserver.log4j;

import com.valvatia.webapp.util.UserInfo;
import com.valvatia.webapp.util.UserInfoHandlerFactory;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;

public class LogUtil
{
    // Indent String
    public static final String INDENT_STR = "    ";

    /**
     * Falls back to "\n" when the property is absent.
     */
    public static final String NEWLINE = System.getProperty("line.separator","\n" );

    /**
     * @return a string that is the specified string with four spaces
     *     added to the front of each line. The indenting is with respect
     *     to the rest of the log entry in which this message will appear.
     */
    public static String indent(String str)
    {
        // Prefixes each line with four spaces and ends it with NEWLINE. The final NEWLINE is then
        // removed unless the input itself ended in \r or \n. For example, "a\nb" becomes "    a"
        // NEWLINE "    b".
        try
        {
            BufferedReader in = new BufferedReader(new StringReader(str));
            StringWriter out = new StringWriter(50);
            String line = null;
            while ((line = in.readLine()) != null)
            {
                out.write( new StringBuffer()
                    .append(INDENT_STR)
                    .append(line)
                    .toString()
                );
                out.write(NEWLINE);
            }

            String result = out.toString();
            // For an empty input nothing was written, so the length check keeps substring from
            // going negative.
            if (!(str.endsWith("\r") || str.endsWith("\n")) // if not end with one...
                    && (result.length() >= NEWLINE.length()) ) // ..... i.e., we *added* one above
            // Get rid of the extra newline we added
            {
                result = result.substring(0, result.length() - NEWLINE.length());
            }
            return result;
        }
        catch(Exception e)  //shouldn't happen
        {
            // A null input makes the StringReader constructor throw, so null comes back unchanged
            // here.
            return str;
        }
    }

    public static String rightAlign(int number, int length)
    {
        String str = new Integer(number).toString();
        return rightAlign(str, length);
    }

    public static String rightAlign(long number, int length)
    {
        String str = new Long(number).toString();
        return rightAlign(str, length);
    }

    /**
     * A null string counts as empty. Strings already at or over length are returned as is, not
     * truncated, and ("42", 5) gives "   42".
     */
    public static String rightAlign(String str, int length)
    {
        if (str == null) str = "";
        if (str.length() >= length) return str;

        while (str.length() < length)
        {
            // Pad with leading blanks until the requested length is reached
            str = new StringBuffer().append(" ").append(str).toString();
        }
        return str;
    }
    
    // Method that builds: "User Name: \t" + the name... or the empty string depending on
    // whether or not there is a user name to report,
    // and whether or not request comes in NULL 
    public static String getUserNameLine(HttpServletRequest request){
        
        // Unlike the inline user lines in LogTracingHelper, this puts NEWLINE after the name and
        // returns "" when there is no user.
        if (request == null ){
            return ""; // no request, so no user
        }
        
        String str = ""; // usename string to return
        
        UserInfo userInfo = UserInfoHandlerFactory.getUserInfo(request);
        if ( userInfo != null ){
            String userName = userInfo.getUserID();
            if ( userName != null ){
                str = new StringBuffer()
                .append("User Name: \t")
                .append(userName)
                .append(NEWLINE)
                .toString();
            }
        }
        return str;
    }
    
    
} // LogUtil
