package edu.cmu.casos.editors;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/** A DOM element as the XML viewer's tree shows it: its name and its attributes. */
public class XMLNode {
	private Element element;

	public XMLNode(Element element) {
		this.element = element;
	}

	public String getEName() {
		return element.getNodeName();
	}

	/**
	 * Tree label: the element name, then each attribute as name="value" in the map's order. Values
	 * are not escaped, so a quote inside one shows as it is.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder(element.getNodeName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			sb.append(' ').append(attributes.item(i).getNodeName()).append("=\"")
					.append(attributes.item(i).getNodeValue()).append('"');
		}
		return sb.toString();
	}
}
