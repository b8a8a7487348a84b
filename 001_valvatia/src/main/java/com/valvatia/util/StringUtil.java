package com.valvatia.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Static string helpers. Several build results in per-thread scratch buffers and then copy them
 * into new Strings, so no buffer escapes to callers.
 */
public class StringUtil {

	private static final int DEFAULT_BUFFER_SIZE = 2048;
	/**
	 * Results up to this many chars are built in the per-thread buffer; longer ones get a freshly
	 * allocated buffer.
	 */
	private static int stringBufferSize = DEFAULT_BUFFER_SIZE;

	private static final int DEFAULT_INT_ARRAY_SIZE = 256;
	/**
	 * replace caches at most this many match offsets per call; later matches are found again by
	 * searching.
	 */
	private static int intArraySize = DEFAULT_INT_ARRAY_SIZE;

	/**
	 * The line separator strBreak looks for and inserts. It falls back to "\n".
	 */
	private static final String newline =
		System.getProperty("line.separator", "\n");

	public static boolean isEmpty(String str) {
		// True for null and for whitespace-only strings such as " \t".
		return str == null || str.trim().length() == 0;
	}
	
	/** 
	 * Breaks the supplied string into several lines with each line of maximum length preferredWidth.
	 * For now, the string is broken at the preferredWidth point. Enhancements are to be applied here.
	 * If a newline is encountered in a line before it reaches preferredWidth, then that newline is used.
	 * If the newline is at the very beginning of a segment, then the newline and the next segment is
	 * reconsidered. A newline is represented with System.getProperty("line.separator")
	 */
	public static String strBreak(String longstring, int preferredWidth) {
		// null and strings no longer than preferredWidth are returned as the same reference.
		if (longstring != null && longstring.length() > preferredWidth) {
			String s = longstring;
			StringBuffer sb = new StringBuffer();
			while (s.length() > preferredWidth) {
				int n = s.indexOf(newline);
				// A newline within reach ends the line early instead of forcing a break. Example,
				// width 5 and "\n": "ab\ncdefgh" gives "ab", then "\n", then "cdefg\n", then "h",
				// i.e. "ab\ncdefg\nh".
				if (n >= 0 && n <= preferredWidth) {
					if (n > 0) { // copy the text up to the newline
						sb.append(s.substring(0,n));
						// The newline stays in s so the next pass consumes it through the n == 0
						// branch.
						s = s.substring(n);
						continue;
					} else { // consume the newline
						sb.append(newline);
						s = s.substring(newline.length());
						continue;
					} 
				} else { // no newline within reach: break the line at preferredWidth
					sb.append(s.substring(0,preferredWidth));
					sb.append(newline);
					s = s.substring(preferredWidth);
				}
			}
			// The remainder is at most preferredWidth chars and gets no trailing newline.
			sb.append(s);
			return sb.toString();
		}
		return longstring;
	}

	/**
	 * Concatenates the supplied strings, skipping null ones.
	 * @param one
	 * @param two
	 * @return String (concatenated string)
	 */

	public static String strcat(String one, String two) {
		// Every shorter overload pads with nulls into the ten-argument version. Null arguments are
		// treated as absent.
		return strcat(one, two, null, null, null, null, null, null, null, null);
	}

	public static String strcat(String one, String two, String three) {
		return strcat(one, two, three, null, null, null, null, null, null, null);
	}

	public static String strcat(
		String one,
		String two,
		String three,
		String four) {
		return strcat(one, two, three, four, null, null, null, null, null, null);
	}

	public static String strcat(
		String one,
		String two,
		String three,
		String four,
		String five) {
		return strcat(one, two, three, four, five, null, null, null, null, null);
	}

	public static String strcat(
		String one,
		String two,
		String three,
		String four,
		String five,
		String six) {
		return strcat(one, two, three, four, five, six, null, null, null, null);
	}

	public static String strcat(
		String one,
		String two,
		String three,
		String four,
		String five,
		String six,
		String seven) {
		return strcat(one, two, three, four, five, six, seven, null, null, null);
	}

	public static String strcat(
		String one,
		String two,
		String three,
		String four,
		String five,
		String six,
		String seven,
		String eight) {
		return strcat(
			one,
			two,
			three,
			four,
			five,
			six,
			seven,
			eight,
			null,
			null);
	}

	public static String strcat(
		String one,
		String two,
		String three,
		String four,
		String five,
		String six,
		String seven,
		String eight,
		String nine) {
		return strcat(one, two, three, four, five, six, seven, eight, nine, null);
	}

	public static String strcat(
		String one,
		String two,
		String three,
		String four,
		String five,
		String six,
		String seven,
		String eight,
		String nine,
		String ten) {

		// The total length is computed first so allocateBuffer can choose the shared buffer or one
		// big enough. If every argument is null, the result is "".
		int length =
			(one == null ? 0 : one.length())
				+ (two == null ? 0 : two.length())
				+ (three == null ? 0 : three.length())
				+ (four == null ? 0 : four.length())
				+ (five == null ? 0 : five.length())
				+ (six == null ? 0 : six.length())
				+ (seven == null ? 0 : seven.length())
				+ (eight == null ? 0 : eight.length())
				+ (nine == null ? 0 : nine.length())
				+ (ten == null ? 0 : ten.length());

		CharBuffer buffer = allocateBuffer(length);
		// The per-thread buffer keeps the previous call's position, so it must be rewound before
		// appending.
		buffer.reset();

		if (one != null)
			buffer.append(one);
		if (two != null)
			buffer.append(two);
		if (three != null)
			buffer.append(three);
		if (four != null)
			buffer.append(four);
		if (five != null)
			buffer.append(five);
		if (six != null)
			buffer.append(six);
		if (seven != null)
			buffer.append(seven);
		if (eight != null)
			buffer.append(eight);
		if (nine != null)
			buffer.append(nine);
		if (ten != null)
			buffer.append(ten);

		// This copies the chars out, so the next call on this thread may reuse the buffer.
		return buffer.toString();
	}

	/**
	 * This fifteen-argument form stands alone; the shorter overloads do not reach it.
	 */
	public static String strcat(
		String one,
		String two,
		String three,
		String four,
		String five,
		String six,
		String seven,
		String eight,
		String nine,
		String ten,
		String eleven,
		String twelve,
		String thirteen,
		String fourteen,
		String fifteen) {

		int length =
			(one == null ? 0 : one.length())
				+ (two == null ? 0 : two.length())
				+ (three == null ? 0 : three.length())
				+ (four == null ? 0 : four.length())
				+ (five == null ? 0 : five.length())
				+ (six == null ? 0 : six.length())
				+ (seven == null ? 0 : seven.length())
				+ (eight == null ? 0 : eight.length())
				+ (nine == null ? 0 : nine.length())
				+ (ten == null ? 0 : ten.length())
				+ (eleven == null ? 0 : eleven.length())
				+ (twelve == null ? 0 : twelve.length())
				+ (thirteen == null ? 0 : thirteen.length())
				+ (fourteen == null ? 0 : fourteen.length())
				+ (fifteen == null ? 0 : fifteen.length());

		CharBuffer buffer = allocateBuffer(length);
		buffer.reset();

		if (one != null)
			buffer.append(one);
		if (two != null)
			buffer.append(two);
		if (three != null)
			buffer.append(three);
		if (four != null)
			buffer.append(four);
		if (five != null)
			buffer.append(five);
		if (six != null)
			buffer.append(six);
		if (seven != null)
			buffer.append(seven);
		if (eight != null)
			buffer.append(eight);
		if (nine != null)
			buffer.append(nine);
		if (ten != null)
			buffer.append(ten);
		if (eleven != null)
			buffer.append(eleven);
		if (twelve != null)
			buffer.append(twelve);
		if (thirteen != null)
			buffer.append(thirteen);
		if (fourteen != null)
			buffer.append(fourteen);
		if (fifteen != null)
			buffer.append(fifteen);

		return buffer.toString();
	}

	/**
	 * Concatenates any number of strings, skipping null ones, for the calls that no fixed-arity
	 * form fits.
	 */
	public static String strcat(String... parts) {
		int length = 0;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null)
				length += parts[i].length();
		}

		CharBuffer buffer = allocateBuffer(length);
		buffer.reset();

		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null)
				buffer.append(parts[i]);
		}

		return buffer.toString();
	}

	/*
	 * Replaces occurrences of target with replacement in source.
	 */

	public static String replace(
		String source,
		String target,
		String replacement) {
		// source, target and replacement must all be non-null.
		int sourceLength = source.length();
		int targetLength = target.length();
		int replacementLength = replacement.length();

		// An empty target matches nothing, so the same source reference is returned.
		if (targetLength == 0)
			return source;

		// A per-thread array of intArraySize offsets holds the matches found by the first scan.
		int positions[] = (int[]) integerBuffer.get();

		int count = 0;
		int position = 0;
		while ((position = source.indexOf(target, position)) != -1) {
			// Beyond intArraySize matches, offsets are not stored but are still counted.
			if (count < intArraySize)
				positions[count] = position;
			count++;
			// Matches do not overlap because the search resumes after each one. "aaaa" with target
			// "aa" matches at 0 and 2.
			position += targetLength;
		}

		// With no match, the same source reference is returned.
		if (count == 0)
			return source;

		// Example: "a.b.c" with "." replaced by "--" gives 5 + (2 - 1) * 2 = 7 chars, "a--b--c".
		int newLength =
			sourceLength + (replacementLength - targetLength) * count;
		CharBuffer buffer = allocateBuffer(newLength);
		buffer.reset();

		int oldPosition = 0;
		for (int i = 0; i < count; i++) {
			// An uncached match is searched for from the end of the previous one, which yields the
			// same offset as the first scan.
			position = (i < intArraySize ? positions[i] : source.indexOf(target, oldPosition));

			buffer.append(source, oldPosition, position);
			buffer.append(replacement);

			oldPosition = position + targetLength;
		}
		// This copies the tail after the last match.
		buffer.append(source, oldPosition, sourceLength);
		return buffer.toString();
	}

	private static String[] EMPTY_STRING_ARRAY = new String[0];
	/**
	 * A null source gives the shared empty array, and null delims default to space, comma and tab.
	 * Adjacent delimiters produce no empty tokens. With returnDelims, each delimiter char is its
	 * own token.
	 */
	public static String[] tokenize(
		String source,
		String delims,
		boolean returnDelims) {
		if (source == null)
			return EMPTY_STRING_ARRAY;

		if (delims == null)
			delims = " ,\t";

		StringTokenizer tok =
			new StringTokenizer(source, delims, returnDelims);
		int count = tok.countTokens();
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			String str = tok.nextToken();
			result[i] = str;
		}
		return result;
	}

	public static List tokenizeToList(
		String source,
		String delims,
		boolean returnDelims) {
		String[] array = tokenize(source, delims, returnDelims);
		// Arrays.asList gives a fixed-size list backed by the array, so add and remove throw
		// UnsupportedOperationException.
		return Arrays.asList(array);
	}

	public static Set tokenizeToSet(
		String source,
		String delims,
		boolean returnDelims) {
		if (source == null) {
			// Collections.EMPTY_SET is immutable.
			return Collections.EMPTY_SET;
		}
		if (delims == null) {
			delims = " ,\t";
		}
		StringTokenizer tok =
			new StringTokenizer(source, delims, returnDelims);
		int count = tok.countTokens();
		// Duplicate tokens collapse into one, and token order is not kept.
		Set result = new HashSet(count);
		for (int i = 0; i < count; i++) {
			String str = tok.nextToken();
			result.add(str);
		}
		return result;
	}

	/** Returns true if the two strings represented are equal. */
	public static boolean equals(String string1, String string2) {
		// one or the other is null
		if ((string1 == null) ^ (string2 == null))
			return false;

		// both non-null but different
		if (string1 != null && ! string1.equals(string2))
			return false;

		// This is reached when both strings are null or both are equal.
		return true;
	}

	/**
	 * Strings longer than stringBufferSize use a newly
	 * allocated buffer; shorter ones reuse the per-thread buffer.
	 * @param size
	 */
	private static CharBuffer allocateBuffer(int size) {
		// A size exactly equal to stringBufferSize still uses the shared buffer.
		if (size <= stringBufferSize)
			return (CharBuffer) stringBuffer.get();
		else
			return new CharBuffer(size);
	}

	/**
	 * Thread-local, so concurrent callers on different threads never share offsets.
	 */
	private static ThreadLocal integerBuffer = new ThreadLocal() {
		protected Object initialValue() {
			return new int[intArraySize];
		}
	};

	private static ThreadLocal stringBuffer = new ThreadLocal() {
		protected Object initialValue() {
			return new CharBuffer(stringBufferSize);
		}
	};

	/**
	 * Fixed capacity: append never grows the array, so callers must allocate at least the final
	 * length. Going past it makes getChars throw IndexOutOfBoundsException.
	 */
	private static final class CharBuffer {
		char[] buffer;
		int position = 0;
		int size = 0;

		public CharBuffer(int size) {
			buffer = new char[size];
			this.size = 0;
			reset();
		}

		public void reset() {
			position = 0;
		}

		public void append(String value) {
			append(value, 0, value.length());
		}
		
		/**
		 * endPosition is exclusive and is not a length: chars offset to endPosition - 1 are
		 * copied.
		 */
		public void append(String value, int offset, int endPosition) {
			value.getChars(offset, endPosition, buffer, position);
			position += endPosition - offset;
		}

		public String toString() {
			return new String(buffer, 0, position);
		}
	}



	/**
	 * Apply a traditional 'printf' with one insertion.
	 * @param formatString A format acceptable to java.text.MessageFormat.
	 * @param value
	 * @return A reformatted string.
	 */
	public static String printf(final String formatString, final Object value) {
		// The format uses MessageFormat syntax: {0} marks the insertion, and a single quote starts
		// quoted text, so "can't {0}" does not substitute.
		Object [] array = {value};
		return printf(formatString, array);
	}

	/**
	 * Apply a traditional 'printf' with two insertions.
	 * @param formatString A format acceptable to java.text.MessageFormat.
	 * @param value0
	 * @param value1
	 * @return A reformatted string.
	 */
	public static String printf(
		final String formatString,
		final Object value0,
		final Object value1) {
		Object [] array = {value0, value1};
		return printf(formatString, array);
	}

	/**
	 * Apply a traditional 'printf' with three insertions.
	 * @param formatString A format acceptable to java.text.MessageFormat.
	 * @param value0
	 * @param value1
	 * @param value2
	 * @return A reformatted string.
	 */
	public static String printf(
		final String formatString,
		final Object value0,
		final Object value1,
		final Object value2) {
		Object [] array = {value0, value1, value2};
		return printf(formatString, array);
	}

	/**
	 * Apply a traditional 'printf' with four insertions.
	 * @param formatString A format acceptable to java.text.MessageFormat.
	 * @param value0
	 * @param value1
	 * @param value2
	 * @param value3
	 * @return A reformatted string.
	 */
	public static String printf(
		final String formatString,
		final Object value0,
		final Object value1,
		final Object value2,
		final Object value3) {
		Object [] array = {value0, value1, value2, value3};
		return printf(formatString, array);
	}

	/**
	 * Do the actual formatting, with an array of injection items.
	 */
	public static String printf(
		final String formatString,
		final Object [] array) {
		return MessageFormat.format(formatString, array);
	}

	/**
	 * Lowercases the first character of the supplied String.
	 * If the string is empty or null, the value is passed through.
	 * This method <em>should not</em> be used with internationalized strings.
	 * @param s The String to be operated upon.
	 * @return The string with the first letter replaced by the lowercase
	 * equivalent.
	 * 
	 */
	public static String lcFirstChar(String s) {
		if ( s == null || s.length() == 0) {
			return s;
		}
		// This uses the default locale and changes only the first char.
		String firstChar = s.substring(0,1).toLowerCase();
		return strcat(firstChar, s.substring(1));
	}

	/**
	 * Uppercases the first character of the supplied String.
	 * If the string is empty or null, the value is passed through.
	 * This method <em>should not</em> be used with internationalized strings.
	 * @param s The String to be operated upon.
	 * @return The string with the first letter replaced by the uppercase
	 * equivalent.  If the string is empty or null, the value is passed 
	 * through.
	 */
	public static String ucFirstChar(String s) {
		if ( s == null || s.length() == 0) {
			return s;
		}
		String firstChar = s.substring(0,1).toUpperCase();
		return strcat(firstChar, s.substring(1));
	}
	
	/**
	 * Replaces the first character of the supplied String with newFirstChar.
	 * If the string is empty or null, the value is passed through; if it is
	 * one character long, newFirstChar is returned.
	 * @param s The String to be operated upon.
	 * @param newFirstChar The text that replaces the first character.
	 * @return The string with the supplied first character
	 */
	public static String switchFirstChar(String s, String newFirstChar) {
		if ( s == null || s.length() == 0) {
			return s;
		}
		// A one-char string yields newFirstChar itself, which may be longer than one char. A null
		// newFirstChar is skipped by strcat, so "ab" becomes "b".
		if (s.length() == 1) {
			return newFirstChar;
		}
		return strcat(newFirstChar, s.substring(1));
	}
	
	/**
	 * This method  returns the full exception text, including its stack trace.
	 */
	static public String getCompleteExceptionText(Throwable ex) {

		// When the message is null or empty, the class name is used instead.
		String err = ex.getMessage();
		if ( err == null || err.length() == 0 ) {
			err = ex.getClass().getName();
		}

		String err2 = getStackTraceAsString(ex);

		if ( err2 != null ) {
			// The stack trace is joined with "\n", not the platform separator. printStackTrace
			// output begins with the exception's own toString line.
			err = strcat(err, "\n", err2);
		}

		return err;
	}

	/**
	 * This method  returns the stack trace from the supplied exception.
	 */
	static public String getStackTraceAsString(Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);

		return sw.toString();
	}
	
  /**
   * Trims the value and turns blank into null: "  " gives null and " a " gives "a".
   */
  public static String normalize(String value) {
    if (value == null) {
      return null;
    }
    value = value.trim();
    return ((value.length() == 0)?(null):(value));
  }
  
  /** 
   * Turns the string into a safe XML name.  The string is trimmed and null
   * is returned if it is empty.  The result starts with a letter or underscore
   * (an underscore is prepended otherwise) and contains only letters, digits
   * and underscores; any other character is replaced by an underscore.
   * If no change is needed, the trimmed string is returned.
   */
  public static String getSafeXMLName(String value) {
    // From here, value is the trimmed string; null or blank input returns null.
    value = normalize(value);
    if (value != null) {
      boolean needsMod = false;
      final int len = value.length();
      char c = value.charAt(0);
      // The first char may be a letter or underscore but not a digit. Later chars may also be
      // digits.
      needsMod = (! Character.isLetter(c)) && (c != '_');
      if (! needsMod) {
        for (int i = 1; i < len; i++) {
          c = value.charAt(i);
          if (!(Character.isLetterOrDigit(c) || (c == '_'))) {
            needsMod = true;
            break;
          }
        }
      }
            
      if (needsMod) {
        StringBuffer buffer = new StringBuffer();
        boolean isSafeCharacter;
        // Example: "1a-b" gets '_' prepended and i stays 0, so the digit is still copied, giving
        // "_1a_b".
        int i = 0;
        c = value.charAt(i);
        isSafeCharacter = Character.isLetter(c) || (c == '_');
        if (isSafeCharacter) {
          buffer.append(c);
          i = 1;
        } else {
          buffer.append('_');
          i = 0;
        }
        for (; i < len; i++) {
        	c = value.charAt(i);
        	isSafeCharacter = Character.isLetterOrDigit(c) || (c == '_');
        	buffer.append(isSafeCharacter?c:'_');
        }
        value = buffer.toString();
                
      }
    }
    // When nothing needed changing, this is what trim returned, which is the input itself if it
    // had no surrounding whitespace.
    return value;
  }
  
  /**
   * Prints whether each result is the very same object as its input: "abcde" is, "  foo" becomes
   * "foo", and "abc-xyz" becomes "abc_xyz".
   */
  public static void main(String[] args) {
    String source = "abcde";
    String result = getSafeXMLName(source);
    boolean identical = source == result;
    System.out.println("identical = " + identical);
    System.out.println("!" + source + "! became !" + result + "!");
    source = "  foo";
    result = getSafeXMLName(source);
    identical = source == result;
    System.out.println("identical = " + identical);
    System.out.println("!" + source + "! became !" + result + "!");
    source = "abc-xyz";
    result = getSafeXMLName(source);
    identical = source == result;
    System.out.println("identical = " + identical);
    System.out.println("!" + source + "! became !" + result + "!");
    
    
  }
  
}
