/*
 * Orders beans by a chain of their fields or no-arg methods, comparing the values as strings.
 * setBeanClass must come before setTypeMappings. The map's keys name the members, with "()"
 * marking a method, and its values give the compare type for each. Keys are resolved into members
 * in the HashMap's key iteration order. compare walks that chain and moves to the next member only
 * while the values tie.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.DynamicClassLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class BeanSortComparator extends Comparator {

    private HashMap typeMappings;
    private Member[] members;
    private Class beanClass;

    public void setTypeMappings( HashMap typeMappings ) {
        this.typeMappings = typeMappings;
        setMemberMap( typeMappings );
    }
    /**
     * Accepts two objects, which must be beans. The bean's
     * getter method is used to pull out a strings from the bean, which are then
     * compared.
     *
     * @param  val1 an object
     * @param  val2 another object
     *
     * @return a negative if val1 < val2, 0 if they are equal, positive if val1 > val2
     */
    public int compare( Object val1, Object val2 ) {
        // With no resolved members, every pair counts as equal.
        if ( members.length == 0 )
            return 0;
        return doCompare( val1, val2, 0 );
    }

    public void setBeanClass( String beanClassName )
            throws ClassNotFoundException {

        this.beanClass = DynamicClassLoader.loadClass( beanClassName );
    }

    public void setMemberMap( HashMap typeMappings ) {
        Set keys = typeMappings.keySet();
        // Sized for every key; keys whose member cannot be found are skipped, so the array may be
        // shortened at the end.
        members = new Member[keys.size()];
        String currentSortString = null;
        Member member = null;
        int loopCounter = 0;

        Iterator iter = keys.iterator();
        while( iter.hasNext() ) {

            currentSortString = (String) iter.next();
            try {
                if ( currentSortString.endsWith( "()" ) ) {
                    member = beanClass.getDeclaredMethod( currentSortString.substring( 0, currentSortString.length() - 2 ), new Class[0] );
                    if ( member != null )
                        members[ loopCounter++ ] = member;
                } else {
                    member = beanClass.getDeclaredField( currentSortString );
                    if ( member != null )
                        members[ loopCounter++ ] = member;
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        // Example: three keys with one unresolved leave loopCounter at 2, so a two-element copy
        // replaces the array.
        if ( loopCounter < members.length ) {
            Member[] resolved = new Member[loopCounter];
            System.arraycopy( members, 0, resolved, 0, loopCounter );
            members = resolved;
        }
    }

    private int doCompare( Object obj1, Object obj2, int compareLevel ) {
        int result = 0;
        String str1 = "";
        String str2 = "";

        // Rebuilds the map key from the member so the compare type matches what was supplied: a
        // method getAge is looked up as "getAge()".
        String cType = (String) typeMappings.get( members[compareLevel] instanceof Method ? members[compareLevel].getName() + "()" : members[compareLevel].getName() );
        if ( cType == null )
            cType = "CaseSensitive";

        setCompareType( cType );
        // A failure reading either value, such as a null value, leaves the unread strings empty
        // rather than aborting the sort.
        try {
            Member currentMember = members[compareLevel];
            if ( currentMember instanceof Method ) {
                str1 = ( (Method)currentMember ).invoke( obj1, null ).toString();
                str2 = ( (Method)currentMember ).invoke( obj2, null ).toString();
            }
            else {
                str1 = ( (Field)currentMember ).get( obj1 ).toString();
                str2 = ( (Field)currentMember ).get( obj2 ).toString();
            }

        } catch ( Exception e ) {
        }

        result = super.compare( str1, str2 );
        // Example: with members lastName then firstName(), two beans that are both "Smith" tie at
        // level 0 and are ordered by their firstName() values. The recursion stops at the last
        // member.
        if ( result == 0 && members.length > compareLevel + 1 ) {

            // beware, recursion about to happen
            return doCompare( obj1, obj2, compareLevel+1 );
        }

        return result;
    }
}
