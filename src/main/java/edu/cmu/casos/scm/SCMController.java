/*
 * Holds one input meta-matrix for a socio-cultural map computation and drives the work on it.
 * createFrequencyData passes it to Algorithms along with a source meta-matrix. run then hands it,
 * with XML built from SCMInputParameters, to Algorithms.computeSocioCulturalMap and wraps each
 * returned meta-matrix and its statistic properties in a CalculationResult. Static helpers build
 * an attribute nodeset and a rows-by-attributes graph, which must exist before
 * populateAttributeGraph fills it. Column checks over a frequency matrix find columns identical to
 * an earlier column (redundant) or differing from it in every row (mutually exclusive), and
 * autoRemoveRedundantColumns drops them and records which column objects went.
 */
package edu.cmu.casos.scm;

import cern.colt.matrix.DoubleMatrix2D;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.gui.controls.attribute.AttributeValueExtractor.AttributeValue;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.largescale.LargeScaleUtils;
import edu.cmu.casos.ora.gui.reports.OraScriptFileWriter;
import edu.cmu.casos.util.Pair;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SCMController {
    /**
     * The single meta-matrix owned by the controller: clear empties it, getFrequencyGraph reads
     * its first graph and run computes from it.
     */
    private final MetaMatrix metaMatrix = new MetaMatrix("SCM");
    /**
     * Column objects dropped by the latest autoRemoveRedundantColumns call; the list is replaced,
     * not appended to, on each call.
     */
    private final List<Object> autoRemovedColumns = new ArrayList<Object>();

    public enum InputGraphId {
        /**
         * Each constant carries a display label that toString returns in place of the constant
         * name.
         */
        FREQUENCY("Frequencies"), ATTRIBUTES("Attributes");

        String label;

        private InputGraphId(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    public enum OutputGraphId {
        /**
         * Same label scheme as InputGraphId, here for four output constants.
         */
        FREQUENCY_FITTED("Frequencies-Fitted"), CHISQUARE_ERROR("ChiSquare Error"), ATTENUATED_DISTANCE("Attenuated Distance"), ATTRIBUTES("Attributes");

        String label;

        private OutputGraphId(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    public void clear() {
        metaMatrix.clear();
    }

    public MetaMatrix getMetaMatrix() {
        return metaMatrix;
    }

    public Graph getFrequencyGraph() {
        // Graph 0 is treated as the frequency graph; null is returned while the meta-matrix has no
        // graphs, for example after clear.
        if (metaMatrix.getGraphCount() == 0) {
            return null;
        }
        return metaMatrix.getGraph(0);
    }

    public List<Object> getAutoRemovedColumns() {
        return autoRemovedColumns;
    }

    /**
     * Drops columns that are redundant or mutually exclusive with an earlier column, not only
     * redundant ones. The columns list passed in is shortened in place to match the returned
     * matrix, and the removed entries become what getAutoRemovedColumns returns.
     */
    public DoubleMatrix2D autoRemoveRedundantColumns(DoubleMatrix2D sparseMatrix, List<?> columns) {

        RedundantColumnsResult result = removeRedundantColumns(sparseMatrix, columns);

        autoRemovedColumns.clear();
        autoRemovedColumns.addAll(result.redundantAttributes);

        return result.matrix;
    }

    /**
     * Pairs the reduced matrix with the column objects taken out of it.
     */
    class RedundantColumnsResult {
        DoubleMatrix2D matrix;
        List<Object> redundantAttributes = new ArrayList<Object>();
    }

    private RedundantColumnsResult removeRedundantColumns(DoubleMatrix2D matrix, List<?> columns) {
        RedundantColumnsResult result = new RedundantColumnsResult();

        BitSet badColumns = getRedundantOrMutuallyExclusiveColumns(matrix);
        if (badColumns.cardinality() == 0) {
            // Nothing to drop, so the input matrix itself is returned and columns is left
            // untouched.
            result.matrix = matrix;
        } else {
            // Column objects are collected before removePositions shortens the list, since removal
            // shifts the later indices.
            int[] redundantIndices = LargeScaleUtils.getPositions(badColumns);
            for (int n : redundantIndices) {
                result.redundantAttributes.add(columns.get(n));
            }
            // Flipping over [0, columns) turns the bad set into the keep set; for example, with 4
            // columns and {1,3} bad, the kept indices are {0,2}.
            badColumns.flip(0, matrix.columns());
            int[] validIndices = LargeScaleUtils.getPositions(badColumns);
            LargeScaleUtils.removePositions(columns, redundantIndices);
            // A null row selection keeps every row; Colt's viewSelection gives a view over the
            // original cells rather than an independent matrix.
            result.matrix = matrix.viewSelection(null, validIndices);
        }
        return result;
    }

    /**
     * Duplicates are rejected through AttributeValue equality. The nodeset is then emptied and
     * nodes are added in list order, which populateAttributeGraph relies on when it reads column
     * col from attributes.get(col).
     */
    public static Nodeset getOrCreateAttributeNodeset(MetaMatrix metaMatrix, List<AttributeValue> attributes, NodesetInfo nodesetInfo) throws Exception {
        Set<AttributeValue> uniqueAttributes = new HashSet<AttributeValue>(attributes);
        if (uniqueAttributes.size() != attributes.size()) {
            throw new Exception("Attribute list is not unique");
        }
        Nodeset attributeNodeset = nodesetInfo.getOrCreate(metaMatrix);
        attributeNodeset.clearNodes();
        for (AttributeValue a : attributes) {
            attributeNodeset.getOrCreateNode(a.getId());
        }
        return attributeNodeset;
    }

    /**
     * An existing graph with graphName is accepted only if it joins exactly these two nodeset
     * objects, compared by identity. Its links are cleared so no old values survive before
     * populateAttributeGraph runs.
     */
    public static Graph createAttributeGraph(Nodeset rowNodeset, List<AttributeValue> attributes, NodesetInfo attrInfo, String graphName)
            throws Exception {
        MetaMatrix metaMatrix = rowNodeset.getMetaMatrix();
        Nodeset attrNodeset = getOrCreateAttributeNodeset(metaMatrix, attributes, attrInfo);
        Graph graph = metaMatrix.getOrCreateNetwork(graphName, rowNodeset, attrNodeset);
        if (graph == null || graph.getSourceNodeset() != rowNodeset || graph.getTargetNodeset() != attrNodeset) {
            throw new Exception("There is a network with the same name, but with different source and target nodesets.");
        }
        graph.clearLinks();
        return graph;
    }

    public static void populateAttributeGraph(Nodeset rowNodeset, List<AttributeValue> attributes, Graph graph) throws Exception {
        // Requires a graph sized rows by attributes, as createAttributeGraph produces. Every cell
        // is then set to the value that attribute col gives for that row.
        if (graph.getRowCount() != rowNodeset.getSize()) {
            throw new Exception("Graph to populate must have the same number of rows as the input nodeset.");
        }
        if (graph.getColumnCount() != attributes.size()) {
            throw new Exception("Graph to populate must have the same number of columns as the attribute list.");
        }

        for (int row = 0; row < rowNodeset.getSize(); row++) {
            for (int col = 0; col < attributes.size(); col++) {
                graph.setLinkValue(row, col, attributes.get(col).valueOf(rowNodeset, row));
            }
        }
    }

    /**
     * Each pair is (later column, earlier column) as found by the find methods.
     */
    public static class ColumnValidationResult {
        public final List<Pair<Integer, Integer>> errorList = new ArrayList<Pair<Integer, Integer>>();

        public void add(Integer column1, Integer column2) {
            errorList.add(new Pair<Integer, Integer>(column1, column2));
        }
    }

    /**
     * Checks if any pair of columns is mutually exclusive.
     *
     * @return the column pairs found, each column paired with the first earlier column it is mutually exclusive with
     */
    public ColumnValidationResult findMutuallyExclusiveAttributes(DoubleMatrix2D frequenciesMatrix) {
        ColumnValidationResult result = new ColumnValidationResult();

        // Mutually exclusive here means the two columns differ in every row. Each column is
        // compared only with earlier ones, and the break keeps just the first match, so a column
        // appears at most once as the first element.
        for (int col1 = 0; col1 < frequenciesMatrix.columns(); col1++) {
            for (int col2 = 0; col2 < col1; col2++) {

                // Check if this column pair is mutually exclusive
                boolean mutuallyExclusive = true;
                // The scan stops at the first row where the values match. With zero rows nothing
                // is compared and every pair qualifies, so each column after 0 is paired with
                // column 0.
                for (int row = 0; row < frequenciesMatrix.rows() && mutuallyExclusive; row++) {
                    mutuallyExclusive &= frequenciesMatrix.getQuick(row, col1) != frequenciesMatrix.getQuick(row, col2);
                }

                if (mutuallyExclusive) {
                    result.add(col1, col2);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Checks if two columns are mutually exclusive
     *
     * @return true if the two columns are mutually exclusive
     *         false otherwise
     */
    public boolean areMutuallyExclusiveColumns(DoubleMatrix2D frequenciesMatrix, int column1, int column2) {
        // Example: (0,1,0) against (1,0,1) differs in every row and gives true; (0,1) against
        // (0,2) stops at row 0 and gives false. Zero rows gives true.
        boolean mutuallyExclusive = true;
        for (int row = 0; row < frequenciesMatrix.rows() && mutuallyExclusive; row++) {
            mutuallyExclusive &= frequenciesMatrix.getQuick(row, column1) != frequenciesMatrix.getQuick(row, column2);
        }
        return mutuallyExclusive;
    }

    /**
     * Checks if two columns are redundant or mutually exclusive.
     *
     * @return true if the two columns are redundant or mutually exclusive
     *         false otherwise
     */
    public boolean areRedundantOrMutuallyExclusiveColumns(DoubleMatrix2D frequenciesMatrix, int column1, int column2) {
        // Both flags are tracked in one pass with no early exit. Example: (1,2) against (1,3)
        // clears differentColumns at row 0 and equalColumns at row 1, so the result is false. A
        // NaN cell never equals anything, so it counts as a difference.
        boolean equalColumns = true;
        boolean differentColumns = true;
        for (int row = 0; row < frequenciesMatrix.rows(); row++) {
            final double value1 = frequenciesMatrix.getQuick(row, column1);
            final double value2 = frequenciesMatrix.getQuick(row, column2);
            equalColumns &= (value1 == value2);
            differentColumns &= (value1 != value2);
        }
        return equalColumns || differentColumns;
    }

    /**
     * Checks if any pair of columns is redundant.
     *
     * @return the column pairs found, each column paired with the first earlier column it is redundant with
     */
    public ColumnValidationResult findRedundantColumns(DoubleMatrix2D frequenciesMatrix) {
        ColumnValidationResult result = new ColumnValidationResult();

        // Same scan as findMutuallyExclusiveAttributes, but a column is reported only against the
        // first earlier column it matches in every row.
        for (int col1 = 0; col1 < frequenciesMatrix.columns(); col1++) {
            for (int col2 = 0; col2 < col1; col2++) {

                // Check if this column pair is redundant
                if(areRedundantColumns(frequenciesMatrix, col1, col2)) {
                    result.add(col1, col2);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * @return a bit set with all the indices of redundant or mutually exclusive columns
     */
    public BitSet getRedundantOrMutuallyExclusiveColumns(DoubleMatrix2D frequenciesMatrix) {
        int columns = frequenciesMatrix.columns();
        BitSet badColumns = new BitSet(columns);
        badColumns.set(0,columns,false);
        // A greedy scan keeps the first column of each group. Column 0 is never marked, and a
        // marked column is not used to mark others. Example: columns (0,1), (1,0) and (0,1) mark
        // column 1 as the opposite of column 0 and column 2 as its copy, leaving only column 0
        // valid.
        for (int col1 = 0; col1 < columns; col1++) {
            if (badColumns.get(col1) == true) {
                // this column is already redundant, so don't check it against the others
                continue;
            }

            // Check against all other columns
            for (int col2 = col1 + 1; col2 < columns; col2++) {
                // A column already marked by an earlier column needs no further test against this
                // one.
                if (badColumns.get(col2) == true) {
                    // this column is already marked redundant, so don't check it against the others
                    continue;
                }
                if(areRedundantOrMutuallyExclusiveColumns(frequenciesMatrix, col1, col2)) {
                    badColumns.set(col2);
                }
            }
        }
        return badColumns;
    }

    /**
     * @return a bit set with the indices of columns that are neither redundant nor mutually exclusive
     */
    public BitSet getValidColumns(DoubleMatrix2D frequenciesMatrix) {
        // The bit set is built fresh by the call, so flipping it in place over [0, columns)
        // changes nothing else.
        BitSet validColumns = getRedundantOrMutuallyExclusiveColumns(frequenciesMatrix);
        validColumns.flip(0,frequenciesMatrix.columns());
        return validColumns;
    }

    /**
     * Returns true if the columns are redundant, false otherwise
     */
    public boolean areRedundantColumns(DoubleMatrix2D frequenciesMatrix, int column1, int column2) {
        boolean redundantCol = true;
        // The scan stops at the first row where the two values differ; with zero rows the result
        // is true.
        for (int row = 0; row < frequenciesMatrix.rows() && redundantCol; row++) {
            redundantCol &= frequenciesMatrix.getQuick(row, column1) ==
                    frequenciesMatrix.getQuick(row, column2);
        }
        return redundantCol;
    }


    /**
     * Computes the socio-cultural map frequency data and stores it into this controller's meta-matrix.
     *
     * @param metaMatrix
     * @param parameters The Socio-Cultural Map parameters.
     */
    public void createFrequencyData(MetaMatrix metaMatrix, SCMInputParameters parameters) {
        // The metaMatrix argument shadows the field; the controller's own meta-matrix is passed
        // separately through getMetaMatrix.
        Algorithms.createSocioCulturalMapFrequencyData(metaMatrix,
                OraScriptFileWriter.createXmlString(OraScriptFileWriter.getSocioCulturalMapsReportInputElement(parameters)),
                getMetaMatrix());
    }

    /**
     * Statistics read from the properties of one result meta-matrix; the Float fields stay null
     * when their property is missing.
     */
    public static class CalculationResult {
        public MetaMatrix metaMatrix;
        public float minkowski;
        public float attenuation;
        public Float degreesOfFreedom;
        public Float chiSquare;
        public Float zScore;
        public Float dispersion;
    }

    public static Float getStatistic(MetaMatrix m, String name) {
        // Returns null when the meta-matrix has no property of that name; otherwise the property
        // value is converted with Float.valueOf.
        Float f = null;
        IProperty p = m.getProperty(name);
        if (p != null) {
            f = Float.valueOf(p.getValue());
        }
        return f;
    }

    public List<CalculationResult> run(SCMInputParameters parameters) {
        List<CalculationResult> list = new ArrayList<CalculationResult>();

        // Same XML conversion as createFrequencyData, but the computation runs on this
        // controller's own meta-matrix.
        String sXml = OraScriptFileWriter.createXmlString(OraScriptFileWriter.getSocioCulturalMapsReportInputElement(parameters));

        MetaMatrix metaMatrices[] = Algorithms.computeSocioCulturalMap(metaMatrix, sXml);
        // A null from Algorithms is passed on as null rather than an empty list, so callers must
        // check for it.
        if (metaMatrices == null) {
            return null;
        }

        // Builds one CalculationResult per returned meta-matrix, in the order returned; the loop
        // variable shadows the field.
        for (MetaMatrix metaMatrix : metaMatrices) {
            CalculationResult result = new CalculationResult();
            result.metaMatrix = metaMatrix;

            // These property names must match those the computation writes. Minkowski and
            // Attenuation are unboxed into float fields, so either one being absent throws
            // NullPointerException.
            result.minkowski = getStatistic(result.metaMatrix, "Minkowski");
            result.attenuation = getStatistic(result.metaMatrix, "Attenuation");
            result.degreesOfFreedom = getStatistic(result.metaMatrix, "Degrees of freedom");
            result.chiSquare = getStatistic(result.metaMatrix, "ChiSquare");
            result.zScore = getStatistic(result.metaMatrix, "Wilson-Hilferty Z-Score Transform");
            result.dispersion = getStatistic(result.metaMatrix, "Dispersion");

            list.add(result);
        }
        return list;
    }

}
