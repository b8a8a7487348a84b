package com.valvatia.xml.util;

import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Merges the nodes picked by the transform's "source" xpath into a target. It rebuilds each node's
 * ancestry along the slash-separated "target" path, using the transform's "detail" node entries
 * keyed by source name.
 */
public class Merger {
	private LogCategory logger = LogCategory.getInstance("com.valvatia.xml.util.transform.Merger");
	private boolean debug = logger.isDebugEnabled();

	/**
	 * Reset by every merge call. It is keyed by the source node object, so a source ancestor
	 * shared by several selected nodes is copied or matched, and has its children mapped, only
	 * once and then reused.
	 */
	private HashMap thingsAdded;// <sourceIXml,targetIXml> - track which targetNodes have had sourceNodes copied or mapped to them

	public Merger() {}

	private boolean keepChildrenOnCopy = false;
	private boolean createNew = false;
	private boolean emptyTargetVar = false;
	private IXml transformDetail = null;

	public void setKeepChildrenOnCopy(boolean b) {
		keepChildrenOnCopy = b;
	}

	public void setCreateNew(boolean b) {
		createNew = b;
	}
	public void setEmptyTargetVar(boolean b) {
		emptyTargetVar = b;
	}

	private WebAppAccess webAppAccess = null;
	
	public void setWebAppAccess(WebAppAccess webAppAccess) {
		this.webAppAccess = webAppAccess;
	}

	private interface Operations {
		final int MATCH = 1;
		final int IGNORE = 2;
	}

	/**
	 * Function <code>merge</code>Merges source into target.
	 */
	public IXml merge(IXml target, IXml source, IXml transform) {
		if (debug) {
			StringBuffer sb = new StringBuffer();
			sb.append("Merger: to " + target);
			sb.append("\nMerger: from " + source);
			sb.append("\nMerger: transform:" + transform);
			logger.debug(sb.toString());
		}

		thingsAdded = new HashMap();

		// With createNew off, the caller's target itself is edited and returned, and
		// emptyTargetVar then clears its existing children.
		IXml result = createNew ? target.cloneElement() : target;
		if (emptyTargetVar)
			result.removeChildren();

		// Must be present, because findOp and the match lookups dereference it.
		transformDetail = transform.findElement("detail");

		String xpath = transform.getText("source");

		logger.debug("source data=" + source + " source path=" + xpath);

		List slst = XmlUtil.findElements(source, xpath);

		// handle case where the xpath refers to source element...
		if (slst.size() == 0) {
			// trim any leading /
			String trimmedPath = xpath.startsWith("/") ? xpath.substring(1) : xpath;
			if (trimmedPath.equals(source.getName())) {
				slst.add(source);
			}
		}

		logger.debug("list of source nodes:" + slst);

		Iterator iter = slst.iterator();
		while (iter.hasNext()) {
			IXml current = (IXml) iter.next();
			// start with the current node, then progressing to its parent.  In this way,
			// the destination structure (target) should end up looking a lot like the source.
			Vector v = new Vector();
			v.add(current);

			IXml parent = current.getParentElement();
			while (parent != null) {
				v.add(parent);
				parent = parent.getParentElement();
			}

			mergeInto(result, v, transform);
		}
		if (debug) {
			logger.debug("Merger: RESULT:" + result);
		}
		return result;
	}

	private void mergeInto(IXml target, Vector sourceLine, IXml transform) {
		// For example, "a/b/c" gives {"a","b","c"}. A node's dest is looked up as an index in this
		// array.
		String[] targetNodeNames = StringUtil.tokenize(transform.getText("target"), "/", false);

		// Every element in the source line must have a node entry, or findOp throws. An ignored
		// ancestor leaves target unchanged, so the next node attaches to the last copied or
		// matched node.
		for (int i = sourceLine.size() - 1; i >= 0; i--) {
			IXml sourceNode = (IXml) sourceLine.get(i);
			String sourceNodeName = sourceNode.getName();

			IXml thisOp = findOp(sourceNodeName);
			int action = getAction(thisOp);
			if (action == Operations.MATCH) {
				// sort of a hack for now to support matching with tricky nodes
				IXml match = transformDetail.findElement("node[@name=" + sourceNodeName + "]");
				String destNodeName = match.getAttribute("dest");

				String currentTargetNodeName = target.getName();

				int j = getTargetNodePosition(destNodeName, targetNodeNames);
				// A dest at index 0, e.g. "a" in "a/b/c", stands for target itself: nothing is
				// copied and only the children are mapped, once per merge.
				if (j == 0) {
					// we've copied this node, now let's walk children...
					if (thingsAdded.put(sourceNode, target) == null)
						handleChildren(sourceNode, target, thisOp);
				} else {
					// Otherwise the node goes under the previous path entry. For example, dest "c"
					// in "a/b/c" needs a parent "b", which is found or created when target isn't
					// named "b".
					String desiredParentNodeName = targetNodeNames[j - 1];

					IXml newTarget = target;
					if (!currentTargetNodeName.equals(desiredParentNodeName)) {
						// ok, so we're not on the desired parent... let's get there
						newTarget = createPathToParent(target, desiredParentNodeName, targetNodeNames);
					} 

					// A source node already copied or matched during this merge reuses that node,
					// and no text match is done.
					IXml dup = checkPreviouslyAddedParents(newTarget, destNodeName, sourceNode);
					if (dup == null) {
						boolean matchEmptyText = Boolean.valueOf(match.getAttribute("matchEmpty")).booleanValue();

						String matchType = match.getAttribute("matchType");
						
						if ("customMethod".equals(matchType)) { // Build in functionality to handle a custom call
							String customMethod = match.getAttribute("customMethod");
							
							dup = getExistingChildElementTextCustom(newTarget, destNodeName, sourceNode, customMethod);
						} else if ("parentGetChildText".equals(matchType)) { // Search for matches against a different target element
							String sourceNodeToMatch = match.getAttribute("sourceElementToMatch");// Using this source element
							String targetNodeToMatch = match.getAttribute("targetElementToMatch");// Match against this target element
							
							dup = getExistingChildElementTextMatch(newTarget, destNodeName, sourceNode, matchEmptyText, sourceNodeToMatch, targetNodeToMatch);
						}
						else { // Otherwise, search for a match in the same relative location
							dup = getExistingChildElementText(newTarget, destNodeName, sourceNode, matchEmptyText);							
						}
					}

					// A new copy keeps only the children listed in "keep", optionally loses its
					// attributes, and is renamed to dest after it is added.
					if (dup == null) {
						// create a new thing and put it under the parent
						// first, copy the element
						IXml t = sourceNode.cloneElement();

						// if children are not allowed, remove them here.
						removeSelectedChildren(t, thisOp);

						boolean removeAttributes = Boolean.valueOf(match.getAttribute("removeAttributes")).booleanValue();
						if (removeAttributes) {
							removeAttributes(t);
						}


						// fix the text.
						t.setText(sourceNode.getText());
						newTarget.addChildElement(t);

						logger.debug("added " + t.getName() + "(" + t.getText() + ") to " + getFullPath(newTarget) + " as " + destNodeName);

						// fix node name
						t.setName(destNodeName);

						// finally, target is now t.
						target = t;

						thingsAdded.put(sourceNode, t);
						
						// then handle its children
						handleChildren(sourceNode, target, thisOp);
					} else {
						logger.debug(
								"hit dup "
									+ dup.getName()
									+ "("
									+ dup.getText()
									+ ") on parent "
									+ getFullPath(newTarget)
									+ " sourceNode="
									+ getFullPath(sourceNode)
									+ " (using it)");
						// The existing node becomes the parent for the deeper nodes of this source
						// line.
						target = dup;

						// we have to handle children... here's why:
						// suppose we are /a/b/c, and suppose elems exist too with ancestry /a/b/c/d/e/f, and tranform rules that
						// say d is "ignore" and e is just map.  In this case, if b already exists in our
						// target, then a new b and d don't get created.  Thus we need to map e
						// to our b

						// after mapping e to b, we will also need to find e among its children.  One of e's children
						// should be f... but f should have a node in the transform like:
						// <node name='f' newParent='c' dest='g'/>, i.e. a new parent is forcefully indicated.
						// we don't have to worry about a,b,c,d, and e as they already exist in the target.
						// A node copied or matched earlier in this merge already has its children mapped.
						if (thingsAdded.put(sourceNode, dup) == null)
							handleChildren(sourceNode, target, thisOp);
					}
				}
			} else if (action == Operations.IGNORE) {
				logger.debug("ignoring - " + sourceNodeName);
			} else {
				// no other possible operations at this time
				
			}
		}
	}

	/**
	 * Only sourceNode decides the result. It returns null when the node wasn't copied or matched
	 * in this merge.
	 */
	private IXml checkPreviouslyAddedParents(IXml target, String destNodeName, IXml sourceNode) {
		return (IXml) thingsAdded.get(sourceNode);
	}

	private void handleChildren(IXml source, IXml target, IXml transDetail) {
		HashMap detailsByName = new HashMap();
		Iterator iter = transDetail.getChildren().iterator();
		while (iter.hasNext()) {
			IXml transDetailChild = (IXml) iter.next();
			String name = transDetailChild.getAttribute("name");
			Vector v = (Vector) detailsByName.get(name);
			if (v == null) {
				v = new Vector();
				detailsByName.put(name, v);
			}
			v.add(transDetailChild);
		}

		iter = source.getChildren().iterator();

		handleChildElements(target, detailsByName, iter);
		handleChildAttributes(target, detailsByName, source.getAttributes());
	}

	private void handleChildElements(IXml target, HashMap transDetails, Iterator sourceChildren) {
		while (sourceChildren.hasNext()) {
			IXml child = (IXml) sourceChildren.next();
			Vector v = (Vector) transDetails.get(child.getName());
			if (v == null)
				continue;
			Iterator iter2 = v.iterator();
			while (iter2.hasNext()) {
				IXml thisOp = (IXml) iter2.next();

				int action = getAction(thisOp);
				if (action == Operations.MATCH) {
					boolean mergeDups = new Boolean(thisOp.getAttribute("mergeDups")).booleanValue();
					IXml t = null;
					String destNodeName = thisOp.getAttribute("dest");
					if (destNodeName.startsWith("@")) {
						String destAttribute = destNodeName.substring(1);
						// With mergeDups, an attribute that already holds the child's text is left
						// alone, and t stays null.
						if (mergeDups && target.getAttribute(destAttribute).equals(child.getText())) {
							logger.debug("handleChildElements: skipped duplicate attribute:" + destAttribute);
						} else {
							target.setAttribute(destAttribute, child.getText());
							t = target;
							logger.debug("handleChildElements: added child attribute:" + destAttribute + ":" + target);
						}
					} else {
						// add new thing as a child of the current
						
						String s = target.getText(destNodeName);
						if (mergeDups && (s != null && s.equals(child.getText()))) {
							logger.debug("handleChildElements: skipped duplicate child:" + destNodeName);
						} else {
							t = child.cloneElement();
							t.setText(child.getText());
							target.addChildElement(t);

							logger.debug("added " + t.getName() + "(" + t.getText() + ") to " + getFullPath(target) + " as " + destNodeName);

							// fix node name
							t.setName(destNodeName);
						}
					}
					
					// Optionally copy/modify the node
					String copymethod = thisOp.getAttribute("customCopyMethod");

					// The callback runs only when something was written. It gets the source child
					// and either the new node or, for an attribute dest, target itself.
					if (copymethod != null && !copymethod.equals("") 
						&& this.webAppAccess != null && t != null) 
					{
						// Function<t> modifyCopy(IXml source, IXml newNode)
						this.webAppAccess.callMethod(copymethod, child, t);
					}
				} else {
					// no other possible operations at this time
				}
			}
		}
	}
	
	private void removeAttributes(IXml x) {
		Map m = x.getAttributes();
		if (m == null)
			return;
		Iterator iter = m.keySet().iterator();
		while (iter.hasNext())
			x.removeAttribute((String) iter.next());
	}

	private void handleChildAttributes(IXml target, HashMap transDetails, Map attributes) {
		if (attributes == null)
			return;
		Iterator iter = attributes.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			Vector v = (Vector) transDetails.get("@" + key);
			if (v == null)
				continue;
			Iterator iter2 = v.iterator();
			while (iter2.hasNext()) {
				IXml thisOp = (IXml) iter2.next();

				int action = getAction(thisOp);
				if (action == Operations.MATCH) {
					String destNodeName = thisOp.getAttribute("dest");
					if (destNodeName.startsWith("@")) {
						target.setAttribute(destNodeName.substring(1), (String) attributes.get(key));
						logger.debug("added child attribute:" + target);
					} else {
						target.addChildWithText(destNodeName, (String) attributes.get(key));
						logger.debug("added child element from attribute:" + target);
					}
				} else {
					// no other possible operations at this time
				}
			}
		}
	}

	private IXml getExistingChildElementText(IXml parent, String nodeName, IXml sourceNode, boolean matchEmptyText) {
		/*
		 * Simple matching routine.  Search for any exact matches on all nodes with the specified name and return the first match
		 * NOTE: This is an exact match (mergeDups does not use this procedure)
		 * NOTE: Unless the matchEmptyText flag is set, this procedure will not match on empty data
		 */
		Iterator iter = parent.getChildren(nodeName).iterator();
		String newtext = sourceNode.getText();

		while (iter.hasNext()) {
			IXml x = (IXml) iter.next();
			String s = x.getText();
						
			if ((!s.equals("") && s.equals(newtext)) ||	// Match non empty fields
				(matchEmptyText && s.equals("") && s.equals(newtext))) { // Match empty fields only if the flag is set
					
				return x;
			}
		}
		return null;
	}
	private IXml getExistingChildElementTextCustom(IXml parent, String nodeName, IXml sourceNode, String customMethod) {
		/*
		 * Custom matching routine.  Calls customMethod for each node with the specified name and returns the first
		 * node for which it returns true.
		 */
		Iterator iter = parent.getChildren(nodeName).iterator();
		String newtext = sourceNode.getText(); // Ignore this text field for this algorithm

		while (iter.hasNext()) {
			IXml x = (IXml) iter.next();
			
			Boolean ret = (Boolean) this.webAppAccess.callMethod(customMethod, sourceNode, x); // This is the call back to test the node match
			if (ret.equals(Boolean.TRUE))
				return x;
		}
		return null;
	}
	private IXml getExistingChildElementTextMatch(IXml parent, String nodeName, IXml sourceNode, boolean matchEmptyText, String sourceElement, String targetElement) {
		/*
		 *  XPath matching routine.  Search for any exact matches on designated nodes in each of the nodes with the specified name and return the first match
		 *  Match xpath's must be pointing to a singleton element
		 */
		if (sourceElement == null || targetElement == null)
			return null;

		Iterator iter = parent.getChildren(nodeName).iterator();
		String sourceAttribute = null;
		String targetAttribute = null;
		
		// Get the attribute name as a separate field
		if (sourceElement.indexOf("@") > 0) {
			sourceAttribute = sourceElement.substring(sourceElement.indexOf("@")+1);
			sourceElement = sourceElement.substring(0, sourceElement.lastIndexOf("/")); // trim it for searching
		}
		// Get the attribute name as a separate field
		if (targetElement.indexOf("@") > 0) {
			targetAttribute = targetElement.substring(targetElement.indexOf("@")+1);
			targetElement = targetElement.substring(0, targetElement.lastIndexOf("/")); // trim it for searching
		}
		
		String newtext = null;
		if (sourceAttribute == null)
			newtext = sourceNode.findElement(sourceElement).getText(); // Using designated source element
		else
			newtext = sourceNode.findElement(sourceElement).getAttribute(sourceAttribute);
		
		while (iter.hasNext()) {
			IXml x = (IXml) iter.next();
			String s = "";
			IXml targetMatch = x.findElement(targetElement);
			if (targetMatch == null)
				continue;
			if (targetAttribute == null)
				s = targetMatch.getText(); // Using designated target element
			else
				s = targetMatch.getAttribute(targetAttribute);
			
			if ((!s.equals("") && s.equals(newtext)) ||	// Match non empty fields
				(matchEmptyText && s.equals("") && s.equals(newtext))) { // Match empty fields only if the flag is set
					
				return x;
			}
		}
		return null;
	}

	/**
	 * Walks the target path from the entry equal to the start node's name, or from the first entry
	 * when none is equal. It reuses an existing child of each name, adds missing ones, and stops
	 * after desiredParentNodeName.
	 */
	private IXml createPathToParent(IXml startingParentNode, String desiredParentNodeName, String[] nodeNames) {
		String current = startingParentNode.getName();
		int i = 0;
		while (i < nodeNames.length && !(nodeNames[i].equals(current))) {
			i++;
		}

		if (i == nodeNames.length) {
			// not found: start from the top of the target path
			i = 0;
		}

		for (int j = i; j < nodeNames.length; j++) {
			// try to find if this child exists...
			IXml exists = startingParentNode.findElement(nodeNames[j]);
			if (exists == null) {
				// ok, does not exist, let's add it...
				startingParentNode = startingParentNode.addChildElement(nodeNames[j]);
			} else {
				startingParentNode = exists;
			}
			if (nodeNames[j].equals(desiredParentNodeName)) {
				break;
			}
		}
		return startingParentNode;
	}

	/**
	 * Every dest used for a copied element must appear in the target path, otherwise this throws.
	 */
	private int getTargetNodePosition(String name, String[] nodeNames) {
		for (int i = 0; i < nodeNames.length; i++) {
			if (nodeNames[i].equals(name))
				return i;
		}
		throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("Merger.40"), name));
	}

	private IXml findOp(String srcNodeName) {
		IXml x = transformDetail.findElement("node[@name=" + srcNodeName + "]");
		if (x != null) {
			return x;
		}
		throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("Merger.44"), srcNodeName)); // NOTRANS
	}
	
	// Finds the string found by looking up the mapping detail for this node
	// Returns null if not found
	private String findNodeToMatch(String srcNodeName, String mappingDetail) {
		IXml x = transformDetail.findElement("node[@name=" + srcNodeName + "]");
		if (x != null) {
			return x.getAttribute(mappingDetail);
		}
		return null;
	}
	
	// Finds the custom method named in the mapping detail for this node
	// Returns null if not found
	private String findMethod(String srcNodeName) {
		IXml x = transformDetail.findElement("node[@name=" + srcNodeName + "]");
		if (x != null) {
			return x.getAttribute("customMethod");
		}
		return null;
	}

	/**
	 * A missing, empty or "map" action counts as MATCH, and "ignore" counts as IGNORE. Any other
	 * value throws.
	 */
	private int getAction(IXml thisOp) {
		String s = thisOp.getAttribute("action");
		if (s != null && !s.equals("") && !s.equals("map")) {
			if (s.equals("ignore")) {
				return Operations.IGNORE;
			} else {
				throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("Merger.53"), thisOp)); // NOTRANS
			}
		}
		return Operations.MATCH;
	}

	/**
	 * Without a "keep" element every child is removed. Each kept name must be followed by a comma,
	 * so "a,b" keeps a but not b. Matching is by substring, so "xa," also keeps a.
	 */
	private void removeSelectedChildren(IXml t, IXml thisOp) {
		// iterate over all children of t, and remove them if they are not explicitly marked as keep
		// the keep is a node that lists them all as a csv.
		IXml child = thisOp.findElement("keep");
		if (child == null) {
			t.removeChildren();
			return;
		}

		String keepers = child.getText(); // could be "a,b,c,"
		Iterator iter = t.getChildren().iterator();
		while (iter.hasNext()) {
			child = (IXml) iter.next();
			if (keepers.indexOf(child.getName() + ",") == -1) {
				// remove
				t.removeChildElement(child);
			}
		}
	}

	/**
	 * Builds "root(text)/child(text)" for log lines.
	 */
	private String getFullPath(IXml node) {
		IXml x = node;
		String path = StringUtil.strcat(node.getName(), "(", node.getText(), ")");
		x = x.getParentElement();
		while (x != null) {
			path = StringUtil.strcat(x.getName(), "(", x.getText(), ")/", path);
			x = x.getParentElement();
		}
		return path;
	}

	public static void main(String[] args) throws Exception {
		TestMerger.main(null);
	}
}
