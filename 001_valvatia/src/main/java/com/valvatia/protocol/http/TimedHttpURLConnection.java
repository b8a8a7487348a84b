package com.valvatia.protocol.http;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;

import sun.net.www.http.HttpClient;
import sun.net.www.protocol.http.HttpURLConnection;

public class TimedHttpURLConnection extends HttpURLConnection {
	protected Handler handler;
  
	protected TimedHttpURLConnection(URL url, Handler handler)
		throws IOException {
		super(url, handler);
		this.handler = handler;
	}
  
	/**
	 * open a connection (socket)
	 */
	public void connect() throws IOException {
	    if (connected) {
    	  return;
    	}

	    // Plain http goes through the cached-client lookup; any other protocol uses the handler's
	    // proxy host and port.
	    if ("http".equals(url.getProtocol())) {
    	  http = TimedHttpClient.New(url, handler.timeout);
      } else {
    	  http = TimedHttpClient.New(url, handler.getProxy(), 
  			handler.getProxyPort(), handler.timeout);
      }
	    // If this cast throws, connected stays false and a later connect tries again.
	    ps = (PrintStream)http.getOutputStream();
    	connected = true;
    }
 
	/**
	 * get a new client without a proxy
	 */  
	protected HttpClient getNewClient(URL url)
		throws IOException {
			
		// Both client factories pass the handler's timeout, so clients built here keep the same
		// limit.
		return TimedHttpClient.New(url, null, -1, handler.timeout);
	}
  
	protected HttpClient getProxiedClient(URL url, String proxyHost, 
		int proxyPort) throws IOException {
			
		return TimedHttpClient.New(url, proxyHost, proxyPort, handler.timeout);
	}
}
