/*
 * Builds the two-step form for the subgroup detection report. Step one picks either the whole
 * meta-network or specific input networks, plus network transformations. Step two picks one or
 * more grouping algorithms and their parameters. The constructor lays out the form and then
 * fetches the parameter panel made for each Algorithm key, keeping typed handles for callers.
 * populateMetaMatrix must be given a MetaMatrix before use, since it fills the network list and
 * passes the same MetaMatrix to the selector. validateParameters checks the input choice itself
 * and leaves the per-algorithm checks to the selector.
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
import edu.cmu.casos.ora.gui.reports.panels.subgroup.SubgroupTransformParametersControl;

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
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * \ingroup Reports
 * UI component for Subgroup Detection report.
 */
public class SubgroupPanel extends JPanel {
	/**
	 * Created at field initialization, before the constructor body runs, so initUI can call its
	 * initUI and add it to the layout.
	 */
	private AlgorithmSelector algorithmSelector = new AlgorithmSelector();
	public InputMatrixControl inputMatrixControl;
	public SubgroupTransformParametersControl transformParametersControl;
	/**
	 * Typed handles to the per-algorithm panels. The constructor fills each one by casting what
	 * getParametersComponent returns for the matching key.
	 */
	private AlgorithmSelector.ConcorParametersControl concorParametersControl;
	private AlgorithmSelector.CliquesParametersControl cliquesParametersControl;
	private AlgorithmSelector.JohnsonParametersControl johnsonParametersControl;
	private AlgorithmSelector.KMeansParametersControl kmeansParametersControl;
	private AlgorithmSelector.NewmanParametersControl newmanParametersControl;
	private AlgorithmSelector.AttributeParametersControl attributeParametersControl;
	private AlgorithmSelector.ComponentsParametersControl componentsParametersControl;
	private AlgorithmSelector.KFogParametersControl kfogParametersControl;
	private AlgorithmSelector.AlphaFogParametersControl alphafogParametersControl;

	/**
	 * Default constructor.
	 */
	public SubgroupPanel() {
		// initUI runs first because it calls algorithmSelector.initUI; the per-key lookups follow.
		// Each cast holds because createControl maps every key to a panel of exactly that class,
		// so pairing a key with a different class here would throw ClassCastException.
		initUI();
		concorParametersControl = (AlgorithmSelector.ConcorParametersControl) algorithmSelector
				.getParametersComponent(Algorithm.CONCOR);
		cliquesParametersControl = (AlgorithmSelector.CliquesParametersControl) algorithmSelector
				.getParametersComponent(Algorithm.CLIQUES);
		johnsonParametersControl = (AlgorithmSelector.JohnsonParametersControl) algorithmSelector
				.getParametersComponent(Algorithm.JOHNSON);
		kmeansParametersControl = (AlgorithmSelector.KMeansParametersControl) algorithmSelector
				.getParametersComponent(Algorithm.KMEANS);
		newmanParametersControl = (AlgorithmSelector.NewmanParametersControl) algorithmSelector
				.getParametersComponent(Algorithm.NEWMAN);
		attributeParametersControl = (AlgorithmSelector.AttributeParametersControl) algorithmSelector
				.getParametersComponent(Algorithm.ATTRIBUTE);
		componentsParametersControl = (AlgorithmSelector.ComponentsParametersControl) algorithmSelector
				.getParametersComponent(Algorithm.COMPONENTS);
		kfogParametersControl = (AlgorithmSelector.KFogParametersControl) algorithmSelector.getParametersComponent(Algorithm.KFOG);
		alphafogParametersControl = (AlgorithmSelector.AlphaFogParametersControl) algorithmSelector.getParametersComponent(Algorithm.ALPHAFOG);
	}

	/**
	 * Initializes UI values from a DynaNet.
	 * @param dynaNet DynaNet to retrieve values for UI controls from.
	 */
	public void populateMetaMatrix(MetaMatrix dynaNet) {
		// The input control is reset to the whole meta-network with its graph list filled from
		// this MetaMatrix, and then the selector receives the same MetaMatrix.
		inputMatrixControl.initialize(dynaNet);
		algorithmSelector.initialize(dynaNet);
	}

	/**
	 * Shows an error dialog and returns false when there is no usable input; otherwise the result
	 * is whatever the selector's own validation returns.
	 */
	public boolean validateParameters() {
		// Both tests must fail for the error. For example, with the meta-network box cleared and
		// no graph checked, the dialog appears; with the box cleared but one graph checked,
		// validation moves on to the algorithms.
		if (getSelectedInputGraphs().isEmpty() && !inputMatrixControl.isMetaMatrixSelected()) {
			JOptionPane.showMessageDialog(this,
							"<html>Please select an input network.", "No Network Selected", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return algorithmSelector.validateParameters();
	}

	/**
	 * Step one, a tab pane holding the network list and the transformation control, goes in the
	 * NORTH slot of the BorderLayout. Step two, the algorithm selector, goes in CENTER, so it
	 * takes the remaining height.
	 */
	private void initUI() {
		setLayout(new BorderLayout());

		Box box = Box.createVerticalBox();

		String step1Text = "<html><b>Step 1:</b> Select the input networks and transformations:";
		box.add(WindowUtils.alignLeft(step1Text));
		box.add(Box.createVerticalStrut(5));
		// Built here rather than at its declaration; the constructor runs initUI first, so the
		// control exists before populateMetaMatrix or getSelectedInputGraphs can reach it.
		inputMatrixControl = new InputMatrixControl();
		inputMatrixControl.setPreferredSize(new Dimension(300, 150));
		transformParametersControl = new SubgroupTransformParametersControl();

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Select networks", inputMatrixControl);
		tabs.addTab("Select network transformations", transformParametersControl);

		box.add(WindowUtils.alignLeft(tabs));
		box.add(Box.createVerticalStrut(5));

		add(WindowUtils.alignLeft(box), BorderLayout.NORTH);

		// The selector's own UI is built before it is wrapped and added to the step two panel.
		algorithmSelector.initUI();
		WindowUtils.VerticalBoxPanel step2Panel = new WindowUtils.VerticalBoxPanel();
		step2Panel.alignLeft("<html><b>Step 2:</b> Select one or more grouping algorithms:");
		step2Panel.strut(5);
		step2Panel.alignLeft(algorithmSelector);
		add(step2Panel, BorderLayout.CENTER);
	}

	/**
	 * Gets graphs selected by user.
	 * @return List of graphs selected in the UI.
	 */
	public List<Graph> getSelectedInputGraphs() {
		// Returns the checked graphs whether or not the whole meta-network box is on, so callers
		// need isMetaMatrixSelected to know whether this list applies.
		return inputMatrixControl.getSelectedGraphs();
	}

	/**
	 * Gets algorithms selected by user.
	 * @return algorithms selected by the user.
	 */
	public List<Algorithm> getSelectedAlgorithms() {
		return algorithmSelector.getSelectedAlgorithms();
	}

	/**
	 * Gets executables selected by user.
	 * @return executables ("CONCOR", etc.) selected by the user.
	 */
	public List<String> getSelectedAlgorithmsAsStrings() {
		return algorithmSelector.getSelectedAlgorithmsAsStrings();
	}

	/**
	 * Control panel that lets the user select which algorithm ("CONCOR", "Newman", etc.) to
	 * run, as well as the parameters for those algorithms.
	 */
	public static class AlgorithmSelector extends AlgorithmTabComponent<Algorithm> {
		/**
		 * Hands every Algorithm constant, in declaration order, to the base class as the
		 * selectable keys.
		 */
		public AlgorithmSelector() {
			super(Algorithm.values());
		}

		@Override
		public AbstractParametersComponent createControl(Algorithm key) {
			switch (key) {
			case CONCOR:
				return new ConcorParametersControl();
			case NEWMAN:
				return new NewmanParametersControl();
			case JOHNSON:
				return new JohnsonParametersControl();
			case KMEANS:
				return new KMeansParametersControl();
			case CLIQUES:
				return new CliquesParametersControl();
			case ATTRIBUTE:
				return new AttributeParametersControl();
			case COMPONENTS:
				return new ComponentsParametersControl();
			case KFOG:
				return new KFogParametersControl();
			case ALPHAFOG:
				return new AlphaFogParametersControl();
			default:
				return null;
			}
		}

		public class ComponentsParametersControl extends AbstractParametersComponent {
			/**
			 * Starts checked, so isolated nodes are combined unless the user clears it.
			 */
			public JCheckBox combineIsolates = new JCheckBox("Combine isolates into one component", true);

			public ComponentsParametersControl() {
				super(Algorithm.COMPONENTS);

				combineIsolates.setOpaque(false);
				add(WindowUtils.alignLeft(combineIsolates), BorderLayout.NORTH);
			}

			@Override
			public boolean validateValues() {
				return true;
			}
		}

		public class AttributeParametersControl extends AbstractParametersComponent {
			public AttributeComponent attributeControl = new AttributeComponent();

			public AttributeParametersControl() {
				super(Algorithm.ATTRIBUTE);

				attributeControl.setLabel("Group by:");
				// Configured to list categorical attributes only, with no value combo and no
				// border, under the "Group by:" label.
				attributeControl.setDisplayValueCombobox(false);
				attributeControl.setEmptyBorder();
				attributeControl.setCategoricalOnly(true);
				add(WindowUtils.alignLeft(attributeControl), BorderLayout.NORTH);
			}

			/**
			 * Not an override; it takes an extra list of attribute ids to leave out, and it wraps
			 * the single MetaMatrix in a one-element list for the attribute control.
			 */
			public void initialize(MetaMatrix dynaNet, List<String> ignoreAttributes) {
				attributeControl.populateControls(Arrays.asList(new MetaMatrix[] { dynaNet }), ignoreAttributes);
			}

			@Override
			public boolean validateValues() {
				// Valid only once an attribute id has been chosen; an empty id means nothing is
				// picked.
				return !attributeControl.getId().isEmpty();
			}
		}

		public class NewmanParametersControl extends AbstractParametersComponent {
			/**
			 * Exactly one of the two radio buttons is selected at a time, through the ButtonGroup
			 * built in the constructor.
			 */
			private JRadioButton automaticNumberOfGroupsButton;
			private JRadioButton numberOfGroupsButton;
			private JSpinner numberOfGroupsSpinner;

			public NewmanParametersControl() {
				super(Algorithm.NEWMAN);

				Box parameterBox = Box.createVerticalBox();

				automaticNumberOfGroupsButton = new JRadioButton("Automatically compute number of groups", true);
				automaticNumberOfGroupsButton.setOpaque(false);
				parameterBox.add(WindowUtils.alignLeft(automaticNumberOfGroupsButton));

				numberOfGroupsButton = new JRadioButton("Find this many groups:", false);
				numberOfGroupsButton.setOpaque(false);
				// Defaults to 3 groups, within a range of 1 to 500 in steps of 1.
				numberOfGroupsSpinner = new JSpinner(new SpinnerNumberModel(3, 1, 500, 1));
				numberOfGroupsSpinner.setOpaque(false);
				parameterBox.add(WindowUtils.alignLeft(new ButtonLabeledComponent(numberOfGroupsButton, numberOfGroupsSpinner)));
				add(WindowUtils.alignLeft(parameterBox), BorderLayout.NORTH);

				// The ButtonGroup makes the two radio buttons mutually exclusive; automatic is
				// selected at start.
				ButtonGroup group = new ButtonGroup();
				group.add(automaticNumberOfGroupsButton);
				group.add(numberOfGroupsButton);
			}

			public boolean isAutomaticalNumberOfGroups() {
				return automaticNumberOfGroupsButton.isSelected();
			}

			/**
			 * Reads the spinner whatever the radio state, so callers test
			 * isAutomaticalNumberOfGroups first. The Integer cast holds because the model was
			 * built from int arguments.
			 */
			public int getNumberOfGroups() {
				return (Integer)numberOfGroupsSpinner.getValue();
			}

			@Override
			public boolean validateValues() {
				return true;
			}
		}

		public class CliquesParametersControl extends AbstractParametersComponent {
			public LabeledSpinnerComponent cliqueSizeSpinner = new LabeledSpinnerComponent("Minimum clique size:");

			public CliquesParametersControl() {
				super(Algorithm.CLIQUES);

				// The minimum clique size is 3, which is also the default.
				cliqueSizeSpinner.setModel(new SpinnerNumberModel(3, 3, 500, 1));
				add(WindowUtils.alignLeft(cliqueSizeSpinner), BorderLayout.NORTH);
			}

			@Override
			public boolean validateValues() {
				return true;
			}
		}
		
		

		/**
		 * UI component that lets the user set parameters for the Alpha-Fog algorithm.
		 */
		public class AlphaFogParametersControl extends AbstractFogParametersControl{
			private LabeledSpinnerComponent iterations;
			private JTextField alphaField;
			/**
			 * Earlier slider ranges stored as Points with x as the minimum and y as the maximum.
			 * Each Left or Right zoom pushes one, and Zoom Out pops one.
			 */
			private Stack<Point> previousZoom = new Stack<Point>();
			private JSlider alphaSlider;
			private JButton zoomLeft,zoomRight,zoomOut;
			/**
			 * Kept in a field so alphaSet can detach and reattach this same listener.
			 */
			private ChangeListener alphaSliderChangeListener;
			//Use a big number here since JSlider uses an int even though the return type is a float
			private final int max = Integer.MAX_VALUE-4;
			
			/**
			 * The base constructor builds nothing; createControls must come before layoutControls
			 * because the layout places treesPerNode, treeSize, source and target, which
			 * createControls creates.
			 */
			public AlphaFogParametersControl(){
				super(Algorithm.ALPHAFOG);
				
				createControls();
				layoutControls();
			}
			
			
			/**
			 * Parses the text field on every call and throws NumberFormatException for text that
			 * is not a number, which validateValues catches.
			 */
			public float getAlpha(){
				return Float.parseFloat(alphaField.getText());
			}
			
			@Override
			public boolean validateValues() {
				// Requires both a real graph from the fog base class and alpha text that parses as
				// a float; the 0 to 1 range is not checked here.
				if (!super.validateValues())
					return false;
				try {
					getAlpha();
				} catch (NumberFormatException e) {
					return false;
				}
				return true;
			}
			
			public Integer getIterations(){
				return (Integer)iterations.getValue();
			}
			
			@Override
			protected void createControls(){
				super.createControls();
			}
			
			@Override
			protected void layoutControls(){
				super.layoutControls();
				Box alphaBox = Box.createHorizontalBox();
			
				
				// Turns a slider position into alpha by dividing by max, so position max/2 gives
				// about 0.5. alphaSet then mirrors that value into the text field.
				alphaSliderChangeListener =  new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						JSlider source = (JSlider)e.getSource();
						float newAlpha = ((float)source.getValue())/max;
						alphaSet(newAlpha);
					}
				};
				
				// Spans 0 to max with the knob at the midpoint, matching the field's starting text
				// of "0.5".
				alphaSlider = new JSlider(JSlider.HORIZONTAL,0,max, max/2);
				
				alphaSlider.addChangeListener(alphaSliderChangeListener);
				// Labels sit at both ends and the middle of the current range.
				alphaSlider.setLabelTable(createLabels(0,max));
				alphaSlider.setPaintLabels(true);
				
				
				zoomLeft = new JButton("Left");
				zoomLeft.addActionListener(
						new ActionListener(){
							@Override
							public void actionPerformed(ActionEvent e) {
								// Left narrows the range to [minimum, current value] after saving
								// the old bounds. For example, on the full range with the knob at
								// max/2, the new range is 0 to 1073741821 and the knob moves to
								// 536870910, about alpha 0.25.
								Point oldTickbox = new Point(alphaSlider.getMinimum(),alphaSlider.getMaximum());
								previousZoom.push(oldTickbox);
								int newMax = alphaSlider.getValue();
								alphaSlider.setMaximum(newMax);
								alphaSlider.setLabelTable(createLabels(alphaSlider.getMinimum(),newMax));
								// Each bound is halved before adding so the sum cannot overflow an
								// int when the bounds are near Integer.MAX_VALUE. setValue fires
								// the change listener, which updates the alpha field.
								int newCenter = alphaSlider.getMinimum()/2 + newMax/2;
								alphaSlider.setValue(newCenter);
							}
						}
				);

				zoomRight = new JButton("Right");
				zoomRight.addActionListener(
						new ActionListener(){
							@Override
							public void actionPerformed(ActionEvent e) {
								Point oldTickbox = new Point(alphaSlider.getMinimum(),alphaSlider.getMaximum());
								previousZoom.push(oldTickbox);
								// Right narrows the range to [current value, maximum]. Starting
								// from the full range at the midpoint, the bounds become
								// 1073741821 and 2147483643; their plain sum would exceed
								// Integer.MAX_VALUE, but the halves give 1610612731, about alpha
								// 0.75.
								int newMin = alphaSlider.getValue();
								alphaSlider.setMinimum(newMin);
								alphaSlider.setLabelTable(createLabels(newMin,alphaSlider.getMaximum()));
								int newCenter = alphaSlider.getMaximum()/2 + newMin/2;
								alphaSlider.setValue(newCenter);
							}
						}
				);		
				
				zoomOut = new JButton("Zoom Out");
				zoomOut.addActionListener(
						new ActionListener(){
							@Override
							public void actionPerformed(ActionEvent e) {
								// Nothing is stacked before the first zoom, so Zoom Out does
								// nothing on the starting range.
								if(previousZoom.isEmpty()){
									return;
								}
								// Restores the saved bounds and labels, then puts the knob at the
								// middle of that range, not where it sat before the zoom.
								Point lastTickbox = previousZoom.pop();
								if(lastTickbox != null){
									alphaSlider.setMinimum(lastTickbox.x);
									alphaSlider.setMaximum(lastTickbox.y);
									alphaSlider.setLabelTable(createLabels(lastTickbox.x,lastTickbox.y));
									alphaSlider.setValue(lastTickbox.x/2+lastTickbox.y/2);
								}
								
							}
						}
				);
				
				alphaBox.add(zoomLeft);
				alphaBox.add(zoomOut);
				alphaBox.add(zoomRight);
				
				
				
				iterations = new LabeledSpinnerComponent("Iterations per link:");
				iterations.setModel(new SpinnerNumberModel(10, 1, 1000, 1));
				
				
				// The starting text 0.5 matches the slider's starting midpoint.
				alphaField = new JTextField("0.5");
				int alphaFieldHeight = alphaField.getPreferredSize().height;
				int alphaFieldWidth = alphaField.getPreferredSize().width;
				// Caps the width at the preferred width plus 60 and the height at the preferred
				// height, so the box layout does not stretch the field.
				alphaField.setMaximumSize(new Dimension(alphaFieldWidth+60, alphaFieldHeight));
				// Pressing Enter parses the text and pushes it into the slider through alphaSet;
				// text that does not parse throws here and leaves the slider unchanged.
				alphaField.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) {
						Float newAlpha = Float.parseFloat(alphaField.getText());
						alphaSet(newAlpha);
					}
				});
				
				
				Box parameterBox = Box.createVerticalBox();
				// Same order as the K-Fog layout up to the target button, followed by iterations,
				// the alpha field, the slider and the zoom buttons.
				parameterBox.add(WindowUtils.alignLeft(graphSelector));
				parameterBox.add(Box.createVerticalStrut(3));
				parameterBox.add(WindowUtils.alignLeft(clusterLabel));
				parameterBox.add(Box.createVerticalStrut(2));
				parameterBox.add(WindowUtils.alignLeft(this.treesPerNode));
				parameterBox.add(WindowUtils.alignLeft(source));
				parameterBox.add(Box.createVerticalStrut(3));
				parameterBox.add(WindowUtils.alignLeft(this.treeSize));
				parameterBox.add(WindowUtils.alignLeft(target));
				parameterBox.add(Box.createVerticalStrut(15));
				parameterBox.add(WindowUtils.alignLeft(iterations));
				parameterBox.add(Box.createVerticalStrut(6));
				parameterBox.add(WindowUtils.alignLeft(new LabeledComponent("Alpha Value (0-1):", alphaField)));
				parameterBox.add(Box.createVerticalStrut(6));
				parameterBox.add(WindowUtils.alignLeft(alphaSlider));
				parameterBox.add(Box.createVerticalStrut(6));
				parameterBox.add(WindowUtils.alignLeft(WindowUtils.wrapCenter(alphaBox)));
				parameterBox.add(Box.createVerticalStrut(3));
				parameterBox.add(WindowUtils.alignLeft("Note: higher alpha value permits more groups."));
				
				add(WindowUtils.alignLeft(parameterBox), BorderLayout.NORTH);
				
				// Starts in the no-graph state, hiding the tree, side and cluster controls until a
				// network is chosen.
				graphPlaceholderSelected();
			}
			
			/**
			 * The listener is detached while setValue runs, so the slider's change event does not
			 * call back into this method and overwrite the typed text with a value rounded from
			 * the slider. For example, 0.3 sets the text to "0.3" and the knob to (int)(0.3f*max).
			 */
			private void alphaSet(float value){
				alphaSlider.removeChangeListener(alphaSliderChangeListener);
				alphaField.setText(value+"");
				alphaSlider.setValue((int)(value*max));
				alphaSlider.addChangeListener(alphaSliderChangeListener);
			}
			
			//Given the bounds of the tickboxes, returns a hash of JLabel objects, indexed at each tick mark, that have labels corresponding to the scale of Alpha.
			private Hashtable<Integer,JLabel> createLabels(int tickBoxP1, int tickBoxP2){
				// Makes three labels: both ends and the midpoint. createLabels(0, max) uses a
				// spacing of 1073741821 and places labels at 0, 1073741821 and 2147483642, which
				// read about 0.0, 0.5 and 1.0. Each label divides by the full max, so a zoomed
				// range still shows absolute alpha.
				Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
				int numTicks = 2;
				int spacing = (tickBoxP2-tickBoxP1)/numTicks;
				for (int i=0;i<=numTicks;++i){
					int position = tickBoxP1+(spacing*i);
					labelTable.put(new Integer(position),new JLabel(""+(float)(position)/max));			
				}
				return labelTable;
			}
			
			@Override
			protected void graphSelected(Graph graph) {
				super.graphSelected(graph);
				// After the base class sets visibility for the chosen graph, the iterations
				// spinner is shown as well.
				iterations.setVisible(true);
			}
		}
		
		
		/**
		 * UI component that lets the user set parameters for the K-Fog algorithm.
		 */

		public class KFogParametersControl extends AbstractFogParametersControl {

			private LabeledSpinnerComponent numberOfGroupsSpinner;

			public KFogParametersControl() {
				// The same order rule applies: controls are created first, then laid out.
				super(Algorithm.KFOG);
				createControls();
				layoutControls();
			}
			public int getNumberOfGroups() {
				return numberOfGroupsSpinner.getValue();
			}

			@Override
			protected void createControls() {
				super.createControls();
				// Defaults to 3 groups, within a range of 1 to 500.
				numberOfGroupsSpinner = new LabeledSpinnerComponent("Find this many groups:",
										new SpinnerNumberModel(3, 1, 500, 1));
			}

			/**
			 * Lets outside code hide or show the group count spinner.
			 */
			public void setShowNumberOfGroupsSpinner(boolean showNumberOfGroups) {
				numberOfGroupsSpinner.setVisible(showNumberOfGroups);
			}

			@Override
			protected void layoutControls() {
				super.layoutControls();
				Box parameterBox = Box.createVerticalBox();
				parameterBox.add(WindowUtils.alignLeft(graphSelector));
				parameterBox.add(Box.createVerticalStrut(3));
				parameterBox.add(WindowUtils.alignLeft(clusterLabel));
				parameterBox.add(Box.createVerticalStrut(2));
				parameterBox.add(WindowUtils.alignLeft(this.treesPerNode));
				parameterBox.add(WindowUtils.alignLeft(source));
				parameterBox.add(Box.createVerticalStrut(3));
				parameterBox.add(WindowUtils.alignLeft(this.treeSize));
				parameterBox.add(WindowUtils.alignLeft(target));
				parameterBox.add(Box.createVerticalStrut(3));
				parameterBox.add(WindowUtils.alignLeft(numberOfGroupsSpinner));
				add(WindowUtils.alignLeft(parameterBox), BorderLayout.NORTH);

				graphPlaceholderSelected();
			}
		}
		
		
		
		/**
		 * Common controls shared by the Fog parameter panels.
		 */
		public class AbstractFogParametersControl extends AbstractParametersComponent {
			/**
			 * First combo entry, standing for "no graph"; getSelectedGraph maps it to null.
			 */
			private static final String PLACEHOLDER = "<Select a Network>";
			protected final JLabel clusterLabel = new JLabel("Nodeset to cluster:");
			protected LabeledSpinnerComponent treesPerNode;
			protected LabeledSpinnerComponent treeSize;
			protected final JComboBox graphSelector = new JComboBox();
			protected JRadioButton source, target;

			public AbstractFogParametersControl(Algorithm algorithm) {
				super(algorithm);
			}
			@Override
			public void initialize(MetaMatrix dynaNet) {
				// A raw list mixing the placeholder String with Graph objects. The placeholder
				// goes first, so the combo starts on it and validateValues stays false until the
				// user picks a network.
				List items = new ArrayList();
				items.add(PLACEHOLDER);
				items.addAll(dynaNet.getGraphList());
				graphSelector.setModel(new DefaultComboBoxModel(items.toArray()));
			}

			public Graph getSelectedGraph() {
				// Returns null when nothing is selected or when the placeholder is selected.
				Object obj = graphSelector.getSelectedItem();
				if (obj == null || obj.equals(PLACEHOLDER))
					return null;

				return (Graph) obj;
			}

			public boolean isSourceSelected() {
				return source.isSelected();
			}

			public Integer getTreesPerNode() {
				return (Integer) treesPerNode.getValue();
			}
			public void setTreesPerNode(int value) {
				treesPerNode.setValue(value);
			}

			public Integer getTreeSize() {
				return (Integer) treeSize.getValue();
			}
			public void setTreeSize(int value) {
				treeSize.setValue(value);
			}

			protected void createControls() {
				// Every selection change goes to either graphPlaceholderSelected or graphSelected,
				// which decide which fog controls are visible.
				graphSelector.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						Graph graph = getSelectedGraph();
						if (graph == null)
							graphPlaceholderSelected();
						else
							graphSelected(graph);
					}
				});

				// Source is selected at start, and the ButtonGroup keeps source and target
				// exclusive.
				source = new JRadioButton("source", true);
				source.setOpaque(false);
				target = new JRadioButton("target");
				target.setOpaque(false);
				ButtonGroup group = new ButtonGroup();
				group.add(source);
				group.add(target);

				treesPerNode = new LabeledSpinnerComponent("Trees per node:");
				// Both tree spinners default to 4, within a range of 1 to 1000.
				treesPerNode.setModel(new SpinnerNumberModel(4, 1, 1000, 1));

				treeSize = new LabeledSpinnerComponent("Tree size:");
				treeSize.setModel(new SpinnerNumberModel(4, 1, 1000, 1));
			}

			/**
			 * The base layout only hides controls; subclasses call it first and then build their
			 * own box.
			 */
			protected void layoutControls() {
				treesPerNode.setVisible(false);
				source.setVisible(false);
				target.setVisible(false);
				this.treeSize.setVisible(false);
			}

			/**
			 * Hides the same controls as layoutControls and also hides the cluster label.
			 */
			protected void graphPlaceholderSelected() {
				treesPerNode.setVisible(false);
				source.setVisible(false);
				target.setVisible(false);
				this.treeSize.setVisible(false);
				clusterLabel.setVisible(false);
			}

			protected void graphSelected(Graph graph) {
				// For a square graph, the tree spinners show and the side choice hides. Otherwise
				// the radio buttons are relabeled with the source and target node class ids, so
				// the user picks which side to cluster, and the tree spinners hide.
				if (graph.isSquare()) {
					treesPerNode.setVisible(true);
					this.treeSize.setVisible(true);
					source.setVisible(false);
					target.setVisible(false);
					clusterLabel.setVisible(false);
				} else {
					treesPerNode.setVisible(false);
					this.treeSize.setVisible(false);
					source.setText(graph.getSourceNodeClass().getId());
					target.setText(graph.getTargetNodeClass().getId());
					source.setVisible(true);
					target.setVisible(true);
					clusterLabel.setVisible(true);
				}
			}

			@Override
			public boolean validateValues() {
				// Valid only when a real graph, not the placeholder, is selected.
				return getSelectedGraph() != null;
			}
		}
		
		
		
		
		/**
		 * UI component that lets the user set parameters for the K-Means algorithm.
		 */
		public class KMeansParametersControl extends AbstractParametersComponent {
			public JComboBox initializeType;
			public JComboBox clusterMethod;
			public LabeledSpinnerComponent numberOfGroups;
			
			/**
			 * Filled by initialize with the ids of numeric attributes.
			 */
			public CheckboxItemSelector<String> attributeSelector = new CheckboxItemSelector<String>();
			/**
			 * Double model from 0.0 to 1.0 in steps of 0.1, starting at 0.5.
			 */
			public LabeledSpinnerComponent attributeWeight =  new LabeledSpinnerComponent("Attribute weighting:", new SpinnerNumberModel(0.5, 0.0, 1.0, 0.1));

			/**
			 * Holds the attribute list and weight; hidden when the network has no numeric
			 * attributes.
			 */
			private Box attributePanel;

			public KMeansParametersControl() {
				super(Algorithm.KMEANS);
				attributePanel = Box.createVerticalBox();
				// The combos hold enum constants, and the text shown for each is its title,
				// through toString.
				initializeType = new JComboBox(KMeansInitializeType.values());
				clusterMethod = new JComboBox(KMeansClusterMethod.values());
				numberOfGroups = new LabeledSpinnerComponent("Number of groups:");
				numberOfGroups.setModel(new SpinnerNumberModel(3, 1, 100, 1));


				Box parameterBox = Box.createVerticalBox();
				parameterBox.add(WindowUtils.alignLeft(new LabeledComponent("Initialize type: ", initializeType)));
				parameterBox.add(Box.createVerticalStrut(3));
				parameterBox.add(WindowUtils.alignLeft(new LabeledComponent("Custer method: ", clusterMethod)));
				parameterBox.add(Box.createVerticalStrut(3));
				parameterBox.add(WindowUtils.alignLeft(numberOfGroups));

				add(WindowUtils.alignLeft(parameterBox), BorderLayout.NORTH);

				attributePanel.add(Box.createVerticalStrut(7));
				attributePanel.add(WindowUtils.alignLeft("Select one or more attributes:"));
				attributePanel.add(Box.createVerticalStrut(3));
				attributePanel.add(WindowUtils.alignLeft(attributeSelector));
				attributePanel.add(Box.createVerticalStrut(3));
				attributePanel.add(WindowUtils.alignLeft(attributeWeight));

				add(WindowUtils.alignLeft(attributePanel), BorderLayout.CENTER);
			}

			@Override
			public void initialize(MetaMatrix dynaNet) {
				// Gathers ids of attributes typed CATEGORY_NUMBER or NUMBER across every nodeset.
				// An id found in several nodesets is added once for each nodeset.
				List<String> items = new ArrayList<String> ();
				for (Nodeset nodeset : dynaNet.getNodesets()) {
					for (IPropertyIdentity propertyIdentity : nodeset.getPropertyIdentities()) {
						if (propertyIdentity.getType() == IPropertyIdentity.Type.CATEGORY_NUMBER ||
								propertyIdentity.getType() == IPropertyIdentity.Type.NUMBER) {
							items.add(propertyIdentity.getId());
						}
					}
				}

				// With no numeric attributes, the whole attribute section is hidden and the
				// selector is left as it was.
				if (items.isEmpty()) {
					attributePanel.setVisible(false);
				} else {
					attributePanel.setVisible(true);
					attributeSelector.initialize(items, false);
				}
			}

			@Override
			public boolean validateValues() {
				return true;
			}

			public KMeansInitializeType getInitializeType() {
				// The cast holds because the combo was built from this enum's values.
				return (KMeansInitializeType)initializeType.getSelectedItem();
			}

			public KMeansClusterMethod getClusterMethod() {
				return (KMeansClusterMethod)clusterMethod.getSelectedItem();
			}

			public List<String> getAttributeIds() {
				return attributeSelector.getSelectedItems();
			}

			public Float getAttributeWeight() {
				// The spinner yields a double, which is narrowed to float.
				return Double.valueOf(attributeWeight.getDoubleValue()).floatValue();
			}

			public int getNumberOfGroups() {
				return numberOfGroups.getValue();
			}
		}
		/**
		 * Enumeration of parameter values to K-Means algorithm that specifies how cluster means
		 * are determined.
		 */
		public enum KMeansInitializeType implements IAlgorithmParameter {
			RANDOM_DATA("Random data", "randomData"),
			RANDOM_CLUSTER("Random cluster", "randomCluster");

			/**
			 * title is what the combo shows; tagName is what getTagName returns.
			 */
			String title, tagName;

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
		 * Enumeration of parameter values to K-Means algorithm that specifies how the clustering
		 * is performed.
		 */
		public enum KMeansClusterMethod implements IAlgorithmParameter {
			EUCLIDEAN("Euclidean distance", "euclidean"),
			KL_DIVERGENCE("KL-Divergence", "KLDivergence"),
			ANGLE_NORM("Angle norm", "angleNorm");

			String title, tagName;

			KMeansClusterMethod(String title, String tagName) {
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
		 * UI component that lets the user set parameters for the Johnson algorithm.
		 */
		public class JohnsonParametersControl extends AbstractParametersComponent {
			public JComboBox relationshipType = new JComboBox();
			public JComboBox linkMethod;
			public LabeledSpinnerComponent numberOfGroups;

			public JohnsonParametersControl() {
				super(Algorithm.JOHNSON);

				relationshipType.addItem("Similarity");
				relationshipType.addItem("Dissimilarity");
				linkMethod = new JComboBox();
				linkMethod.addItem("SingleLink");
				linkMethod.addItem("CompleteLink");
				linkMethod.addItem("AverageLink");
				numberOfGroups = new LabeledSpinnerComponent("Number of groups:");
				// Defaults to 1 group, within a range of 1 to 100.
				numberOfGroups.setModel(new SpinnerNumberModel(1, 1, 100, 1));

				Box parameterBox = Box.createVerticalBox();
				parameterBox.add(WindowUtils.alignLeft(new LabeledComponent("Relationship type: ", relationshipType)));
				parameterBox.add(Box.createVerticalStrut(3));
				parameterBox.add(WindowUtils.alignLeft(new LabeledComponent("Link method: ", linkMethod)));
				parameterBox.add(Box.createVerticalStrut(3));
				parameterBox.add(WindowUtils.alignLeft(numberOfGroups));

				add(WindowUtils.alignLeft(parameterBox), BorderLayout.NORTH);
			}

			@Override
			public boolean validateValues() {
				return true;
			}
		}
		
		/**
		 * UI component that lets the user set parameters for the CONCOR algorithm.
		 */
		public class ConcorParametersControl extends AbstractParametersComponent {
			public JCheckBox concorUseRows = new JCheckBox("Use out-links (matrix rows)?");
			public JCheckBox concorUseCols;
			public LabeledSpinnerComponent concorLevelsSpinner;

			public ConcorParametersControl() {
				super(Algorithm.CONCOR);

				// Out-links and in-links are both checked at start.
				concorUseRows.setSelected(true);
				concorUseRows.setOpaque(false);
				concorUseCols = new JCheckBox("Use in-links (matrix columns)?");
				concorUseCols.setSelected(true);
				concorUseCols.setOpaque(false);
				concorLevelsSpinner = new LabeledSpinnerComponent();
				concorLevelsSpinner.setText("Number of levels:");
				concorLevelsSpinner.setModel(new SpinnerNumberModel(1, 1, 20, 1));
				String tooltip = "<html>Each level doubles the number of groups found.<br>"
						+ "For example, a level of 3 finds 8 groups.";
				concorLevelsSpinner.setToolTipText(tooltip);

				Box box = Box.createVerticalBox();
				box.add(WindowUtils.alignLeft(concorUseRows));
				box.add(WindowUtils.alignLeft(concorUseCols));
				box.add(WindowUtils.alignLeft(concorLevelsSpinner));
				add(box, BorderLayout.NORTH);
			}

			@Override
			public boolean validateValues() {
				// At least one of rows or columns must stay checked; clearing both fails
				// validation.
				if (! concorUseRows.isSelected() && ! concorUseCols.isSelected())
					return false;
				return true;
			}
		}
	}
	
	/**
	 * UI component that lets the user set which DynaMatrices in the DynaNet to use as the input
	 * for the subgraph detection algorithms.
	 */
	public static class InputMatrixControl extends JComponent implements ActionListener {
		/**
		 * When this box is checked, the whole meta-network is the input and the graph list is
		 * disabled.
		 */
		private JCheckBox metaMatrixCheckbox;
		private CheckboxItemSelector<Graph> matrixSelector; 

		public InputMatrixControl() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setBorder(new EmptyBorder(10, 10, 10, 10));

			metaMatrixCheckbox = new JCheckBox("Click to use the entire meta-network");
			metaMatrixCheckbox.addActionListener(this);
			metaMatrixCheckbox.setOpaque(false);
			matrixSelector = new CheckboxItemSelector<Graph>("East");
			matrixSelector.setPreferredSize(new Dimension(300, 100));
			matrixSelector.setOpaque(false);

			add(WindowUtils.alignLeft(metaMatrixCheckbox));
			add(Box.createVerticalStrut(5));
			add(WindowUtils.alignLeft(matrixSelector));
			add(matrixSelector);
		}

		public void initialize(MetaMatrix dynaNet) {
			// setSelected does not fire an ActionEvent, so the list is disabled here directly to
			// match the checked box.
			metaMatrixCheckbox.setSelected(true);
			matrixSelector.initialize(dynaNet.getGraphList(), false);
			metaMatrixCheckbox.setEnabled(true);
			matrixSelector.setEnabled(false);
		}

		public boolean isMetaMatrixSelected() {
			return metaMatrixCheckbox.isSelected();
		}

		public List<Graph> getSelectedGraphs() {
			// Returns the checked graphs even while the list is disabled.
			return matrixSelector.getSelectedItems();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Reacts only to the meta-network box; the list is enabled exactly when the box is
			// cleared.
			if (e.getSource() == metaMatrixCheckbox) {
				matrixSelector.setEnabled(!metaMatrixCheckbox.isSelected());
			}
		}
	}

	/**
	 * Implemented by the two K-Means enums to supply a tag name for each constant.
	 */
	public interface IAlgorithmParameter {
		String getTagName();
	}

	/**
	 * The declaration order here is the order handed to the selector, and each label is the text
	 * returned by toString.
	 */
	public enum Algorithm {
		CONCOR("CONCOR"),
		NEWMAN("Newman"),
		JOHNSON("Johnson"),
		KMEANS("K-Means"),
		CLIQUES("Cliques"),
		ATTRIBUTE("Attribute"),
		COMPONENTS("Components"),
		KFOG("K-Fog"),
		ALPHAFOG("Alpha-Fog");

		String label;

		Algorithm(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}
}
