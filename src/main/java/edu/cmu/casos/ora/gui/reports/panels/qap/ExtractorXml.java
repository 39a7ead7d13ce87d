/*
 * Writes an Extractors configuration as JDOM elements appended to a parent the caller supplies. It
 * writes a graphType element carrying the row and column nodeset ids first, then one dependent
 * element, then one independent element per independent extractor in order. Each extractor element
 * holds an extractFrom child, which names either every meta-matrix or one meta-matrix with an
 * optional date. An extract child follows, and its content depends on the data type.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;

import java.util.Collection;

import org.jdom.Element;

public class ExtractorXml {
    /**
     * Appends to parent rather than reading from it. The graph type and dependent must be
     * non-null, because their accessors are called without checks.
     */
    public void parse(Element parent, Extractors extractors) {
        Element graphTypeElement = new Element("graphType");
        graphTypeElement.setAttribute("rowNodesetId", extractors.getGraphType().getSourceId());
        graphTypeElement.setAttribute("colNodesetId", extractors.getGraphType().getTargetId());
        parent.addContent(graphTypeElement);

        addDependent(parent, extractors);
        addIndependent(parent, extractors);
    }

    private void addDependent(Element parent, Extractors extractors) {
        Extractor dependent = extractors.getDependent();
        parent.addContent(createExtractorElement("dependent", dependent));
    }

    private void addIndependent(Element parent, Extractors extractors) {
        Collection<Extractor> independents = extractors.getIndependents();
        for (Extractor independent : independents) {
            parent.addContent(createExtractorElement("independent", independent));
        }
    }

    private Element createExtractorElement(String elementName, Extractor extractor) {
        Element result = new Element(elementName);

        result.addContent(createElementExtractFrom(extractor));

        Element extract = new Element("extract");
        DataType type = extractor.getType();
        // Types outside the five listed cases, such as SELECT_ME, leave the extract element empty.
        switch (type) {
            case ATTRIBUTE_VALUE_COLUMN_REPEATED:
            case ATTRIBUTE_VALUE_ROW_REPEATED: {
                addExtractAttributeValue(extract, extractor);
                break;
            }
            case MEASURE_VALUE_COLUMN_REPEATED:
            case MEASURE_VALUE_ROW_REPEATED: {
                addExtractMeasureValue(extract, extractor);
                break;
            }
            case NETWORK: {
                addExtractNetworkValue(extract, extractor);
                break;
            }
        }

        result.addContent(extract);

        return result;
    }

    /**
     * Network data writes one matrix element with id and transform only when exactly one graph id
     * is set; with zero or several ids the extract element stays empty.
     */
    private void addExtractNetworkValue(Element extract, Extractor extractor) {
        if (extractor.getGraphIds().size() == 1) {
            Element matrix = new Element("matrix");
            this.setAttributes(matrix, "id", extractor.getGraphIds().get(0)
                    , "transform", extractor.getTransform().name());

            extract.addContent(matrix);
        }
    }

    /**
     * Measure data writes id, construction method and transform on the measure element, and adds
     * one matrix child per graph id in list order.
     */
    private void addExtractMeasureValue(Element extract, Extractor extractor) {
        Element measure = new Element("measure");
        this.setAttributes(measure, "id", extractor.getMeasureId(), "method"
                , extractor.getConstruction().name(), "transform", extractor.getTransform().name());

        for (String matrixId : extractor.getGraphIds()) {
            Element matrix = new Element("matrix");
            this.setAttributes(matrix, "id", matrixId);
            measure.addContent(matrix);
        }

        extract.addContent(measure);
    }

    /**
     * Attribute data mirrors the measure layout but lists nodeset children instead of matrix
     * children.
     */
    private void addExtractAttributeValue(Element extract, Extractor extractor) {
        Element attribute = new Element("attribute");
        this.setAttributes(attribute, "id", extractor.getAttributeId(), "method"
                , extractor.getConstruction().name(), "transform", extractor.getTransform().name());

        for (String nodesetId : extractor.getNodesetIds()) {
            Element nodeset = new Element("nodeset");
            nodeset.setAttribute("id", nodesetId);
            attribute.addContent(nodeset);
        }

        extract.addContent(attribute);
    }

    private Element createElementExtractFrom(Extractor extractor) {
        Element extractFrom = new Element("extractFrom");
        if (extractor.isAllMetaNetworks()) {
            extractFrom.addContent(new Element("eachMetaMatrix"));
        } else {
            MetaNetworkIdentifier metaNetworkId = extractor.getMetaNetworkId();
            Element metaMatrix = new Element("metaMatrix");
            metaMatrix.setAttribute("id", metaNetworkId.id);
            MetaDate date = metaNetworkId.date;
            // The date attribute is written in DyNetML string form only for a non-empty date.
            if (!MetaDateUtils.isEmptyDate(date)) {
                metaMatrix.setAttribute("date", MetaDateUtils.createDynetmlDateString(date));
            }
            extractFrom.addContent(metaMatrix);
        }
        return extractFrom;
    }

    /**
     * Takes alternating name and value strings, so it needs an even argument count because each
     * name reads the value after it. For example, (e, "id", "g1") sets id=g1.
     */
    private void setAttributes(Element element, String... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            element.setAttribute(namesAndValues[i], namesAndValues[i + 1]);
        }
    }
}
