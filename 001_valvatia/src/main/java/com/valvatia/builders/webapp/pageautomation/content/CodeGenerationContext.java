package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.Map;

/**
 * encapsulation of the context in which code is generated in Builders
 */
public abstract class CodeGenerationContext {
    public static final String GENERATIONMODE_PAGE = "Page";
    public static final String GENERATIONMODE_INITIALVALUE = "InitialValue";

    private String generationMode;

    /**
     * Never null after construction, but setBuffer may replace it with any value, null included.
     */
    private StringBuffer buffer;

    private boolean designTime;

    private IXml formNode;

    private WebApp webApp;

    /**
     * what context of generation we're in.
     * 
     * If "Page", then we're just generating the context for the page itself. If
     * "InitialValue", this context is for some variable or method that will set
     * the initial value for something at runtime, but not otherwise.
     * 
     * @see #GENERATIONMODE_PAGE
     * @see #GENERATIONMODE_INITIALVALUE
     */
    public String getGenerationMode() {
        return generationMode;
    }

    public void setGenerationMode(String mode) {
        this.generationMode = mode;
    }

    public StringBuffer getBuffer() {
        return buffer;
    }

    /**
     * set the buffer we use.
     * 
     * The row counter and others mess around with swapping buffer out in some
     * places.
     */
    public void setBuffer(StringBuffer newBuffer) {
        buffer = newBuffer;
    }

    public boolean isDesignTime() {
        return designTime;
    }

    public IXml getFormNode() {
        return formNode;
    }

    public WebApp getWebApp() {
        return webApp;
    }

    /**
     * A null buffer is swapped for a fresh empty one, so a new context can be appended to at once.
     */
    public CodeGenerationContext(String generationMode, StringBuffer buffer,
            boolean isDesignTime, WebApp webApp) {
        if (buffer == null) {
            buffer = new StringBuffer();
        }

        this.generationMode = generationMode;
        this.buffer = buffer;
        this.designTime = isDesignTime;
        this.webApp = webApp;
    }

    public abstract boolean shouldGenerateCode(Container container);

    public abstract boolean shouldGenerateCode(Leaf leaf);

    /**
     * Free-form properties shared through this context. An absent key and a key stored with null
     * both read back as null.
     */
    private Map map = new HashMap();
    public void putProperty(String key, Object value) {
        map.put(key, value);
    }
    public Object getProperty(String key) {
        return map.get(key);
    }

    /**
     * at design time, indent each line of the code by two spaces, keeping
     * a trailing newline unindented
     */
	public String indent(String code) {
		// Outside design time the code is returned unchanged. Example at design time: "a\nb\n"
		// becomes "a\n  b\n  ", then is trimmed to "a\n  b\n".
		if(designTime) {
			boolean trimEnd = code.endsWith("\n"); // NOI18N
			code = StringUtil.replace(code, "\n", "\n  "); // NOI18N
			if(trimEnd) {
				// Drops the two spaces added after the final newline.
				code = code.substring(0, code.length() - 2);
			}
		}
		return code;
	}	

}
