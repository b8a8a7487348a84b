package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

/**   WebAppObjectModifierBuilder -- surfaces the hidden property and name of a web app object */
public class WebAppObjectModifierBuilder implements WebAppBuilder 
{
	public interface Constants
	{
		String Name = "Name";
		String Visible = "Visible";
		String NewName = "NewName";
		String Properties = "Properties";
	}
	
	public void doBuilderCall(GenContext genContext, WebApp webApp, 
			        BuilderCall builderCall, BuilderInputs builderInputs)
	{
		String objectName = builderInputs.getString(Constants.Name, null);
		
		// Visible defaults to false, so the object is hidden unless the input is set.
		boolean visible = builderInputs.getBoolean(Constants.Visible, false);
		String newName = builderInputs.getString(Constants.NewName, null);
		IXml properties = builderInputs.getXml(Constants.Properties, null);
		
		// Locate the object, then process Properties Visible and Hidden
		WebAppObject object = null;
		// Lookup order decides which kind wins when names collide: action, then variable, then
		// linked model, then schema. The first non-null match is used and the rest are never
		// checked.
		if ((object = webApp.getAction(objectName)) == null
		&&  (object = webApp.getVariable(objectName)) == null
		&&  (object = webApp.getLinkedModel(objectName)) == null
		&&  (object = webApp.getSchema(objectName)) == null)
		{
			// No object of any kind has this name, so a message is added and no property,
			// visibility or rename is applied.
			String msg = Messages.getString("WebAppObjectModifierBuilder.0"); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, objectName));
			return;
		}
		
		if (properties != null)
		{
			for (IXml property = properties.getFirstChildElement();
				  property != null;
				  property = property.getNextSiblingElement())
		    {
				object.putProperty(property.getText(Constants.Name), property.getText("Value")); //$NON-NLS-1$
		    }
		}
		
		object.setHidden(!visible);
		
		if (newName != null && newName.length() > 0)
		{
			// This runs after properties and visibility, and it renames by the old objectName, so
			// the earlier steps still find the object under that name.
			webApp.renameWebAppObject(objectName, newName);
		}
	}
	
	/** utility for renaming if you have to: renames the object to a unique */
	/** name based on variableName_renamed                                  */
	public static void renameIfNecessary(WebApp webApp, String variableName)
	{
		// A null name or web app is a no-op.
		if (variableName == null || webApp == null)
		{
			return;
		}
		//      if there is a model named variableName
		//      it gets renamed to variableName_renamed
		String renamed = null;
		// Repeats while renameWebAppObject reports true. A fresh unique name based on
		// variableName_renamed is generated on each pass, and the loop stops at the first false.
		do 
		{
			renamed = webApp.generateUniqueName(StringUtil.strcat(variableName, "_renamed"));
		}
		while (webApp.renameWebAppObject(variableName, renamed));
	} 
}
