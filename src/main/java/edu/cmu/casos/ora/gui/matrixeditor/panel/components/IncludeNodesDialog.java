/*
 * Shows a modal dialog that gathers the options for creating a new meta-network from a set of
 * nodes in the editor. The options are whether the set is the visible or the selected nodes, which
 * kinds of links to keep (internal, mixed, external), whether every set node is copied, and the id
 * of the new network. initialize must be called first, because it stores the nodeset and sets the
 * default choices; layoutControls then builds the tabbed layout, which the constructor does not
 * do. When Create is pressed, isValidControlState checks the choices, and callers read the result
 * through the getters.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.mainview.OraFrame;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class IncludeNodesDialog extends OkayCancelCasosDialog {

    /**
     * Stays null until initialize is called, so getMetaMatrix fails before then.
     */
    protected Nodeset nodeset;
    /**
     * Starts empty; layoutControls places it at the top of the dialog.
     */
    protected final JLabel instructionsLabel = new JLabel("");
    /**
     * The true defaults for this box and the next are overwritten by initialize.
     */
    protected final JCheckBox useVisibleNodesCheckbox = new JCheckBox("Visible nodes in the editor", true);
    protected final JCheckBox useSelectedNodesCheckbox = new JCheckBox("Selected nodes in the editor", true);
    protected final JCheckBox useInternalLinks = new JCheckBox("Links between set nodes (internal)", false);
    protected final JCheckBox useMixedLinks = new JCheckBox("Links between set and non-set nodes (mixed)", false);
    protected final JCheckBox useExternalLinks = new JCheckBox("Links between non-set nodes (external)", false);
    protected final JCheckBox copyAllNodes = new JCheckBox("Copy all set nodes", true);
    /**
     * Prefilled by initialize with the source id followed by " - Copy".
     */
    protected final JTextField outputIdField = new JTextField();

    protected final WindowUtils.VerticalBoxPanel northPanel = new WindowUtils.VerticalBoxPanel();
    protected final WindowUtils.VerticalBoxPanel centerPanel = new WindowUtils.VerticalBoxPanel();
    protected final WindowUtils.VerticalBoxPanel southPanel = new WindowUtils.VerticalBoxPanel();

    public IncludeNodesDialog(OraFrame oraFrame) {
        super(oraFrame, true, oraFrame.getPreferencesModel());
        setOkayButtonText("Create");
        setCancelButtonText("Cancel");
        setCloseAfterOkay(true);
    }

    /**
     * Exactly one of the node-source boxes ends up checked. For example, with 3 selected nodes the
     * selected box is checked and the visible box is not, and with an empty list the visible box
     * is checked. selectedNodes must not be null, because isEmpty is called on it.
     */
    public void initialize(Nodeset nodeset, List<String> selectedNodes) {
        this.nodeset = nodeset;
        useSelectedNodesCheckbox.setSelected(!selectedNodes.isEmpty());
        useVisibleNodesCheckbox.setSelected(selectedNodes.isEmpty());

        outputIdField.setText(nodeset.getMetaMatrix().getId() + " - Copy");
    }

    public MetaMatrix getMetaMatrix() {
        return nodeset.getMetaMatrix();
    }

    public boolean isUseVisibleNodes() {
        return useVisibleNodesCheckbox.isSelected();
    }

    public boolean isUseSelectedNodes() {
        return useSelectedNodesCheckbox.isSelected();
    }

    public boolean isUseInternalLinks() {
        return useInternalLinks.isSelected();
    }

    public boolean isUseMixedLinks() {
        return useMixedLinks.isSelected();
    }

    public boolean isUseExternalLinks() {
        return useExternalLinks.isSelected();
    }

    public boolean isCopyAllNodes() {
        return copyAllNodes.isSelected();
    }

    public String getNewId() {
        return outputIdField.getText();
    }

    /**
     * Builds three tabs (node source, link kinds, advanced) inside a scroll pane in the center.
     * southPanel is added but gets no controls here.
     */
    public void layoutControls() {
        copyAllNodes.setToolTipText("<html>Click to include all set nodes in the output meta-network<br>" +
                "regardless of whether they are part of a link.<br>" +
                "Otherwise, only nodes that are part of a link are included.");

        northPanel.alignLeft(instructionsLabel);

        JTabbedPane tabs = new JTabbedPane();

        WindowUtils.VerticalBoxPanel nodeControlsPanel = new WindowUtils.VerticalBoxPanel();
        nodeControlsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        nodeControlsPanel.alignLeft("<html>Define the set of nodes as the:");
        nodeControlsPanel.strut(3);
        nodeControlsPanel.indentLeft(useVisibleNodesCheckbox, 15);
        nodeControlsPanel.indentLeft(useSelectedNodesCheckbox, 15);

        tabs.addTab("Select Nodes", WindowUtils.wrapTop(nodeControlsPanel));

        WindowUtils.VerticalBoxPanel linkControlPanel = new WindowUtils.VerticalBoxPanel();
        linkControlPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        linkControlPanel.alignLeft("<html>Define the set of links as the:");
        linkControlPanel.strut(3);
        linkControlPanel.indentLeft(useInternalLinks, 15);
        linkControlPanel.indentLeft(useMixedLinks, 15);
        linkControlPanel.indentLeft(useExternalLinks, 15);

        tabs.addTab("Select Links", WindowUtils.wrapTop(linkControlPanel));

        WindowUtils.VerticalBoxPanel advancedPanel = new WindowUtils.VerticalBoxPanel();
        advancedPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        advancedPanel.alignLeft(copyAllNodes);

        tabs.addTab("Advanced Options", WindowUtils.wrapTop(advancedPanel));

        centerPanel.alignLeft(WindowUtils.createScrollPane(tabs));

        // Sets a 15-pixel gap between the north, center and south areas.
        super.setBorderLayoutVerticalGap(15);
        setNorthComponent(northPanel);
        setCenterComponent(centerPanel);
        setSouthComponent(southPanel);

    }

    @Override
    protected boolean isValidControlState() {
        if (!isUseVisibleNodes() && !isUseSelectedNodes()) {
            JOptionPane.showMessageDialog(this, "<html>Visible or selected nodes must be used.",
                    "Select Nodes", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (!isCopyAllNodes() && !isUseInternalLinks() && !isUseMixedLinks() && !isUseExternalLinks()) {
            JOptionPane.showMessageDialog(this, "<html>No nodes or links have been selected to use.",
                    "No Nodes or Links Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (getNewId().isEmpty()) {
            JOptionPane.showMessageDialog(this, "<html>Please enter a name for the new meta-network.",
                    "Enter New Name", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    protected void setDefaultBounds() {
        // Fixed 350 by 450 size at the origin.
        setBounds(0, 0, 350, 450);
    }
}
