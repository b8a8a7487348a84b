package com.valvatia.webapp;

import java.io.IOException;
import java.io.Writer;

/**
	This interface is implemented by every Java object file
   	representation thing...  classes, constructors, methods,
 	members, etc.
 */
public interface ClassItem {
	
   	/** Comment block (javadoc) */
   	public String getComment();
   	/** Set comment */
   	public void setComment(String comment);
   	/** Is this generated? Can machines write this? */
   	public boolean isGenerated();
   	/** Set Is this generated? Can machines write this? */
   	public void setGenerated(boolean generated);
   	/** Public, private, transient, final, whatever */
   	public String getModifier();
   	/** Write the code */
   	public void write(Writer out, int indent) 
		throws IOException;
		
}
