package com.valvatia.util.parser;

class MarkedTagTree {

    MarkedTagInfo root;
    MarkedTagInfo current;


    /**
     * The first tag becomes the root; later ones become children of current, and current moves to
     * the node addChild returns.
     */
    public void add(String tag) {

        if (root == null) {
            root = new MarkedTagInfo(tag);
            current = root;
        }
        else {
            MarkedTagInfo newChild = new MarkedTagInfo(tag);
            current = current.addChild(newChild);
        }
    }

    public void close(String tag) {
        // A close tag not matching the current tag leaves the path unchanged.
        if (!tag.equals(current.getName())) return;

        current = current.getParent();
    }

    public String getCurrentMarkedValue() {

        String s = current.getMarkedValue();
        return (s == null? "": s);
    }

    public void delete() {

        current = null;
        if (root != null) {
            root.delete();
            root = null;
        }
    }

    public void removeCurrent() {
        // Used only when, for example, an attribute doesn't match the action statement's criteria.  Here we
        //  remove the ability to access the browser marker for this tag.

        if (current == null) return;

        MarkedTagInfo parent = current.getParent();
        if (parent == null) root = null;
        else parent.removeChild(current);
        current = parent;
    }
}
