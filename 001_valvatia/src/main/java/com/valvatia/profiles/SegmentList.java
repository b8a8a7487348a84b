/*
 * Supplies segment iterators for a profile set once init has received a property map.
 */
package com.valvatia.profiles;

import java.util.Iterator;
import java.util.Map;

public interface SegmentList {
	
	public Iterator getSegments(ProfileSet profileSet);
	
	public void init(Map parameters);

}
