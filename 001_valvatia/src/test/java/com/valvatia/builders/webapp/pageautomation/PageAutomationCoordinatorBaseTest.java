package com.valvatia.builders.webapp.pageautomation;

import static org.junit.Assert.*;

import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppTestServer;

import java.util.Iterator;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The page automation coordinator, given the context of a Data Field Definition call of a model
 * with a data page, shows the inputs that its field selector asks for, finds the fields they
 * select and offers the page's field types.
 */
public class PageAutomationCoordinatorBaseTest {

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("coordinator");

	@Test
	public void computesTheInputsOfAFieldSelectingBuilder() throws Exception {
		SourceModel model = (SourceModel) SourceModelManager.getManager().load("test/coordinator/Fields").clone();
		BuilderCall call = (BuilderCall) model.getBuilderCallList().get(3);
		CoordinatorContext context = new CoordinatorContext(model, call);
		PageAutomationCoordinatorBase coordinator = new PageAutomationCoordinatorBase();
		coordinator.setContext(context, context.getInputDefinitions());
		assertNull(coordinator.initializeInputs(false));

		DynamicBuilderInputDefinition fields = context.findInputDefinition("Fields");
		DynamicBuilderInputDefinition types = context.findInputDefinition("FieldTypes");
		assertTrue(fields.isVisible() && !types.isVisible());
		assertTrue(fields.isRequired() && types.isRequired());
		assertEquals(1, coordinator.selectedElements.size());
		Element qty = (Element) coordinator.selectedElements.iterator().next();
		assertEquals("Qty", qty.getName());
		// the field types of the page are offered in the FieldTypes editor
		IXml editors = (IXml) types.getArguments().get("cellEditors");
		String list = editors.getText("Editor/Argument[@name=ListData]");
		assertTrue(list, list.indexOf("," + qty.getType()) >= 0);

		// selecting by type: the fields of that type
		context.findInputDefinition("FieldSelector").setString("Type");
		types.setXml(XmlUtil.parseXml("<FieldTypes><FieldType>" + qty.getType() + "</FieldType></FieldTypes>"));
		assertTrue(coordinator.processInputChange(types));
		assertTrue(!fields.isVisible() && types.isVisible());
		assertTrue(coordinator.selectedElements.size() >= 1);
		for (Iterator i = coordinator.selectedElements.iterator(); i.hasNext();)
			assertEquals(qty.getType(), ((Element) i.next()).getType());
		assertEquals("Type", call.getBuilderInputs().getString("FieldSelector", null));
	}
}
