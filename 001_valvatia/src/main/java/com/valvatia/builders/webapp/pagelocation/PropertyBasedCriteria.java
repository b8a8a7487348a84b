/*
 * Matches pages by one property: on presence alone when value is null, otherwise by a
 * case-insensitive comparison of the property's toString with value.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;

public class PropertyBasedCriteria extends Criteria {
    public PropertyBasedCriteria(String property, String value) {
        this.property = property;
        this.value = value;
    }

    public boolean test(Page page) {
        boolean result = false;
        Object propObj = page.getProperty(property);
        if (propObj != null) {
            if (value == null) {
                result = true;  // property exists
            } else {
                String prop = propObj.toString();
                result = value.equalsIgnoreCase(prop);
            }
        }
        return result;
    }

    /**
     * Prints the parser's own syntax: "p Exists", a bare "p" when the value is true in any case,
     * or "p = v"; ("secure", "TRUE") prints "secure".
     */
    public String toString() {
        String result;
        if (value == null) {
            result = StringUtil.strcat(property, " Exists"); //$NON-NLS-1$
        } else if (value.equalsIgnoreCase("true")) { //$NON-NLS-1$
            result = property;
        } else {
            result = StringUtil.strcat(property, " = ", value); //$NON-NLS-1$
        }
        return result;
    }

    private String property;
    private String value;
}
