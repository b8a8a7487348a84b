package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A utility class used to keep track of model actions (methods or
 * actionlists) called by a model set. It provides a convenient
 * central place to get this information without having to continually
 * redirect requests to the webapp model.
 * <p>
 * The static information captured here will remain correct until,
 * if ever, the model is reloaded.
 */
public class ModelActionAccess {

   public final static String VALVATIA_PUBLIC_ACTIONS_PROPERTY = "valvatia.PublicActions";

   public static final String VALVATIA_MODEL_ACCESS_CHECKING_ENABLED = "valvatia.model.accessCheckingEnabled";
      
   /**
    * Read once when the class loads, so later changes to the property have no effect. An absent
    * property means checking is on.
    */
   public final static boolean enableAccessChecking;

   /**
    * One set shared by all models, holding "modelName/action" keys; created lazily and never
    * cleared.
    */
   private static Set modelActions = null;

   static
   {
      if (BSConfig.getProperty(VALVATIA_MODEL_ACCESS_CHECKING_ENABLED) != null)
        enableAccessChecking = BSConfig.getPropertyBoolean(VALVATIA_MODEL_ACCESS_CHECKING_ENABLED);
        else
          enableAccessChecking = true; // default is enabled
        
   }

   /**
    * Add an action (methodName or actionName, not any xpath) to the list
    * of model actions for the specified <b>modelName</b>
    */
   public static void addModelAction(String modelName, String action)
   {
      Set modelActions = getModelActions();
      // Model "orders" with action "submit" gives "orders/submit", the same key form
      // isPublicAction builds.
      String modelAction = StringUtil.strcat(modelName, "/", action);

      // The unlocked contains is a fast path, and the check is repeated under the lock. A
      // synchronized set locks on itself, so this block and the set's own methods share one
      // monitor.
      if (!modelActions.contains(modelAction))
      {
         synchronized (modelActions) {
            if (!modelActions.contains(modelAction))
               modelActions.add(modelAction);
         }
      }
   }

   /**
    * Add an action to the list of public actions associated with the
    * specified <b>WebApp</b>. The <b>action</b> specified is the un-prefixed
    * action name (i.e. no "_valvatia_" nor any "xpath").
   */
   public static void addModelAction(WebApp webApp, String action)
   {
     if ( action == null ) return;
     // Indirect references are never recorded in the webapp's public set.
     if (action.startsWith("${")) return;  // we don't keep track of indirect references

      Set publicActions = getPublicActions(webApp);

      if (!publicActions.contains(action))
      {
         synchronized (publicActions)
         {
            if (!publicActions.contains(action))
               publicActions.add(action);
         }
      }
   }

   /**
    * Returns true if action is known to be allowed access. Returns false
    * if the action is not known. Since there are some pseudo actions
    * (like "main" and "_pageDispatcher", it's worthwhile to cache these
    * valid action names.
    * <p>
    * Note: if enableAccessChecking is false, this method always returns true.
   */
   public static boolean isPublicAction(WebApp webApp, String action)
   {
      boolean isPublicAction = false;

      // With checking disabled every action passes, including null and empty ones.
      if (!enableAccessChecking) return true;

      if (action != null && action.length() != 0)
      {
         Set publicActions = getPublicActions(webApp);

         isPublicAction = publicActions.contains(action);

         // If the action isn't known, then take the time to look now.
         if (!isPublicAction)
         {
            Set modelActions = getModelActions();
            // Falls back to the model-wide set; a hit is copied into the webapp's own set so later
            // checks need one lookup.
            isPublicAction = modelActions.contains(StringUtil.strcat(webApp.getModelName(), "/", action));

            // If it's ok to allow this method, remember it so we don't
            // have to check it later.
            if (isPublicAction)
            {
               synchronized (publicActions)
               {
                  if (!publicActions.contains(action))
                     publicActions.add(action);
               }
            }
         }
      }
      // always ok to call with no action
      else
      {
         // A null or empty action is always allowed.
         isPublicAction = true;
      }

      return isPublicAction;
   }

   /**
    * Gets the set containing all the model actions.
    */
   private static Set getModelActions()
   {
      // The null test here is unlocked; initModelActions repeats it under the class lock so only
      // one set is ever created.
      if (modelActions == null)
         initModelActions();

      return modelActions;
   }

   /**
    * Creates and initializes the model actions set.
    */
   private static synchronized void initModelActions()
   {
      // If we're not really creating it, get out of here.
      if (modelActions != null) return;

      modelActions = Collections.synchronizedSet(new HashSet());

   }

   private static Set getPublicActions(WebApp webApp)
   {
      Set publicActions = (Set)webApp.getProperty(VALVATIA_PUBLIC_ACTIONS_PROPERTY);
      if (publicActions != null)
         return publicActions;
      else
      {
         // Locking on the webApp makes the check and put atomic, so concurrent first callers all
         // get the same set. Each new set is seeded with three pseudo-actions that are always
         // public.
         synchronized (webApp)
         {
            if (webApp.getProperty(VALVATIA_PUBLIC_ACTIONS_PROPERTY) == null)
            {
               publicActions = Collections.synchronizedSet(new HashSet());
               publicActions.add("main");
               publicActions.add("_pageDispatcher");
               publicActions.add("_valvatia_show_current_page");
               webApp.putProperty(VALVATIA_PUBLIC_ACTIONS_PROPERTY, publicActions);
            }
            else
               publicActions = (Set)webApp.getProperty(VALVATIA_PUBLIC_ACTIONS_PROPERTY);
            return publicActions;
         }
      }
   }
}
