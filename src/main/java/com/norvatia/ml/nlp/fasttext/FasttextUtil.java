/*
 * Turns JSON records into fastText input text. processText joins the fields the model type names
 * and, if asked, runs cleanContent before lowercasing. cleanContent chains these steps: collapse
 * newlines, normalize and strip URLs, digits, emails and phones, remove HTML entities and tags,
 * remove punctuation and stop words, then cut to 512 characters.
 */
package com.norvatia.ml.nlp.fasttext;

import com.norvatia.ml.nlp.util.NLPUtils;
import com.norvatia.ml.wrapper.exception.MLException;

import java.util.List;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.jsoup.safety.Safelist;

public class FasttextUtil {

	private static final Logger LOGGER = Logger.getLogger(FasttextUtil.class.getName());
	/**
	 * Counts characters, not tokens. The cut is applied after stop-word removal.
	 */
	private static final int MAX_SEQ_LEN = 512;
	/**
	 * Periods, commas, question marks and @ are not in this alternation, so they survive
	 * processSpecialChars.
	 */
	private static final String PUNCT = "\\{|\\}|\\[|\\]|\\(|\\)|;|:|`|~|!|#|\\$|%|\\^|&|\\*|-|_|" + "=|\\+|\\<|\\>|\"|" + "'|\\\\|\\/|\\|";


	/* DATA CLEANING */
	public static String cleanContent(String inputText) throws MLException {

		inputText = inputText.replaceAll("\n+", " ");
		inputText = destructivePreprocessing(inputText);				// Destructive Cleaning
		inputText = removeHtmlNoise(inputText);							// HTML content removal
		inputText = processSpecialChars(inputText);						// Special chars removal
		inputText = NLPUtils.removeStopWords(inputText);	            // Stop words Removal
		// Plain substring, so the last word can be cut mid-word.
		if (inputText.length() > MAX_SEQ_LEN) {
			inputText = inputText.substring(0, MAX_SEQ_LEN);
		}
		return inputText.trim();
	}

	public static String destructivePreprocessing(String inputText) {

		inputText = NLPUtils.normalizeText(inputText);

		inputText = inputText.replaceAll("http.*? ", "");// URL removal
		inputText = inputText.replaceAll("\\d+", "");

		inputText = inputText.replaceAll("[A-Za-z0-9.]*@[A-Za-z0-9.]*? ", "");// email pattern removal
		// Needs leading whitespace before the digit/bracket run, so a phone number at the very
		// start of the text is not matched.
		inputText = inputText.replaceAll("\\s+[\\d\\(\\)+]+[- \\(\\)]*?[\\d\\(\\)]+", " ");// Phone pattern removal
		inputText = inputText.replaceAll("\\s+", " ");

		return inputText;
	}

	public static String removeHtmlNoise(String htmlContent) {
		if (htmlContent != null) {
			// The space after < and > stops jsoup from reading decoded text such as &lt;b as a tag
			// opening.
			htmlContent = htmlContent.replaceAll("&lt;", "< ");
			htmlContent = htmlContent.replaceAll("&gt;", "> ");
			htmlContent = htmlContent.replaceAll("&nbsp;", " ");
			htmlContent = htmlContent.replaceAll("&nbsp", " ");
			htmlContent = htmlContent.replaceAll("&#39", "' ");
			htmlContent = htmlContent.replaceAll("&amp", "& ");
			htmlContent = htmlContent.replaceAll("&quot", "\"");
			htmlContent = htmlContent.replaceAll("</*td>", " ");
		}
		// The first pass keeps only br and p, with pretty printing so block breaks become line
		// breaks. The second pass strips every tag.
		String prettyPrintedBodyFragment = Jsoup.clean(htmlContent, "", Safelist.none().addTags("br", "p"),
				new Document.OutputSettings().prettyPrint(true));
		String text = Jsoup.clean(prettyPrintedBodyFragment, "", Safelist.none(), new Document.OutputSettings().prettyPrint(false));
		// Any character above 0x7F is dropped, including accented letters that survive to this
		// point.
		return Parser.unescapeEntities(text, false).replaceAll("[^\\x00-\\x7f]", "").replaceAll(" \n", "\n");
	}

	public static String processSpecialChars(String inputText) {
		inputText = inputText.replaceAll("_{1,}", " ");
		inputText = inputText.replaceAll("\'{1,}", "\'");
		inputText = inputText.replaceAll("\"{1,}", "\"");        // Normalizing multiple single/double quotes

		// \p{Sc} matches any Unicode currency symbol, such as $ or €.
		inputText = inputText.replaceAll("\\p{Sc}", " ");				// Removing currency symbol
		inputText = inputText.replaceAll(PUNCT, " ");

		inputText = inputText.replaceAll("\\s+", " ");					// spaces

		return inputText;
	}

	public static String processText(JSONObject data, FasttextConstants.FTModelType ftModelType, boolean cleanData)
			throws MLException {
		String content = "";
		List<String> keys = ftModelType.getKeys();
		try {
			for (String key : keys) {
				// Fields are joined in getKeys order, each prefixed with a space. A missing key
				// raises JSONException, reported as MLException.
				content += " " + data.getString(key);
			}
		} catch (JSONException e) {
			LOGGER.info("Existed keys in input json : " + data.keySet());
			LOGGER.fine("Exception at json record : " + data.toString());
			throw new MLException("keys " + keys + " are not present!", e);
		}
		if (cleanData) {
			content = cleanContent(content);
		}
		// Lowercased whether or not cleaning ran.
		return content.toLowerCase();
	}
}
