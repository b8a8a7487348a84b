/*
 * Forwards every IXml operation to an element supplied by the subclass, so a class can present
 * itself as an IXml without copying that element's content. Each method calls getIXml() anew and
 * passes its arguments and return value straight through, keeping no state of its own. Whatever
 * getIXml() returns at the moment of the call is the element acted on, and exceptions from it,
 * including IOException from the writers, reach the caller unchanged.
 */
package com.valvatia.util;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

public abstract class IXmlProxy implements IXml {
    
    /**
     * The single hook subclasses supply; it is called once per forwarded operation, so returning a
     * different element between calls redirects later operations, and a null return makes every
     * method throw NullPointerException.
     */
    protected abstract IXml getIXml();

    /**
     * The returned element is whatever the delegate returns; it is not wrapped in this proxy, so
     * later calls on it do not go through getIXml().
     */
    public IXml createPath(String path) {
        return getIXml().createPath(path);
    }

    public IXml cloneElement() {
        return getIXml().cloneElement();
    }

    public void copyContent(IXml xml) {
        getIXml().copyContent(xml);
    }

    /**
     * The argument is passed on unwrapped, so if it is itself an IXmlProxy the delegate receives
     * the proxy, and that proxy's own getIXml() decides which element is reached.
     */
    public void moveContent(IXml xml) {
        getIXml().moveContent(xml);
    }

    public String getName() {
        return getIXml().getName();
    }

    public void setName(String name) {
        getIXml().setName(name);
    }

    public IXml getParentElement() {
        return getIXml().getParentElement();
    }

    public String getAttribute(String name) {
        return getIXml().getAttribute(name);
    }

    public Map getAttributes() {
        return getIXml().getAttributes();
    }

    public void setAttribute(String name, String value) {
        getIXml().setAttribute(name, value);
    }

    public void removeAttribute(String name) {
        getIXml().removeAttribute(name);
    }

    public IXml findElement(String path) {
        return getIXml().findElement(path);
    }

    public String getValueOf(String path) {
        return getIXml().getValueOf(path);
    }

    public String getText() {
        return getIXml().getText();
    }

    public String getText(String path) {
        return getIXml().getText(path);
    }

    public void setText(String value) {
        getIXml().setText(value);
    }
    public void setText(String path, String value) {
        getIXml().setText(path, value);
    }

    public void addText(String value) {
        getIXml().addText(value);
    }

    public void addCDATASection(String data) {
        getIXml().addCDATASection(data);
    }

    public IXml addChildElement(String name) {
        return getIXml().addChildElement(name);
    }

    /**
     * Same pass-through as the String overload, but this one attaches an existing element and
     * returns nothing; the static type of the argument picks between the two overloads.
     */
    public void addChildElement(IXml newXml) {
        getIXml().addChildElement(newXml);
    }

    public IXml addChildWithText(String name, String text) {
        return getIXml().addChildWithText(name, text);
    }

    public void removeChildElement(String child) {
        getIXml().removeChildElement(child);
    }

    public void removeChildElement(IXml child) {
        getIXml().removeChildElement(child);
    }

    public void removeChildren() {
        getIXml().removeChildren();
    }

    public void replaceChild(IXml newChild, IXml oldChild) {
        getIXml().replaceChild(newChild, oldChild);
    }
    
    public void insertBefore(IXml newChild, IXml refChild) {
        getIXml().insertBefore(newChild, refChild);
    }

    public List getChildren() {
        return getIXml().getChildren();
    }

    public List getChildren(String name) {
        return getIXml().getChildren(name);
    }

    public IXml getFirstChildElement() {
        return getIXml().getFirstChildElement();
    }

    public IXml getNextSiblingElement() {
        return getIXml().getNextSiblingElement();
    }

    public IXml getPreviousSiblingElement() {
        return getIXml().getPreviousSiblingElement();
    }

    /**
     * This method itself neither flushes nor closes the writer; that is left to the delegate and
     * the caller.
     */
    public void writeXml(Writer out) throws IOException {
        getIXml().writeXml(out);
    }

    public void writeHtml(Writer out) throws IOException {
        getIXml().writeHtml(out);
    }

    public Object getUserObject() {
        return getIXml().getUserObject();
    }

    public void setUserObject(Object userObject) {
        getIXml().setUserObject(userObject);
    }
    
    public String getLocalName() {
        return getIXml().getLocalName();
    }

    public String getNamespacePrefix() {
        return getIXml().getNamespacePrefix();
    }
    
    public String getNamespaceURI() {
        return getIXml().getNamespaceURI();
    }
 
    /**
     * Namespace-aware variant; the three strings go to the delegate in the same order they arrive.
     */
    public IXml addChildElement(String localname, String prefix, String namespaceURI) {
        return getIXml().addChildElement(localname, prefix, namespaceURI);
    }
    

    public void declareNamespace(String prefix, String namespaceURI) {   
        getIXml().declareNamespace(prefix, namespaceURI);
    }
    
    public void declareNamespaces(Map mappings) {
        getIXml().declareNamespaces(mappings);
    }
    
    public String getAttribute(String localName, String namespaceURI) {
        return getIXml().getAttribute(localName, namespaceURI);
    }
    
    public void setAttribute(String localName, String prefix, String namespaceURI, String value) {
        getIXml().setAttribute(localName, prefix, namespaceURI, value);
    }
    
    public List getChildren(String localName, String namespaceURI) {
        return getIXml().getChildren(localName, namespaceURI);
    }
}
