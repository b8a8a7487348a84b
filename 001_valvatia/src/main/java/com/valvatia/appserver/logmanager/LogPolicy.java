package com.valvatia.appserver.logmanager;

import com.valvatia.BSConfig;
import com.valvatia.util.ObservablePropertiesException;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Properties;

/////////////////////////////////////////////////////////////////////////////////////////
/**
 * Java Properties object that backs itself to a physical file (and thus synchronizes
 * with the file's contents at all times). It knows how to refresh itself if the file
 * changed.
 */
/////////////////////////////////////////////////////////////////////////////////////////

public class LogPolicy extends Observable {

	private Properties policy = new Properties();

	private File policyFile;
	private volatile long fileLastModified;

	private Thread t;

	// the singleton pattern
	private static volatile LogPolicy logPolicy = null;
	private static volatile Object lock = new Object();

	/**
	 * Built lazily with a double check. If the file cannot be opened, the trace is printed and
	 * null returned, and the next call tries again.
	 */
	public static LogPolicy getInstance() {
		if (logPolicy == null) {
			synchronized (lock) {
				if (logPolicy == null) {
					String filename =
						BSConfig.getHomedir()
							+ File.separatorChar
							+ "config"
							+ File.separatorChar
							+ "logging.properties";
					try {
						logPolicy = new LogPolicy(filename);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return logPolicy;
	}

	private LogPolicy(String filename) throws IOException {
		policyFile = new File(filename);

		// A missing file is created empty so the first load succeeds.
		if (!policyFile.exists())
			policyFile.createNewFile();
		if (policyFile.isDirectory()) {
			// report error properly, filename explained in ObservablePropertiesException
			String extStrPattern =
				Messages.getString("LogPolicy.0"); //$NON-NLS-1$
			String extStrMessage =
				StringUtil.printf(extStrPattern, filename);

			throw new ObservablePropertiesException(extStrMessage);
		}
		// The baseline is taken before the poller starts, so the initial contents are not reported
		// as a change.
		fileLastModified = policyFile.lastModified();

		refreshFromFile();

		// the daemon polling for file changes
		Runnable r = new Runnable() {
			public void run() {
				runLoop();
			}
		};
		t = new Thread(r, "Logging Properties Poll");
		t.setDaemon(true); // very important, so JVM can shut down.
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	// for the thread
	private synchronized void runLoop() {
		while (true) {
			try {
				while (true) {
					long current = policyFile.lastModified();
					// Only a newer timestamp counts; a file replaced by an older copy is not
					// reloaded.
					if (current > fileLastModified) {
						// the file has changed
						try {
							refreshFromFile();
							// The timestamp advances only after a successful reload, so a failed
							// read is retried on the next poll.
							fileLastModified = current;
							setChanged();
							notifyObservers();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					wait(3000L);
				}
			} catch (Exception e) {
			    System.out.println("Can't initialize log policy");
				e.printStackTrace();
			}
		}
	}

	private void refreshFromFile() throws IOException {

		FileInputStream in = null;
		try {
			in = new FileInputStream(policyFile);
			// The file is read into a fresh set whose contents then replace the existing ones, so
			// keys deleted from the file are dropped.
			Properties loaded = new Properties();
			loaded.load(in);
			synchronized (policy) {
				policy.clear();
				policy.putAll(loaded);
			}
		} finally {
			if (in != null)
				in.close();
		}
	}
	
	/** 
	 * Gets the logging policy properties 
	 */
	public Properties getPolicy() { 
	    // This returns the live object, which the poll thread reloads in place.
	    return policy; 
	}
	
	/**
	 * Writes the changed attributes to the underlying file.
	 * 
	 * @param ht
	 */
	public void changeProperties(Hashtable ht) {
		try {
			// IO failures are logged through LogEvent, not thrown to the caller.
			policy.putAll(ht);
			storeToFile();
		} catch (IOException e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
		}
	}

	private void storeToFile() throws IOException {
		FileOutputStream out = new FileOutputStream(policyFile);
		try {
			policy.store(out, null);
		} finally {
			out.close();
		}
		// Recording the timestamp of this write stops the poller from treating it as an outside
		// change and notifying observers.
		fileLastModified = policyFile.lastModified();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
	    StringBuffer sb = new StringBuffer();
		sb.append("--------   Log Policy (cleaned) -------------\n");
		sb.append(policy.toString() + "\n"); //$NON-NLS-1$
		sb.append("Policy file: " + policyFile.getAbsolutePath()); //$NON-NLS-1$
		sb.append("\n"); //$NON-NLS-1$
		
		return sb.toString();
	}

}
