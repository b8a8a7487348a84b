package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.util.Iterator;
import java.util.List;

/** Small 'helper' class for the the PageTabs builder. Evaluates tab
    names, maintains current-page state, and brings the user to the
    page of a clicked tab. */

public class PageTabsHelper extends BuilderHelper {

  /** Given a list of tab definitions, find the relevant one. Just
      a little enumerated version of a hashtable. */

  protected IXml findTabDef (IXml tabDefs, String attributeName, String value) {

    IXml tabDef = null;

    // If any argument is null, the result is null.
    if (tabDefs != null && attributeName != null && value != null) {

      Iterator i = tabDefs.getChildren().iterator();
      // The search stops at the first match and returns the whole tab element, not the matching
      // child.
      while (tabDef == null && i.hasNext()) {
        IXml pageTabsElement = (IXml) i.next();
        Iterator j = pageTabsElement.getChildren(attributeName).iterator();
        while (tabDef == null && j.hasNext()) {
          IXml targetElement = (IXml) j.next();
          String targetValue = targetElement.getText(attributeName);
          if (value.equals(targetValue)) tabDef = pageTabsElement;
        }
      }

    }
    
    return tabDef;

  }
  
  /** Determine whether there are any 'indirect' tab names, and replace
      the TabName elements with their evaluated forms. */
      
  public void evaluateTabNames (WebAppAccess webAppAccess) {

    String tabVariableName = name + "_Tabs";
    IXml tabs = webAppAccess.getVariables().getXml(tabVariableName);

    List tabsList = tabs.cloneElement().getChildren();

    // The list comes from a clone, so the original XML tree can be changed while iterating.
    
    for (int i=0; i<tabsList.size(); i++) {

      IXml tab = (IXml) tabsList.get(i);

      // Only texts containing "${" are replaced; a tab without a TabText is left as it is.
      if (tab.getText("TabText") != null && tab.getText("TabText").indexOf("${") != -1) {
        
        // The evaluated text is read from the page name plus "_TabText", e.g. page "Home" reads
        // "Home_TabText".
        String tabValue = (String) getIndirectValue (webAppAccess, tab.getText("Page") + "_TabText");
        // The lookup runs on the original tree, so the change lands there and not in the clone.
        IXml tabDef = findTabDef (tabs,"Page",tab.getText("Page"));
        if (tabDef != null) tabDef.setText("PageTabs/TabText",tabValue);
      
      }

    }

  }
  
  /** Find the tab for the current page, remember the page on it, and
      store its ID as the selected tab. */
  
  public String setSelectedTab (WebAppAccess webAppAccess) {

    String currentTabID = null;
  
    IXml tabDefs = webAppAccess.getVariables().getXml(name + "_Tabs");
    String currentPage = webAppAccess.getCurrentPage();
    
    // find the tab using the Page element first, and then
    // fall back to the AssociatedPage element.
    
    IXml selectedTabDef = findTabDef(tabDefs,"Page",currentPage);
    // A match on Page takes precedence over a match on AssociatedPage.
    if (selectedTabDef == null) selectedTabDef = findTabDef(tabDefs,"AssociatedPage",currentPage);

    if (selectedTabDef != null) {
      currentTabID = selectedTabDef.getText("TabID");
      // The page is recorded on the tab so that a later click on it returns here.
      selectedTabDef.setText("CurrentPage",currentPage);
    }
    
    if (currentTabID != null) {
      // When no tab matches, the previous selection is kept.
      webAppAccess.getVariables().setString(name + "_selectedTabVariable",currentTabID);
    }
    
    return currentTabID;

  }

  /** Select the clicked tab and render the page last shown on it. */
      
  public void performTabClick (WebAppAccess webAppAccess, String tabID) {

    IXml tabDefs = webAppAccess.getVariables().getXml(name + "_Tabs");
    IXml clickedTabDef = findTabDef(tabDefs,"TabID",tabID);

    if (clickedTabDef != null) {
      webAppAccess.getVariables().setString(name + "_selectedTabVariable",clickedTabDef.getText("TabID"));
      String currentPage = clickedTabDef.getText("CurrentPage");
      // If the tab has no recorded page, it is selected but no page is processed.
      if (currentPage != null) webAppAccess.processPage(currentPage);
    }
  }
};
