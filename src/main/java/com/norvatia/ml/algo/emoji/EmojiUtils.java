/*
 * Turns sentences into fixed-length rows of integer ids for the emoji model. A combined regular
 * expression splits each lowercased sentence into tokens such as URLs, mentions, hashtags, words
 * and symbol runs. Each token is mapped to an id, and each row is cut or padded to 30 ids. The
 * rows are laid end to end in one IntBuffer.
 */
package com.norvatia.ml.algo.emoji;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {

    private static final String URL = "(?:https?://|www.)(?:[a-zA-Z]|[0-9]|[$-_@.&+]|[!*(),]|(?:%[0-9a-fA-F][0-9a-fA-F]))+";
    private static final String EMAIL = "\\b[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+.[a-zA-Z0-9-.]+\\b";

    private static final String COMBINED = "[a-zA-Z]+[-_][a-zA-Z]+";
    private static final String HASH = "#[a-zA-Z0-9_]+";
    private static final String MENTION = "@[a-zA-Z0-9_]+";
    private static final String HEART = "(?:<+/?3+)+";
    private static final String CONTRACTIONS = "[a-zA-Z]+'[a-zA-Z]+";
    private static final String TITLES = "(?i)Mr.|(?i)Ms.|(?i)Mrs.|(?i)Dr.|(?i)Prof.";
    private static final String ABBREVIATIONS = "\\b(?<!\\.)(?:[A-Za-z]\\.){2,}";
    private static final String NUMBERS = "[0-9]+";
    private static final String WORDS = "[a-zA-Z]+";
    private static final String SYMBOLS =
        "[?,/\'<!\'+\".=_§´ˇ+°\\[\\{\\}\\]~$^&*;:%+€`#@-]+";

    /**
     * The trailing empty alternative lets find match an empty string where nothing else fits, such
     * as at spaces; makeTensor discards those matches.
     */
    private static final Pattern SPLITPATTERN = Pattern.compile(
        URL + "|" + EMAIL + "|" + COMBINED + "|" + HASH + "|" + MENTION + "|" + HEART + "|"
            + CONTRACTIONS + "|" + TITLES + "|" + ABBREVIATIONS + "|" + NUMBERS + "|" + WORDS
            + "|" + SYMBOLS + "|");

    /**
     * Tokenize a input word
     *
     * @param data word
     * @return tokenized data
     */
    private static int tokenize(String data) {
        // Pattern ids are tried before the vocabulary: hyphen or underscore compounds give 0,
        // mentions 2, URLs 3 and digit runs 4. Anything else is looked up with non-letters
        // removed, and unknown words give 1; for example #happy is looked up as happy.
        if (data.matches(COMBINED))
            return 0;
        else if (data.matches(MENTION))
            return 2;
        else if (data.matches(URL))
            return 3;
        else if (data.matches(NUMBERS))
            return 4;
        return EmojiResourceLoader.map.getOrDefault(data.replaceAll("[^a-zA-Z]", ""), 1);
    }

    public static IntBuffer makeTensor(List<String> list) {
        // Row i occupies slots i*30 to i*30+29, and the tensor shape in EmojiONNXModel must use
        // the same width.
        int[] data = new int[list.size() * 30];
        for(int i=0; i<list.size(); i++) {
            int[] d = makeTensor(list.get(i));
            for(int j=0; j< d.length; j++)
                data[(i * 30) + j] = d[j];
        }
        return IntBuffer.wrap(data);
    }


    /**
     * tokenize a input sentence
     *
     * @param inp sentence
     * @return tokenized data
     */
    private static int[] makeTensor(String inp) {

        // Lowercasing first means the letter classes only see a to z and vocabulary keys are
        // matched in lowercase.
        Matcher matcher = SPLITPATTERN.matcher(inp.toLowerCase());
        List<String> split = new ArrayList<>();

        while (matcher.find()) {
            String match = matcher.group();
            if (match.trim().length() > 0)
                split.add(match);
        }
        int[] data = new int[30];

        // Tokens beyond the first 30 are dropped, and shorter rows keep 0 in the unused slots; for
        // example, three tokens fill slots 0 to 2 and leave 27 zeros.
        if (split.size() > 30)
            split = split.subList(0, 30);

        for (int i = 0; i < split.size(); i++)
            data[i] =
                tokenize(split.get(i).replaceAll("\\n", " ").replaceAll("\\\\n", " "));
        for (int i = split.size(); i < data.length; i++)
            data[i] = 0;

        return data;
    }
    
}
