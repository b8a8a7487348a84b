/*
 * Declares a form event. handleConstruction checks the Name input and prefixes it with "Form:". It
 * also registers "fireEvent:" plus that name as a model action and appends a Declaration to the
 * hidden _FormEventDeclarations XMLData variable, which it creates on first use. handleControl
 * inserts a hidden input into the form, and the JSP value of that input evaluates to the linked
 * model path followed by "fireEvent:" and the stored name. The eventName field carries the
 * prefixed name from handleConstruction to handleControl.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.util.ModelActionAccess;

/**
 * Declare an event block that can be fired
 */
public class SubmitFormEventBuilder extends BaseWebAppControlBuilder implements IExemplar
{
   /**
    * One variable per WebApp collects the declarations from every call of this builder.
    */
   public static final String VAR_NAME = "_FormEventDeclarations";

   private static final String PREFIX_SYSTEM = "System:";
   private static final String PREFIX_PAGE   = "Page:";
   private static final String PREFIX_FORM   = "Form:";

   private String eventName;


   protected void handleControl(Page page, IXml controlXml)
   {
      // add a hidden field that fires the event when the form is submitted
      IXml formTag = XmlUtil.create("input");
      formTag.setAttribute("type", "hidden");
      formTag.setAttribute("name", "_bowStEvent");
      // Example: event "Save" gives a value that evaluates at request time to the linked model
      // path plus "fireEvent:Form:Save".
      String valueString = "<%= ((com.valvatia.webapp.engine.WebAppAccessImpl)webAppAccess).getLinkedModelPath() +  \"fireEvent:\" + \"";
      valueString = StringUtil.strcat(valueString, eventName,  "\" %>");
      formTag.setAttribute("value", valueString);
      
      IXml parentNode = controlXml;
      // When the control is not a form, the field goes into its parent; when it has no parent, the
      // field goes into the control itself.
      if(!controlXml.getName().equalsIgnoreCase("form") && controlXml.getParentElement() != null )
          parentNode = controlXml.getParentElement();
      
     
      IXml firstChild = parentNode.getFirstChildElement();
     
      // Inserting before the first child element puts the hidden field at the start of the form.
      parentNode.insertBefore(formTag, firstChild);
   }

   
   protected void handleConstruction()
   {
      try
      {
         // This local variable hides the field; the field is only given the prefixed name further
         // down.
         String eventName  = builderInputs.getString("Name", "");
         if ((eventName == null) || (eventName.length() == 0))
         {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                                   Messages.getString("SubmitFormEventBuilder.must_provide_the_name_of_the_event_being_declared_16"));
            // The catch block below catches this exception and adds a second error with the
            // exception's text.
            throw new IllegalArgumentException(
                                               Messages.getString("SubmitFormEventBuilder.missing_input__builder_call_name_17"));
         }
         // Only the System: and Page: prefixes are rejected; a name that already starts with
         // "Form:" becomes "Form:Form:..." after prefixing.
         if (eventName.startsWith(PREFIX_SYSTEM) ||
             eventName.startsWith(PREFIX_PAGE))
         {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                                   Messages.getString("SubmitFormEventBuilder.cannot_re-declare_a_system_or_page_event_18"));
            return;
         }

         // save the event name for use in the handleControl method
         this.eventName = StringUtil.strcat(PREFIX_FORM, eventName);
         // the form's hidden field fires it from the client, so it is a public action
         ModelActionAccess.addModelAction(webApp, StringUtil.strcat("fireEvent:", this.eventName));

         // store the event in the _FormEventDeclarations variable
         Variable declarationsVariable;
         IXml declarations;
         // The variable is created only on first use and its XML is then reused, so each later
         // call adds to the same Declarations element.
         if ((declarationsVariable = webApp.getVariable(VAR_NAME)) == null)
         {
            declarationsVariable = webApp.addVariable(VAR_NAME, "XMLData");
            declarationsVariable.setHidden(true);
            declarations = XmlUtil.create("Declarations");
            declarationsVariable.setValue(declarations);
         }
         else
         {
            declarations = (IXml) declarationsVariable.getValue();
         }

         // now add the declaration to the list
         IXml eventDeclaration = declarations.addChildElement("Declaration");
         // Name and Event both hold the prefixed name, matching the value the hidden field fires.
         eventDeclaration.setText("Name",  this.eventName);
         eventDeclaration.setText("Event", this.eventName);
      }
      catch (Exception x)
      {
         // Any failure during construction is printed and reported as a builder error instead of
         // being thrown to the caller.
         x.printStackTrace();
         builderCall.addMessage(BuilderCall.SEVERITY_ERROR, x.toString());
      }
   }



   /**
    * Used to create a new instance of a SubmitFormEventBuilder
    */
   public Object newInstance()
   {
      return new SubmitFormEventBuilder();
   }
}
