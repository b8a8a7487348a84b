package com.valvatia.builderutilities;

import com.valvatia.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * Used to store the validation messages for form fields.
 * </p>
 * 
 */
public class PageAutomationMessages
{
	/**
	 * Keys are field names; fields in repeated sections carry their row index appended to the
	 * name.
	 */
	Map errorMessages = new HashMap();
	Map readableNames = new HashMap();

	public void clear()
	{
		// Only error messages are reset; readable names survive clear().
		errorMessages = new HashMap();
	}

	/**
	 * <p>
	 * Add a message for the field with <code>fieldName</code>, or remove it
	 * when <code>message</code> is null.
	 * </p>
	 * 
	 * @param fieldName
	 *          the name of the field for which the error is associated
	 * @param message
	 *          the error message
	 */
	public void addMessage(String fieldName, String message)
	{
		// Passing null removes the field's message, which is how an error is cleared.
		if (message != null)
		{
			errorMessages.put(fieldName, message);
		}
		else
		{
			errorMessages.remove(fieldName);
		}
	}
	
	/**
	 * <p>
	 * Add a message for the field with <code>fieldName</code>, or remove it
	 * when <code>message</code> is null.
	 * </p>
	 * 
	 * @param fieldName
	 *          the name of the field for which the error is associated
	 * @param message
	 *          the error message
	 * @param append
	 * 		    text appended to the message if not null, unless the message is the required message
	 */
	public void addMessageWithAppend(String fieldName, String message, String append)
	{
		if (message != null)
		{
			// The required message never gets the suffix; "Invalid" with append "max 10" becomes
			// "Invalid - max 10".
			if (append != null && !message.equals(PageAutomationRuntime.REQUIRED_MESSAGE))
			{
				message = StringUtil.strcat(message, " - ", append);			
			}
		
			errorMessages.put(fieldName, message);	
		}
		else 
		{
			errorMessages.remove(fieldName);
		}		
	}	

	/**
	 * <p>
	 * Returns the validation message for a field with <code>fieldName</code>
	 * or null if it does not exist.
	 * </p>
	 * 
	 * @param fieldName
	 *          the name of the field for which the error is associated
	 * 
	 * @return message for the specified field or null if it does not exist.
	 */
	public String getMessage(String fieldName)
	{
		return (String) errorMessages.get(fieldName);
	}

	/**
	 * <p>
	 * Returns the validation message for a field in a repeated section with
	 * <code>fieldName</code> or null if it does not exist.
	 * </p>
	 * 
	 * @param fieldName
	 *          the name of the field for which the error is associated, does not
	 *          include the index appended when generating repeated names
	 * @param index
	 *          the associated row index for the current repeat or null if not in
	 *          a repeated section. The index is applied to the fieldName by
	 *          concatenating to the end of the fieldname.
	 * 
	 * @return the message or null if one does not exist
	 */
	public String getMessageInRepeatedSection(String fieldName, String index)
	{
		String key = fieldName;

		if (index != null)
		{
			// The index is appended as is, e.g. "qty" with "2" looks up "qty2"; it must match the
			// key used when adding.
			key += index;
		}

		return (String) errorMessages.get(key);
	}	

	/**
	 * <p>
	 * Returns a <code>String</code> with the error intro followed by all of
	 * the messages in a new-line delimited list, or an empty string if there
	 * are no messages.
	 * </p>
	 * 
	 * <p>
	 * Each entry has the format <code>fieldName: validation message</code>.
	 * </p>
	 */
	public String getCompleteMessageString()
	{
		return getCompleteMessage("\n");
	}

	/**
	 * <p>
	 * Returns a HTML <code>String</code> with the error intro followed by all
	 * of the messages, each preceded by &lt;BR /&gt; and a new-line, or an
	 * empty string if there are no messages.
	 * </p>
	 */
	public String getCompleteMessageHTML() 
	{
		return getCompleteMessage("<BR />\n");
	}

	/**
	 * @return <code>true</code> if any messages have been set
	 */
	public boolean hasMessages()
	{
		return errorMessages.size() != 0;
	}

	/**
	 * <p>
	 * Sets the readable name for the form field with name
	 * <code>fieldName</code>.
	 * </p>
	 * 
	 * @param fieldName
	 * @param readableName
	 */
	public void setReadableName(String fieldName, String readableName)
	{
		readableNames.put(fieldName, readableName);
	}

	/**
	 * Useful for debugging
	 */
	public String toString()
	{
		// Readable names are listed first, then the messages, which are empty when there are no
		// errors.
		StringBuffer buffer = new StringBuffer("Readable Names:");

		Iterator iter = readableNames.entrySet().iterator();

		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();

			String fieldName = (String) entry.getKey();
			String readable = (String) entry.getValue();

			buffer.append("\n");
			buffer.append(fieldName);
			buffer.append(": ");
			buffer.append(readable);
		}

		buffer.append("\n");
		buffer.append(getCompleteMessage("\n"));

		return buffer.toString();
	}

	/**
	 * <p>
	 * Returns the error intro followed by all of the validation messages,
	 * each preceded by <code>messageSeparator</code>, or an empty string if
	 * there are no messages.
	 * </p>
	 * 
	 * <p>
	 * Each entry has the format <code>readableName: validation message</code>,
	 * where the field name is used when no readable name is set.
	 * </p>
	 */
	protected String getCompleteMessage(String messageSeparator)
	{
		StringBuffer buffer = new StringBuffer(PageAutomationRuntime.ERROR_INTRO);

		// HashMap iteration order is unspecified, so message order is not that in which they were
		// added.
		Iterator iter = errorMessages.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();

			String fieldName = (String) entry.getKey();
			String readable = (String) readableNames.get(fieldName);

			// Without a readable name the raw field name labels the message.
			if (readable == null)
			{
				readable = fieldName;
			}

			String error = (String) entry.getValue();

			buffer.append(messageSeparator);

			// readable is null here only for a null field name, which HashMap allows; then just
			// the message is written.
			if (readable != null)
			{
				buffer.append(readable);
				buffer.append(": ");
			}

			buffer.append(error);
		}

		String result = buffer.toString();

		// If nothing followed the intro there were no messages, so an empty string is returned
		// instead of a bare intro.
		if (result.length() == PageAutomationRuntime.ERROR_INTRO.length())
		{
			result = "";
		}

		return result;
	}
}
