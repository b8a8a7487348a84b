/*
 * Drives portlet models in two ways. Portal paths show a model as a portlet, optionally in a mode.
 * /webengine action URLs post form events, after which the portal page is read again to see the
 * effect. Some tests load a model with SourceModelManager and regenerate it in-process, then read
 * what generation wrote into its XML through the property and message helpers. Tests that depend
 * on per-user values call server.newSession first, so they start without the values an earlier
 * session stored.
 */
package com.valvatia.builders.webapp.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.GenerationManager;
import com.valvatia.generation.GenerationSource;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppTestServer;


import org.junit.ClassRule;
import org.junit.Test;

/**
 * The portal builders on the models of src/test/resources/portlets, shown as portlets by the
 * portal's stand-in (/portal/wp/&lt;model&gt;, stubs/ portal.standin): portlet information and C2A
 * WSDL, the customizer, portlet messages, credentials and the portal link.
 */
public class PortletBuildersTest {

	/**
	 * Prefix for showing a model of test/portlets on the portal; PORTAL + "Info" shows
	 * test/portlets/Info.
	 */
	private static final String PORTAL = "/portal/wp/test/portlets/";
	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("portlets");

	@Test
	public void portletInformationAndC2AWsdlComeFromTheModel() throws Exception {
		// on the portal the order is a click-to-action source
		String page = server.get(PORTAL + "Info");
		// getStatus gives the HTTP status of the last request made through server.
		assertEquals(200, server.getStatus());
		assertTrue(page, page.contains("<SPAN name=\"greeting\">Hello</SPAN> in <SPAN name=\"color\">blue</SPAN>"));
		assertTrue(page, page.contains("<SPAN name=\"order\">A42"));

		// regenerated as the designer does, the model records its portlet settings and its WSDL
		SourceModel model = SourceModelManager.getManager().load("test/portlets/Info");
		// Generation records its results in the model's XML, which getXml returns below.
		GenerationManager.generate((GenerationSource) model, null, true);
		IXml xml = model.getXml();
		assertEquals("OrderInfo", property(xml, "PortletName"));
		assertEquals("Order information", property(xml, "PortletTitle"));
		assertEquals("true", property(xml, "PortletModeEdit"));
		assertEquals("false", property(xml, "PortletModeConfig"));
		// the profile set that does not exist is dropped
		assertEquals("portletprefs", property(xml, "PortletEditValues"));
		// A null from property means the ExternalProperty element is absent, not that its text is
		// empty.
		assertNull(property(xml, "PortletEditExplicit"));
		// The C2A WSDL is kept as text in an external property, so it is parsed before it can be
		// queried.
		IXml wsdl = XmlUtil.parseXml(property(xml, "C2AWSDLDocProperty"));
		assertEquals("http://example.com/orders", wsdl.getAttribute("targetNamespace"));
		// findElement paths filter with [@attribute=value] and the value is written without
		// quotes.
		IXml action = wsdl.findElement("binding/operation[@name=ShowOrder]");
		assertEquals("show.the.order.key", action.findElement("action").getAttribute("caption"));
		assertEquals("orderId", action.findElement("input/param").getAttribute("name"));
		assertEquals("customer", action.findElement("output/param").getAttribute("name"));
		// the source property of the C2A tag is the output of a property broker action
		assertEquals("orderId", wsdl.findElement("binding/operation[@name=pbAction_order]/output/param").getAttribute("name"));
		String resources = property(xml, "WSDLResourceProperty");
		assertTrue(resources, resources.contains("<Key>show.the.order.key</Key>"));
		assertTrue(resources, resources.contains("<Value>Show the order</Value>"));
	}

	private static String property(IXml model, String id) {
		IXml property = model.findElement("ExternalProperties/ExternalProperty[@id=" + id + "]");
		return property == null ? null : property.getText();
	}

	@Test
	public void theCustomizerWritesTheValuesThatThePortletShows() throws Exception {
		server.newSession();
		// the portlet's edit mode is its custom edit model, the customizer
		String page = server.get(PORTAL + "Info?mode=edit");
		assertTrue(page, page.contains("name=\"portletprefs_Greeting\" class=\"outputData\" type=\"text\" value='Hello'"));
		assertTrue(page, page.contains("name=\"okButton\" value=\"OK\""));
		assertTrue(page, page.contains("name=\"cancelButton\" value=\"Cancel\""));

		// The form-encoded _bowStEvent field names the event
		// test/portlets/Customizer!fireEvent:Form:editPage1_SaveDataSubmitEvent, which selects the
		// save; the portletprefs_ fields carry the new values.
		page = server.post("/webengine/test/portlets/Customizer/Action!Update",
			"_bowStEvent=test%2Fportlets%2FCustomizer%21fireEvent%3AForm%3AeditPage1_SaveDataSubmitEvent"
			+ "&portletprefs_Greeting=Howdy&portletprefs_Color=green&okButton=OK");
		assertTrue(page, page.contains("value='Howdy'"));
		// In the same session, view mode now shows the saved values.
		page = server.get(PORTAL + "Info");
		assertTrue(page, page.contains("<SPAN name=\"greeting\">Howdy</SPAN> in <SPAN name=\"color\">green</SPAN>"));

		// the values are the user's: another session sees the profile set's own
		server.newSession();
		page = server.get(PORTAL + "Info");
		assertTrue(page, page.contains("<SPAN name=\"greeting\">Hello</SPAN> in <SPAN name=\"color\">blue</SPAN>"));
	}

	@Test
	public void anEditPageOfThePortletItselfIsPickedByItsProfile() throws Exception {
		server.newSession();
		assertTrue(server.get(PORTAL + "Notes?mode=edit").contains("<P>Edit the notes</P>"));
		server.newSession();
		assertTrue(server.get(PORTAL + "Notes").contains("<P>The notes</P>"));
	}

	@Test
	public void aMessageSentByOnePortletReachesAnother() throws Exception {
		server.newSession();
		assertTrue(server.get(PORTAL + "Receiver").contains("Order: <SPAN name=\"chosen\">none</SPAN>"));
		server.get(PORTAL + "Sender");
		// Posting order=B7 to the choose action sends the message that Receiver, shown again,
		// picks up.
		server.post("/webengine/test/portlets/Sender/Action!choose", "order=B7&send=Send");
		String page = server.get(PORTAL + "Receiver");
		assertTrue(page, page.contains("Order: <SPAN name=\"chosen\">B7</SPAN>"));
		// a default portlet message carries its text to the default message event
		server.post("/webengine/test/portlets/Sender/Action!writeNote", "order=call+back&note=Note");
		page = server.get(PORTAL + "Receiver");
		assertTrue(page, page.contains("Note: <SPAN name=\"note\">call back</SPAN>"));
	}

	@Test
	public void aJsr168PortalMakesTheC2ASourceAPropertyBrokerLink() throws Exception {
		server.newSession();
		// the stand-in's property broker has no active wires, so the source shows as it is
		String page = server.get("/portal/jsr168/test/portlets/Wired");
		assertTrue(page, page.contains("Order A42"));
		assertFalse(page, page.contains("<a "));
		// the link's action publishes the order and shows the page again
		page = server.get("/webengine/test/portlets/Wired/Action!_gen_call_pbAction_order?orderId=A42&ACTION_NAME=pbAction_order");
		assertTrue(page, page.contains("Order A42"));
		assertFalse(page, page.contains("error"));
	}

	@Test
	public void aStoredCredentialIsReadBack() throws Exception {
		server.newSession();
		String page = server.get(PORTAL + "Credentials");
		assertTrue(page, page.contains("<SPAN name=\"mailExists\">false</SPAN>"));
		// One post stores the same user and password in both the mail and the database credential.
		page = server.post("/webengine/test/portlets/Credentials/Action!storeAll", "user=ann&password=s3cret&store=Store");
		assertTrue(page, page.contains("Mail: <SPAN name=\"mailUser\">ann</SPAN>/<SPAN name=\"mailPassword\">s3cret</SPAN> <SPAN name=\"mailExists\">true</SPAN>"));
		assertTrue(page, page.contains("Database: <SPAN name=\"dbUser\">ann</SPAN>/<SPAN name=\"dbPassword\">s3cret</SPAN>"));

		// the portal's vault keeps the system slot for every user; the credential storage is the session's
		server.newSession();
		page = server.get(PORTAL + "Credentials");
		assertTrue(page, page.contains("<SPAN name=\"mailUser\"></SPAN>"));
		assertTrue(page, page.contains("Database: <SPAN name=\"dbUser\">ann</SPAN>/<SPAN name=\"dbPassword\">s3cret</SPAN>"));
	}

	@Test
	public void aPortalLinkLeadsToThePortletPage() throws Exception {
		server.newSession();
		String page = server.get(PORTAL + "Link");
		// The expected link is relative to the /valvatia context and carries the order as a query
		// parameter.
		String link = "/valvatia/portal/wp/test/portlets/Info?order=A42";
		assertTrue(page, page.contains("<a href='" + link + "' name=\"toInfo\" class=\"portalLink\">See order A42</a>"));
		// Following that link must reach the Info portlet.
		assertTrue(server.get(link).contains("<SPAN name=\"greeting\">"));
	}

	@Test
	public void callsMissingTheirInputsGiveTheirMessages() throws Exception {
		server.newSession();
		String page = server.get(PORTAL + "Broken");
		// Calls missing their inputs do not stop the page: it still renders, with the order span
		// empty.
		assertTrue(page, page.contains("<P>untouched <SPAN name=\"order\"></SPAN></P>"));
		IXml calls = SourceModelManager.getManager().load("test/portlets/Broken").getXml();
		// Each broken call, bc2 to bc5, must record the matching message text from Messages as its
		// first message.
		assertEquals(Messages.getString("CredentialBuilder.Missing_input__ResourceName"), message(calls, "bc2"));
		assertEquals(Messages.getString("WPSCredentialBuilder.Missing_input__ResourceName"), message(calls, "bc3"));
		assertEquals(Messages.getString("WPSCredentialBuilder.JAAS_only_in_WP_4"), message(calls, "bc4"));
		assertEquals(Messages.getString("C2ATagBuilder.Missing___Namespace___input._19"), message(calls, "bc5"));
	}

	@Test
	public void aCallKeepsOneCopyOfItsMessageWhenItsModelIsRegenerated() throws Exception {
		SourceModel model = SourceModelManager.getManager().load("test/portlets/Broken");
		// Two regenerations in a row must not append a second copy of bc2's error: the Error
		// element keeps one child.
		GenerationManager.generate((GenerationSource) model, null, false);
		GenerationManager.generate((GenerationSource) model, null, false);
		assertEquals(1, model.getXml().findElement("BuilderCallList/BuilderCall[@id=bc2]/Messages/Error").getChildren().size());
	}

	/**
	 * Returns the Message text of the first element under the call's Messages; a call without
	 * Messages makes findElement return null and this line throw.
	 */
	private static String message(IXml model, String call) {
		return model.findElement("BuilderCallList/BuilderCall[@id=" + call + "]/Messages").getFirstChildElement().getText("Message");
	}
}
