/*
 * Builds a measure definition from a JDOM element, reading names, descriptions, timing properties,
 * matrix and scalar inputs, output levels and the default-enabled flag once, in the constructor.
 * The parsed input network types then answer which kind of input the measure takes (unrestricted,
 * square, one-, two- or multi-mode). Matching those types against the source and target nodeset
 * types of graphs decides whether the measure can be computed on a meta-matrix and which nodeset
 * receives its node-level values. Measures sort by id.
 */
package edu.cmu.casos.ora.configuration;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * A measure definition read from a measure element of the measures XML file:
 * <pre>
 * &lt;measure id="..."&gt;
 *   &lt;name&gt;&lt;first&gt;..&lt;/first&gt;&lt;last&gt;..&lt;/last&gt;&lt;/name&gt;
 *   &lt;description&gt;..&lt;/description&gt; (any number)
 *   &lt;properties time="fast|slow" geodesic="true|false"/&gt;
 *   &lt;input&gt;&lt;matrix sourceType= targetType= | type="square"/&gt;... &lt;scalar name= label= description= dataType="integer|binary|real"/&gt;... &lt;metaMatrix/&gt;&lt;/input&gt;
 *   &lt;output&gt;&lt;nodeLevel/&gt;&lt;graphLevel/&gt;&lt;/output&gt;
 *   &lt;enabledByDefault&gt;false&lt;/enabledByDefault&gt;
 * &lt;/measure&gt;
 * </pre>
 */
public class OraMeasure implements Comparable<OraMeasure>
{
    public static enum DataType
    {
        INTEGER, BINARY, REAL;

        /**
         * Matches the text to a constant name ignoring case, so Real gives REAL; unknown or null
         * text gives null.
         */
        static DataType fromTagname(final String tagname)
        {
            for (DataType t : values())
            {
                if (t.name().equalsIgnoreCase(tagname))
                {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * Defaults apply when the XML leaves an attribute out: a fast, non-geodesic measure.
     */
    public static class Properties
    {
        public static enum Time
        {
            FAST, SLOW
        }

        public Time time = Time.FAST;
        public boolean geodesic = false;
    }

    /**
     * A named input of a measure.
     */
    public static class Parameter
    {
        private final String name;
        private final String label;
        private final String description;

        /**
         * Made from a name alone: the label repeats the name and there is no description.
         */
        public Parameter(final String name)
        {
            this.name = name;
            this.label = name;
            this.description = null;
        }

        /**
         * Any attribute left out of the element reads as null.
         */
        Parameter(final Element element)
        {
            this.name = element.getAttributeValue("name");
            this.label = element.getAttributeValue("label");
            this.description = element.getAttributeValue("description");
        }

        public String getName()
        {
            return name;
        }

        public String getLabel()
        {
            return label;
        }

        public String getDescription()
        {
            return description;
        }
    }

    public static class MatrixParameter extends Parameter
    {
        private final MatrixType matrixType;

        /**
         * The matrix type is read from the same element that gives the name, label and
         * description.
         */
        MatrixParameter(final Element element)
        {
            super(element);
            this.matrixType = new MatrixType(element);
        }

        public MatrixType getMatrixType()
        {
            return matrixType;
        }
    }

    public static class ScalarParameter extends Parameter
    {
        private final DataType dataType;

        ScalarParameter(final Element element)
        {
            super(element);
            // Null when the dataType attribute is missing or is not one of the three names.
            this.dataType = DataType.fromTagname(element.getAttributeValue("dataType"));
        }

        public DataType getDataType()
        {
            return dataType;
        }
    }

    private final String id;
    private final String firstName;
    private final String lastName;
    /**
     * Kept in document order; getDescription returns only the first.
     */
    private final List<String> descriptions = new ArrayList<String>();
    private final Properties properties = new Properties();
    private final List<MatrixParameter> matrixParameters = new ArrayList<MatrixParameter>();
    private final List<ScalarParameter> scalarParameters = new ArrayList<ScalarParameter>();
    private final boolean metaMatrixInput;
    /**
     * Tag names of the output element's children, in document order.
     */
    private final List<String> outputLevels = new ArrayList<String>();
    private final boolean enabledByDefault;

    public OraMeasure(final Element measureElement)
    {
        this.id = measureElement.getAttributeValue("id");

        final Element nameElement = measureElement.getChild("name");
        // Without a name element the id serves as the last name and there is no first name; with
        // one, a missing first or last child gives null.
        this.firstName = nameElement == null ? null : nameElement.getChildText("first");
        this.lastName = nameElement == null ? id : nameElement.getChildText("last");

        for (Object o : measureElement.getChildren("description"))
        {
            descriptions.add(((Element) o).getTextTrim());
        }

        final Element propertiesElement = measureElement.getChild("properties");
        if (propertiesElement != null)
        {
            final String time = propertiesElement.getAttributeValue("time");
            if (time != null)
            {
                // valueOf accepts only fast or slow in any case; any other text throws
                // IllegalArgumentException and the measure is not built.
                properties.time = Properties.Time.valueOf(time.toUpperCase());
            }
            // parseBoolean gives false for a missing attribute or any text but true, so the
            // default holds unless geodesic is true.
            properties.geodesic = Boolean.parseBoolean(propertiesElement.getAttributeValue("geodesic"));
        }

        final Element inputElement = measureElement.getChild("input");
        // The input and output elements must be present, since getChild returns null for a missing
        // child and these loops read from the result.
        for (Object o : inputElement.getChildren("matrix"))
        {
            matrixParameters.add(new MatrixParameter((Element) o));
        }
        for (Object o : inputElement.getChildren("scalar"))
        {
            scalarParameters.add(new ScalarParameter((Element) o));
        }
        // Only the presence of a metaMatrix child counts; its content is not read.
        this.metaMatrixInput = inputElement.getChild("metaMatrix") != null;

        // Every child of output counts, whatever its name.
        for (Object o : measureElement.getChild("output").getChildren())
        {
            outputLevels.add(((Element) o).getName());
        }

        // Measures are enabled unless the element says otherwise.
        final String enabled = measureElement.getChildText("enabledByDefault");
        // Example: the text " false " trims to false and disables the measure; any text other than
        // true, such as yes, disables it as well.
        this.enabledByDefault = enabled == null || Boolean.parseBoolean(enabled.trim());
    }

    public String getId()
    {
        return id;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    /**
     * "last, first", or the last name alone when there is no first name.
     */
    public String getFormattedName()
    {
        // Example: first Total and last Degree give Degree, Total; an empty first name counts as
        // none.
        return (firstName == null || firstName.isEmpty()) ? lastName : lastName + ", " + firstName;
    }

    public String getDescription()
    {
        // An empty string, not null, when there are no description elements.
        return descriptions.isEmpty() ? "" : descriptions.get(0);
    }

    public List<String> getDescriptions()
    {
        // The field itself is returned, so changes to the list reach this measure.
        return descriptions;
    }

    public Properties getProperties()
    {
        return properties;
    }

    public List<MatrixParameter> getMatrixParameters()
    {
        return matrixParameters;
    }

    public List<ScalarParameter> getScalarParameters()
    {
        return scalarParameters;
    }

    public List<MatrixType> getInputMatrixTypes()
    {
        // A new list on each call, in input order, one type per matrix input.
        final List<MatrixType> types = new ArrayList<MatrixType>();
        for (MatrixParameter parameter : matrixParameters)
        {
            types.add(parameter.getMatrixType());
        }
        return types;
    }

    public List<String> getOutputLevels()
    {
        return outputLevels;
    }

    public boolean isEnabledByDefault()
    {
        return enabledByDefault;
    }

    public boolean isMetaMatrixInput()
    {
        return metaMatrixInput;
    }

    /** One input network of any type. */
    public boolean isUnrestrictedInput()
    {
        return matrixParameters.size() == 1 && matrixParameters.get(0).getMatrixType().isUnrestricted();
    }

    /** One square input network of any type. */
    public boolean isSquareInput()
    {
        return matrixParameters.size() == 1 && matrixParameters.get(0).getMatrixType().isSquare();
    }

    /** One input network whose rows and columns are the same nodeset. */
    public boolean isOneMode()
    {
        if (matrixParameters.size() != 1)
        {
            return false;
        }
        final MatrixType type = matrixParameters.get(0).getMatrixType();
        // Source and target types compare ignoring case; with a null source type only a square
        // type counts as one-mode.
        return type.isSquare() || (type.getSourceType() != null && type.getSourceType().equalsIgnoreCase(type.getTargetType()));
    }

    /** One input network between two different nodeset types. */
    public boolean isTwoMode()
    {
        // Example: one input from agent to organization is neither square, same-type nor
        // unrestricted, so it is two-mode; with no matrix inputs every mode test is false.
        return matrixParameters.size() == 1 && !isOneMode() && !isUnrestrictedInput();
    }

    /** Several input networks. */
    public boolean isMultiMode()
    {
        return matrixParameters.size() > 1;
    }

    public boolean usesWeightedData()
    {
        for (MatrixParameter parameter : matrixParameters)
        {
            // One weighted input network is enough for the measure to count as weighted.
            if (parameter.getMatrixType().usesWeightedData())
            {
                return true;
            }
        }
        return false;
    }

    public boolean canComputeMeasure(final MetaMatrix model)
    {
        // A null model never qualifies.
        return model != null && canComputeMeasure(model.getGraphs());
    }

    /**
     * True when each input network type of the measure is matched by one of the graphs; an
     * unrestricted or square input accepts any graphs.
     */
    public boolean canComputeMeasure(final List<Graph> graphs)
    {
        // These return before the graphs are looked at, so even an empty list is accepted.
        if (isUnrestrictedInput() || isSquareInput())
        {
            return true;
        }
        // Each type is checked on its own, so two inputs of the same type can both be matched by
        // one graph.
        for (MatrixType type : getInputMatrixTypes())
        {
            if (findGraph(type, graphs) == null)
            {
                return false;
            }
        }
        return true;
    }

    private static Graph findGraph(final MatrixType type, final List<Graph> graphs)
    {
        for (Graph graph : graphs)
        {
            // The first graph whose row and column nodeset types both match, ignoring case, is
            // returned; a type with a null source or target never matches.
            if (graph.getSourceNodeset().getType().equalsIgnoreCase(type.getSourceType())
                    && graph.getTargetNodeset().getType().equalsIgnoreCase(type.getTargetType()))
            {
                return graph;
            }
        }
        return null;
    }

    /**
     * The nodeset that receives the node-level values of the measure computed on the graphs: the
     * row nodeset of the graph matching the first input network, or of the first graph when the
     * input is unrestricted or square. Null when no graph fits.
     */
    public static Nodeset computeOutputNodeset(final OraMeasure measure, final List<Graph> graphs)
    {
        // Checked first so graphs.get(0) below cannot fail, and a measure with only scalar or
        // meta-matrix inputs gets null.
        if (graphs.isEmpty() || measure.matrixParameters.isEmpty())
        {
            return null;
        }
        if (measure.isUnrestrictedInput() || measure.isSquareInput())
        {
            return graphs.get(0).getSourceNodeset();
        }
        final Graph graph = findGraph(measure.matrixParameters.get(0).getMatrixType(), graphs);
        return graph == null ? null : graph.getSourceNodeset();
    }

    @Override
    public String toString()
    {
        return getFormattedName();
    }

    /**
     * Orders by id.
     */
    @Override
    public int compareTo(final OraMeasure o)
    {
        // Case-sensitive string order, so Z sorts before a; a measure read without an id attribute
        // has a null id and throws here.
        return this.getId().compareTo(o.getId());
    }
}
