package com.valvatia.webapp.util;

import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.NameValuePair;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 This helper class contains static information about methods - return types
 and argument types. It can extract this information whether the the method
 is a model method or a local java object method.
 <p>
 The information is initially determined only once. Changes in the webapp
 are not reflected in the the state of the class once the initialization
 has occurred.
 */
public class MethodInfoHelper
{
   protected WebApp webApp;

   protected String fullMethodID;

   protected String methodName;

   /**
    * Filled once during construction; a linked-model lookup adds to this same list through the
    * nested initialize call.
    */
   protected List args = new ArrayList();

   /**
    * Stays "<unknown>", with no argument types, when the ID resolves to no local java object
    * method, model method, action list or loadable linked model.
    */
   protected String returnType = "<unknown>";

   protected int option;

   /** Used to indicate that the standard behavior should be used.  This is
    * the effect that if there is ambiguity about which LocalJava method
    * is referenced, the first one found is chosen. */
   public static int STANDARD = 0;

   /** Used to indicate that if there is ambiguity about which LocalJava
    * method is referenced, the one with the fewest arguments should be
    * chosen. */
   public static int SMALLEST_LJO_PARAM_SET = 1;

   /** Constructs a MethodInfoHelper, with default options */
   public MethodInfoHelper(WebApp webApp, String methodID)
   {
      this(webApp, methodID, STANDARD);
   }

   /**
    Constructs a MethodInfoHelper.

    @param webApp WebApp object.
    @param methodID Method ID. This can be just a method name, or a
    prefixed ID of the form "prefix.methodName", where the prefix names
    a local java object variable or a linked model.
    @param option STANDARD or SMALLEST_LJO_PARAM_SET.
    */
   public MethodInfoHelper(WebApp webApp, String methodID, int option)
   {
      this.option = option;
      fullMethodID = methodID;
      initialize(webApp, methodID);
   }

   public String getReturnType()
   {
      return returnType;
   }

   public String[] getArgumentTypes()
   {
      String[] retval = new String[args.size()];
      for (int i = 0; i < args.size(); i++)
         retval[i] = (String) args.get(i);
      return retval;
   }

   protected void initialize(WebApp webApp, String methodID)
   {
      this.webApp = webApp;

      // Parse the prefix and method name.
      String prefix = null;
      methodName = methodID;
      // Only the first dot splits: "orders.submit" gives prefix "orders" and name "submit", and
      // "a.b.c" gives prefix "a" and name "b.c". A leading dot (p == 0) leaves the whole ID as the
      // name.
      int p = methodID.indexOf(".");
      if (p > 0)
      {
         prefix = methodID.substring(0, p);
         methodName = methodID.substring(p + 1);
      }

      // See if we are calling a local java object method.
      Variable ljo = null;
      if (prefix != null) {
          ljo = webApp.getVariable(prefix);
      }
      
      // Fetch methods from ljos related to the webapp, assign 
      // the ljo variable to the one related to this webapp in particular
      // as opposed to other referencing webapps
      Iterator i = webApp.getVariables();
      // Every variable marked methodBaseClass="true" whose class has a public method of this name
      // replaces ljo. So the last match in iteration order wins, even over a variable named by the
      // prefix, and even when there is no prefix.
      while (i.hasNext()) {
          Variable v = (Variable) i.next();
          String prop =  (String) v.getProperty("methodBaseClass");
          if ("true".equalsIgnoreCase(prop)) {  
            if (findLJOMethod(v, methodName) != null) {
              ljo =  v;
            }
          }
      }
          
      // Else if we are calling a local java object method.    
      if (ljo != null)
      {
         // A local java object match takes precedence over model methods, action lists and linked
         // models.
         getLJOMethodInfo(ljo);
      }
      
      // If we are calling a local model method.
      else if (prefix == null)
      {
        // Action lists are consulted only when no model method has this name.
        Method method = webApp.getMethod(methodName);
        if (method != null) 
          getLocalMethodInfo(method);
        else 
        {
          // If model method does not exist, then check if an action exists... 
          ActionList actionList = webApp.getActionList(methodName);
          if ( actionList != null) 
          {
             getActionListInfo(actionList);
          } 
      
        }
      }
      
      // Else if we are calling a linked model method.
      else
      {
         LinkedModel linkedModel = webApp.getLinkedModel(prefix);
         if (linkedModel != null)
            getLinkedModelMethodInfo(linkedModel);
      }
   }

   protected void getLinkedModelMethodInfo(LinkedModel lm)
   {
      // Now go assemble the MethodInfo from the other WebApp.
      WebApp lmWebApp = null;
      try
      {
         // Any failure to load the linked model is handled the same as a null result.
         lmWebApp = WebAppUtils.getWebApp(lm.getModelName(), lm.getProfileName());
      } catch (Exception e)
      {
         // Just eat it.
      }

      // If we couldn't get the linked webapp, we can't
      // provide method info.
      if (lmWebApp == null)
         return;
         
         // Runs again on the linked webapp with the prefix removed, so the name resolves as that
         // model's own method and webApp now refers to the linked webapp. A remaining dotted
         // segment is parsed as a prefix again there.
         initialize(lmWebApp, methodName);
   }


   private void getLocalMethodInfo(Method method)
   {
      // Extract actual return type.
      returnType = method.getReturnType();

      Iterator i = method.getArguments();
      while (i.hasNext())
      {
         NameValuePair nvp = (NameValuePair) i.next();
         args.add(nvp.getValue());
      }
   }

   // Attempt to the get the argument types from the action list
   //
   private void getActionListInfo(ActionList actionList)
   {
      // Extract actual return type.
      returnType = actionList.getReturnType();

      Iterator i = actionList.getArguments();
      while (i.hasNext())
      {
         NameValuePair nvp = (NameValuePair) i.next();
         args.add(nvp.getValue());
      }
   }



   private java.lang.reflect.Method findLJOMethod(Variable ljo, String methodName) {
      if (ljo.getObjectClassName() == null) return null;  // this is a safety thing
      Class c = loadClass(ljo.getObjectClassName());
      if (c != null) {
        java.lang.reflect.Method[] marray = c.getMethods();
        int paramCnt = 0;
        java.lang.reflect.Method sel = null;
        for (int i = 0; i < marray.length; i++) {
          java.lang.reflect.Method m = marray[i];
          if (m.getName().equals(methodName)) {
            Class[] types = m.getParameterTypes();
            // STANDARD returns the first match in Class.getMethods order, which reflection leaves
            // unspecified, so among overloads any one may be chosen.
            if (option == STANDARD)
              return m;
            if (option == SMALLEST_LJO_PARAM_SET) {
              // Only strictly fewer parameters replace the selection, so among equal counts the
              // earliest one found stays.
              if (sel == null || types.length < paramCnt) {
                paramCnt = types.length;
                sel = m;
              }
            }
          }
        }
        // Null when nothing matched, or when option is neither STANDARD nor
        // SMALLEST_LJO_PARAM_SET.
        return sel;
      }
      return null;

    }

   private void getLJOMethodInfo(Variable ljo)
   {
      java.lang.reflect.Method m = findLJOMethod(ljo, methodName);
      if (m == null) return;

      // Take the return and argument types from the reflected java method.
      returnType = m.getReturnType().getName();

      Class[] types = m.getParameterTypes();
      for (int t = 0; t < types.length; t++)
      {
         // Class.getName yields "int" for primitives and "[Ljava.lang.String;" for a String array;
         // the return type above uses the same form. Only a WebAppAccess at position 0 is skipped,
         // and one elsewhere is kept.
         String type = types[t].getName();
         // Ignore a leading WebAppAccess argument.
         if (t != 0 || (!type.equals("com.valvatia.webapp.WebAppAccess")))
            args.add(type);
      }
   }

   private Class loadClass(String className)
   {
      try
      {
         // A new ServiceClassLoader is made for each lookup; a class that cannot be found gives
         // null, so the variable is passed over.
         ClassLoader cl = new ServiceClassLoader();
         return cl.loadClass(className);
      }
      catch (ClassNotFoundException e)
      {
         return null;
      }
   }
}
