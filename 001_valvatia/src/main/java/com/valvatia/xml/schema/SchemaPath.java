/*
 * Holds a named schema reference of one of the accepted kinds, checked once at construction and
 * exposed through getters and an XML form.
 */
package com.valvatia.xml.schema;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.util.Locale;

public class SchemaPath {
    private String name;
    private int schemaRefType;
    public static int SCHEMA_REF_TYPE_URI = 1;

    public static int SCHEMA_REF_TYPE_VARIABLE = 2;

    public static int SCHEMA_REF_TYPE_SOURCE = 3;
    private String schemaPath;
    private static final String[] types = { "?", "uri", "variable", "source" };

    public SchemaPath(String name, int type, String path) {
        this.name = null;
        schemaRefType = -1;
        schemaPath = null;
        if (name == null || name.equals("")) {
            throw new RuntimeException(Messages.getString("SchemaPath.5"));
        }
        if (type != SCHEMA_REF_TYPE_URI && type != SCHEMA_REF_TYPE_VARIABLE &&
            type != SCHEMA_REF_TYPE_SOURCE && type != 99) {
            throw new RuntimeException(Messages.getString("SchemaPath.6"));
        }
        if (path == null || path.equals("")) {
            throw new RuntimeException(Messages.getString("SchemaPath.8"));
        }
        if (type == SCHEMA_REF_TYPE_URI) {
            String lc = path.toLowerCase(Locale.ROOT);
            if (!lc.startsWith("file://") && !lc.startsWith("http://") &&
                !lc.startsWith("https://")) {
                path = fixRelativeURI(path);
            }
        }
        this.name = name;
        schemaRefType = type;
        schemaPath = path;
    }

    public int getType() {
        return schemaRefType;
    }

    public String getPath() {
        return schemaPath;
    }

    public String getName() {
        return name;
    }

    public IXml toXml() {
        IXml xml = XmlUtil.create("SchemaPath");
        xml.addChildWithText("name", name);
        // Maps the type code to its label: 1 gives "uri" and 3 gives "source", while 99 is past
        // the array end and falls back to "?".
        xml.addChildWithText("type", types[schemaRefType < types.length ? schemaRefType : 0]);
        xml.addChildWithText("path", schemaPath.toString());
        return xml;
    }

    private String fixRelativeURI(String uri) {
        String baseHTMLPath = BSConfig.getHtmlRootDir();
        baseHTMLPath = baseHTMLPath.replace(File.separatorChar, '/');
        if (!uri.startsWith("/")) {
            uri = "/" + uri;
        }
        return StringUtil.strcat("file://", baseHTMLPath, uri);
    }

    public String toString() {
        return toXml().toString();
    }
}
