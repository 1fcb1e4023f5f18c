package com.norvatia.ml.algo.jlanguagedetection;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Patterns that clean a text before its language is detected.
 */
public class JLangConstants {

	/**
	 * Unicode quotes, dashes and ellipses to their ASCII forms, applied in this order.
	 */
	public static final Map<Pattern, String> UNICODE_PUNCT_REPLACEMENTS;
	static {
		Map<Pattern, String> replacements = new LinkedHashMap<>();
		replacements.put(Pattern.compile("[\u2018\u2019\u201A\u201B\u2032\u2039\u203A]"), "'");
		replacements.put(Pattern.compile("[\u201C\u201D\u201E\u201F\u2033\u00AB\u00BB]"), "\"");
		replacements.put(Pattern.compile("[\u2010\u2011\u2012\u2013\u2014\u2015\u2212]"), "-");
		replacements.put(Pattern.compile("\u2026"), "...");
		UNICODE_PUNCT_REPLACEMENTS = Collections.unmodifiableMap(replacements);
	}

	public static final Pattern INVISIBLE_SPACE_NORMALIZATION_PATTERN = Pattern
			.compile("[\u00A0\u1680\u2000-\u200B\u202F\u205F\u3000\uFEFF]");

	public static final Pattern EMAIL_REGEX = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

	public static final Pattern WEB_URL_REGEX = Pattern.compile("(https?://|www\\.)\\S+");

	public static final Pattern NUMERIC_PUNCTUATION_REGEX = Pattern.compile("[\\p{N}\\p{P}]+");

	public static final Pattern WHITESPACE_REGEX = Pattern.compile("\\s+");

	/**
	 * One Chinese, Japanese or Korean character a match.
	 */
	public static final Pattern CJK_REGEX = Pattern
			.compile("[\\p{IsHan}\\p{IsHiragana}\\p{IsKatakana}\\p{IsHangul}]");

	public static final Pattern EMOJIS_FILTER_REGEX = Pattern.compile("[\\p{So}\\p{Sk}\uFE0F\u200D]+");

	/**
	 * Letters of the Latin script, the one the general models were trained on.
	 */
	public static final Pattern DEFINED_LANG_REGEX = Pattern.compile("\\p{IsLatin}");
}
