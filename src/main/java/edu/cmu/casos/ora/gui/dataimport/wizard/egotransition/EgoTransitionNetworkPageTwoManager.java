/*
 * Builds the second page of the ego-transition wizard: the ego column and its nodeset, optional
 * entry and exit node settings, the path columns, and an optional list of higher transition
 * dimensions. Listeners on the ego control pass its column and nodeset id to headerView, so the
 * path column panel always knows which column is the ego. populateControls sizes Parameters to the
 * header count, then gives each selected non-ego column a nodeset, a path-by-path transition graph
 * and an ego-by-path visit graph. resetWizardManager turns Finish on for this page, and
 * clickFinish validates the page before handing the import to the controller.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.egotransition;

import edu.cmu.casos.dataimport.egotransition.Parameters;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.ora.gui.dataimport.header.SearchableHorizontalHeaderControlPanel;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Wizard page for selecting the ego, entry/exit and path columns.
 */
public class EgoTransitionNetworkPageTwoManager extends AbstractPageManager {

    private EgoColumnControl egoColumnControl;
    private EntryExitControl entryColumnControl;
    private EntryExitControl exitColumnControl;
    /**
     * Panel of per-column path controls, searched through by column index in populateControls; it
     * is kept informed of the ego column and nodeset.
     */
    private EgoPathHeaderControlPanel headerView;
    private JCheckBox createNewEgoNodes;
    private JCheckBox createNewPathNodes;
    private JCheckBox returnDynamicMetaNetwork;
    private JCheckBox higherDimensionsCheckbox;
    /**
     * Holds the dimensions as text, separated by commas, semicolons or spaces; its default is
     * "2,3,4".
     */
    private JTextField higherDimensions;

    public EgoTransitionNetworkPageTwoManager(EgoTransitionNetworkController controller,
                                              WizardPageManager pageManager,
                                              WizardManager wizardManager) {
        super(controller, pageManager, wizardManager);
        createControls();
        layoutControls();
    }

    private void createControls() {
        egoColumnControl = new EgoColumnControl(controller.getHeaderListModel());
        egoColumnControl.initialize();
        // These listeners read headerView when they run, not when they are registered, so
        // headerView can be created further down this method. They rely on no event firing before
        // then.
        egoColumnControl.addColumnSelectionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                headerView.setEgoIndex(egoColumnControl.getEgoIndex());
            }
        });
        // All three callbacks do the same thing, so any edit of the nodeset text sends the current
        // nodeset id to headerView.
        egoColumnControl.addNodesetTypeSelectionListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent event) {
                headerView.setEgoNodesetId(egoColumnControl.getSelectedNodesetId());
            }

            public void removeUpdate(DocumentEvent event) {
                headerView.setEgoNodesetId(egoColumnControl.getSelectedNodesetId());
            }

            public void changedUpdate(DocumentEvent event) {
                headerView.setEgoNodesetId(egoColumnControl.getSelectedNodesetId());
            }
        });

        entryColumnControl = new EntryExitControl(true, controller.getHeaderListModel());
        entryColumnControl.initialize();

        exitColumnControl = new EntryExitControl(false, controller.getHeaderListModel());
        exitColumnControl.initialize();

        headerView = new EgoPathHeaderControlPanel(controller.getHeaderListModel());
        createNewEgoNodes = new JCheckBox("Create new ego nodes during import", true);
        createNewEgoNodes.setToolTipText("<html>Check to create new ego nodes during import.<br>Uncheck to use only existing ego nodes.");

        createNewPathNodes = new JCheckBox("Create new path nodes during import", true);
        createNewPathNodes.setToolTipText("<html>Check to create new path nodes during import.<br>Uncheck to use only existing path nodes.");

        returnDynamicMetaNetwork = new JCheckBox("Return the dynamic meta-network with trails information", false);
        returnDynamicMetaNetwork.setToolTipText("<html>Check to return the dynamic meta-network that contains the ego trails.<br>" +
                "This can be used in Loom to view paths.");

        higherDimensionsCheckbox = new JCheckBox("Compute higher dimensional transitions:", false);
        higherDimensions = new JTextField("2,3,4");
        ButtonTriggerEnable.Create(higherDimensionsCheckbox, higherDimensions);
    }

    protected void layoutControls() {
        VerticalBoxPanel egoPanel = new VerticalBoxPanel();
        egoPanel.alignLeft("<html><b>Step 1:</b> Select an ego column and optional entry/exit state columns:");
        egoPanel.strut(10);
        egoPanel.alignLeft(
                egoColumnControl,
                new JSeparator(SwingConstants.VERTICAL),
                entryColumnControl,
                new JSeparator(SwingConstants.VERTICAL),
                exitColumnControl);
        egoPanel.strut(10);
        egoPanel.alignLeft(createNewEgoNodes);
        page.add(egoPanel, BorderLayout.NORTH);

        VerticalBoxPanel pathPanel = new VerticalBoxPanel();
        pathPanel.alignLeft("<html><b>Step 2:</b> Select one or more path columns:");
        pathPanel.strut(5);
        pathPanel.alignLeft(new SearchableHorizontalHeaderControlPanel(headerView));
        page.add(pathPanel, BorderLayout.CENTER);

        VerticalBoxPanel transitionPanel = new VerticalBoxPanel();
        transitionPanel.alignLeft("<html><b>Step 3:</b> Select how to create transition networks:");
        transitionPanel.strut(5);
        transitionPanel.alignLeft(20, higherDimensionsCheckbox, higherDimensions);
        transitionPanel.strut(25);
        transitionPanel.alignLeft(createNewPathNodes, Box.createGlue(), returnDynamicMetaNetwork);
        page.add(transitionPanel, BorderLayout.SOUTH);
    }

    public EgoColumnControl getEgoColumnControl() {
        return egoColumnControl;
    }

    public EntryExitControl getEntryControl() {
        return entryColumnControl;
    }

    public EntryExitControl getExitControl() {
        return exitColumnControl;
    }

    public ColumnControl getColumnControl(int columnIndex) {
        return headerView.getColumnControl(columnIndex);
    }

    public boolean isCreateNewEgoNodes() {
        return createNewEgoNodes.isSelected();
    }

    public boolean isCreateNewPathNodes() {
        return createNewPathNodes.isSelected();
    }

    public boolean isReturnDynamicMetaNetwork() {
        return returnDynamicMetaNetwork.isSelected();
    }


    /**
     * Validation stops at the first failure: first the ego column, then the path columns. The
     * entry and exit controls are not checked here.
     */
    @Override
    public boolean validateControlState(Window window) {
        if (!egoColumnControl.validateControlState(window)) {
            return false;
        }

        if (!headerView.validateControlState(window)) {
            return false;
        }

        return true;
    }

    @Override
    public void populateControls(Parameters parameters) {
        // cols is the number of headers in the controller's model. The per-column arrays written
        // below are indexed from 0 to cols-1, so initialize must run before them.
        final int cols = controller.getHeaderListModel().getSize();
        parameters.initialize(getEgoColumnControl().getEgoIndex(), cols);
        parameters.egoNodeset = new NodesetInfo(getEgoColumnControl().getSelectedNodesetId(), getEgoColumnControl().getSelectedNodesetType());

        // The enabled flag is copied on its own. Then, whether or not it is set, either the
        // attribute column index or the single node name is written, depending on which radio
        // button is chosen.
        parameters.entry.enabled = getEntryControl().isCreate();
        if (getEntryControl().isCreateByAttribute()) {
            parameters.entry.columnIndex = getEntryControl().getSelectedColumnIndex();
        } else {
            parameters.entry.nodeId = getEntryControl().getEntryExitNodeId();
        }

        parameters.exit.enabled = getExitControl().isCreate();
        if (getExitControl().isCreateByAttribute()) {
            parameters.exit.columnIndex = getExitControl().getSelectedColumnIndex();
        } else {
            parameters.exit.nodeId = getExitControl().getEntryExitNodeId();
        }

        parameters.isReturnTrailsDynamicMetaNetwork = isReturnDynamicMetaNetwork();

        // The ego column is skipped even if its control is selected. For example, with headers
        // Ego, Room and Floor, ego index 0, and Room and Floor selected, indices 1 and 2 each get
        // a nodeset, a Room-by-Room or Floor-by-Floor transition graph, and an Ego-by-path visit
        // graph. Unselected indices keep whatever initialize left there.
        for (int i = 0; i < cols; ++i) {
            if (i == parameters.egoIndex) {
                continue;
            }
            ColumnControl control = getColumnControl(i);
            if (control.isSelected()) {
                NodesetInfo nodesetInfo = new NodesetInfo(control.getSelectedNodesetId(), control.getSelectedNodesetType());
                parameters.nodesets[i] = nodesetInfo;
                parameters.transitionGraphs[i] = new GraphInfo(control.getPathNetworkId(),
                        nodesetInfo,
                        nodesetInfo);
                parameters.visitGraphs[i] = new GraphInfo(control.getEgoPathNetworkId(),
                        parameters.egoNodeset,
                        nodesetInfo);
            }
        }

        // The list is cleared first, so calling this method again does not add the dimensions
        // twice. For example, "2, 3;4" becomes 2, 3 and 4. A token such as "2.5" makes
        // Integer.valueOf throw NumberFormatException, and nothing here catches it.
        parameters.dimensions.clear();
        if (higherDimensionsCheckbox.isSelected()) {
            for (String dimension : higherDimensions.getText().split("[,; ]")) {
                // adjacent separators such as ", " leave empty tokens
                if (dimension.isEmpty()) {
                    continue;
                }
                parameters.dimensions.add(Integer.valueOf(dimension));
            }
        }
    }

    @Override
    public boolean clickFinish() {
        // Dialogs are owned by the window that owns the wizard dialog. A false result from
        // validation keeps the wizard open without calling the controller.
        Window owner = getWizardManager().getWizardDialog().getOwner();
        if (!validateControlState(owner)) {
            return false;
        }
        return controller.clickFinish(owner);
    }


    /**
     * Enables Finish on this page. The current ego nodeset id is sent again so headerView matches
     * the ego control even if no document event has fired.
     */
    @Override
    public void resetWizardManager() {
        wizardManager.setFinishable(true);
        headerView.setEgoNodesetId(egoColumnControl.getSelectedNodesetId());
    }

    /**
     * Every control on this page that lists columns is refreshed from the header model.
     */
    @Override
    public void headerListModelChanged() {
        egoColumnControl.update();
        entryColumnControl.update();
        exitColumnControl.update();
        headerView.update();
    }
}
