package com.valvatia.util.filecollection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 *
 * An Iterator that returns a list of file names and associated input streams.
 *
 */

public abstract class FileEntryIterator implements Iterator
{
    /** Get an instance of FileEntryIterator for a given filename. The filename can be either
     *  a directory, a .zip, .jar, .war, .ear, or .pkg filename. Returns null for any other file.
     */

    public static FileEntryIterator getInstance(String filename) throws IOException
    {
        File source = new File(filename);

        // The directory test comes before the extension test, so a directory named like "lib.jar"
        // is walked as a plain directory.
        if (source.isDirectory())
        {
            return new SimpleFileEntryIterator(source);
        }

        // Lower-cased so that ".ZIP" or ".Jar" select the same iterators as their lower-case
        // forms.
        String lname = source.getName().toLowerCase();

        if ((lname.endsWith(".zip")) ||
            (lname.endsWith(".jar")) ||
            (lname.endsWith(".war")) ||
            (lname.endsWith(".ear")))
        {
            return new ZipFileEntryIterator(source);
        }
        else if (lname.endsWith(".pkg"))
        {
            return new PackageManagerFileEntryIterator(source);
        }

        // Any other file yields null rather than an exception, so callers must check the result
        // before iterating.
        return null;
    }

    /** Convenience method to release any resources associated with this FileEntryIterator.
     *  Subclasses holding resources should override this method to release them.
     *
     */

    public void release()
    {
    }


    /**
     *
     * An individual FileEntry
     *
     */

    public static class Entry
    {
        private String name;
        /**
         * Entry never closes this stream. It stays open until the reader closes it, or, for zip
         * sources, until release() closes the archive.
         */
        private InputStream stream;

        public Entry(String name, InputStream stream)
        {
            this.name = name;
            this.stream = stream;
        }

        /** Get the name of this FileEntry. The name will be a relative filename based on
         *  the zip file, or relative to the source file system if a simple source file
         *  system is used. The separator used in the filename is the system separator
         *  character (a slash (/) for Unix, and a backward slash (\) for Windows systems).
         *
         */

        public String getName()
        {
            return name;
        }

        /** Get an InputStream from which the contents of this entry can be read.
         *
         */

        public InputStream getStream()
        {
            return stream;
        }
    }

}
