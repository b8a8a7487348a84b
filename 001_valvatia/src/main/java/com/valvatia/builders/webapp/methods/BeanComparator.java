package com.valvatia.builders.webapp.methods;

import java.lang.reflect.Method;

public class BeanComparator extends Comparator
{

    private String getter;

    public void setGetter( String s )
    {
        getter = s;
    }

    /**
     * Accepts two objects, which must be beans. The bean's getter
     * method is used to pull out a string from the bean, which is then
     * compared.
     *
     * @param  x				an object
     * @param  y				an object
     *
     * @return a negative if x < y, 0 if they are equal, positive if x > y
     */
    public int compare( Object x, Object y )
    {
        String str1 = null;
        String str2 = null;

        try
        {
            Class c = x.getClass();
            // The getter is looked up on x's class only and then invoked on y as well. Any
            // reflection failure or null value makes the pair compare as equal.
            Method m = c.getDeclaredMethod( getter, null );
            str1 = m.invoke( x, null ).toString();
            str2 = m.invoke( y, null ).toString();
        }
        catch ( Exception e )
        {
            return 0;
        }

        return super.compare( str1, str2 );
    }
}
