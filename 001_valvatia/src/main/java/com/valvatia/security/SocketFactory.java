/*
 * Declares an abstract socket factory with four createSocket forms, each taking the remote end as
 * a host name or an address, with or without a local address and port. getDefault returns null, so
 * callers get no default factory from it.
 */
package com.valvatia.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public abstract class SocketFactory {
	public static SocketFactory getDefault() {
		return null;
	};

	public abstract Socket createSocket(String host, int port)
		throws IOException, UnknownHostException;

	public abstract Socket createSocket(
		InetAddress address,
		int port)
		throws IOException;

	public abstract Socket createSocket(
		String host,
		int port,
		InetAddress localHost,
		int localPort)
		throws IOException, UnknownHostException;

	public abstract Socket createSocket(
		InetAddress address,
		int port,
		InetAddress localAddress,
		int localPort)
		throws IOException;
}
