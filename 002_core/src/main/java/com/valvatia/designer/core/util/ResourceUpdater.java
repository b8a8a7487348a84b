package com.valvatia.designer.core.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Static helper that brings the workspace in sync after a file is changed directly on disk.
 */
public class ResourceUpdater {
    /**
     * Refreshes the workspace file at the given file system location.
     * 
     * @param path -
     *            The path of the file
     */
    public static void updateResource(String path) {
        	try {
        	    Path p = new Path(path);
                // Returns null for locations outside the workspace, and those paths are skipped.
                IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(p);
                if (file != null) {
                    // force refresh of the modified resource
                    file.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
                }
            } catch (Exception ex) {
                // nothing we can do if we cannot refresh the file
            }
	}
}
