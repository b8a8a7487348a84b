package com.valvatia.util;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Locale;

/**
 * Sorts null before any string and treats two nulls as equal. All other comparisons go to the
 * locale's collator.
 */
class NullHandlingCollator extends Collator{

	private Collator collatorInst = null;

	public NullHandlingCollator(Locale locale){
		collatorInst = Collator.getInstance(locale);
	}

	/**
	 * Collator.compare(Object, Object) casts its arguments and calls this method, so the null
	 * handling also applies when this collator is used as a Comparator.
	 */
	public int compare(String source, String target){
		if (source == null){
			if (target == null){
				//if both are null, then they are equal
				return 0;
			}else {
				//if source is null and target not, then source is less than 
				return -1;
			}
			
		}else if (target == null){
			//if target is null and source is not, then source is greater than 
			return 1; 
		}else {
			//if both are not null, use the normal string comparison
			return collatorInst.compare(source, target);
			}
	}

	public int hashCode() {
		return collatorInst.hashCode();
	} 

	public CollationKey getCollationKey(String source){
		return collatorInst.getCollationKey(source);
	}

}
