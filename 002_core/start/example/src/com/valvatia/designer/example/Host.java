package com.valvatia.designer.example;

import com.valvatia.designer.core.DesignerCorePlugin;
import com.valvatia.designer.core.ICoreEclipseConstants;
import com.valvatia.designer.core.launching.IModelLaunchConfigurationConstants;
import com.valvatia.designer.core.util.LicenseHelper;
import com.valvatia.designer.core.util.ResourceUpdater;
import com.valvatia.designer.core.util.TemplateFinder;
import com.valvatia.util.DynamicClassLoader;

import java.io.FileWriter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The host's part of the start: what the designer's UI does in Eclipse, done once when Equinox
 * starts. It opens the core plug-in, lets the engine load a class of this plug-in through the
 * class loader providers, refreshes a file written into a workspace project, logs an entry and
 * runs a Model launch configuration, whose browser is browser.sh.
 */
public class Host implements BundleActivator {

	public void start(BundleContext context) throws Exception {
		// the first use of a class of the plug-in starts it
		DesignerCorePlugin core = DesignerCorePlugin.getDefault();
		print("root directory", System.getProperty("valvatia.rootDirectory"));
		print("trial ID", LicenseHelper.getInstallTimestamp());
		print("logs folder", System.getProperty("valvatia.designer.logging.directory"));
		print("override properties", String.valueOf(DesignerCorePlugin.getOverridenProperties()));
		print("template", TemplateFinder.getLatestTemplatePath(ICoreEclipseConstants.WEBAPP_TEMPLATE_ID));

		Class engineLoaded = DynamicClassLoader.loadClass(ModelStatusHandler.class.getName());
		print("engine class", engineLoaded.getName() + (engineLoaded == ModelStatusHandler.class ? " of this plug-in" : " of another loader"));

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Example");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFile file = project.getFile("index.html");
		if (file.exists()) {
			file.delete(true, null);
		}
		FileWriter writer = new FileWriter(file.getLocation().toFile());
		writer.write("<html><body>Example</body></html>\n");
		writer.close();
		print("workspace file before refresh", String.valueOf(file.exists()));
		ResourceUpdater.updateResource(file.getLocation().toOSString());
		print("workspace file after refresh", String.valueOf(file.exists()));

		core.log(IStatus.WARNING, "Designer log entry of the host example", null);

		ILaunchConfigurationWorkingCopy model = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(IModelLaunchConfigurationConstants.ID_WEBAPP_MODEL)
				.newInstance(null, "Preview");
		model.setAttribute(IModelLaunchConfigurationConstants.ATTR_USE_DEFAULT, "true");
		model.setAttribute(IModelLaunchConfigurationConstants.ATTR_BROWSER_COMMAND,
				FileLocator.toFileURL(context.getBundle().getEntry("browser.sh")).getPath());
		ILaunch launch = model.launch(ILaunchManager.RUN_MODE, null);
		IProcess[] browser = launch.getProcesses();
		for (int i = 0; i < browser.length; i++) {
			// the browser ends once it has fetched the page
			for (int wait = 0; wait < 300 && !browser[i].isTerminated(); wait++) {
				Thread.sleep(100);
			}
			System.out.print(browser[i].getStreamsProxy().getOutputStreamMonitor().getContents());
		}
	}

	public void stop(BundleContext context) throws Exception {
	}

	private static void print(String name, String value) {
		System.out.println("host: " + name + ": " + value);
	}
}
