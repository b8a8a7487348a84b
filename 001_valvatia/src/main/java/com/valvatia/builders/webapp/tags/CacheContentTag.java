package com.valvatia.builders.webapp.tags;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <P>The cacheContent tag facilitates the caching and aggregating of content.
 * The tag saves the body of the tag into the specified variable, and then 
 *also displays the content on the current page.</P>
 *
 * <P>When the variable has a filter method, any SCRIPT element that
 * calls updatePersonLink of the people awareness controller is replaced
 * by the person argument of that call before the content is filtered.</P>
 */
public class CacheContentTag extends BodyTagSupport
{
	public static final String CACHE_CONTENT_FILTER_METHOD = "CacheContent.FilterMethod";
	public static final String BEGIN_SCRIPT_TAG = "script";
	public static final String END_SCRIPT_TAG = "/script";
	public static final String PEOPLE_AWARENESS_METHOD = "awarenessController.updatePersonLink(\"";
	private String key;
	private Variable variable;
	private WebAppAccess webAppAccess;
	private String filterMethod;
	
	/**
	 *  Set the key of the variable to cache the content in. 
	 * @param key
	 */
	public void setKey(String key)
	{
		this.key = key;
	}

    
  /**
   * BodyTag#doStartTag()
   */
	public int doStartTag() throws JspException
	{
		// The WebAppAccess comes from this request attribute; without it the tag cannot resolve
		// variables or call methods, so it fails at once.
		webAppAccess = (WebAppAccess)pageContext.getRequest().getAttribute("valvatia.WebAppAccess");
		
    // Can't use this tag outside of a WebApp.
    if (webAppAccess == null) {
      String message = Messages.getString("CacheContentTag.MustUseInWebApp");
      throw new JspException(StringUtil.printf(message, getClass().getName()));
    }      
		
		// The key must name an existing variable of the WebApp; an unknown key throws instead of
		// silently caching nothing.
		variable = webAppAccess.getVariables().getVariable(key);
		
		if (variable == null) {
			String message = Messages.getString("CacheContentTag.CannotFindVariable");
			throw new JspException(StringUtil.printf(message, key));
		} else {
			// get an optional, filter method, the name of a method used by the tag
			// to post process the content
			filterMethod = (String) variable.getProperty(CACHE_CONTENT_FILTER_METHOD);
		}
		
		// get the body of the tag 
    return EVAL_BODY_BUFFERED;
  }

  /**
   * BodyTag#doAfterBody()
   */
 public int doAfterBody() throws JspException
  {
  	try
		{
	  	
	  	String value = getBodyContent().getString();
	  	String filteredValue = value;
	  	// Only the variable gets the filtered text; the page below is always written the
	  	// unfiltered body, so awareness scripts still render.
	  	if (filterMethod != null) {
				// call the method to post process the content
				filteredValue = (String) webAppAccess.callMethod(filterMethod, removePeopleAwarenessScripts(value));
			}
	  	// set the variable equal to the filtered value
	  	variable.setValue(filteredValue);
	  	// write out the body of the tag
			getPreviousOut().write(value);
			getBodyContent().clear();
		} catch (IOException ioe)
		{
			ioe.printStackTrace();
			throw new JspException(ioe.getMessage());
		}
		// The body is evaluated once; returning SKIP_BODY ends the tag after this single pass.
		return SKIP_BODY;
  }

  /**
   * Replaces people awareness script tags with the person they refer to
   * @param html the html content
   * @return the HTML with the tags replaced
   */
  private String removePeopleAwarenessScripts(String html)
  {
		StringBuffer bodyContent = new StringBuffer(html);
		int x = 0;
		// After a replacement x stays put, so scanning resumes at the same place and also passes
		// over the inserted person text.
		while (findNextElementOccurance(bodyContent, BEGIN_SCRIPT_TAG, x) != -1)
		{
			int seg = (findNextElementOccurance(bodyContent, BEGIN_SCRIPT_TAG, x));
			// The end tag is found as "/script" at its '<'; adding 2 covers '<' and '>'. For
			// "</script>" at 40, offset is 40 + 7 + 2 = 49, just past '>'.
			int offset = (findNextElementOccurance(bodyContent, END_SCRIPT_TAG, x)) + END_SCRIPT_TAG.length() + 2;
			String jscript = bodyContent.substring(seg, offset);
			int methodIndex = jscript.indexOf(PEOPLE_AWARENESS_METHOD);
			if (methodIndex != -1)
			{
		
				// The person is the text between the call prefix and the next quote-paren, e.g.
				// updatePersonLink("abc") yields abc.
				String person = jscript.substring
					(
						methodIndex + PEOPLE_AWARENESS_METHOD.length(), 
						jscript.indexOf("\")", methodIndex + PEOPLE_AWARENESS_METHOD.length())
					);
					
				bodyContent.replace(seg, offset, person);
			}
			else
			{
				// Unmatched scripts are left as they are and the search resumes after them.
				x = offset + 1;
			}
			
		}
		
		return bodyContent.toString();
  	
  }
  
  private int findNextElementOccurance(StringBuffer value, String element, int seg)
  {
  	int nextOccurance = -1;
  	int x = 0;
  	int y = 0;
  	int z = 0;
  		
  	while (y >= 0) 
		{
			x = value.indexOf("<", seg);
			
			if (x >= 0) 
			{
				y = value.indexOf(">", x);
				z = value.indexOf(" ", x);
				if (z >= 0 && z < y)
				{
					y = z;
				}
				
				// With no terminator y is negative, so continue drops to the loop test and the
				// search ends with -1.
				if (y < 0)
				{
					continue;
				}
				
				// The tag name runs from after '<' to the first space or '>', so "<script
				// type=...>" gives "script" and "</script>" gives "/script".
				String query = value.substring(x + 1, y);

				if (query.equalsIgnoreCase(element))
				{
					nextOccurance = x;
					break;
				}
				else
				{
					seg = x + 1;
				}
			}
			else
			{
				// no further element start, so no occurrence
				break;
			}
		}
		
		return nextOccurance;
  }
}
