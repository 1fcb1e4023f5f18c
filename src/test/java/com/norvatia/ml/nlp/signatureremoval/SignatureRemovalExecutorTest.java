/*
 * Tests signature removal from emails: the full run on plain and HTML text, the model alone, the
 * loading of EmailZonerData resources, and the greeting, Outlook-header and HTML helpers. The
 * plain and HTML forms of one email must both reduce to BODY, with the greeting, sign-off, name
 * and phone number removed. Both cleaned fields of a result must hold that body.
 */
package com.norvatia.ml.nlp.signatureremoval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvatia.ml.wrapper.api.data.SimpleQueryData;
import com.norvatia.ml.wrapper.exception.MLException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignatureRemovalExecutorTest {

	private static final String PLAIN = "Hi John,\n\nThe report is attached.\nPlease review it by Friday.\n\nThanks,\nJane Smith\n+1 555 123 4567";
	private static final String HTML = "<p>Hi John,</p><p>The report is attached.<br>Please review it by Friday.</p>"
			+ "<p>Thanks,<br>Jane Smith<br>+1 555 123 4567</p>";
	private static final String BODY = "The report is attached.\nPlease review it by Friday.";

	private static SignatureRemovalExecutor executor;

	@BeforeAll
	static void loadModel() throws MLException {
		executor = new SignatureRemovalExecutor();
	}

	@Test
	void removesGreetingAndSignature() throws MLException {
		JSONArray result = executor.execute(new SimpleQueryData(new JSONObject().put("queryList", new JSONArray().put(PLAIN).put(HTML).toString())),
				new SRParameters(new JSONObject()), null).toJSON();
		// Only the plain-text result, at index 0, is checked here.
		assertEquals(BODY, result.getJSONObject(0).getString("cleanedContent1"));
		assertEquals(BODY, result.getJSONObject(0).getString("cleanedContent2"));
	}

	@Test
	void modelDropsContactLines() throws Exception {
		String email = "-----Original Message-----\n\nHello team,\nThe build is green again after the fix.\nWe can ship on Monday.\n"
				+ "Jane Smith\njane@example.com\nwww.example.com";
		// The header, greeting, name line and both contact lines are dropped, leaving the two body
		// lines.
		assertEquals("The build is green again after the fix.\nWe can ship on Monday.", SignatureRemovalExecutor.runModel(email));
	}

	@Test
	void resourceFailingPartwayIsReadAgain(@TempDir Path dir) throws Exception {
		// The labels as first loaded, kept to compare after the reload.
		EmailZonerData data = new EmailZonerData();
		List<Integer> labels = data.getClassificationLabelIndex();
		Files.createDirectories(dir.resolve("signature_removal"));
		// The first label line parses and the second fails, so loading stops partway through the
		// file.
		Files.write(dir.resolve("signature_removal").resolve("classificationLabels.txt"), Arrays.asList("14", "not a number"));
		// Clears the loaded labels so that init reads the file.
		data.setClassificationLabelIndex(null);
		System.setProperty("ml.resource.dir", dir.toString());
		try {
			assertThrows(NumberFormatException.class, EmailZonerData::init);
		} finally {
			// Cleared in finally so the next init reads the default folder again. That init must
			// restore the same labels, so a load that failed partway must not count as done.
			System.clearProperty("ml.resource.dir");
		}
		EmailZonerData.init();
		assertEquals(labels, data.getClassificationLabelIndex());
	}

	@Test
	void greetingAndOutlookHandling() {
		// Greeting lines are dropped, but a sentence that starts with Hi is kept. The output ends
		// with a newline.
		assertEquals("Body\n", SignatureRemovalExecutor.greetingHandling("Hello\nDear team,\nBody"));
		assertEquals("Hi, the report is late. Sorry!\n", SignatureRemovalExecutor.greetingHandling("Hi, the report is late. Sorry!"));
		// The dashed header and the blank lines after it are removed. Without dashes, the Original
		// Message line stays.
		assertEquals("From: Jane\n", SignatureRemovalExecutor.outlookHandling("\n -----Original Message-----\n\n\nFrom: Jane"));
		assertEquals("Original Message\nText\n", SignatureRemovalExecutor.outlookHandling("Original Message\nText"));
		// A sign-off and a mobile footer count as signatures; a thank-you sentence does not.
		assertTrue(SignatureRemovalFilter.isSignature("Best regards, Jane"));
		assertTrue(SignatureRemovalFilter.isSignature("Sent from my iPhone"));
		assertFalse(SignatureRemovalFilter.isSignature("Thanks for sending the report over so quickly."));
	}

	@Test
	void htmlElementCount() {
		assertEquals(0, SignatureRemovalExecutor.countHtmlElements("plain text"));
		assertEquals(2, SignatureRemovalExecutor.countHtmlElements("<p>a</p><p>b</p>"));
		// Elements are counted, not tags: an address in angle brackets is not counted, and
		// <b>me</b> counts once.
		assertEquals(1, SignatureRemovalExecutor.countHtmlElements("Write to <jane@example.com> or <b>me</b>"));
		// Block tags and br become line breaks and script content is dropped; the replaceAll
		// merges runs of newlines.
		assertEquals("a\nb\nc\n", HTMLParser.parseHTML("<div>a<br>b</div><p>c</p><script>x()</script>").replaceAll("\n+", "\n"));
	}
}
