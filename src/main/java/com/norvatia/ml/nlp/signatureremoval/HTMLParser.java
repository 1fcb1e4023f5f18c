package com.norvatia.ml.nlp.signatureremoval;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * Turns an HTML email into its lines of visible text.
 */
public class HTMLParser {

	/**
	 * Entities are decoded; a block element or a br ends a line, and script and style are left out.
	 */
	public static String parseHTML(String content) {
		StringBuilder text = new StringBuilder();
		Element body = Jsoup.parse(content).body();
		body.select("script, style").remove();
		NodeTraversor.traverse(new NodeVisitor() {
			@Override
			public void head(Node node, int depth) {
				if (node instanceof TextNode) {
					text.append(((TextNode) node).text());
				} else if (node.nameIs("br")) {
					text.append('\n');
				}
			}

			@Override
			public void tail(Node node, int depth) {
				if (node instanceof Element && ((Element) node).isBlock()) {
					text.append('\n');
				}
			}
		}, body);
		return text.toString();
	}
}
