/*
 * Renders an IXml tree as indented XML text by walking it recursively. Output builds up in the
 * instance's sb buffer, and the current indentation lives in indent, both shared by every call, so
 * toString clears sb and starts again from the root. An element with no children and text under
 * 5000 characters goes on one line. Otherwise its text and children go on their own lines, each
 * level three spaces deeper.
 */
package com.valvatia.util;

import com.valvatia.services.base.TaggedData;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormattedXml {
    
    private IXml _xml;

    public FormattedXml(IXml xml){
        _xml = xml;
    }

    public FormattedXml(IXml xml, String eol){
        this(xml);
        this.eol = eol;
    }

    /**
     * A parse failure is only printed. _xml still points at the TaggedData, so later formatting
     * uses whatever it holds.
     */
    public FormattedXml(String data){
        TaggedData td = new TaggedData();
        _xml = td;
        try {
            td.setFromString(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private StringBuffer sb = new StringBuffer();
    private StringBuffer indent = new StringBuffer();
    private static final String indentObject = "   "; //$NON-NLS-1$
    private static final int singleLineLength = 5000;
    private static final boolean useSingleLinesWhenPossible = true;
    private String eol = "\n"; //$NON-NLS-1$

    public String toString(){
        if (sb.length() > 0) sb.setLength(0);
        formatXml(_xml);
        return sb.toString();
    }

    // This routine uses recursion to format XML.
    //  Load it up with any kind of object that implements IXml.
    public void formatXml(IXml xml) {

        if (xml == null) return;

        // getChildren and getText must not return null, since their size and length are read
        // without checks. Only attributes may be null.
        Map attributes = xml.getAttributes();
        List subelements = xml.getChildren();
        String text = xml.getText();

        // no attributes, no children and no text
        if (attributes == null && subelements.size() < 1 && text.length() < 1){
            sb.append(indent + "<" + xml.getName() + " />" + eol);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // attributes only
        } else if (subelements.size() < 1 && text.length() < 1){
            // A non-null but empty attribute map also lands here and prints the same self-closing
            // tag as the first branch.
            sb.append(indent + "<" + xml.getName()); //$NON-NLS-1$
            addAttribs(attributes);
            sb.append(" />" + eol);  //$NON-NLS-1$

        // text or children
        } else {
            sb.append(indent + "<" + xml.getName()); //$NON-NLS-1$
            addAttribs(attributes);

            // &, <, > and " are escaped, here and in attribute values.
            text = encodeText(text);

            // The length test uses the escaped text, so each "<" counts as four characters toward
            // the 5000 limit.
            if (!useSingleLinesWhenPossible || text.length() >= singleLineLength || subelements.size() >= 1) {
                sb.append(">" + eol);  //$NON-NLS-1$
                indent();

                if (text.length() > 0){
                    sb.append(indent + text.trim() + eol);
                }

                for (Iterator i = subelements.iterator(); i.hasNext();){
                    formatXml((IXml)i.next());
                }

                unindent();
                // After unindent, this puts the closing tag at the same depth as its opening tag.
                sb.append(indent);
            } else {
                sb.append(">" + text.trim()); //$NON-NLS-1$
            }

            sb.append("</" + xml.getName() + ">" + eol);  //$NON-NLS-1$ //$NON-NLS-2$

        }
    }

    private void indent(){
        indent.append(indentObject);
    }
    private void unindent(){
        // Removing from the front works because indent holds only spaces, so depth 2 (six spaces)
        // drops to three spaces either way.
        indent.delete(0, indentObject.length());
    }

    private void addAttribs(Map attributes){
        if (attributes == null) return;
        Set keys = attributes.keySet();

        for (Iterator i = keys.iterator(); i.hasNext();){
            String key = (String)i.next();
            // Null keys are skipped. A null value makes encodeText return null, which the string
            // concatenation prints as the text null.
            if (key == null) continue;
            String value = (String)attributes.get(key);
            sb.append(" " + key + "=\"" + encodeText(value) + "\"");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    public static void main(String[] args) {
        if (args.length != 0){
            System.err.println("Usage: FormatXml < input > output"); //$NON-NLS-1$
            System.exit(1);
        }

        try {
            TaggedData td = new TaggedData();
            td.setFromInputStream(System.in);
            System.out.println(new FormattedXml(td).toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String encodeText(String s){
        if (s == null) return null;
        // Strings with none of the four special characters are returned unchanged. Otherwise "a<b"
        // becomes "a&lt;b".
        if (s.indexOf('<') < 0 && s.indexOf('>') < 0 && s.indexOf('&') < 0 && s.indexOf('"') < 0) return s;

        StringBuffer sb = new StringBuffer();
        char [] chars = s.toCharArray();
        for (int i=0; i<chars.length; i++){
            char c = chars[i];
            switch (c){
                case '<':
                    sb.append("&lt;");  //$NON-NLS-1$
                    break;
                case '>':
                    sb.append("&gt;");  //$NON-NLS-1$
                    break;
                case '&':
                    sb.append("&amp;");  //$NON-NLS-1$
                    break;
                case '"':
                    sb.append("&quot;");  //$NON-NLS-1$
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
