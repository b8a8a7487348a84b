package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebApp;

/**
 * A Container that refers to a variable.
 *
 * When a variable name is given, the data source for this container is
 * "Variables/" followed by the variable name.
 */
public class XmlVariableReference
   extends com.valvatia.builders.webapp.pageautomation.content.Container
{
   private String variableName = null;
   
   /**
    * Constructor.
    *
    * @param webApp The WebApp this all lives inside.
    * @param builderCall The builder call this element belongs to.
    * @param parent The parent Container of this element.
    * @param name The name of the variable reference.
    * @param type The type of the variable reference.
    * @param schemaPath The schema path of the variable reference.
    * @param variableName the name of a variable
    */
   public XmlVariableReference(
      WebApp webApp,
      BuilderCall builderCall,
      Container parent,
      String name,
      String type,
      String schemaPath,
      String variableName)
   {
      super(webApp, builderCall, parent, name, type, schemaPath);
      this.variableName = variableName;

      // With a null variable name, no override is set and the data source is left as the super
      // constructor set it. Otherwise "Order" becomes "Variables/Order".
      if (variableName != null)
      {
         dataSourceOverride = "Variables/" + variableName;
      }
      setDefaultLabel(null);
   }

   /**
    * Create the node to hold all this.
    * Unless the node already is a table or the children are matched to the
    * page, a TABLE node is created.  The rest of the work is done by the
    * super class.
    */
   protected void constructNodeWithoutHTMLGenerator(IXml wrapper, int dMode)
   {
      // With no node of its own, the wrapper passed in is used.
      if (node == null)
        node = wrapper;

      // A TABLE is wrapped in only when UI is built, children are not matched to the page, and the
      // node is not already a table of any letter case.
      if (node != null 
      &&  shouldBuildUI() 
      && ! childrenMatchedToPage()
      && ! node.getName().equalsIgnoreCase("table"))
      {
         node = createNode(node, "TABLE", "", SN_USUALLY);
      }
      
      super.constructNodeWithoutHTMLGenerator(node, dMode);
   }   

   public Object clone()
   {
      // The clone has no parent; copyTo copies the remaining state onto it.
      Element result = new XmlVariableReference(
         webApp, 
         builderCall, 
         null, 
         name, 
         type, 
         schemaPath, 
         variableName);
      copyTo(result);
      return(result);
   }


   /**
    * Returns a string representation for debugging.
    *
    * @return The string representation.
    */
   public String toString()
   {
      return
         "XmlVariableReference:  " +
         ((node == null) ? "Nodeless!\n" : "Has Node\n") + 
         super.toString();
   }

}
