/*
 * Gives typed access to the inputs of an image builder call: Name and ImageName as strings,
 * PageLocation as an Object and HTMLAttributes as an IXml document, all read from the inherited
 * builderInputs with null as the fallback. Each setter writes back under the same
 * BuilderStaticValues key through the matching base-class helper for its type.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

@SuppressWarnings("unused")
public class Image extends BaseBuilderAPI {
    //+++++ getters and setters:
    
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }


    public Object getPageLocation() {
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }

    public void setPageLocation(Object value) {
        setObjectInput(BuilderStaticValues.PageLocation, value);
    }


    public String getImageName() {
        return builderInputs.getString(BuilderStaticValues.ImageName, null);
    }

    public void setImageName(String value) {
        setStringInput(BuilderStaticValues.ImageName, value);
    }


    //+++++++++++++++++++++++++++ Now handling IXml stuff ++++++++++++++++++++++++++++++++
    public IXml getHTMLAttributes() {
        // HTMLAttributes is passed as an IXml value rather than a string, so the whole attribute
        // set goes through setXmlInput in one piece.
        return builderInputs.getXml(BuilderStaticValues.HTMLAttributes, null);
    }

    public void setHTMLAttributes(IXml value) {
        setXmlInput(BuilderStaticValues.HTMLAttributes, value);
    }

    //+++++++++++++++++++++++++++ IXml End    ++++++++++++++++++++++++++++++++

    //++++++ constructor:
    public Image(BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // An empty array marks no input as required, not even ImageName, so an image call may be
        // built with no image set.
        setRequiredInputNames(new String[]{});
    }



    //++++++ static values:
    public interface BuilderStaticValues {
         String BuilderDefId = "com.valvatia.builders.webapp.ImageBuilder";
        //+++++ inputs:
        String Name = "Name";
        String PageLocation = "PageLocation";
        String ImageName = "ImageName";
        String HTMLAttributes = "HTMLAttributes";
    }

}
