package com.valvatia.webapp.engine;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.util.URLMappingUtils;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet that gets invoked to serve all WebApp requests.
 *
 */
public class WebAppServlet extends HttpServlet {

	/** the WebAppRunner instance that will serve requests */
	private WebAppRunner webAppRunner;
	
	/** a string with the class name of a valvatia.URLMapper instance */
	private String urlMapperClassName = null;
	
	/** 
	 * Initialize the servlet
	 * @throws ServletException 
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		try {
			webAppRunner = WebAppRunner.getInstance(config);
	    // This init parameter is optional. When it is absent, urlMapperClassName stays null and
	    // doPost attaches no mapper.
	    String tmp = config.getInitParameter("valvatia.URLMapper"); //$NON-NLS-1$
	    if (tmp != null) {
		    urlMapperClassName = tmp;
	    }
		} catch (Exception e) {
			System.err.println(StringUtil.printf(Messages.getString("WebAppServlet.0"), "WebAppServlet")); //$NON-NLS-1$ //$NON-NLS-2$
			e.printStackTrace();
			// A failure to obtain the runner aborts servlet initialization, so no request reaches
			// doPost with a null runner.
			throw new ServletException(e);
		}
	}

	/** 
	 * Handle GET requests.
	 */ 
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// GET and POST are served identically.
		doPost(req, res);
	}

	/**
	 * Handle POST requests. Calls the WebAppRunner to do the real work.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		
    try {
	    // The mapper is attached to the request before the runner sees it. Only the exception text
	    // is kept in the ServletException, not the cause.
	    if (urlMapperClassName != null) {
	    	URLMappingUtils.setURLMapper(req, urlMapperClassName);
	    }
    } catch (Exception e) {
    	e.printStackTrace();
 	    throw new ServletException(e.toString());
    }
		webAppRunner.doRequest(req, res);
	}
}
