package com.valvatia.protocol.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An HttpURLConnection that times out after its handler's timeout. The request is carried by the
 * JDK connection that TimedHttpClient opens when this one connects; what was set here before is
 * handed on to it.
 */
public class TimedHttpURLConnection extends HttpURLConnection {
	protected Handler handler;
	protected HttpURLConnection http;
  
	protected TimedHttpURLConnection(URL url, Handler handler)
		throws IOException {
		super(url);
		this.handler = handler;
	}
  
	/**
	 * open a connection (socket)
	 */
	public void connect() throws IOException {
	    if (connected) {
    	  return;
    	}

	    // Plain http connects as the JVM's settings say; any other protocol uses the handler's
	    // proxy host and port.
	    if ("http".equals(url.getProtocol())) {
    	  http = TimedHttpClient.New(url, handler.timeout);
      } else {
    	  http = TimedHttpClient.New(url, handler.getProxy(), 
  			handler.getProxyPort(), handler.timeout);
      }
	    http.setDoInput(doInput);
	    http.setDoOutput(doOutput);
	    http.setAllowUserInteraction(allowUserInteraction);
	    http.setUseCaches(useCaches);
	    http.setIfModifiedSince(ifModifiedSince);
	    http.setInstanceFollowRedirects(instanceFollowRedirects);
	    http.setRequestMethod(method);
	    Map requests = getRequestProperties();
	    for (Iterator keys = requests.keySet().iterator(); keys.hasNext(); ) {
	    	String key = (String) keys.next();
	    	for (Iterator values = ((List) requests.get(key)).iterator(); values.hasNext(); ) {
	    		http.addRequestProperty(key, (String) values.next());
	    	}
	    }
	    http.connect();
    	connected = true;
    }

	/**
	 * The connection, connected first; null if it cannot connect.
	 */
	private HttpURLConnection connectedHttp() {
		try {
			connect();
			return http;
		} catch (IOException e) {
			return null;
		}
	}

	public InputStream getInputStream() throws IOException {
		connect();
		return http.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		connect();
		return http.getOutputStream();
	}

	public String getResponseMessage() throws IOException {
		connect();
		return http.getResponseMessage();
	}

	public String getHeaderField(String name) {
		HttpURLConnection c = connectedHttp();
		return c != null ? c.getHeaderField(name) : null;
	}

	public String getHeaderField(int n) {
		HttpURLConnection c = connectedHttp();
		return c != null ? c.getHeaderField(n) : null;
	}

	public String getHeaderFieldKey(int n) {
		HttpURLConnection c = connectedHttp();
		return c != null ? c.getHeaderFieldKey(n) : null;
	}

	public void disconnect() {
		if (http != null) {
			http.disconnect();
		}
	}

	public boolean usingProxy() {
		return http != null && http.usingProxy();
	}
}
