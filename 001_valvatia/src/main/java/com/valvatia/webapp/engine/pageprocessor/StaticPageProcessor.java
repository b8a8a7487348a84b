/*
 * Renders a page by writing its stored content tree as HTML straight to the servlet response byte
 * stream. The page's Encoding property sets the charset. The returnOutput flag is ignored, so null
 * is always returned, and any failure is rethrown as PageProcessorException.
 */
package com.valvatia.webapp.engine.pageprocessor;

import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebAppAccess;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

/**
 * Simply return the static contents of a page.
 **/

public class StaticPageProcessor implements PageProcessor
{
   public void init(Map properties)
   {
   }

   public Object processPage(Page page, WebAppAccess webAppAccess, boolean returnOutput)
   {
      IXml data = page.getContents();
      try
      {
         // get charset and write out the results
         String encoding = (String) page.getProperty("Encoding");
         OutputStream out = webAppAccess.getHttpServletResponse().getOutputStream();
         //send output to the default response
         OutputStreamWriter osWriter;
         // A null or empty Encoding falls back to the platform default charset.
         if (encoding == null || encoding.length() == 0)
         {
            osWriter = new OutputStreamWriter(out);
         }
         else
         {
            osWriter = new OutputStreamWriter(out, encoding);
         }
         Writer writer = new BufferedWriter(osWriter);
         data.writeHtml(writer);
         writer.flush();
         // Closing the buffered writer also closes the response output stream beneath it.
         writer.close();
         return null;
      }
      catch (Exception ex)
      {
         throw new PageProcessorException(ex);
      }
   }

}
