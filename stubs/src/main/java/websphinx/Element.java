// Stand-in for websphinx.Element (not served): an HTML element, its tag name and its text.
package websphinx;

public class Element {

	private final String tagName;
	private final String text;

	public Element(String tagName, String text) {
		this.tagName = tagName.toLowerCase().intern();
		this.text = text;
	}

	public String getTagName() {
		return tagName;
	}

	public String getText() {
		return text;
	}
}
