/*
 * Builds HTML fragments as strings: a header that opens the document, styles anchors black with no
 * underline and gives the body a white background; a matching footer that closes body and html;
 * and anchors whose text and background colors go in inline styles. The header leaves the body
 * open, so content built from these anchors and newlines belongs between a header and a footer.
 */
package edu.cmu.casos.taggedTextViewer;

import java.awt.Color;

/** This class is a static utility class for making HTML elements */
public class HTMLMaker {
	// Color constants
	public static final String HTML_BLACK = "#000000";
	public static final String HTML_WHITE = "#ffffff";
	public static final String HTML_BLUE = "#0000ff";

	public static String getHTMLHeader() {
		String html = new String();
		html += "<html>\n";
		html += "    <head>\n";
		html += "        <style>\n";
		html += "            a { color:" + HTML_BLACK + "; text-decoration:none; }\n";
		html += "        </style>\n";
		html += "    </head>\n";
		html += "    <body style=\"background-color:" + HTML_WHITE + ";\">\n";

		return html;
	}

	public static String getHTMLFooter() {
		String html = "";
		html += "    </body>\n";
		html += "</html>";

		return html;
	}

	public static String getHTMLNewline() {
		return new String("<br>\n");
	}

	public static String makeAnchor(String text, String href, String textColor, String backgroundColor) {
		String anchor = new String();
		anchor += "<a style=\"color:" + textColor + "; ";
		anchor += "background-color:" + backgroundColor + "; \"";
		anchor += " href=\"" + href + "\">";
		anchor += text + "</a>";

		return anchor;
	}

	/**
	 * Each channel is padded to two hex digits and the result is upper-cased, e.g. Color(10, 200,
	 * 0) gives 0a, c8 and 00, so #0AC800; alpha is ignored.
	 */
	public static String getHexKey(Color color) {
		String red = Integer.toHexString(color.getRed());
		String green = Integer.toHexString(color.getGreen());
		String blue = Integer.toHexString(color.getBlue());
		if (red.length() < 2) {
			red = "0" + red;
		}
		if (green.length() < 2) {
			green = "0" + green;
		}
		if (blue.length() < 2) {
			blue = "0" + blue;
		}
		return ("#" + red + green + blue).toUpperCase();
	}

	public static String makeAnchor(String text, String href, Color textColor, Color backgroundColor) {
		String anchor = new String();
		anchor += "<a style=\"color:" + getHexKey(textColor) + "; ";
		anchor += "background-color:" + getHexKey(backgroundColor) + "; \"";
		anchor += " href=\"" + href + "\">";
		anchor += text + "</a>";

		return anchor;
	}

	/**
	 * The line-through decoration goes in the inline style, which takes precedence over the
	 * header's text-decoration:none rule for anchors.
	 */
	public static String makeAnchor(String text, String href, Color textColor, Color backgroundColor, boolean strikethrough) {
		String anchor = new String();
		anchor += "<a style=\"color:" + getHexKey(textColor) + "; ";
		anchor += "background-color:" + getHexKey(backgroundColor) + "; ";
		if (strikethrough) {
			anchor += "text-decoration:line-through;";
		}
		anchor += "\" href=\"" + href + "\" >";
		anchor += text + "</a>";
		return anchor;
	}

}
