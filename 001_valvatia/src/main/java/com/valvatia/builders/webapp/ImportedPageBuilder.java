package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BaseLinkProcessor;
import com.valvatia.builders.webapp.methods.HTMLImporter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.model.VariableNotFoundException;
import com.valvatia.util.HttpRequestUtil;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.parser.ParserException;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class ImportedPageBuilder implements WebAppBuilder, IExemplar {
	
	// Name of the configuration parameter holding the absolute URL for the content.
	public static final String ABSOLUTE_CONTENT_URL_PARM = "valvatia.absoluteContentURL";
	
	public static final String INPUT_URL = "URL";
	public static final String INPUT_LOCALIZEURL = "LocalizeUrl";

	/**
	 * Set via HttpServletRequest.setAttribute().  If present, this will be the basis for
	 * importing pages.  If not, HttpServletRequest.getContextPath() will be used. 
	 */
	public static final String CONTEXT_PATH_PARM = "valvatia.ContextPath";
	
	public static final String FORM_METHOD_ATTRIBUTE = "MethodAttribute";
	
	/** 
	 * Element of the default localized resource info that holds the language code.
	 * @see LocalizedResourceBuilder
	 */
	private static final String LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE = "Language";
	
	/** 
	 * Element of the default localized resource info that holds the country code.
	 * @see LocalizedResourceBuilder
	 */
	private static final String LOCALIZEDRESOURCE_LOCALINFO_COUNTRY = "Country";
	
	/**
	 * Separator between language and country code in imported localized pages
	 */
	private static final String LOCALIZEDURL_CODE_SEPARATOR = "_";

	/**
	 * Builds the imported page for this builder call.
	 */
	public void doBuilderCall(
		GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs builderInputs) {
			
		doWork(genContext, webApp, builderCall, builderInputs);
	}
	
	/**
	 * This can be used by methods implementing BaseLinkProcessor in order to
	 * create URLs that will correctly import localized URLs recursively.
	 * @param base The first part of a URL, such as a server, protocol, or directory
	 * @param localePath An optional locale indicator to append to URLs which contain pages
	 *   that should be localized.
	 * @param url The URL to modify
	 * @return The combination of base, localePath, and URL
	 */
	public static String prepareUrl(String base, String localePath, String url) {
		// Null or empty parts are skipped, so prepareUrl(null, null, null) returns "".
		StringBuffer result = new StringBuffer();
		boolean lastWasSeparator = false;
		if(base != null && base.length() > 0) {
			result.append(base);
			lastWasSeparator = base.endsWith("/") || base.endsWith("\\");
		}
		if(localePath != null && localePath.length() > 0) {
			boolean startWithSep = localePath.startsWith("/") || localePath.startsWith("\\");
			if(lastWasSeparator && startWithSep) result.append(localePath.substring(1));
			else result.append(localePath);
			lastWasSeparator = localePath.endsWith("/") || localePath.endsWith("\\");
		}
		if(url != null && url.length() > 0) {
			boolean startWithSep = url.startsWith("/") || url.startsWith("\\");
			if(lastWasSeparator && startWithSep) result.append(url.substring(1));
			else result.append(url);
		}
		return result.toString();
	}

	// The following routine was abstracted so the HTMLFileImporterBuilder can share
	// the same code.
	public static void doWork(
		GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs builderInputs) {

		// useTimeout is static; it is set on every call, so design-time imports run without the
		// timeout and run-time imports use it.
		useTimeout = !genContext.isDesignTime();

		// Load attributes from the builder call.
		String builderName = builderInputs.getString("Name", null);
		String errorMessage = builderInputs.getString("_Warning", null);

		if (errorMessage != null && errorMessage.length() > 0) 
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, errorMessage);

		boolean designTimeImport =
			builderInputs.getBoolean("DesignTimeImport", false);

		String originalUrl = builderInputs.getString(INPUT_URL, null);
		String loadedUrl = null;
		
		IXml pageData = null;
		if (designTimeImport)
			pageData = builderInputs.getXml("PageData", null);

		if (originalUrl == null && pageData == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ImportedPageBuilder.No_filename_or_URL_specified_10"));
			return;
		}
		if (builderInputs.getBoolean("RenameExisting", false))
			WebAppObjectModifierBuilder.renameIfNecessary(
				webApp,
				builderName);

		Page page = webApp.addPage(builderName);

		boolean modifyURLs;
		boolean absoluteURLs;
		String urlModSelection =
			builderInputs.getString(
				"URLModification",
				null);
		// Without the URLModification input, the older AbsoluteURLs input decides whether URLs are
		// modified, and they are made absolute unless the page was imported at design time.
		if (urlModSelection == null) {
			// First detect if the new URLModification input is used (see below). 
			// If it is not used, then use the AbsoluteURLs input instead.
			modifyURLs =
				builderInputs.getBoolean("AbsoluteURLs", false);
			// Absolute URLs unless the page is imported at design time.
			absoluteURLs = !designTimeImport;
		} else if (
			urlModSelection
				.equalsIgnoreCase(
					"None")) {
			modifyURLs = false;
			absoluteURLs = false;
		} else if (
			urlModSelection
				.equalsIgnoreCase(
					"Absolute")) {
			modifyURLs = true;
			absoluteURLs = true;
		} else {
			modifyURLs = true;
			absoluteURLs = false;
		}
		boolean omitAppContext =
			!builderInputs.getBoolean("PreserveAppContext", true);
		String serverURL =
			getServerURL(genContext, omitAppContext, absoluteURLs);
		boolean useCode =
			builderInputs.getBoolean("UseJSPCode", designTimeImport);
		boolean addBase =
			builderInputs.getBoolean("AddBaseTag", false);

		
		// Determine whether we are dealing with a version 1 (not)-localized page
		// or a version 2 (fully) localized page without having the user indicate
		boolean useLocalization = builderInputs.getBoolean(INPUT_LOCALIZEURL, false);
		boolean useVersion2Localization = false;
		String version2LocalizationLanguageCode = null;
		String version2LocalizationCountryCode = null;
		IXml localizedResourcelocaleInfoValue = LocalizedResourceBuilder.getDefaultLocalizedResourceInfo(webApp);
		if (localizedResourcelocaleInfoValue != null) {
			// Language and country of the default localized resource
			version2LocalizationLanguageCode = localizedResourcelocaleInfoValue.getValueOf(LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE);
			version2LocalizationCountryCode = localizedResourcelocaleInfoValue.getValueOf(LOCALIZEDRESOURCE_LOCALINFO_COUNTRY);
			// Version 2 localization turns on only when the default localized resource has a
			// language code. The country code may be null.
			if (version2LocalizationLanguageCode != null) {
				useVersion2Localization = true;
			}
		}  

		String userName = builderInputs.getString("UserName", null);
		String password = builderInputs.getString("Password", null);
		Object linkProcessor =
			builderInputs.getObject("LinkProcessor", null);
		String encoding =
			builderInputs.getString("Encoding", null);
		String outputEncoding = builderInputs.getString("OutputEncoding", encoding);
		
		// Build dependency information for page
		List depFiles = getDependencies();

		// Make sure localization is not being attempted on a non-local URL.
		if ( (useLocalization || useVersion2Localization) 
				&& originalUrl != null
				&& (originalUrl.startsWith("http://") || originalUrl.startsWith("https://")) ) {
			useLocalization = false;
			useVersion2Localization = false;
			String message = Messages.getString("ImportedPageBuilder.Cannot_use_localization_with_HTTP_URL");
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
		}

		// Warn when design time import is combined with localization,
		// as this will not work right.
		if ( (useLocalization || useVersion2Localization) && designTimeImport ) {
			String message = Messages.getString("ImportedPageBuilder.Localization_does_not_work_with_design_time_import");
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
		}
		
		// A page is only fetched when no PageData is stored. Otherwise the stored document is used
		// and loadedUrl stays null, so no file dependency is recorded.
		if (pageData == null) {
			if (genContext.isDesignTime())
				depFiles = new Vector();
			String applicationContextPath = getApplicationContextPath(genContext);

			// Version 1 localization takes priority when both kinds are on.
			if (useLocalization) {
				// Don't use a version 2 country code if using version 1
				// Look up the url base value, if any
				String base = builderInputs.getString("URLBase","");
				
				// Look up the localeinfo variable name
				String localizationVar = builderInputs.getString("LocalizationVariable", "LocaleInfo");
				try {
					// Get the locale key from the localization variable; if the variable
					// is missing, this is reported as a warning in the build log.
					String localizedUrl = prepareUrl(base, getLocaleKey(webApp, localizationVar), originalUrl);
					try {
						// Get the localized version of the page
						pageData = importPage(localizedUrl, serverURL, applicationContextPath, modifyURLs, absoluteURLs, omitAppContext, useCode, addBase, false, userName, password, linkProcessor, encoding, depFiles);
						loadedUrl = localizedUrl;
					} catch (Exception importException) {
						// Getting the file with the locale setting failed.  Lets look for one without the setting.
						String defaultLocalizedUrl = prepareUrl(base, null, originalUrl);
						try {
							// Lets try to get the unlocalized file
							pageData = importPage(defaultLocalizedUrl, serverURL, applicationContextPath, modifyURLs, absoluteURLs, omitAppContext, useCode, addBase, false, userName, password, linkProcessor, encoding, depFiles);
							loadedUrl = defaultLocalizedUrl;
							String message = MessageFormat.format(Messages.getString("ImportedPageBuilder.Default_localized_page_found"), new Object[] { localizedUrl, defaultLocalizedUrl});
							builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
						} catch (Exception secondImportException) {
							// Failed to get the page with and without the language_country setting in the name.  Throw an exception
							// if not running in design time.
							String message = MessageFormat.format(Messages.getString("ImportedPageBuilder.Default_localized_page_not_found"), new Object[] { localizedUrl, defaultLocalizedUrl});
							// A failed localized import stops generation only at run time. At
							// design time the message is logged and generation goes on without
							// page data.
							if(!genContext.isDesignTime()) {
								throw new WebAppRuntimeException(message);
							} else {
								builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
							}
						}
					}
				} catch (VariableNotFoundException vnfe) {
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, vnfe.getMessage());
				} 
			} else if (useVersion2Localization) {
				// Dealing with fully internationalized applications.
				// Try "Language_Country", then "Language" only, then the URL as given.
				String filename = null;
				String base = null;
				String pathSeparator = null;
				
				// Pluck off the filename portion of the passed URL whose content depends upon whether
				// the filename starts with something like "file:/" or something like "http://"
				int lastPathSeparatorIndex = originalUrl.lastIndexOf(File.separatorChar);
				int lastFrontSlashIndex = originalUrl.lastIndexOf("/");
				// Grab whichever is furthest to the right (if something)
				if (lastFrontSlashIndex > lastPathSeparatorIndex) {
					lastPathSeparatorIndex = lastFrontSlashIndex;
				}
				
				// If no file separator could be found, the locale codes become the directory in front of the filename
				String localizedURLFirstAttempt = null;
				String localizedURLSecondAttempt = null;
				String localizedURLThirdAttempt = null;
				// With no separator, the locale codes become a directory in front of the whole
				// URL. For example, "home.html" with language "en" and country "US" gives
				// "en_US/home.html" and then "en/home.html".
				if (lastPathSeparatorIndex == -1) {
					base = null;
					filename = originalUrl;
					pathSeparator = "/";
					// First attempt would be to localize the path, filename, extension with Language_Country
					localizedURLFirstAttempt = prepareUrl(base, (version2LocalizationLanguageCode+LOCALIZEDURL_CODE_SEPARATOR+ version2LocalizationCountryCode), pathSeparator+filename);
					// Second attempt is to localize the path, filename, extension with just Language
					localizedURLSecondAttempt = prepareUrl(base,  (version2LocalizationLanguageCode), pathSeparator+filename);
				} else {
					// Use the pathname up to the filename as the base
					base = originalUrl.substring(0, lastPathSeparatorIndex);
					// filename keeps its leading separator. For example, "pages/home.html" gives
					// base "pages" and filename "/home.html", so the three attempts are
					// "pages/en_US/home.html", "pages/en/home.html" and "pages/home.html".
					filename = originalUrl.substring(lastPathSeparatorIndex);
					// Get the separator used, maybe for future use, but also to enable the filename to be localized
					pathSeparator = filename.substring(0,1);
					// First attempt would be to localize the filename, extension with Language_Country
					localizedURLFirstAttempt =  prepareUrl(base, (pathSeparator+version2LocalizationLanguageCode+LOCALIZEDURL_CODE_SEPARATOR+version2LocalizationCountryCode), filename);
					// Second attempt is to localize the filename, extension with just Language
					localizedURLSecondAttempt = prepareUrl(base, (pathSeparator+version2LocalizationLanguageCode), filename);
				}
				// Third attempt is to just use the whole URL so users can name their own JSPs and properties
				localizedURLThirdAttempt = originalUrl;
				// First attempt, only if the countryCode had a value
				boolean pageLoadSucceeded = false;
				// The first attempt is skipped when no country code is set, because its URL would
				// then contain the text "null".
				if (version2LocalizationCountryCode != null) {
					// pageLoadSucceeded is set before the call and cleared in the catch, so it
					// stays true only when importPage returned without throwing.
					pageLoadSucceeded = true;						
					loadedUrl = localizedURLFirstAttempt;
					try {
						pageData = importPage(localizedURLFirstAttempt, serverURL, applicationContextPath, modifyURLs, absoluteURLs, omitAppContext, useCode, addBase, false, userName, password, linkProcessor, encoding, depFiles);
				    } catch (Exception importException) {
						// Getting the file with the locale setting failed.  Lets look for one without the setting.
						pageLoadSucceeded = false;
						loadedUrl = null;
					}		
				}				
				// Second attempt Just language
				if(!pageLoadSucceeded) {
					pageLoadSucceeded = true;
					loadedUrl = localizedURLSecondAttempt;
				   try {
					   pageData = importPage(localizedURLSecondAttempt, serverURL, applicationContextPath, modifyURLs, absoluteURLs, omitAppContext, useCode, addBase, false, userName, password, linkProcessor, encoding, depFiles);
				   } catch (Exception importException) {
					  // Getting the file with the language setting failed.  
					   pageLoadSucceeded = false;
                      loadedUrl = null;
				   }	
				}
				// Third attempt, just the passed value
				if(!pageLoadSucceeded) {
					pageLoadSucceeded = true;
					loadedUrl = localizedURLThirdAttempt;
				   try {
					   pageData = importPage(localizedURLThirdAttempt, serverURL, applicationContextPath, modifyURLs, absoluteURLs, omitAppContext, useCode, addBase, false, userName, password, linkProcessor, encoding, depFiles);
				   } catch (Exception importException) {
					  // Getting the default file failed as well.  
					  // Write a message to the build log
					   pageLoadSucceeded = false;
                      loadedUrl = null;
					  String message = MessageFormat.format(Messages.getString("ImportedPageBuilder.Default_page_not_found"), new Object[] { localizedURLThirdAttempt});
                     	builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
				   }	
				}
			} else {
				// For all previous versions, get the page as requested
				try {
					pageData = importPage(originalUrl, serverURL, applicationContextPath, modifyURLs, absoluteURLs, omitAppContext, useCode, addBase, false, userName, password, linkProcessor, encoding, depFiles);
					loadedUrl = originalUrl;
				} catch (Exception importException) {
					// The same rule applies here: at run time the import failure is rethrown
					// wrapped, and at design time it is only reported.
					if (!genContext.isDesignTime())
						throw new WrappedException(importException);
					else
						builderCall.addMessage(
								BuilderCall.SEVERITY_ERROR,
								Messages.getString("ImportedPageBuilder.Error_importing_HTML__22") + importException.getMessage());
				}
			}
			// This stores the fetched document in the inputs, so later design-time-import runs use
			// PageData instead of fetching again. A failed import stores null.
			if (designTimeImport && genContext.isDesignTime())
				builderInputs.setXml("PageData", pageData);
		}
		
		// This runs even when no page was imported. A null or empty encoding leaves the page's
		// Encoding property unset.
		outputEncoding = getValidEncodingForJSP(outputEncoding);
		if (outputEncoding != null) {
			page.putProperty( "Encoding", outputEncoding );
		}

		IXml contents = page.getContents();
		if (pageData != null) {
			PageBuilder.addEncodingMetaTag(pageData);

			// Imported content replaces the page contents rather than being added to them.
			contents.removeChildren();
			contents.copyContent(pageData);
		}
		
		// Set method attribute to post
		boolean methodAttribute =
			builderInputs.getBoolean(FORM_METHOD_ATTRIBUTE, true);
		// Every form element in the page, matched case-insensitively, is forced to method "post".
		if (methodAttribute) {
			setMethodAttribute(contents);
		}

		// Only local loads give file dependencies. loadedUrl is null when every attempt failed or
		// when stored PageData was used.
		if (loadedUrl != null && !loadedUrl.startsWith("http")) {
			genContext.addDependency("File", loadedUrl);
			if (depFiles != null) {
				Iterator iter = depFiles.iterator();
				while (iter.hasNext()) {
					String path = (String) iter.next();
					genContext.addDependency("File", path);
				}
			}
		}
	}

	private static void setMethodAttribute(IXml contents) {
		if (contents != null) {
			XmlTreeWalker treeWalker = new XmlTreeWalker(contents);
			IXml element = treeWalker.getCurrent();
			String elementName = null;
			while (element != null) {
				elementName = element.getName();
				if (elementName.equalsIgnoreCase("form")) {
					element.setAttribute("method", "post");
				}
				element = treeWalker.getNext();
			}
		}
	}

	/**
	 * This is a convenience method to get the defined locale key from the 
	 * variable specified for localization
	 * @param webApp The WebApp object in which to look for the variable
	 * @param varName The name of the variable that should contain something like
	 *   <LocaleInfo><LocaleKey>en_us</LocaleKey></LocaleInfo>.  This value is used
	 *   to form a prefix for a filename.
	 * @return The locale key, or an empty string if none assigned.
	 * @throws VariableNotFoundException If the specified variable is not found in the
	 *   given WebApp object.
	 */
	private static String getLocaleKey(WebApp webApp, String varName) {
		Variable localeInfo = webApp.getVariable(varName);
		if(localeInfo != null) {
			IXml info = (IXml)localeInfo.getValue();
			String localeKey = info.getValueOf("LocaleKey");
			if(localeKey == null) localeKey = "";
			return localeKey;
		}
		String message = 
			MessageFormat.format(
					    Messages.getString("ImportedPageBuilder.Cannot_find___LocaleInfo___variable_-_make_sure_the_Localized_Resource_builder_comes_before_all_Imported_Pages_which_reference_it_31"),
						new Object[] { varName });
		throw new VariableNotFoundException(message);
	}
	
	/**
	 * This function is more convenient than constructing an HTML importer when
	 * the import happens on the server.
	 */
	public static IXml importPage(String url, String serverURL, boolean absoluteURLs, boolean omitAppContext, boolean useCode, boolean addBase, boolean parseFully, String userName, String password, Object linkProcessor, String encoding, List dependencies) throws Exception {
		// This overload passes no application context and uses absoluteURLs for both the
		// convert-URLs and absolute-URLs flags, so URLs are only rewritten when they are made
		// absolute.
		return importPage(url, serverURL, null, absoluteURLs, absoluteURLs, omitAppContext, useCode, addBase, parseFully, userName, password, linkProcessor, encoding, dependencies);
	}

	/**
	 * This function is more convenient than constructing an HTML importer when
	 * the import happens on the server.
	 */
	public static IXml importPage(String url, String serverURL,  String appContext, boolean absoluteURLs, boolean omitAppContext, boolean useCode, boolean addBase, boolean parseFully, String userName, String password, Object linkProcessor, String encoding, List dependencies) throws Exception {
		// As in the overload above, absoluteURLs also decides whether URLs are converted at all.
		return importPage(url, serverURL, appContext, absoluteURLs, absoluteURLs, omitAppContext, useCode, addBase, parseFully, userName, password, linkProcessor, encoding, dependencies);
	}
	

	/**
	 * This function is more convenient than constructing an HTML importer when
	 * the import happens on the server.
	 */
	public static IXml importPage(String url, String serverURL,  String appContext, boolean modifyURLs, boolean absoluteURLs, boolean omitAppContext, boolean useCode, boolean addBase, boolean parseFully, String userName, String password, Object linkProcessor, String encoding, List dependencies) throws Exception {		
		boolean doDependencies = dependencies != null;
		// Pages fetched over http or https from another server give no dependencies. With an empty
		// serverURL every URL passes the startsWith test, so this never switches dependencies off.
		if ((url.startsWith("http://") || url.startsWith("https://"))
			&& !url.startsWith(serverURL))
			doDependencies = false;

		HTMLImporter h = new HTMLImporter();
		h.setUseURLMapperForContextURL( getUseURLMapperForContextURL() );
		h.setServerURL(serverURL);
		h.setAppContext(appContext);
		if (linkProcessor != null
			&& linkProcessor instanceof BaseLinkProcessor)
			h.setLinkProcessor((BaseLinkProcessor) linkProcessor);
		h.setURL(url);
		h.setConvertURLs(modifyURLs);
		h.setAbsoluteURLs(absoluteURLs);
		h.setUseServerURLCode(useCode);
		h.setOmitAppContext(omitAppContext);
		h.setAddBaseTag(addBase);
		h.setUsername(userName);
		h.setPassword(password);
		h.setRequestType(2);
		h.setEncoding(encoding);
		h.setContentType("text/html");
		h.setParseAll(parseFully);

		// When the timeout toggle is off, the importer is given "0" as its timeout.
		if (!useTimeout)
			h.setTimeout("0");
		h.invoke();

		IXml doc = h.getDocument();

		if (doDependencies) {
			// Dependencies are generated from a second import with converted,
			// non-JSP URLs. This is not needed when absolute URLs were used
			// without JSP code.
			IXml altDoc = doc;
			// A second import is needed when the first document holds relative links or JSP code,
			// because dependencies are generated from plain converted URLs. An absolute, code-free
			// document is reused as it is.
			if (absoluteURLs == false || useCode) {
				// clear() resets the importer, which is why each setting is applied again below.
				h.clear();
				h.setServerURL(serverURL);

				if (linkProcessor != null
					&& linkProcessor instanceof BaseLinkProcessor)
					h.setLinkProcessor((BaseLinkProcessor) linkProcessor);
				h.setURL(url);
				h.setOmitAppContext(omitAppContext);
				h.setAddBaseTag(addBase);
				h.setUsername(userName);
				h.setPassword(password);
				h.setRequestType(2);
				h.setEncoding(encoding);
				h.setParseAll(parseFully);
				
				if (!useTimeout)
					h.setTimeout("0");
				// The dependency pass always converts URLs and never emits server URL code,
				// whatever the caller asked for.
				h.setUseServerURLCode(false);
				h.setConvertURLs(true);
				h.invoke();

				altDoc = h.getDocument();
			}
			h.generateDependencies(altDoc, dependencies);
			normalizeDependencies(dependencies, serverURL);
		}

		return doc;
	}

	/**
	 * If genContext is not null, return the server URL for the web application
	 * that is running. The serverURL is of the form
	 * "http://hostname:port/context_path". If genContext is null, for example
	 * if the builder is invoked outside of a browser request, then we return
	 * the URL "http://localhost:8080/factory".
	 * 
	 * @param genContext
	 *            the GenContext in which the builder is invoked.
	 * @return the server URL to be used with this builder.
	 */
	public static String getServerURL(GenContext genContext) {
		return getServerURL(genContext, false, true);
	}

	/**
	 * If genContext is not null, return the server URL for the web application
	 * that is running. The serverURL is of the form
	 * "http://hostname:port/context_path" (depending upon the values of the
	 * omitAppContext and absoluteURLs parameters). If genContext is null, for
	 * example if the builder is invoked outside of a browser request, then we
	 * return the URL "http://localhost:8080/factory".
	 * 
	 * @param genContext
	 *            the GenContext in which the builder is invoked.
	 * @param omitAppContext
	 *            states if the appcontext portion of the server url should be
	 *            omitted. If this is true the returned server url is without
	 *            the context path. If this is false, the returned server url is
	 *            of the form "http://hostname:port/context_path"
	 * @param absoluteURLs
	 *            boolean to determine if absolute URIs should be returned.
	 * @return the server URL (depending upon the values of the omitAppContext
	 *         and absoluteURLs parameters) to be used with this builder.
	 */
	public static String getServerURL(GenContext genContext, boolean omitAppContext, boolean absoluteURLs) {
		// Relative URLs without the app context need no prefix at all, so "" is returned before
		// any lookup.
		if (omitAppContext && !absoluteURLs) {
			// Cannot specify omit App context and {not absolutes URLS)
			return "";
		}
		String serverURL = null;
		
		HttpServletRequest req = getHttpServletRequest(genContext);
		if (req != null) {
			if (absoluteURLs) {
				// Get the absolute path (includes http prefix and server port but no context path
				if (omitAppContext) {
					serverURL = HttpRequestUtil.getAbsoluteServerURL( req );
				}
				// Get the absolute path (includes http prefix, server port and context path
				else {
					serverURL = HttpRequestUtil.getAbsoluteContextURL( req );
				}
			}
			else {
				if (omitAppContext) {
					serverURL = "";
				}
				else {
					serverURL = req.getContextPath();
				}
			}
		}
		else {
			// A null genContext falls through to the designer settings below, as does design time
			// without a request.
			if (genContext != null && !genContext.isDesignTime()) {
				// If genContext is defined and is in run-time then read the default value (by default "http://127.0.0.1:7001/valvatia") from the bsconfig.
				serverURL = BSConfig.getProperty("valvatia.defaultServerURL","http://127.0.0.1:7001/valvatia");
				
				if (omitAppContext) {
					// Truncate the context path part of the url at the last slash,
					// but only when that slash lies beyond the double slash following http: or https:
					int slash = serverURL.lastIndexOf('/');
					if (slash > 8) {
						serverURL = serverURL.substring(0, slash);
					}
					// else the serverURL is just http://myhost:port and we cannot remove the appcontext
				}
			}
			else {
				StringBuffer url = new StringBuffer();
				// designTime
				if (absoluteURLs) {
					url.append("http://");
					url.append( BSConfig.getProperty("valvatia.designer.serverHostName","localhost") );
					url.append(":");
					url.append( BSConfig.getProperty("valvatia.designer.serverPort","8080") );
				}
				
				if (!omitAppContext) {
					url.append( "/" );
					url.append( BSConfig.getProperty("valvatia.designer.serverAppContext","factory") );
				}
				
				// now make serverURL a string
				serverURL = url.toString();
			}
		}
		return serverURL;
	}

	/**
	 * If a request is available from genContext, return the application context path for the web application
	 * that is running. Otherwise, for example if the builder is invoked outside of
	 * a browser request, then we return the configured default application context path.
	 * 
	 * @param genContext
	 *            the GenContext in which the builder is invoked.
	 * @return the application context path to be used with this builder.
	 *         This return format is a path (that is prefixed with a "/")
	 */
	public static String getApplicationContextPath(GenContext genContext)
	{
		String appContext = null;
	
		HttpServletRequest req = getHttpServletRequest(genContext);
		if (req != null)
		{
			// First check to see if the user has set this explicitly via this setAttribute().
			// If not then use the contentPath of the current request.
			appContext = (String)req.getAttribute( CONTEXT_PATH_PARM );
			// An explicit request attribute overrides the request's own context path. An empty
			// attribute counts as unset.
			if ((appContext == null) || (appContext.length() == 0))
				appContext = req.getContextPath();
		}
		else
		{
			// No request is available, so this is not a request from a browser.
			// In this case we want to use the default application context (if provided by the user) from the configuration.
			appContext = BSConfig.getProperty("valvatia.defaultApplicationContext",null);
			if(appContext == null)
			{
				// If the user has not configured a default application context then we fallback to the designtime serverAppContext.
				appContext = BSConfig.getProperty("valvatia.designer.serverAppContext","factory");
			}
			// The configured value gets a leading "/", but a context path taken from the request
			// is returned as the request gives it.
			if(!appContext.startsWith("/"))
				appContext = "/"+ appContext;
		}
	
		return appContext;
	}

	/**
	 * Retrieve the HttpServletRequest object from the GenContext.  It will be stored
	 * in the context under the key "BS_HTTPRequest".
	 */
	private static HttpServletRequest getHttpServletRequest(GenContext genContext)
	{
		HttpServletRequest req = null; 
		
		Object reqObj = null;
		if (genContext != null)
		{
			reqObj = genContext.getAttribute( "BS_HTTPRequest" );		
		}
	    // Returns null when genContext is null or the attribute is not a request. Callers treat
	    // this as having no browser request.
	    if( reqObj != null && reqObj instanceof HttpServletRequest )
		{
			req = (HttpServletRequest)reqObj;
		}
	    return req;
	}
    
    public static boolean getUseURLMapperForContextURL()
    {
        String useURLMapperForContextURL = BSConfig.getProperty("valvatia.useURLMapperForContextURL", "true");
        // Only the exact lowercase "true", after trimming, turns this on.
        return "true".equals(useURLMapperForContextURL.trim());
    }

	/**
	 * 
	 * In order to ensure that the Valvatia HTMLImporter will read the HTML
	 * document at runtime we need to verify that if the HTML document is
	 * encoded then the encoded characters will "translate" all ASCII
	 * characters to their original numbers. If it transforms any character
	 * (usually to Unicode) then we abandon the encoding and use "UTF-8"
	 * instead.
	 * 
	 */
	private static HashMap validEncodings = new HashMap();

	private static byte[] ASCII_bytes = new byte[128];

	private static char[] ASCII_chars = new char[128];

	private static String ASCII_string;

	static {
		// These are the 128 ASCII codes as bytes and as chars, so an encoding can be checked by
		// encoding the chars and comparing the result with the bytes.
		for (int i = 0; i < ASCII_bytes.length; i++) {
			ASCII_bytes[i] = (byte) i;
			ASCII_chars[i] = (char) i;
		}
		ASCII_string = new String(ASCII_chars);
	}

	/**
	 * Returns the encoding to use for the JSP page. An encoding that maps
	 * all ASCII characters to their original byte values is returned as is;
	 * any other encoding is replaced by "UTF-8". Results are cached per
	 * encoding.
	 * 
	 * @param encoding the requested encoding
	 * @return the encoding to use, or null if no encoding was given
	 */
	public static synchronized String getValidEncodingForJSP(String encoding) {
		// The method is synchronized because the cache is a plain static HashMap shared by all
		// callers.
		if (encoding != null && encoding.length() != 0) {
			Boolean ok = (Boolean) validEncodings.get(encoding);
			if (ok == null) {
				boolean preservesASCII = true;
				byte[] bytes;
				try {
					bytes = ASCII_string.getBytes(encoding);
				} catch (UnsupportedEncodingException ex) {
					// It is an unsupported encoding - can happen with custom
					// encodings.
					bytes = new byte[0];
				}
				// A multi-byte encoding such as UTF-16 yields more than 128 bytes and fails here.
				// A single-byte encoding fails if any code maps to a different byte.
				if (bytes.length == ASCII_bytes.length) {
					for (int i = 0; i < ASCII_bytes.length; i++)
						if (ASCII_bytes[i] != bytes[i]) {
							preservesASCII = false;
							break;
						}
				} else
					preservesASCII = false;
				ok = new Boolean(preservesASCII);
				// Unsupported encodings are cached as false too, so later calls map them to
				// "UTF-8" without trying again.
				validEncodings.put(encoding, ok);
			}
			return ok.booleanValue() ? encoding : "UTF-8";
		} else
			return null;
	}

	/**
	 * Keeps the dependencies that are in our site, converted to relative
	 * URLs, and drops other http and https URLs.
	 */
	private static void normalizeDependencies(List deps, String serverURL) {
		List newDeps = new Vector();
		while (deps.size() > 0) {
			// Entries are drained from the caller's list and the kept ones are added back, so the
			// same List object holds the result. After canonicalization, an entry under serverURL
			// loses that prefix.
			String url = (String) deps.remove(0);
			url = ImportedDirectoryBuilder.canonicalizeURL(url);

			// An empty serverURL matches nothing here, so http and https entries are still dropped.
			if (serverURL.length() > 0 && url.startsWith(serverURL))
				url = url.substring(serverURL.length());
			else if (url.startsWith("http:") || url.startsWith("https:"))
				continue;

			newDeps.add(url);
		}
		deps.addAll(newDeps);
	}

	/**
	 * Dependencies collected via setDependencies, used by doWork.
	 */
	private static List currentDependencies = null;

	/**
	 * See javadoc for currentDependencies
	 */
	public static List getDependencies() {
		// currentDependencies is static, so every builder call shares the list set here until it
		// is set again.
		return currentDependencies;
	}

	/**
	 * See javadoc for currentDependencies
	 */
	public static void setDependencies(List dependencies) {
		currentDependencies = dependencies;
	}

	/**
	 * This is a toggle that can be flipped so that we don't use the timeout
	 * feature in the import.
	 */
	private static boolean useTimeout = true;

	/**
	 * Whether the html importer uses partial parsing. Partial parsing is
	 * not used.
	 */
	public static final boolean USE_PARTIAL_PARSE = false;

	/**
	 * Reparse a node and its children fully; delegates to PageBuilder.
	 */
	public static void reparseNodeFully(IXml node) throws ParserException {
		PageBuilder.reparseNodeFully(node);
	}

	// IExemplar method implementation.
	public Object newInstance() {
		return new ImportedPageBuilder();
	}

	public interface STATICS extends ImportedPage.BuilderStaticValues {
	}
}
