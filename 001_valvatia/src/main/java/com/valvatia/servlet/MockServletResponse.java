/*
 * Records status and headers in fields, and sends every byte written, through either the output
 * stream or the writer, into one in-memory buffer that getBufferSize, resetBuffer and reset act
 * on. Each header name holds a single value, sendError and sendRedirect only set the status (and
 * the Location header), and the response never reports itself committed.
 */
package com.valvatia.servlet;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * The response of a local request (WebAppRunner.doLocalRequest): headers and status are kept,
 * and what is written goes into a buffer that nothing reads.
 */
public class MockServletResponse implements HttpServletResponse {

	/**
	 * Shared by the stream and the writer, so output from both ends up in the order it reaches
	 * this buffer.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private PrintWriter writer = null;
	private ServletOutputStream outputStream = null;
	private Hashtable headers = new Hashtable();
	private String characterEncoding = "UTF-8";
	private String contentType = null;
	private int status = SC_OK;
	private Locale locale = Locale.getDefault();

	public ServletOutputStream getOutputStream() {
		if (outputStream == null) {
			outputStream = new ServletOutputStream() {
				public void write(int b) { buffer.write(b); }
				public boolean isReady() { return true; }
				public void setWriteListener(WriteListener listener) {}
			};
		}
		return outputStream;
	}
	/**
	 * The writer is built once, with the encoding set at that moment, so a later
	 * setCharacterEncoding does not change it; an unknown charset name throws
	 * UnsupportedEncodingException.
	 */
	public PrintWriter getWriter() throws UnsupportedEncodingException {
		if (writer == null)
			writer = new PrintWriter(new OutputStreamWriter(buffer, characterEncoding));
		return writer;
	}

	public String getCharacterEncoding() { return characterEncoding; }
	public void setCharacterEncoding(String charset) { characterEncoding = charset; }
	public String getContentType() { return contentType; }
	public void setContentType(String type) { contentType = type; }
	public void setContentLength(int len) {}
	public void setContentLengthLong(long len) {}
	public void setBufferSize(int size) {}
	/**
	 * Returns the number of bytes written so far, not a capacity, since setBufferSize is ignored.
	 */
	public int getBufferSize() { return buffer.size(); }
	/**
	 * Text written to the writer stays in the PrintWriter until it is flushed; stream writes reach
	 * the buffer directly.
	 */
	public void flushBuffer() { if (writer != null) writer.flush(); }
	public void resetBuffer() { buffer.reset(); }
	public boolean isCommitted() { return false; }
	/**
	 * Content type, encoding and locale survive a reset; only the content, the headers and the
	 * status go back to their start values.
	 */
	public void reset() { buffer.reset(); headers.clear(); status = SC_OK; }
	public void setLocale(Locale loc) { locale = loc; }
	public Locale getLocale() { return locale; }

	public void addCookie(Cookie cookie) {}
	public boolean containsHeader(String name) { return headers.containsKey(name); }
	public String encodeURL(String url) { return url; }
	public String encodeRedirectURL(String url) { return url; }
	public String encodeUrl(String url) { return url; }
	public String encodeRedirectUrl(String url) { return url; }
	public void sendError(int sc, String msg) { status = sc; }
	public void sendError(int sc) { status = sc; }
	public void sendRedirect(String location) { status = SC_FOUND; headers.put("Location", location); }
	public void setDateHeader(String name, long date) { headers.put(name, String.valueOf(date)); }
	public void addDateHeader(String name, long date) { setDateHeader(name, date); }
	public void setHeader(String name, String value) { headers.put(name, value); }
	/**
	 * Replaces any earlier value, so each name keeps one value and getHeaders below returns a list
	 * of zero or one entry.
	 */
	public void addHeader(String name, String value) { headers.put(name, value); }
	public void setIntHeader(String name, int value) { headers.put(name, String.valueOf(value)); }
	public void addIntHeader(String name, int value) { setIntHeader(name, value); }
	public void setStatus(int sc) { status = sc; }
	public void setStatus(int sc, String sm) { status = sc; }
	public int getStatus() { return status; }
	public String getHeader(String name) { return (String) headers.get(name); }
	public Collection getHeaders(String name) {
		Collection values = new ArrayList();
		if (headers.containsKey(name))
			values.add(headers.get(name));
		return values;
	}
	public Collection getHeaderNames() { return new ArrayList(headers.keySet()); }
}
