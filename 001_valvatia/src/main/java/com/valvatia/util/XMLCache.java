/*
 * Stores TaggedData objects as XML files in one directory, keyed by strings. A Properties index,
 * saved as cache.idx in that directory, maps each key to a randomly named file. The index is
 * loaded lazily on first use by addToCache, deleteFromCache or readFromCache, and it is written
 * back after every change. Adding writes the new file first, then drops the key's old file and
 * entry, then records and saves the new mapping. Reading looks the key up and parses the mapped
 * file.
 */
package com.valvatia.util;

import com.valvatia.services.base.TaggedData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Properties;
import java.util.Random;

public class XMLCache
{
    /**
     * Generated file names are prefix, then a number, then suffix, for example def123.xml.
     */
    private static String suffix = ".xml";
    private static String prefix = "def";
    private static String CACHE_INDEX = "cache.idx";

    private File cacheDirectory;

    private Properties remoteToLocalMap;

    public XMLCache(String strCacheDir)
    {
        cacheDirectory = new File(strCacheDir);

        if (!cacheDirectory.exists())
        {
            cacheDirectory.mkdirs();
        }
    }

    public XMLCache(File cacheDirectory)
    {
        this.cacheDirectory = cacheDirectory;

        if (!cacheDirectory.exists())
        {
            cacheDirectory.mkdirs();
        }
    }

    /**
     * If writing fails, the partly written file is deleted and the exception is rethrown, leaving
     * any old entry for the key untouched; only after a successful write is the old file removed
     * and the index updated.
     */
    public synchronized void addToCache(String strKey, TaggedData tdObject) throws IOException
    {
        File file = null;
        if (remoteToLocalMap == null)
        {
            loadIndex();
        }

        // now write the object out to disk
        try
        {
            file = generateFile(cacheDirectory);
            Writer writer = new FileWriter(file);
            try
            {
                tdObject.write(writer);
            } finally
            {
                writer.close();
            }
        } catch (IOException ex)
        {
            if (file != null)
            {
                file.delete();
            }
            throw ex;
        }

        // the object has been written out. now remove any old entry
        deleteFromCache(strKey);

        // and add into index
        remoteToLocalMap.put(strKey, file.getName());
        saveIndex();
    }

    /**
     * Does nothing for an unknown key; otherwise it removes the file if it still exists, removes
     * the entry and rewrites the whole index.
     */
    public synchronized void deleteFromCache(String strKey)
        throws IOException
    {
        String strCachedItemFileName = getFromIndex(strKey);
        if (strCachedItemFileName != null)
        {
            File file = new File(cacheDirectory, strCachedItemFileName);
            if (file.exists())
            {
                file.delete();
            }
            // remove from properties
            remoteToLocalMap.remove(strKey);

            // and save it out
            saveIndex();
        }
    }

    /**
     * Returns null when the key is not indexed or its file is gone; otherwise returns a new
     * TaggedData filled from the file.
     */
    public TaggedData readFromCache(String strKey) throws IOException
    {
        String strCachedItemFileName;
        //check in map
        TaggedData tdObject = null;
        strCachedItemFileName = getFromIndex(strKey);
        if (strCachedItemFileName != null)
        {
            File file = new File(cacheDirectory, strCachedItemFileName);
            if (file.exists())
            {
                tdObject = new TaggedData();
                InputStream inputStream = new FileInputStream(file);
                try
                {
                    tdObject.setFromInputStream(inputStream);
                } finally
                {
                    inputStream.close();
                }
            }
        }
        return tdObject;
    }

    /**
     * Checks again for a null map so only the first call builds it; a missing index file leaves an
     * empty map.
     */
    private synchronized void loadIndex() throws IOException
    {
        if (remoteToLocalMap == null)
        {
            remoteToLocalMap = new Properties();
            File file = getIndexFile();

            if (file.exists())
            {
                InputStream is = new FileInputStream(file);
                try
                {
                    remoteToLocalMap.load(is);
                } finally
                {
                    is.close();
                }
            }
        }
    }

    private synchronized void saveIndex()
        throws IOException
    {
        if (remoteToLocalMap != null)
        {
            File file = getIndexFile();
            OutputStream os = new FileOutputStream(file);
            try
            {
                remoteToLocalMap.store(os, "Index Mapping of remote definition location to local cache name");
            } finally
            {
                os.close();
            }
        }
    }

    private File getIndexFile() throws IOException
    {
        return new File(cacheDirectory, CACHE_INDEX);
    }

    /**
     * Masking with 0xFFFF keeps the number in 0 to 65535, so nextInt returning -1 gives
     * def65535.xml; names are redrawn until one does not exist. The file itself is created later,
     * when it is opened for writing.
     */
    private File generateFile(File dir) throws IOException
    {
        File file;
        do
        {
            int number = new Random().nextInt() & 0xFFFF;
            file =
                new File(
                    dir,
                    prefix + Integer.toString(number) + suffix);

        } while (file.exists());

        return file;

    }

    private String getFromIndex(String strDefinitionFileName)
        throws IOException
    {
        if (null == remoteToLocalMap)
        {
            loadIndex();
        }

        return remoteToLocalMap.getProperty(strDefinitionFileName);
    }

    protected File getFile(String strFileName)
    {
        return new File(cacheDirectory, strFileName);
    }

    public static void main(String[] args)
    {
    }
}
