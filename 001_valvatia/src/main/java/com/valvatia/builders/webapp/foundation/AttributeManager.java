package com.valvatia.builders.webapp.foundation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

/**
 * Static helpers only; the class holds no state.
 */
public class AttributeManager {

	public static final String PREPEND_NEW = "PrependNew";	
	public static final String APPEND_NEW = "AppendNew";	
	public static final String REPLACE = "Replace";	
	public static final String SKIP = "Skip";	
	
	public static final String IGNORE = "Ignore";	
	public static final String REMOVE = "Remove";	
	public static final String USE_NAME = "UseName";	
	public static final String USE_EMPTY_STRING = "UseEmptyString";	
	
	/**
	 * Utility for setting XML attributes in a consistent manner, using rules for combining a new attribute setting with the existing attribute value.
	 */
	public static void setAttribute(
		IXml element,
		String attrName,
		String attrValue,
		String sep,
		String handleExisting) {
			
		// Defaults handleNull to IGNORE, so a null or empty value leaves the element untouched.
		setAttribute(element, attrName, attrValue, sep, handleExisting, IGNORE);

		}



	/**
	 * This is the full implementation of setAttribute, with handling for missing values and for combining new and existing values.
	 * 
	 * The handleExisting parameter controls the handling of any pre-existing value.
	 * Replace: clobber the existing value with the passed value. This is essentially the same behavior as a direct call to the setAttribute method of the element.
	 * Skip: if there is a prior value, use it instead of the passed value.
	 * PrependNew: Put the new attribute value first, then the separator, then the prior value.
	 * AppendNew: Put the prior value first, then the separator, then the attr value governing the call.
	 * 
	 * The handleNull parameter controls behavior when the value of the attribute is not specified:
	 * Ignore: Do nothing.
	 * Remove: Remove an existing attribute that does not get set.
	 * UseName: Use the attribute name as the value.
	 * UseEmptyString: Use the empty string as the value.
	 * 
	 */
	public static void setAttribute(
		IXml element,
		String attrName,
		String attrValue,
		String sep,
		String handleExisting,
		String handleNull) {
			
			// A null or empty name is a no-op under every mode, including Remove.
			if (attrName == null) return;
			if (attrName.length() == 0) return;
//	 If the attribute name is non null, the null value handling is done.
			if (attrValue == null || attrValue.length() == 0) {
				// A null handleNull acts like Ignore, and an unknown value also returns without
				// change.
				if (handleNull == null || handleNull.equals(IGNORE)) {
					return;
				} else
				if (handleNull.equals(REMOVE)) {
					element.removeAttribute(attrName);
					return;
				} else
				if (handleNull.equals(USE_NAME)) {
					attrValue = attrName;
				} else
				if (handleNull.equals(USE_EMPTY_STRING)) {
					attrValue = "";
				} else {
					return;
				}
			}
			
			if (sep == null) sep = "";
			String prevValue = element.getAttribute(attrName);
			// Merging happens only over a non-empty prior value; otherwise the new value is
			// written as it is. Replace, or a null or unknown handleExisting, falls through and
			// overwrites.
			if (prevValue != null && prevValue.length() > 0) {
				if (PREPEND_NEW.equals(handleExisting)) {
					// new is first, then the old
					attrValue = StringUtil.strcat(attrValue, sep, prevValue);
				} else
				if (APPEND_NEW.equals(handleExisting)) {
					// old is first
					attrValue = StringUtil.strcat(prevValue, sep, attrValue);
				} else
				if (SKIP.equals(handleExisting)) {
					// just use the old
					attrValue = prevValue;	
				}
			}
			// Reached on every path that gets past the checks above, so Skip still writes the
			// prior value back unchanged.
			element.setAttribute(attrName, attrValue);
		}
}
