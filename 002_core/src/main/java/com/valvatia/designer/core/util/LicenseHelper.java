package com.valvatia.designer.core.util;

import com.valvatia.BSConfig;
import com.valvatia.designer.core.DesignerCorePlugin;
import com.valvatia.webapp.util.LicenseUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.eclipse.core.runtime.IStatus;

/**
 * Utility class to create or read the line in the
 * valvatia.properties that identifies this User
 *
 */
public class LicenseHelper {

    /**
     * Null until ensureInstallTimestamp finds or creates the trial ID, and stays null if that
     * fails.
     */
    private static String timestamp;
    
    public static void ensureInstallTimestamp() {
        try {
            // A value already loaded by BSConfig avoids reading and rewriting the properties file.
            timestamp = BSConfig.getProperty("valvatia.settings.trialID");
            if (timestamp != null)
            {// already in memory, done
                return;
            }

            // have to read from valvatia.properties
            String templateRoot = TemplateFinder.getLatestTemplatePath("com.valvatia.feature.webapp");
            
            String valvatiaProperties = 
                templateRoot +
                File.separator + "Templates" +
                File.separator + "Project" +
                File.separator + "wpf.war" +
                File.separator + "WEB-INF" +
                File.separator + "config" +
                File.separator + "valvatia.properties";
            File propertyFile = new File(valvatiaProperties);
            FileReader fr = new FileReader(propertyFile);
            BufferedReader br = new BufferedReader(fr);
            // allocate a StringBuffer to hold the contents of the file
            StringBuffer contents = new StringBuffer((int)(propertyFile.length() + 256));
            String line;
            boolean timestampInFile = false;
            // The loop stops at the trial ID line, so contents is then incomplete; it is written
            // back only when the line is absent and the whole file was read.
            while ((line = br.readLine()) != null)
            {// read into buffer, we'll write out to file if necessary
                contents.append(line).append('\n');
                if (line.startsWith("valvatia.settings.trialID"))
                {
                    // The value follows the key and one separator character, e.g.
                    // "valvatia.settings.trialID=X" yields "X".
                    timestamp = line.substring("valvatia.settings.trialID".length() + 1);
                    timestampInFile = true;
                    break;
                }
            }
            fr.close();
            if (!timestampInFile)
            {
                timestamp = LicenseUtils.getCurrentTimeStamp();
                // The new ID is appended at the end and the whole file is rewritten.
                contents.append("valvatia.settings.trialID").append('=').append(timestamp).append('\n');
                FileWriter fw = new FileWriter(propertyFile);
                fw.write(contents.toString());
                fw.close();
                // clear BSConfig cache to read in with new value
                BSConfig.reset();
            }
        } catch (Exception e) {
            // Any failure, including no template being found, is only logged, and timestamp may
            // stay null.
            DesignerCorePlugin.getDefault().log(IStatus.ERROR,
                    Messages.getString("LicenseHelper.Error_reading_install_timestamp_property_7"), e); //$NON-NLS-1$
        }

    }
    
    public static String getInstallTimestamp() {
        return timestamp;
    }
}
