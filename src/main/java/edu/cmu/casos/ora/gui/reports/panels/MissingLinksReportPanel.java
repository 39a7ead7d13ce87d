/*
 * Builds the options page for a missing-link report on one square network: the graph to analyze,
 * which detection algorithms to run, correlation measures with their input networks, and
 * replication settings. The constructor creates every control and then lays them out, and
 * updatePanel refills the graph list and attribute choices from the current report data each time
 * it runs. Choosing a graph repopulates the correlation input-network list with graphs that share
 * its source nodeset. Callers read the user's choices through the getters, and release resets the
 * selectors.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import static edu.cmu.casos.gui.util.WindowUtils.alignCenter;
import static edu.cmu.casos.gui.util.WindowUtils.alignLeft;

import edu.cmu.casos.gui.controls.VerticalFormPanel;
import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.controls.labeled.CheckBoxLabeledComponent;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.reports.panels.components.AttributeComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.GraphSelectorComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Inherits page plumbing such as the content panel, the graphs and nodesets to analyze and the
 * report dialog from AbstractReportPanel; this class adds only the missing-link options.
 */
public class MissingLinksReportPanel extends AbstractReportPanel {

	/**
	 * Holds only square graphs, rebuilt by updatePanel. Its current item decides which graphs the
	 * correlation component offers as input networks.
	 */
	private JComboBox<Graph> graphSelector;

	private JCheckBox uniformRandomLinksAlgorithm;
	private JCheckBox popularityAlgorithm;
	private JCheckBox heidarianBalanceAlgorithm;
	/**
	 * Nothing shown links this option to the balance checkbox above it, so it can be checked on
	 * its own and is reported separately by isHeidarianBalanceToQuiesence.
	 */
	private JCheckBox heidarianBalanceAlgorithmQuiesence;
	/**
	 * Pairs a checkbox with an attribute chooser: isAttribute reads the checkbox and
	 * getAttributeId reads the chosen attribute.
	 */
	private CheckBoxLabeledComponent<AttributeComponent> sharedAttributesComponent;
	private CorrelationComponent correlationComponent;

	/**
	 * Gates the two replication spinners through the ButtonTriggerEnable set up in layoutControls.
	 */
	private JCheckBox replication;
	private JSpinner replicationCount;
	private JSpinner replicationPercentLinksToRemove;

	/**
	 * Controls must exist before layout, and layout adds them to boxes.
	 */
	public MissingLinksReportPanel(OldWizardMainPanel oldWizardMainPanel, Window window) {
		super(oldWizardMainPanel, window);
		createControls();
		layoutControls();
	}

	@Override
	public void release() {
		// The superclass releases its own state first; the resets below then clear this panel's
		// selectors so stale graphs are not kept between uses.
		super.release();

		// This is null only if release runs before construction completes. The other controls are
		// created together with it, so one check covers all of them.
		if (graphSelector != null) {
			ComboBoxUtils.reset(graphSelector);
			sharedAttributesComponent.getComponent().reset();
			correlationComponent.reset();
		}
	}

	/**
	 * Builds every control but places none; layoutControls must run afterwards.
	 * CorrelationComponent is built here, so the report dialog must already be available from the
	 * superclass constructor.
	 */
	private void createControls() {
		graphSelector = new JComboBox<Graph>();
		// Each selection change refreshes the correlation input-network list for the newly
		// selected graph.
		graphSelector.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				populateCorrelationControl();
			}
		});

		uniformRandomLinksAlgorithm = new JCheckBox("Uniform random links");
		popularityAlgorithm = new JCheckBox("Popularity");
		heidarianBalanceAlgorithm = new JCheckBox("Heidarian balance");
		heidarianBalanceAlgorithmQuiesence = new JCheckBox("to quiesence");
		sharedAttributesComponent = new CheckBoxLabeledComponent<AttributeComponent>(
				"Shared values for attribute:", new AttributeComponent());
		// Hides the attribute value combo box, blanks the inner label and drops the border,
		// leaving the checkbox text as the only label for the attribute choice.
		sharedAttributesComponent.getComponent().setDisplayValueCombobox(false);
		sharedAttributesComponent.getComponent().setLabel("");
		sharedAttributesComponent.getComponent().setBorder(new EmptyBorder(0, 0, 0, 0));
		correlationComponent = new CorrelationComponent();

		replication = new JCheckBox("<html><b>Click to do replication analysis:");
		// Replications range from 1 to 100000 in steps of 100, starting at 100. Percent of links
		// removed ranges from 1 to 99, starting at 10, so some links are always kept.
		replicationCount = new JSpinner(new SpinnerNumberModel(100, 1, 100000, 100));
		replicationPercentLinksToRemove = new JSpinner(new SpinnerNumberModel(10, 1, 99, 1));
	}

	/**
	 * Puts a fixed description at the top and the options in a scroll pane that fills the rest.
	 * The option box goes in the NORTH slot of its holder so it keeps its natural height instead
	 * of stretching.
	 */
	private void layoutControls() {
		getContentPanel().setLayout(new BorderLayout());
		getContentPanel().add(
				new JLabel(
						"<html>Detects missing links in a unimodal network by running a collection of algorithms. The accuracy of each algorithm is computed."),
				BorderLayout.NORTH);

		JPanel contentPanel = new JPanel(new BorderLayout());

		Box box = Box.createVerticalBox();
		box.add(Box.createVerticalStrut(20));
		box.add(alignLeft("<html><b>Select the network to analyze:"));
		box.add(alignLeft(graphSelector));

		box.add(Box.createVerticalStrut(20));
		box.add(alignLeft("<html><b>Select the missing link detection algorithms:"));
		box.add(Box.createVerticalStrut(5));
		// The 20-pixel left inset indents the algorithm choices under their heading.
		Box algorithmBox = new Box(BoxLayout.Y_AXIS);
		algorithmBox.setBorder(new EmptyBorder(0, 20, 0, 0));
		algorithmBox.add(alignLeft(uniformRandomLinksAlgorithm));
		algorithmBox.add(alignLeft(popularityAlgorithm));
		// Puts the balance checkbox and its "to quiesence" option on one row.
		Box heidarianBox = Box.createHorizontalBox();
		heidarianBox.add(alignLeft(heidarianBalanceAlgorithm));
		heidarianBox.add(alignLeft(heidarianBalanceAlgorithmQuiesence));
		algorithmBox.add(alignLeft(heidarianBox));
		algorithmBox.add(alignLeft(sharedAttributesComponent));
		algorithmBox.add(alignLeft(correlationComponent));
		box.add(algorithmBox);

		box.add(Box.createVerticalStrut(10));
		box.add(alignLeft(replication));
		VerticalFormPanel replicationForm = new VerticalFormPanel(3);
		replicationForm.add("Number of replications:", replicationCount);
		replicationForm.add("Percent of links to remove:", replicationPercentLinksToRemove);
		replicationForm.setBorder(new EmptyBorder(0, 20, 0, 0));
		box.add(alignLeft(replicationForm));

		// Checking or unchecking the replication box enables or disables both spinners.
		ButtonTriggerEnable replicationEnabler = new ButtonTriggerEnable(replication);
		replicationEnabler.addReceiver(replicationCount);
		replicationEnabler.addReceiver(replicationPercentLinksToRemove);
		// The replication spinners stay disabled until the replication box is checked.
		replicationEnabler.enableReceivers(false);

		contentPanel.add(box, BorderLayout.NORTH);
		// Only vertical scrolling is allowed, so wide content is not scrolled sideways.
		JScrollPane scrollPane = new JScrollPane(contentPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		getContentPanel().add(scrollPane, BorderLayout.CENTER);
	}

	public void updatePanel() {
		super.updatePanel();

		// Rebuilt on every update, so any earlier selection is lost. For graphs A (3x3), B (3x5)
		// and C (4x4), the list becomes A, C and A is selected.
		graphSelector.removeAllItems();
		for (Graph g : getGraphsToAnalyze()) {
			// Only square graphs are offered, matching the unimodal-network requirement stated in
			// the description.
			if (g.isSquare()) {
				graphSelector.addItem(g);
			}
		}
		// With no square graph, nothing is selected and the correlation list is left as it was.
		if (graphSelector.getItemCount() > 0) {
			graphSelector.setSelectedIndex(0);
			populateCorrelationControl();
		}
		// The attribute choices are refilled from the whole series and the nodesets being
		// analyzed, independent of which graph is selected.
		sharedAttributesComponent.getComponent().populateControls(getMetaMatrixSeries(), getNodesetIdsToAnalyze());
	}

	/**
	 * Takes candidate input networks from the dialog's report meta-matrix, not from the series. It
	 * does nothing when no graph is selected.
	 */
	private void populateCorrelationControl() {
		Graph g = getSelectedGraph();
		if (g != null) {
			correlationComponent.populateGraphs(getGenerateReportsDialog().getReportMetaMatrix(), g);
		}
	}

	/**
	 * Returns null when no square graph was found.
	 */
	public Graph getSelectedGraph() {
		return (Graph) graphSelector.getSelectedItem();
	}

	public boolean isUniformRandomLinks() {
		return uniformRandomLinksAlgorithm.isSelected();
	}

	public boolean isPopularity() {
		return popularityAlgorithm.isSelected();
	}

	public boolean isHeidarianBalance() {
		return heidarianBalanceAlgorithm.isSelected();
	}

	public boolean isHeidarianBalanceToQuiesence() {
		return heidarianBalanceAlgorithmQuiesence.isSelected();
	}

	public boolean isAttribute() {
		return sharedAttributesComponent.isChecked();
	}

	public String getAttributeId() {
		return sharedAttributesComponent.getComponent().getId();
	}

	/**
	 * The ids follow the order in which the measure selector returns the checked measures.
	 */
	public List<String> getCorrelationMeasures() {
		return correlationComponent.getSelectedMeasureIds();
	}

	public List<String> getCorrelationInputGraphs() {
		return correlationComponent.getSelectedGraphIds();
	}

	public boolean isReplicationAnalysis() {
		return replication.isSelected();
	}

	public int getReplicationCount() {
		// The spinner models are numeric and bounded, so parsing their value's text yields an int
		// within the model range.
		return Integer.parseInt(replicationCount.getValue().toString());
	}

	public int getReplicationPercentLinksToRemove() {
		return Integer.parseInt(replicationPercentLinksToRemove.getValue().toString());
	}

	/**
	 * Lays out horizontally, with the measure checkboxes on the left and the input-network chooser
	 * on the right.
	 */
	class CorrelationComponent extends Box {
		CheckboxItemSelector<OraMeasure> measureSelector;
		GraphSelectorComponent inputGraphSelector;

		public CorrelationComponent() {
			super(BoxLayout.X_AXIS);
			createControls();
			layoutControls();
		}

		/**
		 * Only the input-network chooser is cleared; the measure checkboxes keep their checked
		 * state.
		 */
		public void reset() {
			inputGraphSelector.reset();
		}

		private void createControls() {
			// Uses the controller's measure model, reached through the outer panel's report
			// dialog.
			OraMeasuresModel measuresModel = getGenerateReportsDialog().getOraFrame().getController()
					.getOraMeasuresModel();
			measureSelector = new CheckboxItemSelector<OraMeasure>();
			List<OraMeasure> measures = new ArrayList<OraMeasure>();
			// The measure IDs are looked up by name. The list holds whatever getMeasureByID
			// returns for each, in this order.
			measures.add(measuresModel.getMeasureByID("correlationSimilarity"));
			measures.add(measuresModel.getMeasureByID("correlationDistinctiveness"));
			measures.add(measuresModel.getMeasureByID("correlationExpertise"));
			measures.add(measuresModel.getMeasureByID("correlationResemblance"));
			ItemSelector.Parameters parameters = new ItemSelector.Parameters();
			// No correlation measure is pre-selected.
			parameters.defaultSelectionValue = false;
			measureSelector.initialize(parameters, measures);
			inputGraphSelector = new GraphSelectorComponent(BorderLayout.SOUTH);
		}

		private void layoutControls() {
			this.setBorder(new TitledBorder("Correlation Measures"));
			measureSelector.setBorder(new EmptyBorder(0, 0, 0, 0));
			add(alignCenter(measureSelector));

			Box box = Box.createVerticalBox();
			box.add(alignLeft("Input networks:"));
			box.add(alignLeft(inputGraphSelector));

			add(box);
		}

		/**
		 * Offers the other graphs whose source nodeset is the same object as the selected graph's,
		 * compared by reference, not by id. The selected graph itself is excluded.
		 */
		public void populateGraphs(MetaMatrix mm, Graph selectedInputGraph) {
			Nodeset selectedInputNodeset = selectedInputGraph.getSourceNodeset();
			List<Graph> list = new ArrayList<Graph>();

			// For G1 (source Agent, selected), G2 (source Agent) and G3 (source Task), only G2 is
			// offered.
			Iterator<?> it = mm.getGraphs().iterator();
			while (it.hasNext()) {
				Graph g = (Graph) it.next();
				if (g.getSourceNodeset() == selectedInputNodeset && g != selectedInputGraph) {
					list.add(g);
				}
			}

			// Replaces whatever networks were offered for the previously selected graph.
			inputGraphSelector.initialize(list);
		}

		@SuppressWarnings("unchecked")
		public List<String> getSelectedMeasureIds() {
			List<OraMeasure> measures = measureSelector.getSelectedItems();
			List<String> list = new ArrayList<String>();
			for (OraMeasure measure : measures) {
				list.add(measure.getId());
			}
			return list;
		}

		/**
		 * Returns the ids of the input networks the user picked from the list set by
		 * populateGraphs.
		 */
		public List<String> getSelectedGraphIds() {
			return inputGraphSelector.getSelectedGraphIds();
		}
	}
}
