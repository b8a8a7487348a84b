/*
 * Renders one HTML checkbox input as a string, paired with a separate form element, named by name,
 * that carries the submitted value. Setters fill the label, the values and extra attributes,
 * either one at a time or through setExtraData. getCheckBox reads them all when called and emits
 * the tag, an onclick script that copies the checked or unchecked value into that element, and the
 * initial checked flag.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CheckBoxButtonMethods {
	/**
	 * Used unprefixed as the value-carrying element's name in the onclick script, and with a cb_
	 * prefix as the checkbox's own name.
	 */
	protected String name = "";
    protected String defaultValue = null;
    protected String checkedValue = null;
    protected String uncheckedValue = null;
    protected String text = null;
    protected String disabledValue = null;

    protected Map additionalAttributes = new HashMap();
    protected List excludedAttrubutes = new ArrayList();

    /**
     * A non-String argument, null included, is ignored and the previous value stays; the other
     * Object setters follow the same rule.
     */
    public void setName(Object name) {
        if (name instanceof String) {
            this.name = (String)name;
        }
    }
    
    public String getName() {
        return name;
    }

	public void setDefaultValue(Object defaultValue) {
        if (defaultValue instanceof String) {
            this.defaultValue = (String)defaultValue;
        }
    }
    
    public String getDefaultValue() {
		return defaultValue;
	}
    
    public void setCheckedValue(Object checkedValue) {
        if (checkedValue instanceof String) {
            this.checkedValue = (String)checkedValue;
        }
    }
    
    public String getCheckedValue() {
		return checkedValue;
	}
	
	public void setUncheckedValue(Object uncheckedValue) {
        if (uncheckedValue instanceof String) {
            this.uncheckedValue = (String)uncheckedValue;
        }
    }
    
    public String getUncheckedValue() {
		return uncheckedValue;
	}

    public void setText(Object text) {
        if (text instanceof String) {
            this.text = (String)text;
        }
    }
    
    public String getText() {
    	return text;
    }
    
    // Comma separated: checked value, unchecked value, text
    public void setExtraData(String extraData) {
        if (extraData == null || extraData.length() == 0) return;
        StringTokenizer tokens = new StringTokenizer(extraData, ",");
        if (tokens.hasMoreTokens()) {
            setCheckedValue(tokens.nextToken());
        }
        if (tokens.hasMoreTokens()) {
            setUncheckedValue(tokens.nextToken());
        }
        if (tokens.hasMoreTokens()) {
            setText(tokens.nextToken());
        }
    }
    
	public String getDisabledValue() {
		return disabledValue;
	}

	public void setDisabledValue(String disabledValue) {
		this.disabledValue = disabledValue;
	}
	
	public void setAdditionalAttributes(Map additionalAttributes) {
        // A null map becomes the shared immutable empty map, so no extra attributes are written.
        this.additionalAttributes = (additionalAttributes != null) ? additionalAttributes : Collections.EMPTY_MAP;
    }

    public List getExcludedAttrubutes() {
        return excludedAttrubutes;
    }

    public void setExcludedAttrubutes(List excludedAttrubutes) {
        this.excludedAttrubutes = (excludedAttrubutes != null) ? excludedAttrubutes : Collections.EMPTY_LIST;
    }
    
    public String getCheckBox() {
        StringBuffer szInput = new StringBuffer("<INPUT ");
        // type
        szInput.append("type=\"checkbox\" ");
        // name
        szInput.append(new StringBuffer().append("name=\"cb_").append(name).append("\" ").toString());
        // add additional attributes
        Iterator i = additionalAttributes.keySet().iterator();
        while (i.hasNext()) {
            // Keys and values are cast to String, so any other type throws ClassCastException;
            // names in the excluded list are skipped, and output order follows the map's iteration
            // order.
            String attrName = (String)i.next();
            String attrValue = (String)additionalAttributes.get(attrName);
            if (!excludedAttrubutes.contains(attrName)) {
                szInput.append(attrName).append("= \"").append(attrValue).append("\" ");
            }
        }
		// Any non-empty value other than "false" (in any case) is written through verbatim, e.g.
		// "disabled" or "true".
		if (!StringUtil.isEmpty(disabledValue) && !disabledValue.equalsIgnoreCase("false")) {
			szInput.append("disabled=\"").append(disabledValue).append("\" ");
		}
        // onclick
        StringBuffer onclick = new StringBuffer(new StringBuffer().append("var _el = this.form.elements['").append(name).append("']; if (this.checked) ").toString());
        onclick.append("_el.value='");
        if (checkedValue != null) {
            onclick.append(checkedValue);
        } else {
            onclick.append("true");
        }
        onclick.append("';");
        onclick.append("else _el.value='");
        if (uncheckedValue != null) {
            onclick.append(uncheckedValue);
        } else {
            onclick.append("false");
        }
        onclick.append("'; if (_el.onchange) _el.onchange()");
        szInput.append(new StringBuffer().append("onclick=\"").append(onclick).append("\" ").toString());
        // is defaultValue set?
        String checked = "false";
        // With a checked value, the box starts checked only when defaultValue equals it exactly,
        // e.g. checked "Y" and default "Y"; without one, a default of "true" in any case checks
        // it.
        if (checkedValue != null) {
            if (defaultValue != null) {
                if  (checkedValue.equals(defaultValue)) {
                    checked = "true";
                }
            }
        } else if (defaultValue != null && defaultValue.equalsIgnoreCase("true")) {
            checked = "true";
        }
        if ("true".equals(checked)) {
            szInput.append(" checked ");
        }
        szInput.append("/>");
        // The label follows the tag after a non-breaking space and is not escaped.
        if (text != null && text.length() > 0) {
        	szInput.append(new StringBuffer().append("&nbsp;").append(text).toString());
        }
        return szInput.toString();
    }

}
