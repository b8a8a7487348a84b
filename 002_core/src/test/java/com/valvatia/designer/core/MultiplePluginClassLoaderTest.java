package com.valvatia.designer.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MultiplePluginClassLoaderTest {

	/**
	 * The engine (ServiceClassLoader) loads a class of the host example through the providers; the
	 * example's provider gives no loader, so its declaring plug-in's loader stands for it.
	 */
	@Test
	public void testEngineLoadsThroughProviders() throws Exception {
		assertEquals("com.valvatia.designer.example.ModelStatusHandler of this plug-in",
				EquinoxRun.standard().printed("host", "engine class"));
	}

	/**
	 * Providers are asked in registry order, passing over a loader that throws and one that has
	 * nothing: the first that answers wins.
	 */
	@Test
	public void testProvidersInRegistryOrder() throws Exception {
		assertEquals("file:/first", EquinoxRun.standard().printed("probe", "order"));
	}
}
