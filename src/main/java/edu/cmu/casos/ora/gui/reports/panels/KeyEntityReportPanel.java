/*
 * Builds the key-entity report's "Parameters" wizard page and hands the user's choices to report
 * generation. updatePanel works out which node classes (who, how, what, where, why) can be offered
 * from the nodeset types being analyzed, adds Location when the nodesets only carry implicit
 * locations, and restores earlier selections. The public getters read the checkbox selector, the
 * betweenness radius control and the pictures checkbox. All three are created in
 * ParametersPage.lazyInitialize, so the getters and updatePanel depend on that page having been
 * initialized first.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.labeled.ButtonLabeledComponent;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.ora.gui.reports.ReportsUtilities;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class KeyEntityReportPanel extends RankedEntitiesReportPanel {

	private CheckboxItemSelector<AnalysisType> analysisComponent;
	private KCentralityComponent kCentralityComponent;

	/**
	 * Set by updatePanel. It is true only when Location was offered because the analyzed nodesets
	 * have implicit locations rather than a Location nodeset; createImplicitLocationNetworks
	 * returns it.
	 */
	private boolean implicitLocations = false;

	private JCheckBox createNetworkPictures;
	public KeyEntityReportPanel(OldWizardMainPanel model, Window parent) {
		super(model, parent);
		initializePages(new ParametersPage());
		setMeansTestingVisible(true);
	}

	private void setHasImplicitLocations(boolean implicitLocations) {
		this.implicitLocations = implicitLocations;
	}

	public List<AnalysisType> getAnalysisTypes() {
		return analysisComponent.getSelectedItems();
	}

	public boolean isWhoAnalysis() {
		return getAnalysisTypes().contains(AnalysisType.WHO);
	}
	public boolean isHowAnalysis() {
		return getAnalysisTypes().contains(AnalysisType.HOW);
	}
	public boolean isWhatAnalysis() {
		return getAnalysisTypes().contains(AnalysisType.WHAT);
	}
	public boolean isWhereAnalysis() {
		return getAnalysisTypes().contains(AnalysisType.WHERE);
	}
	public boolean isWhyAnalysis() {
		return getAnalysisTypes().contains(AnalysisType.WHY);
	}

	public int getKCentralityRadius() {
		return kCentralityComponent.getRadius();
	}
	public boolean createImplicitLocationNetworks() {
		return implicitLocations;
	}
	public boolean isCreateNetworkPictures() {
		return createNetworkPictures.isSelected();
	}

	class ParametersPage extends PageListPanel.Page {

		ParametersPage() {
			super("Parameters");
		}

		/**
		 * Builds the controls when the page is first shown. analysisComponent starts with no
		 * choices, and updatePanel fills it, so updatePanel can only run after this method has
		 * created it.
		 */
		public void lazyInitialize() {
			super.lazyInitialize();

			WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
			panel.alignLeft("<html>Select which node classes to analyze:");
			panel.strut(5);
			analysisComponent = new CheckboxItemSelector<AnalysisType>();
			analysisComponent.setBorder(BorderFactory.createEmptyBorder());
			panel.alignLeft(15, analysisComponent);
			panel.strut(10);
			kCentralityComponent = new KCentralityComponent();
			panel.alignLeft("Select how to compute betweenness centrality:");
			panel.strut(5);
			panel.alignLeft(15, kCentralityComponent);
			panel.strut(10);
			createNetworkPictures = new JCheckBox("Create network pictures", true);
			panel.alignLeft(createNetworkPictures);

			setLayout(new BorderLayout());
			JScrollPane pane = new JScrollPane(panel);
			pane.setBorder(null);
			WindowUtils.setOpaqueRecursive(pane, false);
			add(pane, BorderLayout.CENTER);
		}

		public void updatePanel() {
			Set<AnalysisType> choices = new HashSet<AnalysisType>();

			// Build set of nodeset types to analyze.
			Set<NodesetType> types = new HashSet<NodesetType>();
			// Cleared on every update so a flag left by an earlier nodeset selection does not
			// survive once implicit locations are no longer present.
			setHasImplicitLocations(false);
			// When a meta-matrix is being created, only its single nodeset type counts, and the
			// implicit-location check is skipped.
			if (isCreateMetaMatrix()) {
				types.add(getCreateMetaMatrixNodesetData().type);
			} else {
				for (Nodeset nodeset : getNodesetsToAnalyze()) {
					types.add(nodeset.getNodesetType());
				}
				// Check for implicit locations.
				if (!types.contains(NodesetType.Location)) {
					if (ReportsUtilities.hasImplicitLocations(getNodesetsToAnalyze())) {
						types.add(NodesetType.Location);
						setHasImplicitLocations(true);
					}
				}
			}

			// Captured before initialize replaces the choices, so any earlier selection that is
			// still offered can be re-selected afterwards.
			List<AnalysisType> previouslySelected = analysisComponent.getSelectedItems();

			// Add right nodeset choices.
			for (AnalysisType choice : AnalysisType.values()) {
				NodesetType[] analysisTypes = choice.getNodesetTypes();
				foundit: for (NodesetType t : analysisTypes) {
					if (types.contains(t)) {
						choices.add(choice);
						break foundit;
					}
				}
			}

			analysisComponent.initialize(choices);
			analysisComponent.setSelected(previouslySelected, true);
		}

		public boolean validateUserInput() {
			return true;
		}

		public void release() {
		}

	}

	/**
	 * A radio pair that chooses between regular betweenness and k-betweenness. It shares a button
	 * group, with regular betweenness selected at the start.
	 */
	private class KCentralityComponent extends WindowUtils.VerticalBoxPanel {

		JRadioButton regularButton = new JRadioButton("Regular betweenness centrality", true);
		JRadioButton kCentralityButton = new JRadioButton("K-Betweenness centrality with radius: ");
		JSpinner kCentralitySpinner = new JSpinner(new SpinnerNumberModel(3, 1, 1000, 1));

		public KCentralityComponent() {
			alignLeft(regularButton);
			strut(3);
			alignLeft(new ButtonLabeledComponent(kCentralityButton, kCentralitySpinner));
			WindowUtils.createButtonGroup(regularButton, kCentralityButton);
		}

		public boolean isRegular() {
			return regularButton.isSelected();
		}
		/**
		 * Returns 0 for regular betweenness and the spinner value otherwise. For example, choosing
		 * k-betweenness without touching the spinner gives 3. The spinner's minimum is 1, so a
		 * non-zero radius always means k-betweenness was chosen.
		 */
		public int getRadius() {
			return isRegular() ? 0 : ((Integer) kCentralitySpinner.getValue());
		}		
	}

	/**
	 * Each analysis class lists the nodeset types that make it available to updatePanel. toString
	 * returns the short label.
	 */
	private enum AnalysisType {
		WHO("Who", NodesetType.Agent, NodesetType.Organization),
		HOW("How", NodesetType.Knowledge, NodesetType.Resource),
		WHAT("What", NodesetType.Task),
		WHERE("Where", NodesetType.Location),
		WHY("Why", NodesetType.Belief);

		String label;
		NodesetType[] nodesetTypes;

		AnalysisType(String label, NodesetType ... nodesetTypes) {
			this.label = label;
			this.nodesetTypes = nodesetTypes;
		}

		public NodesetType[] getNodesetTypes() {
			return nodesetTypes;
		}
		public String toString() {
			return label;
		}
	}

}
