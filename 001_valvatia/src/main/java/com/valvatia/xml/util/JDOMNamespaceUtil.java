/*
 * Copies namespace declarations onto one element so that it can stand alone. collectNamespaces
 * walks from the element up to the root and keeps the first namespace seen for each prefix.
 * addNamespaces then declares each kept namespace on the element.
 */
package com.valvatia.xml.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;
import org.jdom.IllegalAddException;
import org.jdom.Namespace;

public class JDOMNamespaceUtil {

	public static void propagateNamespaces(Element element) {
		List namespaces = collectNamespaces(element);
		addNamespaces(element, namespaces);
	}

	public static List collectNamespaces(Element element) {
		List namespaces = new LinkedList();

		collectNamespacesRecursive(element, namespaces);

		return namespaces;
	}

	private static void collectNamespacesRecursive(Element element, List namespaces) {
		Namespace currentNS = element.getNamespace();
		// The element's own namespace is checked first, then its extra declarations, then its
		// parent's. For each prefix, the declaration nearest the element wins.
		if (!containsPrefix(namespaces, currentNS.getPrefix())) {
			namespaces.add(currentNS);
		}

		Iterator iterator = element.getAdditionalNamespaces().iterator();
		while (iterator.hasNext()) {
			Namespace ns = (Namespace) iterator.next();
			if (!containsPrefix(namespaces, ns.getPrefix())) {
				namespaces.add(ns);
			}
		}

		if (!element.isRootElement()) {
			collectNamespacesRecursive(element.getParent(), namespaces);
		}
	}
	
	// Difference with contains: We don't check for URL equality, only the prefix.
	// Essentially if we have a namespace that begins with ns1= then we don't care
	// what URL it points to.
	private static boolean containsPrefix(List namespaces, String prefix) {
		Iterator iterator = namespaces.iterator();
		while (iterator.hasNext()) {
			Namespace ns = (Namespace) iterator.next();
			// Only prefixes are compared, so at most one namespace with the empty prefix is
			// collected.
			if (ns.getPrefix().equals(prefix)) {
				return true;
			}
		}
		return false;
	}

	public static void addNamespaces(Element element, List namespaces) {
		Iterator iterator = namespaces.iterator();
		while (iterator.hasNext()) {
			try {
				// A declaration that JDOM rejects, such as one that clashes with a prefix already
				// in use on the element, is skipped, and the rest are still added.
				element.addNamespaceDeclaration((Namespace) iterator.next());
			} catch (IllegalAddException illegalAddException) {
				// failure silently :-(
			}
		}
	}

}
