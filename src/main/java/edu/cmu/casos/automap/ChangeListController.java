/*
 * Static Swing-facing helpers for change lists: exporting a blank change list CSV for one nodeset,
 * asking the user for a change list file path, and applying a change list to one or more
 * meta-networks with a summary dialog. applyChangeList turns an ApplyParameters into one
 * configured applicator, runs it on each meta-network in list order, and folds each run's stats
 * into a running total before the next run. applyAutomapChangeList instead reads the file itself
 * and runs the automap applicator on a single meta-network, handing its stats back to the caller.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeValueRules;
import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Controller methods for performing actions relating to ChangeList processing
 */
public class ChangeListController {

    /**
     * Parameter specification for applying change list to meta-matrix(es)
     */
    public static class ApplyParameters {

        /**
         * Must not be null; an empty list makes applyChangeList return false without touching
         * anything.
         */
        public List<MetaMatrix> metaMatrixList;
        /**
         * Null lets any matching node in the target be changed; otherwise only nodes from this
         * nodeset are changed.
         */
        public NodesetInfo singleSourceNodeset = null;
        public EdgeValueRule edgeValueRule;
        public MergeValueRules attributeValueRules;
        /**
         * True picks the base ChangeListApplicator, false picks AutomapChangeListApplicator.
         */
        public boolean applyStrictMatching = true;
        public boolean autoDetectReducedForm = true;
        /**
         * Only read when autoDetectReducedForm is false.
         */
        public boolean applyReducedForm = false;
        /**
         * If both this and applyAsThesaurus are set, the delete-only run wins; if neither is set,
         * the full run is used.
         */
        public boolean applyAsDeleteList = false;
        public boolean applyAsThesaurus = false;
    }

    public static void saveEmptyChangeList(Component parent, PreferencesModel preferencesModel, Nodeset nodeset) {
        CasosFileChooser fc = new CasosFileChooser(preferencesModel);
        fc.setFileFilter(OraFileFormat.CSV.getFileFilter());
        fc.setDialogTitle("Export Change List");

        if (JFileChooser.APPROVE_OPTION == fc.showSaveDialog(parent)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The suffix is a dash, the current date as year-month-day, and ".csv".
            String filenameSuffix = "-" + sdf.format(new Date()) + ".csv";

            List<String> nodesetIdList = new ArrayList<String>();
            nodesetIdList.add(nodeset.getId());
            try {
                // Only the given nodeset's id is listed, and its containing meta-network is the
                // source.
                ChangeListExporter.exportBlankOneFilePerNodeset(nodeset.getContainer(), nodesetIdList, fc.getSelectedFile().getAbsolutePath(), filenameSuffix);
                JOptionPane.showMessageDialog(parent, "<html>The empty change list was saved successfully.", "Success",
                        JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(parent, "<html>There was an error saving the empty change list:<br>" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                e.printStackTrace();
            }

        }
    }

    public static boolean applyChangeList(Component parent, ChangeList changeList, ChangeListController.ApplyParameters applyParams) {
        if (applyParams.metaMatrixList.isEmpty()) {
            return false;
        }

        ChangeListApplicator changeListApplicator;
        if (applyParams.applyStrictMatching) {
            changeListApplicator = new ChangeListApplicator();
        } else {
            changeListApplicator = new AutomapChangeListApplicator();
        }

        //reduced form setup
        if (applyParams.autoDetectReducedForm) {
            changeListApplicator.setAutoDetectKeepReducedForm(true);
        } else {
            changeListApplicator.setAutoDetectKeepReducedForm(false);
            changeListApplicator.setApplyReducedForm(applyParams.applyReducedForm);
        }

        changeListApplicator.setSingleSourceNodeset(applyParams.singleSourceNodeset);

        // A null rule leaves the merge algorithm's own default in place.
        if (applyParams.edgeValueRule != null) {
            changeListApplicator.setMergeEdgeValueRule(applyParams.edgeValueRule);
        }

        if (applyParams.attributeValueRules != null) {
            changeListApplicator.setMergeAttributeValueRules(applyParams.attributeValueRules);
        }

        try {
            BusyCursor.set(parent);

            // The applicator reuses one stats object and resets it at the start of every run, so
            // each run's counts must be added here before the next run starts. add sums the
            // counters and appends message logs but leaves times and nodeset sizes out.
            ChangeListApplicatorStats totalStats = new ChangeListApplicatorStats();
            //for each meta-network to apply the change list to...
            for (MetaMatrix targetMatrix : applyParams.metaMatrixList) {
                if (applyParams.applyAsDeleteList) {
                    changeListApplicator.runOnlyDeletes(changeList, targetMatrix);
                } else if (applyParams.applyAsThesaurus) {
                    changeListApplicator.runOnlyMerges(changeList, targetMatrix);
                } else {
                    changeListApplicator.run(changeList, targetMatrix);
                }
                totalStats.add(changeListApplicator.getChangeStats());
            }            
            showChangeStatsMessage(parent, "Total changes across all meta-networks:", totalStats);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the cursor never stays busy.
            BusyCursor.clear(parent);
        }
        
        return true;
    }

    public static void showChangeStatsMessage(Component parent, String title, ChangeListApplicatorStats changeListApplicatorStats) {

        // A null stats object or any logged message shows the error dialog instead; for null, the
        // message body is empty.
        if (changeListApplicatorStats == null || !changeListApplicatorStats.isSuccess()) {
            JOptionPane.showMessageDialog(parent, "<html>There was an error applying the change list:<br><br>"
                    + (changeListApplicatorStats == null ? "" : changeListApplicatorStats.messageLog.toString()), "Change List Error", JOptionPane.ERROR_MESSAGE);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("<html>" + title + "<br><br>");
            sb.append("<table border='0' cellspacing='1' cellpadding='3'>");
            sb.append("<tr>");
            // Split counts are not listed in this summary.
            sb.append("<td>" + changeListApplicatorStats.nameChangeCount + "<td>" + "Node IDs" + " changed");
            sb.append("<tr>");
            sb.append("<td>" + changeListApplicatorStats.mergeCount + "<td>nodes merged");
            sb.append("<tr>");
            sb.append("<td>" + changeListApplicatorStats.deleteCount + "<td>nodes deleted");
            sb.append("<tr>");
            sb.append("<td>" + changeListApplicatorStats.addCount + "<td>nodes added");
            sb.append("<tr>");
            sb.append("<td>" + changeListApplicatorStats.nodeTypeCount + "<td>node types changed");

            JOptionPane.showMessageDialog(parent, sb.toString(), "Success", JOptionPane.INFORMATION_MESSAGE);

        }
    }

    public static String promptLoad(Component parent, PreferencesModel preferencesModel) {
        CasosFileChooser fc = new CasosFileChooser(preferencesModel);
        fc.setFileFilter(OraFileFormat.CSV.getFileFilter());
        fc.setDialogTitle("Select a Change List");
        String path = null;
        if (JFileChooser.APPROVE_OPTION == fc.showOpenDialog(parent)) {
            // Null is returned when the dialog is not approved.
            path = FileUtils.getPathReplaceExtension(fc.getSelectedFile().getAbsolutePath(), OraFileFormat.CSV.getExtension());
        }
        return path;
    }
    

    public static ChangeListApplicatorStats applyAutomapChangeList(Component parent, String path, MetaMatrix targetMatrix) {
        ChangeListApplicatorStats stats = null;
        try {
            // The applicator is run without any setters, unlike applyChangeList, which configures
            // reduced form, the nodeset filter and merge rules.
            ChangeList changeList = new ChangelistFileReader().read(path);
            AutomapChangeListApplicator changeListApplicator = new AutomapChangeListApplicator();
            changeListApplicator.run(changeList, targetMatrix);
            // This is the applicator's own stats object, holding only this single run's counts.
            stats = changeListApplicator.getChangeStats();
        } catch (Exception e) {
            //on failure, null stats are returned
        }
        return stats;
    }
}
