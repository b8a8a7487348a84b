/*
 * Finds entries with a given name in the subdirectories of a directory, then searches again from
 * each hit until the depth limit runs out. A negative limit such as INFINITE never counts down to
 * zero, so the depth is then unbounded.
 */
package com.valvatia.designer.core.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDirectoryScanner
{
    public static int INFINITE=-1;
    
    //private ctor, static members only
    private FileDirectoryScanner()
    {
    }
                
    public static File[] search(String nameToFind,String parentpath,int level,boolean includeParent)
    {        
	    // Each recursive call passes level-1, so level 1 checks only the immediate children.
	    if(level==0)
	    {
	        return new File[0];
	    }
	    
	    File root=new File(parentpath);	    
	    File[] childfiles=root.listFiles();
	    if(childfiles==null)
	    {
	        return new File[0];  
	    }
	    
	    List dirs=new ArrayList();
	    for(int i=0;i < childfiles.length;i++)
	    {
	        if(childfiles[i].isDirectory())
	        {
		        File file=new File(childfiles[i],nameToFind);
		        if(file.exists())
		        {
		            dirs.add(file);
		        }
	        }
	        else if(includeParent)
	        {
	            if(childfiles[i].getName().equals(nameToFind))
	            {
	                dirs.add(childfiles[i]);
	            }
	        }
	    }
	    
	    File[] found=new File[dirs.size()];
	    dirs.toArray(found);
	    
	    for(int j=0;j < dirs.size();j++)
	    {
	        // Only the first dirs.size() entries are searched from, even as found grows, and
	        // nested hits go after the direct ones. A hit that is a plain file has no listing and
	        // adds nothing.
	        File[] nested=FileDirectoryScanner.search(nameToFind,found[j].getAbsolutePath(),level-1,includeParent);
	        if(nested.length>0)
	        {
	            File[] all=new File[found.length+nested.length];
	            System.arraycopy(found,0,all,0,found.length);
	            System.arraycopy(nested,0,all,found.length,nested.length);
	            found=all;
	        }
	    }
	    return found;
	}
}
