/*
 * Gathers the settings for topic analysis: the document and concept frequency input (built from
 * the meta-networks, or an existing non-square graph), an LSA or LDA algorithm with its
 * parameters, how many members to report per topic, and which meta-network to return.
 * InputGraphPanel switches between two cards with a CardLayout and records the visible card in its
 * option field. The getters consult that field, so a choice left in the hidden existing-graph card
 * is ignored while the create-new card is shown. updatePanel fills the existing-graph list and
 * chooses the card from the series size, and validateUserInput then requires a graph whenever the
 * existing-graph card is in use.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.ora.gui.mainview.topicanalysis.OutputTopicMembersControl;
import edu.cmu.casos.ora.gui.mainview.topicanalysis.ParametersTabControl;
import edu.cmu.casos.ora.gui.mainview.topicanalysis.TopicAnalysisParameters;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class TopicAnalysisReportPanel extends AbstractReportPanel
{
	private InputGraphPanel inputGraphPanel = new InputGraphPanel();
	private final ParametersTabControl parametersControl = new ParametersTabControl();
	private final OutputTopicMembersControl outputMemberControl = new OutputTopicMembersControl(); 
	private final JRadioButton returnNoMetaNetwork = new JRadioButton("Do not return a meta-network with membership values",
			true);
	private final JRadioButton returnTopRankedMetaNetwork = new JRadioButton("<html>Return a meta-network with <b>top</b> membership values",
			false);
	private final JRadioButton returnAllMetaNetwork = new JRadioButton("<html>Return a meta-network with <b>all</b> membership values",
			false);

	public TopicAnalysisReportPanel(OldWizardMainPanel contentPanel,
			GenerateReportsDialog owner)
	{
		super(contentPanel, owner);
		initUI();
	}

	public void release() {
		super.release();
		if (inputGraphPanel != null) {
			inputGraphPanel.reset();
		}
	}

	public void initUI()
	{
		final WindowUtils.VerticalBoxPanel content = new WindowUtils.VerticalBoxPanel();

		content.alignLeft(inputGraphPanel);
		content.strut(10);
		content.alignLeft("Choose an algorithm and set its parameters:");
		content.strut(5);
		content.alignLeft(parametersControl);

		content.strut(10);
		content.alignLeft("<html>The algorithms compute the membership value of each document and concept to each topic. " +
				"Reporting all values can be memory intensive.");
		content.strut(10);
		content.alignLeft(new TitledSeparator("Select what to report for each topic:"));
		content.strut(5);
		content.alignLeft(outputMemberControl);
		content.strut(5);
		// The three return options form one group, with the no-meta-network option selected at
		// first.
		WindowUtils.createButtonGroup(returnNoMetaNetwork, returnTopRankedMetaNetwork, returnAllMetaNetwork);
		content.alignLeft(new TitledSeparator("Select what network to return to the main interface:"));
		content.strut(5);
		content.alignLeft(returnNoMetaNetwork);
		content.alignLeft(returnTopRankedMetaNetwork);
		content.alignLeft(returnAllMetaNetwork);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(content, BorderLayout.NORTH);
		getContentPanel().add(WindowUtils.alignLeft(panel), BorderLayout.CENTER);
	}

	public void updatePanel()
	{
		super.updatePanel();

		inputGraphPanel.populate(getGraphsToAnalyze());
		// Only a series of exactly one meta-network shows the existing-graph card; a series of 3,
		// for example, falls to the create-new card.
		if (getMetaMatrixSeries().size() == 1)
		{
			inputGraphPanel.showPanel(FrequencyGraph.USE_EXISTING);
		}
		else
		{
			inputGraphPanel.showPanel(FrequencyGraph.CREATE_NEW);
		}
	}

	protected boolean validateUserInput()
	{
		// The create-new card needs no graph; on the existing-graph card a null graph means the
		// filtered list was empty or nothing was chosen.
		if (!isCreateConceptTextGraph() && getConceptTextGraph() == null)
		{
			JOptionPane.showMessageDialog(this, "No Concept x Document frequency network is selected.", "No Concept x Document Network", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	public boolean isCreateConceptTextGraph()
	{
		return inputGraphPanel.isCreateNew();
	}

	public Graph getConceptTextGraph()
	{
		return inputGraphPanel.getExistingGraph();
	}

	public boolean isTransposeConceptTextGraph()
	{
		return inputGraphPanel.isTransposeExistingGraph();
	}

	public int getNumberOfTopicMembers()
	{
		// Returns 0 to stand for all members; otherwise the top-member count from the control.
		return outputMemberControl.isAllMembers() ? 0 : outputMemberControl.getTopMemberCount();
	}

	public TopicAnalysisParameters getLsaParameters()
	{
		// Each algorithm getter returns null unless its algorithm is selected, so callers can tell
		// which algorithm was chosen by which result is non-null.
		return parametersControl.isSelectedLsa() ? parametersControl.getLsaParameters() : null;
	}

	public TopicAnalysisParameters getLdaParameters()
	{
		return parametersControl.isSelectedLda() ? parametersControl.getLdaParameters() : null;
	}

	public String getReturnMetaNetworkString()
	{
		// Maps the selected return button to a string key; the empty string comes back only when
		// no button is selected.
		return (returnNoMetaNetwork.isSelected() ? "none" :
				returnTopRankedMetaNetwork.isSelected() ? "topMembers" :
					returnAllMetaNetwork.isSelected() ? "allMembers" : "");
	}

	enum TopicAnalysisGraphType
	{
		/**
		 * The label is what the type combo box shows, because toString returns it.
		 */
		CONCEPT_BY_DOCUMENT("Concept x Document"), DOCUMENT_BY_CONCEPT("Document x Concept");

		String label;

		private TopicAnalysisGraphType(String label)
		{
			this.label = label;
		}

		public String toString()
		{
			return label;
		}
	}

	enum ReturnMetaNetwork
	{
		NONE, TOP_VALUES, ALL_VALUES
	};

	enum FrequencyGraph
	{
		CREATE_NEW, USE_EXISTING
	};

	class InputGraphPanel extends JPanel
	{
		private CardLayout cardLayout = new CardLayout();
		private final ExistingInputPanel existingInputPanel = new ExistingInputPanel();
		private final CreateInputPanel createInputPanel = new CreateInputPanel();
		/**
		 * Assigned only by showPanel, so it always matches the visible card.
		 */
		private FrequencyGraph option;

		InputGraphPanel()
		{
			setLayout(cardLayout);
			// Cards are registered under the enum constant names, the same keys showPanel passes
			// to the layout.
			add(existingInputPanel, FrequencyGraph.USE_EXISTING.toString());
			add(createInputPanel, FrequencyGraph.CREATE_NEW.toString());
			// Showing the create-new card here also sets option, so it is non-null from
			// construction onward.
			showPanel(FrequencyGraph.CREATE_NEW);
		}

		public void reset() {
			existingInputPanel.reset();
		}

		public void populate(List<Graph> graphs) {
			existingInputPanel.populate(graphs);
		}

		void showPanel(FrequencyGraph option)
		{
			cardLayout.show(this, option.toString());
			this.option = option;
		}

		boolean isCreateNew()
		{
			return option == FrequencyGraph.CREATE_NEW;
		}

		Graph getExistingGraph()
		{
			// While the create-new card is shown this returns null, whatever is selected in the
			// hidden list.
			return isCreateNew() ? null : existingInputPanel.getSelectedGraph();
		}

		boolean isTransposeExistingGraph()
		{
			// While the create-new card is shown this returns false, ignoring the hidden type
			// selector.
			return isCreateNew() ? false : existingInputPanel.isTranspose();
		}

		class CreateInputPanel extends WindowUtils.VerticalBoxPanel
		{
			CreateInputPanel()
			{
				alignLeft("<html>A meta-network will be interpreted as a model " +
						"of a single document: nodes as the concepts in the document, " +
						"and the <b>frequency</b> attribute value of each node as the number of times it occurs in the document.");
			}
		}

		class ExistingInputPanel extends WindowUtils.VerticalBoxPanel
		{
			private final JComboBox<Graph> graphSelector = new JComboBox<Graph>();
			private final JComboBox<TopicAnalysisGraphType> graphTypeSelector = new JComboBox<TopicAnalysisGraphType>(
					TopicAnalysisGraphType.values());

			ExistingInputPanel()
			{
				alignLeft("<html>Select the document and concept frequency network:");
				strut(3);
				alignLeft(graphSelector, "Type:", graphTypeSelector);
			}

			public void reset() {
				ComboBoxUtils.reset(graphSelector);
			}

			/**
			 * Clearing first makes repeated calls replace the list instead of appending to it;
			 * square graphs are left out.
			 */
			public void populate(List<Graph> graphs) {
				graphSelector.removeAllItems();
				for (Graph graph : graphs) {
					if (!graph.isSquare()) {
						graphSelector.addItem(graph);
					}
				}
			}

			public Graph getSelectedGraph() {
				final Object o = graphSelector.getSelectedItem();
				return o == null ? null : (Graph)o;
			}

			public boolean isTranspose()
			{
				// Returns true when the chosen graph is marked Document x Concept, the reverse of
				// the Concept x Document orientation.
				return graphTypeSelector.getSelectedItem() == TopicAnalysisGraphType.DOCUMENT_BY_CONCEPT;
			}
		}
	} // class
}
