package com.valvatia.builders.webapp.methods;

/**
 * Objects implementing DateFormatClient advertise that they can be configured to use
 * a special format for their date formatting.
 */
public interface DateFormatClient
{
	/**
	 * Sets the special date format pattern this object uses.
	 */
	public void setDateFormatPattern(String datePattern);
	public String getDateFormatPattern();
}
