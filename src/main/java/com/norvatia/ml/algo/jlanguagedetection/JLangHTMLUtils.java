package com.norvatia.ml.algo.jlanguagedetection;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * Utility to strip HTML markup from input text and return plain-text suitable for
 * language detection model inference.
 *
 * <p>A DOM parser (Jsoup) is used to handle malformed or partial HTML, decode entities,
 * and preserve human-visible text across block boundaries.</p>
 */
public class JLangHTMLUtils {

    /**
     * HTML tags whose textual content is surrounded by whitespace to avoid
     * word-concatenation (e.g. {@code word</p><p>next} -> "word next").
     */
    private static final Set<String> HTML_BREAK_TAGS = Collections.unmodifiableSet(
        new HashSet<>(
            Arrays.asList(
                "br", "hr", "p", "div", "span", "h1", "h2", "h3", "h4", "h5", "h6",
                "section", "article", "header", "footer", "nav", "aside", "main",
                "table", "thead", "tbody", "tfoot", "tr", "th", "td", "caption",
                "ul", "ol", "dl", "dt", "dd",
                "blockquote", "pre", "form", "fieldset", "legend",
                "address", "details", "summary"
            )
        )
    );

    /** Tags whose textual content should be ignored (not visible to users). */
    private static final Set<String> SKIP_TEXT_PARENTS = Collections.unmodifiableSet(
        new HashSet<>(
            Arrays.asList(
                "script", "style"
            )
        )
    );

    /**
     * Extracts plain text from a possibly HTML-containing string.
     *
     * <p>Fast-path: if the input contains neither '<' nor '&' we assume no HTML/entity markup
     * and return the input unchanged.</p>
     *
     * <p>Slow-path: if HTML-like input is detected, use Jsoup parsing and a manual DOM walk to
     * collect visible text while:
     * <ul>
     *   <li>decoding HTML entities (using Jsoup's parser)</li>
     *   <li>ignoring contents of &lt;script&gt; and &lt;style&gt;</li>
     *   <li>inserting whitespace around known block-level tags to avoid word-concatenation</li>
     * </ul>
     * </p>
     *
     * @param sentence input text which may include HTML tags and entities
     * @return plain text with entities decoded and tags removed
     */
    public static String extractTextFromHtml(String sentence) {
        // Fast-path: avoid parsing for obviously non-HTML input
        if (sentence.indexOf('<') < 0 && sentence.indexOf('&') < 0) {
            // The same instance is returned. A null input throws here. Plain text that merely
            // contains '<' or '&' still takes the Jsoup path below.
            return sentence;
        }
        // Wrapping the input as a body fragment lets partial or unclosed markup parse. Only the
        // body subtree is walked.
        Element body = Jsoup.parseBodyFragment(sentence).body();
        // Use an appropriately-sized StringBuilder for throughput and to reduce resizes.
        StringBuilder result = new StringBuilder(sentence.length());
        walk(body, result);
        // The result may have leading or trailing spaces from break tags.
        return result.toString();
    }

    /**
     * Recursively walk the DOM node tree collecting visible text.
     *
     * <p>Implementation notes / heuristics:</p>
     * <ul>
     *   <li>TextNodes under {@code <script>} or {@code <style>} are ignored.</li>
     *   <li>For elements in {@link #HTML_BREAK_TAGS} we insert spaces around their content to
     *       prevent accidental concatenation when nodes like {@code </p><p>} are encountered.</li>
     *   <li>For {@code <li>} we add a dash to mimic common list markup used in plain text.</li>
     * </ul>
     *
     * @param parent node to inspect (may be an Element or non-element node)
     * @param result shared StringBuilder to append extracted text
     */
    private static void walk(Node parent, StringBuilder result) {
        // Non-element nodes get "" so they never match the skip set.
        String parentTag = (parent instanceof Element) ? ((Element) parent).normalName() : "";
        // Only the direct parent is checked. Text inside script or style is dropped only when that
        // element is its immediate parent.
        boolean skipText = SKIP_TEXT_PARENTS.contains(parentTag);

        for (Node child : parent.childNodes()) {
            if (child instanceof TextNode) {
                if (!skipText) {
                    // Append the whole text node to avoid losing internal spacing/newlines.
                    result.append(((TextNode) child).getWholeText());
                }
                // Comments and other node types are neither TextNode nor Element, so they
                // contribute nothing.
                continue;
            }
            if (child instanceof Element) {
                String tag = ((Element) child).normalName();
                // Example: "a<p>b</p>c" becomes "a b c" instead of "abc". Repeated breaks leave
                // runs of spaces that callers must collapse or trim.
                if (HTML_BREAK_TAGS.contains(tag)) {
                    // Insert spaces around block elements to avoid accidental word joins
                    result.append(' ');
                    walk(child, result);
                    result.append(' ');
                } else if (tag.equals("li")) {
                    // Keep a light-weight list marker that reads naturally in plain text
                    result.append(" - ");
                    walk(child, result);
                    result.append(' ');
                } else {
                    // For inline or unknown tags, just recurse into children
                    walk(child, result);
                }
            }
        }
    }
}
