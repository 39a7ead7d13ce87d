/*
 * Builds the replication step of an immediate impact report: a replication-count spinner above a
 * scrollable node and link selector handed in from outside. The constructor only creates the
 * spinner; the layout appears when initialize supplies the selector and both instruction texts.
 * onMetaMatrixSelection fills that selector from the report meta-matrix, and the getters pass
 * through the spinner value and the selector's link ranges and nodeset sizes.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodeAndLinkSelectionComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.MinMaxPair;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpinnerNumberModel;

/**
 *
 * A panel for doing replications as part of immediate impact report.
 *
 */
public class ImmediateImpactReportReplicationPanel extends ImmediateImpactReportNodeSelectionBase {

    private LabeledSpinnerComponent numberOfReplicationsSpinner;
    private String instructions1;
    private String instructions2;
    boolean initialized = false;



    public ImmediateImpactReportReplicationPanel(OldWizardMainPanel wizardMainPanel, Window window) {
        super(wizardMainPanel, window);

        numberOfReplicationsSpinner = new LabeledSpinnerComponent("Number of replications:");
        // Default 100, range 1 to 100000, step 100; one step up from 100 gives 200.
        numberOfReplicationsSpinner.setModel(new SpinnerNumberModel(100, 1, 100000, 100));

        instructions1 = null;

    }

    /**
     * Stores the selector and texts, then rebuilds the layout from them.
     */
    public void initialize(NodeAndLinkSelectionComponent nodeAndLinkSelector,
                           String instructions1, String instructions2) {
        setNodeAndLinkSelector(nodeAndLinkSelector);
        this.instructions1 = instructions1;
        this.instructions2 = instructions2;

        // Clearing first means a repeated call replaces the earlier layout instead of stacking a
        // second copy below it.
        getContentPanel().removeAll();
        initUI();
    }

    @Override
    public void onMetaMatrixSelection() {
        // After the parent's handling, the selector is populated with the meta-matrix's nodesets;
        // nothing changes when no meta-matrix is loaded.
        super.onMetaMatrixSelection();
        MetaMatrix metaMatrix = getGenerateReportsDialog().getReportMetaMatrix();

        // check if meta-matrix has been loaded
        if (metaMatrix != null) {
            // populate the node and link selector
            getNodeAndLinkSelector().populate(metaMatrix.getNodesets());
        }
    }


    protected void initUI() {
        // create the content panel
        JPanel reportOptionspanel = new JPanel(new BorderLayout());

        Box topPart = new Box(BoxLayout.Y_AXIS);
        topPart.add(WindowUtils.alignLeft(instructions1));
        topPart.add(Box.createRigidArea(new Dimension(0, 20)));
        topPart.add(WindowUtils.alignLeft(numberOfReplicationsSpinner));
        topPart.add(Box.createRigidArea(new Dimension(0, 35)));
        topPart.add(WindowUtils.alignLeft(instructions2));
        reportOptionspanel.add(topPart,BorderLayout.NORTH);
        // Wrapped in a scroll pane so a selector with many nodesets stays reachable in the center
        // region.
        JScrollPane spane = new JScrollPane(getNodeAndLinkSelector());
        reportOptionspanel.add(spane, BorderLayout.CENTER);
        getContentPanel().add(WindowUtils.alignLeft(reportOptionspanel),
                BorderLayout.CENTER);
    }


    public int getNumberOfReplications() {
        return numberOfReplicationsSpinner.getValue();
    }

    @Override
    protected boolean validateUserInput() {
        return true;
    }

    public HashMap<String, MinMaxPair> getMinMaxLinksRangeForAddition() {
        return getNodeAndLinkSelector().getMinMaxLinksRangeForReplicationAddition();
    }

    public HashMap<String, Integer> getNodesetSizes() {
        // The raw cast is unchecked and makes no copy; it returns the object getNodesetMap
        // returns, typed as a map from names to sizes.
        return (HashMap) getNodeAndLinkSelector().getNodesetMap();
    }
}
