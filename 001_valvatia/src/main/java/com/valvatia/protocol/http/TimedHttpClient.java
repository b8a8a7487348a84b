package com.valvatia.protocol.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Opens the JDK's own HTTP connection to a URL, directly or through a proxy, with its connect and
 * each of its reads limited to the given timeout in milliseconds. A timeout of 0 waits forever.
 */
public final class TimedHttpClient {

	private TimedHttpClient() {
	}

	public static HttpURLConnection New(URL url, String proxy, int proxyPort,
		int timeout) throws IOException {
			// Parsed again without a handler, so the URL gets the JDK's http handler rather than
			// this package's.
			URL target = new URL(url.toExternalForm());
			HttpURLConnection http;
			if (proxy != null) {
				http = (HttpURLConnection) target.openConnection(
					new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy, proxyPort)));
			} else {
				http = (HttpURLConnection) target.openConnection();
			}
			http.setConnectTimeout(timeout);
			http.setReadTimeout(timeout);
			return http;
	}

	public static HttpURLConnection New(URL url, int timeout) throws IOException {
		return New(url, null, -1, timeout);
	}
}
