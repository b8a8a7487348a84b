/*
 * Turns a call whose inputs hold inline page markup into one that points at an HTML file. It reads
 * the markup through a Page view of the call's inputs, asks the user for a location under the HTML
 * root, and writes the markup there as UTF-8. It then records the root-relative URL on an
 * ImportedPage view of the same inputs. Both views share one BuilderInputs object, so the setters
 * change the call itself before the default conversion runs.
 */
package com.valvatia.builders.webapp.converters;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.Page;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.implementation.DefaultBuilderCallConverter;
import com.valvatia.util.Dialogs;
import com.valvatia.util.WrappedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class PageToImportedPageBuilderConverter extends DefaultBuilderCallConverter {

	public void convert(BuilderCall call, String builderDefID) {
		
		// Write the existing page data out to disk and set the exported page url
		//
		BuilderInputs builderInputs = call.getBuilderInputs();
		Page page = new Page(null, null);
		page.setBuilderInputs(builderInputs);
		ImportedPage importedPage = new ImportedPage(null, null);
		importedPage.setBuilderInputs(builderInputs);
		String pageData = page.getPageData();
		if (pageData == null) {
			pageData = "";
		}
		File rootDir = new File(BSConfig.getHtmlRootDir());
		String name = builderInputs.getString("Name", Messages.getString("PageToImportedPageBuilderConverter.DefaultPageNamePrefix") + call.getBuilderCallID()) + ".html";
		File initialSelection = new File(rootDir, name);
		File htmlFile = Dialogs.showFileDialog(Messages.getString("PageToImportedPageBuilderConverter.ChooseLocationDialogTitle"), initialSelection, 1, new String[]{"*.html "}, null);
		try {
			// The trailing separator makes the prefix check reject siblings sharing the root's
			// name, e.g. root /web would otherwise accept /web2/a.html.
			String rootPath = rootDir.getCanonicalPath() + File.separator;
			if (!htmlFile.getCanonicalPath().startsWith(rootPath)) {
				throw new IllegalArgumentException("The file must lie under the HTML root directory: " + htmlFile);
			}
			// Example: <root>/sub/a.html becomes sub/a.html, with forward slashes on any platform.
			String url = htmlFile.getCanonicalPath().substring(rootPath.length()).replace(File.separatorChar, '/');
			FileOutputStream fos = new FileOutputStream(htmlFile);
			try {
				OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF8");
				osw.write(pageData);
				osw.close();
			} finally {
				fos.close();
			}
			importedPage.setURL(url);
			importedPage.setDesignTimeImport(false);
		} catch (Exception e) {
			throw new WrappedException(e);
		}

		// This runs last so the base conversion sees the rewritten URL and design-time flag.
		super.convert(call, builderDefID);
	}

}
