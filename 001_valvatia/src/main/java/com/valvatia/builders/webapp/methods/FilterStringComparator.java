package com.valvatia.builders.webapp.methods;

/**
 * Compares filter values as strings, using whatever compare type was last set on this comparator.
 */
class FilterStringComparator extends Comparator
{
    private final BeanFilterComparator owner;

    //constructor
    FilterStringComparator( BeanFilterComparator owner )
    {
        this.owner = owner;
    }
    /**
     * Overrides the parent's compare method.  Instead of comparing objects,
     * this method accepts two strings.
     *
     * @param  obj1 a string
     * @param  obj2 another string
     *
     * @return a negative if obj1 < obj2, 0 if they are equal, positive if obj1 > obj2
     */
    public int compare( Object obj1, Object obj2 )
    {
         // Both arguments must be Strings; any other type throws ClassCastException.
         return super.compare( (String) obj1, (String) obj2 );
    }
}
