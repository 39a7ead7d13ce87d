package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.MetaMatrixAndSingleGraphSelector;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.oradll.GraphGeneration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog for configuring and providing the LSA computation.
 *
 */
public class LatentSemanticAnalysisDialog extends OkayCancelCasosDialog {
    private final OraController controller;
    private static String INSTRUCTIONS =
            "<html>This factors the input network into the product of three component networks " +
                    "which give insight into its structure.";

    private static String INSTRUCTIONS2 = "<html>Select how to remove diagonal elements " +
            "from the factorization to create a transformed network.";

    private static String INSTRUCTIONS3 = "<html>Select any link transformations for the output network:";

    private MetaMatrixAndSingleGraphSelector inputSelector;
    private JRadioButton percentageRadioButton;
    private JSpinner percentageSpinner;
    private JRadioButton meanMinusStddevRadioButton;
    private JCheckBox binarizeLinksButton;
    private JCheckBox absoluteValueLinksButton;
    private JCheckBox removeLinksLessThanMeanButton;

    public LatentSemanticAnalysisDialog(OraFrame oraFrame, PreferencesModel preferencesModel) {
        super(oraFrame, preferencesModel);
        this.controller = oraFrame.getController();
        setTitle("Latent Semantic Analysis");
        // The dialog stays open after Compute, so several variants can be produced in a row.
        setCloseAfterOkay(false);

        createControls();
        layoutControls();
    }

    private void createControls() {
        // Selector for the network to use.
        inputSelector = new MetaMatrixAndSingleGraphSelector();

        // Radio button for how to threshold out the elements on the diagonal,
        // removing a percentage of those elements by total weight.
        percentageRadioButton = new JRadioButton("Remove this percentage of the diagonal sum total:");
        percentageRadioButton.setSelected(true);
        percentageSpinner = new JSpinner();
        percentageSpinner.setModel(new SpinnerNumberModel(30, 0, 100, 5));
        percentageRadioButton.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                // Keeps the spinner enabled only while the percentage mode is chosen. This relies
                // on the listener firing when the group deselects the button.
                percentageSpinner.setEnabled(percentageRadioButton.isSelected());
            }
        });

        // Radio button for how to threshold out the elements on the diagonal,
        // removing elements below mean minus 1 stddev.
        meanMinusStddevRadioButton = new JRadioButton("Remove elements less than one stddev below the mean");

        // Button handling for the Okay/Compute button.
        setOkayButtonText("Compute");
        addOkayButtonListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                compute();
            }
        });

        // The cancel button only serves to close the dialog.
        setCancelButtonText("Close");

        // Checkbox for removal and transform of links in the LSA output network.
        removeLinksLessThanMeanButton = new JCheckBox("Remove links of absolute value less than the mean");
        binarizeLinksButton = new JCheckBox("Binarize links");
        absoluteValueLinksButton = new JCheckBox("Convert link weights to absolute values");
    }

    private void layoutControls() {
        Box bigBox = Box.createVerticalBox();

        bigBox.add(WindowUtils.alignLeft(INSTRUCTIONS));
        bigBox.add(Box.createVerticalStrut(10));

        bigBox.add(WindowUtils.wrapLeft(inputSelector));
        bigBox.add(Box.createVerticalStrut(15));
        bigBox.add(WindowUtils.alignLeft(INSTRUCTIONS2));
        bigBox.add(Box.createVerticalStrut(5));

        Box percentageBox = Box.createHorizontalBox();
        percentageBox.add(percentageRadioButton);
        percentageBox.add(percentageSpinner);
        bigBox.add(WindowUtils.alignLeft(percentageBox));

        bigBox.add(WindowUtils.alignLeft(meanMinusStddevRadioButton));

        // Grouping makes the two diagonal-removal options mutually exclusive. Percentage is the
        // preselected default.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(percentageRadioButton);
        buttonGroup.add(meanMinusStddevRadioButton);
        bigBox.add(Box.createVerticalStrut(15));

        bigBox.add(WindowUtils.alignLeft(INSTRUCTIONS3));
        bigBox.add(Box.createVerticalStrut(5));

        bigBox.add(WindowUtils.alignLeft(binarizeLinksButton));
        bigBox.add(WindowUtils.alignLeft(absoluteValueLinksButton));
        bigBox.add(WindowUtils.alignLeft(removeLinksLessThanMeanButton));

        // push everything to the north.

        setNorthComponent(bigBox);
    }

    public void setVisible(boolean b) {
        if (b) {
            // The input list is rebuilt from the current keyframe series each time the dialog is
            // shown, so newly loaded networks appear.
            populate();
        }
        super.setVisible(b);
    }

    /**
     * Overloaded setVisible.  Calls the standard version, then sets the selected
     * metamatrix in the selector.
     *
     * @param b      flag to control visibility.
     * @param matrix the meta-matrix to select when shown.
     */
    public void setVisible(boolean b, MetaMatrix matrix) {
        // The dialog is shown and populated first, then the selection is made. This order keeps
        // the refresh from discarding the chosen meta-matrix.
        setVisible(b);
        inputSelector.setSelectedMetaMatrix(matrix);
    }

    /**
     * Overloaded setVisible.  Calls the standard version, then sets the selected
     * graph in the selector.
     *
     * @param b     flag to control visibility.
     * @param graph the graph to select when shown.
     */
    public void setVisible(boolean b, Graph graph) {
        // The same ordering as the meta-matrix overload applies here: show and populate first,
        // then select the graph.
        setVisible(b);
        inputSelector.setSelectedGraph(graph);
    }

    private void populate() {
        inputSelector.populate(controller.getDatasetModel().getKeyframeSeries());
    }

    Graph getSelectedGraph() {
        return inputSelector.getSelectedGraph();
    }

    /**
     * Executes the LSA on the selected input.
     */
    private void compute() {
        // This assumes a graph is selected; a null selection would fail when its meta-matrix is
        // read.
        Graph graph = getSelectedGraph();
        MetaMatrix metaMatrix = graph.getMetaMatrix();
        // The spinner model holds Integer values, so this cast holds. The value stays within 0 to
        // 100 in steps of 5.
        int percentageToRemove = (Integer) percentageSpinner.getValue();
        // The two radio buttons share a ButtonGroup, so not selecting stddev means the percentage
        // mode is used. In that mode the percentage is still passed on, and it also labels the
        // default name.
        boolean subtractStddev = meanMinusStddevRadioButton.isSelected();
        // suggest a name for the output network.

        String outputName = graph.getId() + " LSA-";
        // Default names follow the threshold mode, so for graph "g" at 30 percent this gives "g
        // LSA-30", and "g LSA-Mean" for the stddev option.
        String suggestion;
        if (subtractStddev) {
            suggestion = outputName + "Mean";
        } else {
            suggestion = outputName + percentageToRemove;
        }

        String name = JOptionPane.showInputDialog(this, "<html>Enter a unique name for the new network.",
                suggestion);
        // A null name means the user cancelled the prompt, so nothing is created.
        if (name == null) return;
        // The name must be new within the input graph's own meta-matrix. Otherwise createGraph
        // would raise DuplicateGraphException, caught below.
        if(null != metaMatrix.getGraph(name)) {
            JOptionPane.showMessageDialog(this, "<html>The network name already exists.", "Latent Semantic Analysis",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        Graph lsaGraph = null;
        try {
            // The output graph is added to the meta-matrix before the computation runs. If the LSA
            // call throws, an empty graph with this name stays behind.
            lsaGraph = metaMatrix.createGraph(name, graph.getSourceNodeClass(), graph.getTargetNodeClass());
            setCursor(BusyCursor.BUSY_CURSOR);
            // Change events stay off while the LSA fills the new graph and the transforms rewrite
            // it, then fire once at the end. An exception thrown in between leaves events disabled
            // on a graph that is already in the meta-matrix.
            lsaGraph.setEnableEvents(false);
            GraphGeneration.latentSemanticAnalysis(graph, percentageToRemove, subtractStddev, lsaGraph);
            transformLsaGraph(lsaGraph);
            lsaGraph.setEnableEvents(true);
            lsaGraph.fireChangeEvent();
        } catch (DuplicateGraphException e) {
            // very unlikely since we checked the name ahead of time.
            e.printStackTrace();
        } finally {
            setCursor(BusyCursor.DEFAULT_CURSOR);
        }
    }

    private void transformLsaGraph(Graph lsaGraph) {
        if (absoluteValueLinksButton.isSelected()) {
            Measures.absoluteValueEdgeWeights(lsaGraph);
        }
        // The cutoff is the mean absolute link weight of the graph at this point. That is taken
        // after any absolute-value conversion and before binarizing, so binarizing never shifts
        // the threshold.
        if (removeLinksLessThanMeanButton.isSelected()) {
            Measures.removeAbsoluteEdgesLessThan(lsaGraph,
                    Measures.meanAbsoluteEdgeValue(lsaGraph));
        }
        if (binarizeLinksButton.isSelected()) {
            Measures.binarize(lsaGraph);
        }
    }

    protected void setDefaultBounds() {
        setBounds(0, 0, 450, 450);
    }
}
