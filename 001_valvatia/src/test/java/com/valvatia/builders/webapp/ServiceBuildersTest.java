package com.valvatia.builders.webapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.GenerationManager;
import com.valvatia.generation.GenerationSource;
import com.valvatia.webapp.engine.WebAppTestServer;


import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Service-oriented models: services/Catalog defines a data service with two operations over its
 * methods (Service Definition, Service Operation), with test pages (Service Test, with Service
 * Documentation) and, regenerated as the designer does, a stub model (Service Stub) that StubShop
 * consumes; Shop and StockClient consume services in-process (Service Consumer over Service
 * Definition and over Service Provider); CatalogDoc documents the service. Models in
 * src/test/resources/services.
 */
public class ServiceBuildersTest {

	private static final String MODELS = "/webengine/services/";

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("services");

	@BeforeClass
	public static void designerServer() throws Exception {
		// the stub builder calls this server at design time
		System.setProperty("valvatia.designer.serverPort", String.valueOf(server.getPort()));
		System.setProperty("valvatia.designer.serverAppContext", WebAppTestServer.CONTEXT.substring(1));
	}

	@Test
	public void consumersCallTheProviderOperationsInProcess() throws Exception {
		String page = server.get(MODELS + "Shop");
		assertTrue(page, page.startsWith("items=<items><item><name>hammer</name>"));
		assertTrue(page, page.contains("<name>saw</name>") && !page.contains("rake"));
		assertTrue(page, page.contains(";price=<arguments><returnValue>60.0</returnValue>"));

		page = server.get(MODELS + "StockClient");
		assertTrue(page, page.startsWith("withArgs=saw: 12 in stock;reply=saw: 12 in stock"));
	}

	@Test
	public void testPagesCallEachOperationWithTheInputsOfTheForm() throws Exception {
		server.newSession();
		String page = server.get(MODELS + "Catalog");
		assertTrue(page, page.contains("<H2 name=\"title\">Test page for the service catalog</H2>"));
		assertTrue(page, page.contains("Action!catalogGetPriceGotoOperation'>getPrice</a>"));
		// the documentation of the service is on the index page
		assertTrue(page, page.contains("<SPAN name=\"operationName\">getItems</SPAN>"));

		// the form comes with the default inputs
		page = server.get(MODELS + "Catalog/Action!catalogGetPriceGotoOperation");
		assertTrue(page, page.contains("<input name=\"item\" type=\"text\" value='saw'>"));
		assertTrue(page, page.contains("value=\"Cancel\""));
		page = server.post(MODELS + "Catalog/Action!catalogGetPrice_InputPage_NextAction",
			"_bowStEvent=services/Catalog!fireEvent:Form:catalogGetPrice_InputPage_SaveDataSubmitEvent&item=hammer&quantity=2");
		assertTrue(page, page.contains("<SPAN name=\"returnValue\">25.0</SPAN>"));
		assertTrue(page, page.contains("value=\"Back\""));

		server.get(MODELS + "Catalog/Action!catalogGetItemsGotoOperation");
		page = server.post(MODELS + "Catalog/Action!catalogGetItems_InputPage_NextAction",
			"_bowStEvent=services/Catalog!fireEvent:Form:catalogGetItems_InputPage_SaveDataSubmitEvent&category=tools");
		assertTrue(page, page.contains("<SPAN name=\"name\">hammer</SPAN>") && page.contains("<SPAN name=\"price\">20.0</SPAN>"));
	}

	@Test
	public void anOperationTellsItsPreExecuteEventAndHandsItsErrorsToItsErrorAction() throws Exception {
		// services/Voice: an operation without inputs of its own over a method with an argument
		String page = server.get(MODELS + "Voice");
		assertTrue(page, page.contains("result=HI;heard=hi"));
		// the method throws for "boom": the operation's error action shows its page
		assertTrue(page, page.contains("<H1>Shouting failed</H1>"));
	}

	@Test
	public void documentationShowsTheServiceAndItsOperations() throws Exception {
		String page = server.get(MODELS + "CatalogDoc");
		assertTrue(page, page.contains("Model <SPAN name=\"modelName\">services/Catalog</SPAN>"));
		assertTrue(page, page.contains("<SPAN name=\"serviceType\">Service Definition, public</SPAN>"));
		assertTrue(page, page.contains("<P name=\"operationDescription\">Prices a quantity of an item</P>"));
		assertTrue(page, page.contains("inputs (getItemsInputSchema/arguments): The category"));
		assertTrue(page, page.contains("results (catalog/items): The items with their prices"));
		assertTrue(page, page.contains("results: items/item, items/item/name, items/item/price"));
	}

	@Test
	public void stubModelServesSampleResultsInsteadOfTheProvider() throws Exception {
		SourceModelManager manager = SourceModelManager.getManager();
		// served, the stub builder writes nothing
		server.get(MODELS + "Catalog");
		assertFalse(manager.modelExists("services/CatalogStub"));

		// the designer's own copy of the model (the served one stays with the server)
		SourceModel model = (SourceModel) manager.load("services/Catalog").clone();
		GenerationManager.generate((GenerationSource) model, null, true);
		assertTrue(model.getXml().toString().contains("<ExternalProperty id=\"ServiceStubModel\">services/CatalogStub</ExternalProperty>"));
		String stub = manager.load("services/CatalogStub").getXml().toString();
		assertTrue(stub, stub.contains("<Input name=\"Name\">getItemsReturnSampleData</Input>"));

		// the sample results are those of the test methods, run on this server with the default inputs
		String page = server.get(MODELS + "StubShop");
		assertTrue(page, page.startsWith("items=<items><item><name>rake</name>"));
		assertTrue(page, page.contains(";price=<arguments><returnValue>60.0</returnValue>"));
	}

	@Test
	public void wsdlExportOfAServiceWithoutNameOrOfADuplicateAddsNothing() throws Exception {
		String page = server.get(MODELS + "WsdlExport");
		assertTrue(page, page.startsWith("published:true"));
		String calls = SourceModelManager.getManager().load("services/WsdlExport").getXml().toString();
		assertTrue(calls, calls.contains("A service named voice already exists."));
	}

	@Test
	public void regenerationReportsBadServicesAndConsumers() throws Exception {
		String page = server.get(MODELS + "BadProvider");
		assertTrue(page, page.startsWith("operations:false"));
		String calls = SourceModelManager.getManager().load("services/BadProvider").getXml().toString();
		assertTrue(calls, calls.contains("A service named orders already exists."));
		assertTrue(calls, calls.contains("Data Service with the name: invoices does not exist."));
		assertTrue(calls, calls.contains("The method noSuchMethod called by the operation find was not found."));
		assertTrue(calls, calls.contains(com.valvatia.builders.webapp.service.Messages.getString("OperationGenerator.10")));

		page = server.get(MODELS + "BadConsumer");
		assertTrue(page, page.startsWith("consumer"));
		calls = SourceModelManager.getManager().load("services/BadConsumer").getXml().toString();
		assertTrue(calls, calls.contains("The service provider model services/NoSuchModel was not found."));
		assertTrue(calls, calls.contains(Messages.getString("ServiceConsumer2Builder.1")));
		assertTrue(calls, calls.contains("The model services/Stock has no public service."));
		assertTrue(calls, calls.contains("The service of the model services/Catalog has no operation getDiscount."));
		assertTrue(calls, calls.contains("The service int count() was not found in the model services/Stock."));

		// at design time: the check against an interface model, a test of no service, a stub to no model
		SourceModel model = (SourceModel) SourceModelManager.getManager().load("services/Partial").clone();
		GenerationManager.generate((GenerationSource) model, null, true);
		calls = model.getXml().toString();
		assertTrue(calls, calls.contains("The operation getPrice of the interface model services/Catalog is not implemented."));
		assertTrue(calls, calls.contains("The operation getItems does not match its signature in the interface model services/Catalog."));
		assertTrue(calls, calls.contains("The operation countAll is not in the interface model services/Catalog."));
		assertTrue(calls, calls.contains("The service invoices was not found."));
		assertTrue(calls, calls.contains("Missing required inputs: Stub Model"));
	}
}
