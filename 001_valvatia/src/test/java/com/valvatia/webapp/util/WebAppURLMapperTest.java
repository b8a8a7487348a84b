/*
 * parseURLRequest is called on a proxy request that answers getPathInfo and returns null for every
 * other method. Each test traces one path info string: segments of the form Name!value are items,
 * Action and Profile are taken out of them, State is dropped, and the remaining segments form the
 * model name.
 */
package com.valvatia.webapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.valvatia.BSConfig;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/** How WebAppURLMapper splits the path info of a request into model, action, profile and items. */
public class WebAppURLMapperTest {

	@BeforeClass
	public static void configure() throws Exception {
		// the mapper reads its ports through BSConfig, which needs a root directory
		if (System.getProperty("valvatia.rootDirectory") == null) {
			File home = Files.createTempDirectory("valvatia-home").toFile();
			new File(home, "config").mkdirs();
			System.setProperty("valvatia.rootDirectory", home.getPath());
			BSConfig.getProperty("server.http.port");
			System.clearProperty("valvatia.rootDirectory");
		}
	}

	private static WebAppModelURL parse(final String pathInfo) {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(
			WebAppURLMapperTest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
			new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					// The mapper must therefore work from the path info alone; any other request
					// value it reads comes back as null.
					return method.getName().equals("getPathInfo") ? pathInfo : null;
				}
			});
		return new WebAppURLMapper().parseURLRequest(request);
	}

	@Test
	public void modelAloneRunsMain() {
		// The trailing slash does not become part of the model name. Without an Action segment the
		// action is "main", and without a Profile segment the profile is null.
		WebAppModelURL url = parse("/mv/examples/Lookup/");
		assertEquals("mv/examples/Lookup", url.getModelName());
		assertEquals("main", url.getAction());
		assertNull(url.getProfile());
	}

	@Test
	public void actionAndProfileEndTheModelNameInEitherOrder() {
		WebAppModelURL url = parse("/mv/Lookup/Action!search/Profile!admin");
		assertEquals("mv/Lookup", url.getModelName());
		assertEquals("search", url.getAction());
		assertEquals("admin", url.getProfile());

		url = parse("/mv/Lookup/Profile!admin/Action!search");
		assertEquals("mv/Lookup", url.getModelName());
		assertEquals("search", url.getAction());
		assertEquals("admin", url.getProfile());
	}

	@Test
	public void stateIsCutOutAndOtherItemsAreKept() {
		// Traced: the model is mv/Lookup, the action is search, the items keep InnerAction=next,
		// and State!42 is dropped.
		WebAppModelURL url = parse("/mv/Lookup/State!42/Action!search/InnerAction!next");
		assertEquals("mv/Lookup", url.getModelName());
		assertEquals("search", url.getAction());
		assertEquals("next", url.getItems().get("InnerAction"));
		assertNull(url.getItems().get("State"));
	}

	@Test
	public void starEncodedCharactersAreDecodedFirst() {
		// SimplePathEncoder writes non-ASCII characters as *XX bytes of their UTF-8 form
		WebAppModelURL url = parse("/mv/Caf*C3*A9/Action!go");
		assertEquals("mv/Caf\u00e9", url.getModelName());
		assertEquals("go", url.getAction());
	}

	@Test
	public void noPathInfoIsRefused() {
		try {
			// A null path info raises WebAppRuntimeException instead of producing an empty model
			// name.
			parse(null);
			fail("a request without path info names no model");
		} catch (WebAppRuntimeException e) {
		}
	}
}
