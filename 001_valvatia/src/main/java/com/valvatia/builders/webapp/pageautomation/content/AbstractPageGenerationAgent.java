/*
 * Dispatches page generation to abstract hooks so that subclasses supply only the per-case XML
 * building. Each public build method chooses a hook by page kind, data entry or display only, and
 * for containers first by display mode. Each method returns the chosen hook's boolean unchanged.
 * The design-time flag is only stored here and defaults to false.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.IXml;

public abstract class AbstractPageGenerationAgent implements PageGenerationAgent
{
  private boolean bIsDesignTime = false;
  public boolean isDesignTime()           { return bIsDesignTime; }
  public void setIsDesignTime( boolean x) { bIsDesignTime  = x; }


  /**
   * Data entry pages go to buildDataEntryPageWrapper and all others to
   * buildDisplayOnlyPageWrapper.
   */
  public boolean buildPageWrapper( DataPageReference dpref, IXml wrapper)
  {
    boolean result = false;
    boolean dataEntry = dpref.isDataEntryPage();
    if (dataEntry)
    {
      result = buildDataEntryPageWrapper( dpref, wrapper );
    }
    else
    {
      result = buildDisplayOnlyPageWrapper( dpref, wrapper );
    }
    return result;

  }
  protected abstract boolean buildDataEntryPageWrapper( DataPageReference dpref, IXml wrapper );
  protected abstract boolean buildDisplayOnlyPageWrapper( DataPageReference dpref, IXml wrapper );

  /**
   * Display mode 3 always builds a table, whatever the data entry setting; mode 2 then splits on
   * data entry. Any other mode throws a RuntimeException whose message is a localized text
   * followed by the container name, so a new display mode needs a branch both here and in
   * buildContainerContents.
   */
  public boolean buildContainerInWrapper( Container container, IXml wrapper)

  {
    boolean result = false;
    int dmode = container.getDisplayMode();
    // 3 = table display, 2 = form display
    if (dmode == 3)
    {
      result = buildTableInWrapper( container, wrapper );
    }
    else if (dmode == 2)
    {
      boolean dataEntry = container.isDataEntryPage();
      if (dataEntry)
      {
        result = buildDataEntryInWrapper( container, wrapper );
      }
      else
      {
        result = buildDisplayOnlyInWrapper( container, wrapper );
      }
    }
    else
    {
      throw( new RuntimeException( 
        Messages.getString("AbstractPageGenerationAgent.0") + container.getName()) );
    }
    return result;
  }
  protected abstract boolean buildTableInWrapper( Container container, IXml wrapper );
  protected abstract boolean buildDataEntryInWrapper( Container container, IXml wrapper );
  protected abstract boolean buildDisplayOnlyInWrapper( Container container, IXml wrapper );

  /**
   * Uses the same dispatch as buildContainerInWrapper but fills the given node with the
   * container's contents; its error message uses key ".1".
   */
  public boolean buildContainerContents( Container container, IXml node)
  {
    boolean result = false;
    int dmode = container.getDisplayMode();
    if (dmode == 3)
    {
      result = buildTableContents( container, node );
    }
    else if (dmode == 2)
    {
      boolean dataEntry = container.isDataEntryPage();
      if (dataEntry)
      {
        result = buildDataEntryContents( container, node );
      }
      else
      {
        result = buildDisplayOnlyContents( container, node );
      }
    }
    else
    {
      throw( new RuntimeException( 
        Messages.getString("AbstractPageGenerationAgent.1") + container.getName()) );
    }
    return result;
  }
  protected abstract boolean buildTableContents( Container container, IXml node );
  protected abstract boolean buildDataEntryContents( Container container, IXml node );
  protected abstract boolean buildDisplayOnlyContents( Container container, IXml node );


  /**
   * Leaves have no display mode check; only data entry versus display only matters.
   */
  public boolean buildLeafInWrapper( Leaf leaf, IXml wrapper)
  {
    boolean result = false;
    boolean dataEntry = leaf.isDataEntryPage();
    if (dataEntry)
    {
      result = buildDataEntryLeafInWrapper( leaf, wrapper );
    }
    else
    {
      result = buildDisplayOnlyLeafInWrapper( leaf, wrapper );
    }
    return result;
  }
  protected abstract boolean buildDataEntryLeafInWrapper( Leaf leaf, IXml wrapper );
  protected abstract boolean buildDisplayOnlyLeafInWrapper( Leaf leaf, IXml wrapper );

}
