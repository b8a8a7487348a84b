/*
 * Finds the template.properties file whose id matches a requested template id and whose version is
 * highest, and gives the directory that holds it. The search root comes from the
 * valvatia.featureSets preference or, when that is empty, from a FeatureSets folder resolved from
 * the plugin install location. FileDirectoryScanner supplies the candidate files and Version
 * orders them.
 */
package com.valvatia.designer.core.util;

import com.valvatia.designer.core.DesignerCorePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Finds a template dir based on its id.
 *
 */
public class TemplateFinder {
    public static final String TEMPLATE_FILENAME = "template.properties"; //$NON-NLS-1$
    /**
     * Added to the install URL to reach a FeatureSets folder three levels above it.
     */
    public static final String RELATIVE_TEMPLATE_FOLDER =
        ".." + File.separator + ".." + File.separator + ".." + File.separator + "FeatureSets" + File.separator; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final String FEATURE_SET_PROPERTY = "valvatia.featureSets"; //$NON-NLS-1$
    public static final String PROP_ID = "id"; //$NON-NLS-1$
    public static final String PROP_VERSION = "version"; //$NON-NLS-1$
    public static final String PROP_NAME = "name"; //$NON-NLS-1$   
    public static final String PROP_DESC = "description"; //$NON-NLS-1$

    /**
     * No need for this ctor, static methods only
     */
    private TemplateFinder() {
        super();
    }
    
    /**
     * Gets the latestTemplatePath attribute of the TemplateFinder class
     * 
     * @param ID
     *            the template id
     * @return The latestTemplatePath value
     */
    public static String getLatestTemplatePath(String ID) {
       
        File templatefile = getLatestTemplateProperties(ID);
        
        String templatedirpath=null;
        // Null when no matching template was found or the search root could not be found.
        if(templatefile!=null)
        {
        	templatedirpath=templatefile.getParentFile().getAbsolutePath();	
        }
        return templatedirpath;
    }
  
    public static File getLatestTemplateProperties(String ID)
    {
        String source = ""; //$NON-NLS-1$

        try {
        	// A non-empty valvatia.featureSets preference overrides the default location.
        	source = DesignerCorePlugin.getDefault().getPluginPreferences().getString(FEATURE_SET_PROPERTY);

			if (source == null || source.length() == 0) {
				
				URL installURL = DesignerCorePlugin.getDefault().getDescriptor().getInstallURL();
				URL fileURL    = Platform.resolve(new URL(installURL, RELATIVE_TEMPLATE_FOLDER));
			 	source         = fileURL.getPath();
			}
        } catch (Exception e) {
            // Any failure while reading the preference or resolving the install URL ends the
            // lookup with null.
            DesignerCorePlugin.getDefault().log(IStatus.ERROR,
                    Messages.getString("TemplateFinder.Error_getting_the_template_directory"), e); //$NON-NLS-1$
            return null;
        }
        
        // With depth 1 and includeParent false, only template.properties files sitting directly
        // inside the immediate subdirectories of source are returned.
        File[] templatepropfiles=FileDirectoryScanner.search(TemplateFinder.TEMPLATE_FILENAME,source,1,false);

        Version maxversion = new Version();
        File templatefile = null;
        for (int i = 0; i < templatepropfiles.length; i++) {
            // each template file gets its own Properties instance
            Properties templateprops = new Properties();
            // A file that cannot be read leaves templateprops empty, so its id is null and it is
            // skipped.
            try {
                InputStream istream = new FileInputStream(templatepropfiles[i]);
                try {
                    templateprops.load(istream);
                } finally {
                    istream.close();
                }
            } catch (Exception e) {
            }
            String verstr = templateprops.getProperty(TemplateFinder.PROP_VERSION);            
            String id = templateprops.getProperty(TemplateFinder.PROP_ID);
            if (id != null && id.equals(ID)) {
                // Missing or non-numeric parts count as zero, so "1.2" becomes 1.2.0, which loses
                // to "1.10.0" because 10 > 2 in the minor part.
                Version v = new Version(verstr);
                // The first match is taken even at 0.0.0. Later matches replace it only if
                // strictly newer, so a tie keeps the one scanned first.
                if (v.compare(maxversion) > 0 || templatefile == null) {
                    maxversion = v;
                    templatefile = templatepropfiles[i];
                }
            }
        }
        return (templatefile);
    }
    
}
