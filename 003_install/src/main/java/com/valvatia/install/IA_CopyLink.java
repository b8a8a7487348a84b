package com.valvatia.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

// Method used to copy the link file to the links directory of $MAGIC_FOLDER_1$ (Rad/eclipse platform directory passed in)

public class IA_CopyLink extends CustomCodeAction {

	public IA_CopyLink() {
	}
	
	//Add message to status bar once rule is complete (if wanted)
	public String getInstallStatusMessage() {
        return null;
	}

    public String getUninstallStatusMessage() {
        return null;
    }

    public void install(InstallerProxy ip) throws InstallException {
    	//grab the location of the link file
    	String path = ip.substitute("$USER_INSTALL_DIR$");
    	// The link file is read from the install dir's designer folder, under "eclipse"; both
    	// names come from the message bundle, so a missing key puts "!key!" into the path.
    	File inputFile =  new File(path + "/" + 
    			      	   Messages.getString("IA_DesignerName") + "/eclipse/" +
    			      	   Messages.getString("IA_LinkFileName"));
		
    	//grab list of Magic folders passed in from previous action
		String[] extPaths = (String[])ip.getVariable("INSTALL_DIRS");
		if (extPaths != null) {
			for(int i = 0; i < extPaths.length; i++) {
				// Unfilled slots of the directory array stay null and are skipped, so the array
				// may be longer than the number of chosen folders.
				if (extPaths[i] != null) {
					//the first magic folder location is stored as an install variable
					//so the Eclipse version rule can check its root directory
					if (i == 0)
						ip.setVariable("USER_MAGIC_FOLDER_1", extPaths[i]);
					//the links directory inside the Rad/eclipse platform directory
					//may not exist, so it is created when missing
					File outputFile = new File(extPaths[i] + "/links/" + 
												Messages.getString("IA_LinkFileName")); 
					File testPath = new File(extPaths[i] + "/links");
					if(!testPath.exists())
						testPath.mkdirs();
					try {
						//getting ready to write to new location
						FileReader in = new FileReader(inputFile);
						try {
						// FileWriter truncates an existing link file, so running the action again
						// replaces the copy rather than appending to it.
						FileWriter out = new FileWriter(outputFile);
						try {
						int c;
						//reading contents from old to new file
				        while ((c = in.read()) != -1) {
				             out.write(c);
						}
						} finally {
				        out.close(); 
						}
						} finally {
				        in.close();
						}
					} catch(IOException ioe) {
						// A failed copy is only printed; the remaining folders are still processed
						// and install never throws for it.
						ioe.printStackTrace();
					}
				}
			}
		}
	}
    
    //This method is currently unused - the link file should not be uninstalled
    //if other products are using it
    public void uninstall(UninstallerProxy up) throws InstallException {
    }
}
