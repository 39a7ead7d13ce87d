/*
 * Turns a TransformParameters into a JDOM "transform" element, or into pretty-printed XML text,
 * for report scripts. The element gets one child per selected operation, in list order. Each child
 * is named by the operation's XML name and carries the attributes or child elements that operation
 * needs, read from the matching fields of the parameters.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.ora.gui.reports.OraScriptFileWriter;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters.Operation;

import java.io.IOException;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.SAXException;

public class TransformParametersXML {

	/**
	 * Delegates each operation to createTransformOperationElement. An empty operation list gives
	 * an empty transform element.
	 */
	public static Element createTransformElement(
			TransformParameters transformParameters) throws IOException, SAXException {
		Element transformElement = new Element("transform");
		
		// iterate over registered operations
		for (Operation operation : transformParameters.getOperationList()) {
			transformElement.addContent(createTransformOperationElement(transformParameters, operation));
		}

		return transformElement;
	}

	public static String createTransformXML(TransformParameters parameters) throws IOException, SAXException {
		// The pretty format indents nested elements, so the string spans several lines.
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		return outputter.outputString(createTransformElement(parameters));
	}

	public static Element createTransformOperationElement(
			TransformParameters transformParameters, Operation operation) throws IOException, SAXException {
		// Operations with no branch below, such as binarize, transpose or removeSelfLoops, come
		// out as empty elements like <binarize/>.
		Element operationElement = new Element(operation.getXmlElementName());
		
		if (Operation.DICHOTOMIZE == operation) {
			// The criteria field must be set, because name() is called on it. A cutoff of 2.5f is
			// written as "2.5".
			operationElement.setAttribute("criteria", transformParameters.getDichotomizeCriteria().name());
			operationElement.setAttribute("cutoff", String.valueOf(transformParameters.getDichotomizeCutoff()));
			
		} else if (Operation.FILTER_EDGES == operation) {
			operationElement.setAttribute("criteria", transformParameters.getFilterEdgesCriteria().name());
			operationElement.setAttribute("cutoff", String.valueOf(transformParameters.getFilterEdgesCutoff()));
			
		// graph id is written only when present
		} else if (Operation.REMOVE_ISOLATES == operation) {
			// Uses the helper so that an unset graph id is left out instead of written.
			setOptionalAttribute(operationElement, "graphId", transformParameters.getRemoveIsolatesGraphId());
		} else if (Operation.REMOVE_PENDANTS == operation) { 
			setOptionalAttribute(operationElement, "graphId", transformParameters.getRemovePendantsGraphId());
		} else if (Operation.SYMMETRIZE == operation) {
			operationElement.setAttribute("method", transformParameters.getSymmetrizeMethod().name());
			
		} else if (Operation.CONFORM == operation) {
			operationElement.setAttribute("method", transformParameters.getConformMethod().name());
			
		}
		else if (Operation.CREATE_ATTRIBUTE_PARTITION_GRAPHS== operation) {
			// Writes the stored attribute ID of the partition attribute.
			operationElement.setAttribute("attributeId", transformParameters.getCreatePartitionGraphsAttribute());
		}
		else if (Operation.SUBSET_NODES == operation) {
			// Node and nodeset children are produced by OraScriptFileWriter from the two subset
			// lists. Empty lists add no children.
			OraScriptFileWriter.addNodeElements(operationElement, transformParameters.getSubsetNodeList());
			OraScriptFileWriter.addNodesetElements(operationElement, transformParameters.getSubsetNodesetList());
							
		} else if (Operation.REMOVE_NODES == operation) {
			OraScriptFileWriter.addNodeElements(operationElement, transformParameters.getRemoveNodeList());
			
			// Each nodeset to remove becomes an inline "nodeSet" child that carries only its id.
			for (Nodeset nodeset : transformParameters.getRemoveNodesetList()) {
				Element nodesetElement = new Element("nodeSet");
				nodesetElement.setAttribute("id", nodeset.getId());
				operationElement.addContent(nodesetElement);
			}
			
		} else if (Operation.REMOVE_GRAPHS == operation) {
			// Each graph to remove becomes a "graph" child with its id, in list order.
			for (Graph graph : transformParameters.getRemoveGraphsList()) {
				Element graphElement = new Element("graph");
				graphElement.setAttribute("id", graph.getId());
				operationElement.addContent(graphElement);
			}
			
		} else if (Operation.SUBSET_GRAPHS == operation) {
			OraScriptFileWriter.addMatrixElements(operationElement, transformParameters.getSubsetGraphList());
			
		} else if (Operation.CREATE_METAMATRIX == operation) {
			// Requires the meta-matrix NodesetInfo to be set, and reads its type name and id
			// fields directly.
			operationElement.setAttribute("nodesetType", transformParameters.getCreateMetaMatrixNodesetData().type.getName());
			operationElement.setAttribute("nodesetId", transformParameters.getCreateMetaMatrixNodesetData().id);
		} else if (Operation.COMBINE_UNIMODAL_GRAPHS_BY_TYPE == operation) {
			operationElement.setAttribute("method", transformParameters.getCombineUnimodalGraphsByTypeMethod().name());
			
		} else if (Operation.COMBINE_BIMODAL_GRAPHS_BY_TYPE == operation) {
			operationElement.setAttribute("method", transformParameters.getCombineBimodalGraphsByTypeMethod().name());
			
		} else if (Operation.TRANSPOSE_BY_NODESET_ORDER == operation) {
			// Writes one "nodeset" child per type, in list order, so the element records the full
			// transpose ordering.
			for (NodesetType nodesetType : transformParameters.getTransposeNodesetOrder()) {
				Element nodesetElement = new Element("nodeset");
				nodesetElement.setAttribute("type", nodesetType.name());
				operationElement.addContent(nodesetElement);
			}
		} else if (Operation.TRANSFORM_NEGATIVE_EDGES == operation) {
			operationElement.setAttribute("method", transformParameters.getTransformNegativeEdgesMethod().name());
		}
		
		return operationElement;
	}

	/**
	 * Sets the attribute only when the value is non-null and non-empty. Otherwise the element
	 * stays unchanged.
	 */
	private static void setOptionalAttribute(Element elem, String attribName, String value) {
		if ((value == null) || value.isEmpty()) {
			// do nothing -- no value
		} else {
			// set attribute
			elem.setAttribute(attribName, value);
		}
	}

}
