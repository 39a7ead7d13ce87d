/*
 * Loads an XML simulation config and turns it into two string maps, one from the children of the
 * dataset element and one from the children of the parameters element. The constructor checks that
 * the file exists, parses it with external entities and external DTD loading turned off, then
 * fills both maps, so every getter relies on construction having finished. Each child must carry
 * exactly one attribute, whose name becomes the key and whose value becomes the entry. The dataset
 * getters read fixed keys, while the parameter map is either read with defaults or flattened into
 * a command-line style string.
 */
package edu.cmu.casos.orgahead.parsers;

import edu.cmu.casos.orgahead.controller.OrgAheadController;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads an OrgAhead simulation config file.
 */
public class OrgAheadFileImporter {
	/** Root element of the OrgAhead config file **/
	private final Element rootElement;
	/** Dataset names keyed by their attribute name */
	private Map<String, String> datasetMap;
	/**
	 * Parameter values keyed by attribute name; the key extra_params holds free text rather than a
	 * named option.
	 */
	private Map<String, String> parameterMap;

	/**
	 * @param file
	 *            OrgAhead config file containing the dataset to
	 *            use as input and other parameter values.
	 */
	public OrgAheadFileImporter(File file) throws Exception {
		if (!file.exists()) {
			throw new Exception("The simulation file does not exist.");
		}
		rootElement = getRootElement(file.getAbsolutePath());
		parse(file);
	}

	public void parse(File file) throws Exception {
		datasetMap = parseChildrenAttributeIntoMap(rootElement.getChild("dataset"));
		parameterMap = parseChildrenAttributeIntoMap(rootElement.getChild("parameters"));
	}

	private Map<String, String> parseChildrenAttributeIntoMap(Element parentElement) throws Exception {
		Map<String, String> map = new HashMap<>();
		// A later child with the same attribute name replaces the earlier entry, since HashMap.put
		// overwrites.
		for (Element element : (List<Element>) parentElement.getChildren()) {
			final Attribute attribute = getFirstAttribute(element);
			map.put(attribute.getName(), attribute.getValue());
		}
		return map;
	}

	private Attribute getFirstAttribute(Element element) throws Exception {
		List<Attribute> attributeList = element.getAttributes();
		// Zero attributes and several attributes both fail, so an element never contributes an
		// ambiguous key.
		if (attributeList.size() != 1) {
			throw new Exception("Element does not have exactly one attribute: " + element);
		}
		return attributeList.get(0);
	}

	public String getParametersAsArgs() {
		String extraParameterText = "";
		// Entries come in HashMap iteration order, so the order of options in the result is not
		// fixed; for example task_limit=5 and efficiency_cycle=3 give "-task_limit 5
		// -efficiency_cycle 3" in some order, while the extra_params value is copied as-is with no
		// dash.
		for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
			if (!extraParameterText.isEmpty()) {
				extraParameterText += " ";
			}
			String value = entry.getValue();
			if (entry.getKey().equals("extra_params")) {
				extraParameterText += " " + value;
			} else {
				extraParameterText += "-" + entry.getKey() + " " + entry.getValue();
			}
		}
		return extraParameterText;
	}

	public String getMetaMatrixId() {
		return datasetMap.get("metamatrix");
	}

	public String getNetworkId() {
		return datasetMap.get("network");
	}

	public String getResourcesNetworkId() {
		return datasetMap.get("resources");
	}

	public Map<String, String> getParameterMap() {
		return parameterMap;
	}

	public String getTaskLimit() {
		return getParameterValue("task_limit", OrgAheadController.Parameters.TASK_LIMIT.defaultValue);
	}

	public String getCycle() {
		return getParameterValue("efficiency_cycle", OrgAheadController.Parameters.EFFICIENCY_CYCLE.defaultValue);
	}

	private String getParameterValue(String key, String defaultValue) {
		String value = parameterMap.get(key);
		return value == null ? defaultValue : value;
	}

	private Element getRootElement(final String fileName) {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document document = null;
		try {
			document = builder.build(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return document.getRootElement();
	}
}
