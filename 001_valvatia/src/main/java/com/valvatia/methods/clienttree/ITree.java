/*
 * Contract of the client tree: callers supply source data and a style node, then getClientSideXML
 * builds the client-readable tree. Node handlers read back its image, data-path and selection
 * settings.
 */
package com.valvatia.methods.clienttree;

import com.valvatia.services.base.TaggedData;

public interface ITree {

	public void setTreeData(TaggedData treeData);
	public void setTreeStyle(TaggedData styleData);
	public TaggedData getClientSideXML();
	public TaggedData getClientSideXML(TaggedData treeData, TaggedData styleData);

	public INodeHandler getNodeHandler(String tagName);

	public void addImage(String key, String src);
	public void setOpenImage(String imageKey);
	public void setCloseImage(String imageKey);
	public void setImageImage(String imageKey);

	public void setDataStyle(String dataStyle);
	public void setDisplayStyle(String displayStyle);
	public void setDataSuffix(String dataSuffix);
	public void setDataPrefix(String dataPrefix);

	/**
	 * Selection flag, reset before each build; once set, later nodes stay unselected while the
	 * selected value holds one entry.
	 */
	public boolean foundFirst();
	public void setFound(boolean found);
	
	public String getSelectedValue();

	public String getOpenImage();
	public String getCloseImage();
	public String getImageImage();

	public String getDataStyle();
	public String getDisplayStyle();
	public String getDataSuffix();
	public String getDataPrefix();

	public TaggedData getTreeData();
	public TaggedData getTreeStyle();
}
