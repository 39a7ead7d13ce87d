/*
 * Builds a three-tab Swing pane that collects transform settings for the whole meta-network, for
 * its reduced form, or for networks the user picks. TabbedPane creates one panel per tab in a
 * fixed order, and the isSelected methods map tab indexes 0, 1 and 2 to those panels.
 * getParameters asks only the panel on the visible tab. populate with a MetaMatrix fills the
 * meta-network and network tabs, while populate with union types fills all three and then
 * repaints. Each panel wraps a TransformParametersControl built from a TransformParameters whose
 * offered operations are trimmed or chosen in that panel's constructor.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.GraphSelectorComponent;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.TransformParametersControl;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.algorithms.UnionMetaMatrix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class MatrixTransformWindow {

    /**
     * Shown at the top of the meta-network tab; the leading <html> tag makes a Swing label render
     * the text as HTML, so it can wrap.
     */
    public static final String TRANSFORMATION_INSTRUCTIONS = "<html>Select one or more operations. They are applied in the order listed.";

    /**
     * Tabbed pane for transforming the meta-network, its reduced form or selected networks.
     */
    public static class TabbedPane extends JTabbedPane {

        /**
         * One panel per tab, created once in the constructor and kept so populate and
         * getParameters can reach them.
         */
        private MatrixTransformWindow.MetaMatrixPanel metaMatrixPanel;
        private ReducedFormPanel reducedFormPanel;
        private GraphPanel graphPanel;

        /**
         * The order of the add calls fixes the tab indexes that isSelectedMetaMatrix,
         * isSelectedReducedForm and isSelectedGraph compare against, so inserting or reordering
         * tabs here must be matched there.
         */
        public TabbedPane() {
            metaMatrixPanel = new MatrixTransformWindow.MetaMatrixPanel();
            add("Meta-Network", metaMatrixPanel);

            reducedFormPanel = new ReducedFormPanel();
            add("Reduced Form", reducedFormPanel);

            graphPanel = new GraphPanel();
            add("Networks", graphPanel);
        }

        /**
         * The reduced form panel is left alone here because it can only be populated from union
         * types.
         */
        public void populate(MetaMatrix metaMatrix) {
            metaMatrixPanel.populate(metaMatrix);
            graphPanel.populate(metaMatrix);
        }

        /**
         * Unlike the MetaMatrix overload, this one also fills the reduced form tab.
         */
        public void populate(UnionMetaMatrix.MetaMatrixUnionTypes metaMatrixUnionTypes) {
            metaMatrixPanel.populate(metaMatrixUnionTypes);
            reducedFormPanel.populate(metaMatrixUnionTypes);
            graphPanel.populate(metaMatrixUnionTypes);

            // Force a repaint.
            revalidate();
            // revalidate recomputes the layout for the newly filled controls before repaint draws
            // them.
            repaint();
        }

        /**
         * Index 0 is the first tab added in the constructor; getSelectedIndex returns -1 when no
         * tab is selected, so all three checks are then false.
         */
        public boolean isSelectedMetaMatrix() {
            return getSelectedIndex() == 0;
        }

        public boolean isSelectedReducedForm() {
            return getSelectedIndex() == 1;
        }

        public boolean isSelectedGraph() {
            return getSelectedIndex() == 2;
        }

        public List<String> getSelectedGraphIds() {
            return graphPanel.getSelectedGraphIds();
        }

        /**
         * Any index other than 0 or 1, including -1 for no selection, falls through to the network
         * panel's parameters.
         */
        public TransformParameters getParameters() {
            TransformParameters parameters = null;
            if (isSelectedMetaMatrix()) {
                parameters = metaMatrixPanel.getParameters();
            } else if (isSelectedReducedForm()) {
                parameters = reducedFormPanel.getParameters();
            } else {  // .. if graphs
                parameters = graphPanel.getParameters();
            }
            return parameters;
        }

    }

    /**
     * Tab for transforming the whole meta-network, with its operations trimmed and the controls
     * placed in a scroll pane.
     */
    public static class MetaMatrixPanel extends JPanel {

        /**
         * Package-private, unlike the other panels' controls.
         */
        TransformParametersControl transformControl;

        /**
         * Constructs the panel with an instruction label and a set of controls for
         * performing transforms.
         */
        MetaMatrixPanel() {
            setLayout(new BorderLayout());

            // Starts from a parameter set built with true and strips six operations so this tab
            // does not offer them.
            TransformParameters parameters = new TransformParameters(true);
            parameters.removeOperation(TransformParameters.Operation.DICHOTOMIZE);
            parameters.removeOperation(TransformParameters.Operation.CONFORM);
            parameters.removeOperation(TransformParameters.Operation.COMBINE_BIMODAL_GRAPHS_BY_TYPE);
            parameters.removeOperation(TransformParameters.Operation.COMBINE_UNIMODAL_GRAPHS_BY_TYPE);
            parameters.removeOperation(TransformParameters.Operation.TRANSPOSE_BY_NODESET_ORDER);
            parameters.removeOperation(TransformParameters.Operation.TRANSPOSE);
            // The control is built only after the removals, so it receives the trimmed set.
            transformControl = new TransformParametersControl(parameters);
            layoutControls();
        }

        public void populate(MetaMatrix metaMatrix) {
            transformControl.populate(metaMatrix);
        }

        public void populate(UnionMetaMatrix.MetaMatrixUnionTypes metaMatrixUnionTypes) {
            transformControl.populate(metaMatrixUnionTypes);
        }

        public TransformParameters getParameters() {
            return transformControl.getParameters();
        }

        /**
         * Instructions go north and the control goes center inside a borderless scroll pane, so a
         * long operation list scrolls instead of stretching the tab.
         */
        private void layoutControls() {

            WindowUtils.VerticalBoxPanel topPanel = new WindowUtils.VerticalBoxPanel();
            topPanel.alignLeft(TRANSFORMATION_INSTRUCTIONS);
            topPanel.strut(10);

            add(topPanel, BorderLayout.NORTH);

            JScrollPane scrollPane = new JScrollPane(transformControl);
            scrollPane.setBorder(null);

            add(scrollPane, BorderLayout.CENTER);
        }
    }

    /**
     * Tab for the reduced form; it is populated only from union types.
     */
    public static class ReducedFormPanel extends JPanel {

        private TransformParametersControl transformControl;

        public ReducedFormPanel() {

            setLayout(new BorderLayout());
            setBackground(Color.white);

            // Loads the default reduced form settings before the control is built, so the control
            // starts from them.
            TransformParameters reducedFormParameters = new TransformParameters();
            reducedFormParameters.setDefaultReducedForm();

            transformControl = new TransformParametersControl(reducedFormParameters);
            transformControl.layoutAsReducedFormPanel();
            // Passes the same default parameters back so the control's selections reflect those
            // defaults.
            transformControl.setSelected(reducedFormParameters);

            // Placed north so the control keeps its preferred height rather than filling the tab.
            add(transformControl, BorderLayout.NORTH);
        }

        public void populate(UnionMetaMatrix.MetaMatrixUnionTypes metaMatrixUnionTypes) {
            transformControl.populate(metaMatrixUnionTypes);
        }

        public TransformParameters getParameters() {
            return transformControl.getParameters();
        }
    }

    /**
     * Tab where the user picks networks and a small set of operations to apply to them.
     */
    public static class GraphPanel extends JPanel {

        private GraphSelectorComponent graphSelector;
        private TransformParametersControl transformControl;

        public GraphPanel() {

            setLayout(new BorderLayout());
            setBackground(Color.white);

            graphSelector = new GraphSelectorComponent("East");

            // Only offer the selected operations
            TransformParameters parameters = new TransformParameters();
            // These five operations are the ones this tab offers.
            parameters.addOperation(TransformParameters.Operation.FILTER_EDGES);
            parameters.addOperation(TransformParameters.Operation.BINARIZE);
            parameters.addOperation(TransformParameters.Operation.SYMMETRIZE);
            parameters.addOperation(TransformParameters.Operation.TRANSPOSE);
            parameters.addOperation(TransformParameters.Operation.REMOVE_SELF_LOOPS);
            transformControl = new TransformParametersControl(parameters);

            layoutControls();
        }

        /**
         * Only the network selector is refreshed; the transform control is not populated here,
         * unlike in the other two panels.
         */
        public void populate(MetaMatrix metaMatrix) {
            graphSelector.initialize(metaMatrix);
        }

        public void populate(UnionMetaMatrix.MetaMatrixUnionTypes metaMatrixUnionTypes) {
            graphSelector.initialize(metaMatrixUnionTypes);
        }

        public List<String> getSelectedGraphIds() {
            return graphSelector.getSelectedGraphIds();
        }

        public TransformParameters getParameters() {
            return transformControl.getParameters();
        }

        /**
         * The selector with its prompt takes the center and the transform control sits south under
         * it.
         */
        private void layoutControls() {

            WindowUtils.VerticalBoxPanel graphSelectorPanel = new WindowUtils.VerticalBoxPanel();
            graphSelectorPanel.alignLeft("<html>Select the networks to transform:");
            graphSelectorPanel.strut(5);
            graphSelectorPanel.alignLeft(graphSelector);
            graphSelectorPanel.strut(15);

            add(graphSelectorPanel, BorderLayout.CENTER);
            add(transformControl, BorderLayout.SOUTH);
        }

    }

}
