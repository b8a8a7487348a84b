package com.valvatia.designer.core.launching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvatia.designer.core.EquinoxRun;

import java.util.Collections;

import org.junit.Test;

public class ModelLaunchConfigurationDelegateTest {

	/**
	 * A Model launch in run mode opens the preview of the current model on the project's web
	 * application, both named by the example's status handlers, in the example's browser.
	 */
	@Test
	public void testRunOpensPreview() throws Exception {
		EquinoxRun run = EquinoxRun.standard();
		String server = "localhost:" + run.port + "/valvatia/";
		assertEquals(Collections.singletonList("/valvatia/factory/designer/preview_webapp.jsp?redirectTo=http://"
				+ server + "webengine/examples/HelloWorld"), run.requests);
		assertTrue(run.output.indexOf("browser: HTTP 200") >= 0);
	}

	/**
	 * A blank redirect JSP aborts the launch with its code.
	 */
	@Test
	public void testBlankRedirectAborts() throws Exception {
		assertEquals(String.valueOf(IModelLaunchConfigurationConstants.ERR_MISSING_REDIRECT_URL),
				EquinoxRun.standard().printed("probe", "blank redirect"));
	}
}
