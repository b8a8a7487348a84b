/*
 * Evaluates a condition over up to three values and, through execute, runs one of two named
 * actions on the web app depending on the result. Each call first normalizes the arguments into
 * numbers, strings or a null marker according to the compare mode. It then finds the operation by
 * its ID among the instances registered in the constructor and lets that operation compare. The
 * operations share the static helpers isFalse and getComparable, which decide truth and how values
 * are ordered. A ClassCastException during comparison makes the result false.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebAppAccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.regexp.RE;

public class ConditionalAction
{
	/**
	 * Compare modes read by normalizeArguments. NUMBERS keeps Number values and parses others to
	 * Double, failing on non-numbers. STRINGS and NO_CASE turn every non-null value into a string,
	 * lower-cased for NO_CASE. AUTO, or any other value, parses what it can and keeps the rest as
	 * is.
	 */
	public static final String COMPARE_AS_NUMBERS 			= "NUMBERS";
	public static final String COMPARE_AS_STRINGS			= "STRINGS";
	public static final String COMPARE_AS_STRINGS_IGNORE_CASE = "NO_CASE";
	public static final String COMPARE_AS_AUTO				= "AUTO";

	/**
	 * Searched in order by getComparisonOperation; the first operation with a matching ID wins.
	 */
	private List ops = new ArrayList();
	/**
	 * Marker for a null argument outside NUMBERS mode, so compare code can call equals and
	 * toString on every argument; isFalse counts it as false.
	 */
	private static final Object NULL_OBJECT = new Object();

	public ConditionalAction()
	{
		ops.add(new IsTrue());
		ops.add(new IsFalse());
		ops.add(new IsEqual());
		ops.add(new IsNotEqual());
		ops.add(new IsGreaterThan());
		ops.add(new IsLessThan());
		ops.add(new IsBetween());
		ops.add(new Matches());
	}

	/**
	 * Evaluate a set of arguments (up to three) according the COMPARISON operation, 
	 * and, if it matches, execute actionName, otherwise execute elseActionName.
	 * 
	 * The
	 * additional args can be null if not used for the given comparison_operation. 
	 */
	public Object execute(WebAppAccess webAppAccess, String ctype, String compareAs, Object arg1, Object arg2, Object arg3, String action, String elseAction)
	{
		boolean ok = evaluate(webAppAccess, ctype, compareAs, arg1, arg2, arg3);
		if (ok) 
		{
			// Only a non-empty action name for the chosen branch is processed; otherwise execute
			// returns null and does nothing.
			if (action != null && action.length() > 0) 
			{
				return webAppAccess.processAction(action);
			}
		}
		else if (elseAction != null && elseAction.length() > 0) 
		{
			return webAppAccess.processAction(elseAction);
		}

		return null;
	}

	/**
	 * Evaluate a set of arguments (up to three) according the COMPARISON operation and 
	 * return a boolean to indicate the sucess/failure of the test.
	 */
	public boolean evaluate(WebAppAccess webAppAccess, String ctype, String compareAs, Object arg1, Object arg2, Object arg3)
	{
		boolean ok;
		// Unused slots are normalized too, so a one-argument test still receives NULL_OBJECT or
		// zero in the other two.
		Object[] args = {arg1, arg2, arg3};

		normalizeArguments(args, compareAs);

		// An unknown ctype throws here rather than evaluating to false.
		ComparisonOperation op = getComparisonOperation(ctype);
		try
		{
			// The ClassCastException arises when the chosen Comparable cannot accept the other
			// value. For example, in AUTO mode arg1 "abc" stays a String while arg2 "5" becomes
			// 5.0, and String.compareTo on a Double throws, so the result is false.
			ok = op.compare(args[0], args[1], args[2]);
		}
		catch (ClassCastException cce)
		{
			// Couldn't compare them. Return false by default...
			ok = false;
		}

		return ok;
	}

	/**
	 * This method puts the parameters into the correct object type, 
	 * or at least into the best compatible object type.
	 */
	protected void normalizeArguments(Object[] args, String compareAs)
	{
		for (int i=0; i<args.length; i++)
		{
			// XML values are compared by their text content.
			if (args[i] instanceof IXml)
				args[i] = ((IXml)args[i]).getText();
			// In NUMBERS mode null becomes zero, so a missing value equals 0 and is false; in
			// other modes it becomes the NULL_OBJECT marker.
			if (args[i] == null)
				args[i] = COMPARE_AS_NUMBERS.equals(compareAs) ? (Object) new Double(0) : NULL_OBJECT;
			else if (compareAs.equals(COMPARE_AS_STRINGS))
				args[i] = args[i].toString();
			else if (compareAs.equals(COMPARE_AS_STRINGS_IGNORE_CASE))
				args[i] = args[i].toString().toLowerCase();

			else if (args[i] instanceof Number)
				;	// do nothing
			else
			{
				// Reached for non-Number values in NUMBERS, AUTO or any other unnamed mode: "12"
				// becomes 12.0.
				try
				{
					args[i] = new Double(args[i].toString());
				}
				catch (NumberFormatException nfe)
				{
					// In NUMBERS mode an empty string becomes 0, and any other unparsable value
					// aborts with a WrappedException; in other modes the original value is kept.
					if (compareAs.equals(COMPARE_AS_NUMBERS))
					{
						// Most things are either a string or a number. We want compares,
						// in particular, to return false if the compareAs mode is NUMBERS
						// and the thing isn't a number. We'll consider null and empty
						// strings to automatically be zero.
						if (args[i] == NULL_OBJECT || args[i].toString().length() == 0)
							args[i] = new Double(0);
						else
							throw new WrappedException(nfe);
					}
				}
			}
		}
	}

	/**
	 * False means null, NULL_OBJECT, any Number equal to zero, or a string form that is empty, "0"
	 * or "false". The check is case-sensitive, so "FALSE" counts as true unless NO_CASE
	 * lower-cased it first.
	 */
	private static boolean isFalse(Object c)
	{
		if ((c == null) || (c == NULL_OBJECT))
			return true;
		if ( (c instanceof Number) && (((Number) c).doubleValue() == 0) )
			return true;

		String cs = c + "";
		if ((cs.length() == 0) || cs.equals("0") || cs.equals("false"))
			return true;

		return false;
	}

	/**
	 * Picks the object whose compareTo is called with o2. Same boxed types compare directly. Mixed
	 * Numbers go through NumberComparable, so Integer 3 against Double 3.0 gives 0. Any other
	 * Comparable is used as is, and non-Comparables such as NULL_OBJECT fall back to
	 * TrivialComparable.
	 */
	private static Comparable getComparable(Object o1, Object o2)
	{
		if ((o1 instanceof Double && o2 instanceof Double) ||
			(o1 instanceof Float && o2 instanceof Float) ||
			(o1 instanceof Integer && o2 instanceof Integer) ||
			(o1 instanceof Long && o2 instanceof Long))
			return (Comparable) o1;

		if ((o1 instanceof Number) && (o2 instanceof Number))
			return new NumberComparable(o1);

		if (o1 instanceof Comparable)
			return (Comparable) o1;

		return new TrivialComparable(o1);
	}

	/**
	 * Works like the two-argument form, but the numeric shortcuts need all three values to
	 * qualify, because IsBetween compares arg1 with both bounds.
	 */
	private static Comparable getComparable(Object o1, Object o2, Object o3)
	{
		if ((o1 instanceof Double && o2 instanceof Double && o3 instanceof Double) ||
			(o1 instanceof Float && o2 instanceof Float && o3 instanceof Float) ||
			(o1 instanceof Integer && o2 instanceof Integer && o3 instanceof Integer) ||
			(o1 instanceof Long && o2 instanceof Long && o3 instanceof Long))
			return (Comparable) o1;

		if ((o1 instanceof Number) && (o2 instanceof Number) && (o3 instanceof Number))
			return new NumberComparable(o1);

		if (o1 instanceof Comparable)
			return (Comparable) o1;

		return new TrivialComparable(o1);
	}

	/**
	 * Orders by double value; the argument of compareTo must also be a Number, or a
	 * ClassCastException results.
	 */
	static class NumberComparable implements Comparable
	{
		private Object o1 = null;

		NumberComparable(Object o1)
		{
			this.o1 = o1;
		}

		public int compareTo(Object o2)
		{
			double d1 = ((Number) o1).doubleValue();
			double d2 = ((Number) o2).doubleValue();

			if (d1 < d2)
				return -1;
			else if (d1 > d2)
				return 1;
			else
				return 0;
		}
	}

	/**
	 * Equal objects give 0; otherwise the two toString results are compared lexicographically.
	 */
	static class TrivialComparable implements Comparable
	{
		private Object o = null;

		TrivialComparable(Object o)
		{
			this.o = o;
		}

		public int compareTo(Object o2)
		{
			if (o.equals(o2))
				return 0;

			return o.toString().compareTo(o2.toString());
		}
	}

	/**
	 * Returns the same list that getComparisonOperation searches, not a copy.
	 */
	public List getOperations()
	{
		return ops;
	}

	/**
	 * Linear search by ID; a null or unknown name throws a RuntimeException with the localized
	 * invalid-operation message.
	 */
	public ComparisonOperation getComparisonOperation(String opName)
	{
		Iterator i = ops.iterator();

		while(i.hasNext())
		{
			ComparisonOperation op = (ComparisonOperation) i.next();
			if (op.getID().equals(opName))
				return op;
		}

		throw new RuntimeException(StringUtil.printf(Messages.getString("ConditionalAction.invalid_operation"), opName)); //$NON-NLS-1$
	}


	class IsTrue implements ComparisonOperation
	{
		public String getDescription()
		{
			return "is true";
		}
		public String getID()
		{
			return "IS_TRUE";
		}
		public int getArgumentCount()
		{
			return 1;
		}
		public boolean compare(Object arg1, Object arg2, Object arg3)
		{
			return !isFalse(arg1);
		}

		public String toString()
		{
			return getID();
		}
	}

	class IsFalse implements ComparisonOperation
	{
		public String getDescription()
		{
			return "is false";
		}
		public String getID()
		{
			return "IS_FALSE";
		}
		public int getArgumentCount()
		{
			return 1;
		}
		public boolean compare(Object arg1, Object arg2, Object arg3)
		{
			return isFalse(arg1);
		}
		public String toString()
		{
			return getID();
		}
	}

	class IsEqual implements ComparisonOperation
	{
		public String getDescription()
		{
			return "is equal to";
		}
		public String getID()
		{
			return "IS_EQUAL";
		}
		public int getArgumentCount()
		{
			return 2;
		}
		public boolean compare(Object arg1, Object arg2, Object arg3)
		{
			// The equals check also covers two NULL_OBJECT markers. Otherwise compareTo decides,
			// so Integer 3 and Double 3.0 are equal.
			if (arg1.equals(arg2))
				return true;

			Comparable c = getComparable(arg1, arg2);

			return (c.compareTo(arg2) == 0);
		}
		public String toString()
		{
			return getID();
		}
	}

	class IsNotEqual implements ComparisonOperation
	{
		public String getDescription()
		{
			return "is not equal to";
		}
		public String getID()
		{
			return "IS_NOT_EQUAL";
		}
		public int getArgumentCount()
		{
			return 2;
		}
		public boolean compare(Object arg1, Object arg2, Object arg3)
		{
			// Negates both IsEqual checks, but a pair that throws ClassCastException still yields
			// false here, as it does for IsEqual.
			if (arg1.equals(arg2))
				return false;

			Comparable c = getComparable(arg1, arg2);

			return (c.compareTo(arg2) != 0);
		}
		public String toString()
		{
			return getID();
		}
	}

	class IsGreaterThan implements ComparisonOperation
	{
		public String getDescription()
		{
			return "is greater than";
		}
		public String getID()
		{
			return "IS_GREATER_THAN";
		}
		public int getArgumentCount()
		{
			return 2;
		}
		public boolean compare(Object arg1, Object arg2, Object arg3)
		{
			// Strings order lexicographically, so in STRINGS mode "10" is less than "9"; AUTO mode
			// parses both to numbers first.
			Comparable c1 = getComparable(arg1, arg2);
			return (c1.compareTo(arg2) > 0);
		}
		public String toString()
		{
			return getID();
		}
	}

	class IsLessThan implements ComparisonOperation
	{
		public String getDescription()
		{
			return "is less than than";
		}
		public String getID()
		{
			return "IS_LESS_THAN";
		}
		public int getArgumentCount()
		{
			return 2;
		}
		public boolean compare(Object arg1, Object arg2, Object arg3)
		{
			Comparable c1 = getComparable(arg1, arg2);			
			return (c1.compareTo(arg2) < 0);
		}
		public String toString()
		{
			return getID();
		}
	}


	class IsBetween implements ComparisonOperation
	{
		public String getDescription()
		{
			return "is between";
		}
		public String getID()
		{
			return "IS_BETWEEN";
		}
		public int getArgumentCount()
		{
			return 3;
		}
		public boolean compare(Object arg1, Object arg2, Object arg3)
		{
			// The range is inclusive and the bounds may come in either order. With arg1 5 and
			// bounds 10 and 1, val1 is below 0 and val2 is above 0, which satisfies the second
			// clause.
			Comparable c1 = getComparable(arg1, arg2, arg3);

			int val1 = c1.compareTo(arg2);
			int val2 = c1.compareTo(arg3);
			return ((val1 > 0||val1 == 0) && (val2 < 0||val2 == 0)) || 
				((val2 > 0||val2 == 0) && (val1 < 0||val1 == 0));
		}
		public String toString()
		{
			return getID();
		}
	}

	class Matches implements ComparisonOperation
	{
		public String getDescription()
		{
			return "matches regular expression";
		}
		public String getID()
		{
			return "MATCHES";
		}
		public int getArgumentCount()
		{
			return 2;
		}
		public boolean compare(Object arg1, Object arg2, Object arg3)
		{
			try
			{
				// arg2 is the pattern and arg1 the text. After AUTO normalization a numeric string
				// is a Double, so "123" is matched as "123.0". A bad pattern is rethrown as
				// WrappedException instead of yielding false.
				RE r = new RE(arg2.toString());
				return r.match(arg1.toString());
			}
			catch (Exception e)
			{
				throw new WrappedException(e);
			}
		}
		public String toString()
		{
			return getID();
		}
	}

	/**
	 * getID is the name passed as ctype. getArgumentCount tells how many of the three arguments
	 * the operation reads, and the rest are ignored.
	 */
	public interface ComparisonOperation
	{
		public String getDescription();
		public String getID();
		public int getArgumentCount();
		public boolean compare(Object a, Object b, Object c);
	}

}
