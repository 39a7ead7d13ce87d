/*
 * Collects settings for the local-patterns report. The user picks a network, then chooses between
 * finding every node with the chosen patterns or analyzing one ego node. Finally they tick which
 * patterns to search for: cliques, hidden links, stars, checkerboards, ball-and-chains, cycles and
 * minimum spanning tree. Selecting a network refreshes the ego list from that network's source
 * nodeset. The pattern controls live in PatternParametersPanel, which is built from
 * checkbox-plus-settings components. getPatternAlgorithmParameters copies every control into a
 * GraphPatternAlgorithmParameters object, and validation fails unless at least one pattern is
 * ticked.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.gui.controls.VerticalFormPanel;
import edu.cmu.casos.gui.controls.filtered.FilterComboBox;
import edu.cmu.casos.gui.controls.labeled.ButtonLabeledComponent;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.GraphPatternAlgorithmParameters;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

public class LocalPatternsReportPanel extends AbstractReportPanel implements ActionListener {
	private final String INSTRUCTIONS = "<html>Select a network and then a node within the network to analyze for local patterns.";

	private JComboBox<Graph> graphSelector;
	private JRadioButton singleEgoModeButton;
	private JRadioButton allEgosModeButton;
	private FilterComboBox<OrgNode> egoSelector;

	private PatternParametersPanel parametersPanel;

	private JCheckBox returnLocalPatternsGraphs;

	public LocalPatternsReportPanel(OldWizardMainPanel model, GenerateReportsDialog dialog) {
		super(model, dialog);
		createControls();
		layoutControls();		
	}

	/**
	 * Resets both selectors after the superclass release; updatePanel and populateEgoNodes are
	 * what fill them with graphs and nodes.
	 */
	public void release() {
		super.release();

		ComboBoxUtils.reset(graphSelector);
		ComboBoxUtils.reset(egoSelector);
	}

	private void createControls() {
		graphSelector = new JComboBox<Graph>();
		// Every selection change in the network list rebuilds the ego list, so the node choices
		// follow the network currently selected.
		graphSelector.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				populateEgoNodes();
			}
		});

		singleEgoModeButton = new JRadioButton("Find patterns only for node:");
		allEgosModeButton = new JRadioButton("Find all nodes with the selected patterns", true);
		// Because the two mode buttons share a ButtonGroup they are mutually exclusive, and
		// all-egos mode starts selected, so isEgoMode and isAllMode are never both true.
		ButtonGroup egoModeButtonGroup = new ButtonGroup();
		egoModeButtonGroup.add(singleEgoModeButton);
		egoModeButtonGroup.add(allEgosModeButton);

		egoSelector = new FilterComboBox<OrgNode>();

		parametersPanel = new PatternParametersPanel();

		returnLocalPatternsGraphs = new JCheckBox("Click to add the local pattern networks to the main interface", true);
	}

	private void layoutControls() {
		JPanel topPanel = new JPanel(new BorderLayout(5, 10));

		WindowUtils.VerticalBoxPanel controlPanel = new WindowUtils.VerticalBoxPanel();
		controlPanel.alignLeft(INSTRUCTIONS);
		controlPanel.strut(15);

		controlPanel.alignLeft("Select a network:", graphSelector);
		controlPanel.strut(15);
		controlPanel.alignLeft(new TitledSeparator("Report mode"));
		controlPanel.strut(5);
		controlPanel.alignLeft(15, allEgosModeButton);
		controlPanel.strut(5);
		controlPanel.alignLeft(15, new ButtonLabeledComponent(singleEgoModeButton, egoSelector));
		controlPanel.strut(15);

		controlPanel.alignLeft(new TitledSeparator("Patterns"));

		// The instructions and mode controls sit at the top, the pattern list scrolls in the
		// centre, and the add-networks checkbox stays at the bottom.
		topPanel.add(controlPanel, BorderLayout.NORTH);
		parametersPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		topPanel.add(WindowUtils.createScrollPane(parametersPanel), BorderLayout.CENTER);
		topPanel.add(returnLocalPatternsGraphs, BorderLayout.SOUTH);
		getContentPanel().add(topPanel, BorderLayout.CENTER);
	}

	public void updatePanel() {
		super.updatePanel();
		//  Initialize list of graphs to select from.
		graphSelector.removeAllItems();
		// The list is rebuilt from scratch on each update, and only graphs whose isSquare is true
		// are listed.
		for (Graph graph : getGraphsToAnalyze()) {
			if (!graph.isSquare()) {
				continue;
			}
			graphSelector.addItem(graph);
		}

		// Called after the rebuild so the ego list matches the final selection. With no square
		// graphs, getSelectedGraph returns null and the ego list stays empty.
		populateEgoNodes();
	}

	/**
	 * Replaces the ego list with the nodes of the selected graph's source nodeset and preselects
	 * the first one, so a node is selected whenever the graph has any. With no graph, or a graph
	 * with no nodes, the list stays empty.
	 */
	private void populateEgoNodes() {
		egoSelector.removeAllItems();

		Graph graph = getSelectedGraph();
		if (graph != null) {
			egoSelector.addItems(graph.getSourceNodeset().getNodes());
			if (egoSelector.getItemCount() > 0) {
				egoSelector.setSelectedIndex(0);
			}
		}
	}

	public Graph getSelectedGraph() {
		return (Graph) graphSelector.getSelectedItem();
	}
	public boolean isEgoMode() {
		return singleEgoModeButton.isSelected();
	}
	public boolean isAllMode() {
		return allEgosModeButton.isSelected();
	}
	public OrgNode getEgoNode() {
		return egoSelector.getSelectedItem();
	}

	public GraphPatternAlgorithmParameters getPatternAlgorithmParameters() {
		return this.parametersPanel.getPatternParameters();
	}

	/**
	 * These getters read the same controls that getPatternParameters copies, so they report the
	 * same values as the parameters object.
	 */
	public boolean isClique() {
		return parametersPanel.clique.isSelected();
	}
	public int minCliqueSize() {
		return parametersPanel.clique.getMinSize();
	}
	public boolean isHiddenClique() {
		return parametersPanel.hiddenClique.isSelected();
	}
	public int minHiddenCliqueSize() {
		// The cast relies on the spinner model being built from int arguments, which makes its
		// values Integer; a model built from doubles would make this cast throw.
		return (Integer) parametersPanel.hiddenClique.minCliqueSize.getValue();
	}
	public boolean isStar() {
		return parametersPanel.star.isSelected();
	}
	public int minStarSize() {
		return parametersPanel.star.getMinSize();
	}
	public boolean isCheckerboard() {
		return parametersPanel.checkerboard.isSelected();
	}
	public int minCheckerboardTiles() {
		return (Integer) parametersPanel.checkerboard.minNumberOfTiles.getValue();
	}
	public double minCheckerboardTileDensity() {
		// The checkerboard density model is built from double arguments, so its values are Double
		// and this cast matches.
		return (Double) parametersPanel.checkerboard.minTileDensity.getValue();
	}
	public int minCheckerboardTileSize() {
		return (Integer) parametersPanel.checkerboard.minTileSize.getValue();
	}

	public boolean getReturnLocalPatternsNeteworks() {
		return this.returnLocalPatternsGraphs.isSelected();
	}

	/**
	 * Only the pattern choices are checked here; the network and ego selections are not.
	 */
	protected boolean validateUserInput() {
		return parametersPanel.validateUserInput();
	}

	/**
	 * A checkbox with a spinner beside it, laid out in a vertical Box. The model passed in decides
	 * the range, for example 3 to 100 for cliques and 2 to 1000 for stars. Unlike EmptyParameters,
	 * it sets up no enable trigger.
	 */
	public static class MinSizeParameter extends Box {
		JCheckBox button;
		JSpinner spinner;

		public MinSizeParameter(String label, SpinnerNumberModel model) {
			super(BoxLayout.Y_AXIS);
			button = new JCheckBox(label, true);
			spinner = new JSpinner(model);
			add(new ButtonLabeledComponent(button, spinner));
		}

		public boolean isSelected() { return button.isSelected(); }
		public int getMinSize() { return (Integer) spinner.getValue(); }
	}

	/**
	 * Defaults are tiles of at least 3 nodes, density 0.90 and at least 2 tiles. Tile size ranges
	 * 2 to 1000, density 0.01 to 1.0 in steps of 0.10, and tile count 2 to 100.
	 */
	public static class CheckerboardParameters extends EmptyParameters {
		JSpinner minTileSize;
		JSpinner minTileDensity;
		JSpinner minNumberOfTiles;

		public CheckerboardParameters(String label) {
			super(label);
		}

		/**
		 * The EmptyParameters constructor calls this method before this class's field initializers
		 * run. These spinner fields must therefore keep having no initializers, or the values
		 * assigned here would be overwritten.
		 */
		@Override
		public void createParameterControls() {
			minTileSize = new JSpinner(new SpinnerNumberModel(3, 2, 1000, 1));
			minTileDensity = new JSpinner(new SpinnerNumberModel(.90, .01, 1.0, .10));
			minNumberOfTiles = new JSpinner(new SpinnerNumberModel(2, 2, 100, 1));

			addControl("Minimum tile size:", minTileSize);
			addControl("Minimum tile density:", minTileDensity);
			addControl("Minimum tiles:", minNumberOfTiles);
		}
	}

	public static class HiddenLinkParameters extends EmptyParameters {
		JSpinner minCliqueSize;

		public HiddenLinkParameters(String label) {
			super(label);
		}

		@Override
		public void createParameterControls() {
			// Hidden-link cliques start at size 3, the same lower bound as the plain clique
			// spinner.
			minCliqueSize = new JSpinner(new SpinnerNumberModel(3, 3, 100, 1));
			addControl("Minimum clique size:", minCliqueSize);
		}
	}

	public static class CycleParameters extends EmptyParameters {
		JSpinner minSize;
		JSpinner maxSize;

		public CycleParameters(String label) {
			super(label);
		}

		@Override
		public void createParameterControls() {
			// Both lengths range independently over 4 to 1000, so the default search window is
			// cycles of length 4 to 50.
			minSize = new JSpinner(new SpinnerNumberModel(4, 4, 1000, 1));
			maxSize = new JSpinner(new SpinnerNumberModel(50, 4, 1000, 1));
			addControl("Minimum cycle length:", minSize);
			addControl("Maximum cycle length:", maxSize);
		}
	}

	public static class BallAndChainParameters extends EmptyParameters {
		JSpinner minBallSize;
		JSpinner minBallDensity;
		JSpinner minChainLength;

		public BallAndChainParameters(String label) {
			super(label);
		}

		@Override
		public void createParameterControls() {
			// Defaults are balls of at least 3 nodes with density 0.9, joined by chains of length
			// at least 1.
			minBallSize = new JSpinner(new SpinnerNumberModel(3, 1, 1000, 1));
			minBallDensity = new JSpinner(new SpinnerNumberModel(.9d, .01d, 1.0d, .1d));
			minChainLength = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
			addControl("Minimum ball size:", minBallSize);
			addControl("Minimum ball density:", minBallDensity);
			addControl("Minimum chain length:", minChainLength);
		}
	}

	public static class BasicParameters extends EmptyParameters {
		JSpinner minSize;
		public BasicParameters(String label) {
			super(label, true);
		}

		@Override
		public void createParameterControls() {
			minSize = new JSpinner(new SpinnerNumberModel(3, 3, 1000, 1));
			addControl("Minimum size:", minSize);
		}
	}

	/**
	 * The base component: a checkbox above an indented column of labelled settings. Subclasses add
	 * their settings by overriding createParameterControls and calling addControl from it. Used
	 * directly, as for the minimum spanning tree, it is a checkbox with no settings.
	 */
	public static class EmptyParameters extends JPanel {

		JCheckBox button;
		/**
		 * Created by a field initializer, which runs before the constructor body, so it already
		 * exists when the constructor's createParameterControls call reaches addControl.
		 */
		VerticalFormPanel controlPanel = new VerticalFormPanel(5);

		public EmptyParameters(String label) {
			this(label, true);
		}
		public EmptyParameters(String label, boolean selected) {
			button = new JCheckBox(label, selected);
			ButtonTriggerEnable trigger = new ButtonTriggerEnable(button);
			trigger.addReceiver(controlPanel);
			trigger.enableReceivers(selected);
			// The settings are created before layoutControls wraps controlPanel and places it
			// under the checkbox.
			createParameterControls();
			layoutControls();
		}

		public void createParameterControls() {
		}
		public void addControl(String label, JComponent control) {
			controlPanel.add(label, control);
		}

		public void layoutControls() {
			setLayout(new BorderLayout());
			Box controlBox = Box.createVerticalBox();
			controlBox.add(WindowUtils.wrapLeft(controlPanel));
			// The 25-pixel left inset indents each pattern's settings beneath its checkbox.
			controlBox.setBorder(new EmptyBorder(0, 25, 0, 0));

			WindowUtils.VerticalBoxPanel layoutPanel = new WindowUtils.VerticalBoxPanel();
			layoutPanel.alignLeft(button);
			layoutPanel.alignLeft(controlBox);
			add(layoutPanel, BorderLayout.NORTH);
		}

		public boolean isSelected() {
			return button.isSelected();
		}
	}

	public static class PatternParametersPanel extends WindowUtils.VerticalBoxPanel {

		/**
		 * There are seven pattern components, and each contributes one run flag that
		 * validateUserInput checks.
		 */
		private MinSizeParameter clique = new MinSizeParameter("Cliques of minimum size: ", new SpinnerNumberModel(3, 3, 100, 1));
		private HiddenLinkParameters hiddenClique = new HiddenLinkParameters("Hidden links with: ");
		private MinSizeParameter star = new MinSizeParameter("Stars of minimum size: ", new SpinnerNumberModel(3, 2, 1000, 1));
		private CheckerboardParameters checkerboard = new CheckerboardParameters("Checkerboards with:");
		private BallAndChainParameters ballAndChain = new BallAndChainParameters("Ball and chains with:");
		private CycleParameters cycles = new CycleParameters("Cycles with:");
		private EmptyParameters minimumSpanningTree = new EmptyParameters("Minimum spanning tree");

		public PatternParametersPanel() {
			alignLeft(minimumSpanningTree);
			strut(5);
			alignLeft(WindowUtils.wrapLeft(clique));
			strut(5);
			alignLeft(WindowUtils.wrapLeft(hiddenClique));
			strut(5);
			alignLeft(WindowUtils.wrapLeft(star));
			strut(5);
			alignLeft(checkerboard);
			strut(5);
			alignLeft(ballAndChain);
			strut(5);
			alignLeft(cycles);
		}

		/**
		 * Passes the flag to each of the seven pattern components as well as to this panel.
		 */
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			clique.setEnabled(enabled);
			hiddenClique.setEnabled(enabled);
			star.setEnabled(enabled);
			checkerboard.setEnabled(enabled);
			ballAndChain.setEnabled(enabled);
			cycles.setEnabled(enabled);
			minimumSpanningTree.setEnabled(enabled);
		}

		public boolean validateUserInput() {
			// Builds a fresh parameters object only to read its seven run flags; the sizes and
			// densities are not checked.
			GraphPatternAlgorithmParameters parameters = getPatternParameters();
			if (!(parameters.runClique
					|| parameters.runHiddenClique
					|| parameters.runStar
					|| parameters.runCheckerboard
					|| parameters.runBallAndChain
					|| parameters.runCycle
					|| parameters.runMinimumSpanningTree)) {
				JOptionPane.showMessageDialog(null,
						"<html>Please select at least one pattern.",
						"No Pattern Selected", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}

		public GraphPatternAlgorithmParameters getPatternParameters() {
			// Every control is read whether or not its pattern is ticked. For example, with cycles
			// unticked, runCycle is false but minCycleSize still holds the spinner value, 4 by
			// default.
			GraphPatternAlgorithmParameters parameters = new GraphPatternAlgorithmParameters();

			parameters.runClique = clique.isSelected();
			parameters.minCliqueSize = clique.getMinSize();

			parameters.runHiddenClique = hiddenClique.isSelected();
			parameters.minHiddenCliqueSize = (Integer) hiddenClique.minCliqueSize.getValue();

			parameters.runStar = star.isSelected();
			parameters.minStarSize = star.getMinSize();

			parameters.runCheckerboard = checkerboard.isSelected();
			parameters.minCheckerboardTiles = (Integer) checkerboard.minNumberOfTiles.getValue();
			parameters.minCheckerboardDensity = (Double) checkerboard.minTileDensity.getValue();
			parameters.minCheckerboardTileSize = (Integer) checkerboard.minTileSize.getValue();

			parameters.runBallAndChain = ballAndChain.isSelected();
			parameters.minChainBallDensity = (Double) ballAndChain.minBallDensity.getValue();
			parameters.minChainBallSize = (Integer) ballAndChain.minBallSize.getValue();
			parameters.minChainLength = (Integer) ballAndChain.minChainLength.getValue();

			parameters.runCycle = cycles.isSelected();
			parameters.minCycleSize = (Integer) cycles.minSize.getValue();
			parameters.maxCycleSize = (Integer) cycles.maxSize.getValue();

			// The minimum spanning tree has only a run flag, since its EmptyParameters component
			// adds no settings.
			parameters.runMinimumSpanningTree = minimumSpanningTree.isSelected();

			return parameters;
		}
	}
}
