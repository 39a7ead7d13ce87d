/*
 * Builds a report panel on top of the ranked-entities panel, adding a checklist of analyses, a
 * graph combo box and a checkbox for returning the patterns network. Once a meta-matrix is chosen,
 * onMetaMatrixSelection passes it to updatePanel, which fills the ego selector and the graph list.
 * The report side then reads the choices through the getters. The nested Analyses enum pairs each
 * analysis with a stable tag name and a display description.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.SingleEntitySelectorComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class TaviReportPanel extends RankedEntitiesReportPanel implements ActionListener {
    private SingleEntitySelectorComponent egoSelector;
    private JComboBox graphSelector;
    private JCheckBox returnNetworksCheckbox;
    /**
     * Holds every Analyses constant as a checkable item; the getter returns only the checked ones.
     */
    private CheckboxItemSelector<Analyses> analysesSelector;

    public TaviReportPanel(OldWizardMainPanel mainPanel, GenerateReportsDialog generateReportsDialog) {
        super(mainPanel, generateReportsDialog);
        // Controls are built here, after the superclass constructor, and super.initUI keeps the
        // inherited UI too.
        this.initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        JPanel outerPanel = new JPanel(new BorderLayout());
        Box vBox = new Box(BoxLayout.Y_AXIS);
        analysesSelector = new CheckboxItemSelector<Analyses>();
        // Analyses.values() lists the constants in declaration order, so the checklist follows the
        // enum order.
        analysesSelector.initialize(Arrays.asList(Analyses.values()));
        vBox.add(WindowUtils.alignLeft(analysesSelector));
        // The ego selector is created and populated but never added to the layout.
        egoSelector = new SingleEntitySelectorComponent();
        vBox.add(Box.createVerticalStrut(10));
        graphSelector = new JComboBox();
        vBox.add(WindowUtils.alignLeft(graphSelector));
        vBox.add(Box.createVerticalStrut(10));
        returnNetworksCheckbox = new JCheckBox("Click to add the patterns network to the interface");
        vBox.add(WindowUtils.alignLeft(returnNetworksCheckbox));
        // BorderLayout gives the NORTH region only its preferred height, so the controls stay at
        // the top instead of stretching over the panel.
        outerPanel.add(vBox, BorderLayout.NORTH);
        this.getContentPanel().add(WindowUtils.alignLeft(outerPanel), BorderLayout.CENTER);
    }

    @Override
    public void onMetaMatrixSelection() {
        MetaMatrix metaMatrix = getGenerateReportsDialog().getReportMetaMatrix();
        // No meta-matrix chosen yet; the selectors keep their previous contents.
        if (metaMatrix == null) {
            return;
        }
        this.updatePanel(metaMatrix);
    }

    /**
     * The meta-matrix must be non-null, because both steps dereference it, and initUI must already
     * have run so that both selectors exist.
     */
    public void updatePanel(MetaMatrix metaMatrix) {
        this.egoSelector.populate(metaMatrix);
        // Clearing first prevents graphs from an earlier meta-matrix from piling up when the
        // selection changes.
        this.graphSelector.removeAllItems();
        for (Graph graph : metaMatrix.getGraphList()) {
            // When the combo box's model starts empty, the first added graph becomes the
            // selection, so getGraph returns that graph until the user picks another.
            this.graphSelector.addItem(graph);
        }
    }

    public OrgNode getEgo() {
        return this.egoSelector.getSelectedNode();
    }

    public Graph getGraph() {
        // Returns null when the combo box is empty.
        return (Graph) this.graphSelector.getSelectedItem();
    }

    public List<Analyses> getAnalyses() {
        return analysesSelector.getSelectedItems();
    }

    /**
     * Any state passes, including no analyses checked or an empty graph list, so callers can
     * receive an empty analyses list or a null graph.
     */
    protected boolean validateUserInput() {
        return true;
    }

    public boolean getReturnNetworks() {
        return returnNetworksCheckbox.isSelected();
    }

    /**
     * Each constant carries a tag name used by getTagName and a description used as its display
     * text.
     */
    public enum Analyses {
        CO_ENTRY("coEntry", "Co-Entry: nodes entering together"),
        CO_EXIT("coExit", "Co-Exit: nodes leaving together"),
        CO_MOVEMENT("coMovement", "Co-Handoff: one node enters when another exits"),
        CO_OCCURRENCE("coOccurrence", "Co-Occurrence: nodes at the same location"),
        /**
         * The tag names differ from the constant names; callers use getTagName, so the tags must
         * stay stable.
         */
        MARKOV_FIRST_ORDER("coLocation", "Presence: nodes at the same location, not at the same time"),
        MARKOV_SECOND_ORDER("coTransition", "Transitions: nodes traveling the same single link routes, not at the same time");

        String tagName;
        String description;
        Analyses(String tagName, String description) {
            this.tagName = tagName;
            this.description = description;
        }

        /**
         * Components that render items with toString show the description, so CO_ENTRY appears as
         * "Co-Entry: nodes entering together" and not as its constant name.
         */
        @Override
        public String toString() {
            return description;
        }

        public String getTagName() {
            return tagName;
        }
    }
}
