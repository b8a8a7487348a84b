/*
 * Stand-in for the portal server that hosts the models as portlets. The portal is a host program
 * that is not rebuilt: this filter only plays what the project's code reads from a portal request
 * (the request attributes of the portlet container, the portlet's edit and configure modes) so that
 * the portal paths of the builders and of the runtime run in the web app.
 */
package portal.standin;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Plays the portal for the requests of a portal session. A session enters the portal through
 * <code>/portal/&lt;wp|jsr168&gt;/&lt;portlet model&gt;[/Action!a]</code>, which shows the portlet
 * (its model) as the WP or JSR168 container would; <code>?mode=edit</code> or
 * <code>?mode=configure</code> shows the portlet's edit or configure mode instead: its custom edit
 * or configure model when it names one, else the portlet model itself. Any other container name
 * ends the portal session. The later requests of the session (/webengine/*, /genadapters/*) are
 * portal requests of the same portlet and mode.
 * <p>
 * Init parameter credentialVaultHandler: the class that the portal names for credential vault
 * slots on WP (request attribute wpf.credential.vault.handler).
 */
public class PortalFilter implements Filter {

	public static final String CONTAINER_TYPE = "valvatia.portlet.container.type";
	private static final String PORTLET = "portal.standin.portlet";
	private static final String MODE = "portal.standin.mode";
	private static final String PORTLET_INFO = "portal.standin.portletInfo";

	private FilterConfig config;

	public void init(FilterConfig config) {
		this.config = config;
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		String path = request.getRequestURI().substring(request.getContextPath().length());
		if (!path.startsWith("/portal/")) {
			HttpSession session = request.getSession(false);
			if (session != null && session.getAttribute(CONTAINER_TYPE) != null)
				setPortalAttributes(request, session);
			chain.doFilter(req, res);
			return;
		}
		// the portal's page of a portlet: /portal/<container>/<model path>
		path = path.substring("/portal/".length());
		int slash = path.indexOf('/');
		String container = slash < 0 ? path : path.substring(0, slash);
		String model = slash < 0 ? "" : path.substring(slash + 1);
		HttpSession session = request.getSession(true);
		String type = "wp".equalsIgnoreCase(container) ? "WP" : "jsr168".equalsIgnoreCase(container) ? "JSR168" : null;
		String target = model;
		session.removeAttribute(PORTLET_INFO);
		session.removeAttribute(MODE);
		if (type == null) {
			session.removeAttribute(CONTAINER_TYPE);
		} else {
			session.setAttribute(CONTAINER_TYPE, type);
			String portlet = model;
			int action = portlet.indexOf("/Action!");
			if (action >= 0)
				portlet = portlet.substring(0, action);
			session.setAttribute(PORTLET, portlet);
			String mode = request.getParameter("mode");
			if ("edit".equals(mode) || "configure".equals(mode)) {
				// the portlet's information, as its model holds it, tells which model edits it
				Object info = getPortletInfo(portlet);
				session.setAttribute(MODE, mode);
				if (info != null) {
					session.setAttribute(PORTLET_INFO, info);
					String editModel = (String) call(info, "edit".equals(mode) ? "getCustomEditPageModel" : "getCustomConfigurePageModel");
					if (editModel != null)
						target = editModel;
				}
			}
			setPortalAttributes(request, session);
		}
		request.getRequestDispatcher("/webengine/" + target).forward(req, res);
	}

	private void setPortalAttributes(HttpServletRequest request, HttpSession session) {
		String type = (String) session.getAttribute(CONTAINER_TYPE);
		request.setAttribute(CONTAINER_TYPE, type);
		// the request stands in for the portlet request, the filter's settings for the portlet config
		request.setAttribute("valvatia.portlet.portletRequest", request);
		if ("WP".equals(type)) {
			request.setAttribute("valvatia.websphere.portlet.config", config);
			String vault = config.getInitParameter("credentialVaultHandler");
			if (vault != null)
				request.setAttribute("wpf.credential.vault.handler", vault);
		}
		String mode = (String) session.getAttribute(MODE);
		if (mode != null) {
			request.setAttribute("valvatia.model.name", session.getAttribute(PORTLET));
			Object info = session.getAttribute(PORTLET_INFO);
			if (info != null)
				request.setAttribute("valvatia.portletInfo", info);
			if ("configure".equals(mode))
				request.setAttribute("valvatia.portletConfigureMode", "true");
		}
	}

	/**
	 * The portlet information of a portlet model: the hidden variable _gen_portlet_info of its
	 * generated web app (null when the model has no portlet adapter). The portal reaches the
	 * engine by name, so that this stand-in needs none of its classes to build.
	 */
	private Object getPortletInfo(String model) throws ServletException {
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			Object webApp = loader.loadClass("com.valvatia.webapp.engine.WebAppUtils")
					.getMethod("getWebApp", new Class[] { String.class, String.class }).invoke(null, new Object[] { model, null });
			Object variable = loader.loadClass("com.valvatia.webapp.WebApp")
					.getMethod("getVariable", new Class[] { String.class }).invoke(webApp, new Object[] { "_gen_portlet_info" });
			return variable == null ? null : loader.loadClass("com.valvatia.webapp.Variable")
					.getMethod("getValue", new Class[0]).invoke(variable, new Object[0]);
		} catch (Exception e) {
			throw new ServletException("no portlet information for " + model, e);
		}
	}

	private static Object call(Object target, String method) throws ServletException {
		try {
			return target.getClass().getMethod(method, new Class[0]).invoke(target, new Object[0]);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	public void destroy() {
	}
}
