/*
 * Filters beans of one class against a list of FilterDesc conditions. setBeanClass loads the
 * class, and setFilters then resolves each condition's filter string to a declared field or no-arg
 * method on it, so the two must be called in that order. accept reads that member from a bean as a
 * string and compares it with the condition's operand through a FilterStringComparator. Every
 * condition must hold, and setKeepMatchingItems can invert the outcome.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.DynamicClassLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.List;

public class BeanFilterComparator {
    private boolean keepMatchingItems = true;
    private Class beanClass;
    /**
     * Shared by all conditions; accept resets its compare type before each one.
     */
    private Comparator comparator = new FilterStringComparator( this );
    private FilterDesc[] filterArray;

    public BeanFilterComparator() {
        super();
    }

    public void setKeepMatchingItems( boolean keepMatching ) {
        this.keepMatchingItems = keepMatching;
    }

    public void setBeanClass( String bClass )
            throws ClassNotFoundException {

        beanClass = DynamicClassLoader.loadClass( bClass );
    }

    public void setFilters( List list ) {
        Member member = null;
        // The FilterDesc objects in the list get their resolved members set in place.
        filterArray = (FilterDesc[]) list.toArray( new FilterDesc[list.size()] );
        for ( int i = 0; i < filterArray.length; i++ ) {
            String filterString = filterArray[i].getFilterString();
            boolean isMethod = false;
            // A trailing "()" marks a method: "getName()" is looked up as the declared no-arg
            // method getName, while "name" is looked up as a declared field.
            if ( filterString.endsWith( "()" ) ) {
                filterString = filterString.substring( 0, filterString.length() - 2 );
                isMethod = true;
            }
            try {
                if ( isMethod ) {
                    member = beanClass.getDeclaredMethod( filterString, new Class[0] );
                    if ( member != null )
                    {
                        Method m = (Method)member;
                        filterArray[i].setFilterMember( m );
                    }
                } else {
                    member = beanClass.getDeclaredField( filterString );
                    if ( member != null )
                    {
                        Field f = (Field)member;
                        filterArray[i].setFilterMember( f );

                    }
                }
            } catch ( Exception e ) {
                // A name that does not resolve is only printed, and that condition keeps whatever
                // member it already had.
                e.printStackTrace();
            }
        }
    }

    public boolean accept( Object currentObject )
    {
        boolean result = true;
        FilterDesc currentDesc = null;
        Object currentMember = null;

        for ( int i = 0; i < filterArray.length; i++ ) {
            currentDesc = filterArray[i];

            String cType = currentDesc.getCompareType();
            if ( cType == null )
                cType = "CaseSensitive";

            comparator.setCompareType( cType );
            // Stays empty when reading the member fails for any reason, including a null value, so
            // the condition is then judged against an empty string.
            String str1 = "";
            currentMember = currentDesc.getFilterMember();
            if ( currentMember instanceof Method ) {
                try {
                   str1 = ((Method)currentMember).invoke( currentObject, null ).toString();
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
            else {
                try {
                    str1 = ( (Field)currentMember ).get( currentObject ).toString();
                } catch ( Exception e ) {
                }
            }
            int compare = comparator.compare( str1, currentDesc.getOperand() );

            // 0 == equals, 1 == greater than, 2 == less than, 3 == greater than or equals, 4 == less than or equals, 5 == not equals
            int operator = currentDesc.getOperator();

            // The sign of compare selects which operators pass: negative satisfies NOT_EQ, LT and
            // LT_EQ, and zero satisfies EQ, GT_EQ and LT_EQ. For example, a negative result with
            // GT fails and ends the loop.
            if( (compare == 0 && (operator == FilterDesc.EQ || operator == FilterDesc.GT_EQ || operator == FilterDesc.LT_EQ)) ||
               (compare < 0 && (operator == FilterDesc.NOT_EQ || operator == FilterDesc.LT || operator == FilterDesc.LT_EQ)) ||
               (compare > 0 && (operator == FilterDesc.NOT_EQ || operator == FilterDesc.GT || operator == FilterDesc.GT_EQ)) ) {
                // true, don't set result false
            } else {
                result = false;
                break;
            }
        }
        // With keepMatchingItems false, a bean that fails any condition is accepted and one that
        // meets all of them is rejected.
        return keepMatchingItems ? result : !result;
    }

}
