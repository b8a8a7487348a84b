package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.builders.webapp.pagelocation.PageLocationParser;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Imports the tree viewer model and maps this builder's inputs onto it. At design time, every
 * entity the import adds is hidden.
 */
public class TreeViewBuilder extends ImportedModelBuilder implements IExemplar
{
    public interface Constants
    {
        String Name = "Name";
        String PageLocation = "PageLocation";
        String TreeData = "TreeData";
        String FileTreeData = "FileTreeData";
        String XMLTreeData = "XMLTreeData";
        String ExpandedFolderImage = "ExpandedFolderImage";
        String CollapsedFolderImage = "CollapsedFolderImage";
        String LeafImage = "LeafImage";
        String FireEvents = "FireEvents";
        String EnableMain = "EnableMain";
        String InitPageLocation = "InitPageLocation";
        String LoopVariableName = "LoopVariableName";
        String NodeViewPageName = "NodeViewPageName";
        String LeafViewPageName = "LeafViewPageName";
        String ShowRoot = "ShowRoot";
        String HideRoot = "HideRoot";
        String DataType = "DataType";
        String DisplayStyle = "DisplayStyle";
        String DataStyle = "DataStyle";
        
        String DefaultLeafViewPageName = "LeafPage";
        String DefaultNodeViewPageName = "NodePage";
        String DefaultLoopVariableName = "LoopVariable";
    }
    
    protected String name;
    
    /**
     * Prefixed model input names are answered from this builder's inputs, e.g.
     * "portletbase_treeviewer_ShowRoot" reads "ShowRoot".
     */
    public static String INPUT_PREFIX = "portletbase_treeviewer_";
    /**
     * Computed once at class load, so it matches only the prefix value held at that time.
     */
    public static int INPUT_PREFIX_LENGTH = INPUT_PREFIX.length();
    /**
     * Set by doBuilderCall; getInputValue needs it to parse the page location.
     */
    private WebApp webApp;

    
    public void doBuilderCall(GenContext genContext, WebApp webApp, 
                               BuilderCall builderCall, BuilderInputs builderInputs)
    {
        this.webApp = webApp;
        
        // Pull out the builder inputs and set up the treeview builder inputs accordingly
        name = builderInputs.getString(Constants.Name, "TreeViewer");
        builderInputs.setString("ModelName", "factory/portletbase/tree_viewer");
        builderInputs.setBoolean("SetProfiledInputValues", true);
       
        // 	Use a unique pattern to ensure we don't get conflicts
        builderInputs.setString("UniquePattern", "_u_");

        // Before invoking the TreeView - let get a list of all the entities in the current web app
        // If we are at design time - we want to generate all the entities from the treeview as hidden
        // so that they won't show up in the designer view - but they will still show up in the java.
        Set previousEntities = null;
        // Snapshot before the import so that the difference afterwards holds only the entities the
        // import added.
        if (genContext.isDesignTime()) 
            previousEntities = getWebAppEntities(webApp);
        super.doBuilderCall(genContext, webApp, builderCall, builderInputs);
        if (genContext.isDesignTime())
        {
            Set entities = getWebAppEntities(webApp);
            // Set difference depends on equals and hashCode of the returned entity objects.
            entities.removeAll(previousEntities);
            
            for (Iterator i = entities.iterator(); i.hasNext();)
            {
                WebAppObject entity = (WebAppObject)i.next();
                entity.setHidden(true);
            }
        }
        
        // Looked up by name, e.g. "TreeViewerBuilderInputs" when Name is left at its default.
        webApp.getVariable(name + "BuilderInputs").setValue(builderInputs);
    }

    

    /**
     * Resolves an input for the imported model. Names without the prefix pass straight to the
     * superclass; prefixed names are stripped and may get computed defaults.
     */
    protected Object getInputValue(BuilderInputs builderInputs, String builderInputName)
    {
        // No value for a missing input name
        if ((builderInputName == null) || (builderInputName.length() == 0))
        {
            return null;
        }

        if (builderInputName.startsWith(INPUT_PREFIX))
        {
            String profileEntryName = builderInputName.substring(INPUT_PREFIX_LENGTH);
            
            if (Constants.InitPageLocation.equals(profileEntryName))
            {
                // Get the inputted parameter
                try 
                {
                    IXml pgLocXml = builderInputs.getXml(Constants.PageLocation, null);
                    // Parses the user's page location and inserts before "treeViewInitializer".
                    PageLocation pgLoc = PageLocationParser.parse(null, pgLocXml, webApp);
                    pgLoc = PageLocationConstructor.addInsert(pgLoc, "Before", "treeViewInitializer");
                    return pgLoc;                    
                }
                catch (PageLocationParseException px) 
                {
                    // Parse failures become unchecked so the overridden signature stays unchanged.
                    throw new WrappedException(px);
                }
            }
            
            // Returned as a string. ShowRoot defaults to true, so HideRoot defaults to "false".
            if (Constants.HideRoot.equals(profileEntryName))
            {
                // hide root is the opposite of show root
                if (builderInputs.getBoolean(Constants.ShowRoot, true))
                    return "false";
                else
                    return "true";
            }
 
            // A non-empty value falls through to the general lookup below, which reads the same
            // input again.
            if (Constants.LeafViewPageName.equals(profileEntryName))
            {
                // get the value - if there is no leaf view - we will autogenerate a name
                String val = (String)super.getInputValue(builderInputs, profileEntryName);
                // E.g. the default name gives "TreeViewerLeafPage".
                if ((val == null) || (val.length()==0))
                    return name + Constants.DefaultLeafViewPageName;
            }
            if (Constants.NodeViewPageName.equals(profileEntryName))
            {
                // get the value - if there is no node view - we will autogenerate a node name
                String val = (String)super.getInputValue(builderInputs, profileEntryName);
                if ((val == null) || (val.length()==0))
                    return name + Constants.DefaultNodeViewPageName;
            }
            if (Constants.LoopVariableName.equals(profileEntryName))
            {
                // get the value - if there is no loop variable - we will autogenerate a variable name
                String val = (String)super.getInputValue(builderInputs, profileEntryName);
                if ((val == null) || (val.length()==0))
                    return name + Constants.DefaultLoopVariableName;
            }
            
           
            // Otherwise - just return the value
            return super.getInputValue(builderInputs, profileEntryName);
        }
        else
             return super.getInputValue(builderInputs, builderInputName);
    }

    /**
     * Collects action lists, methods, pages and variables into one set; duplicates collapse by
     * equals.
     */
    private Set getWebAppEntities(WebApp webApp)
    {
        Set entities = new HashSet();
        for (Iterator i = webApp.getActionLists(); i.hasNext();)
            entities.add(i.next());
        for (Iterator i = webApp.getMethods(); i.hasNext();)
            entities.add(i.next());
        for (Iterator i = webApp.getPages(); i.hasNext();)
            entities.add(i.next());
        for (Iterator i = webApp.getVariables(); i.hasNext();)
            entities.add(i.next());
        return entities;
    }



    public Object newInstance()
    {
        return new TreeViewBuilder();
    }
}
