/*
 * A class loader that asks a list of delegate loaders in turn and answers with the first resource,
 * stream or class one of them finds. Each lookup fetches a fresh iterator from getClassLoaders, so
 * a subclass decides both the delegates and their priority.
 */
package com.valvatia.designer.core;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

public abstract class AbstractMultipleTargetClassLoader extends ClassLoader {

    /**
     * Each element must be a ClassLoader; an element that fails the cast throws, is caught below
     * and is skipped like a miss.
     */
    public abstract Iterator getClassLoaders();

    public URL getResource(String name) {
        Iterator i = getClassLoaders();
        while(i.hasNext()) {
            try {
                ClassLoader loader = (ClassLoader)i.next();
                URL url = loader.getResource(name);
                // A null answer or any Throwable from one delegate moves on to the next, so an
                // earlier delegate always wins over a later one.
                if(url == null)
                    continue;
                return url;
            }
            catch(Throwable t) {}
        }
        // Null only after every delegate missed or failed, or when the list is empty.
        return null;
    }

    public InputStream getResourceAsStream(String name) {
        Iterator i = getClassLoaders();
        while(i.hasNext()) {
            try {
                ClassLoader loader = (ClassLoader)i.next();
                InputStream stream = loader.getResourceAsStream(name);
                if(stream == null)
                    continue;
                return stream;
            }
            catch(Throwable t) {}
        }
        return null;
    }

    public Class loadClass(String name) throws ClassNotFoundException {
        Iterator i = getClassLoaders();
        while(i.hasNext()) {
            try {
                ClassLoader loader = (ClassLoader)i.next();
				Class c = loader.loadClass(name);
				if(c == null)
					continue;
                return c;
            }
            catch(Throwable t) {}
        }
        // The loader's own parent is never asked in this path, so a class no delegate can load
        // fails here.
        throw new ClassNotFoundException(name);
    }
}
