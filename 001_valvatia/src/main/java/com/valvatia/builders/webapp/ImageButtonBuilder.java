/*
 * Turns a page element into an image link: the element is renamed to "a", its attributes move onto
 * a new child "img" whose src comes from the Image input, and a scriptlet is inserted just before
 * it. At request time that scriptlet advances a counter kept in a request attribute. The
 * getImageID expression then reads the counter back, so the img name and the rollover handlers
 * refer to the same generated image name. The pressed image falls back to the hover image, and the
 * hover image falls back to the main image. Rollover handlers are added only when HoverImage or
 * PressedImage is non-empty.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseActionCreator;
import com.valvatia.builders.webapp.foundation.BaseWebAppActionBuilder;
import com.valvatia.builders.webapp.foundation.LinkActionCreator;
import com.valvatia.builders.webapp.methods.ContentHelper;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ImageButtonBuilder extends BaseWebAppActionBuilder implements IExemplar {



	/**
	 * Request attribute key that holds the current image counter, shared by updateImageID and
	 * getImageID.
	 */
	private static final String IMG_INDEX_ATTR = "com.valvatia.builders.webapp.ImageButtonBuilder.IMG_INDEX_ATTR";
	private static final String UPDATE_IMAGE_SCRIPTLET =
		"<% com.valvatia.builders.webapp.ImageButtonBuilder.updateImageID(request); %>";
	private static final String GET_IMAGE_EXPR =
		"<%= com.valvatia.builders.webapp.ImageButtonBuilder.getImageID(request) %>";
		
		
  protected void handleControl(Page page, IXml element) {
  	
  	
  	
  	
    // move image attributes to IMG and make link
    Map imgAttributes = moveImageAttributes(element);
    // A null map means the Image input did not resolve to existing content and getImage has
    // already logged an error; by now the element has lost every attribute except name and the
    // three mouse handlers.
    if (imgAttributes == null)
      return;
    element.setName("a");
    element.removeChildren();
    
    // The scriptlet must come before the link so the counter is advanced before any getImageID
    // expression inside this element is evaluated.
    insertScript(element);
    
    // setup rollover behavior
    if (isActive())
      setRolloverAttributes(element);

    // add action attributes
    BaseActionCreator act = getActionCreator();
    act.setActionAttributes(element);

    // add additional elements
    act.addAdditionalElements(element);

    // add img node with attributes
    IXml img = element.addChildElement("img");
    // Each remaining attribute is copied onto the img; border, height and width must be plain
    // digits or a JSP expression, so "100" and "<%= w %>" pass but "100px" stops the copy with an
    // error, leaving the img partly filled.
    Iterator i = imgAttributes.keySet().iterator();
    while (i.hasNext()) {
      String attrName = (String)i.next();
      String attrValue = (String)imgAttributes.get(attrName);
      // deal with potential numeric values
      if ((   attrName.equals("border") 
      	   || attrName.equals("height") 
      	   || attrName.equals("width")) 
      	 && !attrValue.startsWith("<%=")
      	 && !isNumber(attrValue)) {
      	
      	builderCall.addMessage(
      		BuilderCall.SEVERITY_ERROR,
      		StringUtil.printf(Messages.getString("ImageButtonBuilder._contains_non-numeric_characters_15"), attrName)); //$NON-NLS-1$
      	return;
      }
      
      img.setAttribute(attrName, attrValue);
    }
  }

  /**
   * Returns true only when every character is 0-9; an empty string has no characters to check and
   * so counts as a number.
   */
  private boolean isNumber(String attributeValue) {
  	
  	boolean goodNumber = true;
  	
  	for (int index = 0; index < attributeValue.length(); index++) {
  		char ch = attributeValue.charAt(index);
  		if ( ch < '0' || ch > '9') {
  			goodNumber = false;
  		}
  	}

		return goodNumber;
	}

	protected void setRolloverAttributes(IXml element) {
    // Builds the common handler prefix document.images['<expr>'].src = '; each handler then
    // appends an image URL and a closing quote, for example '/img/h.gif'.
    String code = StringUtil.strcat("document.images['", GET_IMAGE_EXPR, "'].src = '");
    String hoverImage = getHoverImage();
    // A null URL is passed on as null, and attachAttribute then skips that handler.
    String attrval = (hoverImage == null) ? null : StringUtil.strcat(code, hoverImage, "'");
    attachAttribute(element, "onmouseover", attrval);
    String pressedImage = getPressedImage();
    attrval = (pressedImage == null) ? null : StringUtil.strcat(code, pressedImage, "'");
    attachAttribute(element, "onmousedown", attrval);
    // onmouseout restores the main image.
    attrval = StringUtil.strcat(code, getImage(), "'");
    attachAttribute(element, "onmouseout", attrval);
  }

  /**
   * Hoist image attributes onto the image 
   */
  protected Map moveImageAttributes(IXml element) {
    // The element's attributes are copied first, so they can be removed from the element while the
    // loop walks the copy.
    Map attrs = new HashMap();
    Map originalAttrs = element.getAttributes();
    if (originalAttrs != null)
      attrs.putAll(originalAttrs);
    // These three handlers stay on the element, so attachAttribute adds the rollover code after
    // any script already there.
    attrs.remove("onmouseover");
    attrs.remove("onmousedown");
    attrs.remove("onmouseout");
    Iterator i = attrs.keySet().iterator();
    while (i.hasNext()) {
      String attrName = (String)i.next();
      // The name attribute stays on the link, while the img gets the generated name set below.
      if(!"name".equalsIgnoreCase(attrName))
      element.removeAttribute(attrName);
    }
    if (!attrs.containsKey("border"))
      attrs.put("border", "0");
    attrs.put("name", GET_IMAGE_EXPR);
    String imageURL = getImage();
    // A missing main image makes the whole result null, which makes handleControl stop.
    if (imageURL == null)
      attrs = null;
    else
      attrs.put("src", getImage());
    return(attrs);
  }

  /**
   * Records a File dependency only for literal paths without "${", resolves the page reference,
   * and returns the content URL, or null with an error if no content exists there.
   */
  private String getImage(String image) {
    // make sure the file exists. If not, flag the error.
  	if (image.indexOf("${") == -1)
  		getGenContext().addDependency("File",image);
  	image = generatePageIndirectReference(image, "String");
    boolean exists = ContentHelper.contentExists(image);
    String contentURL = ContentHelper.generateContentURL(image);
    if (!exists) {
      builderCall.addMessage(
        BuilderCall.SEVERITY_ERROR,
        StringUtil.printf(Messages.getString("ImageButtonBuilder.Image__35"), image)); //$NON-NLS-1$
      contentURL = null;
    }
    return(contentURL);
  }

  protected String getImage() {
    // An absent Image input becomes "", which is still resolved and checked like any other path.
    String image = getBuilderInputs().getString("Image", "");
    return(getImage(image));
  }

  protected String getHoverImage() {
    String hoverImage = null;
    // A null HoverImage falls back to the main image.
    String image = getBuilderInputs().getString("HoverImage", null);
    if(image==null)
    {
    	hoverImage = getImage();
    }
    else
    {
  	hoverImage = getImage(image);
    }
    return(hoverImage);
  }

  protected String getPressedImage() {
    String pressedImage = null;
    // A null PressedImage falls back to getHoverImage, which may fall back to the main image in
    // turn.
    String image = getBuilderInputs().getString("PressedImage", null);
    if(image ==null)
    {
    	pressedImage = getHoverImage();
    }
    else
    {
  	  pressedImage = getImage(image);
    }
    return(pressedImage);
  }

	/**
	 * Attach the injected script to the document
	 */
	protected void insertScript(IXml element) {
		 // Put the statement to update the variable right before the
	   // 		element
		IXml scriptNode = XmlUtil.createRawTextElement(UPDATE_IMAGE_SCRIPTLET); 
		IXml parent = element.getParentElement();
		parent.insertBefore(scriptNode, element);
	}

	/**
	 * Increments a page-scoped counter to generate a unique image names
	 * @param request
	 */
	public static void updateImageID(HttpServletRequest request) {
	  	 // Set up and increment the page-scoped variable that
	  	 //    increments and ends up with the next highest
	  	 //		image ID number.
	  	 
	  	 // Get the object; it might not be there yet
	  	 Integer ixObj = (Integer) request.getAttribute(IMG_INDEX_ATTR);
	  	 int i;
	  	 // On the first call in a request the counter starts at a random value from 0 to
	  	 // 10,000,000; each call stores the value plus one, so the first button gets random+1 and
	  	 // each later button adds one more.
	  	 if (ixObj == null) {

			 // yup, it's not there.  So Generate a '7 digit' random number
			 double rand = Math.random() * 10000000;
			 // Round it to an integer
			 int irand = (int) Math.round(rand);
			 ixObj = new Integer(irand);		// create the Integer
	 
		 }
		 i = ixObj.intValue();
		// Set the attribute
		 request.setAttribute(IMG_INDEX_ATTR, new Integer(++i));

	
	  }
	
	  /**
	   * Extract the unique ID string from the attribute
	   */
	public static String getImageID(HttpServletRequest request) {
	  	  
		// Before any update the counter counts as 0, giving "BstImg0"; the value is written in
		// hex, so 255 gives "BstImgff".
		Integer ix = (Integer) request.getAttribute(IMG_INDEX_ATTR);
		if (ix == null)
	  	  ix = new Integer(0);
	  	  
	  	return
		StringUtil.strcat(
	  	"BstImg", Integer.toHexString(ix.intValue()));
	  	
	  }

  private void attachAttribute(IXml element, String name, String value) {
    // Null or empty values are ignored, so a missing image simply adds no handler.
    if (   (element == null)
        || (name == null)
        || (name.length() == 0)
        || (value == null)
        || (value.length() == 0))
      return;
    String oldValue = element.getAttribute(name);
    // Existing handler code is kept and the new code is appended after "; ".
    if ((oldValue != null) && (oldValue.length() > 0))
      value = StringUtil.strcat(oldValue, "; ", value);
    element.setAttribute(name, value);
  }

  /**
   * Active means at least one of HoverImage or PressedImage is non-empty; otherwise no rollover
   * handlers are added.
   */
  protected boolean isActive() 
  {
  	boolean active = false;
	String hoverImage = getBuilderInputs().getString("HoverImage", null);
	if(hoverImage!=null && hoverImage.length() > 0)
  	{
  		active = true;
  	}
	    
	String pressedImage = getBuilderInputs().getString("PressedImage", null);
	if(pressedImage!=null && pressedImage.length() > 0)
	{
		active = true;
	}
	return active;
  }

  protected BaseActionCreator makeActionCreator() {
    // Supplies the creator that handleControl uses to add the link's action attributes and extra
    // elements.
    return(new LinkActionCreator(getBuilderInputs(), getWebApp()));
  }

	/**
	 * @see com.valvatia.util.IExemplar#newInstance()
	 */
	public Object newInstance() {
		return(new ImageButtonBuilder());
	}

}
