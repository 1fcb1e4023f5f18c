package com.norvatia.ml.algo.jlanguagedetection;

import com.github.jfasttext.JFastText;
import com.norvatia.ml.nlp.util.NLPUtils;
import com.norvatia.ml.wrapper.conf.ConfManager;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;
import com.zoho.conf.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Utility To predict language for a given text string
 */
public class JLanguageDetection {

	private static final Logger LOGGER = Logger.getLogger(JLanguageDetection.class.getName()); 
	
	private static final String JLANG_OVERRIDES_DICT_FILE_NAME = "jlang_overrides_dict.properties";

	/**
	 * Shared static models. init must load them before predictLanguage is called.
	 */
	private static JFastText zlang_v6_model = new JFastText();
	private static JFastText cjklanguageDetector = new JFastText();
	private static JFastText zlang_v7_model = new JFastText();
	
	/**
	 * When v6's top label is one of these, v6's result is kept as is.
	 */
	private static List<String> ft_highconfidence_languagelist = Arrays.asList( "__label__bh", "__label__hr", "__label__ms", "__label__cs", "__label__fa", "__label__hi", "__label__is", "__label__sl", "__label__sq", "__label__ur" );
	
	/**
	 * These three are set only by init. They are null before it, so the override lookup would
	 * throw.
	 */
	private static Properties langDetectOverridesDict;
	private static JSONObject jlangOverridesDictJson;
	private static JSONObject jlangOverridesDictJsonCE;

	/**
	 * Reads the model resources at the time of initialization
	 * @throws MLException - raised during loading FastText models
	 */
	protected static void init() throws MLException {
		final String resourceDir = ConfManager.getResourceDirPath() + File.separator + "jlangdetect" + File.separator ;
		zlang_v6_model.loadModel(resourceDir + "zlang_detection_model_v6.ftz");
		cjklanguageDetector.loadModel(resourceDir + "cjk.ftz");
		zlang_v7_model.loadModel(resourceDir + "zlang_detection_model_v7.ftz");
		try {
			// Only IOException is mapped to MLException here. A malformed JSON value throws an
			// unchecked JSONException that escapes init.
			langDetectOverridesDict = NLPUtils.loadProperties(resourceDir + JLANG_OVERRIDES_DICT_FILE_NAME);
			//Contents are taken from the overrides properties file
			jlangOverridesDictJson = new JSONObject(langDetectOverridesDict.getProperty("com.norvatia.dl.jlang.overrides.dict","{}"));
			//Contents are taken from the configuration
			jlangOverridesDictJsonCE = new JSONObject(Configuration.getString("com.norvatia.dl.jlang.overrides.dict.ce","{}"));
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Exception occured while reading the {0} file", JLANG_OVERRIDES_DICT_FILE_NAME);
			throw new MLException(StatusCode.INTERNAL_SERVER_ERROR, "Exception occurred while reading " + JLANG_OVERRIDES_DICT_FILE_NAME + " file", e);
		}
		LOGGER.info("Loaded Fasttext language-detector model file from resources directory");
	}
	
	/**
	 * Applies replacement patterns defined in JLangConstants.UNICODE_PUNCT_REPLACEMENTS to unify
	 * representations of unicode punctuation characters.
	 *
	 * @param sentence The input string to normalize.
	 * @return The string with unicode punctuation replaced according to mapping.
	 */
	public static String replaceUnicodePunct(String sentence) {
		for (Map.Entry<Pattern, String> entry : JLangConstants.UNICODE_PUNCT_REPLACEMENTS.entrySet()){
			// Patterns run in the map's iteration order, and each one sees the output of the
			// previous ones.
			sentence = entry.getKey().matcher(sentence).replaceAll(entry.getValue());
		}
		return sentence;
	}
	
	  /**
     * Cleans input text for language detection.
     * Removes HTML tags, normalizes punctuation and invisible spaces, and optionally lowercases and strips patterns (emails, URLs, numbers).
     *
     * @param sentence  The input text to preprocess.
     * @param preprocess true to lowercase, remove emails and URLs, punctuation; false to keep original case and most content.
     * @return Cleaned, processed input text.
     */
	public static String cleanTextForLanguageDetection(String sentence, boolean preprocess) {

		// HTML is stripped first so that decoded entities go through the punctuation and space
		// normalization below.
		sentence = JLangHTMLUtils.extractTextFromHtml(sentence);
		// Only "\n" is replaced here, so a "\r" stays unless a later pattern handles it.
		sentence = sentence.replace("\n", " ");
		sentence = replaceUnicodePunct(sentence);
		sentence = JLangConstants.INVISIBLE_SPACE_NORMALIZATION_PATTERN.matcher(sentence).replaceAll(" ");
		if(!preprocess) {
			return sentence;
		}
		// String.toLowerCase() without an argument uses the default locale.
		sentence = sentence.toLowerCase();
		sentence = JLangConstants.EMAIL_REGEX.matcher(sentence).replaceAll(" ");
		sentence = JLangConstants.WEB_URL_REGEX.matcher(sentence).replaceAll(" ");
		sentence = JLangConstants.NUMERIC_PUNCTUATION_REGEX.matcher(sentence).replaceAll(" ");
		// The text is trimmed first, then each whitespace run collapses to one space.
		return JLangConstants.WHITESPACE_REGEX.matcher(sentence.trim()).replaceAll(" ");
	}

	/**
	 * Decides whether the CJK model should be used. Counts the CJK characters and compares them
	 * with the number of remaining words after digits and punctuation are removed.
	 * If there are more CJK characters than other words, the CJK model is used.
	 * 
	 * @param sentence input text for which the model selection is evaluated.
	 * @return true if CJK model should be used, false in other cases.
	 */
	public static boolean evaluateCJKModelSelection(String sentence) {
        Matcher cjkMatcher = JLangConstants.CJK_REGEX.matcher(sentence);
        int cjkCount = 0;
        while (cjkMatcher.find()) {
            cjkCount++;
        }
        if (cjkCount == 0) {
            return false;
        }
        // The count is of regex matches. Example: if each CJK character matches once, "東京 tower"
        // gives 2 > 1, so the CJK model is used.
        String nonCjk = cjkMatcher.reset().replaceAll("");  // remove CJK chars
        // remove digits and punctuation
        String cleaned = JLangConstants.NUMERIC_PUNCTUATION_REGEX.matcher(nonCjk).replaceAll("");
        int nonCjkWordCount = 0;
        if (!cleaned.trim().isEmpty()) {
            nonCjkWordCount = JLangConstants.WHITESPACE_REGEX.split(cleaned.trim()).length;
        }
        // A tie goes to the general models.
        return cjkCount > nonCjkWordCount;
    }

	/**
	 * Predicts the language of the given string using a specified model.
	 * 
	 * @param inputText - used to predict the language
	 * @param k - the most probable languages to predict
	 * @param preprocess whether the text has to be preprocessed before being given as input
	 * @return JSON object mapping predicted language codes to their confidence.
	 * It gives probability values based on the value of k.
	 * @throws MLException - Throws MLException if the input text is invalid.
	 */
	public static JSONObject predictLanguage(String inputText, int k, boolean preprocess) throws MLException {
		if (!NLPUtils.isValidString(inputText)) {
			throw new MLException(StatusCode.BAD_REQUEST, "Input text to Langauge prediction is not valid.", null);
		}
		JSONObject probResult = new JSONObject();
		// When preprocess is false, emails and URLs remain in the text the model sees. onlyContent
		// below is used only to test for emptiness.
		String cleaned = cleanTextForLanguageDetection(inputText, preprocess).trim();
		// Check if text has meaningful content after removing non-language elements
		String onlyContent = JLangConstants.EMAIL_REGEX.matcher(cleaned).replaceAll(" ");
		onlyContent = JLangConstants.WEB_URL_REGEX.matcher(onlyContent).replaceAll(" ");
		onlyContent = JLangConstants.EMOJIS_FILTER_REGEX.matcher(onlyContent).replaceAll(" ");
		onlyContent = JLangConstants.NUMERIC_PUNCTUATION_REGEX.matcher(onlyContent).replaceAll(" ").trim();
		
		if (onlyContent.isEmpty()) {
			// "und" with 0.0 means no prediction was made.
			probResult.put("und", 0.0);// 0.0 is to notify there is no prediction found and returned undetermined value.
			return probResult;
		}
		String lower = cleaned.toLowerCase();
		// Configuration overrides are checked first, so they win over the file dictionary for the
		// same key. Keys must equal the whole lowercased cleaned text.
		if (jlangOverridesDictJsonCE.has(lower)) {
			probResult.put(jlangOverridesDictJsonCE.getString(lower), 1.0);
			return probResult;
		} else if(jlangOverridesDictJson.has(lower)){
			probResult.put(jlangOverridesDictJson.getString(lower), 1.0);
			return probResult;
		}
		
		// fastText reads its input line by line, so the text is terminated with a newline.
		String newLineAddedInput = cleaned + "\n";// input is newline-terminated for fasttext
		List<JFastText.ProbLabel> probaPredictions;
		if (evaluateCJKModelSelection(cleaned)) {
			probaPredictions = cjklanguageDetector.predictProba(newLineAddedInput, k);
		} else {
			// Non-CJK text with no DEFINED_LANG_REGEX match returns "und" without running a model.
			if (!JLangConstants.DEFINED_LANG_REGEX.matcher(cleaned).find()) {
				probResult.put("und", 0.0); // 0 is to notify there is no major prediction found and returned undetermined value for top prediction.
				return probResult;
			}
			
			probaPredictions = zlang_v6_model.predictProba(newLineAddedInput, k);
			// The top v6 label is read, so k must be at least 1. If that label is not in
			// ft_highconfidence_languagelist, the v7 prediction replaces it entirely.
			if (! ft_highconfidence_languagelist.contains(probaPredictions.get(0).label)) {
				probaPredictions = zlang_v7_model.predictProba(newLineAddedInput, k);
			} 
		}
		
		for (JFastText.ProbLabel probs : probaPredictions) {
			// The log probability is turned back into a probability rounded to two decimals.
			// Example: logProb -0.105 gives 0.90. Anything below 0.005 becomes 0.0.
			double conf =  Math.round(Math.exp(probs.logProb) * 100.0) / 100.0;
			// Chinese script labels map to region codes and zh-yue maps to plain "zh". A later
			// label that maps to an existing key overwrites its value.
			if("__label__zh-hant".equals(probs.label)) {
				probResult.put("zh-TW", conf);
			} else if("__label__zh-hans".equals(probs.label)) {
				probResult.put("zh-CN", conf);
			} else if("__label__zh-yue".equals(probs.label)) {
				probResult.put("zh", conf);
			} else {
				// replaceAll takes a regex. This literal has no metacharacters, so it removes the
				// prefix as text.
				probResult.put(probs.label.replaceAll("__label__", ""), conf); 
			}
		}
		return probResult;
	}
	
	
	/**
	 * Predicts the language of the given string using a specified model.
	 * 
	 * The input text is not preprocessed.
	 * @param inputText - used to predict the language
	 * @param k - the most probable languages to predict
	 * @return JSON object mapping predicted language codes to their confidence.
	 * It gives probability values based on the value of k.
	 * @throws MLException - Throws MLException if the input text is invalid.
	 */
	public static JSONObject predictLanguage(String inputText, int k) throws MLException {
		return predictLanguage(inputText, k, false);
	}

}
