package com.valvatia.util.cache;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * XmlFileReadCache is a cache of xml file data. It uses the TimeBasedCache
 * to implement a read-through cache on a timed basis.
 */
public class XmlFileReadCache implements ICacheCallBack {
    private static final String CACHE_WAIT_TIME_PROPERTY = "valvatia.xmlfileread.cache.waitTime";
    private static final String CACHE_MAX_SIZE = "valvatia.xmlfileread.cache.maxSize";
    private static final int DEFAULT_WAIT_TIME = 1; // in seconds.
    private static final int DEFAULT_MAX_SIZE = 100; // number of entries.

    /**
     * Read once when the class loads, so later property changes have no effect. The default wait
     * of 1 second becomes 1000 ms below.
     */
    private static int waitTimeSeconds = BSConfig.getPropertyInt(CACHE_WAIT_TIME_PROPERTY,DEFAULT_WAIT_TIME);
    private static int maxSize = BSConfig.getPropertyInt(CACHE_MAX_SIZE,DEFAULT_MAX_SIZE);

    /**
     * A maxAge of -1 leaves age trimming off, and TimeBasedCache trims only when both limits are
     * set, so maxSize has no effect here.
     */
    private TimeBasedCache xmlFileCache = new TimeBasedCache(this,waitTimeSeconds*1000,maxSize,-1);
    private int hits = 0;
    private int misses = 0;


    /**
     * Reads the Xml File
     */
    public IXml readXmlFile(String filename) {
        IXml data = null;
        // The cache key is the file name as given, relative to the html root directory. Two
        // spellings of one path are cached separately.
        XmlFileCacheData cacheData = (XmlFileCacheData)xmlFileCache.getData(filename);
        if (cacheData != null) {
            data = cacheData.getXmlData();
        }
        return data;
    }

    /**
     * Removes a cached file.
     */
    public void removeCachedFile(String filename) {
        xmlFileCache.removeCachedObject(filename);
    }

    public void clearCachedProfileSets() {
        xmlFileCache.clearCache();
    }

    /**
     * Internal function to read and parse the xml file and
     * get the last modified time for the xml file.
     */
    public XmlFileCacheData readFile(String filename) {
        Reader reader = null; // used to read the file.
        XmlFileCacheData data = null;
        try {
            File file = new File(BSConfig.getHtmlRootDir(), filename);
            reader = new BufferedReader(new FileReader(file));
            IXml xmlData = XmlUtil.parseXml(reader);           
            data = new XmlFileCacheData(filename,file.lastModified(), xmlData);
        } catch (Exception e) {
            // Any read or parse failure is rethrown unchecked out of getData, so nothing is cached
            // for that file.
            throw new WrappedException(e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
        return data;
    }

    /**
     * If the xml file has a new lastModifiedTime then the cached data is invalid.
     */
    public boolean isDataValid(String filename, CacheExpireEntry cacheExpireEntry) {
        XmlFileCacheData cacheData = (XmlFileCacheData)cacheExpireEntry.getData();
        File file = new File(BSConfig.getHtmlRootDir(), filename);
        // Only a newer time invalidates the entry. A file restored with an older time stays
        // cached. A missing file yields 0 from File.lastModified, which never counts as newer.
        if (file.lastModified() > cacheData.getLastModified()) return false;
        return true;
    }

    /**
     * Read the base file without interacting with the cache. Used if you really just want to
     * cache the file (first time for example).
     */
    public Object getData(String filename) {
        return readFile(filename);
    }

    /**
     * Increments the number of cache hits.
     */
    public void incrementCacheHit() {
        hits++;
    }
    /**
     * Increments the number of cache misses.
     */
    public void incrementCacheMiss() {
        misses++;
    }
}
