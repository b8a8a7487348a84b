package com.valvatia.webapp.engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.Assert;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Runs the exploded web app in an embedded Tomcat 9 (javax servlets, JSP through Jasper).
 * <p>
 * As the start of the web app (main): {@code WebAppTestServer <exploded web app dir> <port>}
 * runs that folder in place at http://localhost:&lt;port&gt;/valvatia, after writing a trial ID
 * with SetTimeStamp when the folder has none; as in a container, the web app loads the engine and
 * the user's classes from its WEB-INF.
 * <p>
 * For tests: {@code new WebAppTestServer()} copies the exploded web app (system property
 * valvatia.webapp.dir, default target/webapp) to a new temporary folder and gives the copy a fresh
 * trial ID; {@code addFile}/{@code addFiles} drop in models, builder definitions or other files;
 * {@code start()} runs it on a free port; {@code get}/{@code post} fetch pages in one session;
 * {@code stop()} ends it. As a test class's {@code @ClassRule}, {@code new WebAppTestServer("<folder>")}
 * does all this around the class's tests with the files of src/test/resources/&lt;folder&gt;.
 */
public class WebAppTestServer implements TestRule {

	public static final String CONTEXT = "/valvatia";

	private File root;
	private File baseDir;
	private Tomcat tomcat;
	private int port;
	private String cookie = null;
	private String authorization = null;
	private List users = new ArrayList();
	private int status = 0;
	private File testFiles;
	private boolean ownClassLoader = false;

	/** A fresh copy of the exploded web app with a fresh trial ID. */
	public WebAppTestServer() throws IOException {
		this(true);
	}

	/** A fresh copy of the exploded web app; the trial ID is written only when asked for. */
	public WebAppTestServer(boolean writeTrialID) throws IOException {
		layOut(writeTrialID);
	}

	/**
	 * A test class's {@code @ClassRule}: before its tests a fresh copy of the exploded web app, with
	 * a fresh trial ID and the files of src/test/resources/&lt;folder&gt; (laid out as the web root),
	 * is started; after them it is stopped.
	 */
	public WebAppTestServer(String folder) {
		testFiles = new File("src/test/resources", folder);
	}

	private WebAppTestServer(File root, File baseDir) {
		this.root = root;
		this.baseDir = baseDir;
	}

	private void layOut(boolean writeTrialID) throws IOException {
		File source = new File(System.getProperty("valvatia.webapp.dir", "target/webapp"));
		if (!new File(source, "WEB-INF/web.xml").exists())
			throw new IOException("no exploded web app at " + source.getAbsolutePath() + " (the build writes it in process-classes)");
		baseDir = Files.createTempDirectory("valvatia-test").toFile();
		root = new File(baseDir, "webapp");
		copy(source, root);
		// a trial ID that an earlier start left in the source is not carried over
		File settings = new File(root, "WEB-INF/config/valvatia.properties");
		List lines = new ArrayList();
		for (Iterator i = Files.readAllLines(settings.toPath(), StandardCharsets.ISO_8859_1).iterator(); i.hasNext();) {
			String line = (String) i.next();
			if (!line.startsWith("valvatia.settings.trialID"))
				lines.add(line);
		}
		Files.write(settings.toPath(), lines, StandardCharsets.ISO_8859_1);
		if (writeTrialID)
			writeTrialID(root);
	}

	/** The rule's work around the tests of the class (see the constructor with a folder). */
	public Statement apply(final Statement tests, Description description) {
		return new Statement() {
			public void evaluate() throws Throwable {
				layOut(true);
				try {
					addFiles(testFiles);
					start();
					tests.evaluate();
				} finally {
					stop();
				}
			}
		};
	}

	/** The root folder of the web app that this server runs. */
	public File getRoot() {
		return root;
	}

	/** Writes a file, given relative to the web app root (e.g. WEB-INF/models/test/A.model). */
	public void addFile(String path, String content) throws IOException {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/** Copies a folder tree (laid out as the web app root) into the web app. */
	public void addFiles(File tree) throws IOException {
		copy(tree, root);
	}

	public void start() throws Exception {
		start(freePort());
	}

	/** Has the web app load its classes from WEB-INF first, as a container does, instead of sharing this JVM's engine (before start). */
	public void useOwnClassLoader() {
		ownClassLoader = true;
	}

	private void start(int port) throws Exception {
		this.port = port;
		tomcat = new Tomcat();
		tomcat.setBaseDir(new File(baseDir, "tomcat").getAbsolutePath());
		tomcat.setPort(port);
		tomcat.getConnector();
		// JNDI for the resources of the web app's META-INF/context.xml (the SQL builders' DataSource)
		tomcat.enableNaming();
		// the container's realm: the users and roles that the test gave
		for (Iterator i = users.iterator(); i.hasNext();) {
			String[] user = (String[]) i.next();
			tomcat.addUser(user[0], user[1]);
			for (int r = 2; r < user.length; r++)
				tomcat.addRole(user[0], user[r]);
		}
		Context context = tomcat.addWebapp(CONTEXT, root.getAbsolutePath());
		((StandardJarScanner) context.getJarScanner()).setScanClassPath(false);
		// the engine's classes come from this JVM's class path first, so that a test and the web app
		// share one engine (WEB-INF/classes and lib of the exploded war hold the same classes); with
		// its own class loader the web app loads them from WEB-INF first, as a container does
		((org.apache.catalina.core.StandardContext) context).setDelegate(!ownClassLoader);
		// the web app takes its root directory from the container; a root directory left in the
		// system properties by other code would contradict it
		String rootDirectory = System.clearProperty("valvatia.rootDirectory");
		try {
			tomcat.start();
		} finally {
			if (rootDirectory != null)
				System.setProperty("valvatia.rootDirectory", rootDirectory);
		}
	}

	/** Stops the server and deletes the temporary copy. */
	public void stop() throws Exception {
		if (tomcat != null) {
			tomcat.stop();
			tomcat.destroy();
			tomcat = null;
		}
		delete(baseDir);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		file.delete();
	}

	public int getPort() {
		return port;
	}

	/** The HTTP status of the last get or post. */
	public int getStatus() {
		return status;
	}

	/** Adds a user with a password and roles to the container's realm (before start). */
	public void addUser(String name, String password, String[] roles) {
		String[] user = new String[roles.length + 2];
		user[0] = name;
		user[1] = password;
		System.arraycopy(roles, 0, user, 2, roles.length);
		users.add(user);
	}

	/** Sends the given user's name and password (HTTP basic) with the following requests; null for none. */
	public void login(String name, String password) {
		authorization = name == null ? null
			: "Basic " + Base64.getEncoder().encodeToString((name + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	/** Makes the following requests in a new session. */
	public void newSession() {
		cookie = null;
	}

	/** Fetches a page: a full URL, a path under the server, or a path under the web app. */
	public String get(String path) throws IOException {
		return request(path, null, null);
	}

	/** Posts form data (name=value&amp;...) and returns the page. */
	public String post(String path, String formData) throws IOException {
		return request(path, "application/x-www-form-urlencoded; charset=UTF-8", formData == null ? null : formData.getBytes(StandardCharsets.UTF_8));
	}

	/** Posts a body of the given content type (e.g. multipart/form-data) and returns the page. */
	public String post(String path, String contentType, byte[] content) throws IOException {
		return request(path, contentType, content);
	}

	private String request(String path, String contentType, byte[] content) throws IOException {
		String url = path.startsWith("http") ? path
				: "http://localhost:" + port + (path.startsWith(CONTEXT + "/") ? "" : CONTEXT) + path;
		for (int redirects = 0; ; redirects++) {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setInstanceFollowRedirects(false);
			if (cookie != null)
				con.setRequestProperty("Cookie", cookie);
			if (authorization != null)
				con.setRequestProperty("Authorization", authorization);
			if (content != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", contentType);
				OutputStream out = con.getOutputStream();
				out.write(content);
				out.close();
			}
			status = con.getResponseCode();
			String setCookie = con.getHeaderField("Set-Cookie");
			if (setCookie != null)
				cookie = setCookie.split(";")[0];
			String location = con.getHeaderField("Location");
			if (status / 100 == 3 && location != null && redirects < 5) {
				url = new URL(new URL(url), location).toString();
				content = null;
				continue;
			}
			InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(body);
				in.close();
			}
			return body.toString(StandardCharsets.UTF_8);
		}
	}

	/** The first URL of the page that the pattern's group 1 finds, made relative to the context. */
	public static String url(String page, String regex) {
		Matcher m = Pattern.compile(regex).matcher(page);
		Assert.assertTrue(regex + " in " + page, m.find());
		return m.group(1).replace("&amp;", "&").substring(CONTEXT.length());
	}

	/** The log file WEB-INF/logs/&lt;name&gt; once it contains the text (the log threads write it), at most after 10 s. */
	public String waitForLog(String name, String text) throws Exception {
		File file = new File(root, "WEB-INF/logs/" + name);
		String log = "";
		for (int i = 0; i < 100 && log.indexOf(text) < 0; i++) {
			Thread.sleep(100);
			log = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
		}
		return log;
	}

	/** A connection to the database of the web app's DataSource (META-INF/context.xml), as its settings give it. */
	public Connection connectToDataSource() throws Exception {
		String context = new String(Files.readAllBytes(new File(root, "META-INF/context.xml").toPath()), StandardCharsets.UTF_8);
		return DriverManager.getConnection(attribute(context, "url"), attribute(context, "username"), attribute(context, "password"));
	}

	private static String attribute(String xml, String name) {
		Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(xml);
		Assert.assertTrue(name, m.find());
		return m.group(1);
	}

	/** Runs SetTimeStamp in its own JVM, on the web app's classes and jars, with the web app's WEB-INF as root directory. */
	static void writeTrialID(File root) throws IOException {
		File webInf = new File(root, "WEB-INF");
		ProcessBuilder pb = new ProcessBuilder(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", new File(webInf, "classes") + File.pathSeparator + new File(webInf, "lib") + File.separator + "*",
			"-Dvalvatia.rootDirectory=" + webInf.getAbsolutePath(),
			"com.valvatia.webapp.util.SetTimeStamp");
		pb.inheritIO();
		try {
			if (pb.start().waitFor() != 0)
				throw new IOException("SetTimeStamp failed for " + webInf);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	private static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			String[] names = from.list();
			for (int i = 0; i < names.length; i++)
				copy(new File(from, names[i]), new File(to, names[i]));
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** The start of the web app: runs the exploded web app folder in place on the given port. */
	public static void main(String[] args) throws Exception {
		File root = new File(args.length > 0 ? args[0] : "target/webapp").getAbsoluteFile();
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8088;
		Properties settings = new Properties();
		InputStream in = new FileInputStream(new File(root, "WEB-INF/config/valvatia.properties"));
		settings.load(in);
		in.close();
		if (settings.getProperty("valvatia.settings.trialID") == null)
			writeTrialID(root);
		WebAppTestServer server = new WebAppTestServer(root, new File(root.getParentFile(), "tomcat"));
		server.useOwnClassLoader();
		server.start(port);
		System.out.println("Valvatia runs at http://localhost:" + port + CONTEXT + "/webengine/<model>");
		server.tomcat.getServer().await();
	}
}
