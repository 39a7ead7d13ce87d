/*
 * A modal dialog for transforming a meta-network picked from the dataset's keyframe series, either
 * as a whole or network by network. Each call to setVisible refills the selector. Each change of
 * selection repopulates the two tab panels for that meta-network. Pressing Transform calls run(),
 * which can first add a copy of the chosen meta-network to the dataset and then passes it to the
 * static run. The static run reads the parameters of whichever tab is selected, turns events off
 * while the work runs, and fires change and add events afterwards. The nested TabbedPane picks
 * between its two panels purely by tab index.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.GraphSelectorComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.controls.TransformParametersControl;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.oradll.Algorithms;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Applies a particular operation to the matrix.
 */
public class MatrixTransformWindow extends OkayCancelCasosDialog {

// ----------------------------------------------------------------------------
// Instance Fields
// ----------------------------------------------------------------------------

    private TabbedPane tabbedPane;
    /**
     * Holds MetaMatrix items; getMetaMatrix casts its selection, and its item listener drives
     * populateTransformControl.
     */
    private JComboBox metaMatrixSelector;
    /**
     * When checked, run() transforms a new MetaMatrix built from the selection and added to the
     * dataset, instead of the selection itself.
     */
    private JCheckBox createMetaMatrixCopy;
    private final OraController controller;

// ----------------------------------------------------------------------------
// Constructor
// ----------------------------------------------------------------------------
    public MatrixTransformWindow(OraFrame frame) {
        super(frame, true, frame.getController().getPreferencesModel());
        controller = frame.getController();
        initUI();
    }

// ----------------------------------------------------------------------------
// Public Methods
// ----------------------------------------------------------------------------

    public TransformParameters getTransformParameters() {
        // Delegates to the tab pane, so the result follows whichever tab is selected at the time
        // of the call.
        return tabbedPane.getParameters();
    }

    /**
     * Override to update the UI just before displaying this dialog.
     */
    @Override
    public void setVisible(boolean visible) {
        // populate runs on every call, hide included, so meta-networks added since the last
        // showing appear, among them copies made by earlier transforms.
        populate();
        super.setVisible(visible);
    }

// ----------------------------------------------------------------------------
// Private Methods
// ----------------------------------------------------------------------------

    /**
     * Initializes the UI with the list of meta-networks.
     */
    private void populate() {
        // Selection changes made while the list is cleared and refilled reach the item listener,
        // so the panels end up populated for the final selection.
        metaMatrixSelector.removeAllItems();

        for (MetaMatrix metaMatrix : controller.getDatasetModel().getKeyframeSeries()) {
            metaMatrixSelector.addItem(metaMatrix);
        }

        // Prefers the meta-network currently selected in the dataset view, and otherwise the first
        // entry; index 0 requires a non-empty series.
        MetaMatrix parentMetaMatrix = controller.getDatasetController().getSelectedParentMetaMatrix();
        if (parentMetaMatrix != null) {
            metaMatrixSelector.setSelectedItem(parentMetaMatrix);
        }
        else {
            metaMatrixSelector.setSelectedIndex(0);
        }
    }

    /**
     * Populates the transformation control for the currently selected
     * meta-network.
     */
    private void populateTransformControl() {
        // The selection is null while the combo box is empty, for example between removeAllItems
        // and the first addItem, and the guard skips repopulating then.
        MetaMatrix metaMatrix = getMetaMatrix();
        if (metaMatrix != null) {
            tabbedPane.populate(metaMatrix);
        }
    }

    private MetaMatrix getMetaMatrix() {
        return (MetaMatrix) metaMatrixSelector.getSelectedItem();
    }

    private void initUI() {
        setTitle("Meta-Network Transform");
        // Keeps the dialog open after Transform, so the user can run further transforms until
        // pressing Close.
        setCloseAfterOkay(false);

        Box box = Box.createVerticalBox();
        String s = "<html>Use this window to transform an entire meta-network or individual networks.";
        box.add(WindowUtils.alignLeft(new JLabel(s)));
        box.add(Box.createVerticalStrut(15));

        // meta-network selection
        metaMatrixSelector = new JComboBox();
        createMetaMatrixCopy = new JCheckBox("Create a new meta-network and then apply the transform");
        createMetaMatrixCopy.setToolTipText("<html>Check to transform a <b>copy</b> of the selected meta-network.<br>" +
                                            "Otherwise the selected meta-network is transformed directly.");
        createMetaMatrixCopy.setBorder(new EmptyBorder(0, 15, 0, 0));

        LabeledComponent metaMatrixSelectorComponent =
                new LabeledComponent<JComboBox>("Select a meta-network:", metaMatrixSelector);
        // JComboBox reports both the deselection and the selection as item events, so one change
        // may repopulate the tabs twice.
        metaMatrixSelector.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                populateTransformControl();
            }
        });

        box.add(WindowUtils.alignLeft(metaMatrixSelectorComponent));
        box.add(Box.createVerticalStrut(5));
        box.add(WindowUtils.alignLeft(createMetaMatrixCopy));
        box.add(Box.createVerticalStrut(10));

        // instructions
        s = "<html>Choose with the tabs whether to transform the " +
            "meta-network as a whole, or whether to transform individual networks.";
        box.add(WindowUtils.alignLeft(new JLabel(s)));
        box.add(Box.createVerticalStrut(5));
        setNorthComponent(box);

        tabbedPane = new TabbedPane();
        setCenterComponent(tabbedPane);

        setOkayButtonText("Transform");
        setCancelButtonText("   Close   ");

        // BusyCursor wraps run() for the whole dialog, while the static run also sets a wait
        // cursor on the tab pane itself.
        addOkayButtonListener(
                BusyCursor.createListener(this, new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        run();
                    }
                }));

    }

    // ------------------------------------------------------------------------
    // Transform Methods
    // ------------------------------------------------------------------------
    public void run() {
        // With the copy box checked, the new meta-network gets the id of the selected one plus " -
        // Transformed" (for example "Net1" becomes "Net1 - Transformed"), and it is added to the
        // dataset before it is transformed.
        MetaMatrix metaMatrix = getMetaMatrix();
        if (createMetaMatrixCopy.isSelected()) {
            String id = metaMatrix.getId() + " - Transformed";
            metaMatrix = new MetaMatrix(metaMatrix);
            metaMatrix.setId(id);
            controller.getDatasetModel().add(metaMatrix);
        }

        // Only success is reported to the user here; a failed transform just returns false without
        // a message.
        boolean success = run(tabbedPane, metaMatrix);
        if (success) {
            String s = "The transform completed successfully.";
            String title = "Completed";
            JOptionPane.showMessageDialog(tabbedPane, s, title, JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Runs the transform on the selected matrix and selected part of the matrix.
     * This method disables events on the matrix while the transform is being
     * performed. Upon completion change events are fired for the transformed
     * networks or the meta-network, and add events for any transposed networks.
     *
     * The cursor is changed to a wait cursor while this operation executes.
     *
     * @param tabbedPane determines the transformation parameters and the part
     *   of the matrix to which they'll be applied.
     * @return true for a successful transform, false otherwise.
     */
    public static boolean run(TabbedPane tabbedPane, MetaMatrix metaMatrix) {

        // success starts true and only the catch block clears it, so any exception from the
        // transform is absorbed and shows only in the return value.
        boolean success = true;
        // Transposed graphs are collected here and announced with add events only in finally,
        // after events are back on.
        List<Graph> graphsToEventAfterTransform = new ArrayList<Graph>();
        try {
            tabbedPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Events stay off while the transform runs, and finally turns them back on whether or
            // not the transform throws.
            metaMatrix.setEnableEvents(false);
            TransformParameters parameters = tabbedPane.getParameters();
            if (tabbedPane.isSelectedMetaMatrix()) {
                Algorithms.transformMetaMatrix(metaMatrix, parameters);
            }
            else {
                List<String> selectedGraphIds = tabbedPane.getSelectedGraphIds();

                // If the transpose parameter is set then we create a transpose graph
                // for each of the graphs that are selected.
                if (parameters.transpose) {
                    // Selected ids that are not found in the meta-network are skipped; selecting
                    // "A", for example, yields a new graph named "A transpose".
                    for (String graphId : selectedGraphIds) {
                        Graph graph = metaMatrix.getGraph(graphId);
                        if (graph == null) {
                            continue;
                        }

                        String newName = graphId + " transpose";
                        Graph transposedGraph = Measures.transposeGraph(metaMatrix, graph, newName);
                        graphsToEventAfterTransform.add(transposedGraph);
                    }

                    // Once we've transposed the selected graphs then reset the parameter
                    parameters.transpose = false;
                }

                // We pass an array of the selected graph ids to the api
                String[] graphIds = new String[selectedGraphIds.size()];
                // The selected ids are put into an array, which is the form
                // Algorithms.transformGraphs takes.
                tabbedPane.getSelectedGraphIds().toArray(graphIds);
                Algorithms.transformGraphs(metaMatrix, graphIds, tabbedPane.getParameters());
            }
        }
        catch (Exception ex) {
            success = false;
        }
        finally {
            tabbedPane.setCursor(Cursor.getDefaultCursor());
            metaMatrix.setEnableEvents(true);
            // The selected tab is checked again here, so change events go either to the
            // meta-network or to each selected graph still present, on failure as well as success.
            if (tabbedPane.isSelectedMetaMatrix()) {
                metaMatrix.fireChangeEvent();
            }
            else {
                for (String graphId : tabbedPane.getSelectedGraphIds()) {
                    Graph graph = metaMatrix.getGraph(graphId);
                    if (graph != null) {
                        graph.fireChangeEvent();
                    }
                }
            }

            // Add events for the new transposed graphs go out last, after the change events.
            for (Graph graph : graphsToEventAfterTransform) {
                graph.fireAddEvent();
            }
        }
        return success;
    }

// ----------------------------------------------------------------------------
// JDialog Overrides
// ----------------------------------------------------------------------------

    @Override
    protected void setDefaultBounds() {
        // Default placement is at the screen origin with a size of 450 by 600.
        setBounds(0, 0, 450, 600);
    }

    // ------------------------------------------------------------------------
    // Nested Types
    // ------------------------------------------------------------------------
    public static class GraphPanel extends JPanel {
        /**
         * graphSelector lists the meta-network's graphs and supplies the ids that the static run
         * transforms; transformControl holds the per-network parameters.
         */
        private GraphSelectorComponent graphSelector;
        private TransformParametersControl transformControl;

        public GraphPanel() {
            setLayout(new BorderLayout());
            setBorder(new EmptyBorder(10, 10, 10, 10));

            graphSelector = new GraphSelectorComponent(BorderLayout.EAST);

            // Edge filtering, binarizing, symmetrizing and transposing are set on the parameters
            // handed to the control for individual networks.
            TransformParameters parameters = new TransformParameters(false);
            parameters.filterEdges = true;
            parameters.binarize = true;
            parameters.symmetrize = true;
            parameters.transpose = true;

            transformControl = new TransformParametersControl(parameters);
            layoutControls();
        }

        /**
         * Only the graph selector is reinitialised for the new meta-network; unlike
         * MetaMatrixPanel, the transform control is not given it.
         */
        public void populate(MetaMatrix metaMatrix) {
            graphSelector.initialize(metaMatrix);
        }

        public List<String> getSelectedGraphIds() {
            return graphSelector.getSelectedGraphIds();
        }

        public TransformParameters getParameters() {
            return transformControl.getParameters();
        }

        private void layoutControls() {
            Box box = new Box(BoxLayout.Y_AXIS);
            box.add(WindowUtils.alignLeft(new JLabel("Choose one or more networks to transform.")));
            box.add(Box.createVerticalStrut(5));
            // A preferred size of 400 by 200 gives the selector its room inside the vertical box.
            graphSelector.setPreferredSize(new Dimension(400, 200));
            box.add(WindowUtils.alignLeft(graphSelector));
            box.add(Box.createVerticalStrut(15));
            add(box, BorderLayout.CENTER);

            box = new Box(BoxLayout.Y_AXIS);
            String s = "<html>Select one or more transformations to apply. " +
                    "The transformations are applied in the order they are listed.";
            box.add(WindowUtils.alignLeft(new JLabel(s)));
            box.add(Box.createVerticalStrut(10));

            box.add(WindowUtils.alignLeft(transformControl));
            add(box, BorderLayout.SOUTH);
        }
    }

    /**
     * Panel for transforming the whole meta-network; its control starts from
     * TransformParameters(true) with dichotomize and conform cleared, and populate passes the
     * meta-network on to it.
     */
    public static class MetaMatrixPanel extends JPanel {
        TransformParametersControl transformControl;

        MetaMatrixPanel() {
            setLayout(new BorderLayout());
            setBorder(new EmptyBorder(10, 10, 10, 10));

            TransformParameters parameters = new TransformParameters(true);
            parameters.dichotomize = false;
            parameters.conform = false;
            transformControl = new TransformParametersControl(parameters);
            layoutControls();
        }

        public void populate(MetaMatrix metaMatrix) {
            transformControl.populate(metaMatrix);
        }

        public TransformParameters getParameters() {
            return transformControl.getParameters();
        }

        private void layoutControls() {
            Box box = new Box(BoxLayout.Y_AXIS);
            String s = "<html>Select one or more transformations to apply. " +
                    "The transformations are applied in the order they are listed.";
            box.add(WindowUtils.alignLeft(new JLabel(s)));
            box.add(Box.createVerticalStrut(10));
            add(box, BorderLayout.NORTH);
            add(transformControl, BorderLayout.CENTER);
        }
    }

    /**
     * Tab 0 is the whole-meta-network panel and tab 1 the individual-networks panel;
     * isSelectedMetaMatrix, isSelectedGraph and getParameters all depend on the order of the add
     * calls in the constructor.
     */
    public static class TabbedPane extends JTabbedPane {
        public static final String TRANSFORMATION_INSTRUCTIONS =
                "<html>Select one or more transformations to apply. " +
                "The transformations are applied in the order they are listed.";
        private MetaMatrixPanel metaMatrixPanel;
        private GraphPanel graphPanel;

        public TabbedPane() {
            metaMatrixPanel = new MetaMatrixPanel();
            // Non-opaque panels let the tab pane's background show through their contents.
            WindowUtils.setOpaqueRecursive(metaMatrixPanel, false);
            add("Entire Meta-Network", metaMatrixPanel);

            graphPanel = new GraphPanel();
            WindowUtils.setOpaqueRecursive(graphPanel, false);
            add("Individual Networks", graphPanel);
        }

        public void populate(MetaMatrix metaMatrix) {
            metaMatrixPanel.populate(metaMatrix);
            graphPanel.populate(metaMatrix);
        }

        public boolean isSelectedMetaMatrix() {
            return getSelectedIndex() == 0;
        }

        public boolean isSelectedGraph() {
            return getSelectedIndex() == 1;
        }

        /**
         * Returns the graph panel's selection whatever tab is selected; the static run uses it
         * only when tab 1 is selected.
         */
        public List<String> getSelectedGraphIds() {
            return graphPanel.getSelectedGraphIds();
        }

        /**
         * Tab 0 yields the meta-network parameters, and any other index yields the graph panel's
         * parameters.
         */
        public TransformParameters getParameters() {
            TransformParameters parameters = null;
            if (isSelectedMetaMatrix()) {
                parameters = metaMatrixPanel.getParameters();
            }
            else {
                parameters = graphPanel.getParameters();
            }
            return parameters;
        }
    }
}
