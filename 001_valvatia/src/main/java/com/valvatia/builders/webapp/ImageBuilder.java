/*
 * Turns the target element into an img whose src is the content URL for the ImageName input.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.ContentHelper;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

public class ImageBuilder extends BaseWebAppControlBuilder implements IExemplar {

  protected void handleControl(Page page, IXml element) {
    element.setName("img");
    String imgURL = getBuilderInputs().getString("ImageName", "");
    // Only a literal image name is registered as a file dependency. Names containing "${" are
    // resolved as references instead.
    if (imgURL != null && imgURL.indexOf("${") < 0) {
      getGenContext().addDependency("File", imgURL);
    }
    imgURL = resolvePageIndirectReference(imgURL, "String");
    imgURL = ContentHelper.generateContentURL(imgURL);
    element.setAttribute ("src", imgURL);
  }

  public Object newInstance() {
    return new ImageBuilder();
  }
}
