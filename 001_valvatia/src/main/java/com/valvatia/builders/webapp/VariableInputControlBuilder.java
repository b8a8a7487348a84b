/*
 * Builds a single input control whose kind, such as text, hidden, radio, checkbox, select or text
 * area, is chosen when the page runs. handleControl makes one hidden page per control kind, each
 * holding a clone of the located element, and runs the matching builder on that page. The original
 * element is then replaced by a scriptlet that asks getPageName, at run time, which page to
 * process for the InputType value. getCanonicalExtraData and getItemValue are static helpers that
 * run inside the generated `${Java/...}` expressions.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocationParser;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

/**
 * Input control whose type is chosen at runtime.
 * A hidden page is generated for each supported control type, and the
 * matching page is processed at runtime.
 */
public class  VariableInputControlBuilder extends BaseWebAppControlBuilder implements IExemplar
{
  /**
   * The list order sets the order in which pages are generated. getPageName only accepts these
   * names and falls back to TextInput.
   */
  private static final String[] builders = new String[]{ "TextInput", "HiddenInput", "RadioBox", "CheckBox", "Select", "TextArea" };

  /**
   * Counts handleControl calls on this builder instance. The first call uses no suffix and the
   * second uses "2", so each located element gets its own set of pages.
   */
  int ctlInstance = 0;

  protected void handleControl(Page page, IXml element)
  {
    ctlInstance++;

    try
    {
      String name = getBuilderName();
      String extraData = getBuilderInputs().getString("ExtraData", "");
      // Wraps the ExtraData reference in a run-time call to getCanonicalExtraData, so an XML value
      // with no child elements reaches the control as plain text.
      extraData = StringUtil.strcat("${Java/com.valvatia.builders.webapp.VariableInputControlBuilder.getCanonicalExtraData(",
                                    generateIndirectReference(extraData, "Object"),
                                    ")}");
	    // The Java expression for InputType is pasted without quotes into the run-time scriptlet
	    // below.
	    String builderType = getJavaFromJSP(getPageIndirectInput("InputType", "TextInput"));
      String rawInputName = getBuilderInputs().getString("InputName", null);
      String inputName = getInputName();
      String n = "";
      if (ctlInstance > 1)
      {
        n += ctlInstance;
      }

      for (int i = 0; i < builders.length; i++)
      {
        // The same formula that getPageName uses at run time. For name "Amount", type "Select" and
        // suffix "" the page is "AmountSelect".
        String pageName = getPageName(name, builders[i], n);

        // Each page gets its own clone. The original element stays in place until the scriptlet
        // replaces it.
        IXml tgt = element.cloneElement();
        tgt.setAttribute("name", name);
  
        BuilderInputs inputs = getGenContext().makeBuilderInputs();
        inputs.setString("Name", name);
        // Points the sub-builder at the element called name inside the new hidden page.
        String location = "Page " + pageName + " NameSearch " + name;
        inputs.setString("PageLocation", location);
  
        // Special settings for some of the builders
        String builderID = createBuilderSpecifics(getBuilderInputs(), tgt, builders[i], extraData, inputs);
        if (builderID == null) return;
  
        Page pg = webApp.addPage(pageName);
        pg.setHidden(true);
        pg.setName(pageName);
  
        pg.addContents(tgt);
  
        // Only the checkbox builder receives the raw InputName, and only when it is non-empty.
        if ((builders[i].startsWith("Check")) &&
            (rawInputName != null) && (rawInputName.length() > 0))
        {
          inputs.setString("DynamicControlName", rawInputName);
        }
  
        getGenContext().invokeBuilder(builderCall, builderID, inputs);
  
        // Every type except radio has the clone's name attribute set to the resolved input name.
        // The radio group is renamed through an AttributeSetter on the same page location, and
        // only when InputName is non-empty.
        if (!builders[i].startsWith("Radio"))
          tgt.setAttribute("name", inputName);
  
        // Now rename "inputName" to the input name - the one that the user selected for
        // other elements in the group.
        else
        {
          String rename = getBuilderInputs().getString("InputName", "");
          if (rename != null && rename.length() > 0)
          {
            AttributeSetter renamer = new AttributeSetter(builderCall, genContext);
            renamer.setPageLocation(location);
            renamer.setAttributeName("name");
            renamer.setAttributeValue(rename);
            renamer.invokeBuilder();
          }            
        }
      }      

      // Setup the code needed to invoke the right control at runtime
      IXml code = XmlUtil.createRawTextElement("<% out.flush(); webAppAccess.processPage(com.valvatia.builders.webapp.VariableInputControlBuilder.getPageName(\"" +
                                               name + "\", " + builderType + ", \"" +
                                               n + "\")); %>");
		  // The scriptlet is built once for all the pages; the suffix n keeps the names matched to
		  // those generated above.
		  element.getParentElement().replaceChild(code, element);
      
    }
    catch(Exception e)
    {
      // Exceptions are only printed and are not added as builder messages.
      e.printStackTrace();
    }
  }



  /**
   * Copies Value and extra data into the inputs each builder expects, and returns its class name.
   * E.g. "RadioBox" gives "com.valvatia.builders.webapp.RadioButtonGroupBuilder".
   */
  private String createBuilderSpecifics(BuilderInputs origInputs, IXml tgt,
                                        String builderType, String extraData,
                                        BuilderInputs inputs)
  {
    // Each branch maps Value and ExtraData onto the inputs the target builder expects. The type
    // name is normalised only for Check and Radio.
    if (builderType.equals("TextArea"))
    {
      String rawInputName = getBuilderInputs().getString("InputName", null);
      
      // Default text 
        inputs.setString("DefaultText", origInputs.getString("Value", ""));
        inputs.setString("ExtraData", extraData);

        if ((rawInputName != null) && (rawInputName.length() > 0))
        {
          inputs.setString("InputName", rawInputName);
        }
        
    }
    else if (builderType.equals("TextInput"))
    {
      // default
      inputs.setString("Value", origInputs.getString("Value", ""));
      inputs.setString("Size", extraData);
    }
    else if (builderType.equals("Select"))
    {
      inputs.setString("Options", extraData);
      inputs.setString("SelectedValues", origInputs.getString("Value", ""));
    }
    else if (builderType.equals("HiddenInput"))
    {
      inputs.setString("Value", origInputs.getString("Value", ""));
    }   
    else if (builderType.startsWith("Check"))
    {
      builderType = "CheckBox";
      inputs.setString("DefaultValue", origInputs.getString("Value", ""));
      inputs.setString("Text", "");
      inputs.setString("ExtraData", extraData);
      
      if ((extraData != null) && (extraData.length() > 0))
      {
        String extraDataCode = getWebApp().generateIndirectReference(extraData, "String");
        String getItemValuePrefix = "${Java/com.valvatia.builders.webapp.VariableInputControlBuilder.getItemValue(";
        // At run time, comma-separated extra data supplies the values: token 0 is the checked
        // value and token 1 the unchecked one. For example, "yes,no" gives yes/no, while "yes"
        // alone gives yes/false.
        String checkedRef = StringUtil.strcat(getItemValuePrefix, extraDataCode, ", 0, \"true\")}");
        String uncheckedRef = StringUtil.strcat(getItemValuePrefix, extraDataCode, ", 1, \"false\")}");
        inputs.setString("CheckedValue", checkedRef);
        inputs.setString("UncheckedValue", uncheckedRef);
      }
    }
    else if (builderType.startsWith("Radio"))
    {
      builderType = "RadioButtonGroup";
      inputs.setString("SelectionOptions", extraData);
      inputs.setString("SelectedValue", origInputs.getString("Value", ""));
    }
  
    // Builds the class name by suffix. "RadioBox" gives
    // "com.valvatia.builders.webapp.RadioButtonGroupBuilder".
    return "com.valvatia.builders.webapp." + builderType + "Builder";
  }



  /**
   * Runs inside the generated scriptlet. Any type starting with Check maps to CheckBox, and an
   * unknown or null type maps to TextInput. For example, ("Amount", "Checkbox", "2") gives
   * "AmountCheckBox2".
   */
  public static String getPageName(String name, String builderType, String n)
  {
    // Verify that the builderType is a real thing
    boolean found = false;
    for (int i = 0; builderType != null && i < builders.length; i++)
    {
      if (builderType.startsWith("Check") && builders[i].startsWith("Check"))
        builderType = builders[i];
			if (builders[i].equals(builderType))
      {
				found = true;
        break;
      }
    }
    if (!found) builderType = "TextInput";
    return name + builderType + n;
  }



  /**
   * A blank InputName falls back to Name, which defaults to "VariableInput". Otherwise InputName
   * is resolved as a page indirect input, and null is returned when the result is empty.
   */
  private String getInputName()
  {
    String name = getBuilderInputs().getString("Name", "VariableInput");
    String inputName = getBuilderInputs().getString("InputName", "");
    if ((inputName == null) || (inputName.length() == 0))
    {
      return name;
    }
    else
    {
      inputName = getPageIndirectInput("InputName", name);
      if ((inputName == null) ||
          (inputName.length() == 0))
      {
        return null;
      }
    }
    return inputName;
  }

  public Object newInstance()
  {
      return new VariableInputControlBuilder();
  }

  /**
   * Uses Name first, then the name taken from PageLocation, and finally "VariableInput".
   */
  public String getBuilderName()
  {
    String name = getBuilderInputs().getString("Name", null);
    if (name == null)
    {
        Object obj = getBuilderInputs().getObject("PageLocation", null);
        if (obj != null)
            name = PageLocationParser.extractName(obj);
    }
    if (name == null)
        name = "VariableInput";
    return name;
  }



  /**
   * Values that are not IXml, including null, are returned unchanged.
   */
  public static Object getCanonicalExtraData(Object extraData)
  {
    // If the content has no child elements, return its text.
    if (extraData instanceof IXml)
    {
      IXml xdata = (IXml) extraData;
      if (xdata.getChildren().size() == 0)
      {
        extraData = xdata.getText();
      }
    }
    return extraData;
  }



  /**
   * Returns the nth comma token, or defVal when extraData is null or has too few tokens. For
   * example, ("a,b", 1, "x") gives "b".
   */
  public static String getItemValue(Object extraData, int n, String defVal)
  {
    if (extraData == null) return defVal;

    String[] tokens = StringUtil.tokenize(extraData.toString(), ",", false);
    if ((tokens == null) || (tokens.length <= n))
    {
      return defVal;
    }
    return tokens[n];
  }

}
