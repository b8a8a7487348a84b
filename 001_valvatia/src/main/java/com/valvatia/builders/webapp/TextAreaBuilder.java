package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

import java.util.StringTokenizer;

/**
 * <p>
 * A WebAppBuilder supporting the easy generation of Text Areas
 * </p>
 */
public class TextAreaBuilder extends BaseWebAppControlBuilder implements IExemplar
{
	/**
	 * <p>
	 * Generates the TextArea at generate time
	 * </p>
	 */
	protected void handleControl(Page page, IXml element)
	{
		// ReplaceContents defaults to true, so the element's existing children are dropped unless
		// the input is explicitly false.
		if (builderInputs.getBoolean("ReplaceContents", true))
			element.removeChildren();

		// A non-empty ExtraData switches to runtime mode, where the element is replaced by a JSP
		// expression that calls buildTextArea when the page runs. An empty value keeps the static
		// TEXTAREA markup built in the else branch.
		String extraData = getBuilderInputs().getString("ExtraData", "");

		// Call the static utility in static mode
		if ((extraData != null) && (extraData.length() != 0))
		{

			// DefaultText wins; Value is read only when DefaultText is empty.
			String text = getIndirectText("DefaultText", "");

			if ((text == null) || (text.length() == 0))
				text = getIndirectText("Value", "");

			// Text starting with "JSPSupport" is kept as a Java expression; anything else is
			// wrapped in double quotes so it becomes a string literal argument.
			if ((text != null) && !text.startsWith("JSPSupport"))
				text = StringUtil.strcat("\"", text.replace("\\", "\\\\").replace("\"", "\\\""), "\"");

			// The raw value read above only decides the mode; the generated call uses this
			// indirect form of ExtraData.
			extraData = getIndirectInput("ExtraData", "");

			String name = getIndirectInput("InputName", "textarea");
			// With name "n", text "Hi" and extra data "e", this yields <%=
			// com.valvatia.builders.webapp.TextAreaBuilder.buildTextArea((String)n, "Hi", e) %>.
			String code = "<%= com.valvatia.builders.webapp.TextAreaBuilder";
			code = StringUtil.strcat(code, ".buildTextArea((String)", name, ", ");
			code = StringUtil.strcat(code, text, ", ");
			code = StringUtil.strcat(code, extraData, ") %>");

			// Now remove the builder call and place the code block in its place

			IXml codeNode = XmlUtil.createRawTextElement(code);

			// The element needs a parent here, because it is swapped out for the code node and
			// leaves the page.
			element.getParentElement().replaceChild(codeNode, element);
		}
		else
		{
			// Now update the HTML
			element.setName("TEXTAREA");

			String text = getPageIndirectText("DefaultText", "");
			if ((text == null) || (text.length() == 0))
				text = getPageIndirectText("Value", "");
			// DefaultText again wins over Value, here resolved with the page-level lookup.
			element.addCDATASection(text);

			// cols, rows and wrap are set only for non-blank inputs; otherwise any attribute
			// already on the element stays.
			String cols = getPageIndirectInput("Cols", null);
			if ((cols != null) && cols.trim().length() != 0)
				element.setAttribute("cols", cols);

			String rows = getPageIndirectInput("Rows", null);
			if ((rows != null) && rows.trim().length() != 0)
				element.setAttribute("rows", rows);

			String wrap = getPageIndirectInput("Wrap", null);
			if ((wrap != null) && wrap.trim().length() != 0)
				element.setAttribute("wrap", wrap);
		}
	}
	
	/**
	 * <p>
	 * Special static method for constructing a textarea at runtime.
	 * </p>
	 * 
	 * @param sName The Input name
	 * @param sDefaultText The default text to display in the area
	 * @param sExtraData The sExtraData string contains the row/col/wrap data as comma-separated list OR Name=Value list
	 * 						An example might be:  rows=10,cols=5,wrap=off
	 *                      In case empty string is passed for extra data, just a text area is generated with name and default text set.
	 * 
	 * @return The generated textarea
	 */
	public static String buildTextArea(String sName, String sDefaultText, String sExtraData)
	{
		//check if passed in with extended extra data format, if so parse it and convert to static function acceptable format.
		if(sExtraData!=null && sExtraData.indexOf('=')>0)
		{
			// Only an '=' after the first character marks the name=value form, e.g.
			// "rows=10,cols=5,wrap=off" becomes "10,5,off".
			sExtraData=parseExtendedExtraDataFormat(sExtraData);
		}
		 
		String attributes = StringUtil.strcat(" name=\"", escapeHtml(sName, true), "\"");

		/* Add the extra data, just to be nice */
		String[] tokens = sExtraData.split(",", -1);
		// Tokens are positional: first is rows, second cols, third wrap, and any further tokens
		// are ignored. Empty tokens are skipped. An empty list yields a textarea with only the name.
		if (tokens.length > 0 && tokens[0].length() != 0)
			attributes = StringUtil.strcat(attributes, " rows=\"", escapeHtml(tokens[0], true), "\"");
		if (tokens.length > 1 && tokens[1].length() != 0)
			attributes = StringUtil.strcat(attributes, " cols=\"", escapeHtml(tokens[1], true), "\"");
		if (tokens.length > 2 && tokens[2].length() != 0)
			attributes = StringUtil.strcat(attributes, " wrap=\"", escapeHtml(tokens[2], true), "\"");
		
		return StringUtil.strcat("<textarea", attributes, ">", escapeHtml(sDefaultText, false), "</textarea>");
	}

	/**
	 * Escapes s for the textarea's text, or with bAttribute for a double-quoted attribute, e.g. a<b"c
	 * becomes a&lt;b"c in the text and a&lt;b&quot;c in an attribute. An & in the text stays, as the
	 * text of a reference comes from JSPSupport.stringValue with its apostrophes already as &#39;.
	 * Null passes through.
	 */
	private static String escapeHtml(String s, boolean bAttribute)
	{
		if (s == null)
			return null;
		if (bAttribute)
			s = s.replace("&", "&amp;").replace("\"", "&quot;");
		return s.replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * <p>
	 * If passed in with extendend extradata format, then parse out and untransform back to normal extra data format,
	 * which later is used for generation of final required extra data format to be passed into the static function.
	 * </p>
	 * 
	 * @param sExtraData Extra data in the extended name-value pair transferred format. e.g. "rows=15,cols=16,wrap=off"
	 * 
	 * @return Extra data in the static function format comma separated values, like: 15,16,off.  In case wrong inputs,
	 * 		empty values are returned and they are handled by static function.
	 */
	private static String parseExtendedExtraDataFormat(String sExtraData)
	{
		//extract and de-transform extradata values
		String[] avalues={
			getFollowingText(sExtraData, "rows="),
			getFollowingText(sExtraData, "cols="),
			getFollowingText(sExtraData, "wrap=")};
		
		//now append all values + ',' so that each value keeps its position, empty values leaving an empty slot,
		//so that static function can parse and use standard defaults for non-specified entities.
		String sreturn="";
		// The separator is empty until the first value, so the result has no leading or
		// trailing comma beyond empty slots, e.g. "cols=5,wrap=off" gives ",5,off".
		String sformat="";
		for(int i=0; i<avalues.length; i++)
		{
			if(avalues[i]!=null)
			{
				sreturn=sreturn+sformat+avalues[i];
				sformat=",";
			}
		}
		
		return sreturn;
	}
	
	/**
	 * <p>
	 * utility func to do a simple name-value parse
	 * </p>
	 * @param sSearchString Search string containing name-value pairs of data
	 * @param sSearchFor The item to get to
	 * @return The following text or an empty string.
	 */
	private static String getFollowingText(String sSearchString, String sSearchFor)
	{
		String sreturn="";

		// Only the first occurrence is used, and a missing key yields an empty string. The value
		// runs to the next comma or to the end.
		int pos = sSearchString.indexOf(sSearchFor);
		if(pos >= 0)
		{
			sreturn=sSearchString.substring(pos+sSearchFor.length());
			//if ThereIsMore Param, consider till that point, else till the end.
			pos=sreturn.indexOf(',');
			if(pos>=0)
			{
				sreturn=sreturn.substring(0,pos);	
			}	
		}
		
		return sreturn;
	}
	

	/**
	 * <p>
	 * Returns a new version of this class
	 * </p>
	 * 
	 * @return A new <code>TextAreaBuilder</code>
	 */
	public Object newInstance()
	{
		return new TextAreaBuilder();
	}

}
