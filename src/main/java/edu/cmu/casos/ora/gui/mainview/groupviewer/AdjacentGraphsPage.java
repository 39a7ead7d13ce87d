/*
 * Shows a page of the group dialog where the user picks adjacent networks, whose links to group
 * nodes are added to the extracted groups. Each time the page opens, it asks the dialog for
 * candidate graphs, reloads the selector, and enables the page only when there is at least one
 * candidate. The selector is built in createContentPanel with nothing selected by default and is
 * reset when the page is released.
 */
package edu.cmu.casos.ora.gui.mainview.groupviewer;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.ora.gui.reports.panels.components.GraphSelectorComponent;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

public class AdjacentGraphsPage extends MultiplePageCasosDialog.ApplyPage {
    private final MetaNetworkGroupDialog dialog;
    private GraphSelectorComponent graphSelector;

    public AdjacentGraphsPage(MetaNetworkGroupDialog dialog) {
        setTitle("Adjacent Nodes");
        this.dialog = dialog;
    }

    /**
     * Requires createContentPanel to have built the selector.
     */
    public List<Graph> getSelectedGraphs() {
        return graphSelector.getSelectedGraphs();
    }

    /**
     * The selector is reloaded only once it exists, but the enabled state is set from the list
     * either way; an empty list disables the page.
     */
    public void populate(List<Graph> graphList) {
        if (graphSelector != null) {
            graphSelector.initialize(graphList);
        }

        setPageEnabled(!graphList.isEmpty());
    }

    @Override
    protected void pageOpened() {
        populate(dialog.getCandidateAdjacentGraphs());
    }

    @Override
    protected void release() {
        if (graphSelector != null) {
            graphSelector.reset();
        }
    }

    @Override
    protected JPanel createContentPanel() {
        graphSelector = new GraphSelectorComponent(BorderLayout.SOUTH);
        graphSelector.setDefaultSelection(false);
        graphSelector.setBorder(null);
        // Set the layout
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.add(WindowUtils.alignLeft(
                "<html>Select adjacent networks to include with the extracted groups. A link from an adjacent network is " +
                        "included if it connects to a group node.<br><br>These adjacent nodes and links are not included in the " +
                        "reported group size and density statistics."), BorderLayout.NORTH);
        panel.add(graphSelector, BorderLayout.CENTER);
        return panel;
    }
}
