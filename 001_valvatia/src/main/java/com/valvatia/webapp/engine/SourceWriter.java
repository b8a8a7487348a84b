package com.valvatia.webapp.engine;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;

/**
 * Source writer utility class.  Used to write source files and
 * compare source to find out if it has changed.
 */

public class SourceWriter
{
    protected static SimpleDateFormat dateFormat =
            new SimpleDateFormat("hh:mm:ss a 'on' MMM d, yyyy");

    /**
     * Marker separating a file's header from its code. When present, only the text after its first
     * occurrence is compared.
     */
    protected String beginCode = "";
    
	/**
	 * Write out source for the specified class
	 *
	 * @param file file to write the source to
	 * @param source file source
	 * @param forceWrite if true, update even if source didn't change
	 * @param encoding source file encoding
	 * @exception IOException
	 */
	protected void writeSource(File file, String source, boolean forceWrite, String encoding) throws IOException
	{
		Writer writer = null;
		try
		{
			// check to see if there are any changes - if the source is
			// the same as the source already in the file, update the
			// file only if asked to
			if (!forceWrite)
			{
				boolean updated = doesSourceMatch(file, source);
				if (updated)
					return;
			}
			updateServerStats();

			// create parent directories if necessary
			File parentDir = file.getParentFile();
			if (!parentDir.exists())
				parentDir.mkdirs();

			// open the file
			FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter osWriter;
			// A null encoding falls back to the platform default charset.
			if (encoding == null)
				osWriter = new OutputStreamWriter(fos);
			else
				osWriter = new OutputStreamWriter(fos, encoding);
			writer = new BufferedWriter(osWriter);

			// write out the source
			writer.write(source);
		}
		finally
		{
			// close the file
			if (writer != null)
				writer.close();
		}
	}

    protected boolean doesSourceMatch(File sourceFile, String newSource) throws IOException
	{
        boolean matches = false;
        // A file that does not exist never matches, so it is always written.
        if (!sourceFile.exists())
            return matches;

		String originalSource = readTextFile(sourceFile);
		matches = doesSourceMatch(newSource, originalSource);
        return matches;
	}

    protected boolean doesSourceMatch(String newSource, String originalSource) throws IOException
	{
        boolean matches = false;
        // extract the source from the lines and see if it is the
        // same (ignore everything before beginCode)
        int beginNewSource = newSource.indexOf(beginCode);
        int beginOriginalSource = originalSource.indexOf(beginCode);
        // With the marker in neither string, the whole strings are compared.
        if (beginNewSource == -1 && beginOriginalSource == -1)
        {
            matches = newSource.equals(originalSource);
        } else
        {
            // find beginning of source to compare
            beginNewSource += beginCode.length();
            beginOriginalSource += beginCode.length();

            // compare everything after the beginCode
            int endOriginalSource = originalSource.length() - beginOriginalSource;
            matches = newSource.length() - beginNewSource == endOriginalSource
                    && newSource.regionMatches(beginNewSource,
                    originalSource, beginOriginalSource, endOriginalSource);
        }
        return matches;
	}

 	/**
 	 * Return the contents of the specified text file as a string. The file is
 	 * assumed to be a simple text file.
	 * @param file the file to read
	 * @return the file contents as a string.
	 * @exception IOException
	 */
	protected String readTextFile(File file)
		throws IOException
	{
		// Every line is re-terminated with "\n", including the last one. A file without a final
		// newline or with "\r\n" endings therefore reads differently from its raw bytes.
		// FileReader uses the platform default charset, not the encoding passed to writeSource.
		StringBuffer data = new StringBuffer((int) file.length());
        BufferedReader reader = null;

		try
		{
			reader = new BufferedReader(new FileReader(file));
			String temp = null;
			while ((temp = reader.readLine()) != null)
			{
				data.append(temp);
				data.append("\n");
			}
		}
		finally
		{
			if (reader != null)
				reader.close();
		}
		return data.toString();
	}

    /**
     * Update server stats.  Can be overridden.
     */
    protected void updateServerStats()
    {
        // Do nothing.
    }

}
