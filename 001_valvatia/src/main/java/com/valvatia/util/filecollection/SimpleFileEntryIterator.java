package com.valvatia.util.filecollection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 *
 * A class that iterates over a collection of files from a
 * file system.
 *
 * @see com.valvatia.util.filecollection.FileEntryIterator
 *
 */

public class SimpleFileEntryIterator extends FileEntryIterator
{
    /** A list of files in this iterator. *
     */

    private ArrayList files;

    /** The current file index. *
     */

    private int currentFile;

    /** The canonical base file name. *
     */

    private String baseName;

    /** Construct a new iterator for a given directory. A SecurityException may be thrown if
     *  the program does not have security privileges to access the directory.
     *
     */

    public SimpleFileEntryIterator(File directory) throws IOException
    {
        files = new ArrayList();
        // Canonical, like the paths next() builds, so the prefix lengths agree. For example, base
        // "/data/app" and file "/data/app/a/b.txt" give "a/b.txt" once the separator after the
        // base is skipped.
        baseName = directory.getCanonicalPath();

        // prepare to iterate over files ...
        currentFile = 0;
        // The whole tree is listed once here. Files added later are not seen, and files removed
        // later fail when next() opens them.
        addFiles(directory);
    }


    /** Implementation of Iterator.hasNext(). Returns true if there are more files in this
     *  Iterator, and false otherwise.
     *
     */

    public boolean hasNext()
    {
        return files != null && currentFile < files.size();
    }

    /** Implementation of Iterator.next(). Returns an Entry with the canonical, relative
     *  file name for the next file in the Iterator.
     *
     */

    public Object next()
    {
        // The index advances before anything can fail, so a file that cannot be opened yields null
        // and the iteration moves on to the following file.
        File next = (File)files.get(currentFile++);

        try
        {
            String name = next.getCanonicalPath();

            // remove base name

            name = name.substring(baseName.length()+1);

            // A new stream is opened for each call, and this class never closes it. release() is
            // not overridden here.
            InputStream stream = new FileInputStream(next);

            return new Entry(name, stream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /** Implementation of Iterator.remove(). As this operation is optional, and removing a
     *  file from this FileEntryIterator may occur as a result of a file not really existing
     *  at the time of the operation, this method simply throws an
     *  UnsupportedOperationException.
     *
     */

    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    /** Add a set of File objects from a given directory to the series of files supported
     *  by this iterator. This method will be called recursively as needed.
     *
     */

    private void addFiles(File directory)
    {
        File[] children = directory.listFiles();
        if (children == null)
        {
            return;
        }

        for (int i = 0; i < children.length; i++)
        {
            if (children[i].isDirectory())
            {
                // recurse ...
                addFiles(children[i]);
            }
            else
            {
                files.add(children[i]);
            }
        }
    }

}
