/*
 * Builds the Subgroup report's two-page wizard, a data selection page followed by a final
 * transform page, and exposes the user's choices from them. The grouping getters delegate to the
 * select-data page, and computeAnalysisMode combines those choices with the meta-matrix option to
 * decide whether the analysis is one-mode, two-mode or attribute-only.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.ReportPagelistPanel;
import edu.cmu.casos.ora.gui.reports.panels.SelectDataPage;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contains the options for the Subgroup report: the data selection
 * page and the transform page.
 */
public class SubgroupReportDataPanel extends ReportPagelistPanel implements ActionListener {

	private SubgroupSelectDataPage selectDataPage;
	private SubgroupTransformPage transformPage;

	public SubgroupReportDataPanel(OldWizardMainPanel parent, GenerateReportsDialog dialog ) {
		super(parent, dialog);
		selectDataPage = new SubgroupSelectDataPage(dialog);
		transformPage = new SubgroupTransformPage();

		// The selection page is added first as an ordinary page, and the transform page is added
		// as the final page.
		addPage(selectDataPage);
		addFinalPage(transformPage);
	}

	/**
	 * Recomputed on every call rather than cached, so the result follows the current selections on
	 * the data page.
	 */
	public SelectDataPage.AnalysisMode getAnalysisMode() {
		return computeAnalysisMode();
	}

	public SubgroupTransformParametersControl getTransformParametersControl() {
		return transformPage.getTransformParametersControl();
	}

	public List<Nodeset> getGroupingNodesets() {
		return selectDataPage.getSelectedNodesets();
	}

	public List<Nodeset> getGroupingIncidentNodesets() { return selectDataPage.getIncidentNodesets(); }

	public List<Graph> getGroupingGraphs() {
		return selectDataPage.getSelectedGraphs();
	}

	public SelectDataPage.AnalysisMode computeAnalysisMode() {
		SelectDataPage.AnalysisMode mode;
		List<Graph> graphsList = getGroupingGraphs();
		// With no networks chosen, only node attributes can define the groups.
		if (graphsList.isEmpty()) {
			mode = SelectDataPage.AnalysisMode.TWO_MODE_ATTRIBUTES_ONLY;
		} else {
			// Sets make the containment test ignore order and duplicates. Example: selecting
			// {Agent} with a network whose incident nodesets are {Agent, Organization} leaves
			// Organization outside the selection, giving TWO_MODE; selecting both nodesets gives
			// ONE_MODE.
			Set<Nodeset> nodesetsSet = new HashSet<Nodeset>(getGroupingNodesets());
			HashSet<Nodeset> incidentNodesets = new HashSet<Nodeset>(getGroupingIncidentNodesets());
			if (isCreateMetaMatrix()) {
				mode = SelectDataPage.AnalysisMode.ONE_MODE;
			} else if (nodesetsSet.containsAll(incidentNodesets)) {
				mode = SelectDataPage.AnalysisMode.ONE_MODE;  // no distractors
			} else {
				mode = SelectDataPage.AnalysisMode.TWO_MODE;  // distractor nodeset exists
			}
		}
		return mode;
	}

}
