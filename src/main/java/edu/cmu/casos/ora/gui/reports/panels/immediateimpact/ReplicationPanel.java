/*
 * Holds the replication-count spinner and swaps its center area between an add panel and a remove
 * panel according to the analysis type. initialize() must run first to create the spinner and both
 * sub-panels. setAnalysisType then rebuilds the layout. Release, refresh and validation go to both
 * sub-panels whatever the current type. So validation fails whenever the remove panel has no
 * nodeset with a count above zero.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;

import java.awt.BorderLayout;

import javax.swing.SpinnerNumberModel;

public class ReplicationPanel extends ImmediateImpactPanel {

    private LabeledSpinnerComponent numberOfReplicationsSpinner;
    private ReplicationAddPanel replicationAddPanel;
    private ReplicationRemovePanel replicationRemovePanel;
    private AnalysisType analysisType;

    public ReplicationPanel(ImmediateImpactReportPanel controller) {
        super(controller);
    }

    @Override
    public void initialize() {
        replicationAddPanel = new ReplicationAddPanel();
        replicationRemovePanel = new ReplicationRemovePanel(controller);

        numberOfReplicationsSpinner = new LabeledSpinnerComponent("Number of replications:");
        // Starts at 100 replications, allows 1 to 100000, and steps by 100.
        numberOfReplicationsSpinner.setModel(new SpinnerNumberModel(100, 1, 100000, 100));

        // The 15-pixel vertical gap separates the spinner in NORTH from the sub-panel in CENTER.
        setLayout(new BorderLayout(0, 15));
    }

    public void setAnalysisType(AnalysisType analysisType) {
        this.analysisType = analysisType;
        // Removing everything drops the previous sub-panel. For any type other than the two
        // replication types, only the spinner is shown.
        super.removeAll();
        add(numberOfReplicationsSpinner, BorderLayout.NORTH);
        if (analysisType == AnalysisType.REPLICATION_REMOVAL) {
            add(replicationRemovePanel, BorderLayout.CENTER);
        } else if (analysisType == AnalysisType.REPLICATION_ADDITION) {
            add(replicationAddPanel, BorderLayout.CENTER);
        }
    }

    @Override
    public void release() {
        replicationAddPanel.release();
        replicationRemovePanel.release();
    }

    @Override
    public void updatePanel() {
        replicationAddPanel.updatePanel();
        replicationRemovePanel.updatePanel();
    }

    @Override
    public boolean validateUserInput() {
        if (!replicationAddPanel.validateUserInput()) {
            return false;
        }

        if (!replicationRemovePanel.validateUserInput()) {
            return false;
        }

        return true;
    }

    public Integer getNumberOfReplications() {
        return numberOfReplicationsSpinner.getValue();
    }

    public AnalysisType getAnalysisType() {
        return analysisType;
    }

    public ReplicationAddPanel getAddPanel() {
        return replicationAddPanel;
    }

    public ReplicationRemovePanel getRemovePanel() {
        return replicationRemovePanel;
    }

    @Override
    public boolean isEmptyUserInput() {
        // Never reports empty input, since the spinner always holds a count.
        return false;
    }
}
