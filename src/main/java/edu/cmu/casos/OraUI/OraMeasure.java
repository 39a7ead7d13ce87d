package edu.cmu.casos.OraUI;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * OraMeasure provides a wrapper for an element in the measures XML file.
 */
public class OraMeasure implements Comparable<OraMeasure> {
    /**
     * CONSTANTS
     */
    public static final String NODE_LEVEL = "nodeLevel";
    public static final String GRAPH_LEVEL = "graphLevel";

    /**
     * FIELDS
     */
    private final Element measureElement;
    /**
     * Read from the original element's "id" attribute at construction and never changed
     * afterwards. compareTo orders measures by it, and the model keys its lookup table by it.
     */
    private final String id;

    private final String firstName;
    private final String lastName;
    private final String formattedName;
    /**
     * Built from the cloned element's "input" child, so the matrix and scalar lists are fixed once
     * the constructor returns.
     */
    private final Input input;

    /**
     * Stays null when the measure element has no complexity/time child.
     */
    private String timeComplexity;
    private boolean enabledByDefault;
    /**
     * Filled only through setHelp. The model sets it to the help description text.
     */
    private String help;

    /**
     * Holds the tag names of the children of the "output" element, in document order. For example,
     * <output><nodeLevel/><graphLevel/></output> gives [nodeLevel, graphLevel].
     */
    private List<String> outputLevels;

    /**
     * Basic constructor
     *
     * @param measureElement
     * @param firstName
     * @param lastName
     */
    public OraMeasure (Element measureElement, String firstName, String lastName) {
        // A null or empty first name leaves the formatted name as the last name alone. Otherwise
        // "Smith" and "Ann" give "Smith, Ann".
        this.firstName = firstName;
        this.lastName = lastName;

        String formattedName = lastName;

        if (firstName != null && !firstName.equals("")) {
            formattedName = lastName + ", " + firstName;
        }

        // Clone the element, so that any modifications to the underlying XML structure can be performed
        // without side effect on the original XML element.
        this.measureElement = (Element) measureElement.clone();
        this.formattedName = formattedName;
        this.id = measureElement.getAttributeValue("id");
        // This must run after the clone is assigned, because getInputElement reads from
        // measureElement. A measure with no "input" child makes Input.parse fail on null.
        this.input = new Input(getInputElement());

        // Both parsers read the caller's element rather than the clone. The results are the same,
        // since the clone is taken before this point.
        parseOutputLevels(measureElement);
        parseComplexity(measureElement);

        // By default measures are enabled
        enabledByDefault = true;
        Element enabledByDefaultElement = measureElement.getChild("enabledByDefault");
        if (enabledByDefaultElement != null) {
            // parseBoolean is true only for "true", ignoring case. Any other text, including
            // blank, turns the measure off, whereas a missing element leaves it on.
            enabledByDefault = Boolean.parseBoolean(enabledByDefaultElement.getText());
        }
    }

    /**
     * Default toString implementation.
     *
     * @return
     */
    public String toString() {
        return (formattedName);
    }

    /**
     * Compares measures by their id.
     *
     * @param o
     * @return
     */
    @Override
    public int compareTo(OraMeasure o) {
        // Two measures with a null id throw here. Measures with equal ids compare as equal.
        return this.getId().compareTo(o.getId());
    }

    /**
     * parseOutputLevels
     * Parse the output level element to gather possible output levels.
     *
     * @param measureElement
     */
    private void parseOutputLevels(Element measureElement) {
        outputLevels = new ArrayList<String>();

        Element outputElement = measureElement.getChild("output"); // WARNING Hard-coded Tag
        // The "output" child is required. A measure element without it throws a
        // NullPointerException during construction.
        List<Element> outputChildren = outputElement.getChildren();
        for (Element outputChildElement : outputChildren) {
            outputLevels.add(outputChildElement.getName());
        }
    }

    /**
     * parseComplexity
     * This method gathers the time-complexity field. Additional fields can be added as needed
     * for other complexity measures, such as space-complexity.
     *
     * @param element - represents the "measure" element, not the complexity subelement.
     */
    private void parseComplexity(Element element) {
        Element complexityElement = element.getChild("complexity");
        if (complexityElement != null) {
            Element timeComplexityElement = complexityElement.getChild("time");
            if (timeComplexityElement != null) {
                timeComplexity = timeComplexityElement.getText();
            }
        }
    }

    public Element getElement() {
        return measureElement;
    }

    public Element getInputElement() {
        return measureElement.getChild("input");
    }

    /**
     * getFormattedName
     *
     * @return
     */
    public String getFormattedName() {
        return formattedName;
    }

    /**
     * getId
     *
     * @return
     */
    public String getId() {
        return id;
    }

    /**
     * getOutputLevels
     *
     * @return
     */
    public List<String> getOutputLevels() {
        return outputLevels;
    }

    /**
     * getInputMatrixTypes
     *
     * @return
     */
    public List<MatrixType> getInputMatrixTypes() {
        List<MatrixType> measureTypesVec = new ArrayList<MatrixType>();
        // The types come back in the same order as the "matrix" elements in the input.
        for (MatrixParameter parameter : input.getMatrixParameters()) {
            measureTypesVec.add(parameter.getMatrixType());
        }
        return measureTypesVec;
    }

    /**
     * getDescription
     *
     * @return
     */
    public String getDescription() {
        // The "help" child is required by this method and by the two after it. If it is missing,
        // they throw. If it is present but lacks the named child, they return null.
        return measureElement.getChild("help").getChildText("description");
    }

    /**
     * getReference
     *
     * @return
     */
    public String getReference() {
        return measureElement.getChild("help").getChildText("reference");
    }

    /**
     * getFormula
     *
     * @return
     */
    public String getFormula() {
        String formula = measureElement.getChild("help").getChildText("formula");
        if (formula != null) {
            // Trimming strips the indentation and newlines that surround multi-line formula text
            // in the XML.
            formula = formula.trim();
        }
        return formula;
    }

    /**
     * getFirstName
     *
     * @return
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * getLastName
     *
     * @return
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * isUnrestrictedInput
     *
     * @return
     */
    public boolean isUnrestrictedInput() {
        return input.isUnrestricted();
    }

    /**
     * isSquareInput
     *
     * @return
     */
    public boolean isSquareInput() {
        return input.isSquare();
    }

    public List<ScalarParameter> getScalarParameters() {
        return input.getScalarParameters();
    }

    public List<MatrixParameter> getMatrixParameters() {
        return input.getMatrixParameters();
    }

    /**
     * getTimeComplexity
     *
     * @return
     */
    public String getTimeComplexity() {
        return timeComplexity;
    }

    /**
     * usesWeightedData
     *
     * @return
     */
    public boolean usesWeightedData() {
        // An empty matrix list yields false.
        for (MatrixParameter parameter : input.matrixParameters) {
            if (parameter.getMatrixType().usesWeightedData()) {
                return true;
            }
        }
        return false;
    }

    /**
     * getHelp
     *
     * @return
     */
    public String getHelp() {
        return help;
    }

    /**
     * setHelp
     *
     * @param help
     */
    public void setHelp(String help) {
        this.help = help;
    }

    /**
     * canComputeMeasure
     * Determine if an OraMeasure (this) can be applied
     * to the given MetaMatrix instance.
     *
     * @param model
     * @return true if this OraMeasure can be computed on the given
     * MetaMatrix model, false otherwise.
     */
    public boolean canComputeMeasure(MetaMatrix model) {
        if (model == null) {
            return false;
        }

        // An unrestricted or square input accepts any model, so no graph matching is done. Both of
        // these tests require exactly one matrix parameter.
        if (isUnrestrictedInput() || isSquareInput()) {
            return true;
        }

        // Check each type required by this OraMeasure
        // to see if there is a matching Graph in the MetaMatrix
        for (MatrixType type : getInputMatrixTypes()) {
            String inputSourceNodeClassString = type.getSourceType();
            String inputTargetNodeClassString = type.getTargetType();

            boolean foundMatchingGraph = false;
            for (Graph graph : model.getGraphList()) {
                if (graph.getSourceNodeClass().getType().
                        equalsIgnoreCase(inputSourceNodeClassString)
                        && graph.getTargetNodeClass().getType().
                        equalsIgnoreCase(inputTargetNodeClassString)) {
                    foundMatchingGraph = true;
                    break;
                }
            }

            if (foundMatchingGraph == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * isEnabledByDefault
     *
     * @return
     */
    public boolean isEnabledByDefault() {
        return enabledByDefault;
    }

    /**
     * INNER CLASS
     * Input - Models the input element attached to a measure element
     */
    public class Input {

        private List<MatrixParameter> matrixParameters;
        private List<ScalarParameter> scalarParameters;

        /**
         * Constructor
         *
         * @param inputElement - the measures.XML input element
         */
        public Input(Element inputElement) {
            parse(inputElement);
        }

        /**
         * parse
         *
         * @param inputElement - the measures.XML element
         */
        public void parse(Element inputElement) {
            // Both lists are always replaced with new, possibly empty, lists. The getters
            // therefore never return null after construction.
            parseMatrices(inputElement);
            parseScalars(inputElement);
        }

        public List<MatrixParameter> getMatrixParameters() {
            return matrixParameters;
        }

        public void setMatrixParameters(List<MatrixParameter> matrixParameters) {
            this.matrixParameters = matrixParameters;
        }

        public List<ScalarParameter> getScalarParameters() {
            return scalarParameters;
        }

        public void setScalarParameters(List<ScalarParameter> scalarParameters) {
            this.scalarParameters = scalarParameters;
        }

        /**
         * isSquare
         * Return true if the input is operable with sq input,
         * such as eigenvector centrality (isSquare="true")
         *
         * @return
         */
        public boolean isSquare() {

            // Exactly one matrix parameter is required. Zero or two or more make this false, even
            // when each of them is square.
            if ((matrixParameters.size() != 1) ||
                    (!(matrixParameters.get(0).getMatrixType().isSquare()))) {
                return false;
            } else {
                return true;
            }

        }

        /**
         * isUnrestricted
         * Return true if the input is operable by unrestricted input,
         * such as # of nodes (isUnrestricted="true")
         *
         * @return
         */
        public boolean isUnrestricted() {
            if ((matrixParameters.size() != 1) ||
                    (!(matrixParameters.get(0).getMatrixType().isUnrestricted()))) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * parseMatrices
         *
         * @param inputElement
         */
        private void parseMatrices(Element inputElement) {
            matrixParameters = new ArrayList<MatrixParameter>();

            // Only direct "matrix" children are read, and their document order is kept.
            List<Element> matrixParameterElements = inputElement.getChildren("matrix");  // WARNING Hard-coded tag
            for (Element element : matrixParameterElements) {
                matrixParameters.add(new MatrixParameter(element));
            }
        }

        /**
         * parseScalars
         *
         * @param inputElement
         */
        private void parseScalars(Element inputElement) {
            scalarParameters = new ArrayList<ScalarParameter>();

            List<Element> matrixParameterElements = inputElement.getChildren("scalar");  // WARNING Hard-coded tag
            for (Element element : matrixParameterElements) {
                scalarParameters.add(new ScalarParameter(element));
            }
        }

    }

    /**
     * INNER CLASS
     * MatrixParameter - Corresponds to a matrix element in the
     * measures.XML file. The parameter object adds a reference to the MatrixType
     * object containing the source/target combinations from
     * the measures.XML.
     */
    public class MatrixParameter extends Parameter {
        private MatrixType matrixType;

        public MatrixParameter(Element element) {
            super(element);
            // The MatrixType is built from the same matrix element, so it reads its source/target
            // combination from that element's own attributes or children.
            setMatrixType(new MatrixType(element));
        }

        /**
         * getMatrixType
         *
         * @return
         */
        public MatrixType getMatrixType() {
            return matrixType;
        }

        /**
         * setMatrixType
         *
         * @param matrixType
         */
        public void setMatrixType(MatrixType matrixType) {
            this.matrixType = matrixType;
        }

    }

    /**
     * INNER CLASS
     * ScalarParameter - Corresponds to a scalar element in the
     * measures.XML file.
     */
    public class ScalarParameter extends Parameter {

        public ScalarParameter(Element element) {
            super(element);
        }

    }
    /**
     * INNER CLASS
     * Parameter - Contains name and label attributes, useful
     * for the input element of OraMeasure objects.
     */
    public class Parameter {
        private String name;
        private String label;

        /**
         * Constructor
         */
        public Parameter() {

        }

        /**
         * Constructor
         *
         * @param element - measures.XML scalar or matrix element
         */
        public Parameter(Element element) {
            // A missing attribute leaves the field null.
            this.name = element.getAttributeValue("name");
            this.label = element.getAttributeValue("label");
        }

        /**
         * Constructor
         *
         * @param name
         * @param label
         */
        public Parameter(String name, String label) {
            this.name = name;
            this.label = label;
        }

        /**
         * getName
         *
         * @return
         */
        public String getName() {
            return name;
        }

        /**
         * setName
         *
         * @param name
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * getLabel
         *
         * @return
         */
        public String getLabel() {
            return label;
        }

        /**
         * setLabel
         *
         * @param label
         */
        public void setLabel(String label) {
            this.label = label;
        }
    }


}
