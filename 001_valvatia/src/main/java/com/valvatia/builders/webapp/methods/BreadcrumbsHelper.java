/*
 * Navigates from a breadcrumb entry. It finds the entry in the helper's Breadcrumbs XML property
 * by its Level, then either processes the page of that name or calls a webapp action resolved
 * through an indirect reference. It also resolves the text shown for a breadcrumb.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Breadcrumbs-specific helper methods for page navigation and
 * breadcrumb reference text.
 */
public class BreadcrumbsHelper extends BuilderHelper {

    private static final String DEFAULT_IMAGE = "/solutions/dashboard/images/spacer.gif";


    public void selectPageOrAction( WebAppAccess webAppAccess, String pageName  )  
	{
		IXml breadcrumbs = (IXml) getProperty( webAppAccess, "Breadcrumbs" );
                
		try {
			IXml y = breadcrumbs.findElement( "top/Breadcrumb[Level=" + pageName + "]/PageDisplayMode" );
			String displayMode = y.getText();

			if ( displayMode.equals( "CallAnAction" ) ) {
				y = breadcrumbs.findElement( "top/Breadcrumb[Level=" + pageName + "]/ActionToCall" );
				String displayAction = y.getText();
				
				// the action actually called is resolved through the indirect reference
				displayAction = (String)getIndirectValue( webAppAccess, pageName + "Action" );
				
				int indexOfOpeningBrace = displayAction.indexOf( "(" );
				int indexOfClosingBrace = displayAction.indexOf( ")" );
				// An action like "showItem(3,x)" is split into the method showItem and the String
				// arguments "3" and "x". "showItem()" yields no arguments, because the tokenizer
				// returns no empty tokens.
				if ( indexOfOpeningBrace != -1 ) {
					String args = displayAction.substring( indexOfOpeningBrace + 1, indexOfClosingBrace );
					StringTokenizer st = new StringTokenizer( args, "," );
					ArrayList ar = new ArrayList();
					while ( st.hasMoreTokens() ) {
						String s = st.nextToken();
						ar.add( s );
					}
					Object[] argArray = ar.toArray();
					displayAction = displayAction.substring( 0, indexOfOpeningBrace );
					webAppAccess.callMethod( displayAction, argArray );
				} else {
					webAppAccess.callMethod( displayAction );	
				}
				
				
			} else {
				webAppAccess.processPage( pageName );
			}
		} catch ( Exception e ) {
			// Any exception is printed and not rethrown.
			e.printStackTrace();
		}
		
	}
    
		
	public String getIndirectValueForReference( WebAppAccess webAppAccess, IXml reference )
	{
		// Resolves the indirect reference named by the reference's text plus "Text", so "Home"
		// becomes "HomeText".
		return (String)getIndirectValue( webAppAccess, reference.getText() + "Text" );
	}

}
