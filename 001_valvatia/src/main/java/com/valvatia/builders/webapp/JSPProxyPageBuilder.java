package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.parser.ParserException;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * This builder wraps a JSP file residing on the file system in a call to
 * JSPProxyPage.include, so that it runs in the context of the WebApp.  This
 * builder can also import the "inner" JSP contents as a page in the WebApp.
 */
public class JSPProxyPageBuilder implements WebAppBuilder, IExemplar {

	/**
	 * Rewritten file layout is PFX_START, then model, action and profile as quoted arguments, then
	 * PFX_END, the original contents and SUFFIX. The inner contents run only when the include call
	 * returns false.
	 */
	private static final String PFX_START = "<% if (!com.valvatia.methods.JSPProxyPage.include(config, request, response, \""; //$NON-NLS-1$
	private static final String PFX_END = "\")) { %>\n"; //$NON-NLS-1$
	private static final String SUFFIX = "\n<% } %>"; //$NON-NLS-1$
	
	public JSPProxyPageBuilder() {
		super();
	}

	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
		
		String name = builderInputs.getString("Name", "JSPProxyPage");
		String fileName = builderInputs.getString("FileName", null); //$NON-NLS-1$

		File f;
		String rootDir = BSConfig.getHtmlRootDir();
	
		f = new File(fileName);
		
		// A relative name, or an absolute one that does not exist, is resolved under the HTML root
		// directory. A separator is inserted only if the name does not already start with one.
		if ((!f.isAbsolute()) || (!f.exists())) 
		  {
			if (!fileName.startsWith("/") && !fileName.startsWith("\\")) //$NON-NLS-1$ //$NON-NLS-2$
					rootDir += File.separator;

			fileName = rootDir + fileName;
			f = new File(fileName);
		  }

		// A missing file is only reported here. readFile then throws an IOException, and the call
		// ends with the access message.
		if (!f.exists())  {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
			    "JSP file "+fileName+" not found");  //$NON-NLS-1$//$NON-NLS-2$ 
		}
		
		String model = webApp.getModelName();
		String action = builderInputs.getString("Action", name);
		String profile = builderInputs.getString("ProfileName", null);
		boolean doImport = builderInputs.getBoolean("DoImport", false);

		String pfx = getPrefix(action, model, profile);
		IXml pageContents = null;
		
		try {
			//read the file
			String contents = readFile(fileName);
			String innerContents = contents;
			
			boolean needToWrite = true;
			int start, stop;
			
			// An exact match with the current prefix leaves the file on disk unchanged.
			if (contents.startsWith(pfx)) {
				//prefix already included -- good to go, no writing needed
				needToWrite = false;
			}  

			// Any wrapper from this builder is stripped, even one with a different model, action
			// or profile. That means everything up to the first newline, and everything from the
			// last SUFFIX on.
			if (contents.startsWith(PFX_START)) {
				//strip an existing, possibly differently formed prefix and the suffix
				start = contents.indexOf('\n');
				stop = contents.lastIndexOf(SUFFIX);
				
				innerContents = contents.substring(start+1, stop);
			}

			contents = StringUtil.strcat(pfx, innerContents, SUFFIX);
		
			if (needToWrite) {
				writeFile(fileName, contents);
			}
			
			if (doImport) {
				// The <Contents> wrapper gives the parser a single root around fragments with
				// several top-level nodes.
				pageContents = XmlUtil.parseHtml("<Contents>" + innerContents + "</Contents>"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
		} catch (IOException e) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("JSPProxyPageBuilder.Unable_to_access_file__16"), fileName)); //$NON-NLS-1$
			return;
		} catch (ParserException e) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("JSPProxyPageBuilder.Unexpected_JSP_page_parsing_error_17")); //$NON-NLS-1$
			return;
		}
	
		//if import was requested, create the page in the WebApp...
		if (doImport && pageContents != null) {
			// The page's existing children are replaced by the imported contents.
			Page pg = webApp.addPage(name);
			IXml contents = pg.getContents();
			contents.removeChildren();
			contents.copyContent(pageContents);
		}
	}


	private String getPrefix(String action, String model, String profile) {
		return StringUtil.strcat(PFX_START, model, "\", \"", action, "\", \"", profile, PFX_END); //$NON-NLS-1$
	}

	/**
	 * Lines are rejoined with "\n" and a newline follows the last line, so a rewritten file uses
	 * "\n" line endings.
	 */
	private String readFile(String fileName) throws IOException {
		String contents = ""; //$NON-NLS-1$
		String line;
	
		FileReader fr = new FileReader(fileName);
		BufferedReader br = new BufferedReader(fr);
	
		while ( (line = br.readLine()) != null) {
			contents = StringUtil.strcat(contents, line, "\n"); //$NON-NLS-1$
		}
		
		br.close();
		fr.close();
		return contents;		
	}

	private void writeFile(String fileName, String contents) throws IOException {
	
		FileWriter fw = new FileWriter(fileName);
		BufferedWriter bw = new BufferedWriter(fw);
	
		bw.write(contents.toCharArray());
	
		bw.close();
		fw.close();
		
		return;
	}


	public Object newInstance() {
		return new JSPProxyPageBuilder();
	}
}
