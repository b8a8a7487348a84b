package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * An API wrapper for a Page Tab instance.  This builder provides an interface to the 
 * functionality of the Page Tabs builder, which enables simple tabbed interfaces on
 * Web pages.
 */
public class PageTabs extends BaseBuilderAPI {
	/***************** Builder Name  */
	public String getName() { return builderInputs.getString("Name", null); }
	public void setName(String value) { setStringInput("Name", value); }
	
	/***************** Pages to Tab  */
	public IXml getPages_For_Tabs() { return builderInputs.getXml("Pages_For_Tabs", null); }
	/**
	 * Pages_For_Tabs is XML. Each entry carries the Page and TabText attributes named by
	 * PFTVAL_Page and PFTVAL_TabText. The getter's default is null.
	 */
	public void setPages_For_Tabs(IXml value) { setXmlInput("Pages_For_Tabs", value); }
	
	/***************** Area to Wrap with Tabs  */
	public String getArea_To_Wrap() { return builderInputs.getString("Area_To_Wrap", null); }
	/**
	 * Area_To_Wrap takes the text values "page" or "section", given by the ATWVAL_ constants. It
	 * reads as null when unset.
	 */
	public void setArea_To_Wrap(String value) { setStringInput("Area_To_Wrap", value); }
	
	/***************** Tag to Wrap with Tabs  */
	public String getTag_To_Wrap() { return builderInputs.getString("Tag_To_Wrap", null); }
	/**
	 * Tag_To_Wrap is free text with no listed values.
	 */
	public void setTag_To_Wrap(String value) { setStringInput("Tag_To_Wrap", value); }
	
	/***************** Action Events in Tabs  */
	public String getAction_Type() { return builderInputs.getString("Action_Type", null); }
	/**
	 * Action_Type takes "Link" or "form". Copy these from the ATVAL_ constants exactly: one is
	 * capitalised and the other is not.
	 */
	public void setAction_Type(String value) { setStringInput("Action_Type", value); }
	
	/***************** Name of Form Wrapped in Tabs  */
	public String getForm_Name() { return builderInputs.getString("Form_Name", null); }
	public void setForm_Name(String value) { setStringInput("Form_Name", value); }
	
	/***************** Width of Tabbed Area  */
	public String getArea_Width() { return builderInputs.getString("Area_Width", null); }
	/**
	 * Width and height are Strings, not numbers. The accessors take and return text as given, such
	 * as "100%" or "400", with no parsing or range check here.
	 */
	public void setArea_Width(String value) { setStringInput("Area_Width", value); }
	
	/***************** Height of Tabbed Area  */
	public String getArea_Height() { return builderInputs.getString("Area_Height", null); }
	public void setArea_Height(String value) { setStringInput("Area_Height", value); }
	
	/***************** Layout Page to Apply to Tabbed Page(s)  */
	public String getLayout_Page() { return builderInputs.getString("Layout_Page", null); }
	public void setLayout_Page(String value) { setStringInput("Layout_Page", value); }
	
	/***************** Tab HTML Code  */
	public String getTab_Html() { return builderInputs.getString("Tab_Html", null); }
	/**
	 * Tab_Html is stored as raw text; the getter's default is null.
	 */
	public void setTab_Html(String value) { setStringInput("Tab_Html", value); }
	
	/***************** Style Sheet File Name  */
	public String getStyle_Sheet_File_Name() { return builderInputs.getString("Style_Sheet_File_Name", null); }
	public void setStyle_Sheet_File_Name(String value) { setStringInput("Style_Sheet_File_Name", value); }
	
	/***************** Tab Background Class  */
	public String getTab_Bckg_Class() { return builderInputs.getString("Tab_Bckg_Class", null); }
	/**
	 * Tab_Bckg_Class through Content_Area_Class are independent string inputs. Leaving one unset
	 * makes it read as null and does not affect the others.
	 */
	public void setTab_Bckg_Class(String value) { setStringInput("Tab_Bckg_Class", value); }
	
	/***************** Selected Tab Class  */
	public String getTab_Selected_Class() { return builderInputs.getString("Tab_Selected_Class", null); }
	public void setTab_Selected_Class(String value) { setStringInput("Tab_Selected_Class", value); }
	
	/***************** Tab Text Class  */
	public String getTab_Text_Class() { return builderInputs.getString("Tab_Text_Class", null); }
	public void setTab_Text_Class(String value) { setStringInput("Tab_Text_Class", value); }
	
	/***************** Selected Tab Text Class  */
	public String getSelected_Text_Class() { return builderInputs.getString("Selected_Text_Class", null); }
	public void setSelected_Text_Class(String value) { setStringInput("Selected_Text_Class", value); }
	
	/***************** Tab Spacer Class  */
	public String getTab_Spacer_Class() { return builderInputs.getString("Tab_Spacer_Class", null); }
	public void setTab_Spacer_Class(String value) { setStringInput("Tab_Spacer_Class", value); }
	
	/***************** Content Area Class  */
	public String getContent_Area_Class() { return builderInputs.getString("Content_Area_Class", null); }
	public void setContent_Area_Class(String value) { setStringInput("Content_Area_Class", value); }
	
	/***************** Associated Pages  */
	public String getAssociated_Pages() { return builderInputs.getString("Associated_Pages", null); }
	/**
	 * Associated_Pages is read and written as a String. The APVAL_ constants below repeat the Page
	 * and TabText attribute names used by Pages_For_Tabs.
	 */
	public void setAssociated_Pages(String value) { setStringInput("Associated_Pages", value); }
	
	public PageTabs(BuilderCall parent, GenContext gc) { 
		// Unlike the other wrappers, this ID has no "Builder" suffix. It must still equal
		// BuilderDefId exactly.
		super(parent, gc, "com.valvatia.builders.webapp.PageTabs"); 
		// No required inputs are declared.
		setRequiredInputNames(new String[0]); // none
	}
	
	/**
	 * Key constants. Each must match the literal used by the accessors above. The attribute names
	 * under Pages_For_Tabs and Associated_Pages are identical strings.
	 */
	static public interface BuilderStaticValues {
		static public final String BuilderDefId = "com.valvatia.builders.webapp.PageTabs";
		
		/***************** Builder Name  */
		static public final String Name = "Name";
		
		/***************** Pages to Tab  */
		static public final String Pages_For_Tabs = "Pages_For_Tabs";
		
		// Possible substructure attributes
		static public final String PFTVAL_Page = "Page";
		static public final String PFTVAL_TabText = "TabText";
		
		/***************** Area to Wrap with Tabs  */
		static public final String Area_To_Wrap = "Area_To_Wrap";
		
		// Possible values for Area_To_Wrap
		static public final String ATWVAL_page = "page";
		static public final String ATWVAL_section = "section";
		
		/***************** Tag to Wrap with Tabs  */
		static public final String Tag_To_Wrap = "Tag_To_Wrap";
		
		/***************** Action Events in Tabs  */
		static public final String Action_Type = "Action_Type";
		
		// Possible values for Action_Type
		static public final String ATVAL_Link = "Link";
		static public final String ATVAL_form = "form";
		
		/***************** Name of Form Wrapped in Tabs  */
		static public final String Form_Name = "Form_Name";
		
		/***************** Width of Tabbed Area  */
		static public final String Area_Width = "Area_Width";
		
		/***************** Height of Tabbed Area  */
		static public final String Area_Height = "Area_Height";
		
		/***************** Layout Page to Apply to Tabbed Page(s)  */
		static public final String Layout_Page = "Layout_Page";
		
		/***************** Tab HTML Code  */
		static public final String Tab_Html = "Tab_Html";
		
		/***************** Style Sheet File Name  */
		static public final String Style_Sheet_File_Name = "Style_Sheet_File_Name";
		
		/***************** Tab Background Class  */
		static public final String Tab_Bckg_Class = "Tab_Bckg_Class";
		
		/***************** Selected Tab Class  */
		static public final String Tab_Selected_Class = "Tab_Selected_Class";
		
		/***************** Tab Text Class  */
		static public final String Tab_Text_Class = "Tab_Text_Class";
		
		/***************** Selected Tab Text Class  */
		static public final String Selected_Text_Class = "Selected_Text_Class";
		
		/***************** Tab Spacer Class  */
		static public final String Tab_Spacer_Class = "Tab_Spacer_Class";
		
		/***************** Content Area Class  */
		static public final String Content_Area_Class = "Content_Area_Class";
		
		/***************** Associated Pages  */
		static public final String Associated_Pages = "Associated_Pages";
		
		// Possible substructure attributes
		static public final String APVAL_Page = "Page";
		static public final String APVAL_TabText = "TabText";
	}
}
