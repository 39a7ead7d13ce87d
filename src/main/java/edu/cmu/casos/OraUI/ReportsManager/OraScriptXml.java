/*
 * Builds the JDOM measures element of an ORA script or saved report from a MeasureManagerModel,
 * and holds the element names that CustomReportsModel reads back. createMeasuresElement makes one
 * measure element per selected id. Each measure element gets an input child for each input value
 * with a non-null parameter value, and an output child when a dyad-level output location is set.
 * Builders return null when they have nothing to hold, and callers then skip that child.
 */
package edu.cmu.casos.OraUI.ReportsManager;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.metamatrix.Graph;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * OraScriptXml
 * <p/>
 * Helper class for processing XML elements for ora script
 *
 */
public class OraScriptXml {
    // ORA script element names
    public static final String MEASURES_ELEMENT = "measures";
    public static final String MEASURE_ELEMENT = "measure";
    public static final String ID_ELEMENT = "id";

    public static final String MATRIX_ELEMENT = "matrix";

    public static Element createMeasuresElement(MeasureManagerModel measureManagerModel) {
        Element measuresElement = new Element(MEASURES_ELEMENT);
        // Child order follows the order that getSelectedMeasureIds gives.
        Iterator it = measureManagerModel.getSelectedMeasureIds().iterator();
        while (it.hasNext()) {
            String measureId = (String) it.next();
            Element measureElement = createMeasureElement(measureManagerModel,measureId);
            measuresElement.addContent(measureElement);
        }
        return measuresElement;
    }

    public static Element createMeasureElement(MeasureManagerModel measureManagerModel,String measureId) {
        Element measureElement = new Element(MEASURE_ELEMENT);
        measureElement.setAttribute(ID_ELEMENT, measureId);

        MeasureManagerModel.OraMeasureInputValues oraMeasureInputValues = measureManagerModel.getMeasureInputValues(measureId);
        // Null input values just mean the measure element gets no input children.
        if (oraMeasureInputValues != null) {
            // add the input element(s)
            Iterator iterator = oraMeasureInputValues.iterator();
            while (iterator.hasNext()) {
                MeasureManagerModel.OraMeasureInputValue inputValue = (MeasureManagerModel.OraMeasureInputValue) iterator.next();
                Element inputElement = getMeasureInputElement(inputValue);
                if (inputElement != null) {
                    measureElement.addContent(inputElement);
                }
            }
        }
        // add the output element
        Element outputElement = getMeasureOutputElement(measureManagerModel, measureId);
        if (outputElement != null) {
            measureElement.addContent(outputElement);
        }
        return measureElement;
    }

    public static Element getMeasureOutputElement(MeasureManagerModel measureManagerModel, String measureId) {
        // No dyad-level location means no output element; the format is written only together with
        // a location.
        if (measureManagerModel.getDyadLevelOutputLocation(measureId) == null) {
            return null;
        }
        Element outputElement = new Element("output");
        Element dyadLevelElement = new Element("dyadLevel");
        Element dyadLevelFilenameElement = new Element("filename");
        Element dyadLevelFormatElement = new Element("format");
        dyadLevelFilenameElement.setText(measureManagerModel.getDyadLevelOutputLocation(measureId));
        dyadLevelFormatElement.setText(measureManagerModel.getDyadLevelOutputFormat(measureId));
        dyadLevelElement.addContent(dyadLevelFilenameElement);
        dyadLevelElement.addContent(dyadLevelFormatElement);
        outputElement.addContent(dyadLevelElement);
        return outputElement;
    }

    public static Element getMeasureInputElement(MeasureManagerModel.OraMeasureInputValue measureInputValue) {
        // Matrix values go first, and scalars are appended to the same element. Passing null lets
        // addParameterValues create the element only when a non-null value appears, so with none
        // the result is null and the caller skips it. One matrix value plus scalars a set and b
        // null gives an input with one matrix child and one scalar child.
        Element inputElement = addParameterValues(MATRIX_ELEMENT, measureInputValue.getMatrixParameterValues(), null);
        inputElement = addParameterValues("scalar", measureInputValue.getScalarParameterValues(), inputElement);
        return inputElement;
    }

    public static Element addParameterValues(String elementName, List<MeasureManagerModel.ParameterValue> parameterValues, Element inputElement) {
        // A null list leaves the passed element as it was, including null.
        if (parameterValues == null) {
            return inputElement;
        }
        Iterator it = parameterValues.iterator();
        while (it.hasNext()) {
            // add the parameter values
            MeasureManagerModel.ParameterValue parameterValue = (MeasureManagerModel.ParameterValue) it.next();
            // Null values add nothing and do not by themselves create the input element.
            if (parameterValue.get() != null) {
                if (inputElement == null) {
                    inputElement = new Element("input");
                }
                Element valueElement = new Element(elementName);
                if (parameterValue.getParameter().getName() == null) {
                    // this should only happen for measures where a parameter number is used as scalar value
                    valueElement.setAttribute(ID_ELEMENT, parameterValue.get());
                } else {
                    // A named scalar parameter alpha with value 0.5 becomes a scalar child with
                    // name attribute alpha and text 0.5.
                    valueElement.setAttribute("name", parameterValue.getParameter().getName());
                    valueElement.setText(parameterValue.get());
                }
                inputElement.addContent(valueElement);
            }
        }
        return inputElement;
    }

    /**
     * Carries only the graph id, as its id attribute.
     */
    public static Element createMatrixElement(Graph graph) {
        Element matrixElement = new Element(MATRIX_ELEMENT);
        matrixElement.setAttribute(ID_ELEMENT, graph.getId());
        return matrixElement;
    }

}
