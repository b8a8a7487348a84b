/*
 * Defines a set of page locations, each an entry pairing a page with an element. Also holds the
 * keyword texts and integer codes used to describe them.
 */
package com.valvatia.builders.webapp.pagelocation;

import java.util.Collection;

public interface PageLocation {
	/**
	 * Keyword texts as they appear in a page location description; each has a same-named code in
	 * Tokens.
	 */
	public interface Names {
		String COMMENT = "#";
		String ENDCOMMENT = "#";
		String COMMA = ",";
		String LPAREN = "(";
		String RPAREN = ")";
		String PAGE = "Page";
		String PAGESWHERE = "PagesWhere";
		String ALLPAGES = "AllPages";
		String ELSE = "Else";
		String NAMESEARCH = "NameSearch";
		String XPATH = "XPath";
		String INSTOP = "InsertInsideTop";
		String INSBOT = "InsertInsideBottom";
		String INSBEFORE = "InsertBefore";
		String INSAFTER = "InsertAfter";
		String WRAPPER = "Wrapper";
		String TABLEABOVE = "TableWrapAbove";
		String TABLEBELOW = "TableWrapBelow";
		String TABLELEFT = "TableWrapLeft";
		String TABLERIGHT = "TableWrapRight";
		String EXISTS = "Exists";
		String EQUALS = "=";
		String NOT = "!";
		String AND = "&";
		String OR = "|";
		String ON = "On";
		String OFF = "Off";
		String RENAME = "Rename";
		String TRUE = "true";
		String FALSE = "false";
	}

	public interface Tokens {
		/**
		 * 000 is an octal literal equal to zero. COMMENT and ENDCOMMENT share both their text "#"
		 * and their code 0, so the code cannot tell them apart.
		 */
		int COMMENT = 000;
		int ENDCOMMENT = 000;
		int COMMA = COMMENT + 1;
		int LPAREN = COMMENT + 2;
		int RPAREN = COMMENT + 3;
		int PAGE = COMMENT + 4;
		int PAGESWHERE = COMMENT + 5;
		int ALLPAGES = COMMENT + 6;
		int ELSE = COMMENT + 7;
		int NAMESEARCH = COMMENT + 8;
		int XPATH = COMMENT + 9;
		int INSTOP = COMMENT + 10;
		int INSBOT = COMMENT + 11;
		int INSBEFORE = COMMENT + 12;
		int INSAFTER = COMMENT + 13;
		int WRAPPER = COMMENT + 14;
		int TABLEABOVE = COMMENT + 15;
		int TABLEBELOW = COMMENT + 16;
		int TABLELEFT = COMMENT + 17;
		int TABLERIGHT = COMMENT + 18;
		int EXISTS = COMMENT + 19;
		int EQUALS = COMMENT + 20;
		int NOT = COMMENT + 21;
		int AND = COMMENT + 22;
		int OR = COMMENT + 23;
		int ON = COMMENT + 24;
		int OFF = COMMENT + 25;
		int RENAME = COMMENT + 26;
		int TRUE = COMMENT + 27;
		int FALSE = COMMENT + 28;
		/**
		 * STRING is 1000 and NULL is 2000, well clear of the keyword codes 0 to 28.
		 */
		int STRING = 1000;
		int NULL = STRING + 1000;
	}
	
	/**
	 * Returns a collection of PageLocationEntry objects.
	 */
	public Collection getLocations();
	
	/**
	 * Returns the distinct pages of those entries.
	 */
	public Collection getPages();
	
	public String toString ();
	
}
