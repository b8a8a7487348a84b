/*
 * Customizes a data column in two passes. The first doBuilderCall turns old-style inputs into the
 * wizard's inputs, inverts the wizard checkboxes, warns if a localized-text method already exists,
 * and runs an imported base model. While that model runs, getInputValue answers each of its
 * prefixed inputs from this builder's inputs, rewriting many of them into paths and expressions.
 * Those rewrites depend on the Container_Field input being requested first, since reading it sets
 * containerField, pageName, columnName, fieldPrefix and columnEntry. The page automation
 * doBuilderCall later copies a translation table onto the selected element.
 */
package com.valvatia.builders.webapp.portletcustomizer;

import com.valvatia.builders.webapp.ImportedModelBuilder;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.PageAutomationBuilder;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;

public class DataColumnCustomizer extends ImportedModelBuilder implements PageAutomationBuilder 
{
		
	public static final String MODEL_NAME = "factory/portletbase/data_column_customizer_base";

	/**
	 * Base model inputs whose names start with this prefix are answered from this builder's input
	 * named by the rest of the string.
	 */
	public static String INPUT_PREFIX = "datacolumncustomizerbaseps_";
	public static int INPUT_PREFIX_LENGTH = INPUT_PREFIX.length();
	
	public interface Constants
	{
		public static final String Name = "Name", Container_Field = "Container_Field";
	}
	
	/**
	 * Filled in as a side effect of reading Container_Field in getInputValue and read by its later
	 * branches; columnName starts empty, the others start null.
	 */
	private String containerField;
	private WebApp webApp = null;
	private String fieldPrefix;
	private String pageName;
	private String columnEntry;
	private String columnName = "";
	
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) 
	{	
		this.webApp = webApp;
		
		// convert the builder call from the old version of the builder
		changeForDeprecatedBuilder(builderCall, builderInputs);

		
		// Set each column option to the inverse of its wizard entry.
		builderInputs.setBoolean("Column_Name", !builderInputs.getBoolean("Column_Name1", true));
		builderInputs.setBoolean("Hide_Heading_Column", !builderInputs.getBoolean("Hide_Heading_Column1", true));
		builderInputs.setBoolean("Column_Width", !builderInputs.getBoolean("Column_Width1", true));
		builderInputs.setBoolean("Column_Alignment", !builderInputs.getBoolean("Column_Alignment1", true));
		builderInputs.setBoolean("Column_Sorting", !builderInputs.getBoolean("Column_Sorting1", true));	
		
		// Runs after the migration step so that a Name derived there from Container_Field is the
		// one checked.
		checkMethodExists(builderInputs, builderCall);	
					
		// run the imported base model
		builderInputs.setString("ModelName", MODEL_NAME);
		builderInputs.setBoolean("SetProfiledInputValues", true);
		builderInputs.setString("UniquePattern", "basename");		
		super.doBuilderCall(genContext, webApp, builderCall, builderInputs);
	
		
	}
	
	/**
	 * Only adds a warning and generation continues; a missing Name gives the lookup name
	 * null_getLocalizedText.
	 */
	private void checkMethodExists(BuilderInputs builderInputs, BuilderCall builderCall) 
	{
		String name = builderInputs.getString(Constants.Name, null);

		Method method = webApp.getMethod(name+"_getLocalizedText");

		if (method != null)
		{
            String methodName = name+"_getLocalizedText";
			String msg = (StringUtil.printf(Messages.getString("DataColumnCustomizer.overwrite_warning"),methodName));
	        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);	
		}
	}

	/**
	 * Inputs saved by the old builder lack Column_Name1. For them, the wizard inputs are filled
	 * in, defaulting to true, except that Hide_Heading_Column1 is the inverse of the old
	 * Hide_Heading_Column. For example, an old Hide_Heading_Column of true gives
	 * Hide_Heading_Column1 false, which doBuilderCall inverts back to true, while the other column
	 * options end up false. Reorder_Columns copies the Column_Sorting1 value set just above.
	 */
	private void changeForDeprecatedBuilder(BuilderCall builderCall, BuilderInputs builderInputs) 
	{
		// if the Column_Name1 does not exist, then this BuilderCall was not started using the wizard and it is the
		// old deprecated builder
		
		if (builderInputs.getString("Column_Name1", null) == null)
		{
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("DataColumnCustomizer.deprecated_DCC")); 
			builderInputs.setBoolean("Column_Name1", builderInputs.getBoolean("Column_Name1", true));
			builderInputs.setBoolean("Hide_Heading_Column1", !builderInputs.getBoolean("Hide_Heading_Column", false));
			builderInputs.setBoolean("Column_Width1", builderInputs.getBoolean("Column_Width1", true));
			builderInputs.setBoolean("Column_Alignment1", builderInputs.getBoolean("Column_Alignment1", true));
			builderInputs.setBoolean("Column_Sorting1", builderInputs.getBoolean("Column_Sorting1", true));
			builderInputs.setBoolean("Reorder_Columns", builderInputs.getBoolean("Column_Sorting1", true));
			// the name entry of the builderInputs must be added
			
			String name = builderInputs.getString(Constants.Name, null);
			if (name == null)
			{
			   // Without a Name, it is taken from the last path segment of Container_Field, so
			   // [Main]Data/Orders gives Orders; with no slash, Name stays unset. Container_Field
			   // must be present here.
			   String field = builderInputs.getString(Constants.Container_Field, null);
			   
			   int position = field.lastIndexOf('/');
			   if (position != -1)
			   {
			   	builderInputs.setString(Constants.Name, field.substring(position + 1));
			   }
			}
			else
			{
				// Spaces in an existing Name become underscores, so Order Lines becomes
				// Order_Lines.
				if (name.indexOf(" ") != -1)
				{
					builderInputs.setString(Constants.Name, name.replace(' ','_'));
				}	
			}	
		}
		
	}

	/**
	 * Unprefixed names go straight to ImportedModelBuilder. A prefixed name is looked up without
	 * the prefix, and the value may then be replaced by one derived from the Container_Field
	 * parts. A null or empty name gives null.
	 */
	protected Object getInputValue(BuilderInputs builderInputs, String builderInputName)
	{
		if ((builderInputName==null)||(builderInputName.length()==0)) return null;

		if (!builderInputName.startsWith(INPUT_PREFIX)) return super.getInputValue(builderInputs, builderInputName);

		String profileEntryName = builderInputName.substring(INPUT_PREFIX_LENGTH);

		Object val = super.getInputValue(builderInputs, profileEntryName);		

		// Container_Field is expected to start with [page]. For
		// [ListPage]x/portletInputs/Orders/Status, this gives pageName ListPage, columnName
		// Orders, fieldPrefix Status_ and columnEntry Orders, and the raw value is returned. A
		// last segment of Column gives an empty fieldPrefix and columnEntry. At least one slash
		// must follow the column name after portletInputs/. A value with no ] returns null before
		// any field is set.
		if (profileEntryName.equals(Constants.Container_Field))
		{
			containerField = (String)val;
			int pos = containerField.indexOf(']');
			if (pos == -1) return null;
			pageName = containerField.substring(1, pos);
			
			pos = containerField.indexOf("portletInputs/");
			if (pos != -1)
			{
				columnName = containerField.substring(pos + "portletInputs/".length());
				pos = columnName.indexOf("/");
				columnName = columnName.substring(0, pos);
			}
			
			int index = containerField.lastIndexOf("/");
			if (index != -1)
			{
				String name = containerField.substring(index + 1);
				if (name.equals("Column"))
				{
					fieldPrefix = "";
					columnEntry = "";
				}
				else 
				{
					fieldPrefix=name+"_";
					columnEntry=columnName;
				}
			}

		}
		else if (profileEntryName.endsWith("_Modifier_Field"))
		{
			String name = profileEntryName.substring(0, 
				profileEntryName.length() - ("_Modifier_Field").length());
			// With fieldPrefix Status_, Width_Modifier_Field becomes the container path followed
			// by /Status_Width.
			val = containerField + "/" + fieldPrefix + name; 
		}
		else if (profileEntryName.equals("Column_Counter_Column_Modifier"))
		{
			// Checked before the general _Column_Modifier branch, which this name also matches. It
			// gives Status_Counter, or Column_Counter when there is no prefix.
			if (fieldPrefix.length() == 0) val="Column_Counter";
			else val = fieldPrefix + "Counter";
		}
		else if (profileEntryName.endsWith("_Column_Modifier"))
		{
			String name = profileEntryName.substring(0, 
				profileEntryName.length() - ("_Column_Modifier").length());
			// With fieldPrefix Status_, Width_Column_Modifier gives Status_Width.
			val=fieldPrefix+name;
		}
		else if (profileEntryName.endsWith("_Page"))
		{
			val=pageName;
		}
		else if (profileEntryName.endsWith("_ColumnsElement"))
		{
			// For columnName Orders, this gives Orders/Columns.
			val = columnName + "/Columns";
		}
		else if (profileEntryName.endsWith("_ColumnName"))
		{
			String varName = "";
			// With columnEntry Orders, this gives
			// ${Variables/Orders_Columns_ColumnLoopVar/Column/Name}; with an empty columnEntry,
			// the Orders_Columns_ part is left out.
			if (columnEntry.length()>0) varName = columnEntry+"_Columns_";
			val = "${Variables/"+varName+"ColumnLoopVar/Column/Name}";	
		}
		else if (profileEntryName.endsWith("MoveRow_BuilderCallEnabled"))
		{
			// The enabling flag is returned as a string: true only while the WebApp has no
			// moveColumnRow method.
			Method method = webApp.getMethod("moveColumnRow");
			if (method == null) val = "true";
			else val="false";
		}
		else if (profileEntryName.equals("Order_Column_Name"))
		{
			val = "Order_"+columnName;	
		}
		else if (profileEntryName.equals("Get_Localized_Text_Name"))
		{
			String varName = "";
			if (columnEntry.length()>0) varName = columnEntry+"_Columns_";
			// Builds a method call expression passing the loop variable's column name, the column
			// name and the Localized_Resource input, which defaults to empty.
			val = "${MethodCall/basename_getLocalizedText(${Variables/"+varName+"ColumnLoopVar/Column/Name},"
					+columnName+","+builderInputs.getString("Localized_Resource","")+")}";	
		}

		return val;
	}

	public void doBuilderCall(GenContext genContext, AutomationHelper helper,
			BuilderCall builderCall, BuilderInputs builderInputs) 
	{
		setLocalizationTextForDataPage(builderCall, builderInputs, helper);
	}

	/**
	 * Nothing happens without Localized_Resource or when its variable's value is null; a missing
	 * variable or an unmatched selector only adds a warning. The table goes on the matched element
	 * and, for a Container, on each direct child, not on deeper descendants.
	 */
	private void setLocalizationTextForDataPage(BuilderCall builderCall,
			BuilderInputs builderInputs, AutomationHelper helper) 
	{	
		String selector = builderInputs.getString(Constants.Container_Field, null);

		String resource = builderInputs.getString("Localized_Resource",null);
		if ((resource == null) || (resource.length()==0)) return;

		Variable var = helper.getWebApp().getVariable(resource);
		if (var == null)
		{
            String msg = (StringUtil.printf(Messages.getString("DataColumnCustomizer.variable_not_found"),resource));
  	        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);	
  	        return;
		}
		
		Object value = var.getValue();
		if (value == null) return;

		Element element = helper.findElement(selector);
		if (element == null)
		{
			String msg = (StringUtil.printf(Messages.getString("DataColumnCustomizer.no_match"),selector));
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING ,msg);
			return;
		}

		element.putBothProperties("LabelTranslateTable", value);
		
		// set the translation table for all of the entries in the table
		if (element instanceof Container)
		{
			Container container = (Container)element;
			Iterator childIter = container.getChildren().iterator();
			while (childIter.hasNext())
			{
				Element child = (Element)childIter.next();
				child.putBothProperties("LabelTranslateTable", value);
			}
		};
		
	}

	public Object newInstance()
	{
		return new DataColumnCustomizer();
	}

}
