package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.TextInput;
import com.valvatia.builders.webapp.foundation.BasePageContentInserterBuilder;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class CalendarPickerBuilder extends BaseWebAppControlBuilder
{
  /***************************
   * Constants
   **************************/
  private static final String REPLACE_JS = "REPLACE_JS";

  private static final String ONFOCUS = "onfocus";

  private static final String ID = "id";

  private static final String VALVATIA_CALENDAR_SCRIPTS_ADDED = "valvatia.calendar.scripts.added";

  /***************************
   * Instance variables
   **************************/
  private WebApp webApp;
  private BuilderCall builderCall;
  private GenContext genContext;
  private PageLocation pageLocation;

  private String name;
  // ----------------------------------------------------------------------

  public void doBuilderCall(
    GenContext genContext,
    WebApp webApp,
    BuilderCall builderCall,
    BuilderInputs builderInputs,
    PageLocation pageLocation)
  {
    String name = builderInputs.getString(Constants.Name, null);
    String label = builderInputs.getString(Constants.Label, "...");
    String buttonType =
      builderInputs.getString(Constants.ButtonType, "Text");
    String format =
      parseDataFormat(builderInputs.getString(Constants.Format, null));
    String value = builderInputs.getString(Constants.InitialValue, null);
    String imageAlignment =
      builderInputs.getString(Constants.ImageAlignment, "middle");
    String buttonStyleClass =
      builderInputs.getString(Constants.ButtonStyleClass, null);
    String localizedResource =
      builderInputs.getString(Constants.LocalizedResource, null);
    IXml htmlAttributes = builderInputs.getXml(Constants.HtmlAttributes, null);
    String calendarStyleSheet = builderInputs.getString(Constants.CalendarStyleSheet, "/factory/clientjavascript/wclCalendar/css/WclBaseSkinCSS.css");


    // fetch the Generation Phase once so we don't have to do it several times
    String phase = genContext.getGenerationPhase();

    // Builders run in two phases. Construction adds the input, button and calendar script, then
    // defers this same call to PostConstruction. That second pass adds the shared head imports.
    // Any other phase does nothing.
    if ("Construction".equals(phase))
    {
      // phase 1
      // Constructs the following builders:
      //    TextInput - "calendarInput_" + name
      //    button OR image button - "calendarButton_" + name
      //    ClientJavaScript (explicit) - "calendarJS_" + name
      // sets itself up in order to be called during Post-Construction
      this.name = name;
      // Keep the construction-time context on the instance. The PostConstruction branch reads only
      // the arguments of the deferred call.
      this.genContext = genContext;
      this.webApp = webApp;
      this.builderCall = builderCall;
      this.pageLocation = pageLocation;

      // create text input that will display the date
      TextInput txtInput = new TextInput(builderCall, genContext);
      txtInput.setPageLocation(pageLocation);
      txtInput.setValue(value);
      txtInput.setName(createName("calendarInput", name));

      // make sure that HTML attributes exist
      if (htmlAttributes == null)
        htmlAttributes = XmlUtil.create("HTMLAttributes");

      // add an "id" attribute to the HTML attributes
      addHTMLAttribute(
        htmlAttributes,
        ID,
        "<%= com.valvatia.builders.webapp.CalendarPickerBuilder.getInputID(webAppAccess) %>");

      // "onfocus" attribute (hides the calendar when the text input gets focus)
      addHTMLAttribute(
        htmlAttributes,
        ONFOCUS,
        "<%= com.valvatia.builders.webapp.CalendarPickerBuilder.getInputID(webAppAccess) + \"_dc\" %>.setVisible(false);");

      // set the html attributes on the text input
      txtInput.setHTMLAttributes(htmlAttributes);

      // now we have fully described the text input, invoke it
      txtInput.invokeBuilder();

      // construct a location for the button, immediately after the text field
      PageLocation calButtonLocation =
        PageLocationConstructor.addInsert(
          pageLocation,
          "After",
          createName("cjsButton", name));

      // family of Button Builders

      // description of HTMLAttributes for buttons (optional)
      IXml attr = XmlUtil.create("HTMLAttributes");

      // add an "id" attribute to the HTML attributes
      addHTMLAttribute(
        attr,
        ID,
        "<%= com.valvatia.builders.webapp.CalendarPickerBuilder.getButtonID(webAppAccess) %>");

      if (!StringUtil.isEmpty(buttonStyleClass))
      {
        addHTMLAttribute(attr, "class", buttonStyleClass);
      }

      // Alignment is applied only to image buttons. Text buttons ignore ImageAlignment.
      if (!StringUtil.isEmpty(imageAlignment) && "Image".equals(buttonType))
      {
        addHTMLAttribute(attr, "align", imageAlignment);
      }

      // construct and invoke the actual button
      if (Constants.IMAGE_BUTTON.equals(buttonType))
      {
        ImageButton cb = new ImageButton(builderCall, genContext);
        cb.setName(createName("calendarButton", name));
        cb.setPageLocation(calButtonLocation);

        cb.setImage(builderInputs.getString(Constants.ButtonImage, null));

        cb.setHoverImage(
          builderInputs.getString(Constants.ButtonHoverImage, null));
        cb.setPressedImage(
          builderInputs.getString(Constants.ButtonPressedImage, null));

        // The click handler shows the calendar object stored in the "<inputID>_dc" variable, which
        // generateCalendarScript declares.
        cb.setActionType("script");
        cb.setScript(
          "<%= com.valvatia.builders.webapp.CalendarPickerBuilder.getInputID(webAppAccess) + \"_dc\" %>.setVisible(true);");
        cb.setHTMLAttributes(attr);

        cb.invokeBuilder();
      }
      else
      {
        Button cb = new Button(builderCall, genContext);
        cb.setPageLocation(calButtonLocation);
        cb.setName(createName("calendarButton", name));
        cb.setLabel(label);

        cb.setActionType("script");

        cb.setScript(
          "<%= com.valvatia.builders.webapp.CalendarPickerBuilder.getInputID(webAppAccess) + \"_dc\" %>.setVisible(true);");

        cb.setHTMLAttributes(attr);

        cb.invokeBuilder();
      }

      // ClientJavaScript (explicit) Builder
      // description of a JavaScript (an instance of Script)
      ClientJavaScript scpt = new ClientJavaScript(builderCall, genContext);

      // SCRIPTS LOCATION
      PageLocation scriptLocation =
        PageLocationConstructor.addInsert(pageLocation, "Before", "");
      // description of the JS source code
      // - Initialize a calendar that is attached to the text input
      scpt.setName(createName("calendarJS", name));
      scpt.setScriptSourceType("Explicit");
      // The script goes "Before" the input, so at request time generateCalendarScript runs
      // updateID before the input id, the onfocus handler and the button id are evaluated. All
      // three then read the same, already bumped index. Moving the script after the input would
      // give the input a different id from the one the calendar is bound to.
      scpt.setPageLocation(scriptLocation);

      // get the resources
      if (localizedResource == null)
        localizedResource = "null";
      else
        localizedResource =
          StringUtil.strcat("\"", localizedResource, "\"");

      // if format is an expression or from a binding, make sure it is converted to a string before using it.
      format = webApp.generateIndirectReference(format, "String");

      // The resource name goes into the generated Java expression either as the literal null or as
      // a quoted string. generateCalendarScript therefore receives a real null when no resource is
      // set.
      scpt.setScript(
        "<%= com.valvatia.builders.webapp.CalendarPickerBuilder.generateCalendarScript(webAppAccess, "
          + format
          + ", "
          + localizedResource
          + ", \""
          + calendarStyleSheet
          + "\") %>");

      scpt.invokeBuilder();

      // completed the Construction phase
      // set-up call for post-construction phase
      genContext.deferBuilderCall("PostConstruction", builderCall);
    }
    else if ("PostConstruction".equals(phase))
    {
      // phase 2
      // add script references to the <head> of every page that uses the Calendar Picker

      // get the pages on which this builder is used
      // and make sure that the Calendar scripts are
      //      added to the <head> of every page on
      //      which the Calendar Picker is used
      Iterator pages = pageLocation.getPages().iterator();
      // A page can hold several pickers, but the CSS and JS imports must appear once per page. The
      // page property records that they were added.
      while (pages.hasNext())
      {
        Page page = (Page) pages.next();

        String scriptsAdded =
          (String) page.getProperty(VALVATIA_CALENDAR_SCRIPTS_ADDED);
        if (!"true".equals(scriptsAdded))
        {
          // we must add those scripts ONCE for each page

          // check a flag attached to the page to see if we
          // have already added them
          // (if we don't the JS file could be included many
          //         times on the same page:  once for each instantiation of the Builder)
          // set the flag on the page
          page.putProperty(VALVATIA_CALENDAR_SCRIPTS_ADDED, "true");

          // get the name of this page; create a PageLocation
          // that will place the JS in the <head>
          String pageName = page.getName();
          // Put the imports in the page's <head> so they load before the calendar scripts in the
          // page body run.
          PageLocation childLoc =
            new BasePageContentInserterBuilder.InHeadPageLocation(webApp, pageName, "");

          // write a Scriptlet with a script tag that std scripts are imported from...
          Text scriptlet = new Text(builderCall, genContext);
          scriptlet.setPageLocation(childLoc);
          scriptlet.setText(
            "<%= com.valvatia.builders.webapp.CalendarPickerBuilder.generateJSImports(webAppAccess, \""+calendarStyleSheet+"\") %>");
          scriptlet.setName(createName("calendarImports", name));
          scriptlet.invokeBuilder();
        } // end flag processing
      }
    }
  }

  /*****
   * helper method to construct the name of the internal builder
   *****/
  private String createName(String prefix, String name)
  {
    // A null name gives the bare prefix, so two unnamed pickers produce internal builders with the
    // same name.
    if (name == null)
      return prefix;
    else
      return StringUtil.strcat(prefix, "_", name);
  }

  /*****
   * Helper method to make HTMLAttribute XML a little easier
   *****/
  private void addHTMLAttribute(IXml attributes, String name, String value)
  {
    IXml attr = attributes.addChildElement(name);
    attr.setText(value);
  }

  // format strings from Java do not always coincide with
  // the internally used JavaScript format strings

  public String parseDataFormat(String dateFormatString)
  {
    // With no format, a Java reference is returned. The caller turns it into the call that computes
    // the locale's short date pattern for each request.
    if (dateFormatString == null)
      return "${Java/com.valvatia.builders.webapp.CalendarPickerBuilder.getPattern(webAppAccess)}"; //no format specified.
    // A format containing '%' uses strftime-style tokens. It is split on '%', '/', ':' and ' ' and each
    // token is mapped to a Java-style pattern. For example, "%m/%d/%Y" becomes tokens m, d, Y,
    // which give "M/dd/yyyy". A format without '%' is returned unchanged.
    if (dateFormatString.indexOf("%") != -1)
    {
      StringTokenizer tokenizer =
        new StringTokenizer(dateFormatString, "%/: ");
      StringBuffer dateFormat = new StringBuffer();

      while (tokenizer.hasMoreTokens())
      {
        String token = tokenizer.nextToken();
        String converted = (String) formatMappings.get(token);

        // Tokens with no mapping are dropped, and so are tokens that map to "" (time fields,
        // AM/PM). For example, "%d/%m/%Y %H:%M" gives "dd/M/yyyy".
        if (converted != null && converted.length() > 0)
        {
          // The output separator is always "/", whatever separators the input used.
          if (dateFormat.length() > 0)
            dateFormat.append("/");
          dateFormat.append(converted);
        }
      }

      dateFormatString = dateFormat.toString();
    }
    return dateFormatString;
  }

  /**
   * Map from strftime-style letters to Java date pattern pieces. An empty value means the letter
   * is removed from the result.
   */
  private static HashMap formatMappings = new HashMap();

  static
  {
    formatMappings.put("A", "");
    formatMappings.put("m", "M");
    formatMappings.put("b", "MM");
    formatMappings.put("B", "MM");
    formatMappings.put("e", "d");
    formatMappings.put("d", "dd");
    formatMappings.put("I", "");
    formatMappings.put("H", "");
    formatMappings.put("l", "");
    formatMappings.put("k", "");
    formatMappings.put("M", "");
    formatMappings.put("j", "d");
    formatMappings.put("p", "");
    formatMappings.put("S", "");
    formatMappings.put("U", "MM");
    formatMappings.put("y", "yy");
    formatMappings.put("Y", "yyyy");
  }

  /**
   * Builds "var <id>_dc = CalendarPicker(...)". The arguments are the input id, month and day
   * names, the format, the image URL, the UI labels and the CSS URL, each in single quotes.
   * updateID must run before any id is read.
   */
  public static String generateCalendarScript(
    WebAppAccess webAppAccess,
    String format,
    String resourceVariable,
    String styleSheet)
  {
    // any update to index should be accomplished first!
    updateID(webAppAccess);

    // generate the JavaScript to instantiate a calendar picker
    StringBuffer script = new StringBuffer();
    // This declares the variable that the button's script and the input's onfocus handler refer
    // to.
    script.append("var ");
    script.append(getInputID(webAppAccess));
    script.append("_dc = ");

    // instantiate the calendar here
    script.append("CalendarPicker('");
    script.append(getInputID(webAppAccess));
    script.append("', '");
    script.append(
      getResourceString(
        webAppAccess,
        resourceVariable,
        "MONTH_NAMES"));
    script.append("', '");
    script.append(
      getResourceString(
        webAppAccess,
        resourceVariable,
        "DAY_NAMES"));
    script.append("', '");
    script.append(format);
    script.append("', '");

    // image directory
    script.append(
      webAppAccess.getURLMapper().getStaticContentURL(
        "/factory/clientjavascript/wclCalendar/images",
        null));
    script.append("', '");

    // calendar UI strings
    script.append(
      getResourceString(webAppAccess, resourceVariable, "CLOSE"));
    script.append("', '");
    script.append(
      getResourceString(
        webAppAccess,
        resourceVariable,
        "PREVIOUS_MONTH"));
    script.append("', '");
    script.append(
      getResourceString(webAppAccess, resourceVariable, "NEXT_MONTH"));
    script.append("', '");
    script.append(
      getResourceString(webAppAccess, resourceVariable, "OK"));
    script.append("', '");
    script.append(
      getResourceString(webAppAccess, resourceVariable, "CANCEL"));
    script.append("', '");

    // style sheet (CSS)
    
    script.append(
      webAppAccess.getURLMapper().getStaticContentURL(
        styleSheet,
        null));

    // script is a full call to instantiate the CalendarPicker
    script.append("');");
    return script.toString();
  }

  // full list of JS
  private static final String IE_DIV_LAYER =
    "/factory/clientjavascript/wclCalendar/js/WIEDivLayer.js";
  private static final String NS_DIV_LAYER =
    "/factory/clientjavascript/wclCalendar/js/WNSDivLayer.js";
  /**
   * The files are emitted in this order. The REPLACE_JS slot keeps the browser-specific layer
   * between WDivLayer.js and wclCalendar.js.
   */
  private static String[] jsFiles =
    {
      "/factory/clientjavascript/wclCalendar/js/wcl.js",
      "/factory/clientjavascript/wclCalendar/js/WUtilities.js",
      "/factory/clientjavascript/wclCalendar/js/WClient.js",
      "/factory/clientjavascript/wclCalendar/js/WLayerFactory.js",
      "/factory/clientjavascript/wclCalendar/js/WLayerManager.js",
      "/factory/clientjavascript/wclCalendar/js/WLayer.js",
      "/factory/clientjavascript/wclCalendar/js/WDivLayer.js",
      // replaced conditionally (for MSIE and for NN)
      REPLACE_JS,
      "/factory/clientjavascript/wclCalendar/js/wclCalendar.js",
      "/factory/clientjavascript/wclCalendar/js/CalendarPicker.js" };

  public static String generateJSImports(WebAppAccess webAppAccess, String calendarStyleSheet)
  {
    getInputID(webAppAccess);
    StringBuffer script = new StringBuffer();

    // CSS link
    script.append(
      "<link rel=\"stylesheet\" type=\"text/css\" href='");
    script.append(
      webAppAccess.getURLMapper().getStaticContentURL(
        calendarStyleSheet,
        null));
    script.append("' >\n");

    for (int i = 0; i < jsFiles.length; i++)
    {
      String fileName = jsFiles[i];
      // The placeholder becomes the MSIE layer only when the browser type is exactly "MSIE". Every
      // other browser gets the NS layer.
      if (fileName.endsWith(REPLACE_JS))
      {
        if ("MSIE".equals(webAppAccess.getRequestData().getBrowserType()))
          fileName = IE_DIV_LAYER;
        else
          fileName = NS_DIV_LAYER;
      }
      script.append(
        "<script language=\"JavaScript\" src='");
      script.append(
        webAppAccess.getURLMapper().getStaticContentURL(
          fileName,
          null));
      script.append("' > </script>\n");
    }

    return script.toString();
  }

  private static final String ID_INDEX_ATTR =
    "com.valvatia.builders.webapp.CalendarPickerBuilder.ID_INDEX_ATTR";

  /*****
   * resourceVariableName is optional.  Null indicates that the resources are 
   *   not from an external variable.
   * The key is required for both internal and external (only matters if it is looking
   * in the builders bundle)
   *****/
  public static String getResourceString(
    WebAppAccess webAppAccess,
    String resourceVariableName,
    String key)
  {
    String text = null;
    // Values come from the named variable only when the web app declares it and its XML has
    // non-empty text for the key.
    if (resourceVariableName != null
      && webAppAccess.getWebApp().getVariable(resourceVariableName)
        != null)
    {
      IXml resData =
        webAppAccess.getVariables().getXml(resourceVariableName);

      if (resData != null)
      {
        text = resData.getText(key);
      }
    }

    // if above did not get it, it will pick it up here 
    if (text == null || text.length() == 0)
    {
      // use the Locale off the request object, if we don't have it then the next call is used.
      HttpServletRequest request = webAppAccess.getHttpServletRequest();
      // If no value was found, the builder's message bundle is used, localized to the request
      // locale when one is present.
      Locale locale = request.getLocale();
      if (locale != null)
      {
        text =
          Messages.getString(
            locale,
            "CalendarPickerBuilder." + key);
      }
      else
      {
        text =
          Messages.getString("CalendarPickerBuilder." + key);
      }

    }
    return text;
  }

  /**
   * This uses the request locale's SHORT date style. For example, en_US gives "M/d/yy".
   */
  public static String getPattern(WebAppAccess webAppAccess)
  {
    Locale locale = webAppAccess.getHttpServletRequest().getLocale();
    SimpleDateFormat df =
      (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
    return df.toPattern();
  }

  public static void updateID(WebAppAccess webAppAccess)
  {
    HttpServletRequest request = webAppAccess.getHttpServletRequest();
    Integer ixObj = (Integer) request.getAttribute(ID_INDEX_ATTR);
    if (ixObj == null)
    {
      // The first picker on a request seeds the index from the request's hash code rather than 0,
      // so indexes differ between requests.
      ixObj = new Integer(request.hashCode());
    }
    int i = ixObj.intValue();

    // Each calendar on a request gets the next index. For example, if the request hash is 0x1F,
    // the first picker's id ends in "20" and the second picker's id ends in "21".
    request.setAttribute(ID_INDEX_ATTR, new Integer(++i));
  }

  public static String getInputID(WebAppAccess webAppAccess)
  {
    return getID(webAppAccess, "input_Calendar_");
  }

  public static String getButtonID(WebAppAccess webAppAccess)
  {
    return getID(webAppAccess, "button_Calendar_");
  }

  /**
   * An id is prefix + sanitized web app key + index in hex. If updateID has not run yet on this
   * request, the index is 0.
   */
  private static String getID(WebAppAccess webAppAccess, String pfx)
  {

    HttpServletRequest request = webAppAccess.getHttpServletRequest();
    Integer ix = (Integer) request.getAttribute(ID_INDEX_ATTR);
    if (ix == null)
    {
      ix = new Integer(0);
    }
    return StringUtil.strcat(pfx,
      getUniqueKey(webAppAccess),
      Integer.toHexString(ix.intValue()));

  }

  /**
   * The id is also used as a JavaScript variable name ("var <id>_dc"). So every character that
   * cannot appear in a Java identifier becomes '_'. For example, "my-app.1" becomes "my_app_1".
   */
  private static String getUniqueKey(WebAppAccess webAppAccess)
  {
    WebApp webApp = webAppAccess.getWebApp();
    String name = webApp.getUniqueKey();
    StringBuffer cleanName = new StringBuffer(name.length());
    char c;
    for (int i = 0; i < name.length(); i++)
    {
      c = name.charAt(i);
      if (!Character.isJavaIdentifierPart(c))
        c = '_';
      cleanName.append(c);
    }
    return cleanName.toString();
  }

  /**************************
   * Constants
   **************************/
  public interface Constants
  {
    public static final String Name = "Name";
    public static final String PageLocation = "PageLocation";
    public static final String ButtonType = "ButtonType";
    public static final String Label = "Label";

    public static final String ButtonImage = "ButtonImage";
    public static final String ButtonHoverImage = "ButtonHoverImage";
    public static final String ButtonPressedImage = "ButtonPressedImage";

    public static final String FlatTarget = "FlatTarget";

    public static final String Format = "Format";
    public static final String Theme = "Theme";
    public static final String Click = "SingleClick";
    public static final String Size = "Size";
    public static final String Maxlength = "Maxlength";
    public static final String HtmlAttributes = "HtmlAttributes";
    public static final String DefaultLanguage = "DefaultLanguage";
    public static final String InitialValue = "Value";
    public static final String HorizontalOrientation =
      "HorizontalOrientation";

    // text button or image button
    public static final String TEXT_BUTTON = "Text";

    public static final String IMAGE_BUTTON = "Image";
    // used for visibility and being a CSS class
    public static final String ButtonStyleClass = "ButtonStyleClass";
    // alignment 
    public static final String ImageAlignment = "ImageAlignment";
    //  -- localized strings
    public static final String LocalizedResource = "LocalizedResource";

    // calendar.css location
    public static final String CalendarStyleSheet = "CalendarStyleSheet";
    public static final String LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE = "Language";
    public static final String LOCALIZEDRESOURCE_LOCALINFO_COUNTRY = "Country";
  }
}
