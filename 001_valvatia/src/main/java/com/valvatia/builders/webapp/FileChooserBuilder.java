/*
 * Generates a file-chooser tree control from builder inputs. At design time, it first checks the
 * constant inputs: the starting directory, the four images, the depth and the filter class. It
 * then adds a tree-data variable, a hidden linked FileChooserMethods object and four hidden action
 * lists that call that object's methods, and puts the fetch action under cache control. Finally it
 * builds a Tree that reads its data, style and selected value through those action lists, and it
 * sets the page element's value attribute. If adding the tree-data variable fails, the method
 * returns before anything after it is added.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.CacheControl;
import com.valvatia.builders.webapp.api.Tree;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.FileChooserMethods;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IExemplar;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.WebApp;

import java.io.FilenameFilter;

public class FileChooserBuilder extends BaseWebAppControlBuilder implements IExemplar {

  public void doBuilderCall(
    GenContext genContext,
    WebApp webApp,
    BuilderCall builderCall,
    BuilderInputs builderInputs,
    PageLocation pageLocation)
  {

    String id = builderInputs.getString("Name", "chooser");
    String startingDir = builderInputs.getString("StartingDirectory", "models");
    String filter = builderInputs.getString("Filter", "");
    // The default is null, unlike the other inputs, so a missing selected value reaches
    // generateIndirectReference and the conversion action as null.
    String selectedValue = builderInputs.getString("SelectedValue", null);
    String depth = builderInputs.getString("Depth", "99");
    String timeOut = builderInputs.getString("TimeOut", "3600");

    String indent = builderInputs.getString("Indent", "20");
    String closedImage = builderInputs.getString("ClosedImage", "factory/images/tree/closenode.gif");
    String openImage = builderInputs.getString("OpenImage", "factory/images/tree/opennode.gif");
    String leafImage = builderInputs.getString("LeafImage", "factory/images/tree/nodeleaf.gif");
    String selectedImage = builderInputs.getString("SelectedImage", "factory/images/tree/rightarrow.gif");
    String width = builderInputs.getString("Width", "400");
    String height = builderInputs.getString("Height", "400");

    // Checks run only at design time and only on constant values. isValidFile passes null and any
    // value containing "${". A bad starting directory is reported as an error, and a bad image
    // only as a warning.
    if (genContext.isDesignTime()) {
      if (!isValidFile(startingDir)) {
        String msg = Messages.getString ("FileChooserBuilder.Invalid_starting_directory___26"); //$NON-NLS-1$
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, startingDir));
      }
      if (!isValidFile(closedImage)) {
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(Messages.getString ("FileChooserBuilder.Invalid_closed_image___27"), closedImage)); //$NON-NLS-1$
      }
      if (!isValidFile(openImage)) {
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(Messages.getString ("FileChooserBuilder.Invalid_open_image___28"), openImage)); //$NON-NLS-1$
      }
      if (!isValidFile(leafImage)) {
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(Messages.getString ("FileChooserBuilder.Invalid_leaf_image___29"), leafImage)); //$NON-NLS-1$
      }
      if (!isValidFile(selectedImage)) {
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(Messages.getString ("FileChooserBuilder.Invalid_selected_image___30"), selectedImage)); //$NON-NLS-1$
      }

      // Depth is parsed only when it is a literal, so "99" passes and "ten" adds an error. A value
      // such as "${Variables/d}" is not checked here.
      if (depth.indexOf("${") == -1) {
        try {
          Integer.parseInt(depth);
        } catch (NumberFormatException e) {
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString ("FileChooserBuilder.Invalid_number_format_for_depth___32"), depth)); //$NON-NLS-1$
        }
      }

      // try to instantiate filter if constant
      if (filter != null && filter.length() > 0 && filter.indexOf("${") == -1) {
        // A null result means the named class could not be instantiated, and that is reported as
        // an error rather than thrown.
        FilenameFilter filenameFilter = (FilenameFilter)DynamicClassLoader.getClassInstance(filter);
        if (filenameFilter == null) {
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString ("FileChooserBuilder.Can__t_instantiate_Filter_Class___34"), filter)); //$NON-NLS-1$
        }
      }
    } 
    
    // References are generated only after validation, because the checks above need the raw inputs
    // with their "${" markers still present.
    startingDir = webApp.generateIndirectReference(startingDir, "String");
    filter = webApp.generateIndirectReference(filter, "String");
    selectedValue = webApp.generateIndirectReference(selectedValue, "Object");
    depth = webApp.generateIndirectReference(depth, "String");

    closedImage = webApp.generateIndirectReference(closedImage, "String");
    openImage = webApp.generateIndirectReference(openImage, "String");
    leafImage = webApp.generateIndirectReference(leafImage, "String");
    selectedImage = webApp.generateIndirectReference(selectedImage, "String");
    
    try {
      // add the variable holding the tree data
      webApp.addVariable(id + "FileChooserTreeData", "XMLData");
    }
    catch (RuntimeException re) {
      // Adding the variable fails if the name is already taken. Two choosers both named "chooser"
      // would both add "chooserFileChooserTreeData". Returning here leaves nothing half-built for
      // this call.
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString ("FileChooserBuilder._(Possibly_due_to_multiple_File_Chooser_builders_with_duplicate_names)_44"), re.getMessage())); //$NON-NLS-1$
      return;
    }
    
    // add the hidden linked FileChooserMethods instance
    webApp.addLinkedObjectVariable(id + "FileChooserMethods", "com.valvatia.builders.webapp.methods.FileChooserMethods").setHidden(true);

    // action list calling fetchTreeData in FileChooserMethods
    String fetchTreeData = id + "DoFileDataFetch";
    // Arguments go to fetchTreeData in the order they are added: starting directory, filter,
    // depth.
    ActionListAction fetcher = webApp.addMethodCall(fetchTreeData, id + "FileChooserMethods.fetchTreeData");
    // now add args
    fetcher.addArgumentSource(startingDir);
    fetcher.addArgumentSource(filter);
    fetcher.addArgumentSource(depth);
    webApp.getActionList(fetchTreeData).setHidden(true);
    
    // action list calling initTreeData in FileChooserMethods
    String initTreeData = id + "InitTreeData";
    ActionListAction init = webApp.addMethodCall(initTreeData, id + "FileChooserMethods.initTreeData");
    // The id is wrapped in quotes so it is passed as a string literal rather than resolved as a
    // reference.
    init.addArgumentSource("\"" + id + "\"");
    webApp.getActionList(initTreeData).setHidden(true);

    // Caches the fetch action list by name, using the TimeOut input (default "3600"), so the
    // directory data need not be re-fetched on each call.
    CacheControl cache = new CacheControl(builderCall, genContext);
    cache.setActionToCache(fetchTreeData);
    cache.setTimeOut(timeOut);
    cache.invokeBuilder();
    
    String initTreeStyle = id + "InitTreeStyle";
    ActionListAction initStyle = webApp.addMethodCall(initTreeStyle, id + "FileChooserMethods.initTreeStyle");
    initStyle.addArgumentSource(closedImage);
    initStyle.addArgumentSource(openImage);
    initStyle.addArgumentSource(leafImage);
    webApp.getActionList(initTreeStyle).setHidden(true);

    String convertValue = id + "ConvertSelectedValue";
    ActionListAction cvtStyle = webApp.addMethodCall(convertValue, id + "FileChooserMethods.convertToXpath");
    cvtStyle.addArgumentSource(selectedValue);
    cvtStyle.addArgumentSource(filter);
    cvtStyle.addArgumentSource("\"" + id + "\"");
    webApp.getActionList(convertValue).setHidden(true);

    // create the tree and set its attributes
    Tree tree = new Tree(builderCall, genContext);
    tree.setPageLocation(pageLocation.toString());
    tree.setName(id);
    // The tree's data comes from the initTreeData action list, not directly from the fetch action.
    // The "${MethodCall/...}" text must use exactly the action list names built above.
    tree.setXMLData("${MethodCall/" + initTreeData + "}");
    tree.setXMLTreeStyle("${MethodCall/" + initTreeStyle + "}");
    tree.setSelectedImage(selectedImage);
    tree.setSelectionStyle(builderInputs.getString("SelectionStyle", "leaf"));
    tree.setDataStyle("text");
    tree.setDisplayStyle("text");
    tree.setShowRoot(builderInputs.getBoolean("ShowRoot", true));
    tree.setIndent(indent);
    tree.setWidth(width);
    tree.setHeight(height);
    // The selected value is shown through convertToXpath, which is given the selected value, the
    // filter and the quoted id.
    tree.setSelectedValue("${MethodCall/" + convertValue + "}");
    tree.invokeBuilder();

    AttributeSetter initialValue = new AttributeSetter(builderCall, genContext);
    initialValue.setPageLocation(pageLocation.toString());
    initialValue.setAttributeName("value");
    // This reads the raw SelectedValue input with an empty default, not the indirect reference
    // built earlier.
    initialValue.setAttributeValue(builderInputs.getString("SelectedValue",""));
    initialValue.invokeBuilder();

  }

  public Object newInstance() {
    return new FileChooserBuilder();
  }

    
  /**
   * Returns true for null or for anything containing "${". Otherwise it returns true only when
   * FileChooserMethods.getFile does not throw a RuntimeException.
   */
  private boolean isValidFile(String path) {
    if (path != null && path.indexOf("${") == -1) {
      try {
        FileChooserMethods.getFile(path);
        return true;
      } catch (RuntimeException re) {        
      }
      return false;
    }
    return true;
  }

}
