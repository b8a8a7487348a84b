package com.valvatia.util.filecollection;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;

/**
 *
 * ZipFileEntryIterator that can transform entries in .pkg files into
 * non-archived file names.
 *
 */

public class PackageManagerFileEntryIterator extends ZipFileEntryIterator
{
    public PackageManagerFileEntryIterator(File source) throws IOException
    {
        super(source);
    }

    protected String getEntryName(ZipEntry entry)
    {
        String entryName = entry.getName();

        if (entryName.startsWith("Models"))
        {
            // The text after "Models" keeps its leading '/'. For example, "Models/a/b.model"
            // becomes "WEB-INF" + separator + "models/a/b.model", and next() later turns '/' into
            // the platform separator.
            return "WEB-INF" + File.separator + "models" + entryName.substring("Models".length());
        }
        else if (entryName.startsWith("Files"))
        {
            // remove "Files/" from name

            return entryName.substring("Files".length()+1);
        }
        else if (entryName.startsWith("Directories"))
        {
            // remove "Directories/" from name

            return entryName.substring("Directories".length()+1);
        }
        else if (entryName.startsWith("ProfileSet"))
        {
            // Separators become dots before the prefix is cut, so every profile lands directly
            // under WEB-INF/profiles with a flat name rather than in subfolders.
            entryName = entryName.replace('/', '.').replace('\\', '.');
            // remove "ProfileSet" prefix and the two following characters from name
            entryName = "WEB-INF" + File.separator + "profiles" + File.separator + entryName.substring("ProfileSet".length()+2);
            entryName += ".pset";  // add .pset extension
            return entryName;
        }
        else
        {
            return entryName;
        }
    }
}
