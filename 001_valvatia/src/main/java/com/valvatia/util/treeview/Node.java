package com.valvatia.util.treeview;

/**
 * A tree node that keeps track of all state for that node.
 * The state data is used to build a tree view UI. The state
 * includes things like if the node is expanded or collapsed, 
 * if it has children, and whether it is selected.
 */

public interface Node {
  /**
   * The id identifies the node within its tree. FileNode uses the canonical path and XmlNode uses
   * the element's path.
   */
  public void setId(String id);
  public String getId();
  public void setName(String name);
  public String getName();
  public void setSelected(boolean selected);
  public boolean isSelected();
  public void setExpanded(boolean expanded);
  public boolean isExpanded();
  public boolean hasChildren();
  /**
   * Children are built when the node is constructed, so this returns the array filled at that
   * time.
   */
  public Node[] getChildren();
  public void setData(Object data);
  public Object getData();
}
