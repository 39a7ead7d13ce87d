/*
 * Lets the user choose measures by category, input network type and input network count, pick the
 * networks to analyze, and choose which output pieces to produce. Three enums supply the combo box
 * entries, each showing its label through toString and a tooltip through IToolTipProvider.
 * MeasureParametersPanel listens to all three combos and, on any change, rebuilds the network list
 * from every graph the dialog offers, filtered by the chosen type alone. getGraphsToAnalyze
 * returns only the networks checked in that list, while getAllGraphs returns the dialog's full
 * list. The Parameters page refuses to proceed when no network is checked.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.IToolTipProvider;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.ora.gui.reports.panels.components.GraphSelectorComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CommonMeasuresReportPanel extends RankedEntitiesReportPanel {

	// Graph quantity.
	public enum InputGraphQuantity implements IToolTipProvider {
	    SINGLE_OR_MULTIPLE("Any number", "Measures that take as input a single or multiple networks."),
		SINGLE("Exactly one", "Measures that take as input a single network."),
		MULTIPLE("More than one", "Measures that take as input more than one network.");
		
		final String label;
		final String tooltip;
		InputGraphQuantity(String label, String tooltip) {
			this.label = label;
			this.tooltip = tooltip;
		}
		
		/**
		 * Returning the label makes a combo box display "Any number" rather than the constant name
		 * SINGLE_OR_MULTIPLE.
		 */
		public String toString() {
			return label;
		}
		
		/**
		 * Supplies the per-entry tooltip through IToolTipProvider, which lets the tooltip combo
		 * box explain each choice.
		 */
		public String getToolTipText() {
			return tooltip;
		}
	}
	
	// Graph type requested.
	public enum InputGraphType implements IToolTipProvider {
		UNIMODAL_OR_BIMODAL("Any type", "Use either unimodal or bimodal networks."),
		UNIMODAL("Unimodal networks", "Use only Unimodal networks, such as Agent x Agent"),
		BIMODAL("Bimodal networks", "Use only bimodal networks, such as Agent x Knowledge");

		final String label;
		final String tooltip;
		InputGraphType(String label, String tooltip) {
			this.label = label;
			this.tooltip = tooltip;
		}
		
		/**
		 * As with the quantity enum, the label is what the combo box shows for each entry.
		 */
		public String toString() {
			return label;
		}
		
		public String getToolTipText() {
			return tooltip;
		}
	}

	// Measure category.
	public enum MeasureCategory implements IToolTipProvider {
		CENTRALITY("Centrality measures", "Measures that compute the centrality of each node."),
		NODE_LEVEL("Node-level measures", "Measures that output a scalar value for each node."),
		NETWORK_LEVEL("Network-level measures", "Measures that output a single, scalar value."),
		DYAD_LEVEL("Dyad-level measures", "Measures that output a value for each pair of nodes."); 
		
		final String label;
		final String tooltip;
		
		MeasureCategory(String label, String tooltip) {
			this.label = label;
			this.tooltip = tooltip;
		};
		
		/**
		 * The label, not the constant name, is what the category combo box displays.
		 */
		public String toString() {
			return label;
		}
		
		public String getToolTipText() {
			return tooltip;
		}
	}
	

	/*
	 * Reporting options.
	 */
	protected final JCheckBox createNetworkPictures = new JCheckBox("Create network pictures", true);
	/**
	 * The getters further down read these boxes' checked state at the moment they are called, so
	 * the report sees whatever is ticked when it runs; pictures and ranked tables start checked,
	 * the other two unchecked.
	 */
	protected final JCheckBox createRankedNodeTables = new JCheckBox("Create ranked node tables", true);
	protected final JCheckBox createTopNodeTables = new JCheckBox("Create top node summary table", false);
	protected final JCheckBox returnDyadLevelMeasures = new JCheckBox("Return dyad-level output networks", false);

	//Parameters panel.
	private final MeasureParametersPanel measureParametersPanel = new MeasureParametersPanel(this);

	/**
	 * The measure parameters field is initialized after super returns but before this body runs,
	 * so it already exists when the Parameters page is built.
	 */
	public CommonMeasuresReportPanel(OldWizardMainPanel parentMainPanel, Window parentWindow) {
		super(parentMainPanel, parentWindow);
		initializePages(new ParametersPage());
		setMeansTestingVisible(true);
	}
	
	/**
	 * Create panel to get sub-class parameters.
	 * @return Panel with parameters to pass to measure.
	 */
	protected JPanel createParametersPanel() {
		// Stacks the instructions at the top, the shared measure parameters panel in the centre
		// and the output checkboxes at the bottom; the Parameters page calls this from its
		// lazyInitialize.
		final JPanel mainPanel = new JPanel(new BorderLayout(5,5));
				
		final WindowUtils.VerticalBoxPanel measureCategoryInstructionPanel = new WindowUtils.VerticalBoxPanel();
        measureCategoryInstructionPanel.alignLeft("<html>Select which measures using the options below:");
		mainPanel.add(measureCategoryInstructionPanel, BorderLayout.NORTH);
		
		// Add the measure parameters panel.
		mainPanel.add(measureParametersPanel, BorderLayout.CENTER);
		
		// Output parameters panel.
		final WindowUtils.VerticalBoxPanel outputOptionsPanel = new WindowUtils.VerticalBoxPanel();
		outputOptionsPanel.alignLeft("<html>Output options:");
		outputOptionsPanel.strut(5);
		final WindowUtils.VerticalFormPanel outputOptionsForm = new WindowUtils.VerticalFormPanel(5, 3, .5, .5);
		// Each addRow takes two checkboxes, so the four output options form a two-by-two grid.
		outputOptionsForm.addRow(createNetworkPictures, createRankedNodeTables);
		outputOptionsForm.addRow(createTopNodeTables, returnDyadLevelMeasures);
		outputOptionsPanel.alignLeft(outputOptionsForm);
		mainPanel.add(outputOptionsPanel, BorderLayout.SOUTH);
		return mainPanel;
	}

	/**
	 * @see #getGraphsToAnalyze() for only selected networks.
	 * @return networks selected for the input data set.
	 */
	protected List<Graph> getAllGraphs() {
		// Calls the base getGraphsToAnalyze directly, skipping this class's override, so it yields
		// every network from the dialog; this full list is what the graph selector is filled from.
		return super.getGraphsToAnalyze();
	}


	/**
	 * @return the measure category
	 */
	public MeasureCategory getMeasureCategory() {
		return measureParametersPanel.getMeasureCategory();
	}

	/**
	 * @return the input graph quantity
	 */
	public InputGraphQuantity getInputGraphQuantity() {
		return measureParametersPanel.getInputGraphQuantity();
	}
	
	/**
	 * @return the requested input graph type.
	 */
	public InputGraphType getInputGraphType() {
		return measureParametersPanel.getInputGraphType();
	}

	/**
	 * @return list of selected input netowrks to analyze.
	 */
	@Override
	public List<Graph> getGraphsToAnalyze() {
		// Because of this override, base-class code such as getNumberOfSelectedDatasetItems counts
		// only the networks checked here, not every network in the dialog.
		return measureParametersPanel.getSelectedGraphs();
	}

	public boolean isCreateNetworkPictures() {
		return createNetworkPictures.isSelected();
	}

	public boolean isCreateRankedNodeTables() {
		return createRankedNodeTables.isSelected();
	}

	public boolean isCreateTopNodeTables() {
		return createTopNodeTables.isSelected();
	}

	public boolean isReturnDyadLevelGraphs() {
		return returnDyadLevelMeasures.isSelected();
	}

	/**
	 * Task box parameters panel.
	 */
	static class MeasureParametersPanel extends JPanel implements ItemListener {
		/**
		 * Kept to reach the outer panel's getAllGraphs when the network list is rebuilt.
		 */
		private final CommonMeasuresReportPanel parent;

		private JComboBox<MeasureCategory> measureCategorySelector;
		private JComboBox<InputGraphQuantity> graphQuantitySelector;
		private JComboBox<InputGraphType> graphTypeSelector;

		private GraphSelectorComponent graphSelector;

		public MeasureParametersPanel(CommonMeasuresReportPanel parent) {
			super(new BorderLayout(5, 10));
			this.parent = parent;

			measureCategorySelector = ComboBoxUtils.createToolTipComboBox(MeasureCategory.values());
			// Every combo registers this panel as listener, so changing category or count also
			// rebuilds the network list, even though only the type affects the filter.
			measureCategorySelector.addItemListener(this);
			
			graphTypeSelector = ComboBoxUtils.createToolTipComboBox(InputGraphType.values());
			graphTypeSelector.addItemListener(this);
			
			graphQuantitySelector = ComboBoxUtils.createToolTipComboBox(InputGraphQuantity.values());
			graphQuantitySelector.addItemListener(this);
			graphQuantitySelector.setToolTipText("<html>Compute measures that take a specified number of input networks.");
			
			// Graph selector.
			graphSelector = new GraphSelectorComponent(BorderLayout.EAST);
			
			// Create category panel.
			final WindowUtils.VerticalFormPanel categoryOptionsPanel = new WindowUtils.VerticalFormPanel(10, 5, TableLayout.FILL, .33, .33);
			categoryOptionsPanel.addRow("Measure category:", "Input network type:",
										"Input network count:");
			
			categoryOptionsPanel.addRow(measureCategorySelector, 
									graphTypeSelector,
									graphQuantitySelector);
			
			add(categoryOptionsPanel, BorderLayout.NORTH);
			
			// Create network selection panel.
			final WindowUtils.VerticalBoxPanel graphSelectorborder = new WindowUtils.VerticalBoxPanel();
			graphSelectorborder.alignLeft("<html>Select the networks to analyze:");
			graphSelectorborder.strut(3);
			graphSelectorborder.alignLeft(graphSelector);
			
			// Add all panels to the main panel.
			add(graphSelectorborder, BorderLayout.CENTER);
		}
		
		public void populateGraphSelector() {
			final InputGraphType graphType = getInputGraphType();
			// With no type selected the list is left as it was.
			if (graphType == null) return;

			// For example UNIMODAL sets only the square-graph flag, BIMODAL sets only the bimodal
			// flag, and UNIMODAL_OR_BIMODAL clears both, so no type restriction is passed on.
			graphSelector.setOnlySquareGraphs(graphType == InputGraphType.UNIMODAL);
			graphSelector.setOnlyBimodalGraphs(graphType == InputGraphType.BIMODAL);

			// The filter flags are set before initialize, so the new list is built under the
			// current type.
			graphSelector.initialize(parent.getAllGraphs());
			
			// Re-layout and repaint are needed because the selector's contents changed after the
			// panel was shown.
			validate();
			repaint();
		}
		
		/**
		 * @return the measure category
		 */
		public MeasureCategory getMeasureCategory() {
			return (MeasureCategory) measureCategorySelector.getSelectedItem();
		}
		
		/**
		 * @return the count of graphs required by the measure.
		 */
		public InputGraphQuantity getInputGraphQuantity() {
			return (InputGraphQuantity) graphQuantitySelector.getSelectedItem();
		}


		/**
		 * @return required graph type for the measure (unimodal or bimodal).
		 */
		public InputGraphType getInputGraphType() {
			return (InputGraphType) graphTypeSelector.getSelectedItem();
		}

		/* (non-Javadoc)
		 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
		 */
		@Override
		public void itemStateChanged(ItemEvent event) {
			// A combo box change fires both a deselect and a select event, so the network list may
			// be rebuilt twice for one user change.
			populateGraphSelector();
		}

		/**
		 * @return the list of networks the user selected.
		 */
		public List<Graph> getSelectedGraphs() {
			return graphSelector.getSelectedItems();
		}
	}
	
	class ParametersPage extends PageListPanel.Page {
		

		ParametersPage() {
			super("Parameters");
		}

		public void lazyInitialize() {
			super.lazyInitialize();
			final BorderLayout contentsLayout = new BorderLayout();
			setLayout(contentsLayout);
			JPanel parametersPanel = createParametersPanel();
			add(parametersPanel, BorderLayout.CENTER);
		}

		@Override
		public boolean validateUserInput() {
			
			// Only an empty selection is rejected here; the chosen count and category are not
			// checked against the selection.
			final List<Graph> selectedNetworks = measureParametersPanel.getSelectedGraphs();
			if (selectedNetworks.isEmpty()) {
				JOptionPane.showMessageDialog(this, "Please select one or more input networks.", "No Input Network", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			return true;
		}

		/* (non-Javadoc)
		 * @see edu.cmu.casos.ora.gui.wizard.OldWizardSubPanel#release()
		 */
		@Override
		public void release() {
		}

		/* (non-Javadoc)
		 * @see edu.cmu.casos.ora.gui.wizard.OldWizardSubPanel#updatePanel()
		 */
		@Override
		public void updatePanel() {
			// Rebuilds the network list from the dialog's current graphs whenever the page is
			// updated.
			measureParametersPanel.populateGraphSelector();
		}

		
	}
}
