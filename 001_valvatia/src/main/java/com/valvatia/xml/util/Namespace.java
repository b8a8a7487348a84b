package com.valvatia.xml.util;

/**
 * A namespace: the prefix that abbreviates it and its URI.
 */
public class Namespace {

	private String prefix;
	private String uri;

	public Namespace(String prefix, String uri) {
		this.prefix = prefix;
		this.uri = uri;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getURI() {
		return uri;
	}
}
