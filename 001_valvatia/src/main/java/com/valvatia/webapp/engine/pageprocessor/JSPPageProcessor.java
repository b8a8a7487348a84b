package com.valvatia.webapp.engine.pageprocessor;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.SourceWriter;
import com.valvatia.webapp.structures.WebAppImpl;
import com.valvatia.webapp.util.LicenseUtils;
import com.valvatia.webapp.util.ResponseCharacterEncoding;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JSPPageProcessor extends SourceWriter implements PageProcessor
{
   /** file encoding to use when writing out JSP file */
   public static final String DEFAULT_JSP_FILE_ENCODING = "UTF-8"; //$NON-NLS-1$

   /** property to override default file encoding */
   public static final String DEFAULT_JSP_FILE_ENCODING_PROPERTY = "valvatia.default.JSP.file.encoding"; //$NON-NLS-1$

   /** property to override default response encoding */
   public static final String DEFAULT_JSP_RESPONSE_ENCODING_PROPERTY = "valvatia.default.JSP.response.encoding"; //$NON-NLS-1$
   
   private static final String USE_SET_CHARACTER_ENCODING_PROPERTY = "valvatia.response.encoding.use.setCharacterEncoding"; //$NON-NLS-1$
   
   private static final String JSP_BEGIN_COMMENT = "<%--"; //$NON-NLS-1$
   private static final String JSP_END_COMMENT = "--%>"; //$NON-NLS-1$
   
   private static final String  JSP_GEN_COMMENT_1 = "<%-- This JSP was automatically generated at "; //$NON-NLS-1$
   private static final String  JSP_GEN_COMMENT_2 = " by the IBM WebSphere Portlet Factory -- do not edit manually.\n (C) Copyright IBM Corporation, 2006.\n"; //$NON-NLS-1$  
   private static final String  JSP_GEN_COMMENT_PROFILES = "     JSP Generated using the following Profiles - "; //$NON-NLS-1$
   private static final String NOT_PROFILED = "Not Profiled"; //$NON-NLS-1$

   public static final String JSP_PATH = "valvatia.JspPath"; //$NON-NLS-1$
   public static final String WEBAPPACCESS_ID = "valvatia.WebAppAccess";     //$NON-NLS-1$
   public static final String TRIAL_LICENSE_MESSAGE = "IBM " + Messages.getString("JSPPageProcessor.0");       //$NON-NLS-1$ //$NON-NLS-2$ 
   private static final String TRIAL_LICENSE_REMINDER = "valvatia.TrialLicenseReminder";
   private static final String NO_PROFILE_LICENSE_REMINDER = "valvatia.NoProfileLicenseReminder";       
   private static final String TRIAL_LICENSE_CODE = "\n<% if (request.getAttribute(\"" + TRIAL_LICENSE_REMINDER + "\") == null) {\n" +
                                      "       request.setAttribute(\"" + TRIAL_LICENSE_REMINDER + "\", \"true\");\n%>\n";
   private static final String NO_PROFILE_LICENSE_CODE = "\n<% if (request.getAttribute(\"" + NO_PROFILE_LICENSE_REMINDER + "\") == null) {\n" +
                                                        "       request.setAttribute(\"" + NO_PROFILE_LICENSE_REMINDER + "\", \"true\");\n%>\n";       
   public static final String NO_PROFILE_COMMENT1 = "-- Warning, you are not licensed for this use of profiling. --"; //$NON-NLS-1$
   private static final String NO_PROFILE_LICENSE_COMMENT =
                         "<!--\n" + //$NON-NLS-1$
                         "Licensed Materials - Property of IBM\n" + //$NON-NLS-1$
                         "5724-O03\n" + //$NON-NLS-1$
                         "(C) Copyright 2006. IBM Corp. All rights reserved.\n" + //$NON-NLS-1$
                         "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp." //$NON-NLS-1$
                         + NO_PROFILE_COMMENT1   
                         + "\n  -- This version not licensed for use in actual deployed web applications.  --\n" + //$NON-NLS-1$
                         "    -->\n";                                                       //$NON-NLS-1$
   public static final String SKIP_NESTED_TAG_SUPPRESSION = "valvatia.SkipNestedTagSuppression";                                    
   private static final String CONTENT_BEGIN_TAG = "<Contents>"; //$NON-NLS-1$

   
   private static final String FILE_WRITTEN_PROPERTY = "FileWrittenToServer"; //$NON-NLS-1$

   private static Set nonNestableTags = new HashSet();
   static 
   {
      nonNestableTags.add("HTML"); //$NON-NLS-1$
      nonNestableTags.add("HEAD"); //$NON-NLS-1$
      nonNestableTags.add("BODY"); //$NON-NLS-1$
      nonNestableTags.add("FORM"); //$NON-NLS-1$
   }   

   private static Map startCode = Collections.synchronizedMap(new HashMap());
   private static Map endCode = Collections.synchronizedMap(new HashMap());

   protected String baseFilePath;
   protected String subDirectory;
   protected String extension;
   protected String iasPreconditionCode = ""; //$NON-NLS-1$
   
   /** Last-used times of shared JSP files, keyed by file name */
   private static Map jspTimeStamps = new Hashtable();
   
   /** 
    * Flag indicating whether profiler is not licensed for use in our install. 
    */    
   private static boolean licenseRestrictsProfiling = LicenseUtils.isProfilingRestricted();
   private static boolean isTrialLicense = LicenseUtils.isTrialFactoryLicense();   
   
   public JSPPageProcessor()
   {
      beginCode = JSP_END_COMMENT;
   }

   public void init(Map properties)
   {
      baseFilePath = (String)properties.get("BaseFilePath"); //$NON-NLS-1$
      if (baseFilePath == null || baseFilePath.length() == 0)
         baseFilePath = BSConfig.getHtmlRootDir();

      baseFilePath = baseFilePath + File.separator;
      
      subDirectory = (String)properties.get("SubDirectory"); //$NON-NLS-1$
      if (subDirectory == null || subDirectory.length() == 0)
         subDirectory = "genjsp"; //$NON-NLS-1$

      baseFilePath = baseFilePath + subDirectory + File.separator;
      
      extension = (String)properties.get("extension"); //$NON-NLS-1$
      if (extension == null || extension.length() == 0)
         extension = ".jsp"; //$NON-NLS-1$
         
      // make sure the directory exists
      File  baseDir = new File(baseFilePath);
      if (!baseDir.isDirectory())
         baseDir.mkdirs();

      //Check for an alternative pageprocessor page precondition code, only on iAS
      String container = BSConfig.getProperty("runtime.container.implementation"); //$NON-NLS-1$
      if ( container != null && container.equalsIgnoreCase("ONE")) //$NON-NLS-1$
      {
         iasPreconditionCode = BSConfig.getProperty("pageprocessor.iAS.preconditionCode", ""); //$NON-NLS-1$ //$NON-NLS-2$
      }
      else
      {
         iasPreconditionCode = ""; //$NON-NLS-1$
      }
   }

   /**
    * Process a page resource from a web app
    * @see com.valvatia.webapp.engine.pageprocessor.PageProcessor#processPage(Page, WebAppAccess, boolean)
    */
   public Object processPage(Page page, WebAppAccess webAppAccess, boolean returnOutput)
   {
      webAppAccess.getHttpServletRequest().setAttribute(WEBAPPACCESS_ID, webAppAccess);
      Writer outputCacheWriter = null;
      WebAppImpl webApp = (WebAppImpl)webAppAccess.getWebApp();

      if (returnOutput) {
         outputCacheWriter = new StringWriter();
         PrintWriter printWriter = new PrintWriter(outputCacheWriter);
         webAppAccess.getHttpServletRequest().setAttribute("valvatia.OutputCache", printWriter); //$NON-NLS-1$
      }
      
      String filename = getFileName(page, webApp, false);
      try {
         filename = updatePageSource(webAppAccess.getHttpServletRequest(), webApp, page, filename);
         String encoding = getResponseEncodingForPage(page);
         if (encoding != null && encoding.length() > 0) {
            HttpServletRequest req = webAppAccess.getHttpServletRequest();
            HttpServletResponse res = webAppAccess.getHttpServletResponse();
            fixupEncoding(req, res, encoding);
         }
         requestJSPPage(webAppAccess.getHttpServletRequest(), webAppAccess.getHttpServletResponse(), filename);       
      } catch (Exception ex) {
         webAppAccess.logError(null, ex);
         throw new PageProcessorException(ex);      
      }
      if (outputCacheWriter == null)
         return null;
      else
         return outputCacheWriter.toString();
   }

   /**
    * Sets the response character encoding before the JSP page is requested.
    * Nothing is changed for portal requests or when the encoding already matches.
    * @param request
    * @param response
    */
   private void fixupEncoding(HttpServletRequest request, HttpServletResponse response, String encoding)
   {
      boolean isPortal = (request.getAttribute("valvatia.portlet.container.type") != null); //$NON-NLS-1$
      String currentEncoding = response.getCharacterEncoding();
      if (!encoding.equals(currentEncoding) && !isPortal) {
         try {
            // try setting character encoding 
            if (BSConfig.getPropertyBoolean(USE_SET_CHARACTER_ENCODING_PROPERTY)) {
               ResponseCharacterEncoding.setCharacterEncoding(response, encoding, "text/html");           //$NON-NLS-1$
            } else {
               // try letting container automatically set character encoding based on content type
               String contentType = "text/html; charset=" + encoding; //$NON-NLS-1$
               response.setHeader("Content-Type", contentType); //$NON-NLS-1$
               response.setContentType(contentType); //$NON-NLS-1$
            }
         } catch (Throwable e) {
            // ignore the error, if it fixes the current request, fine
         }
      }
   }
   
   public String getFileName(Page page, WebApp webApp, boolean useCommonPage)
   {
      String uniqueID = null;
      if (useCommonPage)
         uniqueID = webApp.getModelName().replace('.', '_');
      else
         uniqueID = webApp.getUniqueKey().replace('.', '_');
      return StringUtil.strcat(uniqueID, "_", page.getName(), extension); //$NON-NLS-1$
   }
   
   protected File getJSPFile(HttpServletRequest request, String filename)
   {
      String fullPath = baseFilePath;

      String path = null;      
      if (request != null)
         path = (String)request.getAttribute(JSP_PATH);
            
      if (path != null && path.length() > 0)
         fullPath = path;
         
      String fullName = fullPath + filename;         
      
      return new File(fullName);           
   }     

   protected void requestJSPPage(HttpServletRequest req, HttpServletResponse resp, String filename) throws IOException, ServletException
   {
      // the URL always uses forward slashes
      String jspURL = "/" + subDirectory + "/" + filename.replace('\\', '/');
      
      RequestDispatcher disp = req.getRequestDispatcher(jspURL);
      disp.include( req, resp );
   }

   /**
    * Write the page's JSP source if not yet done and return the name of the JSP file to be requested
    */
   public String updatePageSource(HttpServletRequest request, WebAppImpl webApp, Page page, String filename) throws IOException
   {
      // get the filename of the version already written for this page, if any.
      String fileWritten = (String) page.getProperty(FILE_WRITTEN_PROPERTY);
      if (fileWritten != null)
      {
         // if its not null, we've already written it, move along.
         return fileWritten;
      }
      else
         synchronized (page)
         {
            // if its null make sure another thread did not just finish
            // writing it while we were waiting for the lock
            fileWritten = (String) page.getProperty(FILE_WRITTEN_PROPERTY);
            if (fileWritten != null)
               return fileWritten;

            String content = getContent(page, webApp, request);
            filename = writeSource(request, page, webApp, filename, content);

            // use the file name case as stored on the file system
            filename = fixFileNameCase(request, filename);

            // clear the contents, if a developer needs them later
            // they will have to force them to re-load
            clearContents(page);

            // set the property so we know if the file has been generated in this execution
            // we dont want to regenrate the source for every hit, thats too slow.
            // note that this code is inside a synchronized block for page.  So if there are two threads, one will
            // get in and set this property.  And when the other thread comes in the property will be set.
            page.putProperty(FILE_WRITTEN_PROPERTY, filename);
         }

      return filename;
   }

   protected void clearContents(Page page)
   {
      page.clearContents();
   }

   private String fixFileNameCase(HttpServletRequest request, String filename) throws IOException
   {
      String parent = null;
      File file = getJSPFile(request, filename);
      int index = filename.lastIndexOf('/');
      if (index != -1)
         parent = filename.substring(0, index);
         filename = file.getCanonicalFile().getName();
      
      if (parent != null) {
         filename = parent + "/" + filename;
      }
      return filename;
   }

   /**
    * Write out the source to a JSP file.
    */
   public String writeSource(HttpServletRequest request, Page page, WebAppImpl webApp, String filename, String content) throws IOException
   {
      String encoding = getFileEncodingForPage(page);
      // if we are not profiling, just write out to the ordinary subdir.    
      if (!webApp.isProfiled())
      {
         // get a unique file for this app.         
         File file = getJSPFile(request, filename);
         writeSource(file, content, false, encoding);
         return filename;
      }
      // otherwise we get to see if we can share a file        
      else
      {
         String commonFileName = getFileName(page, webApp, true);
         File commonFile = getJSPFile(request, commonFileName);

         if (commonFile.exists())
         {
            // if the file exists, check to see if the source is the same
            if (doesSourceMatch(commonFile, content))
            {
               // we don't know if the app is retriggering or not, but it doesn't matter.
               setJspTimeStamps(commonFileName);
               return commonFileName;
            }
            else
            {
               // when this jsp last was used
               long commonLastUsed = getJspTimeStamps(commonFileName);

               // when the webapp definition changed
               long webAppLastModified = webApp.getLastModified();

               if (webAppLastModified > commonLastUsed)
               {
                  // if the source we have is NEWER then the file last used
                  // than replace it, and we can put everything in the common dir.
                  writeSource(commonFile, content, true, encoding);
                  setJspTimeStamps(commonFileName);
                  return commonFileName;
               }
               else
               {
                  // otherwise, we need to make our own file since
                  // we have an old definition of the page

                  File file = getJSPFile(request, filename);
                  writeSource(file, content, false, encoding);
                  return filename;
               }
            }
         }
         else
         {
            // the file does not exist, so we can create it and re-use it with
            // all other instances of this app
            writeSource(commonFile, content, true, encoding);

            // we know a page WAS written using the common naming scheme, reset its timestamp (the last time it was written).
            setJspTimeStamps(commonFileName);
            return commonFileName;
         }
      }
   }
   
   /**
    * get encoding for page 
    * @param page
    * @param property
    * @param defaultEncoding
    * @return encoding
    */
   private String getEncodingForPage(Page page, String property, String defaultEncoding)
   {
      // always try page property first (overriding property setting)
      String encoding = (String) page.getProperty("Encoding"); //$NON-NLS-1$
      if (StringUtil.isEmpty(encoding)) {
         // read from property if specified
         if (!StringUtil.isEmpty(property)) {
            encoding = BSConfig.getProperty(property, defaultEncoding);
         } else {
            encoding = defaultEncoding;
         }
      }
      return encoding;
   }   
   
   /**
    * Get encoding for page to be used when writing out the "source" JSP file.
    * @param page
    * @return encoding
    */
   private String getFileEncodingForPage(Page page) 
   {
      return getEncodingForPage(page, DEFAULT_JSP_FILE_ENCODING_PROPERTY, DEFAULT_JSP_FILE_ENCODING);
   }

   /**
    * Get encoding for page to be used when writing out the page HTML. This value will
    * be used to set the response's character encoding, which in turn is used to encode
    * the response from the JSP.
    * 
    * @param page
    * @return encoding
    */
   private String getResponseEncodingForPage(Page page) 
   {
      return getEncodingForPage(page, DEFAULT_JSP_RESPONSE_ENCODING_PROPERTY, DEFAULT_JSP_FILE_ENCODING);
   }

   /**
    * Update the server statistics
    */
   protected void updateServerStats()
   {
      // event: JSP regenerated
      ServerStats.logEvent(ServerStats.STAT_WebAppJSPSourceWritten);
   }

   /**
    * Get the content of the page
    */
   protected String getContent(Page page, WebAppImpl webApp, HttpServletRequest request) throws IOException
   {  
      Writer writer = new StringWriter(5000);
      IXml contents = getProcessedContent(page);

      // this is the default value of the profile
      String name = NOT_PROFILED;
      
      // if we are profiling, change the top and bottom comments that get written out
      // put the profile name      
      if (webApp.isProfiled())
      {
         name = webApp.getRegenSettings().getProfileData().getName();
         checkProfilingRestrictions(contents, name, webApp, request);      
      } 
      if (isTrialLicense) {
         addTrialLicenseNagMessage(contents);
      }
      
      if (contents != null)
         contents.writeHtml(writer);
      String content = writer.toString();

      StringBuffer htmlBuffer = new StringBuffer(content.length() + 500);

      // Add a comment saying when it was generated and a with profile
      htmlBuffer.append(JSP_GEN_COMMENT_1);
      htmlBuffer.append(dateFormat.format(new Date()));
      htmlBuffer.append("\n    " + JSP_GEN_COMMENT_2);
      htmlBuffer.append(JSP_GEN_COMMENT_PROFILES + name + "\n");
      htmlBuffer.append(JSP_END_COMMENT +"\n");
      
      // prepend the webapp reference and the page precondition code
      htmlBuffer.append(getWebAppReferenceCode(page));
      
      // now remove the Contents tag from the page
      if (content.startsWith(CONTENT_BEGIN_TAG))
         content = content.substring
         (CONTENT_BEGIN_TAG.length(), content.length() - CONTENT_BEGIN_TAG.length() - 1);

      // add it to the buffer
      htmlBuffer.append(content);
      htmlBuffer.append("\n");
      
      // save the buffer
      content = htmlBuffer.toString();

      // replace any <CR> with a space in the generated code
       content = content.replace('\r', ' ');

      return content;    
   }
   
   /**
    * Check profiling restrictions
    * @param contents
    * @param name
    */
   private void checkProfilingRestrictions(IXml contents, String name, WebApp webApp, HttpServletRequest request)
   {
      // Do we have a restricted license to do profiling
      if (licenseRestrictsProfiling && contents != null) {
         // the test is a bit tricky.  We only have a 
         // "name" for name spaced profiles and there
         // is a valid profile "Default" so if the "name"
         // is missing or is Default, we also
         // check the "explicit" profiles.
         boolean isNonDefaultProfiled = false;
         if (name != null && !name.endsWith("Default"))
         {
            isNonDefaultProfiled = true;
         }
         else
         {
            String profiles = webApp.getRegenSettings().getProfileData().getExplicitProfiles();
            if (profiles != null && profiles.length() > 0) {
               StringTokenizer st = new StringTokenizer(profiles, "$"); //$NON-NLS-1$
               while(st != null && st.hasMoreTokens()) {
                  String profile = st.nextToken();
                  if (profile != null && !profile.endsWith("Default")) //$NON-NLS-1$
                  {
                     isNonDefaultProfiled = true;
                  }
               }
            }
         }
         
         if (isNonDefaultProfiled) {
            insertCodeAsFirstChild(contents, NO_PROFILE_LICENSE_COMMENT);
            insertCodeAsLastChild(contents, NO_PROFILE_LICENSE_CODE);
            contents.addChildElement("br"); //$NON-NLS-1$
            String centerTag = "center"; //$NON-NLS-1$
            IXml center = contents.addChildElement(centerTag);
            center.addChildWithText("span", NO_PROFILE_COMMENT1); //$NON-NLS-1$
            center.addChildElement("br"); //$NON-NLS-1$
            insertCodeAsLastChild(contents, "\n<% } %>\n");
         }
      }
   }
   
   /**
    * Append the trial license reminder to the page contents
    * @param contents
    */
   private void addTrialLicenseNagMessage(IXml contents)
   {
      if (contents != null) {
         insertCodeAsLastChild(contents, TRIAL_LICENSE_CODE);
         contents.addChildElement("br"); //$NON-NLS-1$
         IXml center = contents.addChildElement("center"); //$NON-NLS-1$
         center.addChildWithText("span", TRIAL_LICENSE_MESSAGE); //$NON-NLS-1$
         contents.addChildElement("br"); //$NON-NLS-1$
         insertCodeAsLastChild(contents, "\n<% } %>\n");
      }
   }
   

   /**
    * Do any preprocessing to the content.
    */
   protected IXml getProcessedContent(Page page)
   {
      IXml contents = page.getContents();
      if (contents == null)
         return null;

      if (page.getProperty(SKIP_NESTED_TAG_SUPPRESSION) == null)
         wrapNonNestableTags(contents);

      return contents;
   
   }
   
   /**
    * This method returns the code the page uses to reference and use the web app, which is
    * pre-pended to the content of the page.  Subclasses can override it to reference the
    * web app differently.
    * 
    * @param page
    */
     
   protected String getWebAppReferenceCode(Page page)
   {
      String encoding = getFileEncodingForPage(page);
      String contentPart = "";
      if (encoding != null && encoding.length() > 0)
         contentPart = "pageEncoding=\"" + encoding + "\""; //$NON-NLS-1$ //$NON-NLS-2$

      // import the web app stuff, then assign from the request "valvatia.WebAppAccess"
      return "<%@ page import=\"com.valvatia.webapp.*\" " + contentPart+ "%>\n"
                     + "<% WebAppAccess webAppAccess = (WebAppAccess)request.getAttribute(\""+ WEBAPPACCESS_ID +"\");%>\n"
                     + iasPreconditionCode //precondition code, only set on iAS
                     +"<% out = com.valvatia.util.DualJspWriter.getJspWriter(request, out);%>\n";
   }
   
   public static void wrapNonNestableTags(IXml pageData)
   {
      wrapNonNestableTags(pageData, nonNestableTags);
   }

   public static void wrapNonNestableTags(IXml pageData, Collection tags)
   {
      XmlTreeWalker tw = new XmlTreeWalker(pageData);
      IXml el;
      while ((el = tw.getNext()) != null)
      {
         String name = el.getName();
         if (tags.contains(name))
         {
            String script = getStartWrapperCode(name);
            insertCodeBefore (el, script);

            script = "\n<% } %>";
            insertCodeAsFirstChild(el, script);

            script = getEndWrapperCode(name);
            insertCodeAsLastChild(el, script);

            script = "\n<% } %>";
            insertCodeAfterEndTag(el, script);
         }
      }
   }

   private static void insertCodeBefore(IXml element, String code)
   {
      IXml codeNode = XmlUtil.createRawTextElement(code);
      IXml parent = element.getParentElement();
      parent.insertBefore(codeNode, element);

   }

   private static void insertCodeAfterEndTag(IXml element, String code)
   {
      IXml codeNode = XmlUtil.createRawTextElement(code);
      IXml parent = element.getParentElement();
      IXml sibling = element.getNextSiblingElement();
      if (sibling != null)
         parent.insertBefore(codeNode, sibling);
      else
         parent.addChildElement(codeNode);
   }

   private static void insertCodeAsFirstChild(IXml element, String code)
   {
      IXml codeNode = XmlUtil.createRawTextElement(code);
      IXml child = element.getFirstChildElement();
      if (child != null)
         element.insertBefore(codeNode, child);
      else
         element.addChildElement(codeNode);

   }

   private static void insertCodeAsLastChild(IXml element, String code)
   {
      IXml codeNode = XmlUtil.createRawTextElement(code);
      element.addChildElement(codeNode);
   }

   private static String getStartWrapperCode(String name)
   {
      String code = (String) startCode.get(name);
      if (code != null)
         return code;
      code = StringUtil.strcat("<% if (JSPSupport.startTagCheck(request, \"", name, "\")) { %>\n");
      startCode.put(name, code);
      return code;
   }

   private static String getEndWrapperCode(String name)
   {
      String code = (String) endCode.get(name);
      if (code != null)
         return code;
      code = StringUtil.strcat("<% if (JSPSupport.endTagCheck(request, \"", name, "\")) { %>\n");
      endCode.put(name, code);
      return code;
   }
   
   /**
    * Return the last time the named JSP file was used, or 0 if unknown.
    */
   
   public long getJspTimeStamps(String fileName)
   {
      long time = 0;
      
      Long timeStamp = (Long)jspTimeStamps.get(fileName);
      
      if (timeStamp != null)
         time = timeStamp.longValue();
         
      return time;
   }
   

   public void setJspTimeStamps(String fileName)
   {
   
      jspTimeStamps.put(fileName, new Long(System.currentTimeMillis()));
   }
}
