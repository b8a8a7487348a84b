package com.valvatia.util.compile;

import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.engine.pageprocessor.JSPPageProcessor;
import com.valvatia.webapp.structures.WebAppImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.Vector;

/**
 * This class generates the JSP for all of the pages of all of the models
 * (and all of the model's profiles). For each page/profile combination a
 * static JSP file is created. It then requests each generated JSP file from
 * the server with jsp_precompile so that at run time when a user requests a
 * page it only needs to run it and not compile it.
 * <br/>
 * Limitations: JSP in an existing model will not be removed so if a
 * profile or page is deleted from a model at the source but a JSP file still
 * exists for that profile/page combination it will not be removed. You will need
 * to remove these JSP files manually. Also if the source model does not exist
 * any more the JSP files for that model will not be removed.
 */
public class JSPCompile {
    private JSPPageProcessor pageProc; // used to generate the jsp source
    private List jspPages; // list of all of the jsp page names to compile
    private String urlBase;
    private List profileList; // allowable profiles (format: profileSet!profile)

    // command line args
    private static boolean verboseMode;
    private static String URL_ARG = "-url";
    private static String MODELLIST_ARG = "-modellist";
    private static String EXCLUDE_MODELLIST_ARG = "-excludelist";
    private static String PROFILELIST_ARG = "-profilelist";
    private static String VERBOSE_ARG = "-verbose";

    /**
     * url should end with "/", because compileJSPs appends "genjsp/" directly to it. main adds the
     * slash when it is missing.
     */
    public JSPCompile(String url) {
        urlBase = url;
        jspPages = new Vector();        
        pageProc = new JSPPageProcessor();
        // An empty map, so every page processor parameter keeps its default.
        pageProc.init(new HashMap()); // set all default parameters on the pageProc
        profileList = null;
    }

    /**
     * set a list of allowable profiles. No others will be generated/compiled.
     */
    public void setProfileList(List list) {
        profileList = list;
    }

    /**
     * Generate all the JSP code for the models in the list. This will create a static JSP
     * for each page/profile and put the code in the genjsp directory. These JSP
     * code must then be compiled by us to avoid compiling them at run time.
     */
    public void generateJSPs(List models,List excludes) {
        // strip the trailing "/" from the server url
        String serverURL = urlBase;
        // Only one trailing slash is removed, so a base ending in "/app/" is stored as ending in
        // "/app".
        if (serverURL.endsWith("/")) {
            serverURL = serverURL.substring(0,serverURL.length()-1);
        }
        // A JVM-wide system property, set before any webapp is built for generation.
        System.setProperty("valvatia.defaultServerURL", serverURL);   // set the base url
        
        // A null or empty list generates nothing.
        if (models != null && !models.isEmpty()) {
            Iterator iter = models.iterator();
            while (iter.hasNext()) {
                String model = (String)iter.next();
                boolean excludeModel = excludeModel(model, excludes);
                if (!excludeModel) {
                    generateJSPs(model);
                } else {
                    printVerboseMessage("excluding jsp for model: " + model);
                }
            }
        }
    }

    /**
     * Generate jsp for the model.
     */
    public void generateJSPs(String model) {
    	printVerboseMessage("generating jsp for model: " + model);
        // skip empty model
        if (model.equals("factory/basemodels/Empty")) {
            return;
        }
        // Generate the JSP without modifying the model source.
        SourceModelManager manager = SourceModelManager.getManager();
        // An unknown model throws, which ends the whole run, and later models in the list are not
        // generated.
        if (manager.modelExists(model)) {
            SourceModel sourceModel = manager.load(model);       
            // get list of profiles sets for this model
            List psNames = sourceModel.getProfileSetNames();
            // With no profile sets, generation runs once with a null profile.
            if (psNames.isEmpty()) {
                // no profiles, just do the makeJSP on the base webapp.
                try {
                    WebApp webAppNoPS = WebAppUtils.getWebApp(sourceModel,null);
                    makeJSP(webAppNoPS);
                } catch (Exception e) {
                    // The message names only the model. The caught exception's own text is not
                    // carried over.
                    throw new JSPCompileException(
                            JSPCompileException.ERROR_GENERAL,
                            StringUtil.printf(
                            	Messages.getString("JSPCompile.10") //$NON-NLS-1$
                                , model
                            )
                    );
                } catch (Throwable t) {
                    throw new JSPCompileException(JSPCompileException.ERROR_GENERAL,t.getMessage());
                }
            }
            else {
                ProfileSetStorageManager pssm = new ProfileSetStorageManager();
                Iterator iter = psNames.iterator(); // iterate through the ProfileSet names
                while (iter.hasNext()) {
                    String profileSetName = (String)iter.next();                                            
                    ProfileSet ps = pssm.getProfileSet(profileSetName);
                    // a missing profile set stops the generation
                    Iterator profiles = null;
                    if (ps == null) {
                        throw new JSPCompileException(
                                JSPCompileException.ERROR_GENERAL,
                                StringUtil.printf(
                                    Messages.getString("JSPCompile.11") //$NON-NLS-1$
                                    , model
                                    , profileSetName
                                )
                        );                                               
                    }
                    profiles = ps.getProfiles(); // retrieve the profiles in the ProfileSet
                    // continue iterating through the profiles and re-edit the web app
                    boolean firstTime = true;
                    while (profiles != null && profiles.hasNext()) {
                        String profileName;
                        if (firstTime) {
                            profileName = "Default"; // this is the  default profile
                            firstTime = false;
                        }
                        else {
                            Profile profile = (Profile)profiles.next();
                            profileName = profile.getName();
                            if (profileName.equals("Default"))
                                continue;
                            if (profileList != null) {
                                // profileList entries must match exactly in the form set!profile;
                                // set "Region" with profile "East" gives "Region!East". Lines are
                                // not trimmed, so stray spaces prevent a match.
                                StringBuffer profileID = new StringBuffer(profileSetName);
                                profileID.append('!').append(profileName);
                                if (!profileList.contains(profileID.toString()))
                                    continue;
                            }
                        }
                        // WebAppUtils takes the profile in the form set!profile.
                        profileName = profileSetName + "!" + profileName;
                        // get and edit the webapp
                        try {
                            WebApp webApp = WebAppUtils.getWebApp(sourceModel,profileName);
                            makeJSP(webApp);
                        } catch (Exception e) {
                            throw new JSPCompileException(
                                    JSPCompileException.ERROR_GENERAL,
                                    StringUtil.printf(
                                        Messages.getString("JSPCompile.12") //$NON-NLS-1$
                                        , model
                                        , profileName
                                    )
                            );
                        } catch (Throwable t) {
                            throw new JSPCompileException(JSPCompileException.ERROR_GENERAL,t.getMessage());
                        }
                    }
                }
            }
        } else {
            throw new JSPCompileException(JSPCompileException.ERROR_GENERAL,
                StringUtil.printf(
                    Messages.getString("JSPCompile.13") //$NON-NLS-1$
                    , model
                )                
            );
        }
    }

    // helper function to call the pageProc on the webApp to generate all of the jsp code
    // for a particular page/profile combination.
    private void makeJSP(WebApp webApp) {
        Iterator pages = webApp.getPages(); // iterate through the pages of the webapp
        while (pages.hasNext()) {
            Page page = (Page)pages.next();
            // use page to get source name.
            String filename = pageProc.getFileName(page,webApp,false);
            // generate JSP file for the page/profile combination.
            try {
                // The name returned by updatePageSource is recorded, not the requested file name,
                // and compileJSPs requests that name under genjsp/.
                String realFile = pageProc.updatePageSource(null,(WebAppImpl)webApp,page,filename);
                jspPages.add(realFile);
            } catch (IOException e) {
                e.printStackTrace();
                // Any failure on a page ends generation for every remaining page and model.
                throw new JSPCompileException(JSPCompileException.ERROR_GENERAL,e.getMessage());
            } catch (Throwable t) {
                t.printStackTrace();
                throw new JSPCompileException(JSPCompileException.ERROR_GENERAL,t.getMessage());
            }
        }
    }

    /**
     * Compiles the JSPs for all of the models which have had JSP generated
     */
    public void compileJSPs() throws JSPCompileException {
        Iterator iter = jspPages.iterator();
        while (iter.hasNext()) {
            String page = (String)iter.next();
            printVerboseMessage(StringUtil.printf(Messages.getString("JSPCompile.14"),page)); //$NON-NLS-1$
            // hit the server to force page compile
            StringBuffer url = new StringBuffer(urlBase);
            // For a page "a/b.jsp" this gives urlBase + "genjsp/a/b.jsp?jsp_precompile=true".
            // jsp_precompile is the JSP parameter that asks the container to compile the page
            // without running it.
            url.append("genjsp/").append(page).append("?jsp_precompile=true");
            HttpURLConnection conn = null;
            String respMsg = null;
            try {
                conn = (HttpURLConnection)(new URL(url.toString())).openConnection();
                // Without this, a redirect to a login page would be followed and could end in a
                // 200, hiding the authentication requirement.
                conn.setInstanceFollowRedirects(false); // do not follow redirects if server sends them
                int respCode = conn.getResponseCode();
                respMsg = conn.getResponseMessage();
                // Only 302 is treated as an authentication redirect. Other 3xx codes fall through
                // to the general error.
                if (respCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    // Expected the genjsp directory to not require authentication. Probably not set up
                    // correctly if the server redirected us to a login page.
                    throw new JSPCompileException(JSPCompileException.ERROR_SERVER_AUTH_EXPECTED,respMsg);
                }
                if (respCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new JSPCompileException(JSPCompileException.ERROR_URL_NOT_FOUND,respMsg);
                }
                if (respCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {                
                    // could be a server error on the JSP
                    throw new JSPCompileException(JSPCompileException.ERROR_SERVER_INTERNAL,respMsg);
                }
                // JSPCompileException is unchecked and not an IOException, so these throws escape
                // the catch blocks below and stop compilation at the first failing page.
                if (respCode != HttpURLConnection.HTTP_OK) {
                    throw new JSPCompileException(JSPCompileException.ERROR_GENERAL,respMsg);
                }
            }
            catch (ConnectException e) {
                // target machine actively refused it
                throw new JSPCompileException(JSPCompileException.ERROR_SERVER_DOWN,null);
            }
            catch (MalformedURLException e) {
                throw new JSPCompileException(JSPCompileException.ERROR_MALFORMED_URL,null);
            }
            catch (IOException e) {
                // if we got a FileNotFoundException just throw the exception, ConnectExceptions are
                // handled above.
                if (e instanceof FileNotFoundException) {
                    String msg = StringUtil.printf(
                        Messages.getString("JSPCompile.16") //$NON-NLS-1$
                        , page
                    );
                    msg += "\n";
                    msg += Messages.getString("JSPCompile.17"); //$NON-NLS-1$
                    throw new JSPCompileException(JSPCompileException.ERROR_GENERAL,msg);                    
                }
                else {
                    e.printStackTrace();
                }
            }
            finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    // helper function to read each line from file and put it into a list
    private List getListFromFile(String filename) {
        // One entry per line, untrimmed, blank lines included. A missing or unreadable file gives
        // an empty list, so a bad model list compiles nothing rather than all models.
        List list = new Vector();
        File file = new File(filename);
        if (file.exists()) {
            if (file.canRead()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(file));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        list.add(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                System.out.println("File: " + filename + " can not be read");
            }
        } else {
            System.out.println("File: " + filename + " does not exist");
        }
        return list;
    }

    /**
     * Return a list of all available models
     */
    private List getAllModelsList() {
        SourceModelManager manager = SourceModelManager.getManager();
        SortedSet set = manager.getAllModelIDs();
        // Models are processed in the sorted ID order of the set.
        return new Vector(set);
    }

    /*
     * Determine if we are going to exclude a model from being compiled or
     * not.
     */
    private boolean excludeModel(String modelId, List excludes) {
        boolean excludeModel = false;
        if (excludes != null) {
            Iterator iterator = excludes.iterator();
            while (iterator.hasNext()) {
                /*
                 * if the exclude string ends with a magic character
                 * then we will act like it's a wildcard and 
                 * return true if any model starting with that id is 
                 * found.  If it isn't wildcarded then we require
                 * the full fledged modelid is found.
                 */
                String excludeName = (String) iterator.next();
                if (excludeName.endsWith("*")) {
                    if (modelId.regionMatches(0, excludeName, 0, 
                                              excludeName.length()-1))
                        return true;                    
                } else {
                    if (excludeName.equals(modelId))
                        return true;
                }
            }
        }
        // Only reached when nothing matched, so this is always false.
        return excludeModel;
    }
    
    public static void main(String [] args) {
        String baseURL = getArg(URL_ARG,args);
        String modelListFile = getArg(MODELLIST_ARG,args);
        String excludeListFile = getArg(EXCLUDE_MODELLIST_ARG,args);
        String profileListFile = getArg(PROFILELIST_ARG,args);
        verboseMode = (getArg(VERBOSE_ARG,args) != null);
        // usage() exits the JVM, so nothing below runs without -url.
        if (baseURL == null) {
            usage();
        }
        else if (!baseURL.endsWith("/"))
            baseURL += "/";
        
        JSPCompile jsp = new JSPCompile(baseURL);
        List models;
        // No model list means every model known to the manager.
        if (modelListFile == null) {
            // all available models            
            models = jsp.getAllModelsList();
        }
        else {
            models = jsp.getListFromFile(modelListFile);
        }
        List profiles = null;
        if (profileListFile != null) {
            profiles = jsp.getListFromFile(profileListFile);
        }
        List excludes = null;
        if (excludeListFile != null) {
            excludes = jsp.getListFromFile(excludeListFile);
        }
        // A null list means every profile is generated.
        jsp.setProfileList(profiles);
        printVerboseMessage("\n*** Beginning JSP generation. ***\n");
        try {
            jsp.generateJSPs(models, excludes);
            printVerboseMessage("\n*** Done JSP generation. ***\n");

            // compile the JSPs for this list of models
            printVerboseMessage("\n*** Beginning JSP compilation. ***\n");
            jsp.compileJSPs();
            printVerboseMessage("\n*** Done JSP compilation. ***\n");
        } catch (JSPCompileException e) {
            // Server must be running for this to work.
            Object error = e.getErrorReason();
            if (error == JSPCompileException.ERROR_SERVER_DOWN) {
                System.out.println("The server must be running for the JSP compile.");
            }
            else if (error == JSPCompileException.ERROR_SERVER_AUTH_EXPECTED) {
                System.out.println("The server has authentication restrictions set on the model JSP files.  This must be turned off to compile JSP.");
            }
            else if (error == JSPCompileException.ERROR_URL_NOT_FOUND) {
                System.out.println("URL not found: " + e.getErrorDetail());
            }
            else {
                System.out.println(e.getErrorDetail());
            }            
        }        
    }

    static void printVerboseMessage(String message) {
        if (verboseMode)
            System.out.println(message);
    }
        
    static String getArg(String flag,String [] args) {
        for(int i = 0; i < args.length; i++) {
            // null entries are skipped.
            String arg = args[i]; // arg will be null for "end of list"    
            if (arg != null) {
                if (arg.equals(flag)) {
                    // -verbose takes no value, and returning the flag itself makes the result
                    // non-null.
                    if (arg.equals(VERBOSE_ARG)) {
                        return arg; // boolean flag, no arg value
                    }                    
                    // A flag given last yields null, the same as an absent flag. The next argument
                    // is taken as it is, so "-url -verbose" uses "-verbose" as the URL.
                    if (i+1 < args.length) // check that there is another argument to return
                        return args[i+1];                    
                    else
                        return null; // flag was specified, but with no argument value
                }                       
            }            
        }
        return null;        
    }
    static void usage() {
        System.out.println("usage:");
        System.out.println("  -url          The base url for static files on the server.");
        System.out.println("  -modellist    The file containing a list of model ID's to compile.");
        System.out.println("                If no modellist is provided, all available models");
        System.out.println("                will be used.");
        System.out.println("  -excludelist  The file containing a list of model ID's to be excluded");
        System.out.println("                from the compile. If a model ID in the list ends");
        System.out.println("                with * then all models that start with that ID will"); 
        System.out.println("                be excluded.");
        System.out.println("  -profilelist  The file containing a list of profiles to use for");
        System.out.println("                JSP generation.");
        System.out.println("                If no profilelist is provided, all available profiles");
        System.out.println("                will be used.");
        System.out.println("  -verbose      If this flag is present, messages describing current");
        System.out.println("                activity will be printed to the console in addition");
        System.out.println("                to error messages (which are always printed).");
        // Exits with status 0 even though -url was missing.
        System.exit(0);        
    }
}
