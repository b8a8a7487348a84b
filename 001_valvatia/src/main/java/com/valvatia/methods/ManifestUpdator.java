/*
 * Command-line tool that reads a default manifest from the scripts folder beside the HTML root,
 * stamps its version, vendor and Creator attributes, and writes it to a given path. main checks
 * the two arguments, normalizes and checks the target path, then derives the template name from
 * the target file name before reading, editing and writing the manifest.
 */
package com.valvatia.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.SimpleObscureHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 *  Updates default manifest file with appropriate
 *  information and writes it to a user-specified location.
 *
 *  Builds Jar Manifest with
 *  - Version
 *  - Current Date/Time
 *  - Encoded version of user login name
 */
public class ManifestUpdator {
	/**
	 * @param args
	 */

	public static void main(String[] args) throws IOException, Exception {
		// With any argument count other than two, only the usage text is printed and main returns
		// without writing anything.
		if (args.length != 2) {
			System.err.println("Usage:");
			System.err.println("Input 2 (two) arguments.");
			System.err.println("Argument 1(one) is absolute path to destination for new manifest file");
			System.err.println("including manifest file name.");
			System.err.println("Manifest filename must be the name of the jar file manifest");
			System.err.println("belongs in plus the .mf extension.");
			System.err.println("Example:  Z:\\factory\\Source\\server.mf");
			System.err.println("if the jar name is factory.jar.");
			System.err.println("Argument 2(two) is the current version of the jar file the manifest");
			System.err.println("is intended to be archived in.");
			System.err.println("The version string must be in major.minor.micro format.");
			System.err.println("Example:  3.1.1");
		}
		else {
			String mPath = args[0];
			String mVer = args[1];
			if (!mPath.endsWith(".mf")) {
				throw new Exception("Incorrect filename.  Must have .mf extension.");
			}
			// Both slash kinds become the platform separator so that lastIndexOf below finds the
			// last path step on any system; e.g. on Unix, Z:\factory\Source\server.mf becomes
			// Z:/factory/Source/server.mf.
			char[] pathChars = mPath.toCharArray();
			char tmpfns = File.separatorChar;
			for (int i=0; i < pathChars.length; i++) {
				char ch = pathChars[i];
				if ((ch == '\\') || (ch == '/')) {
					pathChars[i] = tmpfns;
				}
			}
			String testPath = new String(pathChars);
			// The part after the last separator is the manifest file name and the part before it
			// is the directory that must exist; with no separator, testIndex is -1 and
			// substring(0,-1) throws StringIndexOutOfBoundsException.
			int testIndex = testPath.lastIndexOf(tmpfns);
			String inManifest = testPath.substring(testIndex + 1);
			testPath = testPath.substring(0,testIndex);
			File testFile = new File(testPath);
			if (!testFile.isDirectory()) {
				throw new IOException("Invalid path: " + testPath + ".  Path does not resolve to a valid directory.");
			}
			// The template is the target name prefixed by "default", e.g. server.mf is read from
			// defaultserver.mf.
			String inPath = BSConfig.getHtmlRootDir() + "/../scripts/default" + inManifest;
			File mfFile = new File(inPath);
			boolean mfExists = mfFile.exists();
			if (!mfExists) {
				throw new IOException("Error:  File " + mfFile.getCanonicalPath() + " not found.");
			}
			Manifest manifest = new Manifest();
			try
			{
				FileInputStream fis = new FileInputStream( inPath );
				try {
					manifest.read( fis );
				}
				finally {
					fis.close();
				}
			}
			catch ( IOException e )
			{
				// Read failures are rethrown as a new IOException that carries only the original
				// message.
				throw new IOException( "Error reading default manifest " + inManifest + ": " + e.getMessage() );
			}
			Attributes attributes = manifest.getMainAttributes();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
			Date currentTime = new Date();
			String dateString = formatter.format(currentTime);
			// The version gets a stamp in yyyyMMddHHmm form appended, so "3.1.1" becomes "3.1.1."
			// plus twelve digits. HH is the 24-hour hour.
			String versionString = mVer + "." + dateString;
			attributes.put( Attributes.Name.IMPLEMENTATION_VERSION, versionString );
			attributes.put( Attributes.Name.IMPLEMENTATION_VENDOR, "Example Vendor" );
			// Creator is set to the obscured login name, except that a login of build, in any
			// letter case, removes the attribute instead.
			java.util.jar.Attributes.Name newAtt = new java.util.jar.Attributes.Name("Creator");
			String userName = System.getProperty("user.name");
			SimpleObscureHandler soh = new SimpleObscureHandler();
			String obscuredUserName = soh.obscure(userName);
			if (userName.equalsIgnoreCase("build")) {
				attributes.remove(newAtt);
			}
			else {
				attributes.put( newAtt, obscuredUserName );
			}
			// Try to write the file to disk
			try
			{
				// The output goes to the path as given in args[0], not to the normalized one.
				FileOutputStream fos = new FileOutputStream( mPath );
				try {
					manifest.write( fos );
				}
				finally {
					fos.close();
				}
			}
			catch ( IOException e )
			{
				throw new IOException( "Error writing new manifest to disk: " + e.getMessage() );
			}
		}
	}
}
