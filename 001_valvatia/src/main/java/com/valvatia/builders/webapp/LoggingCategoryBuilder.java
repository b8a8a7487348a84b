/*
 * Creates a log4j Category for the Category input, sets its additivity, attaches named appenders
 * and stores it in a linked object variable of the web app named by the Name input. doBuilderCall
 * stops with an error message when Name or Category is missing, or when any listed appender cannot
 * be found. The variable is added before the appender loop, so an unknown appender returns early
 * after the variable exists and after earlier appenders are attached, without setting its value.
 * Category.getInstance returns the same category object for a given name, so repeated calls add to
 * one shared logger.
 */
package com.valvatia.builders.webapp;

import com.valvatia.appserver.log4j.LogManagerWrapper;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.StringTokenizer;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;

/**
 * Creates a log4j category with the named appenders attached and stores
 * it in a linked org.apache.log4j.Category variable of this page.
 */
public class LoggingCategoryBuilder implements WebAppBuilder, IExemplar{

    /**
     * Hard-coded off; only gates the System.out diagnostics below.
     */
    boolean isDebug = false;
    
    /**
     * Name and Category are the only inputs checked up front. Appenders is a comma-separated list of names, each
     * trimmed and then looked up through LogManagerWrapper. Additive defaults to false.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {

        String builderName = builderInputs.getString("Name", null);
        if (builderName == null) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                Messages.getString("LoggingCategoryBuilder.Name_required_2"));
            return;
        }
        String category = builderInputs.getString("Category", null);
        if (category == null) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "Category is required");
            return;
        }
        boolean additive = builderInputs.getBoolean("Additive", false);
        String appenders = builderInputs.getString("Appenders", null);
                 
        if (isDebug) System.out.println("category = " + category);
        if (isDebug) System.out.println("additive = " + additive);
        if (isDebug) System.out.println("appenders = " + appenders);
        
        // Runs before any appender lookup so LogManagerWrapper.getAppender has its state ready.
        LogManagerWrapper.init();
        
        Variable v = webApp.addLinkedObjectVariable(builderName,
                    "org.apache.log4j.Category");
        
        Category cat = Category.getInstance(category);
        cat.setAdditivity(additive);
        if (appenders != null && appenders.trim().length() != 0) {
            // StringTokenizer skips empty fields between adjacent commas; "A1, R" becomes "A1"
            // then "R" after trimming.
            StringTokenizer st = new StringTokenizer(appenders, ",");
            while(st.hasMoreTokens()) {
                String str = st.nextToken().trim();
                Appender appender = LogManagerWrapper.getAppender(str);
                if (appender == null) {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                        StringUtil.printf(Messages.getString("LoggingCategoryBuilder.The_specified_appender_could_not_be_found___15"), 
                        str));
                    // Returning here skips setValue and setPersistFlag for the variable already
                    // added above.
                    return;
                }
                if (isDebug) System.out.println("appender added: " + appender.getName());
                cat.addAppender(appender);
            }
        }
        
        if (isDebug) System.out.println("cat.getAdditivity()=" + cat.getAdditivity());
        if (isDebug) System.out.println("cat.getName()=" + cat.getName());
        // Prints the appender with the fixed name "A1", whatever the Appenders input held.
        if (isDebug) System.out.println("cat.getAppender(A1)" + cat.getAppender("A1"));
        
        v.setValue(cat);
        v.setPersistFlag(2);
    }

    public Object newInstance() {
        return new LoggingCategoryBuilder();
    }

}
