/*
 * Groups Swing panels for choosing transform parameters, brought together in a three-tab pane:
 * whole meta-network, reduced form, and selected networks. Each panel wraps a
 * TransformParametersControl built from a different set of operations. The tabbed pane passes
 * populate calls for a union of meta-network types on to the meta-network and network panels.
 * getParameters returns the parameters of whichever tab is selected, chosen by tab index.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;
import edu.cmu.casos.ora.gui.reports.panels.components.GraphSelectorComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * A window to control specifying parameters.
 *
 */
public class MatrixTransformWindow {
    /**
     * This text is shown at the top of the meta-network panel.
     */
    public static final String TRANSFORMATION_INSTRUCTIONS = "<html>Select one or more operations. They are applied in the order listed.";

    public static class ReducedFormPanel extends JPanel {
        private TransformParametersControl transformControl;

        /**
         * The control is built from the default reduced-form parameters and laid out as a
         * reduced-form panel. setSelected then pre-checks those same defaults.
         */
        public ReducedFormPanel() {
            setLayout(new BorderLayout());
            setBackground(Color.white);
            TransformParameters param = new TransformParameters();
            param.setDefaultReducedForm();
            transformControl = new TransformParametersControl(param);
            transformControl.layoutAsReducedFormPanel();
            transformControl.setSelected(param);
            add(transformControl, BorderLayout.NORTH);
        }

        /**
         * populates the list based on the types of networks in the union.
         * @param union
         */
        public void populate(UnionMetaMatrix.MetaMatrixUnionTypes union) {
            transformControl.populate(union);
        }

        public TransformParameters getParameters() {
            return transformControl.getParameters();
        }

    }

    public static class GraphPanel extends JPanel {
        private GraphSelectorComponent graphSelector;
        private TransformParametersControl transformControl;
        private JCheckBox removeGraphsCheckbox;

        /**
         * The network selector sits on the east side, and "Remove networks" starts unchecked, so
         * getParameters first returns the transform control's parameters.
         */
        public GraphPanel() {
            setLayout(new BorderLayout());
            setBackground(Color.white);
            graphSelector = new GraphSelectorComponent(BorderLayout.EAST);
            removeGraphsCheckbox = new JCheckBox("Remove networks", false);

            // These six operations are the only ones this tab offers.
            TransformParameters param = new TransformParameters();
            param.addOperation(TransformParameters.Operation.FILTER_EDGES);
            param.addOperation(TransformParameters.Operation.BINARIZE);
            param.addOperation(TransformParameters.Operation.SYMMETRIZE);
            param.addOperation(TransformParameters.Operation.TRANSPOSE);
            param.addOperation(TransformParameters.Operation.REMOVE_SELF_LOOPS);
            param.addOperation(TransformParameters.Operation.TRANSFORM_NEGATIVE_EDGES);
            transformControl = new TransformParametersControl(param);

            layoutControls();
        }

        public void reset() {
            graphSelector.reset();
        }

        public void populate(MetaMatrix m) {
            graphSelector.initialize(m);
        }

        public void populate(UnionMetaMatrix.MetaMatrixUnionTypes union) {
            graphSelector.initialize(union);
        }

        public List<String> getSelectedGraphIds() {
            return graphSelector.getSelectedGraphIds();
        }

        /**
         * The two results never mix. When removal is checked, a fresh TransformParameters object
         * carries only the list of graphs to remove. Otherwise the control's operations are
         * returned, and callers get the chosen network IDs separately through getSelectedGraphIds.
         */
        public TransformParameters getParameters() {
            TransformParameters param = new TransformParameters();
            if (removeGraphsCheckbox.isSelected()) {
                param.setRemoveGraphsList(graphSelector.getSelectedGraphs());
            } else {
                param = transformControl.getParameters();
            }
            return param;
        }

        private void layoutControls() {
            WindowUtils.VerticalBoxPanel topPanel = new WindowUtils.VerticalBoxPanel();
            topPanel.alignLeft("<html>Select the networks to transform:");
            topPanel.strut(5);
            topPanel.alignLeft(graphSelector);
            topPanel.strut(15);
            add(topPanel, BorderLayout.CENTER);

            WindowUtils.VerticalBoxPanel bottomPanel = new WindowUtils.VerticalBoxPanel();
            bottomPanel.alignLeft(removeGraphsCheckbox);
            bottomPanel.alignLeft(transformControl);
            // Each time the checkbox changes, the transform control is passed a
            // TransformParameters object built from the negated checkbox state. This keeps the
            // operation choices in step with whether networks are being removed.
            removeGraphsCheckbox.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    transformControl.setEnabled(new TransformParameters(!removeGraphsCheckbox.isSelected()));
                }
            });
            add(bottomPanel, BorderLayout.SOUTH);
        }

    }

    public static class MetaMatrixPanel extends JPanel {

        TransformParametersControl transformControl;

        /**
         * The panel starts from TransformParameters(true) and then removes the six operations that
         * this tab does not offer.
         */
        public MetaMatrixPanel() {
            setLayout(new BorderLayout());
            TransformParameters param = new TransformParameters(true);
            param.removeOperation(TransformParameters.Operation.DICHOTOMIZE);
            param.removeOperation(TransformParameters.Operation.CONFORM);
            param.removeOperation(TransformParameters.Operation.COMBINE_BIMODAL_GRAPHS_BY_TYPE);
            param.removeOperation(TransformParameters.Operation.COMBINE_UNIMODAL_GRAPHS_BY_TYPE);
            param.removeOperation(TransformParameters.Operation.TRANSPOSE_BY_NODESET_ORDER);
            param.removeOperation(TransformParameters.Operation.TRANSPOSE);

            transformControl = new TransformParametersControl(param);
            layoutControls();
        }

        /**
         * populates the list based on the types of networks in the union.
         *
         * @param union
         */
        public void populate(UnionMetaMatrix.MetaMatrixUnionTypes union) {
            transformControl.populate(union);
        }

        public TransformParameters getParameters() {
            return transformControl.getParameters();
        }

        private void layoutControls() {
            WindowUtils.VerticalBoxPanel topPanel = new WindowUtils.VerticalBoxPanel();
            topPanel.alignLeft(MatrixTransformWindow.TRANSFORMATION_INSTRUCTIONS);
            topPanel.strut(10);
            add(topPanel, BorderLayout.NORTH);
            // The control sits in a borderless scroll pane, so a long list of operations stays
            // reachable inside the tab.
            JScrollPane controlScroll = new JScrollPane(transformControl);
            controlScroll.setBorder(null);
            add(controlScroll, BorderLayout.CENTER);
        }

    }

    public static class TabbedPane extends JTabbedPane {

        private MetaMatrixPanel metaMatrixPanel;
        private ReducedFormPanel reducedFormPanel;
        private GraphPanel graphPanel;

        /**
         * The order in which tabs are added fixes their indices: 0 for the meta-network, 1 for
         * reduced form, 2 for networks. The isSelected methods compare against those indices, so
         * reordering the tabs means updating them too.
         */
        public TabbedPane() {
            metaMatrixPanel = new MetaMatrixPanel();
            add("Meta-Network", metaMatrixPanel);

            reducedFormPanel = new ReducedFormPanel();
            add("Reduced Form", reducedFormPanel);

            graphPanel = new GraphPanel();
            add("Networks", graphPanel);
        }

        /**
         * Only the meta-network and network panels are populated here. revalidate and repaint then
         * redraw the tabs with their new contents.
         */
        public void populate(UnionMetaMatrix.MetaMatrixUnionTypes union) {
            metaMatrixPanel.populate(union);
            graphPanel.populate(union);
            revalidate();
            repaint();
        }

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
         * Any index other than 0 or 1 falls through to the network panel, including -1, which
         * JTabbedPane reports when no tab is selected.
         */
        public TransformParameters getParameters() {
            TransformParameters param = null;

            if (isSelectedMetaMatrix()) {
                param = metaMatrixPanel.getParameters();
            } else if (isSelectedReducedForm()) {
                param = reducedFormPanel.getParameters();
            } else {
                param = graphPanel.getParameters();
            }

            return param;
        }

    }
}
