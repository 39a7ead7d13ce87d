/*
 * Builds one "transform" element with a child for each transform switched on in the parameters,
 * always in the same fixed order. Steps that are switched off add nothing, so with every flag off
 * the element is empty. Node, nodeset and graph lists become child elements that carry their ids.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.OraScriptFileWriter;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.List;

import org.jdom.Element;

/**
 * Turns TransformParameters into the script's "transform" element.
 */
public class TransformParametersXML {

	public static Element createTransformElement(final TransformParameters parameters) {
		Element transformElement = new Element("transform");
		// The criteria come from a getter, and the cutoff is written with String.valueOf.
		if (parameters.dichotomize) {
			Element dichotomizeElement = new Element("dichotomize");
			dichotomizeElement.setAttribute("criteria", parameters.getDichotomizeCriteria());
			dichotomizeElement.setAttribute("cutoff", String.valueOf(parameters.dichotomizeCutoff));
			transformElement.addContent(dichotomizeElement);
		}
		if (parameters.filterEdges) {
			Element filter = new Element("filterEdges");
			filter.setAttribute("criteria", parameters.getFilterEdgesCriteria());
			filter.setAttribute("cutoff", String.valueOf(parameters.filterEdgesCutoff));
			transformElement.addContent(filter);
		}
		if (parameters.binarize) {
			transformElement.addContent(new Element("binarize"));
		}
		if (parameters.symmetrize) {
			Element symmetrizeElement = new Element("symmetrize");
			// The method is written as its toString text.
			symmetrizeElement.setAttribute("method", parameters.symmetrizeMethod.toString());
			transformElement.addContent(symmetrizeElement);
		}
		if (parameters.removeIsolates) {
			transformElement.addContent(new Element("removeIsolates"));
		}
		if (parameters.removePendants) {
			transformElement.addContent(new Element("removePendants"));
		}
		if (parameters.conform) {
			Element conformElement = new Element("conform");
			conformElement.setAttribute("method", parameters.conformMethod.toString());
			transformElement.addContent(conformElement);
		}
		if (parameters.createUnionMatrices) {
			// The createUnionMatrices flag writes an element named createUnionGraphs.
			transformElement.addContent(new Element("createUnionGraphs"));
		}
		if (parameters.createPartitionMatrices) {
			Element partitionGraphsElement = new Element("createAttributePartitionGraphs");
			partitionGraphsElement.setAttribute("attributeId", parameters.createPartitionMatricesAttribute);
			transformElement.addContent(partitionGraphsElement);
		}
		if (parameters.subsetNodes) {
			Element subsetNodes = new Element("subsetNodes");
			// A null subsetNodeList leaves this element with no children.
			createOrgNodeChildElements(subsetNodes, parameters.subsetNodeList);
			transformElement.addContent(subsetNodes);
		}
		if (parameters.removeNodes) {
			Element removeNodes = new Element("removeNodes");
			createOrgNodeChildElements(removeNodes, parameters.removeNodeList);
			// Nodesets follow the individual nodes, each as a nodeSet element carrying only its
			// id.
			for (final Nodeset nodeset : parameters.removeNodesetList) {
				Element nodesetElement = new Element("nodeSet");
				nodesetElement.setAttribute(OraScriptFileWriter.ID, nodeset.getId());
				removeNodes.addContent(nodesetElement);
			}
			transformElement.addContent(removeNodes);
		}
		if (parameters.removeGraphs) {
			Element removeGraphs = new Element("removeGraphs");
			// Each graph becomes a graph element carrying only its id, in list order.
			for (final Graph graph : parameters.removeGraphsList) {
				final Element graphElement = new Element("graph");
				graphElement.setAttribute(OraScriptFileWriter.ID, graph.getId());
				removeGraphs.addContent(graphElement);
			}
			transformElement.addContent(removeGraphs);
		}
		// When switched on, createMetaMatrix is always the last child.
		if (parameters.createMetaMatrix) {
			transformElement.addContent(new Element("createMetaMatrix"));
		}
		return transformElement;
	}

	/**
	 * A null list adds nothing. Each node records its container nodeset id.
	 */
	private static void createOrgNodeChildElements(final Element parentElement, final List<OrgNode> nodes) {
		if (nodes != null) {
			for (OrgNode orgNode : nodes) {
				// Node elements keep the order of the list.
				Element nodeElement = new Element("node");
				nodeElement.setAttribute("nodesetId", orgNode.getContainer().getId());
				nodeElement.setAttribute(OraScriptFileWriter.ID, orgNode.getId());
				parentElement.addContent(nodeElement);
			}
		}
	}
}
