/*
 * Duplicates everything a JSP page writes, so that it reaches both the page's normal JspWriter and
 * a second PrintWriter taken from the request. Callers go through the static getJspWriter. It
 * wraps the page writer only when the request carries a PrintWriter under OUTPUT_CACHE_KEY, and
 * otherwise returns the page writer itself. Every print, println, write, flush and close call goes
 * to the PrintWriter first and the JspWriter second. Buffer queries and clearing touch only the
 * JspWriter.
 */
package com.valvatia.util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

public class DualJspWriter extends JspWriter {
	protected JspWriter jspWriter;
	/**
	 * Gets each call before jspWriter. PrintWriter reports errors through checkError instead of
	 * throwing, so a failure here never stops the page output.
	 */
	protected PrintWriter printWriter; 
	
	/**
	 * Attribute name read by getJspWriter. A non-null value stored under it that is not a
	 * PrintWriter fails the cast with ClassCastException.
	 */
	public static final String OUTPUT_CACHE_KEY="valvatia.OutputCache";
	
	public DualJspWriter(PrintWriter printWriter,JspWriter jspWriter){
		// Copies the wrapped writer's buffer size and auto-flush flag, so getBufferSize and
		// isAutoFlush on this wrapper report the page writer's values.
		super(jspWriter.getBufferSize(),jspWriter.isAutoFlush());
		this.printWriter=printWriter;
		this.jspWriter=jspWriter;
	}
	
	/**
	 * With no attribute set, the same out object comes back and nothing is duplicated. With one
	 * set, each call builds a fresh wrapper around out.
	 */
	public static JspWriter getJspWriter(HttpServletRequest httpRequest,JspWriter out){
		PrintWriter outputCache=(PrintWriter)httpRequest.getAttribute(OUTPUT_CACHE_KEY);
		if (outputCache!=null)
			return new DualJspWriter(outputCache,out);
		else
			return out;
	}
	
	public JspWriter getJspWriter(){
		return jspWriter;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.JspWriter#println(char)
	 */
	public void println(char arg0) throws IOException {
		// The copy is written first, so if jspWriter throws IOException the text is already in
		// printWriter but not in the page output.
		printWriter.println(arg0);
		jspWriter.println(arg0);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.JspWriter#println(long)
	 */
	public void println(long arg0) throws IOException {
		printWriter.println(arg0);
		jspWriter.println(arg0);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.JspWriter#newLine()
	 */
	public void newLine() throws IOException {
		printWriter.println();
		jspWriter.newLine();

	}

	/* (non-Javadoc)
	 * @see java.io.PrintWriter#print(char[])
	 */
	public void print(char[] arg0) throws IOException {
		printWriter.print(arg0);
		jspWriter.print(arg0);
	}

	/* (non-Javadoc)
	 * @see java.io.Writer#write(char[], int, int)
	 */
	public void write(char[] arg0, int arg1, int arg2) throws IOException {
		// Writer methods not overridden here, such as write(String) and write(int), reach this
		// method through java.io.Writer's default implementations, so they also go to both
		// targets.
		printWriter.write(arg0,arg1,arg2);
		jspWriter.write(arg0,arg1,arg2);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.JspWriter#println(float)
	 */
	public void println(float arg0) throws IOException {
		printWriter.println(arg0);
		jspWriter.println(arg0);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.JspWriter#println(double)
	 */
	public void println(double arg0) throws IOException {
		printWriter.println(arg0);
		jspWriter.println(arg0);
	}

	/* (non-Javadoc)
	 * @see java.io.Writer#flush()
	 */
	public void flush() throws IOException {
		printWriter.flush();
		jspWriter.flush();
	}

	/* (non-Javadoc)
	 * @see java.io.PrintWriter#println(java.lang.Object)
	 */
	public void println(Object arg0) throws IOException {
		printWriter.println(arg0);
		jspWriter.println(arg0);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.JspWriter#clearBuffer()
	 */
	public void clearBuffer() throws IOException {
		// Only the page buffer is discarded. Text already sent to printWriter stays there, so from
		// this point the two outputs differ.
		jspWriter.clearBuffer();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.JspWriter#getRemaining()
	 */
	public int getRemaining() {
		return jspWriter.getRemaining();
	}

	/* (non-Javadoc)
	 * @see java.io.PrintWriter#println(char[])
	 */
	public void println(char[] arg0) throws IOException {
		printWriter.println(arg0);
		jspWriter.println(arg0);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.JspWriter#println(boolean)
	 */
	public void println(boolean arg0) throws IOException {
		printWriter.println(arg0);
		jspWriter.println(arg0);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.JspWriter#print(char)
	 */
	public void print(char arg0) throws IOException {
		printWriter.print(arg0);
		jspWriter.print(arg0);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.JspWriter#print(long)
	 */
	public void print(long arg0) throws IOException {
		printWriter.print(arg0);
		jspWriter.print(arg0);
	}

	/* (non-Javadoc)
	 * @see java.io.PrintWriter#println(java.lang.String)
	 */
	public void println(String arg0) throws IOException {
		printWriter.println(arg0);
		jspWriter.println(arg0);
	}

	/* (non-Javadoc)
	 * @see java.io.PrintWriter#print(java.lang.Object)
	 */
	public void print(Object arg0) throws IOException {
		printWriter.print(arg0);
		jspWriter.print(arg0);
	}

	/* (non-Javadoc)
	 * @see java.io.Writer#close()
	 */
	public void close() throws IOException {
		// PrintWriter.close does not throw IOException, so jspWriter.close is reached even when
		// the copy had errors.
		printWriter.close();
		jspWriter.close();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.JspWriter#print(double)
	 */
	public void print(double arg0) throws IOException {
		printWriter.print(arg0);
		jspWriter.print(arg0);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.JspWriter#print(boolean)
	 */
	public void print(boolean arg0) throws IOException {
		printWriter.print(arg0);
		jspWriter.print(arg0);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.JspWriter#println(int)
	 */
	public void println(int arg0) throws IOException {
		printWriter.println(arg0);
		jspWriter.println(arg0);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.JspWriter#print(float)
	 */
	public void print(float arg0) throws IOException {
		printWriter.print(arg0);
		jspWriter.print(arg0);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.JspWriter#println()
	 */
	public void println() throws IOException {
		printWriter.println();
		jspWriter.println();
	}

	/* (non-Javadoc)
	 * @see java.io.PrintWriter#print(java.lang.String)
	 */
	public void print(String arg0) throws IOException {
		printWriter.print(arg0);
		jspWriter.print(arg0);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.JspWriter#clear()
	 */
	public void clear() throws IOException {
		// Like clearBuffer, this touches only the page writer.
		jspWriter.clear();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.JspWriter#print(int)
	 */
	public void print(int arg0) throws IOException {
		printWriter.print(arg0);
		jspWriter.print(arg0);
	}

}
