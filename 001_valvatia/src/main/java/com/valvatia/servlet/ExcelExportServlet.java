package com.valvatia.servlet;

import com.valvatia.util.StringUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for creating Excel files from HTML table content. It takes the
 * content from an attribute stored in the session object, puts a content type
 * header of the Excel format and writes out the contents of the content
 * attribute into the output stream. A sample usage: <APP_CONTEXT>/excelExport/<CONTENT_ATTR_NAME>/<FILE_NAME>
 *
 */
public class ExcelExportServlet extends HttpServlet {

    /**
     * Get the attribute name specified in the url path
     */
    protected String getAttributeName(HttpServletRequest request) {
        String attributeName = null;

        String pathInfo = request.getPathInfo();
        if (pathInfo != null) {
            // For path info "/report/sales.xls", start is 0 and stop is 7, giving attribute
            // "report". A single segment such as "/report" has no second slash, so it yields null
            // and a 400 response.
            int start = pathInfo.indexOf('/');
            int stop = pathInfo.indexOf('/', start + 1);
            if (start > -1 && stop > -1) {
                attributeName = pathInfo.substring(start + 1, stop);
            }
        }
        return attributeName;
    }

    /**
     * Get the file name specified in the url path
     */
    protected String getFileName(HttpServletRequest request) {
        String fileName = null;

        String pathInfo = request.getPathInfo();
        if (pathInfo != null) {
            // The file name is the text after the last slash. So "/a/b/c.xls" gives "c.xls", and
            // "/report/" gives an empty name.
            int start = pathInfo.lastIndexOf('/');
            if (start > -1) {
                fileName = pathInfo.substring(start + 1);
            }
        }
        return fileName;
    }

    /**
     * doGet writes out the value of the content attribute specified in the url path.
     * It also sets the content type to be of Excel file.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
             throws ServletException, IOException {

        String attributeName = getAttributeName(request);
        String fileName = getFileName(request);
        if (fileName != null && fileName.startsWith("/"))
          fileName = fileName.substring(1);

        if (attributeName != null) {
            // getSession() creates a session if none exists. The attribute is then absent, and the
            // request gets the 204 below.
            Object excelContent = request.getSession().getAttribute(attributeName);
            if (excelContent != null) {

                response.setStatus(HttpServletResponse.SC_OK);
                response.setHeader ("Cache-Control", null);
                response.setHeader ("Pragma", "no-cache");
                response.setHeader ("Content-Disposition", "inline; filename="+fileName);
                response.setHeader ("Content-Description", "Exported as Excel");
                // The charset is declared both in this header and in the META tag prepended below.
                response.setContentType("application/vnd.ms-excel; " + "charset=UTF-8");

				/**
				 * Prepend a header declaring UTF-8 so that non-ASCII
				 * characters in the exported HTML are shown properly.
				 */
                String html = excelContent.toString();
                // The session value is written through its toString() after the prepended HEAD
                // element, with no further change.
                html = StringUtil.strcat("<HEAD><META http-equiv=\"Content-Type\" " +
				                                   "content=\"text/html;charset=utf-8\" /></HEAD>",html);
                response.getWriter().write(html);
            }
            else {
                // A named but missing attribute is answered with 204, not 400.
                response.sendError(HttpServletResponse.SC_NO_CONTENT,
                        "Excel content variable is null.");
            }
        }
        else {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST,
                    "A content attribute name was not given.");
        }
    }


    

}
