/*
 * Resolves to the pages of a WebApp that pass a Criteria, or to all pages when no criteria are
 * set, recording each match as a PageLocationEntry together with its Page. Pages with a
 * PageLocationRedirect property are followed through SinglePage.evaluateRedirect when criteria are
 * set and left out when they are not. evaluatePages and evaluateLocations fill both sets in one
 * pass.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Represents a collection of pages identified by search criteria
 */
public class PagesWhere extends AbstractPageLocation {

    /**
     * Null criteria means every page matches; this is what the parser builds for AllPages.
     */
    WebApp webApp;
    Criteria criteria;

    public PagesWhere(WebApp webApp) {
        this.webApp = webApp;
        this.criteria = null;
    }

    public PagesWhere(WebApp webApp, Criteria criteria) {
        this.webApp = webApp;
        this.criteria = criteria;
    }

    /**
     * Rebuilds both sets on each call; with a null webApp both stay empty.
     */
    protected void evaluateLocations() {
        locations = new HashSet();
        pages = new HashSet();
        if (webApp != null) {
            Iterator iter = webApp.getPages();
            Page page;
            Object redirect;
            for (;iter.hasNext(); ) {
                page = (Page) iter.next();
                if (criteria == null || criteria.test(page)) {
                    redirect = page.getProperty("PageLocationRedirect");
                    if (redirect != null) {
                        // a page with a redirect; only followed when criteria are set
                        if (criteria != null) {
                            // The entries come from the redirect, and their pages are recorded
                            // instead of the redirecting page.
                            Collection defer = SinglePage.evaluateRedirect(page, redirect, webApp);
                            locations.addAll(defer);
                            for (Iterator iter1 = defer.iterator(); iter1.hasNext(); ) {
                                Page p = ((PageLocationEntry) iter1.next()).getPage();
                                pages.add(p);
                            }
                        }
                    } else { // else, standard simple page
                        PageLocationEntry entry = new PageLocationEntry(page, page.getContents());
                        locations.add(entry);
                        pages.add(page);
                    }
                }
            }
        }
    }

    protected void evaluatePages() {
        evaluateLocations();
    }

    /**
     * Prints the keyword form the parser reads, then the resolved page names in getPages() order
     * between '#' marks, which the string tokenizer skips as a comment when the text is tokenized
     * again; with pages Home and About it prints "AllPages #(Home, About}#".
     */
    public String toString() {
        StringBuffer buffer;
        Page page;
        if (criteria == null) {
            buffer = new StringBuffer(PageLocationParser.ALLPAGES);
        } else {
            buffer = new StringBuffer("PagesWhere");
            buffer.append(' ');
            buffer.append(criteria.toString());
        }
        if (webApp != null) {
            Iterator iter = getPages().iterator();
            if (iter.hasNext()) {
                page = (Page) iter.next();
                buffer.append(" #("); //$NON-NLS-1$
                buffer.append(page.getName());
                for (;iter.hasNext(); ) {
                    page = (Page) iter.next();
                    buffer.append(", "); //$NON-NLS-1$
                    buffer.append(page.getName());
                }
                buffer.append("}#"); //$NON-NLS-1$
            }
        }
        return buffer.toString();
    }
}
