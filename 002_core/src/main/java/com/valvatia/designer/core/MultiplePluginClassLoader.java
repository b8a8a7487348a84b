/*
 * Supplies the delegate loaders by reading the core plugin's DynamicClassLoaderProvider extension
 * point. Each provider element's class is instantiated, and the loader it returns is used; when it
 * returns null, the class loader of the plugin that declared the extension is used instead. The
 * inherited lookups then try these loaders in extension order, and in element order within each
 * extension.
 */
package com.valvatia.designer.core;

import com.valvatia.designer.core.extensions.IDynamicClassLoaderProvider;

import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPluginRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

public class MultiplePluginClassLoader extends AbstractMultipleTargetClassLoader{
    private static final String EXTENSION_POINT_ID = "DynamicClassLoaderProvider";
    private static final String EXTENSION_TAG = "provider";
    private static final String EXTENSION_TAG_ACTION_ATTRIB = "class";

    /**
     * Builds a new list on every call, so providers are created again for each getResource,
     * getResourceAsStream or loadClass lookup.
     */
    public Iterator getClassLoaders() {
        LinkedList loaders = new LinkedList();
        
        // get the current registry
        IPluginRegistry pluginRegistry = Platform.getPluginRegistry();

        // get the class loader provider extension point of the Valvatia Designer
        IExtensionPoint point = 
        	pluginRegistry.getExtensionPoint(
        		ICoreEclipseConstants.PLUGIN_ID, EXTENSION_POINT_ID);
        // Without the extension point the list stays empty, and every inherited lookup misses.
        if (point != null) {
        	// get the extensions that have the DynamicClassLoaderProvider as part of the point
            IExtension[] extensions = point.getExtensions();
        	for (int i = 0; i < extensions.length; i++) {
				IExtension currentExtension = extensions[i];
        		
        		// get the configuration elements of each extension
        		IConfigurationElement[] tags = currentExtension.getConfigurationElements();
        		
        		for (int j = 0; j < tags.length; j++) {
					IConfigurationElement currentTag = tags[j];
        			// Elements with any other name are ignored.
        			if (currentTag.getName().equals(EXTENSION_TAG)) {
						IDynamicClassLoaderProvider provider = null;
                        try {
                            provider = (IDynamicClassLoaderProvider)currentTag.createExecutableExtension(EXTENSION_TAG_ACTION_ATTRIB);
						} catch (CoreException ce) {
		                	// log an exception
                            DesignerCorePlugin.getDefault().log(IStatus.ERROR,
                                    Messages.getString("MultiplePluginClassLoader.Unable_to_load_dynamic_class_loader_provider"), ce); //$NON-NLS-1$
		                	// A provider that cannot be created is logged and skipped, and the
		                	// remaining elements are still scanned.
		                	continue;
                        }
                        if(provider != null) {
                            ClassLoader loader = provider.getClassLoader();
                            if(loader == null) {
                                // fall back to the class loader of the declaring plugin
								loader = pluginRegistry.getPluginDescriptor(currentTag.getDeclaringExtension().getNamespaceIdentifier()).getPluginClassLoader();
                            }
                            // Only non-null loaders are added, so the inherited loops never call a
                            // method on a null loader.
                            if(loader != null) {
                                loaders.add(loader);
                            }
                        }
        			}
        		} 
        	}
        }
        // The list is not kept, so a provider added or removed in the registry shows up at the
        // next lookup.
        return loaders.iterator();
    }
}
