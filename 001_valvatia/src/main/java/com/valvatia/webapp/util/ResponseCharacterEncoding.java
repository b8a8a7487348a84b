/*
 * Sets a response's character encoding by calling a public setCharacterEncoding(String) method
 * that reflection finds on the response's runtime class. When that class has no such method, it
 * instead appends a charset parameter to the given content type and sets the result. The chosen
 * strategy is built once per response class and cached in a shared map, which is read and filled
 * only while holding that map's lock. Only the fallback strategy uses the contentType argument.
 */
package com.valvatia.webapp.util;

import com.valvatia.util.StringUtil;

import java.lang.reflect.Method;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

// this class lets the code be de-coupled from the servlet spec
public class ResponseCharacterEncoding
{
    static Class stringClass;
    /**
     * One-element parameter list (String) used to look up setCharacterEncoding; stringClass is
     * still null when this initializer runs, so loadClass fills it here.
     */
    private static final Class[] setterSignature =
        new Class[] { stringClass == null ? stringClass = loadClass( "java.lang.String" ) : stringClass };
    private static HashMap settersForResponseClasses = new HashMap( );

    public static void setCharacterEncoding(
                  HttpServletResponse response, String encoding, String contentType)
    throws Exception
    {
        Class cls = response.getClass( );
        Setter setter;
        // A plain HashMap can be corrupted by a read that overlaps a put, so even the first lookup
        // holds the lock.
        synchronized ( settersForResponseClasses )
        {
            setter = ( Setter ) settersForResponseClasses.get( cls );
        }

        if ( setter == null )
        {
            synchronized ( settersForResponseClasses )
            {
                // Checked again under the lock because another thread may have stored a setter for
                // this class between the two synchronized blocks; this keeps one setter per class.
                setter = ( Setter )
                            settersForResponseClasses.get( cls );
                if ( setter == null )
                {
                    Method method = getSetterMethod ( cls );

                    // getSetterMethod returns null both when the method is absent and when a
                    // security manager denies the lookup, and both cases use the header-based
                    // fallback.
                    if ( method == null )
                        setter = new IndirectSetter( );
                    else
                        setter = new DirectSetter( method );

                    settersForResponseClasses.put( cls, setter );
                }
            }
        }

        setter.setCharacterEncoding( response, encoding, contentType );
    }

    private static Method getSetterMethod ( Class cls )
    {
        Method method = null;
        try
        {
            // getMethod sees only public methods, including inherited ones.
            method = cls.getMethod( "setCharacterEncoding", setterSignature );
        } catch ( SecurityException se )
        {
        } catch ( NoSuchMethodException nsme )
        {
        }

        return method;
    }

    static Class loadClass( String className )
    {
        try
        {
            return Class.forName( className );
        } catch ( ClassNotFoundException cnfe )
        {
            // Turns the checked exception into an Error so that a static field initializer can
            // call this method.
            throw new NoClassDefFoundError( cnfe.getMessage( ) );
        }
    }

    private interface Setter
    {
        void setCharacterEncoding(
                HttpServletResponse response, String encoding, String contentType)
        throws Exception;
    }

    private static class DirectSetter implements Setter
    {
        private Method setter;

        public DirectSetter( Method setter )
        {
            this.setter = setter;
        }

        public void setCharacterEncoding(
                HttpServletResponse response, String encoding, String contentType)
        throws Exception
        {
            // Only the encoding is passed; the content type is ignored on this path.
            setter.invoke( response, new Object[] { encoding } );
        }
    }

    private static class IndirectSetter implements Setter
    {
        public void setCharacterEncoding(
                HttpServletResponse response, String encoding, String contentType)
        throws Exception
        {
            // The combined value is applied twice: as the raw Content-Type header and through
            // setContentType.
            contentType = StringUtil.strcat( contentType, "; charset=", encoding);
            response.setHeader("Content-Type", contentType);
            response.setContentType( contentType );
        }
    }
}
