/*
 * Renders portlet chrome buttons as HTML and handles their clicks, keeping a toggle state for each
 * button of each portlet. getButtonHTML loads a theme XML, which is cached per file and reparsed
 * when the file changes. It picks the image for the button's current state and wraps it in a link
 * whose href is the theme's url, a client script handler, or the default _portlet.action URL
 * carrying button and state. That default URL reaches action, which toggles the state with
 * getNewButtonState, stores it and fires firePortletButtonAction with an EventOrigin. Request
 * attributes make the shared script and each portlet's handler object appear once per request.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.ModelContainerBuilder;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.WebAppURLMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is a utility class that manipulates rendering of portlet chrome.
 **/
public class PortletContainer	{
	/**
	 * Maps portlet ID to a map of button name to state string. It is held per instance, so states
	 * last only as long as this object does.
	 */
	private HashMap buttonState = new HashMap();
	/**
	 * Request attribute keys: SCPT_INIT_KEY marks portlet.js as already included, and OBJ_INIT_KEY
	 * plus the portlet ID marks that portlet's handler object as already declared.
	 */
	private static final String SCPT_INIT_KEY =
		"valvatia.builders.webapp.PortletContainer.SCPT_INIT_KEY";
	private static final String OBJ_INIT_KEY =
		"valvatia.builders.webapp.PortletContainer.OBJ_INIT_KEY";

	public void action(WebAppAccess webAppAccess)	{
		// handle the button action
		RequestInputs inputs = webAppAccess.getRequestInputs();
		String buttonName = inputs.getInputValue("button");
		String portletID = inputs.getInputValue("portlet");
		String state = inputs.getInputValue("state");
		// The incoming state is the one the link carried, so this toggles it: for MaxMin,
		// state=min gives max. An unknown button name yields null, so nothing is stored, but the
		// event still fires.
		state = getNewButtonState(buttonName, state);

		if (state!=null)
			setButtonState(webAppAccess, portletID, buttonName, state);

		WebAppAccess innerWAA = null;
		// The inner model instance is looked up under the portlet ID plus "LinkedModel" and passed
		// along with the container in the EventOrigin.
		innerWAA = webAppAccess.getLinkedModelInstance(
				portletID + "LinkedModel");
		EventOrigin origin = new EventOrigin(webAppAccess, innerWAA, portletID);
		webAppAccess.callMethod("firePortletButtonAction",
			portletID, buttonName, origin);
	}

	public boolean isPortletMinimized(
			WebAppAccess webAppAccess, String id)	{
		// Compares the stored MaxMin state against "max"; with no stored state it returns false.
		return ("max".equals(getButtonState(webAppAccess, id, "MaxMin")));
	}

	public boolean isPortletClosed(
			WebAppAccess webAppAccess, String id)	{
		return ("closed".equals(getButtonState(webAppAccess, id, "Close")));
	}

	public boolean isPortletTornOff(
			WebAppAccess webAppAccess, String id)	{
		return ("tornOff".equals(getButtonState(webAppAccess, id, "TearOff")));
	}

	public String getPortletVisibility(
			WebAppAccess webAppAccess, String id)	{
		// Closed is checked first, so a portlet that is both closed and minimized reports
		// "closed".
		if (isPortletClosed(webAppAccess, id))
			return "closed";
		if (isPortletMinimized(webAppAccess, id))
			return "minimized";
		return "normal";
	}

	/**
	 * Returns an empty string when the theme has no button of this name. Otherwise it returns an
	 * optional portlet.js script tag, a script block that may be empty, and an anchor around the
	 * button image.
	 */
	public String getButtonHTML(WebAppAccess webAppAccess,
			Object theme, String portletID, String buttonName)	{
		IXml buttonData =
			getButtonFromTheme(webAppAccess, loadTheme(webAppAccess, theme),
			portletID, buttonName);
		if (buttonData == null)
			return "";
		// The matched element is an Image under Images under the button element, so two
		// getParentElement calls reach the button description that holds url, ClientAction and
		// Target.
		IXml buttonDesc = buttonData.getParentElement().getParentElement();

		String html = "";
		String scptObj = StringUtil.strcat(portletID, "Data");

		// Only the first button rendered in a request emits the script include.
		if (webAppAccess.getHttpServletRequest().getAttribute(SCPT_INIT_KEY)==null)	{
			String scriptRef = ContentHelper.getContentURL(
				webAppAccess, "/factory/clientjavascript/portlet/portlet.js");
			html = StringUtil.strcat("<script src=\"", scriptRef, "\"></script>");
			webAppAccess.getHttpServletRequest().setAttribute(SCPT_INIT_KEY,"true");
		}

		String initScript = "<script language=\"JavaScript\">\n";
		String objKey = StringUtil.strcat(OBJ_INIT_KEY, portletID);
		// Declares the handler object once per portlet per request; for portlet p1 it is p1Data,
		// the name that ClientAction handlers and getSetupScript refer to.
		if (webAppAccess.getHttpServletRequest().getAttribute(objKey)==null)	{
			initScript = StringUtil.strcat(initScript,
				getPortletScript(webAppAccess, portletID));
			webAppAccess.getHttpServletRequest().setAttribute(objKey,"true");
		}
		String actionURL = buttonDesc.getText("url");
		String actionScript = buttonDesc.getText("ClientAction");
		String target = buttonDesc.getText("Target");
		String tgtAttr = "";

		// A theme url wins, then a ClientAction script, then the default action URL. A
		// ClientAction for button Close on portlet p1 defines p1Data.handleClose, and the href
		// becomes javascript: p1Data.handleClose().
		if (actionURL!=null && actionURL.length()>0)	{
			actionURL = ContentHelper.getContentURL(webAppAccess, actionURL);
		}
		else if (actionScript!=null && actionScript.length()>0)	{
			initScript = StringUtil.strcat(initScript,
				scptObj, ".handle", buttonName, " = function() {\n",
				actionScript, "\n}\n");
			actionURL = StringUtil.strcat(
				"javascript: ", scptObj, ".handle", buttonName, "()");
		}
		else	{
			String state = getButtonState(webAppAccess, portletID, buttonName);
			actionURL = getDefaultBaseActionURL(webAppAccess, portletID);
			actionURL = StringUtil.strcat(actionURL, "&button=", buttonName);
			// With no stored state the link carries the toggle of null, so MaxMin gives
			// ...?portlet=p1&button=MaxMin&state=min, which action then turns into max.
			if (state==null || state.length()==0)	{
				state = getNewButtonState(buttonName, null);
			}
			if (state!=null)
				actionURL = StringUtil.strcat(actionURL, "&state=", state);
		}
		// A target attribute is added only to non-script links, and only when the target is not
		// _self.
		if (!actionURL.startsWith("javascript:"))	{
			if (target!=null && !target.equals("_self"))	{
				tgtAttr = StringUtil.strcat("target='", target, "' ");
			}
		}

		initScript = StringUtil.strcat(initScript, "\n</script>");
		String imgURL = ContentHelper.getContentURL(
			webAppAccess, buttonData.getText());
		html = StringUtil.strcat(html,
			initScript,
			"<a ", tgtAttr, "href=\"", actionURL, "\">",
			"<img src=\"", imgURL, "\" ");
		// Copies each non-empty attribute of the Image element onto the img tag; the element's
		// text was already used as the image source.
		Map attrs = buttonData.getAttributes();
		Set keys = attrs.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext())	{
			String name = (String)iter.next();
			String value = (String)attrs.get(name);
			if (value!=null && value.length()>0)	{
				html = StringUtil.strcat(html,
						name, "=\"", value, "\" ");
			}
		}
		html = StringUtil.strcat(html,
			" ></a>");
		return html;
	}

	/**
	 * Returns null when the theme is null or when no ButtonList child has a matching Name.
	 */
	protected IXml getButtonFromTheme(WebAppAccess webAppAccess,
		IXml theme, String portletID, String buttonName)	{
		if (theme == null)
			return null;

		List buttons = theme.findElement("ButtonList").getChildren();
		for (int i = 0; i < buttons.size(); i++) {
			IXml button = (IXml) buttons.get(i);
			if (buttonName.equals(button.getText("Name")))	{
				String filter = "Images/Image";
				// Prefers the Image whose name attribute equals the button's current state. It
				// falls back to the unfiltered Images/Image lookup when no state is stored or no
				// image matches.
				String state = getButtonState(webAppAccess, portletID, buttonName);
				if (state!=null)	{
					String subfilter = StringUtil.strcat(filter, "[@name=", state, "]");
					IXml img = button.findElement(subfilter);
					if (img!=null)
						return img;
				}
				return button.findElement(filter);
			}
		}
		return null;
	}

	/**
	 * Accepts either an IXml theme or a theme name. An IXml with children is used directly, while
	 * a childless one supplies its text as the name. Any failure while resolving or reading is
	 * rethrown as WrappedException.
	 */
	public static IXml loadTheme(WebAppAccess webAppAccess, Object theme)	{
		IXml themeData = null;

		if (theme instanceof IXml)	{
			themeData = (IXml)theme;
			if (themeData.getChildren().size() > 0)
				return themeData;

			theme = themeData.getText();
		}

		String themeName = (String)theme;
		try {

			// make sure file name has .xml extension
			String xml = ".xml";
			int xmlLen = xml.length();
			// The suffix test ignores case. Names shorter than four characters give a negative
			// offset, which never matches, so "ab" becomes "ab.xml".
			if (!themeName.regionMatches(true, themeName.length()-xmlLen, xml, 0, xmlLen)) {
				themeName = themeName+xml;
			}

			// see if file name is valid as is
			File themeFile = new File(themeName);
			// A relative or missing path is resolved under the HTML root's factory/portlet/themes
			// directory. That fallback is not checked for existence here, so a missing file only
			// surfaces when it is read.
			if (!themeFile.isAbsolute() || !themeFile.exists())	{
				// if it isn't load it relative to the htmlroot dir
				String htmlRoot = BSConfig.getHtmlRootDir();
				String themePath = htmlRoot + "/factory/portlet/themes/" + themeName;
				themeFile = new File(themePath);
			}

			// get file contents (from cache, if possible)
			CachedThemeFile cachedTheme = getCachedThemeFile(themeFile);
			themeData = cachedTheme.getData();

			return themeData;

		}
		catch (Exception e)	{
			throw new WrappedException(e);
		}
	}

	public String getButtonState(WebAppAccess webAppAccess,
			String portletID, String buttonName)	{
		// Returns null both when the portlet has no state map and when the button has no entry.
		Map state = getPortletState(webAppAccess, portletID);
		if (state!=null)	{
			return (String)state.get(buttonName);
		}
		return null;
	}

	public void setButtonState(WebAppAccess webAppAccess,
			String portletID, String buttonName, String newState)	{
		// Creates the portlet's map on first use; a later call for the same button overwrites the
		// earlier state.
		Map state = (Map)buttonState.get(portletID);
		if (state == null)	{
			state = new HashMap();
			buttonState.put(portletID, state);
		}
		state.put(buttonName, newState);
	}

	public Map getPortletState(WebAppAccess webAppAccess,
			String portletID)	{
		return (Map)buttonState.get(portletID);
	}

	public String getPortletScript(WebAppAccess webAppAccess,
			String portletID)	{
		// For portlet p1 this yields var p1Data = new BS_PortletHandler('p1'); the name matches
		// scptObj in getButtonHTML.
		String scpt = StringUtil.strcat("var ", portletID, "Data",
			" = new BS_PortletHandler('");
		scpt = StringUtil.strcat(scpt, portletID, "');\n");
		return scpt;
	}

	/**
	 * Builds script that sets actionURL, modelURL, modelName and, when non-empty, profileName on
	 * the portlet's handler object. The window check makes the script do nothing if that object
	 * was never declared.
	 */
	public String getSetupScript(WebAppAccess webAppAccess,
			String portletID)	{
		String actionURL = getDefaultBaseActionURL(webAppAccess, portletID);
		String slot = ModelContainerBuilder.getLinkedModelName(portletID);
		HttpServletRequest req = webAppAccess.getHttpServletRequest();
		WebAppURLMapper mapper = new WebAppURLMapper();
		mapper.setRequest(req);
		LinkedModel lm = webAppAccess.getLinkedModel(slot);
		// With no linked model in the slot, a script comment is returned in place of the setup
		// code.
		if (lm == null)	{
			return "/* No linked model exists for this portlet */";
		}
		String modelName = lm.getModelName();
		String profileName = lm.getProfileName();
		String modelURL = mapper.getURL(modelName, "main", profileName, null);
		String scpt = StringUtil.strcat("if (window.", portletID, "Data) {\n");
		scpt = StringUtil.strcat(scpt,
			portletID, "Data.actionURL='", actionURL, "';");
		scpt = StringUtil.strcat(scpt,
			portletID, "Data.modelURL='", modelURL, "';");
		scpt = StringUtil.strcat(scpt,
			portletID, "Data.modelName='", modelName, "';");
		if (profileName!=null && profileName.length()>0)	{
			scpt = StringUtil.strcat(scpt,
				portletID, "Data.profileName='", profileName, "';");
		}
		scpt = StringUtil.strcat(scpt, "\n}");
		return scpt;
	}

	/**
	 * The _portlet.action URL with ?portlet=<id> appended; getButtonHTML adds button and state
	 * after it.
	 */
	protected String getDefaultBaseActionURL(WebAppAccess webAppAccess,
			String portletID)	{
		return StringUtil.strcat(
			webAppAccess.getActionURL("_portlet.action"),
			"?portlet=", portletID);
	}

	/**
	 * Returns the state a click switches to. For MaxMin, null or max gives min and anything else
	 * gives max. For Close, null or closed gives close, otherwise closed. For TearOff, null or
	 * tearOff gives tornOff, otherwise tearOff. Any other button name gives null.
	 */
	protected String getNewButtonState(String buttonName, String state)	{
		String newState = null;
		if ("MaxMin".equals(buttonName))	{
			if (state==null || "max".equals(state))	{
					newState = "min";
			}
			else	{
				newState = "max";
			}
		}
		else if ("Close".equals(buttonName))	{
			if (state==null || "closed".equals(state))	{
					newState = "close";
			}
			else	{
				newState = "closed";
			}
		}
		else if ("TearOff".equals(buttonName))	{
			if (state==null || "tearOff".equals(state))	{
					newState = "tornOff";
			}
			else	{
				newState = "tearOff";
			}
		}
		return newState;
	}

	/**
	 * This class keeps track of the container-level webAppAccess
	 * and the inner-level webAppAccess. Note the inner may
	 * be null...
	 */
	public static class EventOrigin	{
		private WebAppAccess innerModel;
		private WebAppAccess container;
		private String portletID;

		public EventOrigin(WebAppAccess container,
				WebAppAccess inner, String portlet)	{
			this.container = container;
			this.innerModel = inner;
			this.portletID = portlet;
		}

		public WebAppAccess getContainerModelInstance()	{
			return container;
		}

		public WebAppAccess getInnerModelInstance()	{
			return innerModel;
		}

		public String getPortletID()	{
			return portletID;
		}
	}

	/**
	 * Caches the parsed theme file data, reloading it when the file changes.
	 */
	static class CachedThemeFile	{
		private File themeFile;
		private IXml themeData = null;
		private long timestamp = 0;

		CachedThemeFile(File themeFile)	{
			this.themeFile = themeFile;
		}

		/**
		 * Parses the file on first use and again whenever its modification time is later than the
		 * stored one. It is synchronized so that concurrent callers on the same entry do not parse
		 * at the same time.
		 */
		synchronized IXml getData() throws IOException	{
			if (themeData==null || timestamp<themeFile.lastModified()) {
				timestamp = themeFile.lastModified();
				FileReader fr = new FileReader(themeFile);
				BufferedReader br = new BufferedReader(fr);
				try	{
					themeData = XmlUtil.parseXml(br);
				}
				finally	{
					br.close();
					fr.close();
				}
			}
			return themeData;
		}
	}

	/**
	 * Keyed by canonical path, so different spellings of the same file share one entry; entries
	 * are never removed.
	 */
	private static HashMap cachedThemeFileData = new HashMap();

	/**
	 * Returns the existing entry for the file's canonical path, or creates and registers one. It
	 * does not read the file; reading happens in getData.
	 */
	private static synchronized CachedThemeFile getCachedThemeFile(File themeFile)
			throws IOException	{
		String path = themeFile.getCanonicalPath();
		CachedThemeFile data = (CachedThemeFile)cachedThemeFileData.get(path);
		if (data != null)	{
			return data;
		}

		//not found - check again, in synchronized block
		synchronized (cachedThemeFileData)	{
			data = (CachedThemeFile)cachedThemeFileData.get(path);
			if (data != null)	{
				return data;
			}
			//not found - create new CachedThemeFile and add it to the map
			data = new CachedThemeFile(themeFile);
			cachedThemeFileData.put(path, data);
			return data;
		}
	}
}
