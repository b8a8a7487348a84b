/*
 * Lets a widget exchange its value as an object, not only as a string.
 */
package com.valvatia.editor.uitools.widgets;

public interface NonStringWidget extends Widget
{
	public Object getValue();
	public void setValue(Object value);
}
