/*
 * Builds the JDOM elements that describe a measure selection. A measures element carrying a
 * percentageScale attribute holds one measure element per selected id, and each measure can have
 * input and output children. Matrix and scalar parameter values go into one shared input element,
 * skipping null values. An output appears only when a dyad-level output location is set.
 * CustomReportsModel reads the same element-name constants when loading.
 */
package edu.cmu.casos.ora.gui.reports;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;

import java.util.Collection;
import java.util.List;

import org.jdom.Element;

public class OraScriptXml {
	public static final String MEASURES_ELEMENT = "measures";
	public static final String MEASURE_ELEMENT  = "measure";
	public static final String ID_ELEMENT = "id";
	public static final String MATRIX_ELEMENT = "matrix";
    public OraScriptXml() {
    }

    public static Element createMeasuresElement(MeasureManagerModel measureManagerModel) {
    	Element element = new Element(OraScriptXml.MEASURES_ELEMENT);
		element.setAttribute("percentageScale", Boolean.toString(measureManagerModel.isPercentageScale()));

		Collection<String> measureIds = measureManagerModel.getSelectedMeasureIds();
		for (String measureId : measureIds) {
			element.addContent(createMeasureElement(measureManagerModel, measureId));
		}
		return element;
	}

    public static Element createMeasureElement(MeasureManagerModel measureManagerModel, String measureId) {
		Element element = new Element(OraScriptXml.MEASURE_ELEMENT);
		element.setAttribute(OraScriptXml.ID_ELEMENT, measureId);

		MeasureManagerModel.OraMeasureInputValues inputValues = measureManagerModel.getMeasureInputValues(measureId);
		// A null collection of input values leaves the measure element with only its id.
		if (inputValues != null) {
			for (MeasureManagerModel.OraMeasureInputValue inputValue : inputValues) {
				Element e = getMeasureInputElement(inputValue);
				// An input value whose parameters are all null yields null and adds nothing.
				if (e != null) {
					element.addContent(e);
				}
			}
		}

		Element outputElement = getMeasureOutputElement(measureManagerModel, measureId);
		if (outputElement != null) {
			element.addContent(outputElement);
		}
		return element;
	}

	public static Element createMatrixElement(Graph matrix) {
		Element element = new Element(OraScriptXml.MATRIX_ELEMENT);
		element.setAttribute(OraScriptXml.ID_ELEMENT, matrix.getId());
		return element;
	}

	public static Element getMeasureOutputElement(MeasureManagerModel measureManagerModel, String measureId) {
		// Without a dyad-level location the measure gets no output element, whatever format is
		// set.
		if (measureManagerModel.getDyadLevelOutputLocation(measureId) == null) {
			return null;
		}

		Element outputElement = new Element("output");
		Element dyadLevelElement = new Element("dyadLevel");
		Element filenameElement = new Element("filename");
		Element formatElement = new Element("format");

		filenameElement.setText(measureManagerModel.getDyadLevelOutputLocation(measureId));
		formatElement.setText(measureManagerModel.getDyadLevelOutputFormat(measureId));

		dyadLevelElement.addContent(filenameElement);
		dyadLevelElement.addContent(formatElement);

		outputElement.addContent(dyadLevelElement);
		return outputElement;
	}

	public static Element getMeasureInputElement(MeasureManagerModel.OraMeasureInputValue inputValue) {
		// Matrix values go in first and the scalar pass appends to the same element, so one input
		// holds both kinds. The result stays null if neither list has a non-null value.
		Element inputElement = addParameterValues(MATRIX_ELEMENT, inputValue.getMatrixParameterValues(), null);
		return addParameterValues("scalar", inputValue.getScalarParameterValues(), inputElement);
	}

	public static Element addParameterValues(String inputType, List<MeasureManagerModel.ParameterValue> parameterValues, Element inputElement) {
    	if (parameterValues == null) {
    		return inputElement;
		}

    	for (MeasureManagerModel.ParameterValue parameter : parameterValues) {
    		if (parameter.get() == null) {
    			continue;
			}

			// The input element is made on the first non-null value, so a list with only null
			// values returns the element passed in, which may be null.
			if (inputElement == null) {
				 inputElement = new Element("input");
			}

    		Element e = new Element(inputType);
    		// An unnamed parameter puts its value in the id attribute with no text. A named
    		// parameter puts its name in a name attribute and its value as text; for example, name
    		// k with value 3 gives a scalar named k whose text is 3.
    		if (parameter.getParameter().getName() == null) {
    			e.setAttribute(ID_ELEMENT, parameter.get().toString());
			}
    		else {
                e.setAttribute("name", parameter.getParameter().getName());
                e.setText(parameter.get().toString());
			}
    		inputElement.addContent(e);
		}

		return inputElement;
	}
}
