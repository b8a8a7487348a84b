package com.valvatia.xml.schema;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.WrappedException;
import com.valvatia.util.cache.SizeConstrainedCache;

import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.util.List;

/**
 * This cache uses a SizeConstrainedCache supporting a max cache
 * size.
 *
 */
public class SchemaCache
{
    /**
     * The size limit is tied to the name passed to SizeConstrainedCache.
     */
    private SizeConstrainedCache _cache = null;
    private static volatile SchemaCache _sc = null;

    private SchemaCache()
    {
        _cache =
            new SizeConstrainedCache("valvatia.schema.maxCacheSize");
    }

    /**
     * Synchronized, so that two first callers racing past the check in getInstance still end up
     * with a single instance.
     */
    private synchronized static SchemaCache create()
    {
        if (_sc == null)
        {
            _sc = new SchemaCache();
        }
        return _sc;
    }

    public static SchemaCache getInstance()
    {
        if (_sc != null)
        {
            return _sc;
        }
        return create();
    }

    /**
     * Caller must check uniqueness
     */
    private void addToCache(String path, Schema schema)
    {
        _cache.put(path, schema);
    }

    /**
     * If schema in cache, returns it, else returns null
     */
    private Schema getFromCache(String path)
    {
        return (Schema) _cache.get(path);
    }

    /**
     * Gets a schema from the cache and returns it.
     *
     * @see SchemaCache#checkAddSchema(URL)
     */
    public Schema getSchema(URL url)
    {
        // Failures have already been logged by checkAddSchema and are rethrown wrapped in
        // WrappedException.
        try
        {
            return this.checkAddSchema(url);
        }
        catch (Exception e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Gets a schema from the cache and returns it.
     *
     * @see SchemaCache#checkAddSchema(String, String, List)
     */
    public Schema getSchema(String source, String importsLoc)
    {
        try
        {
            return this.checkAddSchema(source, importsLoc, null);
        }
        catch (Exception e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Gets a schema from the cache and returns it.
     *
     * @see SchemaCache#checkAddSchema(String, String, List)
     */
    public Schema getSchema(String source, String importsLoc, List otherSchemasToStack)
    {
        try
        {
            return this.checkAddSchema(source, importsLoc, otherSchemasToStack);
        }
        catch (Exception e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Removes the entry associated with the path from the cache if present.
     */
    private void removeFromCache(String path)
    {
        _cache.remove(path);
    }

    /**
     * Removes a schema from the cache.
     */
    public void removeSchema(URL url)
    {
        String cacheKey = url.toString();
        if (url.getProtocol().equals("file"))
        {
            try
            {
                cacheKey = cacheKey + Long.toString(Schema.getFileFromURL(url).lastModified());
            }
            catch (Exception e)
            {
                throw new WrappedException(e);
            }
        }
        removeFromCache(cacheKey);
    }

    /**
     * @return the number of cached xml schema
     */
    public int getCachedEntriesCount()
    {
        if(_cache == null)
            return 0;
        return _cache.getSize();
    }

    /**
      * Check to see if cache already contains a schema and adds it if not.
      *
      * @param schemaSource
      * @param importsLoc
      * @param otherSchemasToStack
      * @return Schema
      *
     */
     private synchronized Schema checkAddSchema(String schemaSource, String importsLoc, List otherSchemasToStack) throws Exception
    {
         try
         {
             String cacheKey = schemaSource + "\u0000" + importsLoc + "\u0000" + otherSchemasToStack;
             Schema s = getFromCache(cacheKey);
             if (s != null)
                 return s;
             s = new Schema(schemaSource, importsLoc, otherSchemasToStack);
             addToCache(cacheKey, s);
             return s;
         }
         catch (Exception e)
         {
             LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.ALL, Messages.getString("SchemaCache.1"), e);
             throw e;
         }
     }

    /**
       * Check to see if cache already contains a schema and adds it if not.
       *
       * @param url
       * @return Schema
       *
     */
     private synchronized Schema checkAddSchema(URL url) throws Exception
     {
        try
        {
            String cacheKey = url.toString();
            // For file URLs the last-modified time is appended to the key, so an edited file
            // misses the cache and is parsed again. For example, "file:/a.xsd" modified at 1234
            // becomes "file:/a.xsd1234". The stale entry stays until the cache evicts it.
            if (url.getProtocol().equals("file"))
            {
                File file = Schema.getFileFromURL(url);
                long mod = file.lastModified();
                cacheKey  =  cacheKey + Long.toString(mod);
            }
            Schema s = getFromCache(cacheKey);
            if (s != null)
                return s;
            s = new Schema(url);
            addToCache(cacheKey, s);
            return s;
        }
        catch (Exception e)
        {
            LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.ALL, Messages.getString("SchemaCache.3"), e);
            throw e;
        }
    }

    /**
     * FOR DEBUGGING ONLY
     * @param args
     */
    public static void main(String[] args)
    {
        try
        {
            String path = "C:\\snap_views\\sample_view\\factory\\J2EERoot\\schemas\\forecasts.xsd";
            SchemaCache sc = SchemaCache.getInstance();
            Schema s = sc.getSchema(new URL("file://" +path));
            System.out.println(s.toString());
            FileReader fr = new FileReader(path);
            char[] b = new char[2000];
            StringBuffer sb = new StringBuffer();
            int chars = 0;
            try
            {
                while((chars = fr.read(b)) > 0)
                {
                    sb.append(b, 0, chars);
                }
            }
            finally
            {
                fr.close();
            }
            String strContent = sb.toString();
            s = sc.getSchema(strContent, "");
            System.out.println(s.toString());

            s = sc.getSchema(strContent, "");
            System.out.println(s.toString());

            path = "C:\\snap_views\\sample_view\\factory\\J2EERoot\\schemas\\forecasts.xsd";
            System.out.println(s.toString());
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
        }
    }
}
