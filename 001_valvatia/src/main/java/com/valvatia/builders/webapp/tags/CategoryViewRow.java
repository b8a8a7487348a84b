package com.valvatia.builders.webapp.tags;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <P>This tag renders its body once for each row of a category view that
 * the showDefaultRow method accepts.</P>
 */
public class CategoryViewRow extends BodyTagSupport
{
	private WebAppAccess webAppAccess;
	private String name;
	private IXml currentRow;

	/**
	 * <P>The name of the PageVar/PageDef/Variable containing the category view.</P>
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
   * BodyTag#doStartTag()
   */
	public int doStartTag() throws JspException
	{
		webAppAccess = (WebAppAccess)pageContext.getRequest().getAttribute("valvatia.WebAppAccess");
		if (webAppAccess == null)
		{
			throw new JspException("categoryViewRow - this tag cannot be used outside the Valvatia runtime environment");
		}
		else
		{
			// The method named name.initRow supplies the rows as the child elements of its result;
			// a null result means no rows.
			String method = name + ".initRow";
			IXml data = (IXml) webAppAccess.callMethod(method);
			currentRow = data != null ? data.getFirstChildElement() : null;
			// Each row that showDefaultRow accepts is shown; rejected rows are skipped.
			if (doRowDisplay()) 
			{
				return EVAL_BODY_BUFFERED;
			}
		}
			
		return SKIP_BODY;
	}

	/**
   * BodyTag#doAfterBody()
   */
	public int doAfterBody() throws JspException
	{
		try
		{
			// Each row's output is flushed and the buffer cleared so the next row does not repeat
			// earlier output.
			getBodyContent().writeOut(getPreviousOut());
			getBodyContent().clear();
		} catch (IOException ioe)
		{
			ioe.printStackTrace();
			throw new JspException(ioe.getMessage());
		}

		if (doRowDisplay()) 
		{
			return EVAL_BODY_BUFFERED;
		}
		
		return SKIP_BODY;
	}
	
	/**
	 * Invokes showDefaultRow for each row from the current one, advancing past rejected rows,
	 * until a row is accepted or no rows remain.
	 * @return boolean if an accepted row was found and should be displayed
	 */
	private boolean doRowDisplay()
	{
		while (currentRow != null)
		{
			Boolean ok = (Boolean) webAppAccess.callMethod(name + ".showDefaultRow", currentRow);
			// The cursor advances before the result is checked, so each evaluated row is
			// consumed exactly once.
			currentRow = currentRow.getNextSiblingElement();
			// A null or non-true result counts as rejecting the row.
			if (ok != null && ok.booleanValue())
			{
				return true;
			}
		}
		return false;
	}
	
}
