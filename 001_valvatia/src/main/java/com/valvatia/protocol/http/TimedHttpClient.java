package com.valvatia.protocol.http;

import com.valvatia.util.SocketTimer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import sun.net.www.http.HttpClient;

public final class TimedHttpClient extends sun.net.www.http.HttpClient {

	/**
	 * Passes the timeout from New to doConnect on the calling thread. It is set before each
	 * constructor call and never cleared, so it keeps the last value set on that thread.
	 */
	private static ThreadLocal _timeout = new ThreadLocal();

	private static final Method timeoutSetter = getTimeoutSetter();

	private TimedHttpClient(URL url) throws IOException {
		super(url, null, -1);
	}

	private TimedHttpClient(URL url, String proxy, int proxyPort)
		throws IOException {
			super(url, proxy, proxyPort);
	}

	public static HttpClient New(URL url, String proxy, int proxyPort,
		int timeout) throws IOException {
			_timeout.set(new Integer(timeout));
			return new TimedHttpClient(url, proxy, proxyPort);
	}

	public static HttpClient New(URL url, int timeout) throws IOException {
		// Looks up a cached client for this URL in kac; only a TimedHttpClient is reused.
		Object o = kac.get(url);
		TimedHttpClient ret = null;

		if (o == null || !(o instanceof TimedHttpClient)) {
			_timeout.set(new Integer(timeout));
			ret = new TimedHttpClient(url);
		} else {
			ret = (TimedHttpClient) o;
			SecurityManager security = System.getSecurityManager();
			if (security != null) {
				security.checkConnect(url.getHost(), url.getPort());
			}
			// A reused client is pointed at this URL only after the connect permission check
			// passes.
			ret.url = url;

			try {
				// If no setter was found, timeoutSetter is null and invoke throws, which is caught
				// below.
				timeoutSetter.invoke(ret, new Integer(timeout));
			} catch (Exception ignored) {
				// the cached client keeps its current timeout
			}
		}

		return ret;
	}

	protected Socket doConnect(String host, int port) throws IOException,
		ConnectException, UnknownHostException {
		Integer _i = (Integer) _timeout.get();
		// A thread that never called New connects with timeout 0.
		int timeout = _i != null ? _i.intValue() : 0;
		return SocketTimer.getInstance().newSocket(host, port, timeout);
	}

	private void setTimeoutInternal(int timeout) throws SocketException {
		serverSocket.setSoTimeout(timeout);
	}

	// look up the socket level timeout setter: try setTimeout first, and then
	// setTimeoutInternal
	private static Method getTimeoutSetter() {
		Method setter = null;
		Class[] setTimeoutSignature = { Integer.TYPE };
		String methods[] = { "setTimeout", "setTimeoutInternal" };

		// Stops at the first name found, so setTimeout is preferred over setTimeoutInternal.
		for (int i = 0; setter == null && i < methods.length; i++) {
			try {
				// Loads the class object once and keeps it in timedHttpClientClass.
				setter = (timedHttpClientClass == null
					? (timedHttpClientClass =
							classForName("com.valvatia.protocol.http.TimedHttpClient"))
					: timedHttpClientClass).getMethod(
					methods[i], setTimeoutSignature);
			} catch (Exception ignored) {
				// method not found, continue
			}
		}

		return setter;
	}
	
	static Class timedHttpClientClass;
	
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e){
			// Turns the checked exception into an Error so static initialisation needs no try
			// block.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
