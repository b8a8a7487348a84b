package com.valvatia.webapp.util;

import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.Member;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.structures.ArgumentInfo;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Utility class to help WebApp UI tools answer certain questions posed
 * by various UI elements.  Some of the functionality provides some
 * abstraction to isolate UI tools from WebApp internals.
 **/
public class WebAppUIHelper {
  
   protected WebApp webApp;
   private boolean isLinkedModel = false;
   private String linkedModelName = null;
   private AcceptanceFilter filter = new AcceptAll();
   
   /**
    * Create a helper for the given webApp.
    **/
   public WebAppUIHelper(WebApp webApp) {
   
       this.webApp = webApp;
   }
   
   /**
    * Internal constructor for linked models
    **/
   WebAppUIHelper(WebApp webApp, String linkedModelName) {
   
       this.webApp = webApp;
       this.isLinkedModel = true;
       this.linkedModelName = linkedModelName;
   }
   
   /**
    * Set a filter on which WebApp objects are used by this instance.
    **/
   public void setAcceptanceFilter(AcceptanceFilter filter) {
   
       // Keeps the filter non-null; passing null restores accepting everything.
       if (filter == null) {
           filter = new AcceptAll();
       }
       this.filter = filter;
   }
   
   /**
    * Add variable references into the specified collection, in canonical form.
    * Internal linked model variables are included in the list.  External
    * variables are not.
    **/
   public void addVariableReferences(Collection collection) {

       Iterator iterator = webApp.getVariables();
       while (iterator.hasNext()) {
           Variable v = (Variable)iterator.next();
           // Hidden variables and those the filter rejects add no reference, not even their base
           // name.
           if (v.isHidden() || ! filter.accept(webApp, v.getName())) {
               continue;
           }
           String baseName = new StringBuffer().append("Variables/").append(v.getName()).toString();
           collection.add(baseName);
           // A schema path takes precedence over the value. An XMLData variable with a null value
           // contributes only its base name.
           if (v.getSchemaPath() != null) {
               addSchemaElements(collection, baseName, v.getSchemaPath());
           }
           else if (v.getType().equals("XMLData")) {
               if (v.getValue() != null) {
                   addVariableElements(collection, baseName, (IXml) v.getValue());
               }
           }
       }
   }
   
   /**
    * List the known referencable items that can be referenced from the Web App.  The
    * list is in canonical format and includes everything. Each begins with <code>
    * ${. </code> and ends with <code> }. </code>
    **/
    public List getReferences() {

        return getReferences(true, true, true, true);
    }
    
    /**
     * Gets the list of possible references.  The arguments determine whether
     * a type is included or not.  The list is in canonical format and includes
     * everything.
     * @param variables  Include variable references
     * @param methods    Include reflection references
     * @param inputs     Include HTML/XSL control references
     * @param includeJava Include special java/linkedObject references
     * @return  List of String objects, in canonical format (${...})
     **/
    public List getReferences(boolean variables, boolean methods, boolean inputs, boolean includeJava) {

        // Sorted ignoring case. Each entry is wrapped afterwards, so "Variables/foo" becomes
        // "${Variables/foo}".
        Collection set = new TreeSet(new ReferenceComparator());
        if (variables == true) {
            addVariableReferences(set);
        }
        if (methods == true) {
            getMethodReferences(set);
        }
        if (inputs == true) {
            getInputReferences(set);
        }        
        if (includeJava == true) {
            // The text between the angle brackets comes from the message bundle.
            set.add(new StringBuffer().append("Java/<").append(Messages.getString("WebAppUIHelper.0")).append(">").toString());
        }
        List list = new ArrayList(set);
        for (int i=0; i < list.size(); i++) {
            String ref = (String) list.get(i);
            ref = StringUtil.strcat("${", ref, "}");
            list.set(i, ref);
        }
        return list;
    }
    
    /**
     * List the known Inputs references that can appear on a page of the Web App.
     **/
    public void getInputReferences(Collection set) {
        
        Collection pages = getPages();
        Iterator pageIter = pages.iterator();
        while (pageIter.hasNext()) {
            String page = (String) pageIter.next();
            Collection inputs = getNamedElementsOnPage(page);
            Iterator iter = inputs.iterator();
            while (iter.hasNext()) {
                String controlName = (String) iter.next();
                set.add(StringUtil.strcat("Inputs/", page, "/", controlName));
            }
        }
    }
    
    /**
     * Add a MethodCall reference for every argument-less action and method
     * to the given collection.
     * @param set Collection receiving the references
     **/
    public void getMethodReferences(Collection set) {
        
        Iterator iter1 = getArglessMethods().iterator();
        while (iter1.hasNext()) {
            String item = (String) iter1.next();
            set.add(StringUtil.strcat("MethodCall/", item));
        }
    }
   
   /**
    * List all schema types (except root elements and leaf elements)
    * define in schemas attached to this Web App abstract model.
    **/
   public List getSchemaTypes() {
   
       List list = new ArrayList();
       Iterator iter = webApp.getSchemas();

       while (iter.hasNext()) {
           List elements = null;

           try {
               Schema waschema = (Schema) iter.next();
               try {
                   com.valvatia.xml.schema.Schema schema = waschema.getSchema();
                   elements = schema.getNonLeafElements();
                   boolean withElements = false;
                   boolean withLeafElements = false;
                   elements.addAll(schema.getTypes(withElements, withLeafElements, " (Type)"));
               } catch (Exception e) {
                   // A schema that cannot be read contributes no types. Any other exception is
                   // wrapped and thrown.
                   elements = new Vector();
               }
   
               for (int j=0; j < elements.size(); j++) {
                   String element = (String) elements.get(j);
                   // put the schema name in
                   element = StringUtil.strcat(waschema.getName(), "/", element);
                   
                   // Entries take the form "SchemaName/element".
                   list.add(element);
               }
           } catch (Exception e) {
               throw new WrappedException(e);
           }
       }
       
       return list;
   }
   
   /**
    * Return a list of all actions defined by this Web App.  
    * @param argless If true, only argument-less actions returned
    * @return List of Strings identifying actions, sorted ignoring case.
    **/
    public List getActions(boolean argless) {
       
        Collection list = new TreeSet(new ReferenceComparator());
    
        if (argless) {
            Collection methods = getArglessMethods();
            list.addAll(methods);
        }
        else {
            Collection methods = new HashSet(getMethods());
            addWebAppObjectNames(methods, webApp.getActionLists());
            methods.addAll(getArglessMethods());
            list.addAll(methods);
        }
        addWebAppObjectNames(list, webApp.getPages());
        // Linked model elements are added only for the top-level model.
        if (! isLinkedModel) {
            // don't allow nested linked models
            list.addAll(getLinkedModelPublicElements(true, argless, true));
        }
        return new ArrayList(list);
    }
    
    /**
    * Return a list of all argument-less actions defined by this Web App.  
    * @return List of Strings identifying actions, sorted ignoring case.
    **/
    public List getActions() {
        
        return getActions(true);
    }
    
    // gets list of actions, with "PageAction." or "MethodAction." prepended
    public List getActionsForActionList() {
        
        List list = getActions();
        Collection set = new TreeSet(new ReferenceComparator());
        for (int i = 0; i < list.size(); i++) {
            String name = (String) list.get(i);
            int type = WebAppUtils.getBaseActionType(webApp, name);
            // Base action type 1 is labelled as a page action; every other type is labelled as a
            // method action.
            if (type == WebApp.PAGE_ACTION) {
                name = new StringBuffer().append("PageAction.").append(name).toString();
            }
            else {
                name = new StringBuffer().append("MethodAction.").append(name).toString();
            }
            set.add(name);
        }
        return new ArrayList(set);
    }
    
    
    /**
    * Return a list of all actions defined by this Web App, categorized according
    * to the convention used in XSL.  For example "Pages.PageName"
    * @param argless If true, only argument-less actions returned
    * @return List of Strings identifying actions, sorted ignoring case.
    **/
    public List getCategorizedActions(boolean argless) {
        
         List list = getActions(argless);
         
         for (int i = 0; i < list.size(); i++) {
            String name = (String) list.get(i);
            int type = WebAppUtils.getBaseActionType(webApp, name);
            // Type 1 is labelled as a page; every other type as a method. The list is rewritten in
            // place.
            if (type == WebApp.PAGE_ACTION) {
                name = new StringBuffer().append("Pages.").append(name).toString();
            }
            else {
                name = new StringBuffer().append("Methods.").append(name).toString();
            }            
         list.set(i, name);
         }
         return list;
    }
   
    /**
    * Return a list of all reflectable methods defined by this Web App.  
    * @return List of Strings identifying actions.  
    **/
    public List getMethods() {
        
        List list = new ArrayList();
        addWebAppObjectNames(list, webApp.getMethods());
        list.addAll(getLinkedObjectMethods(false));
        if (!isLinkedModel) {
            list.addAll(getLinkedModelPublicElements(true, false, false));
        }
        return list;
    }
   
   /**
    * Return a list of all variables defined by this Web App.  
    * @return List of Strings identifying variables. 
    **/
    public List getVariables() {
     
        List list = new ArrayList();
        addWebAppObjectNames(list, webApp.getVariables());
        return list;
    }
   
   /**
    * Return a list of all pages defined by this Web App.  Linked
    * model pages are not included.
    * @return List of Strings identifying pages. 
    **/
     public Collection getPages() {

       return getPages(false);
    }
    
   /**
    * Return a list of all pages defined by this Web App.  Linked
    * model pages are optionally included.
    * @param includeLinkedModelPages Whether to include linked model
    *                                pages in the list
    * @return List of Strings identifying pages. 
    **/
     public Collection getPages(boolean includeLinkedModelPages) {

        TreeSet pageSet = new TreeSet(new ReferenceComparator());
        addWebAppObjectNames(pageSet, webApp.getPages());
        if (includeLinkedModelPages) {
            // Linked model pages arrive already prefixed with the linked model name.
            pageSet.addAll(getLinkedModelPublicElements(false, true, true));
        }
        return pageSet;
    }
    
    /**
     * Gets the list of control/tag names on a named page
     * @return Collection of element names used on the given page.  Returned
     *         list is sorted.
     **/
     public Collection getNamedElementsOnPage(String pageName) {

        Collection result = new TreeSet(new ReferenceComparator());
        // "AllPages" merges the controls of every page. An unknown page name gives an empty
        // collection.
        if (pageName.equals("AllPages")) {
            Iterator iter = webApp.getPages();
            while (iter.hasNext()) {
                Page page = (Page) iter.next();
                getNamedElementsOnPage(result, page);
            }
        }
        else {
            Page page = webApp.getPage(pageName);
            if (page != null) {
                getNamedElementsOnPage(result, page);
            }
        }
        return result;        
    }
    
    /**
     * Add all HTML controls having a name value to the given list.
     **/
    private void getNamedElementsOnPage(Collection list, Page page) {
        
        XmlTreeWalker walker = new XmlTreeWalker(page.getContents());
        IXml node = walker.getCurrent();
        while (node != null) {
            String name = node.getAttribute("name");
            // Skips empty names and names containing "<%".
            if (name != null && name.length() != 0 && name.indexOf("<%") == -1) {
                list.add(name);
            }
            node = walker.getNext();
        }
    }
   
   /**
    * List all variable types.  This list contains the built in types.
    **/
 
   private static String[] builtIns = { "String", "XML", "Object",
           "Boolean", "Double", "Float", "Integer", "Long" };
 
   public List getVariableTypes() {
     
       List list = new ArrayList();
       for (int i=0; i < builtIns.length; i++) {
           list.add(builtIns[i]);
       }
       return list;
   }
   
   
   /**
    * List the public methods of the given linked object
    **/
   public List getLinkedObjectMethods(String ljoName)
         throws ClassNotFoundException {
       
       // Returns java.lang.reflect.Method objects, not names. An unknown variable, or one without
       // an object class, gives an empty list. A class that cannot be loaded throws
       // ClassNotFoundException.
       ArrayList list = new ArrayList();
        Variable v = webApp.getVariable (ljoName);

        if (v == null || v.getObjectClassName() == null) {
            // return empty list
        }
        else {
            // Each call loads through a new ServiceClassLoader.
            Class c = loadClass(v.getObjectClassName());
            if (c != null) {
                Method [] marray = c.getMethods();
                for (int i = 0; i < marray.length; i++) {
                    Method m = marray [i];
                    // Methods named in the ignore set are left out whatever class declares them.
                    // The filter is asked about "ljoName.methodName".
                    if (!getIgnorableMethods().contains (m.getName())
                      && Modifier.isPublic (m.getModifiers ())
                      && filter.accept(webApp, StringUtil.strcat(ljoName, ".", m.getName()))
                      )
                        list.add (m);
                }
            }
        }
        return list;
   }
   
   
   /**
    * List method signatures for a given linked object.  The returned
    * list signatures has extra formatting to make it look a little
    * better on screen.
    **/
   public List getLinkedObjectMethodSignatures(String variableName, boolean includePrefix) {
      
       List list = new ArrayList();
       Variable v = webApp.getVariable (variableName);
       if (v == null) {
           return list;
       }
       String prefix = includePrefix ? variableName + "." : "";
       // Here methodBaseClass must be exactly "true" for the prefix to be dropped.
       if ("true".equals(v.getProperty("methodBaseClass"))) {
           prefix = "";
       }
       WebAppUIHelper helper = new WebAppUIHelper(webApp);
       helper.setAcceptanceFilter(filter);
       try {
           List methods = helper.getLinkedObjectMethods(variableName);
           for (int i=0; i < methods.size(); i++) {
                Method method = (Method) methods.get(i);
                String sig = getJavaMethodSignature(method, prefix);
                list.add(sig);
           }
       } catch (Throwable e) {
           // On any failure the list holds the signatures gathered so far plus one message naming
           // the class, and is returned unsorted.
           String message = StringUtil.printf(Messages.getString("WebAppUIHelper.1"), v.getObjectClassName());
           message += " - " + e.toString();
           list.add(message);
           return list;
       }
       Collections.sort(list, new MethodSignatureComparator());
       return list;
   }   
   
   /**
    * List method signatures for a given ClassInfo.  The returned
    * list signatures has extra formatting to make it look a little
    * better on screen.
    **/
   public List getClassInfoMethodSignatures(String className, boolean includePrefix) {
      
       List list = new ArrayList();
       ClassInfo ci = webApp.getClass(className);
       if (ci == null) {
           return list;
       }
       String prefix = includePrefix ? className + "." : "";
       try {
           Iterator it = ci.getMethods();
           while (it.hasNext()) {
                com.valvatia.webapp.Method method = (com.valvatia.webapp.Method) it.next();
                String sig = getClassInfoMethodSignature(method, prefix);
                list.add(sig);
           }
       } catch (Throwable e) {
           // On any failure the list holds what was gathered plus one message naming the class,
           // and is returned unsorted.
           String message = StringUtil.printf(Messages.getString("WebAppUIHelper.2"), className);
           message += " - " + e.toString();
           list.add(message);
           return list;
       }
       Collections.sort(list, new MethodSignatureComparator());
       return list;
   }
   
   /**
    * List member signatures for a given ClassInfo.  The returned
    * list signatures have extra formatting to make it look a little
    * better on screen. Eg "String myString".
    **/
   public List getClassInfoMemberSignatures(String className, boolean includeInitalValue) {
      
       List list = new ArrayList();
       ClassInfo ci = webApp.getClass(className);
       if (ci == null) {
           return list;
       }
       try {
           Iterator it = ci.getMembers();
           while (it.hasNext()) {
               Member member = (Member) it.next();
               String s = new StringBuffer().append(member.getType()).append(" ").append(member.getName()).toString();
               list.add(s);
           }
       } catch (Throwable e) {
           // On any failure the list holds what was gathered plus one message naming the class,
           // and is returned unsorted.
           String message = StringUtil.printf(Messages.getString("WebAppUIHelper.3"), className);
           message += " - " + e.toString();
           list.add(message);
           return list;
       }
       Collections.sort(list, new MethodSignatureComparator());
       return list;
   }      
   
   /**
    * Get a list of public pages of a linked model
    **/
   public List getLinkedModelPublicPages(String lmName) {

       ArrayList result = new ArrayList();
       LinkedModel lm = webApp.getLinkedModel(lmName);
       if (lm == null) {
           return result;
       }
       WebApp lmWebApp = null;
       try {
           lmWebApp = WebAppUtils.getWebApp(lm.getModelName(), lm.getProfileName());
       } catch (Exception e) {
           // A linked model that cannot be loaded yields an empty list.
           return result;
       }
       Iterator i = lmWebApp.getPages();
       while (i.hasNext()) {
           Page page = (Page) i.next();
           result.add(page.getName());
       }
       return result;
   }
   
   /**
    * Get a list of signatures of the action lists, methods and linked
    * object methods of a linked model, suitable for display to the
    * Java programmer.
    **/
   public List getLinkedModelPublicMethods(String lmName) {

       ArrayList result = new ArrayList();
       LinkedModel lm = webApp.getLinkedModel(lmName);
       if (lm == null) {
           return result;
       }
       WebApp lmWebApp = null;
       try {
           lmWebApp = WebAppUtils.getWebApp(lm.getModelName(), lm.getProfileName());
       } catch (Exception e) {
           // A linked model that cannot be loaded yields a single message entry instead of an
           // exception.
           String message = Messages.getString("WebAppUIHelper.4") + e.getMessage();
   
           result.add(message);
           return result;
       }

       Iterator i = lmWebApp.getActionLists();
       while (i.hasNext()) {
           ActionList al = (ActionList) i.next();
           // Action lists are shown taking no arguments and returning Object.
           String sig = StringUtil.strcat("Object ", al.getName(), "()");
           result.add(sig);
       }
       
       Iterator i1 = lmWebApp.getMethods();
       while (i1.hasNext()) {
           com.valvatia.webapp.Method method = (com.valvatia.webapp.Method) i1.next();
           String sig = getMethodSignature(method);
           result.add(sig);
           
       }
       
       WebAppUIHelper lmHelper = new WebAppUIHelper(lmWebApp);
       lmHelper.setAcceptanceFilter(filter);
       
       Iterator i2 = lmWebApp.getVariables();
       while (i2.hasNext()) {
           Variable v = (Variable) i2.next();
           
           if (v.getObjectClassName() == null) {
               continue;
           }
           
           // Linked object signatures are prefixed with the variable name unless its
           // methodBaseClass is "true".
           List sigs = lmHelper.getLinkedObjectMethodSignatures(v.getName(), true);
           result.addAll(sigs);
       }
       return result;
   }
   
   /**
    * Convert a java method to a human readable String.  The method is prefixed with
    * prefix.
    **/
   protected String getJavaMethodSignature(java.lang.reflect.Method m, String prefix) {
   
       // Example: prefix "obj." and foo(int, String) returning void give
       // "obj.foo(int,java.lang.String) void". Parameter and return types use Class.getName.
       StringBuffer sig = new StringBuffer(200);
       
       sig.append(prefix);
       sig.append(m.getName());
       sig.append("(");
       boolean needComma = false;
       Class [] argtypes = m.getParameterTypes();
       for (int j=0; j < argtypes.length; j++) {
           if (needComma) {
               sig.append(","); 
           }
           else {
               needComma = true;
           }
           sig.append(argtypes[j].getName());
       }
       sig.append(")");
       sig.append(" ");
       sig.append(m.getReturnType().getName());
       return sig.toString();
   }
    /**
     * Convert a ClassInfo method to a human readable String.  The method is prefixed with
     * prefix.
     **/
    protected String getClassInfoMethodSignature(com.valvatia.webapp.Method m, String prefix) {
    
        // Appends argument names rather than types; the return type follows after a space.
        StringBuffer sig = new StringBuffer(200);
        
        sig.append(prefix);
        sig.append(m.getName());
        sig.append("(");
        boolean needComma = false;
        Iterator it = m.getArguments();
        while (it.hasNext()) {
            ArgumentInfo arg = (ArgumentInfo) it.next();
            if (needComma) {
                sig.append(","); 
            }
            else {
                needComma = true;
            }
            sig.append(arg.getName());
        }
        sig.append(")");
        sig.append(" ");
        sig.append(m.getReturnType());
        return sig.toString();
    }   
    
    
   /**
    * Record a WebApp method as a human readable signature.
    **/
   protected String getMethodSignature(com.valvatia.webapp.Method method) {
       
       // Return type first, then the argument values joined by commas, e.g. "String getName(a,b)".
       StringBuffer sig = new StringBuffer(200);
       sig.append(method.getReturnType());
       sig.append(" ");
       sig.append(method.getName());
       sig.append("(");
       
       boolean needComma = false;
       Iterator i = method.getArguments();
       while (i.hasNext()) {
           NameValuePair nvp = (NameValuePair) i.next();
           if (needComma) {
               sig.append(",");
           }
           else {
               needComma = true;
           }
           sig.append((String) nvp.getValue());
       }
       
       sig.append(")");
       return sig.toString();
   }
   
   
   /**
    * List all linked objects on this web app as possible actions or methods
    * that can be used by programmers
    **/
   protected List getLinkedObjectMethods(boolean arglessOnly) {

       List result = new ArrayList();
       
       Iterator iter = webApp.getVariables();
       while (iter.hasNext()) {
           Variable v = (Variable) iter.next();
           if (v.getObjectClassName() == null || v.isHidden()) {
               // not a linked object
           }
           else {
               String ljoName = v.getName();
               String prop = (String) v.getProperty("methodBaseClass");
               // A case-insensitive "true" in methodBaseClass drops the variable-name prefix, so a
               // method appears as "foo" rather than "obj.foo".
               boolean omitPrefix = "true".equalsIgnoreCase(prop);
               try {
                   
                   // Any Throwable from loading or listing the class skips this linked object
                   // silently.
                   List ljoMethods = getLinkedObjectMethods(ljoName);

                   for (int i = 0; i < ljoMethods.size(); i++) {
                       Method m = (Method) ljoMethods.get(i);
                       if (arglessOnly && !methodIsArgless (m)) {
                           // skip it
                       }
                       else {
                            String methodName = omitPrefix ? m.getName() : 
                                StringUtil.strcat (ljoName, ".", m.getName());
                            String name = makeName(methodName);
                            // Overloads share a name, so each name is added once; the check is a
                            // linear contains on the list.
                            if (!result.contains(name)) {
                                result.add(name);
                            }
                       }
                   }
               } catch (Throwable e) {
                   // skip linked objects whose methods can't be listed
               }
           }
       }
       return result;
   }
   
   /**
    * Get the names of linked model methods and pages.
    * @param  includeMethods - include methods
    * @param  argless include only methods with no arguments - ignored if includeMethods is false
    * @param  includePages - includes linked model pages
    **/
   protected List getLinkedModelPublicElements(boolean includeMethods, boolean argless, boolean includePages) {
       
       List result = new ArrayList();
       
       // A helper built for a linked model never descends further, so linked models are expanded
       // only one level deep.
       if (linkedModelName != null) {
           // don't descend into nested linked models
           return result;
       }
       
       Iterator iter = webApp.getLinkedModels();
       while (iter.hasNext()) {
           LinkedModel lm = (LinkedModel) iter.next();
           if (lm.isHidden()) {
               continue;
           }
           WebApp lmWebApp = null;
           try {
              lmWebApp = WebAppUtils.getWebApp(lm.getModelName(), lm.getProfileName());
            } catch (Exception e) {
              // just ignore it - can't seem to get that WebApp
            }

            // Linked models that fail to load, or come back null, are skipped without a message.
            if (lmWebApp == null) {
                continue;
            }
            
            // get the methods and pages of the linked model as if it
            // were this model, with names prefixed by the linked model name
            WebAppUIHelper lmHelper = new WebAppUIHelper(lmWebApp, lm.getName());
            // The child helper carries the linked model name, so every name it returns is
            // prefixed, e.g. "lm.page". It shares this helper's filter.
            lmHelper.setAcceptanceFilter(filter);
            
            if (includeMethods) {
                if (argless) {
                    result.addAll(lmHelper.getArglessMethods());
                }
                else {
                    result.addAll(lmHelper.getMethods());
                }
            }
            if (includePages) {
                // well this one never cares about arglessness
                result.addAll(lmHelper.getPages());
            }
        }
        return result;
    }
   
    /**
     * Add schema elements to the list, prefixed with 'basename/'. 
     * @param  schemaPath   Path to the root element, in SchemaName/Root format
     **/
     private void addSchemaElements(Collection refList, String baseName, String schemaPath) {
        
        // The text before the first slash names the schema. A path with no slash, or with a
        // leading slash, adds nothing.
        int idx = schemaPath.indexOf("/");
        if (idx <= 0) {
            return;
        }
        String name = schemaPath.substring(0, idx);
        // Example: "S/A/Root" gives schema "S", elementPathName "A/Root/" and displayRootPathName
        // "A". For "S/Root" the first and last slash coincide, so displayRootPathName stays null.
        String elementPathName = new StringBuffer().append(schemaPath.substring(idx+1)).append("/").toString();
        idx = schemaPath.lastIndexOf("/");
        String displayRootPathName = null;
        if (schemaPath.indexOf("/") != idx) {
            displayRootPathName = schemaPath.substring(name.length()+1, idx);
        }

        idx = elementPathName.indexOf("/");

        try {
            Schema waschema = webApp.getSchema(name);
            if (waschema == null) {
                return;
            }
            List list = null;                
            try {
                com.valvatia.xml.schema.Schema schema = waschema.getSchema();
                list = schema.getElements();
                List attrs = schema.getAttributes();
                list.addAll(attrs);
                list.addAll(schema.getTypes(true, true, null));
            } catch (Exception e) {
                // A schema that cannot be read contributes no references, and the rest of the list
                // is still built.
                list = new Vector();
            }

            for (int i=0; i < list.size(); i++) {
                String el = (String) list.get(i);
                // Only entries under the root path are kept. When displayRootPathName is set, its
                // segment and slash are dropped, so "A/Root/x" under base "Variables/v" becomes
                // "Variables/v/Root/x".
                if (el.startsWith(elementPathName)) {
                    
                    // If we are supposed to ignore the leading portion, adjust el accordingly
                    String xpath = (displayRootPathName == null) ? 
                            el : el.substring(displayRootPathName.length()+1);

                    String ref = StringUtil.strcat(new StringBuffer().append(baseName).append("/").toString(), xpath);
                    refList.add(ref);
                }
            }
        } catch (Exception e) {
            throw new WrappedException(e);
        }                
    }

   /**
    * Add references to all elements and attributes in the given xml document.
    * Each reference is prefixed with <code> baseName/ </code> and
    * appended to the list. 
    **/
    private void addVariableElements(Collection list, String baseName, IXml xml) {

        String lastName = "";
        
        String name = StringUtil.strcat(baseName, "/", xml.getName());
        list.add(name);
        
        Map m = xml.getAttributes();
        if (m != null) {
            Set s = m.keySet();
            if (s != null) {
                Iterator i = s.iterator();
                while (i.hasNext()) {
                    String attrPath = StringUtil.strcat(name, "/@", (String) i.next());
                    list.add(attrPath);
                }
            }
        }
        
        for (IXml child = xml.getFirstChildElement(); 
                    child != null; child = child.getNextSiblingElement()) {
            String childName = child.getName();
            // Only the first of a run of adjacent siblings with the same name is walked, so a
            // repeated element yields one set of references. Same-named siblings that are not
            // adjacent are walked again and add their references a second time.
            if (!lastName.equals(childName)) {
                addVariableElements(list, name, child);
            }
            lastName = childName;
        }
    }
    
   /**
    * List all action lists, argument-less methods, argument-less linked
    * object methods and argument-less linked model methods.
    **/
    private Collection getArglessMethods() {
        
        Collection list = new TreeSet(new ReferenceComparator());   // sort list so can easily merge with others
        addWebAppObjectNames(list, webApp.getActionLists());

        Iterator iterator = webApp.getMethods();
        while (iterator.hasNext()) {
            com.valvatia.webapp.Method method = (com.valvatia.webapp.Method)iterator.next();
            if (method.isHidden() || ! filter.accept(webApp, method.getName())) {
                continue;
            }
            // Any declared argument excludes a WebApp method here. Linked object methods are
            // judged by methodIsArgless instead, so a single WebAppAccess parameter still lets
            // them through.
            if (method.getArguments().hasNext()) {
                continue;
            }
            list.add(makeName(method.getName()));
        }
        
        list.addAll(getLinkedObjectMethods(true));
        list.addAll(getLinkedModelPublicElements(true, true, false));
        return list;
    }    
    
    /**
     * Gives name prefixed with linked model name, if needed.
     **/
    private String makeName(String name) {
        
        // Names from this model are returned unchanged. Inside a linked model helper, "doSave"
        // becomes "lmName.doSave".
        if (linkedModelName == null) {
            return name;
        }
        
        return StringUtil.strcat(linkedModelName, ".", name);
    }
    
   /**
    * Add the names of all WebAppObjects to the given list
    * @param list A list of Strings
    **/
    private void addWebAppObjectNames(Collection list, Iterator iterator) {
        
        while (iterator.hasNext()) {
            WebAppObject o = (WebAppObject) iterator.next();
            if (o.isHidden()) {
                continue;
            }
            if (! filter.accept(webApp, o.getName())) {
                continue;
            }
            // Hidden objects and names the filter rejects are skipped. The name is prefixed with
            // the linked model name when this helper has one.
            list.add(makeName(o.getName()));
        }        
    }
    
   /**
    * Report whether the given method is callable without args
    **/
    private boolean methodIsArgless(java.lang.reflect.Method m) {
        
        // A method counts as argless when it has no parameters, or exactly one parameter of type
        // com.valvatia.webapp.WebAppAccess.
        Class[] argtypes = m.getParameterTypes();
        if (argtypes.length == 0) {
            return true;
        }
        else if (argtypes.length == 1
          && argtypes[0].getName().equals("com.valvatia.webapp.WebAppAccess")) {
            return true;
        }
        return false;
    }
     
    /** load class for introspection **/    
    private Class loadClass(String className) throws ClassNotFoundException {
       
        ClassLoader cl = new ServiceClassLoader();
        return cl.loadClass(className);
    }
   /**
    * A set of method names to ignore
    **/
    private static HashSet ignorableMethods = null;
    
    /**
     * Built on first use, then shared by all instances.
     */
    private static HashSet getIgnorableMethods() {
        
        if (ignorableMethods == null) {
            ignorableMethods = new HashSet(16);
            ignorableMethods.add ("getClass");
            ignorableMethods.add ("hashCode");
            ignorableMethods.add ("notify");
            ignorableMethods.add ("notifyAll");
            ignorableMethods.add ("wait");
            ignorableMethods.add ("equals");
            ignorableMethods.add ("toString");
        }
        return ignorableMethods;
    }
    
    /**
     * A comparator for comparing two method signatures by name
     **/
    public static class MethodSignatureComparator implements Comparator {
    
        public int compare(Object o1, Object o2) {
        
            String s1 = (String) o1;
            String s2 = (String) o2;
            return getMethodNamePart(s1).compareTo(getMethodNamePart(s2));
        }
        
        private String getMethodNamePart(String s) {
            
            // Compares the text after the first space, or the whole string when there is none;
            // "String myString" sorts as "myString".
            int idx = s.indexOf(" ");
            if (idx < 0) {
                return s;
            }
            return s.substring(idx+1);
        }
    }
        
    /**
     * A default filter used when no filter has been set.
     **/
    public static class AcceptAll implements AcceptanceFilter {
 
        public boolean accept(WebApp webApp, String objectName) {

            return true;
        }
    }

    public interface AcceptanceFilter {
 
        boolean accept(WebApp webApp, String objectName);
    }
    
    /**
     * Assuming varName is of the form ${Variables/foo}, check that
     * Variables/foo does indeed refer to a known variable.  If not,
     * create a warning.
     **/
     public static void checkVarRefExists(String varName, WebApp webApp, BuilderCall builderCall) {
        
        if (varName != null && varName.startsWith("${Variables/")) {
            // Strips the 12-character "${Variables/" prefix and the last character, which is taken
            // to be "}". For "${Variables/foo/bar}" this leaves "foo/bar", and the next step cuts
            // it down to the variable name "foo".
            varName = varName.substring (12, varName.length() - 1);
            int slashPos = varName.indexOf ("/");
               if (slashPos != -1) {
               varName = varName.substring (0, slashPos);
               }
            Variable v = webApp.getVariable (varName);
            if (v == null) {
                String msg = StringUtil.printf(Messages.getString("WebAppUIHelper.5"), varName);
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
            }
        }        
    }
    
    /**
     * Orders strings ignoring case and never returns 0, not even for identical strings. A TreeSet
     * built on it therefore keeps every string added to it. Case variants such as "foo" and "Foo"
     * sit next to each other, and exact duplicates are kept as well. Lookups through contains or
     * remove on such a set cannot match an entry.
     */
    class ReferenceComparator implements Comparator {
        
        /**
        * Compare two objects.  We are sorting a collection of Strings
        * but for reasons of better API writing, might equal things
        * that have different cases.  These are put in consecutive order
        * in the tree.
        **/
        public int compare(Object o1, Object o2) {
            
            int val = ((String) o1).compareToIgnoreCase((String) o2);
            if (val == 0) {
                return -1;     // strings are not == 
            }
            else {
                return val;
            }
        }
    }
}
