package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class references methods used to point the user to an
 * existing file.
 */
public class FileChooserMethods
{
    /**
     * Read once when the class loads; getFile reads the setting again on each call.
     */
    private static final String HTML_DIR = BSConfig.getHtmlRootDir();

    /**
     * Set at the start of fetchTreeData and convertToXpath and read by getDirectory. Each value
     * lasts until the next such call on this instance.
     */
    private boolean m_bDirectoriesOnly = false;

    /**
     * The deepest recursion level getDirectory lists; 0 lists only the starting directory's own
     * entries.
     */
    private int m_depth = 0;

    /**
     * This method creates the XML representation of the style for the tree on
     * the client.
     * 
     * @param webAppAccess,
     *            the web app access pointer
     * @param closedImage,
     *            the image to be displayed when the tree node is closed.
     * @param openImage,
     *            the image to be displayed when the tree node is opened.
     * @param leafImage,
     *            the image to be displayed when the tree node is a leaf.
     * @return the XML representation of the style for the tree on the client.
     */
    public IXml initTreeStyle(WebAppAccess webAppAccess, String closedImage,
            String openImage, String leafImage)
    {
        // Create the images for this tree view
        String images = "<Images>" + "<OpenedNodeImage>"
                + escapeXmlText(webAppAccess.getURLMapper().getStaticContentURL(openImage, null)) + "</OpenedNodeImage>"
                + "<ClosedNodeImage>"
                + escapeXmlText(webAppAccess.getURLMapper().getStaticContentURL(closedImage, null)) + "</ClosedNodeImage>"
                + "<LeafNodeImage>"
                + escapeXmlText(webAppAccess.getURLMapper().getStaticContentURL(leafImage, null)) + "</LeafNodeImage>"
                + "</Images>"; 

        // Create the style XML for this tree view.
        String style = "<TreeStyle>"
                + "<DefaultNodeStyle><FileChooser>true</FileChooser></DefaultNodeStyle>"
                + "<NodeStyle><TagName>Directory</TagName><Caption>path^Name</Caption><Data>default^nodeNamePath</Data><ItemList listtype=\"include\"><Item nodename=\"File\" /><Item nodename=\"Directory\" /></ItemList>" 
                + images + "</NodeStyle>" 
                + "<NodeStyle>" 
                + "<TagName>File</TagName>" 
                + "<Caption>path^Name</Caption>" 
                + "<Data>default^nodeNamePath</Data>" 
                + "<ItemList listtype=\"include\">" 
                + "</ItemList>"
                + images + "</NodeStyle>" 
                + "</TreeStyle>";

        IXml xmlStyle = null;
        // Image URLs are escaped above, so markup characters such as '&' in them parse as text;
        // any other parse failure returns null.
        try
        {
            xmlStyle = XmlUtil.parseXml(style);
        }
        catch (Exception e)
        {
        }

        // Return the XML representation of the style for this tree view.
        return xmlStyle;
    }

    /**
     * Escapes XML markup characters in text placed inside an element.
     */
    private static String escapeXmlText(String s)
    {
        if (s == null)
            return s;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * This method creates the XML data that represents the user selectable
     * files.
     * 
     * @param webAppAccess,
     *            the web app access pointer
     * @return the XML data that represents the user selectable files.
     */
    public IXml initTreeData(WebAppAccess webAppAccess, String id)
    {
        // Runs the action named id + "DoFileDataFetch" and stores its result under id +
        // "FileChooserTreeData". convertToXpath reads that variable, so this must run first for
        // the same id.
        IXml xmlFiles = null;

        // Create the files list for this tree view
        xmlFiles = (IXml) webAppAccess.processAction(id + "DoFileDataFetch");

        // Add the tree data to the webAppAccess
        webAppAccess.getVariables().setXml(id + "FileChooserTreeData", xmlFiles);

        return xmlFiles;
    }

    /**
     * This method creates the XML data that represents the user selectable
     * files.
     * 
     * @param webAppAccess,
     *            the web app access pointer
     * @param startingDir,
     *            the starting directory to scan
     * @param filter,
     *            the fully qualified class name that implements
     *            java.io.FilenameFilter interface, defines what files are to be
     *            listed
     * @param depth,
     *            the maximum depth of subdirectories to list
     * @return the XML data that represents the user selectable files.
     */
    public IXml fetchTreeData(WebAppAccess webAppAccess, String startingDir,
            String filter, String depth)
    {
        IXml xmlFiles = null;

        try
        {
            // Reset on every call so a directories-only setting does not carry over. The test
            // matches any class name ending in FilterDirectories, such as the nested
            // FilterDirectories class.
            m_bDirectoriesOnly = false;
            // Determine if only directories are needed.
            if ((filter != null) && filter.endsWith("FilterDirectories"))
            {
                m_bDirectoriesOnly = true;
            }                        

            // A non-numeric depth throws NumberFormatException, which the catch below wraps like
            // every other failure here.
            m_depth = Integer.parseInt(depth);

            // Get the correct directory
            if (startingDir.equals("/"))
            {
                // "/" stands for the HTML root directory, not the file system root.
                startingDir = HTML_DIR;
            }

            // getFile falls back to a path under the HTML root and throws if neither path exists.
            File fullPath = getFile(startingDir);
            File startFile = new File(startingDir);

            // Get the file or directory listing
            xmlFiles = getFileListing(fullPath, startFile, filter);

            return xmlFiles;
        }
        catch (Exception e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * This method gets the File object for the starting directory.
     * 
     * @param svalue,
     *            the starting directory
     * @return the file reference that matches given directory directory
     */
    public static File getFile(String svalue)
    {
        // An absolute path that exists is used as is. A relative or missing one is retried under
        // the HTML root, so a missing "/data/x" becomes the root followed by "/data/x".
        File fullPath = new File(svalue);

        // Try again appending the html root
        if (!fullPath.isAbsolute() || !fullPath.exists())
        {
            // Check last character in the html root dir to see if it is a slash.
            // If it is,
            // remove it.
            String rootDir = BSConfig.getHtmlRootDir();
            char lastChar = rootDir.charAt(rootDir.length() - 1);
            // One trailing slash is removed, and a separator is added back only when svalue starts
            // with none. With root "/web/", "models" gives "/web" + File.separator + "models", and
            // "/models" gives "/web/models".
            if (lastChar == '/' || lastChar == '\\')
            {
                rootDir = rootDir.substring(0, rootDir.length() - 1);
            }

            if (!svalue.startsWith("/") && !svalue.startsWith("\\"))
            {
                rootDir += File.separator;
            }
            svalue = rootDir + svalue;
            fullPath = new File(svalue);
        }
        
        // If it doesn't exist, throw an error
        if (!fullPath.exists())
        {
            throw new WrappedException(new FileNotFoundException(StringUtil.printf(Messages.getString("FileChooserMethods.file_not_found"), //$NON-NLS-1$
                    svalue)), Messages.getString("FileChooserMethods.invalid_start_dir")); //$NON-NLS-1$
        }

        return fullPath;
    }

    /**
     * This method creates the XML path from the String path.
     * 
     * @param path,
     *            the starting path
     * @return the XML reference of the path.
     */
    private IXml pathToXml(String path)
    {
        IXml xmlPath = null;
        IXml node = null;
        String token = null;
        // Empty segments are skipped, so a leading or doubled separator adds no node. On Windows a
        // drive part such as "C:" becomes its own Directory node.
        StringTokenizer strTokenizer = new StringTokenizer(path,
                File.separator);
        int count = 0;

        // Builds a nested chain: "/a/b" gives Directory(Name a) holding Directory(Name b). The
        // outermost node is returned, or null when the path has no segments.
        while (strTokenizer.hasMoreTokens())
        {
            count++;
            token = strTokenizer.nextToken();

            IXml element = XmlUtil.create("Directory");
            element.addChildWithText("Name", token);
            // Name is added before the child Directory, and getFileListing relies on that order
            // when walking down the chain.
            if (node == null)
            {
                xmlPath = element;
                node = element;
            }
            else
            {
                node.addChildElement(element);
                node = element;
            }
        }

        return xmlPath;
    }

    /**
     * This method builds the XML path of the given file and appends the
     * listing of its subdirectories and files to the innermost node.
     * 
     * @param fullPath,
     *            the File object of the file that the tree data is based upon
     * @param startDir,
     *            the file object of the valid starting directory
     * @param filter,
     *            the fully qualified class name that implements
     *            java.io.FilenameFilter interface, defines what files are to be
     *            listed
     * @return the XML node of the innermost directory, holding its listing
     */
    private IXml getFileListing(File fullPath, File startDir, String filter)
    {
        IXml xmlPath = null;
        if (fullPath != null) xmlPath = pathToXml(fullPath.getPath());

        if (xmlPath != null)
        {
            IXml innerNode = xmlPath;
            IXml element;
            // In each chain node the first child element is its Name, and that element's next
            // sibling, if any, is the nested Directory. Following that link ends at the innermost
            // node, the one for fullPath itself.
            while (true)
            {
                element = innerNode.getFirstChildElement();
                if (element != null)
                {
                    element = element.getNextSiblingElement();
                }
                if (element == null)
                    break;
                innerNode = element;
            }

            // The listing goes under the innermost node and only that node is returned, so callers
            // see the starting directory as the tree root.
            getDirectory(innerNode, fullPath, filter, 0);
            xmlPath = innerNode;
        }

        return xmlPath;
    }

    /**
     * This method recursively searches subdirectories and append the node to
     * the XML representation of the tree structure.
     * 
     * @param xmlFiles,
     *            the XML node that represents the given directory
     * @param fullPath,
     *            the directory to list
     * @param filter,
     *            the fully qualified class name that implements
     *            java.io.FilenameFilter interface, defines what files are to be
     *            listed
     */
    private void getDirectory(IXml xmlFiles, File fullPath, String filter, int depth)
    {
        // Levels count from 0 at the starting directory; a negative m_depth lists nothing.
        if(depth > m_depth)
            return;

        FilenameFilter filenameFilter = null;
        if (filter != null && filter.length() > 0)
        {
            // The filter class is instantiated again at every level of recursion. A class name
            // that yields no instance is reported as ClassNotFoundException.
            filenameFilter = (FilenameFilter) DynamicClassLoader.getClassInstance(filter);
            if (filenameFilter == null)
            {
                throw new WrappedException(new ClassNotFoundException(filter));
            }
        }

        // listFiles gives null when fullPath is not a directory or cannot be read; the loop below
        // then adds nothing.
        File[] fileReferences = null;
        if (filenameFilter != null)
            fileReferences = fullPath.listFiles(filenameFilter);
        else
            fileReferences = fullPath.listFiles();

        // sort the directories and files in alphabetic order with
        // the directories listed ahead of any files for that directory
        if (fileReferences != null)
            Arrays.sort(fileReferences, new FileComparator());

        for (int i = 0; fileReferences != null && i < fileReferences.length; i++)
        {
            // Loop through the contents, adding directories or files accordingly
            File file = fileReferences[i];

            // Determine if this is a directory
            if (file.isDirectory())
            {
                // Subdirectories at the last level are left out entirely rather than shown as
                // empty nodes. With depth "1", the starting directory's subdirectories and their
                // files are listed, but no deeper directories.
                if(depth < m_depth)
                {
                    // This is a directory path so add it to the xml and travers
                    // deeper
                    IXml xmlDir = XmlUtil.create("Directory");
                    xmlDir.addChildWithText("Name", file.getName());
                    xmlFiles.addChildElement(xmlDir);
    
                    // recurse
                    depth++;
                    // The increment before this call and the decrement after it keep depth at this
                    // level for the remaining siblings.
                    getDirectory(xmlDir, file, filter, depth);
                    depth--;
                }
            }
            // Only add files if the "filterDirectories" filter is not used.
            else if (!m_bDirectoriesOnly)
            {
                // This is a file so add it to the xml
                IXml xmlFile = XmlUtil.create("File");
                xmlFile.addChildWithText("Name", file.getName());
                xmlFiles.addChildElement(xmlFile);
            }

        }
    }

    /*
     * This method converts the file path to the X-path within the file
     * hierarchical tree structure.
     * 
     * @param webAppAccess,
     * 
     * @param value, the file path
     * 
     * @return the X-Path representation of the file location
     */
    public Object convertToXpath(WebAppAccess webAppAccess, Object value,
            String filter, String id)
    {
        // Returns null for a null value. Otherwise it returns the path built so far, stopping at
        // the first segment not found in the stored tree.
        String newValue = null;
        if (value != null)
        {
            m_bDirectoriesOnly = false;
            // Determine if only directories are needed.
            if ((filter != null) && filter.endsWith("FilterDirectories"))
            {
                m_bDirectoriesOnly = true;
            }

            // Get the file chooser data and the top level file chooser node
            IXml xmlFiles = webAppAccess.getVariables().getXml(
                    (id + "FileChooserTreeData"));
            IXml node = xmlFiles;
            String token = null;
            String keyword = null;

            // Replace the path delimiters with the platform's delimiter
            String path = value.toString().replace('/', File.separatorChar);
            // The value is relative to the tree root, so the root's Name is prefixed to match the
            // first step.
            path = node.getText("Name") + File.separator + path;

            // Tokenize the path and loop through each element
            StringTokenizer strTokenizer = new StringTokenizer(path,
                    File.separator);
            while (strTokenizer.hasMoreTokens())
            {
                token = strTokenizer.nextToken();

                // Determine if we're on the last (i.e. file)
                if (!strTokenizer.hasMoreTokens()
                        && !m_bDirectoriesOnly)
                {
                    // For deeper steps this keyword is replaced by the name of the element that
                    // actually matches.
                    keyword = "File";
                }
                else
                {
                    keyword = "Directory";
                }

                // Get the name setting
                if (newValue == null)
                {
                    // The first token must equal the Name of the element found by keyword, and
                    // that step adds the bare keyword with no index.
                    if (xmlFiles == null)
                    {
                        return newValue;
                    }
                    
                    // Get actual node (must do to get attribute)
                    IXml element = xmlFiles.findElement(keyword);

                    // Determine if this xml element matches the current node
                    // value
                    if (element != null && token.equals(element.getText("Name")))
                    {
                        newValue = keyword;
                        node = element;
                        continue;
                    }
                    
                    return newValue;
                }
                else
                {
                    List children = node.getChildren();
                    if(children != null)
                    {
                        // Indexes count the same-type siblings before the match, so they start at
                        // 0. The first Directory child becomes Directory[0] and the third File
                        // child File[2], e.g. "Directory/Directory[0]/File[2]".
                        int iFile = 0;
                        int iDirectory = 0;
                        boolean bFound = false;
                        // Now loop through all children directories until the matching one is found or exhausted
                        Iterator i = children.iterator();
                        while(i.hasNext())
                        {
                            //Check all elements that are of types "Directory" and "File"
                            IXml element = (IXml)i.next();
                            if("File".equals(element.getName()) ||
                                "Directory".equals(element.getName()))
                            {
                                if(token.equals(element.getText("Name")))
                                {
                                    keyword = element.getName();
                                    node = element;
                                    bFound = true;
                                    break;
                                }
                                
                                // Determine the keyword to use while adding to the xpath
                                if("File".equals(element.getName()))
                                    iFile++;
                                if("Directory".equals(element.getName()))
                                    iDirectory++;
                            }
                        }
                        
                        // If nothing found, return the xpath built so far
                        if(!bFound)
                        {
                            return newValue;
                        }
                        
                        // Now dynamically add the correct indexes to the xpath (i.e. like Directory[1])
                        if("File".equals(keyword))
                        {
                            newValue = newValue + "/" + "File[" + iFile + "]"; 
                        }
                        else
                        {
                            newValue = newValue + "/" + "Directory[" + iDirectory + "]"; 
                        }
                    }
                }
            }
        }

        return newValue;
    }

    /**
     * @see java.io.FilenameFilter
     */
    public static class FilterModel implements FilenameFilter
    {
        /**
         * Directories are always accepted so they can still be opened in the tree. Files pass only
         * with a "model" extension in any case, e.g. "Main.MODEL"; a name ending in '.' has an
         * empty extension and is rejected.
         */
        public boolean accept(File dir, String name)
        {
            // Determine if this is a directory
            try
            {
                File f = new File(dir, name);
                if (f.isDirectory())
                    return true;
            }
            catch (Exception ex)
            {}

            // If not a directory, do a by extension check
            if (name == null)
                return false;

            // Find the last index of the period for the extension
            int iDot = name.lastIndexOf('.');
            if ((iDot < 0) || (iDot == name.length()))
            {
                return false;
            }

            // Get the extension and compare it with name
            String ext = name.substring(iDot + 1).toLowerCase();
            if ("model".equals(ext))
            {
                return true;
            }

            return false;
        }
    }

    /**
     * @see java.io.FilenameFilter
     */
    public static class FilterDirectories implements FilenameFilter
    {
        /**
         * Accepts only entries that are directories when checked; any failure during the check
         * rejects the entry.
         */
        public boolean accept(File dir, String name)
        {
            // Determine if this is a directory
            try
            {
                File f = new File(dir, name);
                if (f.isDirectory())
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            catch (Exception ex)
            {

            }

            return false;
        }
    }

    /**
     * Comparator to sort files and directories in alphabetic order with the
     * directories listed first, the files following
     */
    class FileComparator implements Comparator
    {
        /**
         * Directories sort before files. Names of the same kind compare case-sensitively, so
         * "Zeta" comes before "alpha".
         */
        public int compare(Object o1, Object o2)
        {
            File f1 = (File)o1;
            File f2 = (File)o2;
            if(f1.isFile() && f2.isFile() || (f1.isDirectory() && f2.isDirectory()))
                return f1.getName().compareTo(f2.getName());
            else if(f1.isDirectory() && f2.isFile())
                return -1;
            else
                return 1;
        }
    }
}
