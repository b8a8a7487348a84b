package com.valvatia.designer.core.util;

import static org.junit.Assert.assertEquals;

import com.valvatia.designer.core.EquinoxRun;

import org.junit.Test;

public class ResourceUpdaterTest {

	/**
	 * A file written on disk into a workspace project is part of the workspace once refreshed.
	 */
	@Test
	public void testRefreshesWorkspaceFile() throws Exception {
		EquinoxRun run = EquinoxRun.standard();
		assertEquals("false", run.printed("host", "workspace file before refresh"));
		assertEquals("true", run.printed("host", "workspace file after refresh"));
	}
}
