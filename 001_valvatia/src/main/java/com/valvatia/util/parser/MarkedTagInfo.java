/*
 * Nodes of a tree of open tags, where each node's path string, such as HTML[0].BODY[0].TABLE[2],
 * names a tag by its ancestors and by how many same-named siblings came before it. Adding a child
 * whose name matches an existing sibling reuses that node with a higher index instead of linking a
 * new one. Paths are cached per node and cleared whenever the index changes.
 */
package com.valvatia.util.parser;

class MarkedTagInfo {

    String tagName;
    String markedValue;
    int index; // Supports indexing of identical siblings ([0], [1], [2]...)
    MarkedTagInfo parent;
    MarkedTagInfo firstChild;
    MarkedTagInfo nextSibling;


    MarkedTagInfo(String tag) {
        tagName = tag;
    }

    MarkedTagInfo getParent() {return parent; }
    void setParent(MarkedTagInfo p) { parent = p; }

    String getName() { return tagName; }

    /**
     * Returns the node actually in use, which may be an existing sibling, so callers must take the
     * returned node rather than the argument.
     */
    MarkedTagInfo addChild(MarkedTagInfo child) {

        if (firstChild == null)
            firstChild = child;
        else
            child = firstChild.addSibling(child);

        child.setParent(this);
        return child;
    }

    MarkedTagInfo addSibling(MarkedTagInfo sibling) {

        MarkedTagInfo tagInfo;

        // A repeated name reuses this node: a second TD under one TR turns TD[0] into TD[1], and
        // the old children are dropped so the new occurrence starts its own counts.
        if (this.tagName.equals(sibling.getName())) {
            this.index++;

            // sibling is basically the one to use now--destroy its child tags
            tagInfo = this;
            if (this.firstChild != null) {
                this.firstChild.delete();
                this.firstChild = null;
            }

            // clear old back value--changed value (index)
            markedValue = null;
        }
        else if (nextSibling == null) {
            nextSibling = sibling;
            tagInfo = nextSibling;
        }
        else
            tagInfo =  nextSibling.addSibling(sibling);

        return tagInfo;
    }

    void removeChild(MarkedTagInfo child) {
        // used only in case where we do not want to include this child element.

        if (firstChild == null || child == null) return;

        // A reused node steps its index back; only a node at index 0 is unlinked, and its
        // following sibling takes its place.
        if (firstChild == child) {
            if (child.index > 0) {
                child.index--;
                child.markedValue = null;
            }
            else
                firstChild = child.nextSibling;
        }
        else
            firstChild.removeSibling(child);
    }

    void removeSibling(MarkedTagInfo sibling) {
        // used only in case where we do not want to include this child element.

        if (nextSibling == null | sibling == null) return;

        if (nextSibling == sibling) {
            if (sibling.index > 0) {
                sibling.index--;
                sibling.markedValue = null;
            }
            else
                nextSibling = sibling.nextSibling;
        }
        else
            nextSibling.removeSibling(sibling);
    }

    String getMarkedValue() {

        // The path is built from the parent's cached path: a root HTML gives HTML[0], and its BODY
        // child gives HTML[0].BODY[0].
        if (markedValue == null) {
            StringBuffer sb;

            if (this.parent == null)
                sb = new StringBuffer();
            else {
                sb = new StringBuffer(this.parent.getMarkedValue());
                sb.append('.');
            }

            sb.append(this.tagName).append('[').append(this.index).append(']').toString();
            markedValue = sb.toString();
        }

        return markedValue;
    }

    /**
     * Deletes all the children of this tag element.
     */
    public void delete() {
        // Recursion follows both firstChild and nextSibling, so deleting a first child frees its
        // whole sibling chain.
        if (firstChild != null) {
            firstChild.delete();
            firstChild = null;
        }
        if (nextSibling != null) {
            nextSibling.delete();
            nextSibling = null;
        }
        parent = null;
    }
}
