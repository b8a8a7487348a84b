/*
 * Checks that JavaXmlConverter carries bean properties between an Order and XML elements, in both
 * directions, through reflected getters and setters. Each test builds a converter whose getter and
 * setter maps hold Order's three accessors. It also builds a WebAppAccess proxy whose Variables
 * answer getObject from the shared map, so a test can register a model's own converters by putting
 * a map into that map. The first test round-trips values, and the second covers a missing element
 * and a model-supplied converter.
 */
package com.valvatia.builders.webapp.javaxmlconverter;

import static org.junit.Assert.*;

import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppAccess;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class JavaXmlConverterTest {

	/**
	 * qty starts at -1, so a test can tell a setter that wrote 0 apart from one that never ran.
	 */
	public static class Order {
		private int qty = -1;
		private BigDecimal price;
		private String note;
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
		public BigDecimal getPrice() { return price; }
		public void setPrice(BigDecimal price) { this.price = price; }
		public String getNote() { return note; }
		public void setNote(String note) { this.note = note; }
	}

	/**
	 * Backs the Variables proxy. JUnit 4 makes a new instance for each test, so a converter map
	 * put here by one test is not seen by another.
	 */
	private final Map<String, Object> variables = new HashMap<String, Object>();

	/**
	 * Returns a WebAppAccess proxy. Its getVariables gives the Variables proxy, and that proxy's
	 * getObject gives variables.get(args[0]). Every other method of both proxies returns null.
	 */
	private WebAppAccess webAppAccess() {
		final Variables vars = (Variables) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Variables.class },
			new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] args) {
					return m.getName().equals("getObject") ? variables.get(args[0]) : null;
				}
			});
		return (WebAppAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { WebAppAccess.class },
			new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] args) {
					return m.getName().equals("getVariables") ? vars : null;
				}
			});
	}

	/**
	 * For each name, the getter is looked up first and the setter is found by the getter's return
	 * type. For example, "Price" yields getPrice and setPrice(BigDecimal). Both maps are keyed by
	 * method name.
	 */
	private static JavaXmlConverter converter() throws Exception {
		JavaXmlConverter cvt = new JavaXmlConverter("Order");
		String[] names = { "Qty", "Price", "Note" };
		for (int i = 0; i < names.length; i++) {
			Method getter = Order.class.getMethod("get" + names[i]);
			cvt.getGetters().put(getter.getName(), getter);
			cvt.getSetters().put("set" + names[i], Order.class.getMethod("set" + names[i], getter.getReturnType()));
		}
		return cvt;
	}

	@Test
	public void propertiesGoToElementTextAndComeBackTyped() throws Exception {
		JavaXmlConverter cvt = converter();
		Order order = new Order();
		order.setQty(3);
		order.setPrice(new BigDecimal("9.50"));
		IXml row = new TaggedData("row");
		// Each call reads one property through the named getter and writes its text into the given
		// element. BigDecimal keeps its scale, so 9.50 is written as "9.50", not "9.5".
		cvt.convertToXml(webAppAccess(), order, "getQty", row.addChildElement("Qty"));
		cvt.convertToXml(webAppAccess(), order, "getPrice", row.addChildElement("Price"));
		assertEquals("3", row.getText("Qty"));
		assertEquals("9.50", row.getText("Price"));

		Order back = new Order();
		// Text is parsed back to each setter's parameter type. The row has no Note child, and the
		// assert below expects setNote to leave the field null.
		cvt.convertFromXml(webAppAccess(), back, "setQty", row.findElement("Qty"));
		cvt.convertFromXml(webAppAccess(), back, "setPrice", row.findElement("Price"));
		cvt.convertFromXml(webAppAccess(), back, "setNote", row.findElement("Note"));
		assertEquals(3, back.getQty());
		assertEquals(new BigDecimal("9.50"), back.getPrice());
		assertNull(back.getNote());
	}

	@Test
	public void aMissingElementGivesZeroForAPrimitiveAndAModelsOwnConverterWins() throws Exception {
		JavaXmlConverter cvt = converter();
		Order order = new Order();
		// A null element given to a primitive setter writes the type's zero, replacing the initial
		// -1.
		cvt.convertFromXml(webAppAccess(), order, "setQty", null);
		assertEquals(0, order.getQty());

		Map<Class<?>, Converter> own = new HashMap<Class<?>, Converter>();
		own.put(Integer.TYPE, new Converter() {
			public Object getValueFromXml(IXml xml, Class type) {
				return Integer.valueOf(42);
			}
			public void setValueIntoXml(Object value, IXml xml, Class type) {
				xml.setText("forty-two");
			}
		});
		// The name carries the model name "Order" passed to the constructor. The map holds only an
		// int converter, yet the last assert expects it to hold DefaultConverter's String
		// converter after these calls.
		variables.put("OrderConverters", own);
		IXml qty = new TaggedData("Qty");
		// Both directions use the registered int converter: the getter's 0 is written as
		// "forty-two", and reading back sets 42 whatever the text is.
		cvt.convertToXml(webAppAccess(), order, "getQty", qty);
		cvt.convertFromXml(webAppAccess(), order, "setQty", qty);
		assertEquals("forty-two", qty.getText());
		assertEquals(42, order.getQty());
		assertSame(DefaultConverter.defaultConverters.get(String.class), own.get(String.class));
	}
}
