package com.valvatia.util;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.services.base.ActionStatus;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.parser.FastHTMLParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.Collator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Valvatia related utility functions for sorting strings and stuff
 */
public class BSUtil {
    /**
     * The entity strings
     */
    public static final char[] apos = { '&', 'a', 'p', 'o', 's', ';' };
    public static final char[] amp = { '&', 'a', 'm', 'p', ';' };
    public static final char[] lt = { '&', 'l', 't', ';' };
    public static final char[] gt = { '&', 'g', 't', ';' };
    public static final char[] quot = { '&', 'q', 'u', 'o', 't', ';' };
    public static final char[] nbsp = { '&', 'n', 'b', 's', 'p', ';' };
    public static final char[] begElement = { '<' };
    public static final char[] endElement = { '>' };
    /**
     * Two characters, so one backslash is doubled in HTML mode.
     */
    public static final char[] backSlash = { '\\', '\\' };

    /**
     * Sorts a string array using a Collator
     * 
     * @param locale used by Collator to determine sorting strategy
     * @param words Array of strings to be sorted
     */
    public static void sortStrings(Locale locale, String[] words) {
        // A null array is left alone, and a null locale falls back to the default locale.
        if (words == null)
            return;
        if (locale == null)
            locale = Locale.getDefault();

        java.text.Collator c = new com.valvatia.util.NullHandlingCollator(locale);

        // q-sort would be more efficient
        slowSort(words, c);
    }

    /**
     * Sorts array in-place with a simple exchange sort O(n^2)
     * 
     * @param words Array of strings to be sorted
     * @param c Collator used to sort words
     */
    private static void slowSort(String[] words, Collator c) {
        // After pass i, words[i] holds the lowest remaining word by the collator. Equal words may
        // change order.
        for (int i = 0; i < words.length; i++) {
            for (int j = i + 1; j < words.length; j++) {
                if (c.compare(words[i], words[j]) > 0) {
                    swap(words, i, j);
                }
            }
        }
    }

    /**
     * Swaps two elements in an string array
     * 
     * @param words string array
     * @param i
     * @param j Indexes of the elements to be swapped
     */
    private static void swap(String[] words, int i, int j) {
        String tmp = words[i];
        words[i] = words[j];
        words[j] = tmp;
    }

    /**
     * Replaces a substring in a string with a new substring.
     * 
     * @param strSourceString The originating string.
     * @param strFind The substring to find.
     * @param strReplace The substring to replace.
     */
    public static String StringReplace(String strSourceString, String strFind, String strReplace) {
        // Only the first occurrence is replaced: ("a-b-c", "-", "+") gives "a+b-c". An empty
        // strFind matches at index 0, so strReplace is prepended.
        String strReturnString = null;

        int index = strSourceString.indexOf(strFind);
        if (index >= 0) {
            String strPrefix = strSourceString.substring(0, index);
            String strSuffix =
                    strSourceString.substring(index + strFind.length(), strSourceString.length());
            strReturnString = new StringBuffer().append(strPrefix).append(strReplace).append(
                    strSuffix).toString();

            return strReturnString;
        }

        return strSourceString;
    }

    /**
     * Translates an HTML file into an IXML tree and adds resulting elements to the "outputs"
     * transformation subtree.
     * 
     * @param outputs the "outputs" portion of the message that will be sent to the Browser connector
     * @param page the name of the HTML file in the HTML root directory
     * @param actionStatus used to notify the Portal of success or failure of this operation.
     */
    public static void addPageToOutputs(TaggedData outputs, String page, ActionStatus actionStatus) {
        try {
            // Added before the file is read, so after a failure outputs still holds this element,
            // empty or partly filled.
            TaggedData htmlDoc = outputs.addElement("htmlDocument"); //$NON-NLS-1$

            // Both paths are made canonical so that ".." segments and links are resolved before
            // the containment check.
            File htmlRoot =
            // HTML root directory, "../html" by default
                    new File(BSConfig.getProperty("server.htmlRoot", "../html")).getCanonicalFile(); //$NON-NLS-1$ //$NON-NLS-2$
            File pageFile = new File(htmlRoot, page).getCanonicalFile();
            String rootPath = htmlRoot.getPath();
            // The trailing separator keeps a sibling such as "html2" from passing the prefix test
            // for "html".
            if (!rootPath.endsWith(File.separator)) {
                rootPath += File.separator;
            }
            // A page that resolves outside the HTML root is rejected here and reported through the
            // catch below like any other failure.
            if (!pageFile.getPath().startsWith(rootPath)) {
                throw new IOException(page);
            }

            // Open a File input stream and add this tree to the outputs
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(new FileInputStream(pageFile)));
            try {
                FastHTMLParser parser = new FastHTMLParser();
                parser.parseHTML(reader, htmlDoc);
            }
            finally {
                reader.close();
            }
        }
        catch (Exception e) {
            // No exception reaches the caller. Every failure is logged and recorded in
            // actionStatus with status 1, the message and the exception.
            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
            actionStatus.setStatus(ActionStatus.ERROR);
            actionStatus.setMessage(Messages.getString("BSUtil.3")); //$NON-NLS-1$
            actionStatus.setException(e);
        }
    }

    /**
     * Encode text with quotes and handle other special characters that need encoding
     */
    public static String encodeString(String text) {
        // Attribute and HTML mode are both on: a"b\c becomes a&quot;b\\c, and apostrophes are
        // kept.
        Writer out = new StringWriter();

        try {
            BSUtil.writeTextEncoded(out, text, true, true);
        }
        catch (IOException ex) {
            // shouldn't happen, no IO errors with strings
            return text;
        }

        return out.toString();
    }

    /**
     * Writes text to out, replacing special characters with their entities. Quotes are encoded
     * only in attributes, apostrophes only in non-HTML attributes, and backslashes are doubled in
     * HTML mode.
     */
    public static void writeTextEncoded(Writer out, String text, boolean bAttribute,
            boolean bHtmlMode) throws IOException {
        // A null text throws NullPointerException.
        int length = text.length();
        char[] buff = text.toCharArray();
        // lastEncoded marks the start of the pending run of unchanged characters. Each special
        // character flushes that run, then writes its replacement. For "a<b" the writes are "a",
        // "&lt;", and finally "b" after the loop.
        int lastEncoded = 0;
        for (int i = 0; i < length; i++) {
            char ch = buff[i];
            switch (ch) {
            // Quotes become &quot; only inside attributes.
            case '"':
                out.write(buff, lastEncoded, i - lastEncoded);
                if (!bAttribute) {
                    out.write(buff, i, 1);
                }
                else {
                    out.write(quot);
                }
                lastEncoded = i + 1;
                break;
            case '&':
                out.write(buff, lastEncoded, i - lastEncoded);
                out.write(amp);
                lastEncoded = i + 1;
                break;
            case '\'':
                out.write(buff, lastEncoded, i - lastEncoded);
                // An apostrophe becomes &apos; only in an attribute outside HTML mode.
                if (!bAttribute || bHtmlMode) {
                    out.write(buff, i, 1);
                }
                else {
                    out.write(apos);
                }
                lastEncoded = i + 1;
                break;
            case '<':
                out.write(buff, lastEncoded, i - lastEncoded);
                out.write(lt);
                lastEncoded = i + 1;
                break;
            case '>':
                out.write(buff, lastEncoded, i - lastEncoded);
                out.write(gt);
                lastEncoded = i + 1;
                break;
            case '\\':
                out.write(buff, lastEncoded, i - lastEncoded);
                if (bHtmlMode) {
                    out.write(backSlash);
                }
                else {
                    out.write(buff, i, 1);
                }
                lastEncoded = i + 1;
                break;
            // A non-breaking space always becomes &nbsp;.
            case '\u00A0':
                out.write(buff, lastEncoded, i - lastEncoded);
                out.write(nbsp);
                lastEncoded = i + 1;
                break;
            }
        }
        // Writes the characters after the last special one, or the whole text if there were none.
        out.write(buff, lastEncoded, length - lastEncoded);
    }

    /**
     * Compares two strings. Whitespace characters are ignored.
     */
    public static boolean equalsIgnoreSpace(String s1, String s2) {

        // The same reference, including two nulls, is equal. Exactly one null is not.
        if (s1 == s2) {
            return true;
        }
        else if (s1 == null || s2 == null) {
            return false;
        }
        else if (s1.equals(s2)) {
            return true;
        }

        int i = 0, j = 0;
        char[] arr1 = s1.toCharArray();
        char[] arr2 = s2.toCharArray();

        // Each pass skips whitespace on both sides, then compares one character from each. "a b"
        // equals "ab", but "a b" does not equal "ba".
        outer:
        while (i < arr1.length && j < arr2.length) {
            while (Character.isWhitespace(arr1[i])) {
                i++;
                if (i == arr1.length) {
                    // One string ran out while skipping whitespace. The check below decides from
                    // what is left of the other.
                    break outer;
                }
            }

            while (Character.isWhitespace(arr2[j])) {
                j++;
                if (j == arr2.length) {
                    break outer;
                }
            }

            if (arr1[i] != arr2[j]) {
                return false;
            }

            i++;
            j++;
        }

        // Any leftover characters must all be whitespace, so "ab " equals "ab" but "abc" does not.
        if (i < arr1.length || j < arr2.length) {
            while (i < arr1.length) {
                if (!Character.isWhitespace(arr1[i])) {
                    return false;
                }
                i++;
            }
            while (j < arr2.length) {
                if (!Character.isWhitespace(arr2[j])) {
                    return false;
                }
                j++;
            }
        }

        return true;
    }

    /**
     * Compares two strings. Whitespace and case are ignored.
     */
    public static boolean equalsIgnoreSpaceAndCase(String s1, String s2) {

        if (s1 != null) {
            // Lowercasing uses the default locale. Nulls pass through unchanged to
            // equalsIgnoreSpace.
            s1 = s1.toLowerCase();
        }
        if (s2 != null) {
            s2 = s2.toLowerCase();
        }

        return equalsIgnoreSpace(s1, s2);
    }

    /**
     * retrieves all properties whose names contain key, from props into a new Map and returns Map.
     * - The new Map's keys are the parts of the names following key. - Arguments: key (String) :
     * prefix string, a trailing "." is added if missing; prop (Map) : Source Property Map - if key
     * is null, or prop is null, the function returns null.
     */
    public static Map getPropertiesList(Map props, String key) {
        // Null arguments give null. key is found anywhere in a name, not only at its start: with
        // key "a", both "a.x" and "b.a.x" map to "x", and the first name iterated keeps the entry.
        // A name that ends exactly at the key adds nothing.
        if (key == null || props == null)
            return null;
        if (key.endsWith(".") == false)
            key += ".";
        Map propertiesMap = new Hashtable();
        String keyName;
        Iterator iter = props.keySet().iterator();
        while (iter.hasNext()) {
            keyName = (String)(iter.next());
            int begin = keyName.indexOf(key);
            if (begin != -1) {
                begin += key.length();
                int end = keyName.length();
                if (end > begin) {
                    String strName = keyName.substring(begin, end);
                    if (propertiesMap.containsKey(strName)) {
                        continue;
                    }
                    else {
                        // The result is a Hashtable, so a null property value throws
                        // NullPointerException. Names must be Strings.
                        propertiesMap.put(strName, props.get(keyName));
                    }
                }
            }
        }
        return propertiesMap;
    }

    /**
     * adds the key/value pairs of map as "Entry" children of parent
     * 
     * @param parent - node that will contain properties node
     * @param map - map storing the properties
     */
    public static void addMapToXml(IXml parent, Map map) {
        // Null arguments are ignored. Keys and values must be Strings, or a ClassCastException is
        // thrown.
        if (map == null || parent == null)
            return;
        Iterator iter = map.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();
            String value = (String)map.get(key);
            IXml entry = parent.addChildWithText("Entry", value);
            entry.setAttribute("key", key);
        }
    }

    /**
     * retrieves string/string key-value pairs from a Map IXml as generated by addMapToXml
     * 
     * @param mapParent - parent node (generally "properties") to walk through
     * @return - HashMap containing key=value string pairs
     */
    public static Map getMapFromXml(IXml mapParent) {
        // Null gives null, and no children gives an empty map. Every child element is read
        // whatever its name, and a repeated key keeps the last value.
        if (mapParent == null)
            return null;
        Map m = new HashMap();
        IXml child = mapParent.getFirstChildElement();
        while (child != null) {
            String key = child.getAttribute("key");
            String value = child.getText();
            m.put(key, value);

            child = child.getNextSiblingElement();
        }
        return m;
    }
}
