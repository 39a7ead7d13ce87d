/*
 * Builds, from the values in an OrgAhead dialog, the XML config that OrgAheadFileImporter reads
 * back, then writes it out on request. The document is filled once in the constructor, so later
 * changes in the dialog do not reach it unless a new writer is made.
 */
package edu.cmu.casos.orgahead.parsers;

import edu.cmu.casos.orgahead.controller.OrgAheadController;
import edu.cmu.casos.orgahead.gui.OrgAheadDialog;

import java.io.FileWriter;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class OrgAheadFileWriter {
	private final OrgAheadDialog dialog;
	private final org.jdom.Document document;

	public OrgAheadFileWriter(OrgAheadDialog dialog) throws Exception {
		this.dialog = dialog;
		this.document = new org.jdom.Document();
		populateDocument();
	}

	private void populateDocument() {
		Element rootElement = new Element("OrgAhead");
		Element datasetElement = new Element("dataset");
		rootElement.addContent(datasetElement);

		Element metamatrixElement = new Element("metamatrix");
		// Each dataset child holds a single attribute whose name (metamatrix, network, resources)
		// is the key the importer looks up; the element name itself is not read.
		metamatrixElement.setAttribute("metamatrix", dialog.getMetaMatrixName());
		datasetElement.addContent(metamatrixElement);
		Element networkElement = new Element("metamatrix");
		networkElement.setAttribute("network", dialog.getNetworkGraphName());
		datasetElement.addContent(networkElement);
		Element resourceElement = new Element("metamatrix");
		resourceElement.setAttribute("resources", dialog.getResourceGraphName());
		datasetElement.addContent(resourceElement);

		Element parameterRoot = new Element("parameters");
		rootElement.addContent(parameterRoot);
		for (OrgAheadController.Parameters parameter : OrgAheadController.Parameters.values()) {
			Element param = new Element("param");
			// One param per enum constant, named by its verbose text, so the importer maps each
			// verbose name to the value taken from the dialog.
			param.setAttribute(parameter.verbose, dialog.getValue(parameter));
			parameterRoot.addContent(param);
		}
		Element param = new Element("param"); // Non config parameters
		param.setAttribute("extra_params", dialog.getExtraParametersText());
		parameterRoot.addContent(param);

		document.setRootElement(rootElement);
	}

	public void write(String fileName) throws IOException {
		FileWriter writer = new FileWriter(fileName);
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		outputter.output(document, writer);
	}
}
