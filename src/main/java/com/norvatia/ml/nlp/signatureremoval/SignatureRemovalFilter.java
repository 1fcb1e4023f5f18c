package com.norvatia.ml.nlp.signatureremoval;

import java.util.regex.Pattern;

/**
 * Rules for the lines that open and close an email.
 */
public class SignatureRemovalFilter {

	/**
	 * A greeting word with at most three more words, as in "Hi John," or "Good morning all!".
	 */
	private static final Pattern GREETING = Pattern.compile(
			"(?i)(hi|hello|hey|dear|greetings|good (morning|afternoon|evening))\\b(\\s+[\\p{L}.'-]+){0,3}\\s*[,!:]?");

	/**
	 * A closing, alone or with a name ("Thanks,", "Best regards, Jane"), a "Sent from my ..." line or
	 * the "--" signature separator.
	 */
	private static final Pattern SIGNATURE = Pattern.compile(
			"(?i)((many )?thanks( and regards)?|thank you|(best |kind |warm |with )?regards|best( wishes)?|cheers|"
					+ "(yours )?(sincerely|truly))\\s*[,.!]?(\\s+[\\p{L}.'-]+){0,2}|sent from my\\b.*|--\\s*");

	public static boolean isGreeting(String line) {
		return GREETING.matcher(line.trim()).matches();
	}

	public static boolean isSignature(String line) {
		return SIGNATURE.matcher(line.trim()).matches();
	}
}
