package com.valvatia.util.filecollection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 *
 * An iterator for a zip or jar file.
 *
 * @see com.valvatia.util.filecollection.FileEntryIterator
 *
 */

public class ZipFileEntryIterator extends FileEntryIterator
{
    /** The underlying ZipFile. *
     */

    private ZipFile zipfile;

    /** The entries from the ZipFile. *
     */

    private ArrayList entries;

    /** The current entry index. *
     */

    private int current;


    /** Create a new FileEntryIterator for a Zip/Jar source. The java.util.zip.ZipFile class is
     *  used to read zip and jar files. Any IOException will propagate to the caller.
     *
     */

    public ZipFileEntryIterator(File source) throws IOException
    {
        // The archive stays open until release(). Streams from next() read from it, and closing a
        // ZipFile also closes its entry streams, so release only after they are consumed.
        zipfile = new ZipFile(source);

        entries = new ArrayList();

        try
        {
            for (Enumeration e = zipfile.entries(); e.hasMoreElements(); )
            {
                ZipEntry entry = (ZipEntry)e.nextElement();

                // Directory entries are left out, so only files are returned.
                if (!entry.isDirectory())
                {
                    entries.add(entry);
                }
            }
        }
        catch (RuntimeException e)
        {
            zipfile.close();
            throw e;
        }

        current = 0;
    }


    public boolean hasNext()
    {
        return current < entries.size();
    }

    public Object next()
    {
        try
        {
            // The index advances inside the try. An unreadable entry, or a call past the end,
            // returns null instead of throwing.
            ZipEntry zipentry = (ZipEntry)entries.get(current++);

            // The name is transformed while it still uses the zip's '/' separators, and only then
            // converted to the platform separator.
            return new Entry(getEntryName(zipentry).replace('/', File.separatorChar), zipfile.getInputStream(zipentry));
        }
        catch (Exception e)
        {
        }

        return null;
    }

    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    public void release()
    {
        try
        {
            zipfile.close();
        }
        catch (Exception e)
        {
        }
    }

    /** Return the entry name for a given zip file entry. This method is called by next(),
     *  and subclasses may override this method to transform the entry name. For example, the PackageManagerFileEntryIterator
     *  does this to create usable file names from .pkg file entry names.
     *
     */

    protected String getEntryName(ZipEntry entry)
    {
        return entry.getName();
    }
}
