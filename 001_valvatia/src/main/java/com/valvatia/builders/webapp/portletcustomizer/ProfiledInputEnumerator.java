/*
 * Loads a copy of a source model and walks each builder call's inputs, visiting every XML node
 * that carries a profile or xmlProfile attribute so that subclasses can rewrite its value. Here
 * the three protected hooks do nothing: updateInputValue(String, IXml) decides whether a node is
 * rewritten, getUpdatedInputValue supplies the new value, and processBuilderCall receives each
 * call that is not skipped. A call is skipped, and its remaining inputs go unvisited, when a
 * subclass supplies false or Disable for its BuilderCallEnabled input.
 */
package com.valvatia.builders.webapp.portletcustomizer;

import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.implementation.BuilderCallInternal;
import com.valvatia.generation.implementation.XmlBuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.IOException;
import java.util.Iterator;

public class ProfiledInputEnumerator 
{
	public void process(String modelName) throws Exception
	{
		Iterator builderCalls = getBuilderCalls(modelName);
		while(builderCalls.hasNext())
		{	
			BuilderCallInternal bc = (BuilderCallInternal) builderCalls.next();
			XmlBuilderInputs bi  = (XmlBuilderInputs)bc.getBuilderInputs();
			bc.getBuilderDef();
			boolean skip = false;
			Iterator inputs = bi.getIterator();
			while (inputs.hasNext() && !skip) 
			{
				String inputName = (String) inputs.next();
				skip = updateInputValue(inputName, bi);
			}	
			if (!skip)
				processBuilderCall(bc);

		}
	}
	
	public boolean updateInputValue(String inputName, XmlBuilderInputs builderInputs)
	{
		boolean skip = false;
		IXml inputsXml = builderInputs.getBuilderInputNode(inputName); 
		XmlTreeWalker tw = new XmlTreeWalker(inputsXml);	
		IXml node = tw.getCurrent();
		while (node != null)
		{
			// check the profile attribute for the name
			String profileEntry = node.getAttribute("profile");
			if ((profileEntry == null)||(profileEntry.length()==0)){
				// sometimes it is xmlProfile
				profileEntry = node.getAttribute("xmlProfile");
			}
			if ((profileEntry != null) && (profileEntry.length() > 0))
			{
				String builderInputName = getInputName(profileEntry, node);
				Object inputValue = null;
				boolean doUpdate = updateInputValue(builderInputName, node);
				if (doUpdate){
					inputValue = getUpdatedInputValue(builderInputName, node);
				}
				// Null becomes an empty string so that the checks below can call equals; when
				// doUpdate is set, that empty string is then written as the node's text.
				if (inputValue == null)
				{
					inputValue = "";
				}

				if ("BuilderCallEnabled".equals(inputName))
				{
					if (inputValue.equals("false") || inputValue.equals("Disable"))
					{
						skip = true;
						// Leaves the walk at once, so later profiled nodes of this input are not
						// updated either.
						break;
					}
				}
				if (doUpdate){
					if (inputValue instanceof String)
					{
						node.setText((String)inputValue);
					}
					else if (inputValue instanceof IXml)
					{
						// An IXml value is cloned and its content copied into a new child named
						// after the input, instead of replacing the node's text.
						IXml copy = ((IXml)inputValue).cloneElement();
						node.addChildElement(inputName).copyContent(copy);
					}
				}
			}
			
			node = tw.getNext();
		}
		return skip;
	}

	/**
	 * Keeps the part after the last colon, unless that colon is the first character, then turns
	 * spaces and dots into underscores, so Base:Column Width.1 gives Column_Width_1.
	 */
	protected String getInputName(String profileEntry, IXml node) 
	{
		int i = profileEntry.lastIndexOf(':');
		if (i > 0)
		{
			profileEntry = profileEntry.substring(i + 1);
		}
		String inputName = profileEntry.replace(' ', '_');
		inputName = inputName.replace('.','_');
		return inputName;
	}
	
	protected boolean updateInputValue(String builderInputName, IXml node)
	{
		return false;
	}
	
	protected Object getUpdatedInputValue(String builderInputName,
			IXml node) {
		return null;
	}	
	
	protected void processBuilderCall(BuilderCall builderCall){
		return;
	}

	public static Iterator getBuilderCalls(String modelName)
	throws IOException  
	{
        SourceModelManager modelManager = SourceModelManager.getManager();

		// An unknown model name throws WebAppRuntimeException with a localized message naming it.
		if (!modelManager.modelExists(modelName))
		{
			throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("ProfiledInputEnumerator.Model_not_found"), modelName)); 
		}

		SourceModel sourceModel = modelManager.load(modelName);
        // The builder calls handed back come from the clone, not from the model the manager
        // loaded.
        sourceModel = (SourceModel)sourceModel.clone();
		return sourceModel.getBuilderCalls();
	}

	
}
