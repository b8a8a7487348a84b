package com.valvatia.util;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Observable;
import java.util.Properties;
import java.util.Set;

/**
 * This class wraps Java's standard Properties.  It monitors the
 * property file for changes and allows one to change and store
 * it back the properties observably.
 * 
 */
public class ObservableProperties extends Observable implements Map
{
    /**
     * Readers raise accessorCount under propsLock and lower it after reading, outside the lock.
     * Writers hold propsLock and wait for the count to reach zero, so no new reader can start
     * while a writer waits. propFileLock orders the reads and writes of the file itself.
     */
    private Properties props;
    private File propFile;
    /**
     * Set by the polling thread and by storeToFile, and read by the polling thread.
     */
    private volatile long fileLastModified;
    private int pollInterval = 0; // default is 0 if no background thread is used
    private String header; // used as the name of the polling thread
    private volatile int accessorCount = 0;
    private Object propsLock = new Object();
    private Object propFileLock = new Object();
    private Object countLock = new Object();
    private volatile boolean markForRemove = false;

    /**
     * Creates a new ObservableProperties object and loads the file.
     *
     * The default polling frequency is 0 (nothing is run).
     *
     * @param filename full path of file to load; it is created if it
     *   does not exist
     * @param fileHeader header text, also used as the polling thread name
     * @exception ObservablePropertiesException if <code>filename</code>
     *   is a directory
     */
    public ObservableProperties(String filename, String fileHeader) throws IOException
    {
        this(filename, fileHeader, false, 0);
    }

    /**
     * Creates a new ObservableProperties object, loading the file.
     *
     * If <code>startWatchingThread</code> is set to true, this class will
     * start a thread to check the modified state of the file at the frequency
     * specified by <code>pollFreqMillis</code>.
     * 
     * @param filename full path of file to load; it is created if it
     *   does not exist
     * @param fileHeader header text, also used as the polling thread name
     * @param startWatchingThread true if you want a background thread to be
     *        started to monitor the file
     * @param pollFreqMillis
     * @exception ObservablePropertiesException if <code>filename</code>
     *   is a directory
     */
    public ObservableProperties(String filename, String fileHeader,
                                boolean startWatchingThread, int pollFreqMillis)
        throws IOException
    {
        /* set the file header */
        this.header = fileHeader == null ? "Properties File": fileHeader;

        /* save the file location*/
        propFile = new File(filename);

        /* if file doesn't exist, try to make it */
        if (!propFile.exists())
        {
            // A missing file is created empty so that lastModified and the first load have a file
            // to work on.
            propFile.createNewFile();
        }

        /* if it's a directory, we're in trouble */
        if (propFile.isDirectory())
        {
            String msg = StringUtil.printf(Messages.getString("ObservableProperties.0"), filename); //$NON-NLS-1$
            throw new ObservablePropertiesException(msg);
        }

        /* save the time of last modification */
        fileLastModified = propFile.lastModified();

        /* finally load the properties from the file */
        props = new Properties();
        // The timestamp is taken before loading, so an edit landing during the load carries a
        // later time and is picked up by the next poll.
        refreshFromFile();

        /* set up thread to poll the file */
        if (startWatchingThread)
        {
            this.pollInterval = pollFreqMillis;

            Runnable r = new Runnable()
            {
                public void run()
                {
                    runLoop();
                }
            };

            // Runs as a daemon at minimum priority so it never keeps the JVM alive. It ends after
            // markForRemove is set, within about one interval.
            Thread t = new Thread(r,header);
            t.setDaemon(true);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }

    private void runLoop()
    {
        while (!markForRemove)
        {
            try
            {
                long current = propFile.lastModified();
                // Only a strictly newer timestamp counts as a change.
                if (current > fileLastModified)
                {
                    try
                    {
                        /* refresh props from the file */
                        refreshFromFile();

                        /* tell listeners it changed */
                        setChanged();
                        notifyObservers();
                    }
                    catch (IOException e)
                    {
                        LogEvent.writeLogEntry(Severity.ERROR,
                        		Component.SERVER,
                                e);
                    }
                    finally
                    {
                        // Recorded even when loading fails, so a bad file is not retried until it
                        // changes again.
                        fileLastModified = current;
                    }
                }
                /* now pause the thread for a bit */
                Thread.sleep(pollInterval);
            }
            catch (Exception e)
            {
                // Any other failure, including an interrupted sleep, is logged and polling
                // continues.
                LogEvent.writeLogEntry(Severity.ERROR,
                		Component.SERVER, e);
            }
        }
    }

    public void refreshFromFile() throws IOException
    {
        /* this method assumes that the file location has already been
         * checked for existence and that fileLastModified is properly
         * set
         */

        /* wait for all of the accessors to complete */
        synchronized (propsLock)
        {
            // Interrupts are swallowed, so this wait always runs until no reader is active.
            while (accessorCount > 0)
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException ie)
                {
                }
            }

            /* Load properties from file. */
            synchronized (propFileLock)
            {
                FileInputStream fis = null;
                try
                {
                    fis = new FileInputStream(propFile);
                    // The file is read in full first and then replaces the current entries, so
                    // keys deleted from the file are dropped.
                    Properties loaded = new Properties();
                    loaded.load(fis);
                    props.clear();
                    props.putAll(loaded);
                }
                finally
                {
                    if (fis != null)
                    {
                        fis.close();
                    }
                }
            }
        }
    }

    public void markForRemove()
    {
        // The polling thread checks this flag once per loop.
        this.markForRemove = true;
    }

    private void changeAccessorCount(int delta)
    {
        synchronized (countLock)
        {
            accessorCount += delta;
        }
    }

    /**
     * <p>Allows for the properties held in this class to be replaced
     *    or to have new properties added.</p>
     * <p><code>changeProperties</code> will add the given properties to that
     *    saved in the file.  Values that are in the that the file that
     *    are also in the <code>Map</code> passed to this method will be
     *    replace by those in the <code>Map</code>.</p>
     *
     * @param m a <code>Map</code> of keys (key names) and values
     * @throws IOException if writing to the file throws one
     */
    public void changeProperties(Map m) throws IOException
    {
    boolean incrementedAccessorCount = false;

        /* short-circuit if m is null */
        if (m == null) return;

        try
        {
            /* wait for all of the accessors to complete */
            synchronized (propsLock)
            {
                while (accessorCount > 0)
                {
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException ie)
                    {
                    }
                }

                // The count is raised here and held through the file write, so refreshFromFile
                // cannot reload the file while storeToFile is writing it.
                changeAccessorCount(1);
                incrementedAccessorCount = true;
                /* replace values in the file with those from m */
                props.putAll(m);
                // Observers are notified only after the file is written and the count released.
                setChanged();
            }

            /* write the file */
            synchronized (propFileLock)
            {
                storeToFile();
            }
        }
        finally
        {
            if (incrementedAccessorCount)
            {
                changeAccessorCount(-1);
            }
        }

        /* notify listeners */
        notifyObservers();
    }

    /**
     * <p><code>storeToFile</code> will write the properties to the file.
     */
    private void storeToFile() throws IOException
    {
        /* write through ExtProperties and remember the new modification time */
        ExtProperties.store(props, propFile.getAbsolutePath(), false);
        // Recording the new time keeps the polling thread from treating this write as an outside
        // change.
        fileLastModified = propFile.lastModified();
    }

    public String getProperty(String key)
    {
        String value = null;

        try
        {
            /* register as an accessor */
            synchronized (propsLock)
            {
                changeAccessorCount(1);
            }

            value = props.getProperty(key);
        }
        finally
        {
            changeAccessorCount(-1);
        }

        return value;
    }

    public String getProperty(String key, String defaultValue)
    {
        String value = null;

        try
        {
            /* register as an accessor */
            synchronized (propsLock)
            {
                changeAccessorCount(1);
            }

            value = props.getProperty(key, defaultValue);
        }
        finally
        {
            changeAccessorCount(-1);
        }

        return value;
    }

    public Properties getProps()
    {
        Properties propstmp = null;
        try
        {
            /* register as an accessor */
            synchronized (propsLock)
            {
            	changeAccessorCount(1);
            }
            // Returns a copy, so later changes and reloads do not show in it.
            propstmp = (Properties)props.clone();
        }
        finally
        {
            changeAccessorCount(-1);
        }

        return propstmp;
    }

    public Map getPropertiesList(String prefix)
    {
        Map map = null;
        try
        {
            /* register as an accessor */
            synchronized (propsLock)
            {
            	changeAccessorCount(1);
            }
            map = BSUtil.getPropertiesList(props,prefix);
        }
        finally
        {
            changeAccessorCount(-1);
        }

        return map;
    }

    public boolean getPropertyBoolean(String key)
    {
        boolean bool = false;
        String strValue;

        try
        {
            /* register as an accessor */
            synchronized (propsLock)
            {
            	changeAccessorCount(1);
            }

            strValue = props.getProperty(key);

            // Only "true", in any case, yields true; null or any other text gives false.
            bool = (strValue != null && strValue.equalsIgnoreCase("true")); //$NON-NLS-1$
        }
        finally
        {
            changeAccessorCount(-1);
        }

        return bool;
    }

    public int getPropertyInt(String key, int defaultValue)
    {
        int retval = defaultValue;

        try
        {
            /* register as an accessor */
            synchronized (propsLock)
            {
            	changeAccessorCount(1);
            }

            // Read directly, as this call is already registered as an accessor.
            String sVal = props.getProperty(key);

            if (sVal != null && sVal.length() > 0)
            {
                try
                {
                    retval = Integer.parseInt(sVal);
                }
                catch (NumberFormatException nfe)
                {
                    // An unparseable value is logged and the default returned; a null or empty
                    // value also gives the default.
                    String msg = StringUtil.printf(
                  		Messages.getString("ObservableProperties.1"), //$NON-NLS-1$
                        key, sVal);
                    LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR,
                      		Component.SERVER,
                            msg, nfe);
                }
            }
        }
        finally
        {
            changeAccessorCount(-1);
        }

        return retval;
    }

    /*******************************************************************
     *** Implementation of java.util.Map
     *******************************************************************/

    public int size()
    {
    int theSize = 0;

        try
        {
            /* register as an accessor */
            synchronized (propsLock)
            {
            	changeAccessorCount(1);
            }
            theSize = props.size();
        }
        finally
        {
            changeAccessorCount(-1);
        }

        return theSize;
    }

    public boolean isEmpty()
    {
    boolean bIsEmpty = false;

        try
        {
            /* register as an accessor */
            synchronized (propsLock)
            {
            	changeAccessorCount(1);
            }
            bIsEmpty = props.isEmpty();
        }
        finally
        {
            changeAccessorCount(-1);
        }

        return bIsEmpty;
    }

    public boolean containsKey(Object key)
    {
    boolean bContainsKey = false;

        try
        {
            /* register as an accessor */
            synchronized (propsLock)
            {
            	changeAccessorCount(1);
            }
            bContainsKey = props.containsKey(key);
        }
        finally
        {
            changeAccessorCount(-1);
        }

        return bContainsKey;
    }

    public boolean containsValue(Object value)
    {
    boolean bContainsValue = false;

        try
        {
            /* register as an accessor */
            synchronized (propsLock)
            {
            	changeAccessorCount(1);
            }
            bContainsValue = props.containsValue(value);
        }
        finally
        {
            changeAccessorCount(-1);
        }

        return bContainsValue;
    }

    public Object get(Object key)
    {
    Object objOut = null;

        try
        {
            /* register as an accessor */
            synchronized (propsLock)
            {
            	changeAccessorCount(1);
            }
            objOut = props.get(key);
        }
        finally
        {
            changeAccessorCount(-1);
        }

        return objOut;
    }

    public Set keySet()
    {
    Set setOut = null;

        try
        {
            /* register as an accessor */
            synchronized (propsLock)
            {
            	changeAccessorCount(1);
            }
            // A live view: the count guards only fetching it, not later use.
            setOut = props.keySet();
        }
        finally
        {
            changeAccessorCount(-1);
        }

        return setOut;
    }

    /**
     * The Collection that values() returns is a live view that is not
     * guarded by this object's locks.
     */
    public Collection values()
    {
    Collection collOut = null;

        try
        {
            /* register as an accessor */
            synchronized (propsLock)
            {
            	changeAccessorCount(1);
            }
            collOut = props.values();
        }
        finally
        {
            changeAccessorCount(-1);
        }

        return collOut;
    }

    /**
     * The Set that entrySet() returns is a live view that is not
     * guarded by this object's locks.
     */
    public Set entrySet()
    {
    Set setOut = null;

        try
        {
            /* register as an accessor */
            synchronized (propsLock)
            {
            	changeAccessorCount(1);
            }
            setOut = props.entrySet();
        }
        finally
        {
            changeAccessorCount(-1);
        }

        return setOut;
    }

    public boolean equals(Object o)
    {
    boolean bEquals = false;

        try
        {
            /* register as an accessor */
            synchronized (propsLock)
            {
            	changeAccessorCount(1);
            }
            bEquals = props.equals(o);
        }
        finally
        {
            changeAccessorCount(-1);
        }

        return bEquals;
    }

    public int hashCode()
    {
    int hashOut = 0;

        try
        {
            /* register as an accessor */
            synchronized (propsLock)
            {
            	changeAccessorCount(1);
            }
            hashOut = props.hashCode();
        }
        finally
        {
            changeAccessorCount(-1);
        }

        return hashOut;
    }

    /**
     * Not supported
     */
    public Object put(Object key, Object value)
    {
        // Changes go through changeProperties, which also writes the file.
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported
     */
    public Object remove(Object key)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported
     */
    public void putAll(Map t)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported
     */
    public void clear()
    {
        throw new UnsupportedOperationException();
    }

}
