package com.valvatia.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The Reset Obscure Handler is a command line tool that allows the user to reset a property that has been
 * set by the appserver using the Obscure handler.  This is the handler that obscures passwords stored in the
 * properties file.  Running this tool will allow the password to be reset.  The current value must be
 * entered before a new one can be set; the tool will not tell you the password.
 * 
 */
public class ResetObscuredProperty {

	/**
	 * Used only through the static main.
	 */
	private ResetObscuredProperty() {
		// prevent instantiation
	}

	/**
	 * Given a file, writes a backup copy of the file with a ".bak" extension appended at the end.
	 * 
	 * @param propertyFile - the property file to backup
	 * @param properties - the properties object containing the current information in the properties file
	 * @return An instance of File pointing to the newly created backup file.  If no file was created, null is
	 * returned.  This will happen if the backup file already exists and cannot be written.
	 */
	private static File writeBackupFile(File propertyFile, Properties properties) throws IOException {
		// create the backup file object
		File backupFile = new File(propertyFile.getCanonicalPath() + ".bak");
		
		// If the backup file exists and the application cannot write to it, the return null
		if (backupFile.exists() && !backupFile.canWrite()) {
			return null;
		}
		
		// Write the properties file out to a backup file
		int length = -1;
		byte[] buffer = new byte[8196];
		
		FileInputStream fis = new FileInputStream(propertyFile);
		try {
			// An existing writable backup is truncated and overwritten.
			FileOutputStream fos = new FileOutputStream(backupFile);
			try {
				// read returns -1 at end of file; only the bytes actually read are written.
				while ((length = fis.read(buffer)) > -1) {
					fos.write(buffer, 0, length);
				}
			} finally {
				fos.close();
			}
		} finally {
			fis.close();
		}
		
		return backupFile;
	}

	
	public static void main(String[] args) {
		try {
			// The handler is created before any prompt, so a factory failure goes straight to the
			// catch block.
			ObscureFactory obscureFactory = ObscureFactory.getInstance();
			IObscure obscureHandler = (IObscure) obscureFactory.createHandler();
			
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(System.in));

			String propertyName = "";           // will hold the name of the property in the properties file to change
			String propertyFileName = "";       // will hold the name/absolute path to the properties file on disk
			
			File propertyFile = null;           // will hold the file object that corresponds to the properties file to change
			
			String propertyValue = null;        // holds the unobscured value of the property specified
			
			// get the file name to process
			while (true) {
				// loop until we have a property file name
				while (propertyFileName.equals("")) {
					System.out.print(Messages.getString("ResetObscuredProperty.3")); //$NON-NLS-1$
					// At end of input readLine returns null and trim throws; the catch block
					// reports it.
					propertyFileName = inputReader.readLine().trim();				
				}
				
				// We have a property file name now...validate that the file exists and that we can write to it.
				propertyFile = new File(propertyFileName);
				
				// Each failed check clears the name so the inner loop prompts again.
				if (propertyFile.isDirectory()) {
					propertyFileName = ""; //$NON-NLS-1$
					String msg = StringUtil.printf(Messages.getString("ResetObscuredProperty.5"), propertyFile.getCanonicalPath()); //$NON-NLS-1$
					System.out.println(msg);
				} else if (!propertyFile.exists()) {
					propertyFileName = ""; //$NON-NLS-1$
					System.out.println(StringUtil.printf(Messages.getString("ResetObscuredProperty.7"), propertyFile.getCanonicalPath())); //$NON-NLS-1$
				} else if (!propertyFile.canWrite()) {
					propertyFileName = ""; //$NON-NLS-1$
					System.out.println(StringUtil.printf(Messages.getString("ResetObscuredProperty.9"), propertyFile.getCanonicalPath())); //$NON-NLS-1$
				} else {
					// we have a valid file name
					break;
				}
			}
			
			// The file name was ok, so get the property name
			while (propertyName.equals("")) { //$NON-NLS-1$
				System.out.print(Messages.getString("ResetObscuredProperty.11")); //$NON-NLS-1$
				propertyName = inputReader.readLine().trim();
			}

			// Read in the properties file so we can check the old value of the property
			// and if all is well, we can update it and write it back out
			Properties properties = new Properties();
			FileInputStream propertyStream = new FileInputStream(propertyFile);
			properties.load(propertyStream);
			propertyStream.close();
			
			// Get the current value of the property and unobscure it
			if ((propertyValue = properties.getProperty(propertyName)) == null) {
				System.out.println(StringUtil.printf(Messages.getString("ResetObscuredProperty.12"), propertyName)); //$NON-NLS-1$
				System.exit(-1);
			}
			// The stored value is compared in clear text with what the user types.
			propertyValue = obscureHandler.unobscure(propertyValue);
			
			// ask for the current property value
			System.out.print(Messages.getString("ResetObscuredProperty.13")); //$NON-NLS-1$
			// Not trimmed, so leading or trailing spaces must match exactly.
			String currentValue = inputReader.readLine();
			
			// if the current value is not the same as the value stored in the properties file, exit.
			if (!currentValue.equals(propertyValue)) {
				System.out.println(Messages.getString("ResetObscuredProperty.14")); //$NON-NLS-1$
				// A wrong current value exits with status 0 and changes nothing.
				System.exit(0);
			}
			
			// We have a match so far, so get the new value they want to set.
			System.out.print(Messages.getString("ResetObscuredProperty.15")); //$NON-NLS-1$
			String newValue = inputReader.readLine();

			// Make sure they got the new value typed in correctly by asking to retype it
			System.out.print(Messages.getString("ResetObscuredProperty.16")); //$NON-NLS-1$
			String retypeValue = inputReader.readLine();
			
			// if they did not type in the same value twice, then abort
			if (newValue == null || retypeValue == null || !newValue.equals(retypeValue)) {
				System.out.println(Messages.getString("ResetObscuredProperty.17")); //$NON-NLS-1$
				System.exit(0);
			}

			// write a backup copy of the properties file if possible
			File backupFile = writeBackupFile(propertyFile, properties);
			
			// if we could not write a backup, ask if we should continue.  If they want to, continue.
			if (backupFile == null) {
				System.out.print(Messages.getString("ResetObscuredProperty.18")); //$NON-NLS-1$
				// An empty answer aborts with status 1; any other answer continues without a
				// backup.
				if (inputReader.readLine().length() == 0) {
					System.exit(1);
				}
			}

			// set the new property value
			properties.setProperty(propertyName, obscureHandler.obscure(newValue));
			
			// write the file out
			ExtProperties.store(properties, propertyFileName, true);
			
			System.out.println(StringUtil.printf(Messages.getString("ResetObscuredProperty.19"), propertyFile.getCanonicalPath())); //$NON-NLS-1$
			
			if (backupFile != null) {
				System.out.println(StringUtil.printf(Messages.getString("ResetObscuredProperty.20"), backupFile.getCanonicalPath())); //$NON-NLS-1$
			}
		}
		catch(Throwable t) {
			// Every Throwable, Errors included, ends here with a message, and main returns
			// normally.
			System.out.println(StringUtil.printf(Messages.getString("ResetObscuredProperty.21"), t.getMessage())); //$NON-NLS-1$
			System.out.println(Messages.getString("ResetObscuredProperty.22")); //$NON-NLS-1$
		}
	}

}
