package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * WebApp builder that enables the client side loading of WebApps within the
 * confines of another web page. Each page is wrapped so that it renders its
 * content only when the ".bst_render" request parameter is present, and
 * otherwise emits the loader script. Inputs include
 * <table>
 * <tr>
 * <td>Name</td><td>The name used as the prefix for the generated
 * objects</td></tr>
 * <tr>
 * <td>Loading Message</td><td>The message to return when the WebApp is
 * first loaded</td></tr>
 * </table>
 */
public class AsyncClientLoaderBuilder implements WebAppBuilder {
	public interface Constants {
		/** Name of the builder call */
		public final String Name = "Name";

		/** Loading message to display upon initial WebApp load */
		public final String LoadingMessage = "LoadingMessage";
	}

	/**
	 * Opens a JSP if-block that the page loop later closes with "} else {" and "}"; these three
	 * fragments must stay balanced or the page JSP will not compile.
	 */
	private static final String JSP_WRAPPER = "<% if (request.getParameter(\".bst_render\") != null) { %>\n";

	/** {@inheritDoc} */
	public void doBuilderCall(GenContext genContext, WebApp webApp,
			BuilderCall builderCall, BuilderInputs builderInputs) {
		String name = builderInputs.getString(Constants.Name,
				"AsyncClientLoader");
		String loadingMessage = builderInputs.getString(
				Constants.LoadingMessage, "");
		// During Construction the call is only deferred to the Modification phase and returns, so
		// pages and methods are generated once, in the later phase.
		if ("Construction".equals(genContext.getGenerationPhase())) {
			genContext.deferBuilderCall("Modification", builderCall);
			return;
		}
		String ljoName = new StringBuffer().append(name).append("Helper")
				.toString();
		webApp.addLinkedObjectVariable(ljoName,
				"com.valvatia.builders.webapp.methods.AsyncClientLoaderHelper");
		String getScriptCode = new StringBuffer()
				.append("<%= webAppAccess.callMethod(\"").append(ljoName)
				.append(".getScript\") %>").toString();
		String getPostScriptCode = new StringBuffer()
				.append("<%= webAppAccess.callMethod(\"").append(ljoName)
				.append(".getPostScript\") %>").toString();

		// ---------------- Create the method for the loading message.
		Method loadingMessageMethod = webApp.addMethod(StringUtil.strcat(name,
				"GetInitialLoadingMessage"));
		loadingMessageMethod.setReturnType("String");
		// The generated method returns the Loading Message input as a String; an unset input
		// defaults to "".
		loadingMessageMethod.setBody(StringUtil.strcat("{\n  return ", webApp
				.generateIndirectReference(loadingMessage, "String"),
				";\n}"));
		loadingMessageMethod.setHidden(true);

		// ---------------- Construct the method call
		String onLoadMethodCallName = new StringBuffer().append(name).append(
				"OnLoadHandler").toString();

		ActionListAction methodCall = webApp.addMethodCall(
				onLoadMethodCallName, new StringBuffer().append(ljoName)
						.append(".initialize").toString());
		// Both arguments are emitted as quoted string literals: the builder name and the generated
		// method name, e.g. "AsyncClientLoader" and "AsyncClientLoaderGetInitialLoadingMessage".
		methodCall.addArgumentSource(StringUtil.strcat("\"", name, "\""));
		methodCall.addArgumentSource(StringUtil.strcat("\"", loadingMessageMethod.getName(),
				"\""));

		// ---------------- Add event into app event code.
		webApp.addEventListener("OnWebAppLoad", onLoadMethodCallName);

		// ---------------- Add the code to the JSP for URL Mapper restoring.
		Iterator pages = webApp.getPages();
		while (pages.hasNext()) {
			Page page = (Page) pages.next();
			// The contents are cloned before removeChildren below, since that call empties the
			// page contents; the clone is re-inserted inside the outer DIV.
			IXml contents = page.getContents().cloneElement();

			// Forms are fixed on the clone, so the hidden .bst_render inputs end up in the
			// rendered branch.
			fixupForms(contents);

			page.getContents().removeChildren();

			IXml wrapper = XmlUtil.create("WRAPPER");
			wrapper
					.addChildElement(XmlUtil
							.createRawTextElement(AsyncClientLoaderBuilder.JSP_WRAPPER));

			// setURLMapper runs before the page body and restoreURLMapper after it, so the two
			// calls bracket the rendered content.
			String setCode = StringUtil.strcat("<% webAppAccess.callMethod(\"",
					ljoName, ".setURLMapper\"); %>");
			wrapper.addChildElement(XmlUtil.createRawTextElement(setCode));
			IXml outerDiv = wrapper.addChildElement("DIV");
			outerDiv.setAttribute("id",
					"<%= webAppAccess.getInstanceID() %>_OuterContent");
			outerDiv.copyContent(contents);
			IXml script = XmlUtil.create("SCRIPT");
			script.setAttribute("type", "text/javascript");
			script.setText(getPostScriptCode);
			wrapper.addChildElement(script);

			String restoreCode = StringUtil.strcat("<% webAppAccess.callMethod(\"",
					ljoName, ".restoreURLMapper\"); %>");
			wrapper.addChildElement(XmlUtil.createRawTextElement(restoreCode));
			wrapper
					.addChildElement(XmlUtil
							.createRawTextElement("\n<% } else { %>\n"));

			// Else branch: a request without .bst_render gets only the loader script.
			script = XmlUtil.create("SCRIPT");
			script.setAttribute("type", "text/javascript");
			script.setText(getScriptCode);
			wrapper.addChildElement(script);
			wrapper.addChildElement(XmlUtil.createRawTextElement("\n<% } %>"));
			page.getContents().copyContent(wrapper);
		}
	}

	/** fixup all form tags to submit via external javascript. */
	private void fixupForms(IXml contents) {
		// Forms are collected first and given children only after the walk, so the walker never
		// visits the INPUT elements added here.
		ArrayList forms = new ArrayList();
		String uniq = "<%= webAppAccess.getInstanceID() %>";
		// Yields "<instance id>HookSubmit(this); return true"; returning true lets the submit go
		// ahead after the hook.
		String onsubmitHandler = StringUtil.strcat(uniq,
				"HookSubmit(this); return true");

		XmlTreeWalker tw = new XmlTreeWalker(contents);
		while (tw.hasNext()) {
			IXml node = tw.getNext();
			if (!"form".equalsIgnoreCase(node.getName())) {
				continue;
			}
			forms.add(node);
			node.setAttribute("onsubmit", onsubmitHandler);
		}
		
		Iterator i = forms.iterator();
		while (i.hasNext()){
			IXml form = (IXml) i.next();
			// Every form posts .bst_render=true, so its submissions take the render branch of
			// JSP_WRAPPER.
			IXml hidden = form.addChildElement("INPUT");
			hidden.setAttribute("name",".bst_render");
			hidden.setAttribute("type","hidden");
			hidden.setAttribute("value", "true");
		}
	}

}
