/*
 * Makes a code generation context find a leaf's XML node through the LeafAlias that stands for it
 * in the display tree. The constructor walks the display tree once and maps each aliased leaf to
 * its alias; locateNode checks that map before falling back to the leaf's own node.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebApp;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AliasedCodeGenerationContext extends WebAppCodeGenerationContext
{
	protected Map aliasMap;

  public AliasedCodeGenerationContext( String mode,
                                       StringBuffer buffer,
                                       boolean designTime,
                                       WebApp webApp,
                                       IXml formNode,
                                       Collection exclusionNodes,
                                       Collection displayTree )
	{
		super( mode,
           buffer,
           designTime,
           webApp,
           formNode,
           exclusionNodes );
    // Keys are the actual leaves returned by getAlias, and values are their LeafAlias elements; if
    // two aliases name the same leaf, the later one in walk order wins.
    aliasMap = new HashMap();
    // build map of actual Leaf-->LeafAlias
    ContentTreeWalker tw = new ContentTreeWalker( displayTree );
    Element element;
    while ((element=tw.getCurrent()) != null)
    {
      // The walker is advanced before the element is inspected, and the loop ends when getCurrent
      // returns null.
      tw.next();
      if (element instanceof LeafAlias)
      {
        Leaf actualLeaf = ((LeafAlias)element).getAlias();
        aliasMap.put( actualLeaf, element );
      }
    }
	}

	/**
	 * Leaves without a recorded alias keep their own node.
	 */
	protected IXml locateNode( Leaf leaf )
	{
		IXml result = leaf.getNode();
		LeafAlias alias = (LeafAlias)aliasMap.get( leaf );
		if (alias != null)
		{
			result = alias.getNode();
		}
		return result;
	}
}
