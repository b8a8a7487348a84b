/*
 * Puts content into a generated page element from one of three sources: a link reference written
 * into an attribute, the text of a file read at build time, or an explicit text input. When a call
 * arrives with no page location during the Construction phase, doBuilderCall copies its inputs and
 * runs the same builder again with an InHeadPageLocation, so the content lands in a named SPAN
 * inside the page's HEAD. insertContent picks the source from the input named by
 * sourceTypeInputName. File and explicit text both pass through the postProcessText hook.
 */
package com.valvatia.builders.webapp.foundation;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class BasePageContentInserterBuilder extends BaseWebAppControlBuilder {
	/**
	 * These three values are compared with the source-type input to choose the branch in
	 * insertContent.
	 */
	protected String linkSourceType = "Link";
	protected String importSourceType = "Import";
	protected String explicitSourceType = "Explicit";
	
	protected String sourceTypeInputName;
	protected String explicitTextInputName;
	protected String externalLocationInputName;
	/**
	 * Attribute that receives the URL or JSP expression in the link branch.
	 */
	protected String linkAttributeName = "src";
	

	@Override
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, PageLocation pageLocation) {
		// A call with no location is deferred. In the Construction phase it runs again with a HEAD
		// location. In any other phase it does nothing.
		if (pageLocation == null) {
			if ("Construction".equals(genContext.getGenerationPhase())) {	//$NON-NLS-1$
				
				//
				// we want to insert this text in the HEAD section of the page.
				// so fake up a page location for our parent.
				//
				BuilderInputs childInputs = genContext.makeBuilderInputs();
				// Every input is copied so the second run sees the same values; only PageLocation
				// is then replaced.
				Iterator inputNames = builderInputs.getIterator();
				while ( inputNames.hasNext()) {
					String inputName = (String)inputNames.next();
					childInputs.setObject(inputName, builderInputs.getObject(inputName, null));
				}
				
				String pageName = builderInputs.getString("PageName", null);
				String readableName = builderCall.getReadableName();
				PageLocation childLoc = new InHeadPageLocation(webApp, pageName, readableName);
				childInputs.setObject("PageLocation", childLoc);
				
				// The second run carries a non-null PageLocation, so it reaches
				// super.doBuilderCall instead of taking this branch again.
				genContext.invokeBuilder(builderCall, builderCall.getBuilderDef().getID(), childInputs);
			}
			return;
		}

		super.doBuilderCall(genContext, webApp, builderCall, builderInputs, pageLocation);
	}
	
	protected void insertContent(Page page, IXml element) {
		// Existing children are removed first, so inserting again replaces the old content instead
		// of adding to it.
		element.removeChildren();
		
		// A missing source type means explicit, and any value other than link or import also ends
		// in the explicit branch.
		String sourceType = builderInputs.getString(sourceTypeInputName, explicitSourceType);
		String location = builderInputs.getString(externalLocationInputName, "");
		
		//
		// a remote URL can't be imported, so link to it instead
		//
		if (importSourceType.equals(sourceType) && isRemoteURL(location)) {
			// An import from an http or https location is turned into a link, with a warning.
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("BasePageContentInserterBuilder.Cannot_import_from_URL"));		//$NON-NLS-1$
			sourceType = linkSourceType;
		}

		if (linkSourceType.equals(sourceType)) {
			insertLinkContent(element, location);
		} else if (importSourceType.equals(sourceType)) {
			insertFileContent(element, location);
		} else { 
			insertExplicitContent(element, location);
		}
	}
	
	protected void insertLinkContent(IXml element, String location) {
		String ref;

		// A remote URL is written as given. A local path becomes a JSP expression that resolves
		// the static content URL at request time using the request's scheme.
		if (isRemoteURL(location)) {
			ref = location;	
		} else {
			String locationCode = webApp.generateIndirectReference(location, "String");	//$NON-NLS-1$
			ref = new StringBuffer().append("<%= webAppAccess.getURLMapper().getStaticContentURL(").append(locationCode)	//$NON-NLS-1$
					.append(", request.getScheme()) %>").toString();	//$NON-NLS-1$
		}
		
		element.setAttribute(linkAttributeName, ref);
	}
	
	protected void insertFileContent(IXml element, String location) {
		try {
			// The location is first tried as given. If no such file exists, it is resolved against
			// the HTML root directory. If that file is missing too, FileReader throws and the
			// error is rethrown as a WrappedException.
			File f = new File(location);
			if (!f.exists()) {
				File dir = new File(BSConfig.getHtmlRootDir());
				f = new File(dir, location);
			}
			FileReader fr = new FileReader(f);
			BufferedReader br = new BufferedReader(fr);

			StringBuffer script = new StringBuffer(BUFFER_SIZE);
			char[] buf = new char[BUFFER_SIZE];
			int nRead;
			try {
				// read returns -1 at end of stream, which ends the loop; the text builds up in
				// chunks of up to BUFFER_SIZE characters.
				while (((nRead = br.read(buf)) > 0)) {
					script.append(buf, 0, nRead);
				}
			} finally {
				br.close();
			}
			element.addChildElement(XmlUtil.createRawTextElement(postProcessText(script.toString())));
		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}
	
	protected void insertExplicitContent(IXml element, String location) {
		// Explicit text comes from its own indirect input, not from the location value.
		String inputValue = getPageIndirectInput(explicitTextInputName, "String");	//$NON-NLS-1$
		
		element.addChildElement(XmlUtil.createRawTextElement(postProcessText(inputValue))); 
	}

	/**
	 * Hook that returns the text unchanged. It is applied to file and explicit text, but never to
	 * links.
	 */
	protected String postProcessText(String text) {
		return text;
	}
	
	protected boolean isRemoteURL(String location) {
		if (location == null) {
			return false;
		} else if (location.startsWith("http://")) { //$NON-NLS-1$
			return true;
		} else if (location.startsWith("https://")) { //$NON-NLS-1$
			return true;
		} else {
			return false;
		}
	}

	/*******************************************************************************************
	 * Insert this page content in the head section of the page
	 ******************************************************************************************/
	public static class InHeadPageLocation implements PageLocation {
		WebApp webApp;
		String pageName;
		String readableName;
		
		/**
		 * The page and node are cached after first lookup, so repeated getLocations calls return
		 * the same SPAN instead of adding new ones.
		 */
		Page page = null;
		IXml node = null;
		
		public InHeadPageLocation(WebApp webApp, String pageName, String readableName) {
			this.webApp = webApp;
			this.pageName = pageName;
			this.readableName = readableName;
		}


		@Override
		public Collection getLocations() {
			ArrayList locations = new ArrayList();
			IXml entryNode = getNode();
			if (entryNode != null) {
				PageLocationEntry entry = new PageLocationEntry(page, entryNode);
				locations.add(entry);
			}
			return locations;
		}

		@Override
		public Collection getPages() {
			ArrayList pages = new ArrayList();
			Page page = getPage();
			if (page != null) {
				pages.add(page);
			}
			return pages;
		}
		
		private Page getPage() {
			if (page == null) {
				page = webApp.getPage(pageName);
			}
			return page;
		}
		
		/**
		 * Missing HTML and HEAD elements are created. One SPAN named after the builder call is
		 * then appended to HEAD.
		 */
		private IXml getNode() {
			if (node == null) {
				Page page = getPage();
				if (page == null) {
					return null;
				}
				IXml content = page.getContents();
				IXml html = findOrCreate(content, "HTML");	//$NON-NLS-1$
				IXml head = findOrCreate(html, "HEAD");		//$NON-NLS-1$
				
				node = head.addChildElement("SPAN");		//$NON-NLS-1$
				node.setAttribute("name", readableName);	//$NON-NLS-1$
			}
			return node;
		}
		
		/**
		 * Direct child elements are matched by name, ignoring case. A missing element is inserted
		 * as the first child, so a new HEAD goes before an existing BODY.
		 */
		private IXml findOrCreate(IXml parent, String name) {
			IXml node = null;
			for (IXml child = parent.getFirstChildElement(); child != null; child = child.getNextSiblingElement()) {
				if (child.getName().equalsIgnoreCase(name)) {
					node = child;
					break;
				}
			}
			if (node == null) {
				node = XmlUtil.create(name);
				IXml child = parent.getFirstChildElement();
				if (child != null) {
					parent.insertBefore(node, child);
				} else {
					parent.addChildElement(node);
				}
			}
			return node;
		}
		
		/**
		 * page is set only after getPage has run, so before that this prints "(unknown)".
		 */
		public String toString() {
			return new StringBuffer().append("[Insert into HEAD section of ")  //$NON-NLS-1$
				.append(page == null ? "(unknown)"	//$NON-NLS-1$
				: new StringBuffer().append(page.getName()).append("]").toString()).toString();	//$NON-NLS-1$
		}
	}

	/**
	 * Used both as the StringBuffer's starting capacity and as the read chunk size.
	 */
	private static final int BUFFER_SIZE = 4096;
}
