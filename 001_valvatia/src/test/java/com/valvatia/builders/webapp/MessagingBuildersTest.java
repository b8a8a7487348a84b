/*
 * Starts an in-memory ActiveMQ broker on a free loopback port, a JMS client listening on its
 * orders queue and news topic, and an embedded OpenEJB container, then a test web app whose
 * messaging models are filled in with the broker's port. Tests post form values to model actions
 * and check the page together with what the listening consumers receive, or the page together with
 * the newest part of the log. All of this is shared by the tests: start builds it once, and stop
 * takes it down in reverse order.
 */
package com.valvatia.builders.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JMS Session and JMS Message (an ActiveMQ 5 broker on loopback, reached through its JNDI context
 * factory) and EJB and EJB Call (the embedded OpenEJB container, serving the EJB 2.x test bean
 * Greeter of META-INF/ejb-jar.xml), regenerated and run in the web app (models in
 * src/test/resources/jms).
 */
public class MessagingBuildersTest {

	private static final String MODELS = "/webengine/test/";

	private static BrokerService broker;
	private static Connection connection;
	/**
	 * Consumers on the broker's own side; they must exist before the models send, because a topic
	 * message published while no one subscribes is not kept for a later subscriber.
	 */
	private static MessageConsumer orders;
	private static MessageConsumer news;
	private static WebAppTestServer server;

	@BeforeClass
	public static void start() throws Exception {
		broker = new BrokerService();
		// No persistence and no JMX, so the broker writes nothing to disk and registers no
		// management beans.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Port 0 lets the operating system choose a free port; the real one is read back from the
		// connector's URI once the broker has started.
		broker.addConnector("tcp://127.0.0.1:0");
		broker.start();
		URI uri = broker.getTransportConnectors().get(0).getConnectUri();
		// the other side: a client of the broker that receives what the models send
		connection = new ActiveMQConnectionFactory(uri).createConnection();
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		orders = session.createConsumer(session.createQueue("orders"));
		news = session.createConsumer(session.createTopic("news"));
		// the EJB container starts in this JVM and deploys the test bean
		Properties env = new Properties();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.LocalInitialContextFactory");
		// The context is created only for the side effect of starting the container; the object
		// itself is not kept.
		new InitialContext(env);

		server = new WebAppTestServer();
		server.addFiles(new File("src/test/resources/jms"));
		String[] models = { "Messages", "BadNames" };
		for (int i = 0; i < models.length; i++) {
			String path = "WEB-INF/models/test/jms/" + models[i] + ".model";
			String model = new String(Files.readAllBytes(new File("src/test/resources/jms/" + path).toPath()), StandardCharsets.UTF_8);
			// Each model is written with its @PORT@ placeholder replaced by the broker's actual
			// port, under the same relative path it has in the resource folder, before the server
			// starts.
			server.addFile(path, model.replace("@PORT@", String.valueOf(uri.getPort())));
		}
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		// Each resource is checked for null because start may have failed before creating it; the
		// web app is stopped first, then the client connection, then the broker they both use.
		if (server != null)
			server.stop();
		if (connection != null)
			connection.close();
		if (broker != null)
			broker.stop();
	}

	@Test
	public void messagesOfTheFormReachTheQueueAndTheTopic() throws Exception {
		server.get(MODELS + "jms/Messages");
		String page = server.post(MODELS + "jms/Messages/Action!send", "text=Two+pens+please");
		assertTrue(page, page.contains("<SPAN name=\"sent\">Two pens please</SPAN>"));
		// receive waits up to 10 seconds and returns null if nothing arrived, which assertNotNull
		// reports as a failure; the checks that follow cover the header values and properties the
		// model sets on the message.
		TextMessage message = (TextMessage) orders.receive(10000);
		assertNotNull(message);
		assertEquals("Two pens please", message.getText());
		assertEquals("order", message.getJMSType());
		assertEquals(7, message.getJMSPriority());
		assertEquals(DeliveryMode.PERSISTENT, message.getJMSDeliveryMode());
		assertEquals(3, message.getIntProperty("count"));
		assertEquals("web", message.getStringProperty("from"));

		page = server.post(MODELS + "jms/Messages/Action!publish", "text=Shop+opens");
		assertTrue(page, page.contains("<SPAN name=\"sent\">Shop opens</SPAN>"));
		message = (TextMessage) news.receive(10000);
		assertNotNull(message);
		// The model prefixes the topic message, so its text differs from the form value the page
		// echoes.
		assertEquals("News: Shop opens", message.getText());
		assertEquals(DeliveryMode.NON_PERSISTENT, message.getJMSDeliveryMode());
	}

	@Test
	public void beanMethodsAreCalledWithTheArgumentsOfTheForm() throws Exception {
		server.get(MODELS + "ejb/Greetings");
		String page = server.post(MODELS + "ejb/Greetings/Action!call", "greeting=Hello&name=Ada");
		assertTrue(page, page.contains("<SPAN name=\"result\">Hello, Ada!</SPAN>"));
		// again on the bean that the first call created
		page = server.post(MODELS + "ejb/Greetings/Action!call", "greeting=Bye&name=Ada");
		assertTrue(page, page.contains("<SPAN name=\"result\">Bye, Ada!</SPAN>"));
		page = server.post(MODELS + "ejb/Greetings/Action!callAgain", "greeting=Good+day&name=Bob");
		assertTrue(page, page.contains("<SPAN name=\"result\">Good day, Bob!</SPAN>"));
		// a bean that the model's own constructor method creates
		page = server.post(MODELS + "ejb/Greetings/Action!callThird", "greeting=Hey&name=Di");
		assertTrue(page, page.contains("<SPAN name=\"result\">Hey, Di!</SPAN>"));
	}

	@Test
	public void beanIsCalledWithTheUserNameAndPasswordOfAVariable() throws Exception {
		server.get(MODELS + "ejb/Credentials");
		String page = server.post(MODELS + "ejb/Credentials/Action!call", "greeting=Hi&name=Ann");
		assertTrue(page, page.contains("<SPAN name=\"result\">Hi, Ann!</SPAN>"));
	}

	@Test
	public void wrongNamesAndMissingInputsGiveTheBuildersOwnErrors() throws Exception {
		File logFile = new File(server.getRoot(), "WEB-INF/logs/valvatia.log");
		// The log's length before the requests marks where this test's output begins, so only the
		// bytes appended after it are decoded and searched.
		long before = logFile.length();
		String page = server.get(MODELS + "jms/BadNames");
		assertTrue(page, page.contains("still served"));
		page = server.post(MODELS + "jms/BadNames/Action!sendLost", "");
		assertTrue(page, page.contains("javax.naming.NameNotFoundException: NoSuchFactory"));
		page = server.post(MODELS + "jms/BadNames/Action!sendLetter", "");
		// Two Messages classes are used here: the one of the methods package, named in full, and
		// this package's own.
		assertTrue(page, page.contains(StringUtil.printf(com.valvatia.builders.webapp.methods.Messages.getString("JMSSessionHelper.unknown_type"), "Mailbox")));
		page = server.post(MODELS + "jms/BadNames/Action!callNobody", "");
		// The page shows the quotes around the name HTML-escaped.
		assertTrue(page, page.contains("Name &quot;NoSuchHome&quot; not found."));
		byte[] bytes = Files.readAllBytes(logFile.toPath());
		String log = new String(bytes, (int) before, bytes.length - (int) before, StandardCharsets.UTF_8);
		assertTrue(log, log.contains(com.valvatia.builders.webapp.methods.Messages.getString("JMSSessionHelper.session_error")));
		assertTrue(log, log.contains("not a name" + Messages.getString("EJBBuilder._is_not_a_valid_webApp_object_name._62")));
		assertTrue(log, log.contains("Name required"));
		// a message without its type is not generated
		page = server.get(MODELS + "jms/Untyped");
		assertTrue(page, page.contains("Missing required inputs: Message Type"));
		// receive(500) returning null shows that no message reached the orders queue from the
		// untyped model within half a second.
		assertEquals(null, orders.receive(500));
	}
}
