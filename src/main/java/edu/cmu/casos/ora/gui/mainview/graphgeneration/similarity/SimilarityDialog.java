/*
 * Runs a three-page similarity wizard: one page picks the input network or nodeset, one picks the
 * measure and the values to return, and one picks where the result is stored. The pages read
 * shared state through this dialog, such as the meta-network list set before opening and whether
 * the chosen input is bimodal. On apply, every page writes into one parameter map, which is
 * flattened to strings and passed with the input graph to Measures.computeDyadMeasure. The result
 * goes into an existing meta-network or a new one, which is then added to the dataset model.
 */
package edu.cmu.casos.ora.gui.mainview.graphgeneration.similarity;

import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.gui.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.ParametersMap;

import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class SimilarityDialog extends MultiplePagelistCasosDialog {
    private final OraController oraController;
    private SimilarityInputPage inputPage;
    private SimilarityCalculationPage calculationPage;
    private SimilarityOutputPage outputPage;
    /**
     * Must be set before the dialog opens, since dialogOpened hands it to the input page.
     */
    private List<MetaMatrix> metaMatrixList;

    public SimilarityDialog(OraController oraController) {
        super(null, oraController.getPreferencesModel());
        this.oraController = oraController;

        setTitle("Expected Interaction");
        inputPage = new SimilarityInputPage(this);
        calculationPage = new SimilarityCalculationPage(this);
        outputPage = new SimilarityOutputPage(this);
        this.addPageList("Select Input", "Select the input data to use for similarity.", inputPage);
        this.addPageList("Similarity Calculation", "Select how to compute node similarity.", calculationPage);
        this.addPageList("Select Output", "Select the network to store the calculations.", outputPage);

        setVisibleAfterApply(false);
    }

    @Override
    protected void setDefaultBounds() {
        setSize(450, 600);
    }

    public void setMetaMatrixList(List<MetaMatrix> metaMatrixList) {
        this.metaMatrixList = metaMatrixList;
    }

    public List<MetaMatrix> getMetaMatrixList() {
        return this.metaMatrixList;
    }

    public MetaMatrix getSelectedInputMetaMatrix() {
        return inputPage.getSelectedMetaMatrix();
    }

    /**
     * Builds a short label for the run from the selected input, its orientation when it is a
     * Graph, the metric and any k or radius value; for a Graph compared by rows with k-nearest and
     * k = 3 it reads "<graph> (Rows)  - <metric> (k-nearest = 3)", with two spaces because ") " is
     * followed by " - ".
     */
    public String getCalculationParameterString() {
        StringBuilder builder = new StringBuilder();

        Object selectedObject = inputPage.getSelectedInputObject();
        builder.append(selectedObject);

        if (selectedObject instanceof Graph) {
            builder.append(" (");
            builder.append(inputPage.isCompareRows() ? "Rows" : "Cols");
            builder.append(") ");
        }

        // Metric
        builder.append(" - ");
        builder.append(calculationPage.getSelectedMetric());

        // Output parameters
        switch (calculationPage.getSelectedOutput()) {
            case K_NEAREST_NEIGHBORS:
                builder.append(" (k-nearest = " + calculationPage.getKNeighborValue() + ")");
                break;

            case RADIUS_NEAREST_NEIGHBORS:
                builder.append(" (radius = " + calculationPage.getRadiusNeighborValue() + ")");
                break;
        }

        return builder.toString();
    }

    @Override
    protected void dialogOpened() {
        super.dialogOpened();
        // Read at each open so the input page shows whatever list was last set.
        inputPage.initialize(getMetaMatrixList());
    }

    @Override
    protected void applyClicked() {

        Graph inputGraph = inputPage.getSelectedGraph();

        MetaMatrix outputMetaMatrix = getOrCreateOutputMetaMatrix();

        NodesetInfo nodeset = inputPage.getNodesetInfo();
        // The output is a square network that uses the input page's nodeset as both its row and
        // column nodeset.
        GraphInfo outputGraphInfo = new GraphInfo(outputPage.getOutputGraphId(), nodeset, nodeset);

        ParametersMap parameters = getParameters();

        Graph outputGraph = null;
        try {
            BusyCursor.set(this);
            // Parameters are flattened with toStringArray; any exception is printed and leaves
            // outputGraph null, so the message below covers both a thrown error and a null result.
            outputGraph = Measures.computeDyadMeasure(inputGraph, parameters.toStringArray(), outputGraphInfo.id, outputMetaMatrix);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Cleared in finally so the busy cursor is removed even when the computation throws.
            BusyCursor.clear(this);
        }

        if (outputGraph == null) {
            JOptionPane.showMessageDialog(this,
                "<html>Could not compute the measure.<br>" +
                    "<br>Check that the network sizes are compatible.",
                "Error", JOptionPane.ERROR_MESSAGE);
        }

        // A newly created meta-network exists only in this dialog until it is added to the dataset
        // model here.
        if (outputPage.isCreateNewMetaMatrix()) {
            oraController.getDatasetModel().add(outputMetaMatrix);
        }
    }

    /**
     * Pages write into one map in the order input, calculation, output.
     */
    private ParametersMap<String> getParameters() {
        ParametersMap<String> parameters = new ParametersMap<String>();
        inputPage.getParameters(parameters);
        calculationPage.getParameters(parameters);
        outputPage.getParameters(parameters);

        return parameters;
    }

    @Override
    protected void closeClicked() {
        // Intentionally does nothing.
    }

    protected MetaMatrix getOrCreateOutputMetaMatrix() {
        MetaMatrix metaMatrix;
        if (outputPage.isCreateNewMetaMatrix()) {
            metaMatrix = new MetaMatrix(outputPage.getCreateOutputMetaMatrixId());
        } else {
            metaMatrix = outputPage.getExistingOutputMetaMatrix();
        }

        return metaMatrix;
    }

    public MetaMatrix getSelectedParentMetaMatrix() {
        return oraController.getDatasetController().getSelectedParentMetaMatrix();
    }

    public IDynamicMetaNetworkElement getSelectedMetaMatrixElement() {
        return oraController.getDatasetModel().getSelectedMetaMatrixElement();
    }

    /**
     * The calculation page calls this when it opens to choose between the bimodal measure list and
     * the full one; only a square Graph yields false.
     */
    public boolean isBimodalInput() {
        Object selectedObject = inputPage.getSelectedInputObject();
        if (selectedObject instanceof Nodeset) {
            return true;    // Everything can be tested against the attributes.
        }

        if (selectedObject instanceof Graph) {
            Graph graph = (Graph) selectedObject;

            return !graph.isSquare();   // Square networks will never be bi-modal
        }

        return true;    // Default when nothing recognizable is selected
    }


    /**
     * Standalone launcher that loads one DyNetML file into the dialog and shows it; the dialog is
     * disposed when closed.
     */
    public static void main(String[] args) throws Exception {
        OraController oraController = new OraController(".OraPreferences");
        SimilarityDialog dialog = new SimilarityDialog(oraController);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        MetaMatrix input = DynetmlImporter.readFileAsMetaMatrix("d:/embassy/data/embassy.xml");
        dialog.setMetaMatrixList(Arrays.asList(input));

        dialog.setVisible(true);
    }

}
