package edu.cmu.casos.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class configures the Apache Log4j facility using its DOMConfigurator and
 * an input file that is an expanded version of the Apache Log4j configuration
 * DTD.
 */
public final class Log4jWrapperDOMConfigurator {

	/**
	 * Static-use only constructor.
	 */
	private Log4jWrapperDOMConfigurator() {
	}

	/**
	 * This method updates the given log4jWrapper.dtd file and configures the
	 * Log4j facility. Specifically, it checks certain settings that were given
	 * for the config parameters, automatically increases or sets the file name
	 * number on each run, and replaces the existing file based on those new
	 * settings. Note: the configuration file must be in XML format.
	 * 
	 * After this method is called, the standard output and standard error
	 * streams will be replaced with the Logging/Framework pipe for Level.INFO
	 * and Level.ERROR, respectively.
	 * 
	 * It guarantees that the logging is closed at the end of the program, via a
	 * shutdown hook. If one hasn't been set before, this call will add one to
	 * the runtime enviroment.
	 * 
	 * If this part is called multiple times, it will only configure log4j and
	 * replace the standard output streams the first time it's called.
	 * 
	 * @param fileName
	 *            The file location of the input file.
	 */
	public static void configure(String fileName) {
		// If logging was already configured, then return.
		if (Global.isLoggingConfigured()) {
			// The configured flag is set only at the very end. A call that returned early after an
			// error therefore runs again in full on the next call, and the shutdown hook guards
			// itself against being added twice.
			return;
		}

		// Add shutdown hook.
		LoggingShutdownHook.addShutdownHook();

		// Create a DOM parser.
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		documentBuilderFactory.setValidating(true);
		DocumentBuilder documentBuilder = null;
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// Setup, parse and write failures are reported through LogLogWrapper and return
			// without throwing. Malformed cycle settings, by contrast, throw out of the
			// preprocessing step uncaught.
			LogLogWrapper.error(
					"Could not create XML document builder for the config file.",
					e);
			return;
		}
		documentBuilder.setErrorHandler(new Log4jWrapperErrorHandler());
		documentBuilder.setEntityResolver(new Log4jWrapperDTDEntityResolver());

		// Parse the config file.
		Document document = null;
		try {
			document = documentBuilder.parse(new File(fileName));
		} catch (SAXException e) {
			LogLogWrapper.error("Could not parse the config file: " + fileName,
					e);
			return;
		} catch (IOException e) {
			LogLogWrapper.error("Could not parse the config file: " + fileName,
					e);
			return;
		}

		// Preprocess nodes of the tree.
		Log4jWrapperDOMConfigurator.preprocessHelper(document
				.getDocumentElement());

		// Remove all the param elements from config tree.
		documentBuilder.reset();
		// The copy is the one stripped of cycle elements and handed to log4j. document keeps the
		// full wrapper markup with the advanced values so it can be written back.
		Document newLog4jConfigDocument = documentBuilder.newDocument();
		newLog4jConfigDocument.appendChild(newLog4jConfigDocument.importNode(
				document.getDocumentElement(), true));
		Log4jWrapperDOMConfigurator.unwrapHelper(newLog4jConfigDocument
				.getDocumentElement());

		// Configure the default Log4j configurator.
		DOMConfigurator.configure(newLog4jConfigDocument.getDocumentElement());

		// Create a print writer.
		PrintWriter configPrintWriter = null;
		try {
			// The file is rewritten only after log4j is already configured. If writing fails,
			// logging is active but the flag stays false, so the next call configures everything
			// again.
			configPrintWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
		} catch (IOException e) {
			LogLogWrapper.error("Could not update config file: " + fileName, e);
			return;
		}

		// Write the tree to the given file.
		DOMSource domSource = new DOMSource(document);
		StreamResult streamResult = new StreamResult(configPrintWriter);

		// Configure transformer for XML format and UTF-8.
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = null;
		try {
			transformer = transformerFactory.newTransformer();
		} catch (TransformerConfigurationException e) {
			LogLogWrapper.error("Could not update config file: " + fileName, e);
			return;
		}
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// The rewritten file carries the DTD reference, so the next run's validating parse can
		// still find the DTD.
		transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,
				Log4jWrapperDTD.QUALIFIED_NAME);
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");

		// Transform.
		try {
			transformer.transform(domSource, streamResult);
		} catch (TransformerException e) {
			LogLogWrapper.error("Could not update config file: " + fileName, e);
			return;
		} finally {
			// The writer is closed on the failure path too, before the error return.
			configPrintWriter.close();
		}

		// Replace the stdout and stderr streams.
		StandardOutputManager.replaceStandardOutputs();

		// After a successful complete, then set Global.loggingConfigured to
		// true.
		Global.loggingConfigured();
	}

	/**
	 * This method removes all the param Nodes in the given tree.
	 * 
	 * @param node
	 *            The node whose children will be processed.
	 */
	private static void unwrapHelper(Node node) {
		// Only a param's children are removed, never the param itself, so this live list keeps its
		// length during the loop. Params nested inside a param are not visited.
		NodeList nodeList = node.getChildNodes();
		for (int childCounter = 0; childCounter < nodeList.getLength(); childCounter++) {
			Node childNode = nodeList.item(childCounter);
			if (childNode.getNodeType() == Node.ELEMENT_NODE
					&& childNode.getNodeName().equals(
							Log4jWrapperDTD.ELEMENT_PARAM)) {
				Log4jWrapperDOMConfigurator.paramUnwrapper(childNode);
			} else {
				Log4jWrapperDOMConfigurator.unwrapHelper(childNode);
			}
		}
	}

	/**
	 * This method removes all of the children of the given param node.
	 * 
	 * @param paramNode
	 *            The parameter node whose children will be removed.
	 */
	private static void paramUnwrapper(Node paramNode) {
		// The count is taken up front because the live NodeList shrinks with each removal.
		// Removing the first child count times empties the node, while the value attribute stays.
		int childCount = paramNode.getChildNodes().getLength();
		for (int childCounter = 0; childCounter < childCount; childCounter++) {
			paramNode.removeChild(paramNode.getFirstChild());
		}
	}

	/**
	 * This method will preprocess all the param nodes in the given tree by
	 * looking at its first cycle child Node. This method does not check for
	 * errors in the format of the cycle node.
	 * 
	 * @param node
	 *            The node whose children will be processed.
	 */
	private static void preprocessHelper(Node node) {
		// Every non-param node is descended into, so params at any depth outside another param are
		// processed.
		NodeList nodeList = node.getChildNodes();
		for (int childCounter = 0; childCounter < nodeList.getLength(); childCounter++) {
			Node childNode = nodeList.item(childCounter);
			if (childNode.getNodeType() == Node.ELEMENT_NODE
					&& childNode.getNodeName().equals(
							Log4jWrapperDTD.ELEMENT_PARAM)) {
				Log4jWrapperDOMConfigurator.paramProcessor(childNode);
			} else {
				Log4jWrapperDOMConfigurator.preprocessHelper(childNode);
			}
		}
	}

	/**
	 * Every cycle child is applied in document order, so two enabled cycles advance the value
	 * twice.
	 */
	private static void paramProcessor(Node paramNode) {
		NodeList nodeList = paramNode.getChildNodes();
		for (int childCounter = 0; childCounter < nodeList.getLength(); childCounter++) {
			Node childNode = nodeList.item(childCounter);
			if (childNode.getNodeType() == Node.ELEMENT_NODE
					&& childNode.getNodeName().equals(
							Log4jWrapperDTD.ELEMENT_CYCLE)) {
				Log4jWrapperDOMConfigurator
						.cycleProcessor(childNode, paramNode);
			}
		}
	}

	private static void cycleProcessor(Node cycleNode, Node paramNode) {
		NodeList nodeList = cycleNode.getChildNodes();
		String enableString = cycleNode
				.getAttributes()
				.getNamedItem(
						Log4jWrapperDTD.ATTRIBUTE_ENABLE)
				.getNodeValue();
		// enable must be present and exactly "true" or "false", compared case-sensitively; "false"
		// leaves the value unchanged.
		if (enableString.equals(Log4jWrapperDTD.ATTRIBUTE_ENABLE_FALSE)) {
			return;
		} else if (!enableString.equals(Log4jWrapperDTD.ATTRIBUTE_ENABLE_TRUE)) {
			throw new IllegalArgumentException("The enable attribute of the "
					+ Log4jWrapperDTD.ELEMENT_CYCLE + " node must be either \""
					+ Log4jWrapperDTD.ATTRIBUTE_ENABLE_TRUE + "\" or\""
					+ Log4jWrapperDTD.ATTRIBUTE_ENABLE_FALSE
					+ "\" without quotes.");
		}
		for (int childCounter = 0; childCounter < nodeList.getLength(); childCounter++) {
			Node childNode = nodeList.item(childCounter);
			if (childNode.getNodeType() == Node.ELEMENT_NODE
					&& childNode.getNodeName().equals(
							Log4jWrapperDTD.ELEMENT_CYCLE_STRING)) {
				Log4jWrapperDOMConfigurator.cycleStringProcessor(childNode,
						paramNode);
			}
		}
	}

	private static void cycleStringProcessor(Node cycleStringNode, Node paramNode) {
		// The value is read fresh for each cycleString, so successive cycleStrings build on each
		// other's output.
		String paramValue = paramNode.getAttributes().getNamedItem(
				Log4jWrapperDTD.ATTRIBUTE_VALUE).getNodeValue();
		String valueString = null;
		String stringType = cycleStringNode.getAttributes().getNamedItem(
				Log4jWrapperDTD.ATTRIBUTE_TYPE).getNodeValue();
		if (stringType.equals(Log4jWrapperDTD.ATTRIBUTE_TYPE_FILE_PATH)) {
			// The last period anywhere counts, including one in a directory name. For example,
			// logs/run_3.log is cycled as logs/run_3 and gets .log back afterwards.
			int lastIndexOfPeriod = paramValue.lastIndexOf(".");
			if (lastIndexOfPeriod >= 0) {
				valueString = paramValue.substring(0, lastIndexOfPeriod);
			} else {
				// A file path without an extension is cycled as a whole.
				valueString = paramValue;
			}
		} else if (stringType.equals(Log4jWrapperDTD.ATTRIBUTE_TYPE_DATA)) {
			valueString = paramValue;
		}
		NodeList nodeList = cycleStringNode.getChildNodes();
		for (int childCounter = 0; childCounter < nodeList.getLength(); childCounter++) {
			Node childNode = nodeList.item(childCounter);
			if (childNode.getNodeType() == Node.ELEMENT_NODE
					&& childNode.getNodeName().equals(
							Log4jWrapperDTD.ELEMENT_NUMBER_CYCLE)) {
				// Each numberCycle works on the output of the one before it.
				valueString = Log4jWrapperDOMConfigurator.processNumberCycle(
						childNode, valueString);
			}
		}
		if (stringType.equals(Log4jWrapperDTD.ATTRIBUTE_TYPE_FILE_PATH)) {
			int lastIndexOfPeriod = paramValue.lastIndexOf(".");
			// The extension is taken from the original value, so it is restored unchanged.
			if (lastIndexOfPeriod >= 0) {
				StringBuilder stringBuilder = new StringBuilder(valueString);
				stringBuilder.append(paramValue
						.substring(lastIndexOfPeriod));
				valueString = stringBuilder.toString();
			}
		} else if (stringType.equals(Log4jWrapperDTD.ATTRIBUTE_TYPE_DATA)) {
		}
		paramNode.getAttributes()
				.getNamedItem(Log4jWrapperDTD.ATTRIBUTE_VALUE)
				.setNodeValue(valueString);
	}

	/**
	 * Worked example with start 1 and end 5: run_3 becomes run_4, run_5 wraps to run_1, run
	 * becomes run_1, run_abc becomes run_abc_1, and run_ becomes run__1.
	 */
	private static String processNumberCycle(Node numberCycleNode,
			String valueString) {
		String startNumberString = numberCycleNode.getAttributes()
				.getNamedItem(Log4jWrapperDTD.ATTRIBUTE_START_NUMBER)
				.getNodeValue();
		long startNumberLong = -1;
		try {
			startNumberLong = Long.parseLong(startNumberString);
		} catch (NumberFormatException e) {
			throw new NumberFormatException("The "
					+ Log4jWrapperDTD.ATTRIBUTE_START_NUMBER
					+ " attribute of the " + Log4jWrapperDTD.ELEMENT_NUMBER_CYCLE
					+ " Node is not valid.");
		}
		// startNumber must lie in 0 to Long.MAX_VALUE - 1.
		if (startNumberLong < 0) {
			throw new IllegalArgumentException(
					"The "
							+ Log4jWrapperDTD.ATTRIBUTE_START_NUMBER
							+ " attribute of the "
							+ Log4jWrapperDTD.ELEMENT_NUMBER_CYCLE + " Node is not valid.");
		} else if (startNumberLong == Long.MAX_VALUE) {
			throw new IllegalArgumentException(
					"Making the "
							+ Log4jWrapperDTD.ATTRIBUTE_START_NUMBER
							+ " attribute of the "
							+ Log4jWrapperDTD.ELEMENT_NUMBER_CYCLE
							+ " Node "
							+ Long.MAX_VALUE
							+ " is illegal.");
		}
		String endNumberString = numberCycleNode.getAttributes()
				.getNamedItem(Log4jWrapperDTD.ATTRIBUTE_END_NUMBER)
				.getNodeValue();
		long endNumberLong = -1;
		boolean endNumberInfinite = false;
		// "infinite" is matched ignoring case, unlike the enable attribute.
		if (endNumberString
				.equalsIgnoreCase(Log4jWrapperDTD.ATTRIBUTE_END_NUMBER_INFINITE)) {
			endNumberInfinite = true;
		} else {
			endNumberInfinite = false;
			try {
				endNumberLong = Long.parseLong(endNumberString);
			} catch (NumberFormatException e) {
				throw new NumberFormatException("The "
						+ Log4jWrapperDTD.ATTRIBUTE_END_NUMBER
						+ " attribute of the "
						+ Log4jWrapperDTD.ELEMENT_NUMBER_CYCLE + " Node is not valid.");
			}
			if (endNumberLong < 0) {
				throw new IllegalArgumentException(
						"The "
								+ Log4jWrapperDTD.ATTRIBUTE_END_NUMBER
								+ " attribute of the "
								+ Log4jWrapperDTD.ELEMENT_NUMBER_CYCLE + " Node is not valid.");
			} else if (endNumberLong <= startNumberLong) {
				throw new IllegalArgumentException("The "
						+ Log4jWrapperDTD.ATTRIBUTE_END_NUMBER
						+ " attribute must be greater than the "
						+ Log4jWrapperDTD.ATTRIBUTE_START_NUMBER + " attribute.");
			}
		}
		int lastIndexOfNumberDelimeter = valueString
				.lastIndexOf(Log4jWrapperDTD.NUMBER_CYCLE_NUMBER_DELIMITER);
		// The delimiter counts only when at least one character follows it.
		if ((lastIndexOfNumberDelimeter >= 0)
				&& (lastIndexOfNumberDelimeter != valueString.length() - 1)) {
			try {
				String currentNumberString = valueString
						.substring(lastIndexOfNumberDelimeter + 1);
				long nextNumberLong = Long.parseLong(currentNumberString) + 1;
				// Past endNumber the value wraps to startNumber. With "infinite", only overflow
				// wraps: Long.MAX_VALUE + 1 turns negative and is reset here. A current number
				// below start, such as 0 with start 1, still counts up from where it is.
				if (nextNumberLong < 0
						|| (!endNumberInfinite && nextNumberLong > endNumberLong)) {
					nextNumberLong = startNumberLong;
				}
				StringBuilder stringBuilder = new StringBuilder(valueString
						.substring(0, lastIndexOfNumberDelimeter + 1));
				stringBuilder.append(Long.toString(nextNumberLong));
				valueString = stringBuilder.toString();
			} catch (NumberFormatException e) {
				StringBuilder stringBuilder = new StringBuilder(valueString);
				stringBuilder
						.append(Log4jWrapperDTD.NUMBER_CYCLE_NUMBER_DELIMITER);
				// startNumberString is appended exactly as written, so leading zeros survive here
				// but not after an increment: with start 007, run gives run_007, and the next run
				// gives run_8.
				stringBuilder.append(startNumberString);
				valueString = stringBuilder.toString();
			}
		} else {
			StringBuilder stringBuilder = new StringBuilder(valueString);
			stringBuilder.append(Log4jWrapperDTD.NUMBER_CYCLE_NUMBER_DELIMITER);
			stringBuilder.append(startNumberString);
			valueString = stringBuilder.toString();
		}
		return valueString;
	}
}
