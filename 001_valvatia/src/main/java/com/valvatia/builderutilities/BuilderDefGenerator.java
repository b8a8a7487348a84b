package com.valvatia.builderutilities;

import com.valvatia.util.TemplateXml;
import com.valvatia.util.WrappedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Writes the builder definition (.bdef, or .wdef for a wizard) of a new builder from a template
 * definition: its ID, names, classes, domain and input definitions.
 */
public class BuilderDefGenerator extends TemplateXml
{
	/** A page of a wizard builder. */
	public static class PageData
	{
		public String id;
		public String name;
		public String description;
	}

	private File outputFile;
	private List inputDataItems = new ArrayList();

	public BuilderDefGenerator(File outputFile)
	{
		this.outputFile = outputFile;
	}

	public void readDocument(File templateFile)
	{
		readTemplateDocument(templateFile);
	}

	public File getOutputFile()
	{
		return outputFile;
	}

	/** The model that a wizard builder runs, as the builder data entry ModelName. */
	public void setWizardModelName(String modelName)
	{
		setBuilderData("ModelName", modelName);
	}

	public void addPageDefinitions(List pages)
	{
		Element defs = updateElementWithText(root, "PageDefinitions", null);
		for (Iterator i = pages.iterator(); i.hasNext();) {
			PageData page = (PageData) i.next();
			Element def = addElement(defs, "PageDefinition");
			if (page.id != null)
				def.setAttribute("id", page.id);
			addElementWithText(def, "Name", page.name);
			addElementWithText(def, "Description", page.description);
		}
	}

	/** Replaces the template's domains by this one; null or empty keeps the template's. */
	public void setDomain(String domainName)
	{
		if (isEmpty(domainName))
			return;
		Element domains = updateElementWithText(root, "Domains", null);
		domains.removeChildren();
		addElementWithText(domains, "Domain", domainName);
	}

	public void setBuilderClassName(String className)
	{
		setBuilderData("BuilderClassName", className);
	}

	/*
	 * Each of the setters below leaves the template's value when given null or "".
	 */
	public void setCoordinatorClassName(String className)
	{
		setElementText("CoordinatorClassName", className);
	}

	public void setGenHandlerClassName(String className)
	{
		setElementText("GenHandlerClassName", className);
	}

	public void setBuilderID(String builderID)
	{
		if (!isEmpty(builderID))
			root.setAttribute("id", builderID);
	}

	public void setCategory(String category)
	{
		setElementText("Category", category);
	}

	public void setDescription(String description)
	{
		setElementText("Description", description);
	}

	public void setHelpFile(String helpFile)
	{
		setElementText("HelpFile", helpFile);
	}

	public void setReadableName(String name)
	{
		setElementText("ReadableName", name);
	}

	public void setRequiredFactoryVersion(String version)
	{
		setElementText("RequiredFactoryVersion", version);
	}

	/**
	 * Writes the input definitions. When earlier inputs are given and the definition was written
	 * before, the definitions of that file are kept, less those of the deleted inputs, and the
	 * inputs' values are set on them; new inputs are added after them.
	 */
	public void addBuilderInputs(List inputs, List deletedInputs, List originalInputs)
	{
		Map defs = new LinkedHashMap();
		if (!originalInputs.isEmpty() && outputFile.exists()) {
			Element oldDefs = readInputDefinitions(outputFile);
			for (Iterator i = oldDefs.getChildren("InputDefinition").iterator(); i.hasNext();) {
				Element def = (Element) i.next();
				BaseBuilderClassGenerator.InputData old = new BaseBuilderClassGenerator.InputData();
				old.name = def.getAttributeValue("name");
				if (!deletedInputs.contains(old))
					defs.put(old.name, ((Element) def.clone()).detach());
			}
		}
		inputDataItems = new ArrayList();
		for (Iterator i = inputs.iterator(); i.hasNext();) {
			BaseBuilderClassGenerator.InputData input = (BaseBuilderClassGenerator.InputData) i.next();
			Element def = (Element) defs.get(input.name);
			if (def == null) {
				def = new Element("InputDefinition");
				defs.put(input.name, def);
			}
			setInputDefinition(def, input);
			inputDataItems.add(input);
		}
		Element inputDefinitions = updateElementWithText(root, "InputDefinitions", null);
		inputDefinitions.removeChildren();
		for (Iterator i = defs.values().iterator(); i.hasNext();)
			inputDefinitions.addContent((Element) i.next());
	}

	/**
	 * The input data of the definition's inputs made from the builder's inputs.
	 */
	public List getInputDataItems(List inputs)
	{
		List items = new ArrayList(inputDataItems);
		for (Iterator i = inputs.iterator(); i.hasNext();) {
			Object input = i.next();
			if (!items.contains(input))
				items.add(input);
		}
		return items;
	}

	/** Writes the definition to the output file, unless the file already holds the same text. */
	public void write()
	{
		try {
			write(outputFile);
		}
		catch (IOException e) {
			throw new WrappedException(e);
		}
	}

	private void setInputDefinition(Element def, BaseBuilderClassGenerator.InputData input)
	{
		def.setAttribute("name", input.name);
		if (input.base != null)
			def.setAttribute("base", input.base);
		setText(def, "Prompt", input.prompt);
		setText(def, "HelpText", input.helpText);
		setText(def, "Group", input.groupID);
		setText(def, "Page", input.pageID);
		setText(def, "Required", String.valueOf(input.required));
		setText(def, "Visible", String.valueOf(input.visible));
		setText(def, "Callable", String.valueOf(input.callable));
		setText(def, "ProfileType", input.profileType);
		setText(def, "InitialValue", input.defaultValue);
		setText(def, "CoordinatorNamespace", input.namespace);
		setText(def, "BaseBuilderCall", input.baseCall);
		if (input.useCoord)
			setText(def, "UseAssociatedCoordinator", "true");
		if (input.inputType != null || input.extraData != null) {
			Element editor = updateElementWithText(def, "Editor", null);
			setText(editor, "UIType", input.inputType);
			setText(editor, "ExtraData", input.extraData);
		}
	}

	private void setText(Element parent, String name, String text)
	{
		if (text != null)
			updateElementWithText(parent, name, text);
	}

	private void setElementText(String name, String text)
	{
		if (!isEmpty(text))
			updateElementWithText(root, name, text);
	}

	private void setBuilderData(String name, String value)
	{
		Element data = updateElementWithText(root, "BuilderData", null);
		Element entry = getElement(data, "BuilderDataEntry", "name", name);
		if (entry == null)
			entry = addElementWithAttribute(data, "BuilderDataEntry", "name", name);
		entry.setText(value);
	}

	private static Element readInputDefinitions(File file)
	{
		try {
			Element defs = new SAXBuilder(false).build(file).getRootElement().getChild("InputDefinitions");
			return (defs == null) ? new Element("InputDefinitions") : defs;
		}
		catch (Exception e) {
			throw new WrappedException(e);
		}
	}

	private static boolean isEmpty(String text)
	{
		return text == null || text.length() == 0;
	}
}
