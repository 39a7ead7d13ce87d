/*
 * Second wizard page of the stance report, where the user marks seed concept nodes as PRO or CON.
 * Each time the page is shown, it rebuilds the seed table from the concept nodesets chosen on the
 * first page, which it reads through its reference to that panel. getConceptSeedStanceMap groups
 * the table's non-neutral stances by nodeset. validateUserInput requires every selected concept
 * nodeset to have at least one PRO and one CON node.
 */
package edu.cmu.casos.ora.gui.reports.panels.stance;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.AbstractReportPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.util.Pair;

import gnu.trove.map.hash.THashMap;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class StanceDetectionSeedReportPanel extends AbstractReportPanel {

    private final StanceDetectionReportPanel stanceDetectionReportPanel;
    private StanceSeedTable seedTable;

    public StanceDetectionSeedReportPanel(OldWizardMainPanel oldWizardMainPanel, Window frame, StanceDetectionReportPanel stanceDetectionReportPanel) {
        super(oldWizardMainPanel, frame);
        this.stanceDetectionReportPanel = stanceDetectionReportPanel;
        this.seedTable = new StanceSeedTable(getGenerateReportsDialog().getOraController());
        super.getContentPanel().add(seedTable, BorderLayout.CENTER);
    }

    @Override
    public void onSetCurrentPanel() {
        // Runs on every visit, so the rows track the current Agent x Concept selection on the
        // first page.
        seedTable.initialize(stanceDetectionReportPanel.getSelectedConceptNodesets());
    }

    @Override
    protected boolean validateUserInput() {
        Map<String, Pair<List<String>, List<String>>> conceptSeedStanceMap = getConceptSeedStanceMap();

        for (Nodeset nodeset : stanceDetectionReportPanel.getSelectedConceptNodesets()) {
            String nodesetId = nodeset.getId();
            Pair<List<String>, List<String>> currentPair = conceptSeedStanceMap.get(nodesetId);
            String errorMessage = null;
            // A nodeset whose rows are all NEUTRAL never gets a map entry, so a null pair means it
            // has neither PRO nor CON nodes.
            if (currentPair == null) {
                errorMessage = "<html>Nodeset " + nodesetId +
                        " needs at least one PRO and one CON stance node.";
            } else if (currentPair.getFirst().isEmpty()) {
                errorMessage = "<html>Nodeset " + nodesetId +
                        " needs at least one PRO stance node.";
            } else if (currentPair.getSecond().isEmpty()) {
                errorMessage = "<html>Nodeset " + nodesetId +
                        " needs at least one CON stance node.";
            }

            if (errorMessage != null) {
                JOptionPane.showMessageDialog(this,
                        errorMessage,
                        "Missing Pro/Contra Nodes",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // All pro/con values are correctly specified.
        return true;
    }

    /**
     * Builds a map from nodeset id to a pair of PRO node ids and CON node ids, reading the table's
     * parallel lists at the same index i. Example: rows (N1, a, PRO), (N1, b, CON) and (N2, c,
     * NEUTRAL) give {N1: ([a], [b])}. N2 gets no entry, which validation reports as lacking both.
     */
    public Map<String, Pair<List<String>, List<String>>> getConceptSeedStanceMap() {
        Map<String, Pair<List<String>, List<String>>> result =
                new THashMap<>();
        StanceSeedTableModel.Data nonNeutralStances = seedTable.getStances();
        for (int i = 0; i < nonNeutralStances.size(); i++) {
            String nodesetId = nonNeutralStances.nodesetIds.get(i);
            StanceSeedTableModel.Stance stance = nonNeutralStances.nodeStances.get(i);
            if (stance == StanceSeedTableModel.Stance.NEUTRAL) {
                continue;
            }
            String nodeId = nonNeutralStances.nodeIds.get(i);
            Pair<List<String>, List<String>> conceptStancePair =
                    result.get(nonNeutralStances.nodesetIds.get(i));
            // A pair is created on a nodeset's first non-neutral node, so only nodesets with at
            // least one seed appear in the result.
            if (conceptStancePair == null) {
                conceptStancePair = new Pair<>(
                        new ArrayList<>(), new ArrayList<>());
                result.put(nodesetId, conceptStancePair);
            }
            if (stance == StanceSeedTableModel.Stance.PRO) {
                conceptStancePair.getFirst().add(nodeId);
            } else if (stance == StanceSeedTableModel.Stance.CON) {
                conceptStancePair.getSecond().add(nodeId);
            }
        }
        return result;
    }
}
