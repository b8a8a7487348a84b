package com.valvatia.webapp.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * File upload on the model fac/Upload: its page allows the upload (FileUpload builder), the
 * multipart post saves the file under the upload folder and the model reads it from the path it
 * gets as input. The size limit is set to 1 KB here.
 */
public class FileUploadTest {

	private static final String BOUNDARY = "----facilitiesBoundary";

	private static WebAppTestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebAppTestServer();
		server.addFiles(new File("src/test/resources/facilities"));
		server.addFile("WEB-INF/config/override.properties", "valvatia.upload.maxFileSizeK=1\n");
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** A multipart form with the field note and the file doc. */
	private static byte[] multipart(String fileName, String content) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String text = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nfor the records\r\n"
			+ "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"" + fileName + "\"\r\n"
			+ "Content-Type: text/plain\r\n\r\n" + content + "\r\n--" + BOUNDARY + "--\r\n";
		body.write(text.getBytes(StandardCharsets.UTF_8));
		return body.toByteArray();
	}

	private static String upload(String fileName, String content) throws Exception {
		return server.post("/webengine/fac/Upload/Action!received", "multipart/form-data; boundary=" + BOUNDARY,
			multipart(fileName, content));
	}

	@Test
	public void anUploadedFileIsSavedAndItsPathGivenToTheModel() throws Exception {
		String page = server.get("/webengine/fac/Upload");
		assertTrue(page, page.contains("enctype=\"multipart/form-data\""));
		assertTrue(page, page.contains("<input name=\"doc\" type=\"FILE\">"));

		File folder = new File(server.getRoot(), "WEB-INF/upload/docs");
		String answer = upload("C:\\reports\\list.txt", "apples\npears\n");
		assertTrue(answer, answer.startsWith("note=for the records\nfile=" + new File(folder, "list.txt").getAbsolutePath()));
		assertTrue(answer, answer.endsWith("first line=apples"));

		// a second file of the same name is kept beside the first
		answer = upload("list.txt", "plums\n");
		assertTrue(answer, answer.contains("file=" + new File(folder, "list1.txt").getAbsolutePath()));
		assertEquals("apples\npears\n", new String(Files.readAllBytes(new File(folder, "list.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void anUploadOverTheLimitOrNotAllowedIsRefused() throws Exception {
		server.get("/webengine/fac/Upload");
		char[] big = new char[2048];
		Arrays.fill(big, 'x');
		String answer = upload("big.txt", new String(big));
		assertTrue(answer, answer.contains("Error reading the uploaded files of the request."));
		assertTrue(answer, answer.contains("SizeLimitExceededException"));
		assertFalse(new File(server.getRoot(), "WEB-INF/upload/docs/big.txt").exists());

		// a session that has not been shown an upload form may not upload
		server.newSession();
		answer = upload("small.txt", "x");
		assertTrue(answer, answer.contains("File upload is not enabled for this request."));
	}
}
