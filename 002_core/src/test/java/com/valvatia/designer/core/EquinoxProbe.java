/*
 * Prints "probe: name: value" lines to standard output, which EquinoxRun.printed reads back. It
 * prints the URL that MultiplePluginClassLoader gives for order.txt and the outcome of launching a
 * Model configuration with a blank redirect JSP. It then sets a preference that only the plug-in's
 * shutdown writes to disk. The nested providers return loaders that throw, find nothing, or answer
 * a fixed URL, so the tests can see which one the combined loader reaches first; they expect
 * file:/first.
 */
package com.valvatia.designer.core;

import com.valvatia.designer.core.extensions.IDynamicClassLoaderProvider;
import com.valvatia.designer.core.launching.IModelLaunchConfigurationConstants;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The tests' own bundle in the Equinox run (target/test-classes, see src/test/resources): started
 * after the host example, it prints what the tests check beyond the example's jobs.
 */
public class EquinoxProbe implements BundleActivator {

	public void start(BundleContext context) throws Exception {
		// String.valueOf prints "null" when no provider's loader answers.
		print("order", String.valueOf(new MultiplePluginClassLoader().getResource("order.txt")));

		ILaunchConfigurationWorkingCopy model = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(IModelLaunchConfigurationConstants.ID_WEBAPP_MODEL)
				.newInstance(null, "Blank redirect");
		// A single space, not an empty string, so the launch must treat whitespace-only as blank
		// for the test to see ERR_MISSING_REDIRECT_URL.
		model.setAttribute(IModelLaunchConfigurationConstants.ATTR_REDIRECT_JSP, " ");
		try {
			model.launch(ILaunchManager.RUN_MODE, null);
			print("blank redirect", "launched");
		} catch (CoreException e) {
			// The status code is what the test compares with ERR_MISSING_REDIRECT_URL; "launched"
			// appears only when no CoreException is thrown.
			print("blank redirect", String.valueOf(e.getStatus().getCode()));
		}

		// saved only by the plug-in's shutdown
		DesignerCorePlugin.getDefault().getPluginPreferences().setValue("probe.shutdown", "saved");
	}

	public void stop(BundleContext context) throws Exception {
	}

	private static void print(String name, String value) {
		System.out.println("probe: " + name + ": " + value);
	}

	/**
	 * The parent is null, so nothing is delegated to the application loader. It returns the URL
	 * only for order.txt, and null for any other name or for a malformed URL.
	 */
	private static ClassLoader answering(final String url) {
		return new ClassLoader(null) {
			public URL getResource(String name) {
				try {
					return name.equals("order.txt") ? new URL(url) : null;
				} catch (MalformedURLException e) {
					return null;
				}
			}
		};
	}

	/**
	 * Throws on every resource lookup, so the combined loader has to pass over it.
	 */
	public static class Throwing implements IDynamicClassLoaderProvider {
		public ClassLoader getClassLoader() {
			return new ClassLoader(null) {
				public URL getResource(String name) {
					throw new IllegalStateException(name);
				}
			};
		}
	}

	/**
	 * With a null parent and no overrides, a lookup reaches only the bootstrap loader and its own
	 * empty findResource, so order.txt is not found.
	 */
	public static class Empty implements IDynamicClassLoaderProvider {
		public ClassLoader getClassLoader() {
			return new ClassLoader(null) {
			};
		}
	}

	public static class First implements IDynamicClassLoaderProvider {
		public ClassLoader getClassLoader() {
			return answering("file:/first");
		}
	}

	public static class Second implements IDynamicClassLoaderProvider {
		public ClassLoader getClassLoader() {
			return answering("file:/second");
		}
	}
}
