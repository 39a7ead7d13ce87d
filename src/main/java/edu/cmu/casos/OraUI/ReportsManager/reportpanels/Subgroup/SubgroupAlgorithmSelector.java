/*
 * Builds the parameter panel for each subgroup algorithm so a tabbed selector can show the
 * settings of the chosen algorithm. createControl maps every listed SubgroupAlgorithm value to a
 * new inner panel; each panel passes its algorithm to the base component, places its controls at
 * BorderLayout.NORTH, and exposes typed getters that a caller reads once validateValues returns
 * true. The FOG panels share a base that builds source and target buttons, tree spinners and a
 * graph combo whose choice switches which of those controls are visible. The alpha FOG panel links
 * a text field to an integer slider with a stack of zoom bounds. Two enums supply combo-box
 * entries whose display title differs from their tag name.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup;

import static edu.cmu.casos.Utils.WindowUtils.alignLeft;
import static edu.cmu.casos.Utils.WindowUtils.setOpaqueRecursive;
import static edu.cmu.casos.Utils.WindowUtils.wrapCenter;

import edu.cmu.casos.OraUI.ReportsManager.GraphPatternAlgorithmParameters;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.LocalPatternsReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AlgorithmTabComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AttributeComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.mainview.topicAnalysis.TopicAnalysisParameters;
import edu.cmu.casos.Utils.VerticalFormPanel;
import edu.cmu.casos.Utils.WindowUtils.VerticalBoxPanel;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Only the factory method is added here; the algorithm list is passed straight to the base tab
 * component.
 */
public class SubgroupAlgorithmSelector extends AlgorithmTabComponent<SubgroupAlgorithm> {

	public SubgroupAlgorithmSelector(SubgroupAlgorithm[] algorithms) {
		super(algorithms);
	}

	/**
	 * Returns null for any algorithm not listed in the switch.
	 */
	public AlgorithmTabComponent<SubgroupAlgorithm>.AbstractParametersComponent createControl(SubgroupAlgorithm algorithm) {

		// Switching on a null algorithm throws NullPointerException. Each call builds a fresh
		// panel, so state is not shared between two calls for the same algorithm.
		switch (algorithm) {
			case ALPHAFOG:
				return new AlphaFogParametersControl();
			case ATTRIBUTE:
				return new AttributeParametersControl();
			case COMPONENTS:
				return new ComponentsParametersControl();
			case CONCOR:
				return new ConcorParametersControl();
			case JOHNSON:
				return new JohnsonParametersControl();
			case KMEANS:
				return new KMeansParametersControl();
			case KFOG:
				return new KFogParametersControl();
			case NEWMAN:
				return new NewmanParametersControl();
			case GIRVAN_NEWMAN:
				return new GirvanNewmanParametersControl();
			case LOUVAIN:
				return new LouvainParametersControl();
			case LATENT_SEMANTIC_ANALYSIS:
				return new LatentSemanticAnalysisParametersControl();
			case LATENT_DIRICHLET_ALLOCATION:
				return new LatentDirichletAllocationParametersControl();
			case GRAPH_PATTERNS:
				return new GraphPatternAlgorithmParametersControl();
		}

		// Any SubgroupAlgorithm value without a case above falls through to here and gets no
		// panel.
		return null;
	}

	/**
	 * Holds one checkbox, checked by default, that a caller reads directly through the public
	 * field.
	 */
	public class ComponentsParametersControl extends AbstractParametersComponent {
		public JCheckBox combineIsolates = new JCheckBox("Combine isolates into one component", true);

		public ComponentsParametersControl() {
			super(SubgroupAlgorithm.COMPONENTS);
			combineIsolates.setOpaque(false);
			add(alignLeft(combineIsolates), BorderLayout.NORTH);
		}

		@Override
		public boolean validateValues() {
			// No input here can be invalid, so this always passes.
			return true;
		}

	}

	/**
	 * Groups nodes by the value of one chosen categorical attribute.
	 */
	public class AttributeParametersControl extends AbstractParametersComponent {
		public AttributeComponent attributeControl = new AttributeComponent();

		public AttributeParametersControl() {
			super(SubgroupAlgorithm.ATTRIBUTE);
			attributeControl.setLabel("Group by:");
			attributeControl.setDisplayValueCombobox(false);
			attributeControl.setEmptyBorder();
			// Restricts the list to categorical attributes, matching the instruction text shown
			// above the control.
			attributeControl.setCategoricalOnly(true);
			setOpaqueRecursive(attributeControl, false);
			VerticalBoxPanel p = new VerticalBoxPanel();
			p.alignLeft("<html>Choose an attribute to define the groups. Only categorical attributes can be used.");
			p.strut(3);
			p.alignLeft(attributeControl);
			add(alignLeft(p), BorderLayout.NORTH);
			// Done after every child is added so the whole subtree, not just the outer panel, is
			// drawn transparent.
			setOpaqueRecursive(this, false);
		}

		@Override
		public void initialize(MetaMatrix metaMatrix) {
			// The attribute list is empty until this runs with a meta-matrix, so validation is
			// expected only after initialization.
			attributeControl.populateControls(metaMatrix);
		}

		@Override
		public boolean validateValues() {
			// Valid only once an attribute id has been chosen.
			return !attributeControl.getId().isEmpty();
		}

	}

	/**
	 * The groups spinner accepts 1 to 500 and defaults to 3.
	 */
	public class KFogParametersControl extends AbstractFogParametersControl {
		private LabeledSpinnerComponent numberOfGroupsSpinner;

		/**
		 * createControls must come before layoutControls, which reads the spinner and buttons it
		 * builds. Hiding the graph selector afterwards makes the base validateValues pass without
		 * a graph choice.
		 */
		public KFogParametersControl() {
			super(SubgroupAlgorithm.KFOG);
			createControls();
			layoutControls();
			setShowGraphSelector(false);
		}

		public int getNumberOfGroups() {
			// Reads the spinner built in createControls; calling this before construction finishes
			// would find the field still null.
			return numberOfGroupsSpinner.getValue();
		}

		@Override
        protected void createControls() {
			// The base controls are built first so the base fields exist before this subclass adds
			// its own spinner.
			super.createControls();
			numberOfGroupsSpinner = new LabeledSpinnerComponent("Find this many groups:", new SpinnerNumberModel(3, 1, 500, 1));
		}

		public void setShowNumberOfGroupsSpinner(boolean show) {
			numberOfGroupsSpinner.setVisible(show);
		}

        /**
         * Lays out the base FOG controls followed by the group count spinner; every field placed
         * here must already exist.
         */
        protected void layoutControls() {
			VerticalBoxPanel p = new VerticalBoxPanel();
			p.alignLeft(graphSelector);
			p.strut(3);
			p.alignLeft(clusterLabel);
			p.strut(2);
			p.alignLeft(treesPerNode);
			p.alignLeft(source);
			p.strut(3);
			p.alignLeft(treeSize);
			p.alignLeft(target);
			p.strut(3);
			p.alignLeft(numberOfGroupsSpinner);
			add(alignLeft(p), BorderLayout.NORTH);
		}
	}

	/**
	 * FOG panel in which alpha, a value from 0 to 1, is set either by typing or by moving a
	 * zoomable slider; both stay in step through alphaSet and the slider listener.
	 */
	public class AlphaFogParametersControl extends AbstractFogParametersControl {
		private LabeledSpinnerComponent iterations;
		private JTextField alphaField;
		/**
		 * Each entry is a Point used only as a pair, x holding a slider minimum and y its maximum,
		 * pushed before a zoom so Zoom Out can undo zooms last first.
		 */
		private Stack<Point> previousZoom = new Stack();
		private JSlider alphaSlider;
		private JButton zoomLeft, zoomRight, zoomOut;
		// need to keep a reference to the slider listener since we'll be
		// resetting it.
		private ChangeListener alphaSliderChangeListener;
		/**
		 * The slider runs over ints from 0 to max and alpha is value / max, so alpha 0.5 sits at
		 * max / 2. Keeping max a little below Integer.MAX_VALUE leaves headroom so the int
		 * arithmetic on slider bounds stays in range.
		 */
		private final int max = Integer.MAX_VALUE - 4;

		public AlphaFogParametersControl() {
			super(SubgroupAlgorithm.ALPHAFOG);
			createControls();
			layoutControls();
			setShowGraphSelector(false);
		}

		/**
		 * Parses the field text each time, so a non-numeric entry throws NumberFormatException
		 * here rather than when the text is typed.
		 */
		public float getAlpha() {
			return Float.parseFloat(alphaField.getText());
		}

		@Override
		public boolean validateValues() {
			// The base check passes here because the constructor hides the graph selector.
			if (!super.validateValues())
				return false;
			try {
				float alpha = getAlpha();
				// Both ends are inclusive: 0 and 1 pass, 1.2 or -0.1 fail.
				return alpha >= 0 && alpha <= 1;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		public Integer getIterations() {
			return iterations.getValue();
		}

		@Override
        protected void createControls() {
			super.createControls();
		}

        protected void layoutControls() {
			Box zoomControls = Box.createHorizontalBox();

			// Fires whenever the slider value changes, including the setValue calls inside the
			// zoom buttons, so each zoom also updates the alpha field.
			alphaSliderChangeListener = new ChangeListener() {
				@Override
                public void stateChanged(ChangeEvent e) {
					JSlider slider = (JSlider) e.getSource();
					// Converts the slider position back to an alpha between 0 and 1 relative to
					// the full range, not the zoomed one, so labels and alpha stay consistent
					// after zooming.
					float alpha = slider.getValue() / (float) max;
					alphaSet(alpha);
				}
			};
			// The thumb starts at max / 2, which reads as alpha 0.5, matching the text field's
			// initial "0.5".
			alphaSlider = new JSlider(SwingConstants.HORIZONTAL, 0, max, max / 2);
			alphaSlider.addChangeListener(alphaSliderChangeListener);
			alphaSlider.setLabelTable(createLabels(0, max));
			alphaSlider.setPaintLabels(true);

			zoomLeft = new JButton("Left");
			zoomLeft.addActionListener(new ActionListener() {

				@Override
                public void actionPerformed(ActionEvent e) {
					// Add range to stack
					Point lastBounds = new Point(alphaSlider.getMinimum(), alphaSlider.getMaximum());
					// The previous bounds are pushed before narrowing so Zoom Out can restore them
					// in reverse order. Zooming left keeps the minimum and makes the current value
					// the new maximum.
					previousZoom.push(lastBounds);
					// Worked example: on the full range with the thumb at max / 2, the range
					// becomes 0 to max / 2, the labels read about 0, 0.25 and 0.5, and the thumb
					// moves to max / 4, so the listener sets alpha to about 0.25.
					int value = alphaSlider.getValue();
					alphaSlider.setMaximum(value);
					alphaSlider.setLabelTable(createLabels(alphaSlider.getMinimum(), value));
					// Halving each bound before adding keeps the midpoint from overflowing int
					// when both bounds are near max. For example min 0 and value 1000 gives 500.
					alphaSlider.setValue((alphaSlider.getMinimum() / 2 + value / 2));
				}
			});
			zoomRight = new JButton("Right");
			zoomRight.addActionListener(new ActionListener() {

				@Override
                public void actionPerformed(ActionEvent e) {
					// Add range to stack
					Point lastBounds = new Point(alphaSlider.getMinimum(), alphaSlider.getMaximum());
					// Pushed before the bounds change, as in zoom left, so the stack holds the
					// range in force before this zoom.
					previousZoom.push(lastBounds);
					int value = alphaSlider.getValue();
					// Zooming right keeps the maximum and makes the current value the new minimum;
					// the thumb is then centred in the new range.
					alphaSlider.setMinimum(value);
					alphaSlider.setLabelTable(createLabels(value, alphaSlider.getMaximum()));
					// Worked example: from the full range with the thumb at max / 2, the range
					// becomes max / 2 to max and the thumb lands near 3 * max / 4, giving alpha
					// about 0.75.
					alphaSlider.setValue((alphaSlider.getMaximum() / 2 + value / 2));
				}
			});
			zoomOut = new JButton("Zoom Out");
			zoomOut.addActionListener(new ActionListener() {

				@Override
                public void actionPerformed(ActionEvent e) {
					// Zoom Out does nothing once every zoom has been undone and the stack is
					// empty.
					if (previousZoom.isEmpty())
						return;

					// Restores only the most recent range; the thumb is re-centred in it rather
					// than returned to its earlier position, and the listener updates alpha to
					// match.
					Point lastBounds = previousZoom.pop();
					if (lastBounds != null) {
						alphaSlider.setMinimum(lastBounds.x);
						alphaSlider.setMaximum(lastBounds.y);
						alphaSlider.setLabelTable(createLabels(lastBounds.x, lastBounds.y));
						alphaSlider.setValue((lastBounds.x / 2 + lastBounds.y / 2));
					}

				}
			});
			zoomControls.add(zoomLeft);
			zoomControls.add(zoomOut);
			zoomControls.add(zoomRight);

			iterations = new LabeledSpinnerComponent("Iterations per link:");
			// Iterations run from 1 to 1000 and default to 10; the spinner is shown only once a
			// graph is selected.
			iterations.setModel(new SpinnerNumberModel(10, 1, 1000, 1));
			alphaField = new JTextField("0.5");
			int preferredHeight = alphaField.getPreferredSize().height;
			int preferredWidth = alphaField.getPreferredSize().width;
			// Caps the field width at 60 pixels beyond its preferred width so a vertical box does
			// not stretch it across the panel.
			alphaField.setMaximumSize(new Dimension(preferredWidth + 60, preferredHeight));
			alphaField.addActionListener(new ActionListener() {

				@Override
                public void actionPerformed(ActionEvent e) {
					// parseFloat throws NumberFormatException on text that is not a number, and no
					// range check is made before the value reaches the slider.
					Float newAlpha = Float.parseFloat(alphaField.getText());
					alphaSet(newAlpha);
				}

			});

			Box v = Box.createVerticalBox();
			v.add(alignLeft(graphSelector));
			v.add(Box.createVerticalStrut(3));
			v.add(alignLeft(clusterLabel));
			v.add(Box.createVerticalStrut(2));
			v.add(alignLeft(treesPerNode));
			v.add(alignLeft(source));
			v.add(Box.createVerticalStrut(3));
			v.add(alignLeft(treeSize));
			v.add(alignLeft(target));
			v.add(Box.createVerticalStrut(15));
			v.add(alignLeft(iterations));
			v.add(Box.createVerticalStrut(6));
			v.add(alignLeft(new LabeledComponent("Alpha Value (0-1):", alphaField)));
			v.add(Box.createVerticalStrut(6));
			v.add(alignLeft(alphaSlider));
			v.add(Box.createVerticalStrut(6));
			v.add(alignLeft(wrapCenter(zoomControls)));
			v.add(Box.createVerticalStrut(3));
			v.add(alignLeft("<html>Note: a higher alpha value permits more groups."));

			add(alignLeft(v), BorderLayout.NORTH);

			// initialize
			graphPlaceholderSelected();
			setOpaqueRecursive(this, false);
		}

		/**
		 * The listener is detached while the slider is moved so that setValue does not fire
		 * stateChanged and call back into alphaSet; it is reattached afterwards. The field shows
		 * the exact float typed or derived, while the slider gets the truncated int (int) (alpha *
		 * max).
		 */
		private void alphaSet(float alpha) {
			// Detaching the listener is what stops the call cycle of setValue, stateChanged and
			// alphaSet described above.
			alphaSlider.removeChangeListener(alphaSliderChangeListener);
			alphaField.setText(alpha + "");
			// A JSlider clamps setValue to its current bounds, so after zooming a typed alpha
			// outside the visible range leaves the thumb at an end while the field keeps the typed
			// number.
			alphaSlider.setValue((int) (alpha * max));
			alphaSlider.addChangeListener(alphaSliderChangeListener);
		}

		/**
		 * Builds three labels at start, the midpoint and start + 2 * interval, each showing the
		 * slider position divided by max. With start 0 and end max, the labels read about 0, 0.5
		 * and 1. Integer division can leave the last label slightly below end when the range is
		 * odd.
		 */
		private Hashtable<Integer, JLabel> createLabels(int start, int end) {
			// Keys are slider positions; JSlider paints each label at the position given by its
			// key.
			Hashtable<Integer, JLabel> table = new Hashtable();
			int labelsCount = 2;
			// Worked example: start 0 and end 1000 gives interval 500 and labels at 0, 500 and
			// 1000, each shown as that position divided by max.
			int interval = (end - start) / labelsCount;
			for (int i = 0; i <= labelsCount; i++) {
				int val = start + (interval * i);
				JLabel label = new JLabel(val / (float) max + "");
				table.put(new Integer(val), label);
			}
			return table;
		}

		@Override
		protected void graphSelected(Graph network) {
			// Beyond the base layout switch, this also reveals the iterations spinner, which
			// graphPlaceholderSelected does not hide again.
			super.graphSelected(network);
			iterations.setVisible(true);
		}
	}

	/**
	 * Shared base for the FOG controls. Subclasses must call createControls before layoutControls,
	 * because the layout reads the spinners and radio buttons that createControls builds.
	 */
	public class AbstractFogParametersControl extends AbstractParametersComponent {
		/**
		 * Put first in the combo, this string stands for no selection and is filtered out by
		 * getSelectedGraph.
		 */
		private static final String PLACEHOLDER = "<Select a Network>";
		protected final JLabel clusterLabel = new JLabel("Nodeset to cluster:");
		protected LabeledSpinnerComponent treesPerNode;
		protected LabeledSpinnerComponent treeSize;
		/**
		 * A raw combo, because its model holds the placeholder String alongside Graph objects.
		 */
		protected final JComboBox graphSelector = new JComboBox();
		protected JRadioButton source;
		protected JRadioButton target;

		public AbstractFogParametersControl(SubgroupAlgorithm algoritm) {
			super(algoritm);
		}

		@Override
		public void initialize(MetaMatrix metaMatrix) {
			// The placeholder string goes first so no graph is chosen by default; getSelectedGraph
			// maps it, like null, to no selection.
			ArrayList<Object> graphs = new ArrayList<Object>();
			graphs.add(PLACEHOLDER);
			graphs.addAll(metaMatrix.getGraphList());
			// Replaces the combo's model on each call, so initializing again with another
			// meta-matrix drops the old graph list.
			graphSelector.setModel(new DefaultComboBoxModel(graphs.toArray()));
		}

		public void setShowGraphSelector(boolean show) {
			graphSelector.setVisible(show);
		}

		public Graph getSelectedGraph() {
			Object o = graphSelector.getSelectedItem();
			// A null selected item, as on an empty model, is treated like the placeholder.
			if (o == null || o.equals(PLACEHOLDER)) {
				return null;
			}
			// Safe to cast because every model entry other than the placeholder comes from
			// getGraphList.
			return (Graph) o;
		}

		public boolean isSourceSelected() {
			return source.isSelected();
		}

		public Integer getTreesPerNode() {
			return (Integer) treesPerNode.getValue();
		}

		public void setTreesPerNode(int treesPerNode) {
			this.treesPerNode.setValue(treesPerNode);
		}

		public Integer getTreeSize() {
			return (Integer) treeSize.getValue();
		}

		public void setTreeSize(int treeSize) {
			this.treeSize.setValue(treeSize);
		}

		protected void createControls() {
			// Each change of combo selection re-runs the visibility switch, so the controls shown
			// always follow the current graph choice.
			graphSelector.addActionListener(new ActionListener() {
				@Override
                public void actionPerformed(ActionEvent e) {
					Graph network = getSelectedGraph();
					if (network == null) {
						graphPlaceholderSelected();
					} else {
						graphSelected(network);
					}
				}
			});

			source = new JRadioButton("source", true);
			source.setOpaque(false);
			target = new JRadioButton("target");
			target.setOpaque(false);
			// Grouping makes source and target exclusive; source starts selected, so
			// isSourceSelected is true until target is picked.
			final ButtonGroup sourceGroup = new ButtonGroup();
			sourceGroup.add(source);
			sourceGroup.add(target);

			treesPerNode = new LabeledSpinnerComponent("Trees per node:");
			// Trees per node and tree size both run from 1 to 1000 and default to 4.
			treesPerNode.setModel(new SpinnerNumberModel(4, 1, 1000, 1));

			treeSize = new LabeledSpinnerComponent("Tree size:");
			treeSize.setModel(new SpinnerNumberModel(4, 1, 1000, 1));

		}

		/**
		 * Shows only the two tree spinners; the source and target choice does not apply when both
		 * sides share one node class.
		 */
		public void layoutUnimodal() {
			treesPerNode.setVisible(true);
			treeSize.setVisible(true);
			source.setVisible(false);
			target.setVisible(false);
			clusterLabel.setVisible(false);
		}

		/**
		 * Hides all five controls, leaving only the graph selector visible.
		 */
		public void layoutBimodal() {
			treesPerNode.setVisible(false);
			treeSize.setVisible(false);
			source.setVisible(false);
			target.setVisible(false);
			clusterLabel.setVisible(false);
		}

		/**
		 * Same visibility as layoutBimodal, used while the placeholder is selected.
		 */
		protected void graphPlaceholderSelected() {
			treesPerNode.setVisible(false);
			source.setVisible(false);
			target.setVisible(false);
			treeSize.setVisible(false);
			clusterLabel.setVisible(false);
		}

		/**
		 * Square graphs show the tree-size settings only. Other graphs instead show source and
		 * target choices, labelled with the ids of their two node classes.
		 */
		protected void graphSelected(Graph network) {
			if (network.isSquare()) {
				layoutUnimodal();
			} else {
				treesPerNode.setVisible(false);
				treeSize.setVisible(false);
				source.setVisible(true);
				target.setVisible(true);
				clusterLabel.setVisible(true);
				// The button labels become the node class ids, for example a non-square graph
				// between two node classes shows those two ids instead of "source" and "target".
				source.setText(network.getSourceNodeClass().getId());
				target.setText(network.getTargetNodeClass().getId());
			}
		}

		@Override
        public boolean validateValues() {
			// When the selector is hidden, as in both FOG panels here, this check passes whether
			// or not a graph is chosen.
			if (graphSelector.isVisible())
				return getSelectedGraph() != null;
			return true;
		}
	}

	/**
	 * CONCOR settings: whether out-links, in-links or both are used, and how many splitting levels
	 * to run.
	 */
	public class ConcorParametersControl extends AbstractParametersComponent {
		private JCheckBox concorUseRows = new JCheckBox("Use out-links (matrix rows)?");
		private JCheckBox concorUseCols;
		private LabeledSpinnerComponent concorLevelsSpinner;

		public ConcorParametersControl() {
			super(SubgroupAlgorithm.CONCOR);

			concorUseRows.setOpaque(false);

			concorUseCols = new JCheckBox("Use in-links (matrix columns)?");
			concorUseCols.setOpaque(false);

			concorLevelsSpinner = new LabeledSpinnerComponent("Number of levels:");
			// Levels run from 1 to 20; each level doubles the number of groups, so level 3 gives
			// 8.
			concorLevelsSpinner.setModel(new SpinnerNumberModel(1, 1, 20, 1));
			concorLevelsSpinner.setToolTipText("<html>Each level doubles the number of groups found.<br>For example, a level of 3 finds 8 groups.");

			// Starts in unimodal form with both checkboxes enabled and selected, so validation
			// passes by default.
			layoutUnimodal();
		}

		/**
		 * Both row and column checkboxes are re-enabled and re-selected each time, and the panel
		 * is rebuilt from scratch with removeAll.
		 */
		public void layoutUnimodal() {
			concorUseRows.setEnabled(true);
			concorUseRows.setSelected(true);
			concorUseCols.setEnabled(true);
			concorUseCols.setSelected(true);
			// Clearing first is what lets the two layout methods be called repeatedly in either
			// order without stacking panels.
			removeAll();
			Box v = Box.createVerticalBox();
			v.add(alignLeft(concorUseRows));
			v.add(alignLeft(concorUseCols));
			v.add(alignLeft(concorLevelsSpinner));
			add(v, BorderLayout.NORTH);
		}

		/**
		 * Only rows are allowed here: the column box is cleared and disabled, so validateValues
		 * still passes because rows stay selected.
		 */
		public void layoutBimodal() {
			concorUseRows.setEnabled(true);
			concorUseRows.setSelected(true);
			concorUseCols.setSelected(false);
			concorUseCols.setEnabled(false);
			removeAll();
			VerticalBoxPanel p = new VerticalBoxPanel();
			p.alignLeft("Only rows will be used in the analysis.");
			p.strut(5);
			p.alignLeft(concorLevelsSpinner);
			add(p, BorderLayout.NORTH);
		}

		public boolean isUseRows() {
			return concorUseRows.isSelected();
		}

		public boolean isUseCols() {
			return concorUseCols.isSelected();
		}

		public int getLevels() {
			// The cast holds because the spinner model was built from int values, so getValue
			// yields an Integer.
			return (Integer) concorLevelsSpinner.getValue();
		}

		@Override
		public boolean validateValues() {
			// At least one of rows or columns must be used.
			if (!concorUseRows.isSelected() && !concorUseCols.isSelected()) {
				return false;
			}
			return true;
		}

		public void setLevelsVisible(boolean visible) {
			concorLevelsSpinner.setVisible(visible);
		}
	}

	/**
	 * Settings are read through the public fields; both combos hold plain strings, so callers
	 * compare the selected text.
	 */
	public class JohnsonParametersControl extends AbstractParametersComponent {
		public JComboBox relationshipType = new JComboBox();
		public JComboBox linkMethod;
		public LabeledSpinnerComponent numberOfGroups;

		public JohnsonParametersControl() {
			super(SubgroupAlgorithm.JOHNSON);
			relationshipType.addItem("Similarity");
			relationshipType.addItem("Dissimilarity");

			linkMethod = new JComboBox();
			linkMethod.addItem("CompleteLink");
			linkMethod.addItem("SingleLink");
			linkMethod.addItem("AverageLink");

			numberOfGroups = new LabeledSpinnerComponent("Number of groups:");
			// Groups run from 1 to 100 and default to 1.
			numberOfGroups.setModel(new SpinnerNumberModel(1, 1, 100, 1));

			Box v = Box.createVerticalBox();
			v.add(alignLeft(new LabeledComponent("Relationship type: ", relationshipType)));
			v.add(Box.createVerticalStrut(3));
			v.add(alignLeft(new LabeledComponent("Link method: ", linkMethod)));
			v.add(Box.createVerticalStrut(3));
			v.add(alignLeft(numberOfGroups));
			add(alignLeft(v), BorderLayout.NORTH);

			setOpaqueRecursive(this, false);
		}

		@Override
		public boolean validateValues() {
			return true;
		}

	}

	/**
	 * Beside the algorithm settings, an optional attribute section lets numeric node attributes
	 * take part in clustering with a given weight.
	 */
	public class KMeansParametersControl extends AbstractParametersComponent {
		public JComboBox initializeType;
		public JComboBox clusterMethod;
		public LabeledSpinnerComponent numberOfGroups;
		public CheckboxItemSelector<String> attributeSelector = new CheckboxItemSelector();
		/**
		 * The weight runs from 0 to 1 in steps of 0.1 and defaults to 0.5.
		 */
		public LabeledSpinnerComponent attributeWeight = new LabeledSpinnerComponent("Attribute weighting:", new SpinnerNumberModel(0.5, 0, 1, 0.1));
		private Box attributePanel = Box.createVerticalBox();

		public KMeansParametersControl() {
			super(SubgroupAlgorithm.KMEANS);
			// Combo entries are enum constants shown by their toString titles; the getters below
			// cast the selection back to the enum.
			initializeType = new JComboBox(KMeansInitializeType.values());
			clusterMethod = new JComboBox(KMeansClusterMethod.values());


			numberOfGroups = new LabeledSpinnerComponent("Number of groups:");
			// Groups run from 1 to 100 and default to 3.
			numberOfGroups.setModel(new SpinnerNumberModel(3, 1, 100, 1));

			Box v = Box.createVerticalBox();
			v.add(alignLeft(new LabeledComponent("Initialize type: ", initializeType)));
			v.add(Box.createVerticalStrut(3));
			v.add(alignLeft(new LabeledComponent("Cluster method: ", clusterMethod)));
			v.add(Box.createVerticalStrut(3));
			v.add(alignLeft(numberOfGroups));
			add(alignLeft(v), BorderLayout.NORTH);

			attributePanel.add(Box.createVerticalStrut(7));
			attributePanel.add(alignLeft("Select one or more attributes:"));
			attributePanel.add(Box.createVerticalStrut(3));
			attributePanel.add(alignLeft(attributeSelector));
			attributePanel.add(Box.createVerticalStrut(3));
			attributePanel.add(alignLeft(attributeWeight));
			add(alignLeft(attributePanel), BorderLayout.CENTER);

			setOpaqueRecursive(this, false);
		}

		@Override
		public void initialize(MetaMatrix metaMatrix) {

			// Populate list of numeric node attributes
			List<String> attributeIds = new ArrayList();
			for (Nodeset nodeset : metaMatrix.getNodesets()) {
				for (IPropertyIdentity id : nodeset.getPropertyIdentities()) {
					// Only numeric types are kept; ids are added in nodeset order with no
					// de-duplication, so one id in two nodesets appears twice.
					if (id.getType() == Type.CATEGORY_NUMBER || id.getType() == Type.NUMBER) {
						attributeIds.add(id.getId());
					}
				}
			}
			// With no numeric attribute the whole section, weight spinner included, is hidden, and
			// getAttributeIds then reflects an uninitialized selector.
			if (attributeIds.isEmpty()) {
				attributePanel.setVisible(false);
			} else {
				attributePanel.setVisible(true);
				// Called on each initialize, so the choices follow the latest meta-matrix.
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

		public List<String> getAttributeIds() {
			return attributeSelector.getSelectedItems();
		}

		public Float getAttributeWeight() {
			// The spinner model holds doubles, so the value is narrowed to float here; 0.1 becomes
			// the nearest float.
			return new Double(attributeWeight.getDoubleValue()).floatValue();
		}

		public int getNumberOfGroups() {
			return (Integer) numberOfGroups.getValue();
		}
	}

	public class GraphPatternAlgorithmParametersControl extends AbstractParametersComponent {
		/**
		 * Validation and parameter building are both delegated to the embedded pattern panel.
		 */
		private final LocalPatternsReportPanel.PatternParametersPanel panel = new LocalPatternsReportPanel.PatternParametersPanel();

		public GraphPatternAlgorithmParametersControl() {
			super(SubgroupAlgorithm.GRAPH_PATTERNS);
			add(panel, BorderLayout.NORTH);
			setOpaqueRecursive(this, false);
		}

		@Override
		public boolean validateValues() {
			// The pattern panel's own checks decide whether this algorithm's settings are
			// accepted.
			return panel.validateUserInput();
		}

		public GraphPatternAlgorithmParameters getParameters() {
			return panel.getPatternParameters();
		}
	}

	/**
	 * Adds nothing to the shared Newman panel except its algorithm value.
	 */
	public class NewmanParametersControl extends GenericNewmanParametersControl {
		public NewmanParametersControl() {
			super(SubgroupAlgorithm.NEWMAN);
		}

	}

	/**
	 * Uses the same automatic or fixed group count controls as NEWMAN.
	 */
	public class GirvanNewmanParametersControl extends GenericNewmanParametersControl {
		public GirvanNewmanParametersControl() {
			super(SubgroupAlgorithm.GIRVAN_NEWMAN);
		}

	}

	public class LouvainParametersControl extends AbstractParametersComponent {
		public LouvainParametersControl() {
			super(SubgroupAlgorithm.LOUVAIN);
			// Carries only a description; there are no settings to read.
			add(alignLeft("<html>Computes community structure similar to Newman's algorithm, but it is not hierarchical and often faster."), BorderLayout.NORTH);
		}

		@Override
		public boolean validateValues() {
			return true;
		}

	}

	public class LatentSemanticAnalysisParametersControl extends AbstractParametersComponent {
		/**
		 * At least two topics are required.
		 */
		private final JSpinner numberOfTopics = new JSpinner(new SpinnerNumberModel(3, 2, 1000, 1));

		public LatentSemanticAnalysisParametersControl() {
			super(SubgroupAlgorithm.LATENT_SEMANTIC_ANALYSIS);
			VerticalBoxPanel panel = new VerticalBoxPanel();
			panel.alignLeft("<html>Computes the membership of row node belongs to each topic group. Text analysis uses an input network of Concept x Text whose values are concept frequency.");
			panel.strut(10);
			VerticalFormPanel form = new VerticalFormPanel(3);
			form.add("Number of topics:", numberOfTopics);
			panel.alignLeft(form);
			setOpaqueRecursive(panel, false);
			add(panel, BorderLayout.NORTH);
		}

		public TopicAnalysisParameters getParameters() {
			// Builds a new object on each call and sets only the topic count; other fields keep
			// whatever TopicAnalysisParameters sets by default.
			TopicAnalysisParameters parameters = new TopicAnalysisParameters();
			parameters.numberOfTopics = (Integer) numberOfTopics.getValue();
			return parameters;
		}

		@Override
		public boolean validateValues() {
			return true;
		}


	}

	public class LatentDirichletAllocationParametersControl extends AbstractParametersComponent {
		private final JSpinner numberOfTopics = new JSpinner(new SpinnerNumberModel(3, 2, 1000, 1));
		/**
		 * Beta must stay at least 0.0001, so it never reaches zero.
		 */
		private final JSpinner beta = new JSpinner(new SpinnerNumberModel(0.1, 0.0001, 10, 0.1));
		/**
		 * Iterations run from 1 to 10,000,000 in steps of 1000 and step size from 1 to 10,000,000
		 * in steps of 100.
		 */
		private final JSpinner iterations = new JSpinner(new SpinnerNumberModel(1000, 1, 10000000, 1000));
		private final JSpinner stepSize = new JSpinner(new SpinnerNumberModel(100, 1, 10000000, 100));

		public LatentDirichletAllocationParametersControl() {
			super(SubgroupAlgorithm.LATENT_DIRICHLET_ALLOCATION);
			VerticalBoxPanel panel = new VerticalBoxPanel();
			panel.alignLeft("<html>Computes the probability (e.g. amount) each row node belongs to each topic group. Text analysis uses an input network of Concept x Text whose values are concept frequency.");
			panel.strut(10);
			VerticalFormPanel form = new VerticalFormPanel(3);
			form.add("Number of topics:", numberOfTopics);
			form.add("Number of iterations:", iterations);
			form.add("Step size:", stepSize);
			form.add("Beta:", beta);
			panel.alignLeft(form);
			setOpaqueRecursive(panel, false);
			add(panel, BorderLayout.NORTH);
		}

		public TopicAnalysisParameters getParameters() {
			TopicAnalysisParameters parameters = new TopicAnalysisParameters();
			parameters.numberOfTopics = (Integer) numberOfTopics.getValue();
			// The beta model was built from doubles, so the value is a Double and is narrowed to
			// float for the parameters.
			parameters.beta = ((Double) beta.getValue()).floatValue();
			// Integer casts hold because these models were built from int values.
			parameters.iterations = (Integer) iterations.getValue();
			parameters.stepSize = (Integer) stepSize.getValue();
			return parameters;
		}

		@Override
		public boolean validateValues() {
			return true;
		}


	}

	/**
	 * Offers a choice between letting the algorithm pick the group count and fixing it with the
	 * spinner.
	 */
	public class GenericNewmanParametersControl extends AbstractParametersComponent {
		private JRadioButton automaticNumberOfGroupsButton;
		private JRadioButton numberOfGroupsButton;
		private JSpinner numberOfGroupsSpinner;

		public GenericNewmanParametersControl(SubgroupAlgorithm algorithm) {
			super(algorithm);
			VerticalBoxPanel p = new VerticalBoxPanel();
			automaticNumberOfGroupsButton = new JRadioButton("Automatically determine number of groups", true);
			automaticNumberOfGroupsButton.setOpaque(false);
			p.alignLeft(automaticNumberOfGroupsButton);

			numberOfGroupsButton = new JRadioButton("Find this many groups:", false);
			numberOfGroupsButton.setOpaque(false);
			// A fixed count runs from 1 to 500 and defaults to 3.
			numberOfGroupsSpinner = new JSpinner(new SpinnerNumberModel(3, 1, 500, 1));
			numberOfGroupsSpinner.setOpaque(false);
			p.alignLeft(new ButtonLabeledComponent(numberOfGroupsButton, numberOfGroupsSpinner));

			add(p, BorderLayout.NORTH);

			// Grouping makes the two options exclusive, with automatic selected at start.
			ButtonGroup group = new ButtonGroup();
			group.add(automaticNumberOfGroupsButton);
			group.add(numberOfGroupsButton);
		}

		/**
		 * True when the automatic option is chosen; the spinner value is then not meant to be
		 * used.
		 */
		public boolean isAutomaticalNumberOfGroups() {
			return automaticNumberOfGroupsButton.isSelected();
		}

		public int getNumberOfGroups() {
			// Returns the spinner value even when automatic is selected;
			// isAutomaticalNumberOfGroups tells whether to use it.
			return (Integer) numberOfGroupsSpinner.getValue();
		}

		@Override
		public boolean validateValues() {
			return true;
		}
	}

	/**
	 * Distance measures for k-means; each constant carries a display title and a separate tag
	 * name.
	 */
	public enum KMeansClusterMethod implements IAlgorithmParameter {
		EUCLIDEAN("Euclidean distance", "euclidean"),
		KL_DIVERGENCE("KL-Divergence", "KLDivergence"),
		ANGLE_NORM("Angle norm", "angleNorm");

		String title;
		String tagName;

		KMeansClusterMethod(String title, String tagName) {
			this.title = title;
			this.tagName = tagName;
		}

		@Override
		public String toString() {
			// Returning the title is what makes the combo box show readable text instead of the
			// constant name.
			return title;
		}

		@Override
        public String getTagName() {
			return tagName;
		}
	}

	/**
	 * Starting strategies for k-means, shown in the initialize-type combo by title.
	 */
	public enum KMeansInitializeType implements IAlgorithmParameter {
		RANDOM_DATA("Random data", "randomData"),
		RANDOM_CLUSTER("Random cluster", "randomCluster");

		String title;
		String tagName;

		KMeansInitializeType(String title, String tagName) {
			this.title = title;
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
	 * The tag name is the identifier used for the parameter, separate from the title shown in the
	 * combo box.
	 */
	public interface IAlgorithmParameter {

		/**
		 * Each enum returns the tag name given to its constructor, distinct from its display
		 * title.
		 */
		String getTagName();
	}
}
