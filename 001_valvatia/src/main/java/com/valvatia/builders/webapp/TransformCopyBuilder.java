/*
 * Generates, at build time, a copy of data from one XML variable to another. doBuilderCall reads
 * the inputs into fields, and buildTransforms turns the node and leaf mapping rows into a
 * transform XML document, which is stored in a hidden XMLData variable. It then adds a method
 * named Name plus "CallCopy" whose body fetches the helper variable and calls its invoke, and
 * makeHelper creates that helper variable. The instance fields carry state from doBuilderCall into
 * buildTransforms and buildChildTransforms, so those methods depend on doBuilderCall having set
 * them first. Problems in mapping rows are reported as messages on the builder call rather than
 * thrown.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * A WebAppBuilder supporting the generation of a copy method
 */
public class TransformCopyBuilder implements WebAppBuilder
{
	/**
	 * Path of the source node, written into the transform with a leading slash added, so
	 * "Orders/Order" becomes "/Orders/Order"; the target path gets the same treatment.
	 */
	private String sourceXPath;

	private String targetXPath;

	/**
	 * Node mapping rows from the NodeMapping input; each child holds source and target texts plus
	 * optional matchEmpty, removeAttributes and matchType values.
	 */
	private IXml nodeMappings;

	/**
	 * Leaf mapping rows from the LeafNodeMapping input, which buildChildTransforms attaches under
	 * the last node element that buildTransforms added.
	 */
	private IXml childMappings;

	/**
	 * Transform document built by buildTransforms and stored by doBuilderCall as the value of the
	 * hidden transforms variable.
	 */
	private IXml transforms;

	/**
	 * Set to true on every doBuilderCall, so child mappings are built whenever a node element
	 * exists.
	 */
	private boolean doChildMappings;

	/**
	 * Kept so the build methods can attach warnings and errors to the current builder call.
	 */
	private BuilderCall builderCall;

	/**
	 * When true, a leaf row with a source but no target copies the source node under its own name
	 * instead of marking it ignore.
	 */
	private boolean copyNonMatchingChildNodes;

	/**
	 * <p>
	 * This helper functions creates the helper variable that performs the copy at runtime.
	 * </p>
	 * 
	 * @param builderInputs
	 *            A reference to the builder inputs
	 */
	private void makeHelper(BuilderInputs builderInputs, WebApp webApp)
	{
		String helperName = builderInputs.getString("Name", null);

		helperName = helperName + "CopyHelper";
		// The helper variable is named Name plus "CopyHelper", e.g. "ordersCopyHelper", which is
		// exactly the name the generated CallCopy method looks up.
		BuilderHelperUtil util = new BuilderHelperUtil(webApp, helperName,
				"com.valvatia.builders.webapp.TransformCopyDataHelper", builderInputs);
		// TransformCopyDataHelper reads Name and ClearTargetVarFirst as properties and
		// TargetVariable and SourceVariable as indirect values, so these four keys must match what
		// it asks for.
		util.setHelperProperty("Name");
		util.addIndirectReference("TargetVariable", "String");
		util.addIndirectReference("SourceVariable", "String");
		util.setHelperProperty("ClearTargetVarFirst");

		
		// Now hide the variable
	
		Variable variable = webApp.getVariable(helperName);
		variable.setHidden(true);

	}

	/**
	 * <p>
	 * Utility method that returns the name of the variable that will contain the transforms.
	 * </p>
	 * 
	 * @param name
	 *            base name of builder instance
	 * @return variable name
	 */
	public static String getTransformsVariableName(String name)
	{
		// Used both here, where the variable is created, and by TransformCopyDataHelper, where it
		// is read, so both sides derive the same name; e.g. "orders" gives "orders_transforms".
		return name + "_transforms";
	}

	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		// Stored in a field so buildTransforms and buildChildTransforms can report messages.
		this.builderCall = builderCall;

		String name = builderInputs.getString(Constants.Name, null);

		String targetVariable = builderInputs.getString(Constants.TargetVariable, null);
		String sourceVariable = builderInputs.getString(Constants.SourceVariable, null);
		boolean clearTargetVarFirst = builderInputs.getBoolean(Constants.ClearTargetVarFirst, false);
		// The constant's value is "CopyNonMatchingSourceNodes", so that is the input key actually
		// read.
		copyNonMatchingChildNodes = builderInputs.getBoolean(Constants.CopyNonMatchingChildNodes, false);
		doChildMappings = true;
		sourceXPath = builderInputs.getString(Constants.SourceXPath, null);
		targetXPath = builderInputs.getString(Constants.TargetXPath, null);
		nodeMappings = builderInputs.getXml(Constants.NodeMapping, null);
		childMappings = builderInputs.getXml(Constants.LeafNodeMapping, null);
		String keepNodes = builderInputs.getString(Constants.KeepNodes, null);

		// The schema paths of both variables serve only to fill the Information property below.
		Variable v = webApp.getVariable( targetVariable);
		String targetSchemaPath = v.getSchemaPath();
		v = webApp.getVariable(sourceVariable);
		String sourceSchemaPath = v.getSchemaPath();


		// Must run after the fields above are filled, since it reads them, and before the
		// transforms field is stored in the new variable.
		buildTransforms();

		v = webApp.addVariable(getTransformsVariableName(name), "XMLData");
		v.setHidden(true);
		v.setValue(transforms);
		// The message is formatted with source variable, source schema path, target variable and
		// target schema path, in that order.
		String msg = Messages.getString("TransformCopyBuilder.1");
		v.putProperty("Information", StringUtil.printf(msg, sourceVariable, sourceSchemaPath, targetVariable,
				targetSchemaPath));

		// Now create the call to the helper
		Method method = webApp.addMethod(name + "CallCopy");
		// For Name "orders" the body declares ordersHelper from the value of variable
		// "ordersCopyHelper", calls its invoke, and rethrows any exception wrapped in
		// WebAppRuntimeException, since invoke declares checked exceptions.
		StringBuffer buffer = new StringBuffer("{\n");
		buffer.append("com.valvatia.builders.webapp.TransformCopyDataHelper ");
		buffer.append(name + "Helper");
		buffer.append("=(com.valvatia.builders.webapp.TransformCopyDataHelper)webAppAccess.getVariables().getVariable(");
		buffer.append("\"");
		buffer.append(name + "CopyHelper");
		buffer.append("\").getValue();\n");

		buffer.append("try{\n");
		buffer.append(name + "Helper.invoke(webAppAccess);\n");
		buffer.append("}\n");
		buffer.append("catch(Exception e){\n");
		buffer.append("throw new com.valvatia.webapp.engine.WebAppRuntimeException(e);\n");
		buffer.append("}\n}\n");

		method.setBody(buffer.toString());

		// Creates the helper - the whole helper is a call to a static util class
		makeHelper(builderInputs, webApp);
	}

	/**
	 * Returns the number of non-empty segments between slashes, not the slash count: "a/b/c" gives
	 * 3 and "/a//b/" gives 2, since StringTokenizer skips empty tokens; null gives 0.
	 */
	private int countSlashes(String s)
	{
		if (s == null) return 0;
		StringTokenizer p = new StringTokenizer(s, "/");
		return p.countTokens();
	}

	/**
	 * Builds one transform element of type "map" holding the source path, target path and a detail
	 * element with one node per row that has a source, then wraps it in a transforms root.
	 */
	private void buildTransforms()
	{
		int sourceCount = countSlashes(sourceXPath) - 1;
		int targetCount = countSlashes(targetXPath);
		IXml transmap = XmlUtil.create("transform");
		transmap.setAttribute("type", Constants.MAPPING_DETAIL_MAP);
		transmap.addChildWithText(Constants.MAPPING_SOURCE_PATH_ELEMENT, "/" + sourceXPath);
		transmap.addChildWithText(Constants.MAPPING_TARGET_PATH_ELEMENT, "/" + targetXPath);
		IXml detail = transmap.addChildElement(Constants.MAPPING_DETAIL_ELEMENT);
		IXml lastNode = null;
		for (Iterator iter = nodeMappings.getChildren().iterator(); iter.hasNext();)
		{
			IXml x = (IXml) iter.next();

			String source = x.getText(Constants.MAPPING_SOURCE_PATH_ELEMENT);
			String target = x.getText(Constants.MAPPING_TARGET_PATH_ELEMENT);
			// Boolean.valueOf is true only for the text "true" in any case; a missing or other
			// value gives false, and the attribute is then left off the node.
			boolean matchEmpty = Boolean.valueOf(x.getText(Constants.MAPPING_DETAIL_MATCHEMPTYTEXT)).booleanValue();
			boolean removeAttributes = Boolean.valueOf(x.getText(Constants.MAPPING_DETAIL_REMOVEATTRIBUTES)).booleanValue();
			String matchType = x.getText(Constants.MAPPING_DETAIL_MATCHTYPE);
			// A row with source and target maps name to dest; a row with only a source gets action
			// ignore instead of a dest. Both branches then set the same match options.
			if (source != null && !source.equals(""))
			{
				if (target != null && !target.equals(""))
				{
					lastNode = detail.addChildElement(Constants.MAPPING_DETAIL_NODE);
					lastNode.setAttribute(Constants.MAPPING_DETAIL_NAME, source);
					lastNode.setAttribute(Constants.MAPPING_DETAIL_DEST, target);
					if (matchEmpty)
						lastNode.setAttribute(Constants.MAPPING_DETAIL_MATCHEMPTYTEXT, "true");
					if (removeAttributes)
						lastNode.setAttribute(Constants.MAPPING_DETAIL_REMOVEATTRIBUTES, "true");
					// Match type parentGetChildText also copies the two element-to-match texts,
					// customMethod copies the method name, and any other value, including none, is
					// written as "default".
					if (Constants.MAPPING_DETAIL_PARENTGETCHILDTEXT.equals(matchType))
					{
						lastNode.setAttribute(Constants.MAPPING_DETAIL_MATCHTYPE, Constants.MAPPING_DETAIL_PARENTGETCHILDTEXT);
						lastNode.setAttribute(Constants.MAPPING_DETAIL_SOURCEELEMENTTOMATCH, x
								.getText(Constants.MAPPING_DETAIL_SOURCEELEMENTTOMATCH));
						lastNode.setAttribute(Constants.MAPPING_DETAIL_TARGETELEMENTTOMATCH, x
								.getText(Constants.MAPPING_DETAIL_TARGETELEMENTTOMATCH));
					}
					else if (Constants.MAPPING_DETAIL_CUSTOM_METHOD.equals(matchType))
					{
						lastNode.setAttribute(Constants.MAPPING_DETAIL_MATCHTYPE, Constants.MAPPING_DETAIL_CUSTOM_METHOD);
						lastNode.setAttribute(Constants.MAPPING_DETAIL_CUSTOM_METHOD, x
								.getText(Constants.MAPPING_DETAIL_CUSTOM_METHOD));
					}
					else
					{
						lastNode.setAttribute(Constants.MAPPING_DETAIL_MATCHTYPE, Constants.MAPPING_DETAIL_DEFAULT);
					}
				}
				else
				{
					lastNode = detail.addChildElement(Constants.MAPPING_DETAIL_NODE);
					lastNode.setAttribute(Constants.MAPPING_DETAIL_NAME, source);
					lastNode.setAttribute(Constants.MAPPING_DETAIL_ACTION, Constants.MAPPING_DETAIL_IGNORE);

					if (matchEmpty)
						lastNode.setAttribute(Constants.MAPPING_DETAIL_MATCHEMPTYTEXT, "true");
					if (removeAttributes)
						lastNode.setAttribute(Constants.MAPPING_DETAIL_REMOVEATTRIBUTES, "true");

					if (Constants.MAPPING_DETAIL_PARENTGETCHILDTEXT.equals(matchType))
					{
						lastNode.setAttribute(Constants.MAPPING_DETAIL_MATCHTYPE, Constants.MAPPING_DETAIL_PARENTGETCHILDTEXT);
						lastNode.setAttribute(Constants.MAPPING_DETAIL_SOURCEELEMENTTOMATCH, x
								.getText(Constants.MAPPING_DETAIL_SOURCEELEMENTTOMATCH));
						lastNode.setAttribute(Constants.MAPPING_DETAIL_TARGETELEMENTTOMATCH, x
								.getText(Constants.MAPPING_DETAIL_TARGETELEMENTTOMATCH));
					}
					else if (Constants.MAPPING_DETAIL_CUSTOM_METHOD.equals(matchType))
					{
						lastNode.setAttribute(Constants.MAPPING_DETAIL_MATCHTYPE, Constants.MAPPING_DETAIL_CUSTOM_METHOD);
						lastNode.setAttribute(Constants.MAPPING_DETAIL_CUSTOM_METHOD, x
								.getText(Constants.MAPPING_DETAIL_CUSTOM_METHOD));
					}
					else
					{
						lastNode.setAttribute(Constants.MAPPING_DETAIL_MATCHTYPE, Constants.MAPPING_DETAIL_DEFAULT);
					}
				}
			}
			else
			{
				// Rows without a source produce no node; a target alone is reported as an error, a
				// fully empty row only as a warning.
				if (target != null && !target.equals(""))
				{
					String msg = Messages.getString("TransformCopyBuilder.2");
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, target));
				}
				else
				{
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("TransformCopyBuilder.0"));
				}
			}
		}
		// The root is built only after the loop, so transforms holds exactly one child, the map
		// element.
		transforms = XmlUtil.create("transforms");
		transforms.addChildElement(transmap);

		// Leaf mappings go only under the last node element added, e.g. with node rows A then B
		// they land under B; with no node element none are built.
		if (doChildMappings && lastNode != null) buildChildTransforms(lastNode);

	}

	/**
	 * Adds one child element per leaf row that has a source and warns on repeated source or target
	 * names; the two maps serve as sets of names already seen.
	 */
	private void buildChildTransforms(IXml node)
	{
		HashMap sourceNamesUsed = new HashMap();
		HashMap targetNamesUsed = new HashMap();
		for (Iterator iter = childMappings.getChildren().iterator(); iter.hasNext();)
		{
			IXml x = (IXml) iter.next();
			String source = x.getText(Constants.MAPPING_SOURCE_PATH_ELEMENT);
			String target = x.getText(Constants.MAPPING_TARGET_PATH_ELEMENT);
			String customcopy = x.getText("customCopyMethod");
			String mergeDups = x.getText("mergeDups");

			IXml n = null;

			if (source != null && !source.equals(""))
			{
				// With a target the child maps source to it; without one it is copied under the
				// source name when copyNonMatchingChildNodes is true, or else marked ignore.
				if (target != null && !target.equals(""))
				{
					n = node.addChildElement("child");
					n.setAttribute(Constants.MAPPING_DETAIL_NAME, source);
					n.setAttribute(Constants.MAPPING_DETAIL_DEST, target);
				}
				else
				{
					n = node.addChildElement("child");
					n.setAttribute(Constants.MAPPING_DETAIL_NAME, source);
					if (copyNonMatchingChildNodes)
					{
						n.setAttribute(Constants.MAPPING_DETAIL_DEST, source);
					}
					else
					{
						n.setAttribute(Constants.MAPPING_DETAIL_ACTION, Constants.MAPPING_DETAIL_IGNORE);
					}
				}
			}

			// customCopyMethod is copied when non-empty, and mergeDups only when its text is
			// exactly "true", case included.
			if (n != null && customcopy != null && !customcopy.equals("")) n.setAttribute("customCopyMethod", customcopy);
			if (n != null && "true".equals(mergeDups)) n.setAttribute("mergeDups", mergeDups);

			// Each repeat warns once, so a source "id" used in three rows gives two warnings.
			// Targets are checked even on rows whose empty source made no child element.
			if (source != null && !source.equals(""))
			{
				if (sourceNamesUsed.containsKey(source))
				{
					String msg = Messages.getString("TransformCopyBuilder.3");
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(msg, source));
				}
				sourceNamesUsed.put(source, source);
			}

			if (target != null && !target.equals(""))
			{
				if (targetNamesUsed.containsKey(target))
				{
					String msg = Messages.getString("TransformCopyBuilder.4");
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(msg, target));
				}
				targetNamesUsed.put(target, target);
			}

		}
	}

	/**
	 * Holds two groups of names: builder input keys read through BuilderInputs, and the element,
	 * attribute and value names of the transform XML that TransformCopyDataHelper hands to Merger.
	 */
	public interface Constants
	{
		public static final String Name = "Name";

		public static final String TargetVariable = "TargetVariable";
		public static final String ClearTargetVarFirst = "ClearTargetVarFirst";
		public static final String SourceVariable = "SourceVariable";
		public static final String SourceXPath = "SourceXPath";
		public static final String TargetXPath = "TargetXPath";
		public static final String NodeMapping = "NodeMapping";
		public static final String KeepNodes = "KeepNodes";

		public static final String ShowHideAttributeMappings = "ShowHideAttributeMappings";
		public static final String AttributeMapping = "AttributeMapping";

		public static final String ShowHideParentNodeMappings = "ShowHideParentNodeMappings";
		public static final String LeafNodeMapping = "LeafNodeMapping";
		public static final String ShowChildNodeMapping = "ShowChildNodeMapping";
		public static final String CopyNonMatchingChildNodes = "CopyNonMatchingSourceNodes";
		public static final String ClearAllChildMappings = "ClearAllChildMappings";

		// Transform Map XML Fragment Constants //

		public static final String MAPPING_DETAIL_DEST = "dest";
		public static final String MAPPING_DETAIL_MATCHEMPTYTEXT = "matchEmpty";
		public static final String MAPPING_DETAIL_REMOVEATTRIBUTES = "removeAttributes";
		public static final String MAPPING_DETAIL_ACTION = "action";
		public static final String MAPPING_DETAIL_MATCHTYPE = "matchType";
		public static final String MAPPING_DETAIL_PARENTGETCHILDTEXT = "parentGetChildText";
		public static final String MAPPING_DETAIL_SOURCEELEMENTTOMATCH = "sourceElementToMatch";
		public static final String MAPPING_DETAIL_TARGETELEMENTTOMATCH = "targetElementToMatch";
		public static final String MAPPING_DETAIL_CUSTOM_METHOD = "customMethod";
		public static final String MAPPING_DETAIL_NAME = "name";

		public static final String MAPPING_DETAIL_ELEMENT = "detail";
		public static final String MAPPING_SOURCE_PATH_ELEMENT = "source";
		public static final String MAPPING_TARGET_PATH_ELEMENT = "target";

		public static final String MAPPING_DETAIL_NODE = "node";
		public static final String MAPPING_DETAIL_MAP = "map";

		public static final String MAPPING_DETAIL_IGNORE = "ignore";
		public static final String MAPPING_DETAIL_DEFAULT = "default";
	}

}
