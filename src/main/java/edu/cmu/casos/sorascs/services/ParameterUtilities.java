package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.util.XMLUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Convenience methods for building the parameter files of services.
 * <p>
 */
public class ParameterUtilities {

	/**
	 * Returns a String that contains the parameters that need to be set for a
	 * specific method in the current class. This is generated from the
	 * service's parameter file for the operation, or a general parameter file
	 * if none exists. The operation can be "transform" or "report" and so on.
	 * 
	 * @param target
	 *            The caller's class instance
	 * @param operation 
	 *            The string of the operation called eg, report, transform.
	 * @return the parameter file
	 */
	public static String getParametersForMethod(Object target, String operation) {
		target.getClass().getAnnotations();
		final StringBuilder contents = new StringBuilder();
		// The package becomes a resource path, and any "/impl" segment is dropped. For example,
		// "a.b.impl.FooImpl" gives "a/b" and the root "Foo".
		String classname = target.getClass().getName()
				.substring(0, target.getClass().getName().lastIndexOf("."));
		classname = classname.replaceAll("\\.", "/");
		classname = classname.replace("/impl", "");
		String filenameRoot = target.getClass().getSimpleName();
		if (filenameRoot.endsWith("Impl") || filenameRoot.endsWith("Imp")) {
			// remove Impl/Imp from the name
			filenameRoot = filenameRoot.replaceAll("Impl", "");
			filenameRoot = filenameRoot.replaceAll("Imp", "");
		} else if (filenameRoot.endsWith("Svc")) {
			// remove Svc from the name
			filenameRoot = filenameRoot.replaceAll("Svc", "");
		}
		// Lookup order: "<root>_<operation>Param.xml", then "_Param.xml", then "_reportParam.xml",
		// then "_transformParam.xml". The first one found is used.
		String filename = classname + "/params/" + filenameRoot + "_"
				+ operation + "Param.xml";
		InputStream is = target.getClass().getClassLoader()
				.getResourceAsStream(filename);
		if (is == null) {
			filename = classname + "/params/" + filenameRoot + "_Param.xml";
			is = target.getClass().getClassLoader()
					.getResourceAsStream(filename);
			if (is == null) {
				filename = classname + "/params/" + filenameRoot + "_reportParam.xml";
				is = target.getClass().getClassLoader()
						.getResourceAsStream(filename);
			}
			if (is == null) {
				filename = classname + "/params/" + filenameRoot + "_transformParam.xml";
				is = target.getClass().getClassLoader()
						.getResourceAsStream(filename);
			}
		}

		String param;
		if (is != null) {
			Scanner input = new Scanner(is);
			try {
				while (input.hasNextLine()) {
					final String line = input.nextLine();
					contents.append(line);
					// Lines are joined with the platform separator, so the trailing newline of the
					// last line is kept.
					contents.append(System.getProperty("line.separator"));
				}
			} finally {
				input.close();
			}

			param = contents.toString();
		} else {
			return null;
		}

		// The template and the original are parsed separately, because processCommonPages reads
		// from one and appends into the other.
		final Document document = getTemplate(param);
		final Document oriDoc = XMLUtilities.strToDom(param);

		// set the current page to zero before presenting the parameters.
		final Page currentPage = new Page(0);
		processCommonPages(oriDoc, document, currentPage);

		String docStr = XMLUtilities.domToStr(document);
		// %SERVICE_NAME% is filled with the stripped class name, such as "Foo", not the full class
		// name.
		docStr = docStr.replace("%SERVICE_NAME%", filenameRoot);

		// An empty serialization leaves the raw file text as the result.
		if (docStr.length() > 0) {
			param = docStr;
		}
		return param;
	}

	/**
	 * Adds the parameters contained in parametersXML and adds in common pages 
	 * to the parameters associated with a method.
	 * 
	 * @param parametersXML
	 *            The XML file being added into the method parameter file
	 * @param resultDoc
	 *            The method parameter file
	 * @param currentPage
	 *            The page index of the current page.
	 */
	private static void processCommonPages(Document parametersXML,
			Document resultDoc, Page currentPage) {

		final Node newPageMap = resultDoc.getElementsByTagName("pagemap").item(
				0);
		final Node newParams = resultDoc.getElementsByTagName("parameters")
				.item(0);

		try {
			String pattern = "//parameters/commonpages/commonpage";
			NodeList commonpages = XMLUtilities.getNodeXpath(parametersXML,
					pattern);
			int numberOfPages = commonpages.getLength();

			// Common pages are merged first and recursively, so their pages come before this
			// file's own pages. Each one advances currentPage.
			if (numberOfPages > 0) {
				for (int i = 0; i < numberOfPages; i++) {
					// get the filename
					String commonpageFile = commonpages.item(i).getAttributes()
							.getNamedItem("file").getNodeValue();
					if (commonpageFile != null) {
						Document doc = XMLUtilities.loadXml(Thread
								.currentThread().getContextClassLoader()
								.getResource(commonpageFile).getFile());
						processCommonPages(doc, resultDoc, currentPage);
					}
				}
			}

			pattern = "//parameters/pagemap/pagejump";
			NodeList pageJumps = XMLUtilities.getNodeXpath(parametersXML,
					pattern);
			for (int j = 0; j < pageJumps.getLength(); j++) {
				// replacePage changes the source node in place before it is imported.
				Node pageJump = replacePage(pageJumps.item(j),
						currentPage.getPage());
				newPageMap.appendChild(resultDoc.importNode(pageJump, true));
			}

			pattern = "//parameters/parameterGroup";

			NodeList paramsGroups = XMLUtilities.getNodeXpath(parametersXML,
					pattern);
			for (int j = 0; j < paramsGroups.getLength(); j++) {
				newParams
						.appendChild(resultDoc.importNode(paramsGroups.item(j),
								true));
			}

			pattern = "//parameters/parameter";
			NodeList params = XMLUtilities.getNodeXpath(parametersXML, pattern);
			for (int j = 0; j < params.getLength(); j++) {
				Node param = replacePage(params.item(j), currentPage.getPage());
				newParams.appendChild(resultDoc.importNode(param, true));

			}

			// The page of the last parameter becomes the offset for the next merge. With no
			// parameters, or no page attribute, the offset resets to 1.
			if (params.getLength() > 0) {
				final Node pageNode = params.item(params.getLength() - 1)
						.getAttributes()
						.getNamedItem("page");
				if (pageNode != null) {
					final String lastPage = params.item(params.getLength() - 1)
							.getAttributes()
							.getNamedItem("page")
							.getNodeValue();
					currentPage.setPage(Integer.parseInt(lastPage));
				} else {
					currentPage.setPage(1);
				}
			} else {
				currentPage.setPage(1);
			}

		} catch (final XPathExpressionException e) {
			e.printStackTrace();
		} catch (final DOMException e) {
			e.printStackTrace();
		} catch (final ParserConfigurationException e) {
			e.printStackTrace();
		} catch (final SAXException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Converts the pages and parameters in the commonpages file to the current
	 * page within a full service XML file.
	 * 
	 * @param inNode
	 *            inNode The next node from the parameter file to add to the
	 *            returnNode
	 * @param currentPage
	 *            The page index of the current page.
	 * @return the inNode that has been updated to reflect the page index of the
	 *         current page.
	 */
	private static Node replacePage(Node inNode, int currentPage) {
		int newPage = 0;
		final NamedNodeMap attrs = inNode.getAttributes();

		if (attrs.getNamedItem("page") != null) {
			// A page of 2 at offset 3 becomes 5.
			newPage = Integer.parseInt(attrs.getNamedItem("page").getNodeValue())
					+ currentPage;
			attrs.getNamedItem("page").setNodeValue("" + newPage);
		}

		if (attrs.getNamedItem("next") != null) {

			newPage = Integer.parseInt(attrs.getNamedItem("next").getNodeValue())
					+ currentPage;
			// A next value of -1 is left unchanged, so it is not shifted by the offset.
			if (Integer.parseInt(attrs.getNamedItem("next").getNodeValue()) != -1)
				attrs.getNamedItem("next").setNodeValue("" + newPage);

		}

		if (attrs.getNamedItem("previous") != null) {

			newPage = Integer.parseInt(attrs.getNamedItem("previous").getNodeValue())
					+ currentPage;
			attrs.getNamedItem("previous").setNodeValue("" + newPage);
		}

		final NodeList paramChl = inNode.getChildNodes();
		for (int i = 0; i < paramChl.getLength(); i++) {
			// Store elements carry a page scope that must move with their parameter.
			if (paramChl.item(i).getNodeName().equalsIgnoreCase("store")) {
				// shift the scope page of the store element
				final Node scope = paramChl.item(i).getAttributes()
						.getNamedItem("scope");
				if (scope != null) {
					newPage = Integer.parseInt(scope.getNodeValue()) + currentPage;
					scope.setNodeValue("" + newPage);
				}
			}
		}
		return inNode;
	}

	/**
	 * Create new document based on the parameters specified, with an empty
	 * parameters element containing an empty pagemap.
	 * 
	 * @param paramStr
	 *            the parameters to be used
	 * @return the Document resulting from the instantiation of the template
	 *         using the parameters
	 */
	private static Document getTemplate(String paramStr) {
		// read parameter template
		Document newDoc = null;

		final Document parametersXML = XMLUtilities.strToDom(paramStr);
		newDoc = XMLUtilities.createDom();
		newDoc.appendChild(newDoc.importNode(
				parametersXML.getDocumentElement(), true));
		// The first parameters element is swapped for an empty one with an empty pagemap. Other
		// top-level content is kept.
		final Node oldParams = newDoc.getElementsByTagName(
				"parameters").item(0);

		final Node parentNode = oldParams.getParentNode();

		parentNode.removeChild(oldParams);
		final Node newParams = newDoc
				.createElement("parameters");
		final Node newPageMap = newDoc
				.createElement("pagemap");

		newParams.appendChild(newPageMap);
		XMLUtilities.domToStr(newDoc);

		parentNode.appendChild(newParams);
		return newDoc;
	}
}
