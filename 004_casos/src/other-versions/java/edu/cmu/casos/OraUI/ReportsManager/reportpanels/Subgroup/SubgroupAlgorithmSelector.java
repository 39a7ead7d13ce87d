/*
 * Builds the Swing parameter panels for each subgroup-detection algorithm and hands them to a
 * tabbed selector. createControl maps every algorithm constant to a newly built panel. Each panel
 * lays out its own widgets, exposes getters or public fields for the chosen values, and answers
 * validateValues. Panels that need data from the loaded meta-matrix override initialize to fill a
 * network combo or an attribute list. The two FOG panels share a base that hides or shows controls
 * depending on whether the chosen network is square, and the Alpha FOG panel keeps a text field
 * and a zoomable slider in step.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AlgorithmTabComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AttributeComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The constants passed to the superclass define the available algorithms, and createControl
 * supplies the panel for any one of them.
 */
public class SubgroupAlgorithmSelector extends AlgorithmTabComponent<SubgroupAlgorithm> {
    public SubgroupAlgorithmSelector() {
        super(SubgroupAlgorithm.values());
    }

    @Override
    public AbstractParametersComponent createControl(SubgroupAlgorithm algorithm) {
        // Each call builds a new panel, so two controls for the same algorithm never share widget
        // state. A constant not listed in this switch falls through to null.
        switch (algorithm) {
            case COMPONENTS:
                return new ComponentsParametersControl();
            case JOHNSON:
                return new JohnsonParametersControl();
            case CLIQUES:
                return new CliquesParametersControl();
            case CONCOR:
                return new ConcorParametersControl();
            case NEWMAN:
                return new NewmanParametersControl();
            case GIRVAN_NEWMAN:
                return new GirvanNewmanParametersControl();
            case ALPHAFOG:
                return new AlphaFogParametersControl();
            case KFOG:
                return new KFogParametersControl();
            case KMEANS:
                return new KMeansParametersControl();
            case ATTRIBUTE:
                return new AttributeParametersControl();
        }

        return null;
    }

    public class ComponentsParametersControl extends AbstractParametersComponent {
        /**
         * Checked by default. Callers read the setting straight from this public field.
         */
        public JCheckBox combineIsolates = new JCheckBox("Combine isolates into one component", true);

        public ComponentsParametersControl() {
            super(SubgroupAlgorithm.COMPONENTS);

            combineIsolates.setOpaque(false);

            add(WindowUtils.alignLeft(combineIsolates), BorderLayout.NORTH);
        }

        /**
         * A single checkbox has no invalid state, so this panel always passes.
         */
        @Override
        public boolean validateValues() {
            return true;
        }
    }

    public class JohnsonParametersControl extends AbstractParametersComponent {
        /**
         * Both combos hold plain strings, so callers read the selected text from these public
         * fields rather than an enum.
         */
        public JComboBox relationshipType = new JComboBox();
        public JComboBox linkMethod;
        public LabeledSpinnerComponent numberOfGroups;

        public JohnsonParametersControl() {
            super(SubgroupAlgorithm.JOHNSON);

            relationshipType.addItem("Similarity");
            relationshipType.addItem("Dissimilarity");
            linkMethod = new JComboBox();
            linkMethod.addItem("SingleLink");
            linkMethod.addItem("CompleteLink");
            linkMethod.addItem("AverageLink");

            numberOfGroups = new LabeledSpinnerComponent("Number of groups:");
            // The spinner starts at 1 and allows whole numbers from 1 to 100.
            numberOfGroups.setModel(new SpinnerNumberModel(1, 1, 100, 1));

            Box content = Box.createVerticalBox();

            content.add(WindowUtils.alignLeft(new LabeledComponent("Relationship type: ", relationshipType)));
            content.add(Box.createVerticalStrut(3));
            content.add(WindowUtils.alignLeft(new LabeledComponent("Link method: ", linkMethod)));
            content.add(Box.createVerticalStrut(3));
            content.add(WindowUtils.alignLeft(numberOfGroups));

            add(WindowUtils.alignLeft(content), BorderLayout.NORTH);
        }

        @Override
        public boolean validateValues() {
            return true;
        }
    }

    public class CliquesParametersControl extends AbstractParametersComponent {
        public LabeledSpinnerComponent cliqueSizeSpinner;

        public CliquesParametersControl() {
            super(SubgroupAlgorithm.CLIQUES);

            cliqueSizeSpinner = new LabeledSpinnerComponent("Minimum clique size:");
            // The clique size starts at its minimum of 3 and may rise to 500 in steps of 1.
            cliqueSizeSpinner.setModel(new SpinnerNumberModel(3, 3, 500, 1));

            add(WindowUtils.alignLeft(cliqueSizeSpinner), BorderLayout.NORTH);
        }

        @Override
        public boolean validateValues() {
            return true;
        }
    }

    public class ConcorParametersControl extends AbstractParametersComponent {
        public JCheckBox concorUseRows;
        public JCheckBox concorUseCols;
        public LabeledSpinnerComponent concorLevelsSpinner;

        public ConcorParametersControl() {
            super(SubgroupAlgorithm.CONCOR);

            concorUseRows = new JCheckBox("Use out-links (matrix rows)?");
            concorUseRows.setSelected(true);
            concorUseRows.setOpaque(false);
            concorUseCols = new JCheckBox("Use in-links (matrix columns)?");
            concorUseCols.setSelected(true);
            concorUseCols.setOpaque(false);
            concorLevelsSpinner = new LabeledSpinnerComponent();
            concorLevelsSpinner.setText("Number of levels:");
            // Levels run from 1 to 20. Following the tooltip's doubling rule, the group count is 2
            // to the power of the level, so 3 gives 8 and 20 gives 1,048,576.
            concorLevelsSpinner.setModel(new SpinnerNumberModel(1, 1, 20, 1));
            concorLevelsSpinner.setToolTipText("<html>Each level doubles the number of groups found.<br>" +
                    "For example, a level of 3 finds 8 groups.");

            Box content = Box.createVerticalBox();

            content.add(WindowUtils.alignLeft(concorUseRows));
            content.add(WindowUtils.alignLeft(concorUseCols));
            content.add(WindowUtils.alignLeft(concorLevelsSpinner));

            add(content, BorderLayout.NORTH);
        }

        @Override
        public boolean validateValues() {
            // At least one link direction must feed the computation. Only the case where both
            // boxes are unchecked fails; the other three combinations pass.
            if (!concorUseRows.isSelected() && !concorUseCols.isSelected()) {
                return false;
            }

            return true;
        }
    }

    public class NewmanParametersControl extends GenericNewmanParametersControl {
        public NewmanParametersControl() {
            super(SubgroupAlgorithm.NEWMAN);
        }
    }

    public class GirvanNewmanParametersControl extends GenericNewmanParametersControl {
        public GirvanNewmanParametersControl() {
            super(SubgroupAlgorithm.GIRVAN_NEWMAN);
        }
    }

    /**
     * Shared panel for both Newman variants. The two subclasses differ only in the algorithm
     * constant they pass in.
     */
    public class GenericNewmanParametersControl extends AbstractParametersComponent {
        private JSpinner numberOfGroupsSpinner;
        private JRadioButton automaticNumberOfGroupsButton;
        private JRadioButton numberOfGroupsButton;

        public GenericNewmanParametersControl(SubgroupAlgorithm algorithm) {
            super(algorithm);

            Box parametersComponent = Box.createVerticalBox();

            automaticNumberOfGroupsButton = new JRadioButton("Automatically compute number of groups", true);
            automaticNumberOfGroupsButton.setOpaque(false);
            parametersComponent.add(WindowUtils.alignLeft(automaticNumberOfGroupsButton));

            numberOfGroupsButton = new JRadioButton("Find this many groups:", false);
            numberOfGroupsButton.setOpaque(false);
            // Starts at 3 with a range of 1 to 500. The spinner keeps its value while the
            // automatic option is selected.
            numberOfGroupsSpinner = new JSpinner(new SpinnerNumberModel(3, 1, 500, 1));
            numberOfGroupsSpinner.setOpaque(false);
            parametersComponent.add(WindowUtils.alignLeft(new ButtonLabeledComponent(numberOfGroupsButton, numberOfGroupsSpinner)));

            add(WindowUtils.alignLeft(parametersComponent), BorderLayout.NORTH);

            // The group makes the two radio buttons exclusive, so exactly one mode is selected at
            // a time, starting with automatic.
            ButtonGroup groupsButtonGroup = new ButtonGroup();
            groupsButtonGroup.add(automaticNumberOfGroupsButton);
            groupsButtonGroup.add(numberOfGroupsButton);
        }

        public boolean isAutomaticalNumberOfGroups() {
            return automaticNumberOfGroupsButton.isSelected();
        }

        /**
         * Returns the spinner value whichever radio button is on, so the value only applies when
         * isAutomaticalNumberOfGroups is false. The cast holds because the model was built from
         * int values.
         */
        public int getNumberOfGroups() {
            return (Integer) numberOfGroupsSpinner.getValue();
        }

        @Override
        public boolean validateValues() {
            return true;
        }
    }

    public class AlphaFogParametersControl extends AbstractFogParametersControl {
        private LabeledSpinnerComponent iterations;
        private JTextField alphaField;
        /**
         * History of earlier slider bounds, with x as the minimum and y as the maximum. Each zoom
         * pushes an entry and Zoom Out pops one.
         */
        private Stack<Point> previousZoom = new Stack<Point>();
        private JSlider alphaSlider;
        private JButton zoomLeft;
        private JButton zoomRight;
        private JButton zoomOut;
        private ChangeListener alphaSliderChangeListener;
        /**
         * Integer full scale of the slider. Alpha equals the slider value divided by this, so 0
         * maps to 0.0 and max maps to 1.0, and sitting near the top of the int range gives very
         * fine steps.
         */
        private final int max = Integer.MAX_VALUE - 4;

        /**
         * The order is required: createControls builds the base widgets that layoutControls
         * places. The iterations spinner, alpha field and slider are themselves created inside
         * layoutControls.
         */
        public AlphaFogParametersControl() {
            super(SubgroupAlgorithm.ALPHAFOG);

            createControls();
            layoutControls();
        }

        /**
         * Parses the field text with no range check of its own. validateValues is where the text
         * is checked to parse and to lie within 0 to 1.
         */
        public float getAlpha() {
            return Float.parseFloat(alphaField.getText());
        }

        public Integer getIterations() {
            return iterations.getValue();
        }

        @Override
        public boolean validateValues() {
            // First requires a real network from the base check. Then alpha must lie in the
            // inclusive range 0 to 1, and non-numeric text is caught and reported as invalid
            // instead of propagating.
            if (!super.validateValues()) {
                return false;
            }
            try {
                float alpha = Float.parseFloat(alphaField.getText());
                return alpha >= 0 && alpha <= 1;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        /**
         * Adds nothing to the base, because this panel's own widgets are built in layoutControls.
         */
        @Override
        protected void createControls() {
            super.createControls();
        }

        @Override
        protected void layoutControls() {
            super.layoutControls();

            Box zoomPanel = Box.createHorizontalBox();

            // Handles the slider-to-field direction by turning the int position into a fraction of
            // full scale. For example, max/2 gives about 0.5.
            alphaSliderChangeListener = new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    JSlider slider = (JSlider) e.getSource();
                    float alpha = slider.getValue() / (float) max;
                    alphaSet(alpha);
                }
            };

            // Horizontal slider (orientation 0) spanning 0 to max, starting at the midpoint to
            // match the field's initial 0.5.
            alphaSlider = new JSlider(0, 0, max, max / 2);
            alphaSlider.addChangeListener(alphaSliderChangeListener);
            alphaSlider.setLabelTable(createLabels(0, max));
            alphaSlider.setPaintLabels(true);
            zoomLeft = new JButton("Left");
            // Zoom Left narrows the range to minimum..current value, saves the old bounds first,
            // and recenters the thumb. From startup, (0, max) is pushed, the maximum becomes
            // 1073741821, and the value becomes 0 + 536870910, an alpha of about 0.25 that the
            // change listener copies into the field.
            zoomLeft.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Point point = new Point(alphaSlider.getMinimum(), alphaSlider.getMaximum());
                    previousZoom.push(point);
                    int value = alphaSlider.getValue();
                    alphaSlider.setMaximum(value);
                    alphaSlider.setLabelTable(createLabels(alphaSlider.getMinimum(), value));
                    // The halves are added instead of summing both bounds, because both can sit
                    // near Integer.MAX_VALUE and their sum would overflow int.
                    alphaSlider.setValue((alphaSlider.getMinimum() / 2) + (value / 2));
                }
            });
            zoomRight = new JButton("Right");
            // Zoom Right narrows the range to current value..maximum. From startup, the minimum
            // becomes 1073741821 and the value becomes 2147483643/2 + 1073741821/2 = 1073741821 +
            // 536870910 = 1610612731, an alpha of about 0.75.
            zoomRight.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Point point = new Point(alphaSlider.getMinimum(), alphaSlider.getMaximum());
                    previousZoom.push(point);
                    int newMin = alphaSlider.getValue();
                    alphaSlider.setMinimum(newMin);
                    alphaSlider.setLabelTable(createLabels(newMin, alphaSlider.getMaximum()));
                    int newVal = (alphaSlider.getMaximum() / 2) + (newMin / 2);
                    alphaSlider.setValue(newVal);
                }
            });
            zoomOut = new JButton("Zoom Out");
            zoomOut.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // With no zoom recorded there is nothing to undo, so Zoom Out at the full
                    // range does nothing.
                    if (previousZoom.isEmpty()) {
                        return;
                    }
                    // Restores only the most recent bounds and puts the thumb at their midpoint,
                    // not back where it was before the zoom.
                    Point point = previousZoom.pop();
                    if (point != null) {
                        alphaSlider.setMinimum(point.x);
                        alphaSlider.setMaximum(point.y);
                        alphaSlider.setLabelTable(createLabels(point.x, point.y));
                        alphaSlider.setValue(point.x / 2 + point.y / 2);
                    }
                }
            });

            zoomPanel.add(zoomLeft);
            zoomPanel.add(zoomOut);
            zoomPanel.add(zoomRight);

            iterations = new LabeledSpinnerComponent("Iterations per link:");
            // Starts at 10 iterations, with a range of 1 to 1000.
            iterations.setModel(new SpinnerNumberModel(10, 1, 1000, 1));
            alphaField = new JTextField("0.5");
            int height = alphaField.getPreferredSize().height;
            int width = alphaField.getPreferredSize().width;
            // Caps the width at the preferred width plus 60, so the vertical Box does not stretch
            // the field across the whole panel.
            alphaField.setMaximumSize(new Dimension(width + 60, height));
            // Pressing Enter pushes the typed alpha to the slider through alphaSet, the
            // field-to-slider direction.
            alphaField.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Float alpha = Float.parseFloat(alphaField.getText());
                    alphaSet(alpha);
                }
            });
            Box content = Box.createVerticalBox();

            content.add(WindowUtils.alignLeft(graphSelector));
            content.add(Box.createVerticalStrut(3));
            content.add(WindowUtils.alignLeft(clusterLabel));
            content.add(Box.createVerticalStrut(2));
            content.add(WindowUtils.alignLeft(treesPerNode));
            content.add(WindowUtils.alignLeft(source));
            content.add(Box.createVerticalStrut(3));
            content.add(WindowUtils.alignLeft(treeSize));
            content.add(WindowUtils.alignLeft(target));
            content.add(Box.createVerticalStrut(15));
            content.add(WindowUtils.alignLeft(iterations));
            content.add(Box.createVerticalStrut(6));
            content.add(WindowUtils.alignLeft(new LabeledComponent("Alpha Value (0-1):", alphaField)));
            content.add(Box.createVerticalStrut(6));
            content.add(WindowUtils.alignLeft(alphaSlider));
            content.add(Box.createVerticalStrut(6));
            content.add(WindowUtils.alignLeft(WindowUtils.wrapCenter(zoomPanel)));
            content.add(Box.createVerticalStrut(3));
            content.add(WindowUtils.alignLeft("Note: higher alpha value permits more groups."));

            add(WindowUtils.alignLeft(content), BorderLayout.NORTH);

            // Starts in the no-network state, so graph-dependent controls stay hidden until the
            // user picks a network.
            graphPlaceholderSelected();
        }

        /**
         * The listener is detached while the slider moves, so the resulting change event does not
         * call back into alphaSet and overwrite the typed text with the rounded slider fraction.
         * For example, 0.5 sets the slider to about max/2. When zoomed in, the slider model keeps
         * the value within its current bounds.
         */
        private void alphaSet(float alpha) {
            alphaSlider.removeChangeListener(alphaSliderChangeListener);
            alphaField.setText(alpha + "");
            alphaSlider.setValue((int) (alpha * max));
            alphaSlider.addChangeListener(alphaSliderChangeListener);
        }

        /**
         * Puts three labels at the minimum, the midpoint and min+2*range of the given bounds. The
         * parameter max shadows the field, so this.max is used to show full-scale alpha. Over the
         * full range the positions are 0, 1073741821 and 2147483642, labelled about 0.0, 0.5 and
         * 1.0.
         */
        private Hashtable<Integer, JLabel> createLabels(int min, int max) {
            Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
            int tickCount = 2;
            int range = (max - min) / tickCount;
            for (int i = 0; i <= tickCount; i++) {
                int number = min + range * i;
                // label shows the alpha value, relative to the full slider range
                labels.put(new Integer(number), new JLabel(number / (float) this.max + ""));
            }
            return labels;
        }

        @Override
        protected void graphSelected(Graph graph) {
            super.graphSelected(graph);
            iterations.setVisible(true);
        }
    }

    public class KFogParametersControl extends AbstractFogParametersControl {
        private LabeledSpinnerComponent numberOfGroupsSpinner;

        public KFogParametersControl() {
            super(SubgroupAlgorithm.KFOG);

            // Same required order as the Alpha panel: build first, then lay out.
            createControls();
            layoutControls();
        }

        public int getNumberOfGroups() {
            return numberOfGroupsSpinner.getValue();
        }

        @Override
        protected void createControls() {
            super.createControls();

            // Starts at 3 with a range of 1 to 500. Unlike the tree controls, graph selection
            // never hides this spinner.
            numberOfGroupsSpinner = new LabeledSpinnerComponent("Find this many groups:", new SpinnerNumberModel(3, 1, 500, 1));
        }

        /**
         * The only place the group-count spinner gets hidden or shown again.
         */
        public void setShowNumberOfGroupsSpinner(boolean show) {
            numberOfGroupsSpinner.setVisible(show);
        }

        @Override
        protected void layoutControls() {
            // The base call hides the tree and radio controls. This panel then builds the same
            // column as the Alpha panel, without the alpha widgets.
            super.layoutControls();

            Box content = Box.createVerticalBox();

            content.add(WindowUtils.alignLeft(graphSelector));
            content.add(Box.createVerticalStrut(3));
            content.add(WindowUtils.alignLeft(clusterLabel));
            content.add(Box.createVerticalStrut(2));
            content.add(WindowUtils.alignLeft(treesPerNode));
            content.add(WindowUtils.alignLeft(source));
            content.add(Box.createVerticalStrut(3));
            content.add(WindowUtils.alignLeft(treeSize));
            content.add(WindowUtils.alignLeft(target));
            content.add(Box.createVerticalStrut(3));
            content.add(WindowUtils.alignLeft(numberOfGroupsSpinner));

            add(WindowUtils.alignLeft(content), BorderLayout.NORTH);

            graphPlaceholderSelected();
        }
    }

    /**
     * Base for the FOG panels. The base constructor only creates the combo and the label, so
     * treesPerNode, treeSize, source and target stay null until a subclass calls createControls,
     * and they stay unplaced until it calls layoutControls.
     */
    public class AbstractFogParametersControl extends AbstractParametersComponent {
        /**
         * Sentinel first entry of the network combo. It is matched with equals in
         * getSelectedGraph, so it is never cast to Graph.
         */
        private static final String PLACEHOLDER = "<Select a Network>";
        protected final JLabel clusterLabel;
        protected LabeledSpinnerComponent treesPerNode;
        protected LabeledSpinnerComponent treeSize;
        protected final JComboBox graphSelector;
        protected JRadioButton source;
        protected JRadioButton target;

        public AbstractFogParametersControl(SubgroupAlgorithm algorithm) {
            super(algorithm);

            graphSelector = new JComboBox();
            clusterLabel = new JLabel("Node class to cluster:");
        }

        @Override
        public void initialize(MetaMatrix mmd) {
            // The placeholder goes at index 0, and a DefaultComboBoxModel built from a non-empty
            // array selects its first item, so a freshly initialized panel fails validation until
            // a network is chosen. Each call replaces the whole model.
            List<Object> content = new ArrayList<Object>();
            content.add(PLACEHOLDER);
            content.addAll(mmd.getGraphList());
            graphSelector.setModel(new DefaultComboBoxModel(content.toArray()));
        }

        public Graph getSelectedGraph() {
            Object selected = graphSelector.getSelectedItem();
            // An empty combo and the placeholder both become null, the single "nothing chosen"
            // value seen by the listener and by validateValues.
            if (selected == null || selected.equals(PLACEHOLDER)) {
                selected = null;
            }

            return (Graph) selected;
        }

        /**
         * Tells which side the user chose to cluster. It only carries meaning for a non-square
         * network, the only case where the radio buttons are shown.
         */
        public boolean isSourceSelected() {
            return source.isSelected();
        }

        public Integer getTreesPerNode() {
            return treesPerNode.getValue();
        }

        public void setTreesPerNode(int value) {
            treesPerNode.setValue(value);
        }

        public Integer getTreeSize() {
            return treeSize.getValue();
        }

        public void setTreeSize(int value) {
            treeSize.setValue(value);
        }

        protected void createControls() {
            // Sends every combo action to one of two visibility handlers, which subclasses
            // override to add their own widgets, as the Alpha panel does with iterations.
            graphSelector.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Graph graph = getSelectedGraph();
                    if (graph == null) {
                        graphPlaceholderSelected();
                    } else {
                        graphSelected(graph);
                    }
                }
            });

            source = new JRadioButton("source", true);
            source.setOpaque(false);
            target = new JRadioButton("target");
            target.setOpaque(false);
            // Source is selected by default, and the group keeps the two choices exclusive.
            ButtonGroup bg = new ButtonGroup();
            bg.add(source);
            bg.add(target);

            treesPerNode = new LabeledSpinnerComponent("Trees per node:");
            // Both tree spinners start at 4, with a range of 1 to 1000.
            treesPerNode.setModel(new SpinnerNumberModel(4, 1, 1000, 1));
            treeSize = new LabeledSpinnerComponent("Tree size:");
            treeSize.setModel(new SpinnerNumberModel(4, 1, 1000, 1));
        }

        /**
         * Initial hidden state. clusterLabel is left to graphPlaceholderSelected, which each
         * subclass calls at the end of its layout.
         */
        protected void layoutControls() {
            treesPerNode.setVisible(false);
            source.setVisible(false);
            target.setVisible(false);
            treeSize.setVisible(false);
        }

        protected void graphPlaceholderSelected() {
            treesPerNode.setVisible(false);
            source.setVisible(false);
            target.setVisible(false);
            treeSize.setVisible(false);
            clusterLabel.setVisible(false);
        }

        protected void graphSelected(Graph graph) {
            // If isSquare is true, the tree-size controls are offered and there is no class
            // choice. Otherwise the radio buttons are relabelled with the source and target node
            // class ids so the user picks a side.
            if (graph.isSquare()) {
                treesPerNode.setVisible(true);
                treeSize.setVisible(true);
                source.setVisible(false);
                target.setVisible(false);
                clusterLabel.setVisible(false);
            } else {
                treesPerNode.setVisible(false);
                treeSize.setVisible(false);
                source.setText(graph.getSourceNodeClass().getId());
                target.setText(graph.getTargetNodeClass().getId());
                source.setVisible(true);
                target.setVisible(true);
                clusterLabel.setVisible(true);
            }
        }

        @Override
        public boolean validateValues() {
            // The only rule is that a real network is selected, since the spinner models already
            // keep the tree values within range.
            return getSelectedGraph() != null;
        }
    }

    public class AttributeParametersControl extends AbstractParametersComponent {
        public AttributeComponent attributeControl;

        public AttributeParametersControl() {
            super(SubgroupAlgorithm.ATTRIBUTE);

            attributeControl = new AttributeComponent();
            attributeControl.setLabel("Group by:");
            attributeControl.setDisplayValueCombobox(false);
            attributeControl.setEmptyBorder(0);
            // Offers only categorical attributes and hides the per-value combo, because grouping
            // uses the whole attribute.
            attributeControl.setCategoricalOnly(true);

            add(WindowUtils.alignLeft(attributeControl), BorderLayout.NORTH);
        }

        @Override
        public void initialize(MetaMatrix mmd) {
            // The component expects a list of meta-matrices, so the single one is wrapped.
            attributeControl.populateControls(Arrays.asList(mmd));
        }

        @Override
        public boolean validateValues() {
            // An empty id means no attribute was chosen, which fails validation.
            return !attributeControl.getId().isEmpty();
        }
    }

    /**
     * Lets the KMeans option enums supply a tag name separate from the text shown in the combos.
     */
    public interface IAlgorithmParameter {
        String getTagName();
    }

    public class KMeansParametersControl extends AbstractParametersComponent {
        public JComboBox initializeType;
        public JComboBox clusterMethod;
        public LabeledSpinnerComponent numberOfGroups;
        public CheckboxItemSelector<String> attributeSelector;
        public LabeledSpinnerComponent attributeWeight;
        private Box attributePanel;

        public KMeansParametersControl() {
            super(SubgroupAlgorithm.KMEANS);
            attributeSelector = new CheckboxItemSelector<String>();
            // Weight starts at 0.5 within 0.0 to 1.0 in steps of 0.1. The attribute panel sits in
            // CENTER, below the NORTH settings.
            attributeWeight = new LabeledSpinnerComponent("Attribute weighting:", new SpinnerNumberModel(0.5, 0.0, 1.0, 0.1));
            attributePanel = Box.createVerticalBox();

            // The combos hold enum constants: toString supplies the shown title, and the getters
            // cast the selection back.
            initializeType = new JComboBox(KMeansInitializeType.values());
            clusterMethod = new JComboBox(KMeansClusterMethod.values());
            numberOfGroups = new LabeledSpinnerComponent("Number of groups:");
            numberOfGroups.setModel(new SpinnerNumberModel(3, 1, 100, 1));

            Box content = Box.createVerticalBox();

            content.add(WindowUtils.alignLeft(new LabeledComponent("Initialize type: ", initializeType)));
            content.add(Box.createVerticalStrut(3));
            content.add(WindowUtils.alignLeft(new LabeledComponent("Cluster method: ", clusterMethod)));
            content.add(Box.createVerticalStrut(3));
            content.add(WindowUtils.alignLeft(numberOfGroups));

            add(WindowUtils.alignLeft(content), BorderLayout.NORTH);

            attributePanel.add(Box.createVerticalStrut(7));
            attributePanel.add(WindowUtils.alignLeft("Select one or more attributes:"));
            attributePanel.add(Box.createVerticalStrut(3));
            attributePanel.add(WindowUtils.alignLeft(attributeSelector));
            attributePanel.add(Box.createVerticalStrut(3));
            attributePanel.add(WindowUtils.alignLeft(attributeWeight));

            add(WindowUtils.alignLeft(attributePanel), BorderLayout.CENTER);
        }

        @Override
        public void initialize(MetaMatrix mmd) {
            List<String> attributeIds = new ArrayList<String>();
            // Scans every node class and keeps only NUMBER and CATEGORY_NUMBER attributes, adding
            // ids in node-class order.
            for (Nodeset nodeSet : mmd.getNodeClassList()) {
                for (IPropertyIdentity attribute : nodeSet.getPropertyIdentities()) {
                    if (attribute.getType() == IPropertyIdentity.Type.CATEGORY_NUMBER ||
                            attribute.getType() == IPropertyIdentity.Type.NUMBER) {
                        attributeIds.add(attribute.getId());
                    }
                }
            }
            // With no numeric attribute the whole attribute section is hidden, and the selector is
            // only initialized when there are ids to offer.
            if (attributeIds.isEmpty()) {
                // no attributes, so hide attribute inclusion
                attributePanel.setVisible(false);
            } else {
                attributePanel.setVisible(true);
                attributeSelector.initialize(attributeIds, false);
            }
        }

        @Override
        public boolean validateValues() {
            return true;
        }

        public KMeansInitializeType getInitializeType() {
            return (KMeansInitializeType) initializeType.getSelectedItem();
        }

        public KMeansClusterMethod getClusterMethod() {
            return (KMeansClusterMethod) clusterMethod.getSelectedItem();
        }

        /**
         * May be empty, since validateValues does not require any attribute to be selected.
         */
        public List<String> getAttributeIds() {
            return attributeSelector.getSelectedItems();
        }

        public Float getAttributeWeight() {
            // The spinner's double is narrowed to float, so 0.5 stays exact while steps such as
            // 0.1 keep only float precision.
            return ((Double) attributeWeight.getDoubleValue()).floatValue();
        }

        public int getNumberOfGroups() {
            return numberOfGroups.getValue();
        }
    }

    /**
     * Each constant pairs a display title, returned by toString for the combo, with a tag name
     * returned by getTagName.
     */
    public enum KMeansInitializeType implements IAlgorithmParameter {
        RANDOM_DATA("Random data", "randomData"),
        RANDOM_CLUSTER("Random cluster", "randomCluster");

        String title;
        String tagName;

        KMeansInitializeType(String name, String tagName) {
            this.title = name;
            this.tagName = tagName;
        }

        @Override
        public String toString() {
            return title;
        }

        @Override
        public String getTagName() {
            return tagName;
        }
    }

    /**
     * Same pattern as the initialize type: toString gives the shown title and getTagName gives the
     * tag.
     */
    public enum KMeansClusterMethod implements IAlgorithmParameter {
        EUCLIDEAN("Euclidean distance", "euclidean"),
        KL_DIVERGENCE("KL-Divergence", "KLDivergence"),
        ANGLE_NORM("Angle norm", "angleNorm");

        String title;
        String tagName;

        KMeansClusterMethod(String name, String tagName) {
            this.title = name;
            this.tagName = tagName;
        }

        @Override
        public String toString() {
            return title;
        }

        @Override
        public String getTagName() {
            return tagName;
        }
    }
}
