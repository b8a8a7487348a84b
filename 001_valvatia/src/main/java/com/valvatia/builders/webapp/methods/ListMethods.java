/*
 * Renders a two-list picker as one HTML fragment. The setters store the configuration in fields,
 * and buildList then emits three parts: a script tag that loads the client list script, a table
 * with a source SELECT, a target SELECT and four move buttons, and an inline call to list_initList
 * with the configured name. The source select is named "_BS_FromList_" plus name and the target
 * select takes the bare name. The button handlers pass these same names to the client functions,
 * so the setters must run before buildList. Orientation "vertical" stacks the parts in rows; any
 * other value lays them side by side.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.methods.CollectionUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;

import java.util.Collections;
import java.util.Iterator;

/**
 * This class manages the creation of a list box with the ability to move
 * values from one selection to another similar to a combo box, except there can be
 * more than one value in either select option box.
 * <br>
 * Given a collection of data, the attributes will fill the list accordingly.
 * <table border=1>
 * <tr><th>Property Name</th>
 * <th>Description</th></tr>
 * <tr><td>name</td>
 * <td>Unique name for each list (must be unique within a single webpage)</td></tr>
 * <tr><td>source_Title</td>
 * <td>Displays text above source list</td></tr>
 * <tr><td>source_Options</td>
 * <td>Adds all options to source list</td></tr>
 * <tr><td>source_TextKey</td>
 * <td>Determines the element that contains the option text</td></tr>
 * <tr><td>source_ValueKey</td>
 * <td>Determines the element that contains the option VALUE attribute</td></tr>
 * <tr><td>target_Title</td>
 * <td>Displays text above target list</td></tr>
 * <tr><td>target_Options</td>
 * <td>Adds all options to target list</td></tr>
 * <tr><td>target_textKey</td>
 * <td>Determines the element that contains the option text</td></tr>
 * <tr><td>target_valueKey</td>
 * <td>Determines the element that contains the option VALUE attribute</td></tr>
 * <tr><td>orientation</td>
 * <td>Can be either vertical or horizontal. The default orientation is horizontal</td></tr>
 * </table>
 * 
 */
public class ListMethods {
	/**
	 * The name is used in four ways: as the target select's name, as the suffix of the source
	 * select's name, inside every onclick handler, and inside the init script. It is inserted into
	 * each of these as written.
	 */
	private String name = "";
	private String sourceTitle = "";
	/**
	 * May be any object; getList turns it into an iterator through CollectionUtil, and a
	 * RuntimeException there produces an empty select instead of an error.
	 */
	private Object sourceOptions = null;
	private String sourceTextKey = "";
	private String sourceValueKey = "";
	private String targetTitle = "";
	private Object targetOptions = null;
	private String targetTextKey = "";
	private String targetValueKey = "";
	/**
	 * Only the exact string "vertical" selects the stacked layout; the empty default, null or any
	 * other value gives the horizontal one.
	 */
	private String orientation = "";

	public void setName(String name) {
		this.name = name;
	}
	public void setSourceTitle(String title) {
		this.sourceTitle = title;
	}
	public void setSourceOptions(Object options) {
		this.sourceOptions = options;
	}
	public void setSourceTextKey(String textKey) {
		this.sourceTextKey = textKey;
	}
	public void setSourceValueKey(String valueKey) {
		this.sourceValueKey = valueKey;
	}
	public void setTargetTitle(String title) {
		this.targetTitle = title;
	}
	public void setTargetOptions(Object options) {
		this.targetOptions = options;
	}
	public void setTargetTextKey(String textKey) {
		this.targetTextKey = textKey;
	}
	public void setTargetValueKey(String valueKey) {
		this.targetValueKey = valueKey;
	}
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	/**
	 * The order of the three parts matters: the external script comes first so list_initList is
	 * defined, and the init call comes last so the selects it refers to already exist in the page.
	 */
	public String buildList(WebAppAccess webAppAccess) {
		String jsURL = webAppAccess.getURLMapper().getStaticContentURL(
				"/factory/clientjavascript/list/list.js", null);
		IXml script = XmlUtil.create("SCRIPT");
		script.setAttribute("src", jsURL);
		script.setAttribute("type", "text/javascript");
		script.setText(" ");
		
		IXml list = null;
		// The null check comes before equals, so a null orientation falls through to the
		// horizontal layout instead of throwing.
		if ( orientation != null && orientation.equals("vertical") ) 
			list = buildVerticalList();
		else
			list = buildHorizontalList();
		
		IXml init = XmlUtil.create("SCRIPT");
		init.setAttribute("type", "text/javascript");
		// With name "roles" this produces the script text list_initList('roles');
		init.setText("list_initList('"+name+"');");
		
		return
		script.toString() +
		list.toString() +
		init.toString();
	}


	/**
	 * Builds five rows: source title, source list, the four buttons side by side, target title and
	 * target list. The title and list cells span four columns to line up with the four button
	 * cells.
	 */
	private IXml buildVerticalList() {
		IXml table = XmlUtil.create("TABLE");
		table.setAttribute("CELLPADDING", "3");
		table.setAttribute("CELLSPACING", "0");
		table.setAttribute("BORDER", "0");

		/* title */
		IXml row = XmlUtil.create("TR");
		row.addChildElement(buildSourceTitle(true));
		table.addChildElement(row);
		
		/* from list */
		row = XmlUtil.create("TR");
		IXml cellSourceList = getList("_BS_FromList_"+name, sourceOptions, sourceTextKey, sourceValueKey, true);
		row.addChildElement(cellSourceList);
		table.addChildElement(row);
		
		/* buttons */
		row = XmlUtil.create("TR");
		// Add and Add all pass the source name and then the target name; Remove and Remove all
		// pass only the target name. With name "roles", Add gets
		// list_doSelect(_BS_FromList_roles,roles).
		row.addChildElement(getButton("Add", "list_doSelect(" + "_BS_FromList_"+name+","+name+")"));
		row.addChildElement(getButton("Remove", "list_doDeselect(" + name+")"));
		row.addChildElement(getButton("Add all", "list_doSelectAll(" + "_BS_FromList_"+name+","+name+")"));
		row.addChildElement(getButton("Remove all", "list_doDeselectAll(" + name+")"));
		table.addChildElement(row);
		
		/* title */
		row = XmlUtil.create("TR");
		row.addChildElement(buildTargetTitle(true));
		table.addChildElement(row);
		
		/* target list */
		row = XmlUtil.create("TR");
		IXml cellTargetList = getList(name, targetOptions, targetTextKey, targetValueKey, true);
		row.addChildElement(cellTargetList);
		table.addChildElement(row);
		
		return table;
	}

	/**
	 * Builds a THEAD row holding both titles, then one body row of three cells: the source list, a
	 * nested one-column table of four stacked buttons, and the target list.
	 */
	private IXml buildHorizontalList() {
		IXml table = XmlUtil.create("TABLE");
		table.setAttribute("CELLPADDING", "3");
		table.setAttribute("CELLSPACING", "0");
		table.setAttribute("BORDER", "0");

		/* title */
		IXml outerRow = XmlUtil.create("TR");
		outerRow.addChildElement(buildSourceTitle(false));
		outerRow.addChildElement(buildTargetTitle(false));
		IXml head = XmlUtil.create("THEAD");
		head.addChildElement(outerRow);
		table.addChildElement(head);

		/* from list */
		outerRow = XmlUtil.create("TR");
		IXml cellSourceList = getList("_BS_FromList_"+name, sourceOptions, sourceTextKey, sourceValueKey, false);
		outerRow.addChildElement(cellSourceList);
		
		/* buttons */
		IXml tableButton = XmlUtil.create("TABLE");
		tableButton.setAttribute("CELLPADDING", "3");
		tableButton.setAttribute("CELLSPACING", "0");
		tableButton.setAttribute("BORDER", "0");
		// columnCount and rowCount are plain attributes that record the nested table's shape: one
		// column and the four button rows added below.
		tableButton.setAttribute("columnCount", "1");
		tableButton.setAttribute("rowCount", "4");
		
		IXml row = XmlUtil.create("TR");
		row.addChildElement(getButton("Add", "list_doSelect(" + "_BS_FromList_"+name+","+name+")"));
		tableButton.addChildElement(row);	
		
		row = XmlUtil.create("TR");
		row.addChildElement(getButton("Remove", "list_doDeselect(" + name+")"));
		tableButton.addChildElement(row);
		
		row = XmlUtil.create("TR");
		row.addChildElement(getButton("Add all", "list_doSelectAll(" + "_BS_FromList_"+name+","+name+")"));
		tableButton.addChildElement(row);
		
		row = XmlUtil.create("TR");
		row.addChildElement(getButton("Remove all", "list_doDeselectAll(" + name+")"));
		tableButton.addChildElement(row);
		
		IXml cellButtons = XmlUtil.create("TD");
		cellButtons.setAttribute("align", "center");
		cellButtons.addChildElement(tableButton);
		
		outerRow.addChildElement(cellButtons);
		
		/* target list */
		IXml cellTargetList = getList(name, targetOptions, targetTextKey, targetValueKey, false);
		outerRow.addChildElement(cellTargetList);
		
		table.addChildElement(outerRow);

		return table;
	}

	/**
	 * A vertical title spans the four button cells (colspan 4); a horizontal title uses colspan 2.
	 */
	private IXml buildSourceTitle(boolean bVertical) {
		IXml cellSourceTitle = XmlUtil.create("TD");
		cellSourceTitle.setAttribute("colspan", bVertical ? "4" : "2");
		cellSourceTitle.setText(sourceTitle);

		return cellSourceTitle;
	}

	private IXml buildTargetTitle(boolean bVertical) {
		IXml cellTargetTitle = XmlUtil.create("TD");
		cellTargetTitle.setAttribute("colspan", bVertical ? "4" : "2");
		cellTargetTitle.setText(targetTitle);

		return cellTargetTitle;
	}

	/**
	 * Builds a centred TD holding a multi-select SELECT with eight visible rows and one OPTION per
	 * element of options. For an IXml element, the value and text come from the child elements
	 * named valueKey and textKey, and each falls back to "" when that child is not found. For any
	 * other object, both come from toString, so the Strings "a" and "b" give OPTION value="a" with
	 * text a, then value="b" with text b.
	 */
	private IXml getList(String listName, Object options, String textKey, String valueKey, boolean bVertical) {
		IXml cell = XmlUtil.create("TD");
		cell.setAttribute("align", "center");
		if (bVertical) {
			cell.setAttribute("colspan", "4");
		}

		IXml select = XmlUtil.create("SELECT");
		select.setAttribute("multiple", "true");
		select.setAttribute("name", listName);
		select.setAttribute("size", "8");
		select.setAttribute("width", "150");
		
		Iterator iterator;
		try {
			iterator = CollectionUtil.getIterator(options);
		} catch (RuntimeException e) {
			iterator = Collections.EMPTY_SET.iterator();  // empty iterator
		}
    	while (iterator.hasNext()) {
    		String value = "";
    		String text = "";
        	Object node = iterator.next();
			if (node instanceof IXml) {
	    		IXml xmlNode = (IXml) node;
	    		xmlNode = xmlNode.findElement(valueKey);
	    		if (xmlNode != null)
	    			value = xmlNode.getText();
	    		
				// Resets to the original element because xmlNode was reassigned to the value
				// child; searching for textKey from that child would look in the wrong subtree.
				xmlNode = (IXml) node;
				xmlNode = xmlNode.findElement(textKey);
				if (xmlNode != null)
					text = xmlNode.getText();
			} else {
				// A null element reaches this branch, because null is not an instance of IXml, and
				// then throws NullPointerException from toString.
				value = node.toString();
				text = node.toString();
			}
			IXml option = XmlUtil.create("OPTION");
			option.setAttribute("value", value);
			option.setText(text);
			select.addChildElement(option);
		}

		cell.addChildElement(select);
		return cell;
	}
	/**
	 * Wraps one button in a centred TD. The handler string goes into onclick verbatim, and the
	 * width style is fixed at 90 for every button.
	 */
	private IXml getButton(String label, String handler) {
		IXml cell = XmlUtil.create("TD");
		cell.setAttribute("align", "center");
		IXml input = XmlUtil.create("INPUT");
		input.setAttribute("type", "button");
		input.setAttribute("align", "center");
		input.setAttribute("style", "width:90");
		input.setAttribute("value", label);
		input.setAttribute("onclick", handler);
		cell.addChildElement(input);
		
		return cell;
	}
}
