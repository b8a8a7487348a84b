package com.valvatia.util.treeview;

/**
 * The state that every tree node keeps: id, display name, the data it wraps, its children and
 * whether it is selected or expanded. Subclasses fill id, name, data and children.
 */
public abstract class BaseNode implements Node {

	protected String id;
	protected String name;
	protected Object data;
	protected Node[] children;
	protected boolean selected;
	protected boolean expanded;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean hasChildren() {
		return children != null && children.length > 0;
	}

	public Node[] getChildren() {
		return children;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
