package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

import java.util.List;

public class HTMLBuilder extends BaseWebAppControlBuilder implements IExemplar {

  /**
   * Inserts the HTML input as parsed nodes when it can, and as raw text otherwise. Any failure
   * becomes an error message.
   */
  protected void handleControl(Page page, IXml element)
  {
    try {
      String htmlStr = getBuilderInputs().getString("HTML", "");
      if (htmlStr == null)
        return;

      boolean replaceTarget =
        builderInputs.getBoolean("ReplaceTargetElement", false);
		
      String parseMode =
        builderInputs.getString("ParseMode", "guess");
		
      IXml node = null;
      List nodeList = null;

      // Any "${" makes the content dynamic. It is rendered at request time and never parsed here.
      if (htmlStr.indexOf("${") >= 0) {
        htmlStr = generateIndirectReference(htmlStr, "Object");
        htmlStr = StringUtil.strcat("<%= JSPSupport.renderHTML(", htmlStr, ") %>");
      } else {
        
        if (parseMode.equals("guess")) {
          //If it begins with a JSP tag, we'll assume it's not
          //parseable immediately. If it doesn't, we'll parse it.
          parseMode = (htmlStr.startsWith("<%"))
                          ? "rawText"
                          : "fullParse";
        }
		
        if (parseMode.equals("fullParse")) {

          //In full parse mode, we'll add a wrapper element around
          //the content. We need to do this because otherwise two
          //non-unique elements at the same level will be dropped
          //by the parser.

          try {
            String wrappedHtml = StringUtil.strcat("<wrapper>", htmlStr, "</wrapper>");
            node = XmlUtil.parseHtml(wrappedHtml);
            //node will come back unnamed if only whitespace
            if (node != null && 
               (node.getName() == null || node.getName().length() == 0 ||
                node.getChildren().size() == 0)) {
              node = null;
            }
            if (node != null) {
              // Only the wrapper's children are inserted. The wrapper element itself is dropped.
              nodeList = node.getChildren();
            }
          } catch (Exception e) {
            // A parse failure is only a warning. node stays null, so the raw text path below is
            // taken.
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, e.getMessage());
          }
        }
      }

      if (node == null && nodeList == null) {
        //If we couldn't make a node, we'll put this in as
        //a raw text node.
        node = XmlUtil.createRawTextElement(htmlStr);
      }

      if (replaceTarget) {
        if (nodeList == null) {
          replaceElement(element, node);
        } else {
          replaceElement(element, nodeList);
        }
      } else {      
        if (nodeList == null) {
          element.addChildElement(node);
        } else {
          // The wrapper's whole content moves, so text between the elements is kept too.
          element.moveContent(node);
        }
      } 
      return;
    } catch (Exception e) {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.getMessage());
      return;
    }
  }

  public Object newInstance() {
    return new HTMLBuilder();
  }
}
