/*
 * Test control handler that appends the "ControlData" XML input as a child of each handled
 * control, then prints a message and the page contents.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

public class TestWebAppControlBuilder extends BaseWebAppControlBuilder
{
	public void handleControl(Page page, IXml control)
	{
		control.addChildElement(getBuilderInputs().getXml("ControlData", null));
		System.out.println(Messages.getString("TestWebAppControlBuilder.1") + page.getContents()); //$NON-NLS-1$
	}
}
