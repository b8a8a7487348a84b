/*
 * Keeps a cookie's fields as child elements of a TaggedData element named Cookie, so a cookie can
 * be carried as tagged data and converted to or from a servlet cookie. The building constructors
 * always write Name and Value, while Domain, MaxAge, Path and Secure appear only when they have a
 * value. Each setter looks up the exact Cookie/<field> path. It adds the child when that path is
 * absent and otherwise replaces the child's text. getHttpCookie reads the fields back through the
 * getters.
 */
package com.valvatia.common.xml;

import com.valvatia.services.base.TaggedData;

/**
* Holds a cookie as a TaggedData document. It has member functions that allow for the setting and retrieving of
* cookie properties. The constructors are provided so that a cookie document can be created either from scratch,
* from an existing TaggedData document or from a servlet cookie. It is also possible to get the TaggedData document
* or a servlet cookie from a Cookie for convenience.
*/

public class Cookie {

	/**
	 * The wrapped document; every getter and setter addresses its children by paths that start
	 * with Cookie/.
	 */
	private TaggedData thisCookie;

	public Cookie(String name, String value) {
		thisCookie = new TaggedData( "Cookie", true );
		thisCookie.addElementWithText("Name", name );
		thisCookie.addElementWithText("Value", value );
	}
	
	public Cookie(TaggedData cookie) {
		// Keeps the caller's document itself rather than a copy, so later setters also change the
		// caller's document.
		thisCookie = cookie;
	}
	
	public Cookie(javax.servlet.http.Cookie cookie) {
		String tmp;
		int i;
		thisCookie = new TaggedData( "Cookie", true );
		
		thisCookie.addElementWithText("Name", cookie.getName() );
		thisCookie.addElementWithText("Value", cookie.getValue() );
		if ((tmp = cookie.getDomain()) != null) {
			thisCookie.addElementWithText("Domain", tmp );
		}

		// A max age of -1 is the servlet value for a session cookie. Leaving MaxAge out in that
		// case lets getMaxAge return -1 again, so the value survives a round trip.
		if ((i= cookie.getMaxAge()) != -1) {
			thisCookie.addElementWithInteger("MaxAge", i );
		}
			
		if ((tmp = cookie.getPath()) != null) {
			thisCookie.addElementWithText("Path", tmp );
		}
			
		// Secure is stored only when it is true, so a non-secure servlet cookie produces no Secure
		// element.
		if (cookie.getSecure()) {
			thisCookie.addElementWithBoolean("Secure", cookie.getSecure() );
		}
	}
	
	public TaggedData getTaggedDataElement() {
		return thisCookie;
	}

	public void setDomain( String domain ) {
		if ( thisCookie.getExactElement("Cookie/Domain" ) == null) {
			thisCookie.addElementWithText( "Domain", domain );
		}
		else {
			thisCookie.replaceTextValue("Domain", domain );
		}
	}

	public String getDomain() {
		return thisCookie.getExactElementText( "Cookie/Domain" );
	}

	public void setMaxAge( int maxLifeTime ) {
		if ( thisCookie.getExactElement("Cookie/MaxAge" ) == null) {
			thisCookie.addElementWithInteger( "MaxAge", maxLifeTime );
		}
		else {
			thisCookie.replaceTextValue("MaxAge", Integer.toString( maxLifeTime ) );
		}
	}

	public int getMaxAge() {
		// A missing MaxAge yields -1, the same value the servlet constructor treats as unset.
		if ( 	thisCookie.getExactElement( "Cookie/MaxAge") == null ) {
			return -1;
		}
		
		return thisCookie.getElementInteger( "Cookie/MaxAge" );
	}

	public void setPath( String path ) {
		if ( thisCookie.getExactElement("Cookie/Path" ) == null) {
			thisCookie.addElementWithText("Path", path );
		}
		else {
			thisCookie.replaceTextValue("Path", path );
		}
	}

	public String getPath() {
		return thisCookie.getExactElementText("Cookie/Path");
	}
	
	public void setSecure( boolean secure ) {
		if ( thisCookie.getExactElement("Cookie/Secure" ) == null) {
			thisCookie.addElementWithBoolean("Secure", secure);
		}
		else {
			thisCookie.replaceTextValue("Secure", String.valueOf( secure ) );
		}
	}

	public boolean getSecure() {
		return thisCookie.getElementBoolean( "Cookie/Secure" );
	}

	public String getName() {
		return thisCookie.getExactElementText( "Cookie/Name");
	}

	public void setValue( String value ) {
		if ( thisCookie.getExactElement("Cookie/Value" ) == null) {
			thisCookie.addElementWithText("Value", value );
		}
		else {
			thisCookie.replaceTextValue("Value", value );
		}
	}

	public String getValue() {
		return thisCookie.getExactElementText("Cookie/Value");
	}
	
	public javax.servlet.http.Cookie getHttpCookie() {
		String name = getName();
		String value = getValue();

		javax.servlet.http.Cookie httpCookie = new javax.servlet.http.Cookie( name, value );
		
		// The max age and secure flag are always copied, while domain and path are set only when
		// the document holds them.
		httpCookie.setMaxAge(getMaxAge());
		httpCookie.setSecure(getSecure());
		
		String tmp = null;
		if ((tmp = getDomain()) != null) {
			httpCookie.setDomain(tmp);
		} 
		
		if ((tmp = getPath()) != null) {
			httpCookie.setPath(tmp);
		}
		
		return httpCookie;		
	}
	
}
