package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.methods.VariableDataStore;
import com.valvatia.util.SimplePathEncoder;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;
import com.valvatia.webapp.engine.WebAppAccessImpl;
import com.valvatia.webapp.engine.WebAppInstanceData;
import com.valvatia.webapp.engine.WebAppRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * StandaloneURLMapper is a simple servlet-free implementation of URLMapper. Requests are routed
 * through generated JSPs instead of a servlet.
 * 
 * Implementation note: most of the machinery to make this possible is in WebAppRunner, to which
 * each request is passed.
 */
public class StandaloneURLMapper extends ExtendedWebAppURLMapper {

	/**
	 * Every mapper-owned request parameter shares this prefix. getItemsFromRequest treats every
	 * other bst_ parameter as a user item and strips the prefix from its name.
	 */
	public static final String INPUT_PREFIX = "bst_";

	public static final String INSTANCEID_INPUT = INPUT_PREFIX + "instanceID";

	public static final String ACTION_INPUT = INPUT_PREFIX + "action";

	public static final String PROFILE_INPUT = INPUT_PREFIX + "profile";

	/** Default directory relative to HtmlRoot to hold the generated JSPs */
	public static final String DEFAULT_DIRECTORY = "genadapters";

	/** Name of session inventory attribute for mapping action keys to action names */
	private static final String ACTION_MAP_ATTRIBUTE_NAME = "valvatia.StandaloneURLMapper_actions";

	/** Used to compute unique keys for action names */
	private static long serialNumber = 1;

	/** Template for generating JSP code on-the-fly. */
	private static final String JSP_CODE = "<%@ page pageEncoding=\"UTF-8\" contentType=\"text/html; charset=UTF-8\" import=\"com.valvatia.webapp.util.StandaloneURLMapper\" session=\"false\" %>"
			+ "<% \n"
			+ "    StandaloneURLMapper mapper = new StandaloneURLMapper();\n"
			+ "    mapper.doRequest(config, request, response);\n" + "%>";

	/**
	 * Set from the current web app in the constructor or from the bst_instanceID parameter. getURL
	 * writes it back into each URL so the next request keeps the same portlet instance.
	 */
	private String instanceID;

	/**
	 * Normal constructor
	 */
	public StandaloneURLMapper() {
		// If we're being used in the script designer or servlet engine, we
		// will use this as a cue to know the current Instance ID.
		WebAppAccess webAppAccess;
		// peek throws EmptyStackException when no web app is running. That case is handled like a
		// null result and leaves instanceID unset.
		try {
			webAppAccess = CurrentWebAppAccessStack.peek();
			if (webAppAccess != null)
				webAppAccess = WebAppAccessImpl.getContainingSingleton(webAppAccess);
		} catch (EmptyStackException noWebAppYet) {
			webAppAccess = null;
		}
		if (webAppAccess != null)
			setInstanceID(webAppAccess.getInstanceID());
	}

	/**
	 * Run a request in standalone mode. This is executed as a substitute for passing the request to
	 * a servlet's doGet or doPost method.
	 * 
	 * @param config
	 *            ServletConfig passed into the original servlet's init method.
	 * @param request
	 *            HttpServletRequest passed into the original servlet's doPost or doGet method.
	 * @param response
	 *            HttpServletResponse passed into the original servlet's doPost or doGet method.
	 */
	public void doRequest(ServletConfig config, HttpServletRequest request,
			HttpServletResponse response) {
		// Requests with no existing session are rejected before any parsing. getSession(false)
		// never creates one here.
		if (null == request.getSession(false)) {
            String msg = StringUtil.printf(Messages.getString("StandaloneURLMapper.NonSessionAccess"), //$NON-NLS-1$
                                           request.getRequestURI());
            throw new SecurityException(msg);
        }

		// Throws SecurityException when the bst_action key is not in this session's action table.
		WebAppModelURL wamu = parseURLRequest(request);
        String modelName = wamu.getModelName();
		String id = request.getParameter(INSTANCEID_INPUT);
		// A non-empty bst_instanceID parameter replaces the ID taken from the current web app.
		if (id != null && id.length() > 0)
			instanceID = id;

		List portlets = (List) request.getSession(true).getAttribute(
				"valvatia.portlet.instance.list");

		// Every stored portlet instance with a matching ID is put under this model name in the
		// request's override map. The map is created on first use and stored back each time.
		if (instanceID != null && portlets != null) {
			for (Iterator i = portlets.iterator(); i.hasNext();) {
				WebAppInstanceData instanceData = (WebAppInstanceData) i.next();
				if (instanceID.equals(instanceData.getInstanceID())) {
                    Map overrides = (Map) request.getAttribute("valvatia.overrideModelInstanceMap");
                    if(overrides == null)
                        overrides = new HashMap();
                    overrides.put(modelName, instanceData);
                    request.setAttribute("valvatia.overrideModelInstanceMap", overrides);
				}					
			}
		}

		// URLMappingUtils.getURLMapper returns whatever is stored under "valvatia.URLMapper".
		// URLs built while WebAppRunner handles the request therefore come from this instance and
		// carry its instance ID.
		setRequest(request);
		request.setAttribute("valvatia.URLMapper", this);
		WebAppRunner.getInstance(config).doRequest(request, response);
	}

	/**
	 * Set the ID of the current portlet instance.
	 * 
	 * @param instanceID
	 *            Instance ID of current portlet
	 */
	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}

	/** Given a JSP pathname, extract the model name. */
	protected String getModelFromJSP(String jsp) {
		// Skips the directory name plus the following "/", and drops the 4-character ".jsp"
		// suffix. Example: "/ctx/genadapters/foo.jsp" yields "foo". '-' is turned back into '*'
		// before decoding.
		int i = jsp.indexOf(getJSPDirectory()) + getJSPDirectory().length() + 1;
		return SimplePathEncoder.decode(jsp.substring(i, jsp.length() - 4).replace('-', '*'));
	}

	/**
	 * Map a model name to a JSP pathname, creating the JSP if necessary.
	 * 
	 * @param model
	 *            The name of a model designed in the script designer.
	 * @return a URI path to a JSP representing the given model.
	 */
	protected String getJSPFromModel(String model) {
		// Encoding happens first, then '*' becomes '-'. getModelFromJSP undoes the two steps in
		// the reverse order.
		String jsp = getJSPDirectory() + "/" + model + ".jsp";
		jsp = SimplePathEncoder.encode(jsp).replace('*', '-');
		createIfNecessary(jsp, model);
		return jsp;
	}

	/** Return the name of the directory in which generated JSPs are stored */
	protected String getJSPDirectory() {
		return DEFAULT_DIRECTORY;
	}

	/**
	 * Create JSP page for the given model, if necessary.
	 * 
	 * @param jsp
	 *            The desired JSP path to use. JSP will be stored at HtmlRoot/<jsp>
	 * @param model
	 *            The name of the model to be executed by this JSP
	 */
	protected void createIfNecessary(String jsp, String model) {
		try {
			byte[] jspBytes = JSP_CODE.getBytes("ASCII");
			String path = BSConfig.getHtmlRootDir() + File.separator
					+ jsp.replace('/', File.separatorChar);
			File f = new File(path);
			// Only the length is compared. An existing file whose size equals the template is
			// kept; any other size is rewritten with the template.
			if (f.exists() && f.length() == jspBytes.length)
				return;

			// Creates the generated-JSP directory under HtmlRoot on first use.
			File d = f.getParentFile();
			d.mkdirs();
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(jspBytes);
			fos.close();
		} catch (Exception e) {
			// Any I/O or encoding failure surfaces as an unchecked WrappedException.
			throw new WrappedException(e);
		}
	}

	/**
	 * Return a map of user data based on inputs to the request.
	 */
	protected Map getItemsFromRequest(HttpServletRequest request) {
		Map urlItems = new HashMap();
		Enumeration names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			String value = request.getParameter(name);
			// bst_instanceID is not excluded here, so it also shows up as the item "instanceID".
			if (!name.startsWith(INPUT_PREFIX) || name.equals(ACTION_INPUT)
					|| name.equals(PROFILE_INPUT))
				continue; // Ignore Valvatia-specific parameters
			// The prefix is stripped, so "bst_color" becomes item "color". Empty values are
			// dropped; values are decoded because getURL encodes them.
			name = name.substring(INPUT_PREFIX.length());
			if (!StringUtil.isEmpty(value))
				urlItems.put(name, SimplePathEncoder.decode(value));
		}
		return urlItems;
	}

	/**
	 * Generate a URL (actually a URI) which when traversed will cause the named model to be run.
	 * This generated URI will leave the following request inputs:
	 * 
	 * <TABLE WIDTH="100%">
	 * <THEAD>
	 * <TR>
	 * <TH>Input</TH>
	 * <TH>Purpose</TH>
	 * </TR>
	 * </THEAD> <TBODY>
	 * <TR>
	 * <TD>bst_action</TD>
	 * <TD>Indicates which action is to be executed. A pseudorandom unique identifier.</TD>
	 * </TR>
	 * <TR>
	 * <TD>bst_profile</TD>
	 * <TD>Holds the encoded profile name.</TD>
	 * </TR>
	 * </TBODY>
	 * </TABLE>
	 * <p>
	 * The JSP associated with the model, and the security information keyed to the resulting action
	 * name, are dynamically created and saved so that the three-tuple (model name, profile name,
	 * action name) can be passed to a new web app request.
	 * 
	 * @param modelName
	 *            The name of the model contained by the given web app. Note this is /not/ the
	 *            menuAction name.
	 * @param actionName
	 *            Action name to associate with the given model and item set
	 * @param profileName
	 *            Name of the profile that defines alternate model properties, or null.
	 * 
	 */
	public String getURL(String modelName, String actionName, String profileName, String httpChoice) {
		WebAppAccess webAppAccess;
		try {
			// Any failure from peek, including an empty stack, means no current web app.
			webAppAccess = CurrentWebAppAccessStack.peek();
		} catch (Exception e) {
			webAppAccess = null;
		}
		// When the URL targets the model that is running now, its linked model path supplies the
		// real model and an action prefix. Example: path "outer!inner_" with action "go" gives
		// model "outer" and action "inner_go".
		if (webAppAccess != null && webAppAccess.getModelName().equals(modelName)) {
			String path = ((WebAppAccessImpl) webAppAccess).getLinkedModelPath();
			int iSep = path.indexOf(PROFILESET_PROFILE_SEPARATOR);
			actionName = path.substring(iSep + 1) + actionName;
			modelName = path.substring(0, iSep);
		}
		// The name is encoded before it is registered and mapped to a key. The allowed-action list
		// and the key table therefore hold the encoded form, and parseURLRequest decodes it after
		// resolving the key.
		actionName = SimplePathEncoder.encode(actionName);
		ModelActionAccess.addModelAction(modelName, actionName); // Add action to this session's allowed actions for this model
		actionName = getKeyFromAction(actionName, req);
		// req must have been set through setRequest before a URL can be built.
		String uri = req.getContextPath() + "/" + getJSPFromModel(modelName);
		// Example result: "/ctx/genadapters/model.jsp?bst_action=0003a71a_main".
		String url = uri + "?" + ACTION_INPUT + "=" + actionName;
		if (instanceID != null && instanceID.length() > 0)
			url += "&" + INSTANCEID_INPUT + "=" + instanceID;
		if (profileName != null && profileName.length() > 0)
			url += "&" + PROFILE_INPUT + "=" + SimplePathEncoder.encode(profileName);
		// Each item is written as bst_<name> with an encoded value, the form getItemsFromRequest
		// reads back. Item values must be Strings.
		for (Iterator i = getItems().entrySet().iterator(); i.hasNext();) {
			Map.Entry item = (Map.Entry) i.next();
			url += "&" + INPUT_PREFIX + item.getKey() + "=" + SimplePathEncoder.encode((String)item.getValue());
		}
		return url;
	}

	/**
	 * Called by the app's doRequest method to perform the interpretation of the request. Item
	 * map automatically set.
	 * 
	 * @param request
	 *            the HTTP request received by WebAppRunner or a related object.
	 */
	public WebAppModelURL parseURLRequest(HttpServletRequest request) {
		String uri = request.getRequestURI();
		WebAppModelURL wamu = new WebAppModelURL(getModelFromJSP(uri));
		String action = request.getParameter(ACTION_INPUT);
		// DEFAULT_ACTION still goes through the key table, so "main" resolves only if it was
		// stored as a key.
		if (action == null || action.length() == 0)
			action = DEFAULT_ACTION;
		action = getActionFromKey(action, request);
		action = SimplePathEncoder.decode(action);
		wamu.setAction(action);
		String profile = request.getParameter(PROFILE_INPUT);
		if (profile != null && profile.length() > 0)
		{
			profile = SimplePathEncoder.decode(profile);
			wamu.setProfile(profile);
		}

		wamu.setItems(getItemsFromRequest(request));		
		return wamu;
	}

	/**
	 * Convert a pseudorandom key (an action name generated by getURL) into a real action name.
	 * 
	 * @param key
	 *            Pseuodorandom key referencing a menuAction in a WebApp
	 * @param request
	 *            Used to access the table of user-defined actions for this session
	 * @return pathname for a menu action.
	 */
	protected String getActionFromKey(String key, HttpServletRequest request) {
		// create is false, so a plain lookup never stores an empty table in the session.
		Map map = getActionMappingTable(request, false);
		String action = (String) map.get(key);
		if (StringUtil.isEmpty(action)) {
			// Try to return something more meaningful than the key
			int iSep = key == null ? -1 : key.indexOf('_');
			if (iSep > 0 && iSep < key.length() - 1)
				action = key.substring(iSep + 1);
			else
				action = key;
			throw new SecurityException(StringUtil.printf(com.valvatia.webapp.engine.Messages
					.getString("WebAppRunner.5"), action, request.getRequestURI()));
		}
		return action;
	}

	/**
	 * Convert the given action name into a site-specific key. This is necessary so that malicious
	 * URIs cannot generate action names whose significance they do not understand.
	 * 
	 * @param actionName
	 *            An action name on which a security check has previously been performed.
	 * @param request
	 *            Corresponding servlet request
	 * @return A unique key that can be passed to getActionFromKey() to get back the action name.
	 */
	protected String getKeyFromAction(String actionName, HttpServletRequest request) {
		Map map = getActionMappingTable(request, true);
		// An action that already has a key reuses it. Each action name keeps one key per session,
		// and repeated URL generation does not grow the table.
		for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			if (entry.getValue().equals(actionName))
				return (String) entry.getKey();
		}
		String key = computeRandomKey(actionName);
		map.put(key, actionName);
		return key;
	}

	/**
	 * Gets current table of valid action names for this session
	 * 
	 * @param request
	 *            Provides access to the current session's store
	 * @param create
	 *            true if the table should be created if it does not already exist.
	 * @return Current action table
	 */
	protected Map getActionMappingTable(HttpServletRequest request, boolean create) {
		Map map = (Map) getSessionAttribute(request, ACTION_MAP_ATTRIBUTE_NAME);
		// With create false, a fresh map is returned but not stored, so callers never get null.
		if (map == null) {
			map = new HashMap();
			if (create) // If we will only read data from it, there's no need
				// in polluting the session inventory
				setSessionAttribute(request, ACTION_MAP_ATTRIBUTE_NAME, map);
		}
		return map;
	}

	/**
	 * Safely place the given name, value pair in the session's variable data store if possible, or
	 * the session inventory if there's no variable data store.
	 * 
	 * @param request
	 *            Provides access to the current session's store
	 * @param name
	 *            Name of inventory item.
	 * @param value
	 *            New item to be stored.
	 */
	protected void setSessionAttribute(HttpServletRequest request, String name, Object value) {
		VariableDataStore dataStore = (VariableDataStore) request
				.getAttribute("valvatia.variable.data.store");
		// get and set apply the same rule: the variable data store when the request carries one,
		// otherwise the HTTP session. A value is read from where it was written.
		if (dataStore != null)
			dataStore.setValue(null, name, value);
		else
			request.getSession(true).setAttribute(name, value);
	}

	/**
	 * Safely retrieve the value of a session variable.
	 * 
	 * @param request
	 *            Request whose session we want to examine.
	 * @param name
	 *            Name of variable to retrieve
	 * @return Current value of the named variable
	 */
	protected Object getSessionAttribute(HttpServletRequest request, String name) {
		VariableDataStore dataStore = (VariableDataStore) request
				.getAttribute("valvatia.variable.data.store");
		Object value = null;
		if (dataStore != null)
			value = dataStore.getValue(null, name);
		else {
			HttpSession session = request.getSession(false);
			if (session != null)
				value = session.getAttribute(name);
		}
		return value;
	}

	/**
	 * Compute a pseudo-random key that is unique to this JVM.
	 * 
	 * @return key made of a hex random number, a hex serial number, "_" and the action name.
	 */
	protected synchronized static String computeRandomKey(String action) {
		// Random part below 0xFFFFFF, left-padded to exactly 6 hex digits: 0x3a7 becomes "0003a7".
		// Serial 26 adds "1a", giving "0003a71a_main". The serial keeps keys distinct within the
		// JVM; synchronized guards the increment.
		String r = Integer.toHexString((int) (Math.random() * 0x00FFFFFF)); // zero-pad up to 24
																			// bits
		int padlen = 6 - r.length();
		while (padlen-- > 0)
			r = StringUtil.strcat("0", r);
		String n = Long.toHexString(serialNumber++); // ensure uniqueness
		return StringUtil.strcat(r, n, "_", action); // Format: hex random number, hex serial
														// number, "_", encoded menuAction name
	}

	/**
	 * Return a new instance of this mapper.
	 * 
	 * @return new instance
	 */
	public URLMapper newInstance() {
		// The new instance takes its instance ID from the web app current at construction time.
		return new StandaloneURLMapper();
	}

}
