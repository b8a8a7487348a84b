package com.valvatia.profiles.storagehandler;

import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetChangedException;
import com.valvatia.profiles.ProfileSetDescription;
import com.valvatia.util.IXml;
import com.valvatia.util.Message;
import com.valvatia.util.XmlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Used to move profile set data between the file system and a database. Enter
 * <pre>
 * <code>java -cp <i>your class path</i> com.valvatia.profiles.storagehandler.ProfileSetMigrationUtility [-f <em>properties file name</em>]</code>
 * </pre>
 * at the command line to run the migration utility. Upon startup, the command prompt will prompt you to enter all
 * of the necessary information for running the tool, selecting direction, backup preference, XML data location, and
 * database location. The <code>-f</code> flag, if supplied, will cause the properties to be picked up from
 * the supplied properties file instead.
 * <br>
 * Note: It is always a good practice to have a recent backup of your data and to test data migration in a
 * development environment prior to performing it with production data.
 *
 * @see com.valvatia.profiles.storagehandler.DbStorageHandlerImpl
 */
public class ProfileSetMigrationUtility {
	
	/**
	 * The name of the parameter that specifies the direction of migration. 1 signifies from filesystem to database, 2 from database to filesystem
	 */
	public static final String DIRECTION_PROPERTY_NAME = "valvatia.profiles.storage.migration.direction";
	
	/**
	 * The name of the parameter that specifies whether or not a database backup should be made. 1 is Yes, 2 is No.
	 */
	public static final String BACKUP_PROPERTY_NAME = "valvatia.profiles.storage.migration.backup";
	
	/**
	 * The name of the XML directory location parameter
	 */
	public static final String XML_DIRECTORY_PROPERTY_NAME = "valvatia.profiles.storage.migration.directory";
	
	/**
	 * The resource bundle name
	 */
	public static final String RESOURCE_FILE_NAME = "com.valvatia.profiles.storagehandler.ProfileSetMigrationUtilityBundle";
	
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle(RESOURCE_FILE_NAME);	
	
	private static final String FILE_EXTENSION = ".pset";
	private static final String OLD_FILE_EXTENSION = ".xml";
	
	/**
	 * Private constructor
	 */
	private ProfileSetMigrationUtility(){
	}

	/**
	 * Requests input and insists on receiving some. If blank input is provided and the method was called with
	 * the third parameter set to false, the prompt is repeated. Returns null at the end of input.
	 */
	private static String getInputString(BufferedReader br,String prompt,boolean allowBlank) throws IOException{
		String lastInput = null;

		// The update expression runs only after a non-null read; the prompt repeats only when the
		// input is empty and blanks are not allowed. The break on end of input skips the update,
		// so lastInput.equals never sees null.
		for(boolean inputNeeded=true;inputNeeded;inputNeeded = (lastInput.equals("") && !allowBlank)){
			System.out.print(prompt);
			lastInput = br.readLine();
			if (lastInput == null) {
				break;
			}
		}
		return lastInput;
	}

	/**
	 * Requests one of the acceptable values, and insists on receiving one of them.
	 */
	private static String getInputString(BufferedReader br,String prompt,ArrayList acceptableValues) throws IOException {
		// A blank answer is accepted only when "" is itself one of the acceptable values.
		boolean allowBlank = acceptableValues.contains("");
		boolean inputNeeded = true;
		String lastInput = null;

		// Stops on the first acceptable value or at end of input. At end of input it returns null
		// rather than a value from the list.
		while ((inputNeeded) && ((lastInput = getInputString(br,prompt,allowBlank)) != null)) {
			if (acceptableValues.contains(lastInput)) {
				inputNeeded = false;
			} else {
				System.out.println(resourceBundle.getString("INVALID_INPUT"));
			}
		}
		return lastInput;
	}
	
	/**
	 * Collects all of the properties from the user and returns them 
	 * bundled in a Properties object.
	 *
	 * @return Properties representing the information gathered.
	 * @exception IOException
	 */
	private static Properties collectProperties() throws IOException{
		InputStreamReader isr = new InputStreamReader(System.in);
		BufferedReader br = new BufferedReader(isr);
		String lastInput = null;
		Properties properties = new Properties();
		ArrayList acceptableValues = new ArrayList();

		acceptableValues.add("1");
		acceptableValues.add("2");
		
		// determine direction and backup preference
		lastInput = getInputString(br,resourceBundle.getString("DIRECTION_INPUT"),acceptableValues);
		String direction = lastInput;
		if (direction == null) {
			System.exit(-1);
		}
		// Only direction 1 (files into the database) deletes and rewrites database sets, so only
		// it asks about a backup. Direction 2 always records "2", so no backup is made.
		if (direction.equals("1")) {
			lastInput = getInputString(br,resourceBundle.getString("BACKUP_INPUT"),acceptableValues);
			String backup = lastInput;
			properties.setProperty(BACKUP_PROPERTY_NAME,backup);
		}
		else {
			properties.setProperty(BACKUP_PROPERTY_NAME,"2");
		}
		
		// determine which directory includes the XML data
		lastInput = getInputString(br,resourceBundle.getString("LOCATION_INPUT"),false);
		String xmlDirectory = lastInput;
		File xmlFile = new File(xmlDirectory);
		boolean pathIsValid = (xmlFile.exists() && xmlFile.isDirectory());
		
		while(!pathIsValid){
			System.out.println(resourceBundle.getString("PATH_NOT_FOUND"));
			lastInput = getInputString(br,resourceBundle.getString("LOCATION_INPUT"),false);
			xmlDirectory = lastInput;
			xmlFile = new File(xmlDirectory);
			pathIsValid = (xmlFile.exists() && xmlFile.isDirectory());
		}

		// determine the database to migrate to or from
		lastInput = getInputString(br,resourceBundle.getString("URL_INPUT"),false);
		String dbUrl = lastInput;
		
		// determine the database credentials to use
		lastInput = getInputString(br,resourceBundle.getString("USER_INPUT"),false);
		String dbUserName = lastInput;

		// Password is read as ordinary echoed console input, and blank input is not accepted.
		lastInput = getInputString(br,resourceBundle.getString("PASSWORD_INPUT"),false);
		String dbPassword = lastInput;

		properties.setProperty(DIRECTION_PROPERTY_NAME,direction);
		properties.setProperty(XML_DIRECTORY_PROPERTY_NAME,xmlDirectory);
		// These two handler classes are fixed, whatever the user entered.
		properties.setProperty("valvatia.profiles.storage.auditHandler","com.valvatia.profiles.storagehandler.LoggingAuditHandlerImpl");
		properties.setProperty("valvatia.profiles.storage.db.connectionFactory","com.valvatia.profiles.storagehandler.JdbcPooledConnectionFactoryImpl");
		properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUrl",dbUrl);
		properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUserName",dbUserName);
		properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcPassword",dbPassword);

		return properties;
	}

	/**
	 * Collects all of the properties from a properties file and returns them 
	 * bundled in a Properties object.
	 *
	 * @return Properties representing the information gathered.
	 * @exception IOException
	 */
	private static Properties collectProperties(String fileName) throws IOException {

		// Sentinel default for absent keys. A key whose value is literally "no-input" is treated
		// as missing.
		String noInput = "no-input";
		Properties properties = new Properties();
		FileInputStream fis = new FileInputStream(fileName);
		try {
			properties.load(fis);
		} finally {
			fis.close();
		}
		
		// determine direction and backup preference
		String direction = properties.getProperty(DIRECTION_PROPERTY_NAME,noInput);
		boolean directionIsValid = (direction.equals("1") || direction.equals("2"));

		if (!directionIsValid){
			System.out.println(Message.format(resourceBundle,"INVALID_OR_MISSING_PARAMETER_VALUE",DIRECTION_PROPERTY_NAME,fileName));
			// System.exit ends the JVM here, so main never sees a failure from this method.
			System.exit(-1);
		}
		
		String backup = properties.getProperty(BACKUP_PROPERTY_NAME,noInput);
		// The backup value is checked only for direction 1. For direction 2 any value passes, even
		// a missing one.
		boolean backupIsValid = (direction.equals("1") && (backup.equals("1") || backup.equals("2"))) || (direction.equals("2"));

		if (!backupIsValid){
			System.out.println(Message.format(resourceBundle,"INVALID_OR_MISSING_PARAMETER_VALUE",BACKUP_PROPERTY_NAME,fileName));
			System.exit(-1);
		}
		
		// determine which directory includes the XML data
		String xmlDirectory = properties.getProperty(XML_DIRECTORY_PROPERTY_NAME,noInput);
		File xmlFile = new File(xmlDirectory);
		boolean directoryIsValid = (xmlFile.exists() && xmlFile.isDirectory());
		
		if (!directoryIsValid){
			System.out.println(Message.format(resourceBundle,"INVALID_OR_MISSING_PARAMETER_VALUE",XML_DIRECTORY_PROPERTY_NAME,fileName));
			System.exit(-1);
		}

		// determine the database to migrate to or from
		String dbUrl = properties.getProperty("valvatia.profiles.storage.connectionFactory.jdbcUrl",noInput);
		if (dbUrl.equals(noInput)){
			System.out.println(Message.format(resourceBundle,"INVALID_OR_MISSING_PARAMETER_VALUE","valvatia.profiles.storage.connectionFactory.jdbcUrl",fileName));
			System.exit(-1);
		}
		
		// determine the database credentials to use
		String dbUserName = properties.getProperty("valvatia.profiles.storage.connectionFactory.jdbcUserName",noInput);

		if (dbUserName.equals(noInput)){
			System.out.println(Message.format(resourceBundle,"INVALID_OR_MISSING_PARAMETER_VALUE","valvatia.profiles.storage.connectionFactory.jdbcUserName",fileName));
			System.exit(-1);
		}
		
		String dbPassword = properties.getProperty("valvatia.profiles.storage.connectionFactory.jdbcPassword",noInput);

		if (dbPassword.equals(noInput)){
			System.out.println(Message.format(resourceBundle,"INVALID_OR_MISSING_PARAMETER_VALUE","valvatia.profiles.storage.connectionFactory.jdbcPassword",fileName));
			System.exit(-1);
		}
		
		// the audit handler and connection factory are always set the same way
		properties.setProperty("valvatia.profiles.storage.auditHandler","com.valvatia.profiles.storagehandler.LoggingAuditHandlerImpl");
		properties.setProperty("valvatia.profiles.storage.db.connectionFactory","com.valvatia.profiles.storagehandler.JdbcPooledConnectionFactoryImpl");

		return properties;
	}
	
	/**
	 * Backs up the named profile sets from the database into a zip file in the given directory
	 * before they are overwritten by the migration.
	 */
	private static void backupDatabase(File xmlDirectory,BaseStorageHandler storageHandler,Iterator profileSetNames) throws IOException{
		
		// make a single backup file for all of the profile sets that will be migrated
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		// "HH" is the 24-hour field, so 01:05:09 and 13:05:09 give "01-05-09" and
		// "13-05-09".
		String timestamp = formatter.format(new Date());
		String backupName = new StringBuffer().append("profile-sets-").append(timestamp).append(".zip").toString();

		File backupFile = new File(xmlDirectory,backupName);
		FileOutputStream fos = new FileOutputStream(backupFile);
		ZipOutputStream zos = new ZipOutputStream(fos);

		// 9 is the highest Deflater compression level.
		zos.setLevel(Deflater.BEST_COMPRESSION);
		
		// add a text file noting the time the backup was made
		zos.putNextEntry(new ZipEntry("readme.txt"));
		zos.write(Message.format(resourceBundle,"READ_ME",timestamp).getBytes());
		zos.closeEntry();
		
		System.out.println(Message.format(resourceBundle,"BACKUP_FILE",backupFile.getAbsolutePath()));
		
		// establish a zip entry for each profile set, add it, and close the entry.
		while (profileSetNames.hasNext()){

			String profileSetName = (String) profileSetNames.next();
			// Names come from file names, so a name with no stored set is skipped when this
			// returns null.
			ProfileSet profileSet = storageHandler.readProfileSet(profileSetName);

			if (profileSet != null){
				// The entry is named from the set's own name and always ends in .pset, even when
				// the source file was .xml.
				String entryName =  new StringBuffer().append(profileSet.getName()).append(FILE_EXTENSION).toString();
				ZipEntry entry = new ZipEntry(entryName);
				// Stamps the entry with the set's last modification time, not the backup time.
				entry.setTime(profileSet.getLastTimeModified());
				zos.putNextEntry(entry);
				// getBytes uses the platform default charset.
				zos.write(profileSet.getAsIXml().toString().getBytes());
				zos.closeEntry();
				System.out.println(Message.format(resourceBundle,"BACKUP_MADE",profileSet.getName()));
			}
		}
		
		// flush everything to the file and move on
		zos.flush();
		// finish writes the zip central directory. close also closes the underlying
		// FileOutputStream.
		zos.finish();
		zos.close();
	}

	/**
	 * Reads all of the profile sets from the file system and stores them in the database using the properties instance.
	 */
	private static void migrateFromFilesToDb(Properties properties) throws StorageHandlerException{

		BaseStorageHandler storageHandler = new DbStorageHandlerImpl(properties);
		storageHandler.setUserName(System.getProperty("user.name"));
		
		// Any value other than "1", including a missing one, means no backup.
		boolean createBackup = properties.getProperty(BACKUP_PROPERTY_NAME,"2").equals("1");

		// read in each of the file names of the form X<FILE_EXTENSION> or X<OLD_FILE_EXTENSION>
		String directoryName =	properties.getProperty(XML_DIRECTORY_PROPERTY_NAME);
		File xmlDirectory = new File(directoryName);
		File[] files = xmlDirectory.listFiles();

		ArrayList xmlFiles = new ArrayList(files.length);
		ArrayList xmlFileNames = new ArrayList(files.length);

		for (int i=0;i<files.length;i++){
			// The match is case-insensitive, but the stored base name keeps its case. For example,
			// "Sales.PSET" gives "Sales".
			if (files[i].getName().toLowerCase().endsWith(FILE_EXTENSION)){
				xmlFiles.add(files[i]);
				String name = files[i].getName();
				xmlFileNames.add(name.substring(0,name.length()-FILE_EXTENSION.length()));
			}
			if (files[i].getName().toLowerCase().endsWith(OLD_FILE_EXTENSION)){
				xmlFiles.add(files[i]);
				String name = files[i].getName();
				xmlFileNames.add(name.substring(0,name.length()-OLD_FILE_EXTENSION.length()));
			}
		}
		
		// make a backup of the database if so instructed
		try{
			if (createBackup){
				// The backup uses names taken from file names, while writes use the name inside
				// each file. A set whose file name differs from its internal name is not backed
				// up.
				backupDatabase(xmlDirectory,storageHandler,xmlFileNames.iterator());
			}
		}
		catch (IOException ioe){
			System.out.println(Message.format(resourceBundle,"BACKUP_FAILED",ioe.getMessage()));
			// A failed backup ends the migration before any set is deleted or written.
			return;
		}

		File f=null;
		FileReader fr =null;
		BufferedReader br=null;
		IXml xml = null;
		
		// Errors for a single file are printed and the loop moves on to the next file.
		for (Iterator i= xmlFiles.iterator();i.hasNext();){
			
			try{
				f  = (File) i.next();
				fr = new FileReader(f);
				br = new BufferedReader(fr);
				xml = XmlUtil.parseXml(br);
				
				ProfileSet profileSet = new ProfileSet();
				profileSet.setFromIXml(xml);

				// An existing set is deleted first, so it is replaced as a whole rather than
				// merged.
				if (storageHandler.doesProfileSetExist(profileSet.getName())){
					storageHandler.deleteProfileSet(profileSet.getName());
					System.out.println(Message.format(resourceBundle,"DELETED",profileSet.getName()));
				}

				storageHandler.writeProfileSet(profileSet,true);
				System.out.println(Message.format(resourceBundle,"INTO_DATABASE",profileSet.getName()));

			}
			catch (FileNotFoundException fnfe){
				System.out.println(Message.format(resourceBundle,"FILE_NOT_FOUND",f.getName(),fnfe.getMessage()));
			}
			catch (IOException ioe){
				System.out.println(Message.format(resourceBundle,"PARSE_ERROR",f.getName(),ioe.getMessage()));
			}
			catch (ProfileException pe){
				System.out.println(Message.format(resourceBundle,"INVALID_CONTENT",f.getName(),pe.getMessage()));
			}
			catch (ProfileSetChangedException psce){
				System.out.println(Message.format(resourceBundle,"PROFILE_SET_CHANGED",f.getName(),psce.getMessage()));
			}
			finally{
				// Close failures are ignored so that the next file is still processed.
				try{if (br != null) br.close();}catch (Exception ignored){}
				try{if (fr != null) fr.close();}catch (Exception ignored){}
			}
		}
	}

	/**
	 * Reads all of the profile sets from the database and stores them in the file system using the properties instance.
	 */
	private static void migrateFromDbToFiles(Properties properties) throws StorageHandlerException{

		BaseStorageHandler storageHandler = new DbStorageHandlerImpl(properties);
		storageHandler.setUserName(System.getProperty("user.name"));
		
		// Every set stored in the database is exported.
		List descriptions = storageHandler.readProfileSetDescriptions();

		String directoryName = properties.getProperty(XML_DIRECTORY_PROPERTY_NAME);
		File xmlDirectory = new File(directoryName);
		
		for (Iterator i=descriptions.iterator();i.hasNext();){
			ProfileSetDescription description = (ProfileSetDescription) i.next();
			String profileSetName = description.getName();
			
			ProfileSet profileSet = storageHandler.readProfileSet(profileSetName);

			File xmlProfileSet = null;
			FileWriter fw = null;
			
			try{
				// Sets that read back as null are skipped without a message.
				if (profileSet !=null){
					// The file is <name>.pset in the chosen directory. FileWriter replaces an
					// existing file of that name.
					xmlProfileSet = new File(xmlDirectory,new StringBuffer().append(profileSetName).append(FILE_EXTENSION).toString());
					fw = new FileWriter(xmlProfileSet);
					fw.write(profileSet.getAsIXml().toString());
					fw.close();
					System.out.println(Message.format(resourceBundle,"XML_MADE",profileSetName));
				}
			}
			catch (IOException ioe){
				System.out.println(Message.format(resourceBundle,"FILE_ERROR",xmlProfileSet.getName(),ioe.getMessage()));
			}
			finally{
				try{if (fw != null) fw.close();}catch (Exception ignored){}
			}
		}
	}
	
	/**
	 * Run the application either from the command line or through the <code>-f</code> flag and a property file name.
	 *
	 */
	public static void main(String[] argv){
		
		Properties properties = null;

		try{
			// "-f" is matched case-insensitively and needs a file name after it. Otherwise the
			// user is prompted interactively.
			if ( argv.length > 1 && argv[0].equalsIgnoreCase("-f")){
				properties = collectProperties(argv[1]);
			}
			else{
				properties = collectProperties();
			}
		
			if (properties.getProperty(DIRECTION_PROPERTY_NAME).equals("1")){	
				migrateFromFilesToDb(properties);
			}
			else if (properties.getProperty(DIRECTION_PROPERTY_NAME).equals("2")){
				migrateFromDbToFiles(properties);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
