package com.valvatia.util.mapping;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class RuleSet 
{
	protected TreeSet rules;

	public RuleSet()
	{
		rules = new TreeSet(new RuleSetComparator());
	}
	
	public MappingRule getFirstMatch(String objectID, Map parameters)
	{
		for (Iterator i = rules.iterator(); i.hasNext();)
		{
			MappingRule rule = (MappingRule) i.next();
			// Every rule visited gets the parameters before its test, in comparator order.
			rule.setParameters(parameters);
			if (rule.appliesTo(objectID))
			{
				return rule;
			}
		}
		
		// Returns null when no rule applies.
		return null;
	}
	
	public void add(MappingRule rule)
	{
		rules.add(rule);
	}
	
	/**
	 *  Comparator used to determine the order to apply the rules. Rules with a
	 * lower priority value come first; among rules of equal priority, rules with
	 * a higher weight come first. Distinct rules never compare as equal, so
	 * all of them are kept in the set. */
	private static class RuleSetComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			if (o1 == o2)
			{
				return 0;
			}
			
			MappingRule r1 = (MappingRule) o1;
			MappingRule r2 = (MappingRule) o2;
			
			int p1 = r1.getPriority();
			int p2 = r2.getPriority();
			
			if (p1 == p2)
			{
				int w1 = r1.getWeight();
				int w2 = r2.getWeight();
				if (w1 == w2)
				{
					// Returning 1 keeps both rules, and the one added later sorts after the
					// earlier.
					return 1;
				}
				
				// higher weight rules have priority
				return w2 - w1;
			}
			
			if (p1 == p2)
				return 1;
				
			// higher numeric priority is less important - this sorts them out
			// in reverse order
			return p1 - p2;
		}
	}
}
