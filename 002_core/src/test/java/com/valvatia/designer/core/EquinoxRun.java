/*
 * Prepares a run directory holding a fresh copy of FeatureSets, with any trial ID line stripped.
 * start launches Equinox as a child Java process while a local HTTP server records each requested
 * URI in requests. The child's merged output is kept in output, which printed searches. standard
 * caches one started run for most tests to share. A run made under another name has to call start
 * itself before output or printed is used, since output stays null until then.
 */
package com.valvatia.designer.core;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Runs the start that the Maven build lays out in target/designer (Equinox with the plug-in and the
 * host example), with the tests' probe bundle (EquinoxProbe), on a copy of the feature sets and a
 * new workspace, and keeps what it printed. The example's project is a local HTTP server, which
 * records the pages asked of it.
 */
public class EquinoxRun {

	/**
	 * Resolved once against the working directory, so it points at the build's layout.
	 */
	public static final File DESIGNER = new File("target/designer").getAbsoluteFile();

	private static EquinoxRun standard;

	public final File dir;

	public final File featureSets;

	/**
	 * Filled by the server's handler during start, in request order.
	 */
	public final List requests = new ArrayList();

	public String output;

	/**
	 * Taken just before the child starts, so any timestamp the plug-in writes during the run is at
	 * least this value.
	 */
	public long started;

	public int port;

	public EquinoxRun(String name) throws IOException {
		dir = new File("target/equinox-runs/" + name).getAbsoluteFile();
		// The old run folder is removed first because the Files.copy in copy fails when a target
		// already exists.
		delete(dir);
		featureSets = new File(dir, "FeatureSets");
		copy(new File(DESIGNER, "FeatureSets"), featureSets);
		// as installed, before a first start of the plug-in wrote a trial ID
		File properties = new File(rootDirectory(), "config/valvatia.properties");
		// The multiline pattern drops each whole trialID line with its newline; a last line with
		// no trailing newline is not matched.
		write(properties, read(properties).replaceAll("(?m)^valvatia\\.settings\\.trialID=.*\n", ""));
	}

	/**
	 * The run that most tests read, whose feature sets also hold an older web application template
	 * and a newer template of another id.
	 */
	public static synchronized EquinoxRun standard() throws Exception {
		// Synchronized with a null check, so concurrent tests set up and start the shared run only
		// once.
		if (standard == null) {
			standard = new EquinoxRun("standard");
			standard.addTemplate("webapp_5.10.0", ICoreEclipseConstants.WEBAPP_TEMPLATE_ID, "5.10.0");
			standard.addTemplate("other_9.0.0", "com.valvatia.feature.other", "9.0.0");
			standard.start();
		}
		return standard;
	}

	public File rootDirectory() {
		return new File(featureSets, "webapp_6.0.0/Templates/Project/wpf.war/WEB-INF");
	}

	public File workspace() {
		return new File(dir, "workspace");
	}

	public void addTemplate(String folder, String id, String version) throws IOException {
		// Writes only template.properties into the new folder, overwriting any earlier file.
		write(new File(featureSets, folder + "/template.properties"), "id=" + id + "\nversion=" + version + "\n");
	}

	public void start() throws Exception {
		// Port 0 lets the system pick a free port, and backlog 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Records the path and query of each request.
				requests.add(exchange.getRequestURI().toString());
				byte[] page = "<html>preview</html>".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, page.length);
				exchange.getResponseBody().write(page);
				exchange.close();
			}
		});
		server.start();
		// The chosen port reaches the child as valvatia.example.port.
		port = server.getAddress().getPort();
		try {
			File customization = new File(dir, "customization.ini");
			write(customization, "com.valvatia.designer.core/valvatia.rootDirectory=" + rootDirectory()
					+ "\ncom.valvatia.designer.core/valvatia.featureSets=" + featureSets + "\n");
			Properties config = new Properties();
			InputStream in = new FileInputStream(new File(DESIGNER, "eclipse/configuration/config.ini"));
			config.load(in);
			in.close();
			File probe = new File(EquinoxProbe.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			// @start makes Equinox start the probe bundle, loaded by reference from the test
			// classes' code source.
			config.setProperty("osgi.bundles", config.getProperty("osgi.bundles") + ", reference:file:" + probe + "@start");
			File configuration = new File(dir, "configuration");
			configuration.mkdirs();
			OutputStream out = new FileOutputStream(new File(configuration, "config.ini"));
			config.store(out, null);
			out.close();

			File[] osgi = new File(DESIGNER, "eclipse/plugins").listFiles();
			String framework = null;
			// If several org.eclipse.osgi- entries exist, the last one listed wins; if none
			// exists, framework stays null and builder.start throws.
			for (int i = 0; i < osgi.length; i++) {
				if (osgi[i].getName().startsWith("org.eclipse.osgi-")) {
					framework = osgi[i].getPath();
				}
			}
			File log = new File(dir, "output.txt");
			ProcessBuilder builder = new ProcessBuilder(new String[] {
					System.getProperty("java.home") + "/bin/java", "-Dosgi.noShutdown=false",
					"-Dvalvatia.example.port=" + port, "-jar", framework,
					"-configuration", configuration.getPath(), "-data", workspace().getPath(),
					"-pluginCustomization", customization.getPath(), "-consoleLog" });
			// Standard error is merged into the same file, so the -consoleLog lines are searchable
			// too.
			builder.redirectErrorStream(true);
			builder.redirectOutput(log);
			started = System.currentTimeMillis();
			Process process = builder.start();
			// If the child is still running after 120 s it is destroyed, and whatever it wrote so
			// far is still read into output.
			if (!process.waitFor(120, TimeUnit.SECONDS)) {
				process.destroy();
			}
			output = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		} finally {
			// The server stops even when the launch fails, so its port is not left bound.
			server.stop(0);
		}
	}

	/**
	 * Returns the value of the first line "<prefix>: <name>: <value>" that the run printed.
	 */
	public String printed(String prefix, String name) {
		String start = prefix + ": " + name + ": ";
		// Lines are split on \n only, so a value from \r\n output keeps its trailing \r.
		String[] lines = output.split("\n");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith(start)) {
				return lines[i].substring(start.length());
			}
		}
		return null;
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	public static void write(File file, String text) throws IOException {
		// Creates any missing parent folders, then overwrites the file if it already exists.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	private static void copy(File from, File to) throws IOException {
		// Recurses through folders; each plain file is copied with Files.copy, which needs a
		// target that does not exist yet.
		if (from.isDirectory()) {
			to.mkdirs();
			String[] names = from.list();
			for (int i = 0; i < names.length; i++) {
				copy(new File(from, names[i]), new File(to, names[i]));
			}
		} else {
			Files.copy(from.toPath(), to.toPath());
		}
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion; the
		// result of delete is ignored.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
