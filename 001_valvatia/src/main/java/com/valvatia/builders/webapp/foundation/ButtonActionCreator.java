package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.webapp.WebApp;

/** 
 * 
 * Class to handle the building of client action on input type controls.
 */

public class ButtonActionCreator extends EventHandlerActionCreator
{
    public ButtonActionCreator(BuilderInputs inputs, WebApp webApp)
    {
        super(inputs, webApp);
    }

    /** For a button the value of this method effects the HTML yielded
     */
    public String getType()
    {
        //form decides it all
        ClientAction act = getClientAction();
        // With a named form the type is "button", and with no form name it is "submit". Any other
        // action yields "button".
        if(act!= null && act instanceof FormSubmissionClientAction)
        {
            String form = ((FormSubmissionClientAction)action).getForm();
            if(form!=null && form.length()>0) {

                return("button");   //must be button when using forms
            }
            else
                return("submit");
        }
        else
            return("button");
    }

    /** return true when the button type is submit
     */
    protected boolean isSubmitDefault() {
        // Follows getType, so this is true only for a form submission action without a form name.
        if(getType().equalsIgnoreCase("submit")){
            return(true);
        }
        return false;
    }

    /**
     * Overrides the base value of false.
     */
    protected boolean isInputControl() {
        return(true);
    }

}
