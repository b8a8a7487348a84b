/*
 * Declares what a widget offers: named arguments, getting and setting its data as a string, a
 * default size, and adding, removing and listing event listeners.
 */
package com.valvatia.editor.uitools.widgets;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.EventListener;

/**
 * Base interface used by DATA_ITEM-specific widgets.
 */
public interface Widget
{
    public void setArgument(String name, Object value);
    public String getStringData();
    public void setStringData(String string);
    public Dimension getDefaultSize();
    public void addActionListener(ActionListener al);
    public void removeActionListener(ActionListener al);
	public EventListener[] getListeners(Class listenerType);
}
