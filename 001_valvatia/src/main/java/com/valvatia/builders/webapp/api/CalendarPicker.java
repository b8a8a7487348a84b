package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed wrapper for the CalendarPickerBuilder call. Each get/set pair reads or writes one named
 * entry in builderInputs. Unlike some wrappers here, such as CheckBoxGroup, it also implements
 * PageElementBuilderAPI.
 */
public class CalendarPicker extends BaseBuilderAPI implements PageElementBuilderAPI 
{ 
  /**
   * parent and gc go straight to BaseBuilderAPI. This class keeps no fields of its own, so all of
   * its state lives in builderInputs.
   */
  public CalendarPicker( BuilderCall parent, GenContext gc )
  {
    // The builder ID is written here and again as BuilderStaticValues.BuilderDefId. The two
    // literals must stay identical, or the constant will name a different builder from the one
    // this wrapper configures.
    super( parent, gc, "com.valvatia.builders.webapp.CalendarPickerBuilder" );
    // The empty array means no input is required, so callers must handle unset inputs. Unset
    // String and Object getters return null, and getSingleClick returns false.
    setRequiredInputNames( new String[] {  } );
  }
  // get accessors for the Name builder input
  public String getName() 
  { return builderInputs.getString( BuilderStaticValues.Name, null ); }
  // standard set accessor for the Name builder input
  public void setName( String inputStringName )
  { setStringInput( BuilderStaticValues.Name, inputStringName ); }

  // get accessors for the PageLocation builder input
  public Object getPageLocation() 
  { return builderInputs.getObject( BuilderStaticValues.PageLocation, null ); }
  // standard set accessor for the PageLocation builder input
  public void setPageLocation( Object inputObject )
  { setObjectInput( BuilderStaticValues.PageLocation, inputObject ); }

  // get accessors for the ButtonType builder input
  public String getButtonType() 
  { return builderInputs.getString( BuilderStaticValues.ButtonType, null ); }
  // standard set accessor for the ButtonType builder input
  public void setButtonType( String inputStringButtonType )
  { setStringInput( BuilderStaticValues.ButtonType, inputStringButtonType ); }

  // get accessors for the Label builder input
  public String getLabel() 
  { return builderInputs.getString( BuilderStaticValues.Label, null ); }
  // standard set accessor for the Label builder input
  public void setLabel( String inputStringLabel )
  { setStringInput( BuilderStaticValues.Label, inputStringLabel ); }

  // get accessors for the ButtonImage builder input
  public String getButtonImage() 
  { return builderInputs.getString( BuilderStaticValues.ButtonImage, null ); }
  // standard set accessor for the ButtonImage builder input
  public void setButtonImage( String inputStringButtonImage )
  { setStringInput( BuilderStaticValues.ButtonImage, inputStringButtonImage ); }

  // get accessors for the ButtonHoverImage builder input
  public String getButtonHoverImage() 
  { return builderInputs.getString( BuilderStaticValues.ButtonHoverImage, null ); }
  // standard set accessor for the ButtonHoverImage builder input
  public void setButtonHoverImage( String inputStringButtonHoverImage )
  { setStringInput( BuilderStaticValues.ButtonHoverImage, inputStringButtonHoverImage ); }

  // get accessors for the ButtonPressedImage builder input
  public String getButtonPressedImage() 
  { return builderInputs.getString( BuilderStaticValues.ButtonPressedImage, null ); }
  // standard set accessor for the ButtonPressedImage builder input
  public void setButtonPressedImage( String inputStringButtonPressedImage )
  { setStringInput( BuilderStaticValues.ButtonPressedImage, inputStringButtonPressedImage ); }

  // get accessors for the ImageAlignment builder input
  public String getImageAlignment() 
  { return builderInputs.getString( BuilderStaticValues.ImageAlignment, null ); }
  // standard set accessor for the ImageAlignment builder input
  public void setImageAlignment( String inputStringImageAlignment )
  { setStringInput( BuilderStaticValues.ImageAlignment, inputStringImageAlignment ); }

  // get accessors for the ButtonStyleClass builder input
  public String getButtonStyleClass() 
  { return builderInputs.getString( BuilderStaticValues.ButtonStyleClass, null ); }
  // standard set accessor for the ButtonStyleClass builder input
  public void setButtonStyleClass( String inputStringButtonStyleClass )
  { setStringInput( BuilderStaticValues.ButtonStyleClass, inputStringButtonStyleClass ); }

  // get accessors for the Format builder input
  public String getFormat() 
  { return builderInputs.getString( BuilderStaticValues.Format, null ); }
  // standard set accessor for the Format builder input
  public void setFormat( String inputStringFormat )
  { setStringInput( BuilderStaticValues.Format, inputStringFormat ); }

  // get accessors for the Theme builder input
  public String getTheme() 
  { return builderInputs.getString( BuilderStaticValues.Theme, null ); }
  // standard set accessor for the Theme builder input
  public void setTheme( String inputStringTheme )
  { setStringInput( BuilderStaticValues.Theme, inputStringTheme ); }

  // get accessors for the SingleClick builder input
  public boolean getSingleClick() 
  { return builderInputs.getBoolean( BuilderStaticValues.SingleClick, false ); }
  // standard set accessor for the SingleClick builder input
  public void setSingleClick( boolean inputBooleanSingleClick )
  { setBooleanInput( BuilderStaticValues.SingleClick, inputBooleanSingleClick ); }

  // get accessors for the Size builder input
  public String getSize() 
  { return builderInputs.getString( BuilderStaticValues.Size, null ); }
  // standard set accessor for the Size builder input
  public void setSize( String inputStringSize )
  { setStringInput( BuilderStaticValues.Size, inputStringSize ); }

  // get accessors for the Maxlength builder input
  public String getMaxlength() 
  { return builderInputs.getString( BuilderStaticValues.Maxlength, null ); }
  // standard set accessor for the Maxlength builder input
  public void setMaxlength( String inputStringMaxlength )
  { setStringInput( BuilderStaticValues.Maxlength, inputStringMaxlength ); }

  // get accessors for the HtmlAttributes builder input
  public String getHtmlAttributes() 
  { return builderInputs.getString( BuilderStaticValues.HtmlAttributes, null ); }
  // standard set accessor for the HtmlAttributes builder input
  public void setHtmlAttributes( String inputStringHtmlAttributes )
  { setStringInput( BuilderStaticValues.HtmlAttributes, inputStringHtmlAttributes ); }

  // get accessors for the LocalizedResource builder input
  public String getLocalizedResource() 
  { return builderInputs.getString( BuilderStaticValues.LocalizedResource, null ); }
  // standard set accessor for the LocalizedResource builder input
  public void setLocalizedResource( String inputStringLocalizedResource )
  { setStringInput( BuilderStaticValues.LocalizedResource, inputStringLocalizedResource ); }

  // get accessors for the Value builder input
  public String getValue() 
  { return builderInputs.getString( BuilderStaticValues.Value, null ); }
  // standard set accessor for the Value builder input
  public void setValue( String inputStringValue )
  { setStringInput( BuilderStaticValues.Value, inputStringValue ); }

  // get accessors for the CalendarStyleSheet builder input
  public String getCalendarStyleSheet() 
  { return builderInputs.getString( BuilderStaticValues.CalendarStyleSheet, null ); }
  // standard set accessor for the CalendarStyleSheet builder input
  public void setCalendarStyleSheet( String inputStringCalendarStyleSheet )
  { setStringInput( BuilderStaticValues.CalendarStyleSheet, inputStringCalendarStyleSheet ); }

  // get accessors for the DefaultLanguage builder input
  public String getDefaultLanguage() 
  { return builderInputs.getString( BuilderStaticValues.DefaultLanguage, null ); }
  // standard set accessor for the DefaultLanguage builder input
  public void setDefaultLanguage( String inputStringDefaultLanguage )
  { setStringInput( BuilderStaticValues.DefaultLanguage, inputStringDefaultLanguage ); }

  // get accessors for the HorizontalOrientation builder input
  public String getHorizontalOrientation() 
  { return builderInputs.getString( BuilderStaticValues.HorizontalOrientation, null ); }
  // standard set accessor for the HorizontalOrientation builder input
  public void setHorizontalOrientation( String inputStringHorizontalOrientation )
  { setStringInput( BuilderStaticValues.HorizontalOrientation, inputStringHorizontalOrientation ); }

  /**
   * Input names used as keys into builderInputs. Each string must match the builder's input name
   * exactly, including case. Renaming a constant is harmless, but changing its string reads and
   * writes a different input.
   */
  public interface BuilderStaticValues 
  {
    String BuilderDefId = "com.valvatia.builders.webapp.CalendarPickerBuilder";
    String Name = "Name";
    String PageLocation = "PageLocation";
    String ButtonType = "ButtonType";
    /**
     * BTVAL_ values go with ButtonType. setButtonType accepts any string, so nothing in this class
     * limits it to these two.
     */
    String BTVAL_Text = "Text";
    String BTVAL_Image = "Image";
    String Label = "Label";
    String ButtonImage = "ButtonImage";
    String ButtonHoverImage = "ButtonHoverImage";
    String ButtonPressedImage = "ButtonPressedImage";
    String ImageAlignment = "ImageAlignment";
    /**
     * IAVAL_ values for ImageAlignment are lowercase, unlike the capitalised ButtonType values.
     */
    String IAVAL_middle = "middle";
    String IAVAL_top = "top";
    String IAVAL_bottom = "bottom";
    String ButtonStyleClass = "ButtonStyleClass";
    String Format = "Format";
    String Theme = "Theme";
    /**
     * Theme values keep their hyphens; for example, ThemeVAL_win2kcold1 is "win2k-cold-1". The
     * constant names drop the hyphens, so pass the constant rather than retyping the value from
     * its name.
     */
    String ThemeVAL_calendarsystem = "calendar-system";
    String ThemeVAL_blue = "blue";
    String ThemeVAL_blue2 = "blue2";
    String ThemeVAL_brown = "brown";
    String ThemeVAL_green = "green";
    String ThemeVAL_win2k1 = "win2k-1";
    String ThemeVAL_win2k2 = "win2k-2";
    String ThemeVAL_win2kcold1 = "win2k-cold-1";
    String ThemeVAL_win2kcold2 = "win2k-cold-2";
    /**
     * SingleClick is the only boolean input here. An unset value reads as false, so false cannot
     * be told apart from never set.
     */
    String SingleClick = "SingleClick";
    /**
     * Size and Maxlength are stored as strings, not numbers. No conversion or range check happens
     * in this class.
     */
    String Size = "Size";
    String Maxlength = "Maxlength";
    String HtmlAttributes = "HtmlAttributes";
    String LocalizedResource = "LocalizedResource";
    String Value = "Value";
    String CalendarStyleSheet = "CalendarStyleSheet";
    String DefaultLanguage = "DefaultLanguage";
    String HorizontalOrientation = "HorizontalOrientation";
  }
}
