package com.valvatia.protocol.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class Handler extends java.net.URLStreamHandler {
	protected int timeout = 0;
	/**
	 * No proxy is set here, so connections use the JVM's own proxy settings.
	 */
	protected String proxy = null;
	protected int proxyPort = -1;
	
	private Handler() {
		// make it private so that it can only be instantiated with a timeout
	}
	
	/**
	 * The timeout passed here is handed to every client that connections opened through this
	 * handler create.
	 */
	public Handler(int timeout) {
		this();
		this.timeout = timeout;
	}
	
	String getProxy() {
		return proxy;
	}
	
	int getProxyPort() {
		return proxyPort;
	}

	protected int getDefaultPort() {
		return 80;
	}
  
	/**
	 * creates an URLConnection for the URL
	 */  
	protected URLConnection openConnection(URL url) throws IOException {
		// Each connection keeps this handler so it can read the timeout and proxy settings when it
		// connects.
		return 
			new TimedHttpURLConnection(url, this);
	}
}
