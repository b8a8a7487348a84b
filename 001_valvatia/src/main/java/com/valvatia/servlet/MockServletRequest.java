/*
 * Answers the HttpServletRequest calls with fixed values that describe a plain GET of /webengine
 * from localhost on port 80. State is kept in only two places, the attribute table and a session
 * made on first demand, so whatever a caller stores can be read back later through the same
 * request. Async processing and protocol upgrade throw IllegalStateException.
 */
package com.valvatia.servlet;

import java.io.BufferedReader;
import java.io.StringReader;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
 * A request made in the server itself, with no HTTP client (WebAppRunner.doLocalRequest): it
 * holds attributes and a session of its own, and has no parameters, headers, body or user.
 */
public class MockServletRequest implements HttpServletRequest {

	/**
	 * Serves as both the request URI and the servlet path, and it ends the request URL, so with
	 * the empty context path the whole request maps to this one path.
	 */
	private static final String SERVLET_PATH = "/webengine";

	/**
	 * Hashtable rejects null keys and values, so setAttribute turns a null value into a removal; a
	 * null name throws NullPointerException.
	 */
	private Hashtable attributes = new Hashtable();
	/**
	 * Stays null until getSession() or getSession(true) runs; once it has been made, the same
	 * session is returned for the life of this request.
	 */
	private MockSession session = null;
	private String characterEncoding = null;

	public Object getAttribute(String name) { return attributes.get(name); }
	public Enumeration getAttributeNames() { return attributes.keys(); }
	public void setAttribute(String name, Object value) {
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}
	public void removeAttribute(String name) { attributes.remove(name); }

	public HttpSession getSession() { return getSession(true); }
	/**
	 * With create false and no session yet, this returns null instead of making one, as the
	 * servlet contract asks.
	 */
	public HttpSession getSession(boolean create) {
		if (session == null && create)
			session = new MockSession();
		return session;
	}
	/**
	 * Reports the id of the session that this request created itself, or null before any
	 * getSession call has made one.
	 */
	public String getRequestedSessionId() { return (session == null ? null : session.getId()); }
	public String changeSessionId() { return getSession().getId(); }
	/**
	 * Valid exactly when a session exists; its id never comes from a cookie or a URL, so both
	 * origin checks answer false.
	 */
	public boolean isRequestedSessionIdValid() { return session != null; }
	public boolean isRequestedSessionIdFromCookie() { return false; }
	public boolean isRequestedSessionIdFromURL() { return false; }
	public boolean isRequestedSessionIdFromUrl() { return false; }

	public String getCharacterEncoding() { return characterEncoding; }
	public void setCharacterEncoding(String env) { characterEncoding = env; }
	/**
	 * -1 tells callers the length is unknown; it goes with the null content type, since there is
	 * no body.
	 */
	public int getContentLength() { return -1; }
	public long getContentLengthLong() { return -1; }
	public String getContentType() { return null; }
	/**
	 * Callers must cope with a null stream here, while getReader hands out an empty reader that
	 * reports end of input at once.
	 */
	public ServletInputStream getInputStream() { return null; }
	public BufferedReader getReader() { return new BufferedReader(new StringReader("")); }
	public String getParameter(String name) { return null; }
	public Enumeration getParameterNames() { return Collections.enumeration(Collections.EMPTY_LIST); }
	public String[] getParameterValues(String name) { return null; }
	public Map getParameterMap() { return Collections.EMPTY_MAP; }

	public String getProtocol() { return "HTTP/1.1"; }
	public String getScheme() { return "http"; }
	public String getServerName() { return "localhost"; }
	public int getServerPort() { return 80; }
	public String getRemoteAddr() { return "127.0.0.1"; }
	public String getRemoteHost() { return "localhost"; }
	public int getRemotePort() { return 0; }
	public String getLocalName() { return "localhost"; }
	public String getLocalAddr() { return "127.0.0.1"; }
	public int getLocalPort() { return 80; }
	public boolean isSecure() { return false; }
	/**
	 * The JVM's default locale takes the place of an Accept-Language header, and getLocales lists
	 * only that one locale.
	 */
	public Locale getLocale() { return Locale.getDefault(); }
	public Enumeration getLocales() { return Collections.enumeration(Collections.singletonList(Locale.getDefault())); }

	public RequestDispatcher getRequestDispatcher(String path) { return null; }
	public String getRealPath(String path) { return null; }
	public ServletContext getServletContext() { return null; }
	public AsyncContext startAsync() { throw new IllegalStateException(); }
	public AsyncContext startAsync(ServletRequest req, ServletResponse res) { throw new IllegalStateException(); }
	public boolean isAsyncStarted() { return false; }
	public boolean isAsyncSupported() { return false; }
	public AsyncContext getAsyncContext() { throw new IllegalStateException(); }
	public DispatcherType getDispatcherType() { return DispatcherType.REQUEST; }

	public String getAuthType() { return null; }
	/**
	 * Null rather than an empty array is what the servlet contract returns when a request carries
	 * no cookies.
	 */
	public Cookie[] getCookies() { return null; }
	public long getDateHeader(String name) { return -1; }
	public String getHeader(String name) { return null; }
	public Enumeration getHeaders(String name) { return Collections.enumeration(Collections.EMPTY_LIST); }
	public Enumeration getHeaderNames() { return Collections.enumeration(Collections.EMPTY_LIST); }
	public int getIntHeader(String name) { return -1; }
	public String getMethod() { return "GET"; }
	public String getPathInfo() { return null; }
	public String getPathTranslated() { return null; }
	/**
	 * The empty string marks the root context, so getRequestURI equals the servlet path.
	 */
	public String getContextPath() { return ""; }
	public String getQueryString() { return null; }
	public String getRemoteUser() { return null; }
	public boolean isUserInRole(String role) { return false; }
	public Principal getUserPrincipal() { return null; }
	public String getRequestURI() { return SERVLET_PATH; }
	public StringBuffer getRequestURL() { return new StringBuffer("http://localhost").append(SERVLET_PATH); }
	public String getServletPath() { return SERVLET_PATH; }
	public boolean authenticate(HttpServletResponse res) { return false; }
	public void login(String user, String password) {}
	public void logout() {}
	public Collection getParts() { return Collections.EMPTY_LIST; }
	public Part getPart(String name) { return null; }
	public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass) { throw new IllegalStateException(); }

	/** The session of a local request: attributes under an id of its own. */
	static class MockSession implements HttpSession {

		/**
		 * Shared by every session in the JVM; the constructor increments it under the class lock,
		 * so two sessions created at once still get distinct ids, e.g. "local-1" and then
		 * "local-2".
		 */
		private static int counter = 0;

		private Hashtable attributes = new Hashtable();
		private String id;
		private long creationTime = System.currentTimeMillis();
		/**
		 * -1 means the session never times out.
		 */
		private int maxInactiveInterval = -1;

		MockSession() {
			synchronized (MockSession.class) {
				id = "local-" + (++counter);
			}
		}

		public long getCreationTime() { return creationTime; }
		public String getId() { return id; }
		/**
		 * Always equal to the creation time, since nothing records any later access.
		 */
		public long getLastAccessedTime() { return creationTime; }
		public ServletContext getServletContext() { return null; }
		public void setMaxInactiveInterval(int interval) { maxInactiveInterval = interval; }
		public int getMaxInactiveInterval() { return maxInactiveInterval; }
		public HttpSessionContext getSessionContext() { return null; }
		public Object getAttribute(String name) { return attributes.get(name); }
		public Object getValue(String name) { return getAttribute(name); }
		public Enumeration getAttributeNames() { return attributes.keys(); }
		public String[] getValueNames() { return (String[]) attributes.keySet().toArray(new String[0]); }
		public void setAttribute(String name, Object value) {
			if (value == null)
				attributes.remove(name);
			else
				attributes.put(name, value);
		}
		public void putValue(String name, Object value) { setAttribute(name, value); }
		public void removeAttribute(String name) { attributes.remove(name); }
		public void removeValue(String name) { removeAttribute(name); }
		/**
		 * Only empties the attributes: the session keeps its id and stays attached to the request,
		 * so later calls keep using it.
		 */
		public void invalidate() { attributes.clear(); }
		public boolean isNew() { return true; }
	}
}
