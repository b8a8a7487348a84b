/*
 * All the tests share one server, built from the facilities resources and configured before it
 * starts by appending keys to its shipped logging and log4j properties and adding an override
 * file. The tests then assert on the text the server writes to its log files. Each test first
 * waits through waitForLog for a marker text, because entries appear after the calls that cause
 * them. The last test drives a rolling appender directly in a temporary folder.
 */
package com.valvatia.appserver.logmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvatia.appserver.log4j.FactoryRollingFileAppender;
import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Logging and statistics of the running web app, read from its log files: the model fac/Logging
 * logs a warning and an information (the shipped criteria pass warnings and above) and switches
 * the performance timer, which notifies; requests are traced, session sizes reported and server
 * statistics taken every second.
 */
public class LoggingTest {

	/**
	 * The server is static and shared, so its log files hold the output of every test so far;
	 * checks therefore look for contained text, not whole files.
	 */
	private static WebAppTestServer server;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		server = new WebAppTestServer();
		server.addFiles(new File("src/test/resources/facilities"));
		// The added keys follow the shipped ones, and Properties keeps the last value of a
		// repeated key, so these settings win over the defaults.
		append("WEB-INF/config/logging.properties", "logging.serverStats.snapshotInterval=1\nlogging.notification.enabled=true\n");
		// Setting the request, session size and notification loggers to INFO lets their traces
		// reach valvatia.log, where the test reads them.
		append("WEB-INF/config/log4j.properties", "log4j.logger.valvatia.system.request=INFO, file\n"
			+ "log4j.logger.valvatia.system.sessionSize=INFO\nlog4j.logger.valvatia.system.server.logging.notification=INFO\n");
		server.addFile("WEB-INF/config/override.properties", "valvatia.diagnostic.trace.enabled=true\n"
			+ "valvatia.diagnostic.trace.listeners=com.valvatia.webapp.util.SessionSizeDiagnosticTraceListener\n"
			+ "valvatia.diagnostic.trace.sessionSize.interval=0\n");
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static void append(String path, String lines) throws Exception {
		// The file is read from the server root and written back with the lines added. ISO-8859-1
		// is the encoding Properties.load uses for streams, and it maps every byte, so the
		// existing content comes back unchanged.
		File file = new File(server.getRoot(), path);
		server.addFile(path, new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1) + "\n" + lines);
	}

	@Test
	public void eventsTracesNotificationsSessionSizesAndStatisticsAreLogged() throws Exception {
		// The model's main action answers with the plain text "logged".
		assertEquals("logged", server.get("/webengine/fac/Logging"));

		// The session size report is awaited first; the other entries are checked in the same
		// snapshot of the log.
		String log = server.waitForLog("valvatia.log", "Session Size Info");
		assertTrue(log, log.contains("WARN  [valvatia.system.server.logging.event.criterion.all] Component: \tSERVER\nfac/Logging warns about the apples, pears and plums"));
		assertFalse(log, log.contains("fac/Logging informs"));
		assertTrue(log, log.contains("[valvatia.system.request.fac_Logging] \n"));
		assertTrue(log, log.contains("Model: \tfac/Logging\n    Action: \tmain\n"));
		assertTrue(log, log.contains("[valvatia.system.server.logging.notification.system] Component: \tSERVER\nEventType: \tEnabled\nProvider: \tvalvatia\nPerformance timer enabled."));
		assertTrue(log, log.contains("Performance timer disabled."));
		assertTrue(log, log.contains("[valvatia.system.sessionSize] Session Size Info\nModel,Name,Type,Size,StringSize\nfac/Logging,basket,java.lang.String,23,23\n"));

		// Statistics go to their own file, and the awaited line shows a snapshot that has already
		// counted the one request to fac/Logging main.
		String stats = server.waitForLog("serverStats.log", "WebAppRequests/fac/Logging/main: 1");
		assertTrue(stats, stats.contains("[valvatia.system.server.logging.serverStats.default] Sessions: "));
		assertTrue(stats, stats.contains("WarningsLogged: 1\n"));
	}

	@Test
	public void anEventQueuedWhileTheEventThreadWritesIsLogged() throws Exception {
		// log4j writes an event under its logger's lock: holding it keeps the event thread in the
		// writing of the first event while the second is queued
		synchronized (Logger.getLogger("valvatia.system.server.logging.event.criterion.all")) {
			// The 500 ms sleep gives the event thread time to take the first event and block on
			// the held logger lock, so the second event is queued behind it.
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, "first of two events");
			Thread.sleep(500);
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, "second of two events");
		}
		String log = server.waitForLog("valvatia.log", "second of two events");
		assertTrue(log, log.contains("second of two events"));
	}

	@Test
	public void theArgumentsOfAnEventWhoseMessageKeyIsMissingAreLogged() throws Exception {
		// The key has no message in the bundle, so the entry is expected to show the key and the
		// arguments in list form instead of a formatted text.
		LogEvent.writeLogFormatted(Severity.ERROR, Component.SERVER, "NoSuchLogMessage", "apples", "pears");
		String log = server.waitForLog("valvatia.log", "NoSuchLogMessage");
		assertTrue(log, log.contains("Message Key:\tNoSuchLogMessage\nMessage Args:\t[apples, pears]\n"));
	}

	@Test
	public void aStampedLogFileKeepsItsOneStampWhenOpenedAndRolledOver() throws Exception {
		FactoryRollingFileAppender appender = new FactoryRollingFileAppender();
		appender.setLayout(new SimpleLayout());
		appender.setFile(new File(tmp.getRoot(), "app.log").getPath());
		// Sleeping between setFile, activateOptions and rollOver lets the clock move, so a stamp
		// taken anew at a later step would give a different name.
		Thread.sleep(5);
		appender.activateOptions();
		String name = new File(appender.getFile()).getName();
		assertTrue(name, name.matches("app_[0-9.]+\\.log"));
		Thread.sleep(5);
		appender.rollOver();
		// After rollOver the file name must still carry the stamp taken at activation.
		assertEquals(name, new File(appender.getFile()).getName());
		appender.close();
	}
}
