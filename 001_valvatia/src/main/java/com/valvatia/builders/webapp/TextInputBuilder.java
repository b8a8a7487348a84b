package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

/**
 * <p>
 * A WebAppBuilder supporting the easy generation of text inputs. <p>
 */
public class TextInputBuilder extends BaseWebAppControlBuilder implements IExemplar
{
	/**  
	 * <p>
	 * Generates the TextInput at generate time
	 * </p>
	 */
	protected void handleControl(Page page, IXml element)
	{
		element.setName( "input" );
	
		// Only "password", in any case, gives a password field; anything else, including empty,
		// gives type text.
		if ( "password".equalsIgnoreCase( builderInputs.getString( "Type", "" ) ) )
			element.setAttribute( "type", "password" );
		else
			element.setAttribute( "type", "text" );

		// Figure out the default text;
		String text = getPageIndirectText( "Value", "" );
		// An empty value leaves out the value attribute.
		if ( text != null && text.length() > 0)
			element.setAttribute( "value", text );
			
		// Figure out the size;
		String size = getBuilderInputs().getString( "Size", "" );
		if ( size != null && size.length() > 0)
			element.setAttribute( "size", generatePageIndirectReference( size, "String" ) );
	}
		
	/**
	 * <p>
	 * Returns a new version of this class
	 * </p>
	 * 
	 * @return A new <code>TextInputBuilder</code>
	 */
	public Object newInstance()
	{
		return new TextInputBuilder();
	}
}
