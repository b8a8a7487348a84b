/*
 * Inserts a CSS style sheet into a page, either as a link element that points to an external
 * location or as a style element that holds text, and rewrites url(...) references in that text.
 * handleControl chooses the element and stores the directory of the external location in container
 * before it calls insertContent. updateRelativeURL reads container to resolve relative URLs
 * against that directory and prefixes them with the context path at request time.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BasePageContentInserterBuilder;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;

/**
 * Insert a style sheet into a page, either as a link or as inline style data
 */
public class StyleSheetBuilder extends BasePageContentInserterBuilder implements IExemplar
{
   /**
    * Directory part of the external location, with forward slashes and no trailing slash; it is
    * empty when there is none.
    */
   private String container;

   public StyleSheetBuilder()
   {
      // These set the inherited input names; linkAttributeName is href, the attribute a stylesheet
      // link uses.
      sourceTypeInputName = "SourceType";
      externalLocationInputName = "ExternalLocation";
      explicitTextInputName = "StyleData";
      linkAttributeName     = "href";
   }

   protected void handleControl(Page page, IXml controlXml)
   { 
      // When the input is missing, the source type defaults to explicitSourceType, which gives a
      // style element.
      String sourceType = builderInputs.getString(sourceTypeInputName, explicitSourceType);
      if(linkSourceType.equals(sourceType) )
      {
          controlXml.setName("link");
          controlXml.setAttribute("rel", "stylesheet");
      }
      else
          controlXml.setName("style");
      controlXml.setAttribute("type", "text/css");
      
      // Example: "css\\theme\\main.css" becomes "css/theme"; "main.css" has no slash and gives "".
      container = builderInputs.getString(externalLocationInputName, "");
      if(container != null)
      {
          container = container.replace('\\', '/');
          int i = container.lastIndexOf('/');
          if(i >= 0)
              container = container.substring(0, i);
          else
              container = "";
      } else
      {
          container = "";
      }

      insertContent(page, controlXml);
   }    

   protected String postProcessText(String source)
   {
      if( source == null )
          return "";

      int startPosition = 0;
      int sourceLength = source.length();
      int endPosition;
      StringBuffer result = new StringBuffer(sourceLength + 32);
      // Each "url(" is copied together with its rewritten URL; example: url( "img/a.png" ) with
      // container "css/theme" becomes url(<%= request.getContextPath() %>/css/theme/img/a.png) for
      // a non-remote URL.
      while((endPosition = source.indexOf("url(", startPosition)) >= 0) 
      {
         result.append(source.substring(startPosition, endPosition));
         boolean escapeCharacterSeen = false;
         // collect the url, dropping quotes and whitespace unless they are escaped
         StringBuffer url = new StringBuffer(256);
         int i = endPosition + 4;
         while(i < sourceLength) 
         {
            char nextCharacter = source.charAt(i++);
            // A doubled backslash gives one backslash; a single backslash escapes the next
            // character and is itself dropped.
            if(nextCharacter == '\\') 
            {
               if(escapeCharacterSeen) 
               {
                   url.append('\\');
                   escapeCharacterSeen = false;
               }
               else 
                   escapeCharacterSeen = true;
            } else 
            if(nextCharacter == ')') 
            {
               // An unescaped ")" ends the URL; if none is found, the rest of the text is taken as
               // the URL and a ")" is still appended.
               if(!escapeCharacterSeen)
                   break;
               url.append(')');
               escapeCharacterSeen = false;
            } else 
            if(nextCharacter == '\'' || nextCharacter == '"' || Character.isWhitespace(nextCharacter)) 
            {
               if(escapeCharacterSeen)
                   url.append(nextCharacter);
               escapeCharacterSeen = false;
            }
            else 
            {
               url.append(nextCharacter);
               escapeCharacterSeen = false;
            }
         }
         result.append("url(").append(updateRelativeURL(url.toString())).append(")");

          // i is already past the closing ")", so the ")" is not copied again.
          startPosition = i;
      }
      if(startPosition < sourceLength)
          result.append(source.substring(startPosition));
      return result.toString();
   }

   protected String updateRelativeURL(String url)
   {
       if(isRemoteURL(url))         
           return url;
       
       // A URL that starts with "/" is treated as relative to the web root and does not get the
       // container prefix.
       if(!url.startsWith("/"))
           url = StringUtil.strcat(container, "/", url);
       // A container given relative to the web root still needs the slash after the context path.
       if(!url.startsWith("/"))
           url = StringUtil.strcat("/", url);
       
       // A JSP expression, so the application context path is resolved on each request instead of
       // at generation.
       url = StringUtil.strcat("<%= request.getContextPath() %>", url);
       return url;
   }

   /**
    * Used to create a new instance of a WebApp element
    */
   public Object newInstance()
   {
      return new StyleSheetBuilder();
   }

}
