package com.valvatia.builders.webapp.converters;

import com.valvatia.builders.webapp.ImportedPageBuilder;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.Page;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.implementation.DefaultBuilderCallConverter;
import com.valvatia.util.IXml;

import java.io.StringWriter;

public class ImportedPageToPageBuilderConverter extends DefaultBuilderCallConverter {

	public void convert(BuilderCall call, String builderDefID) {
		// The base conversion runs before the page data is read from these inputs.
		super.convert(call, builderDefID);
		
		// Update the page data with the value on disk
		//
		BuilderInputs builderInputs = call.getBuilderInputs();
		// Both wrappers share the same inputs, so page data set through page is stored where
		// importedPage reads its settings.
		Page page = new Page(null, null);
		page.setBuilderInputs(builderInputs);
		ImportedPage importedPage = new ImportedPage(null, null);
		importedPage.setBuilderInputs(builderInputs);
		try {
			IXml pageData = ImportedPageBuilder.importPage(
				importedPage.getURL(), 
				ImportedPageBuilder.getServerURL(null), 
				ImportedPageBuilder.getApplicationContextPath(null),
				importedPage.getAbsoluteURLs(), 
				!importedPage.getPreserveAppContext(), 
				importedPage.getDesignTimeImport(),
				importedPage.getAddBaseTag(),
                false,
				importedPage.getUserName(),
				importedPage.getPassword(),
                null,
				importedPage.getEncoding(), null);

			StringWriter sw = new StringWriter();
			pageData.writeHtml(sw);
			String htmlString = sw.toString();

			// Strip the enclosing top-level start and end tags
			String topTagName = pageData.getName();
			// The start tag may carry attributes and may follow a doctype, and the end tag may be
			// followed by trailing whitespace, so locate both tags in the written output.
			int startTagStart = htmlString.indexOf("<" + topTagName);
			int startTagEnd = htmlString.indexOf('>', startTagStart) + 1;
			int endTagStart = htmlString.lastIndexOf("</" + topTagName);
			htmlString = htmlString.substring(startTagEnd, endTagStart);
			page.setPageData(htmlString);
		} catch (Exception e) {
			throw new RuntimeException("Unable to import page data", e);
		}

	}

}
