/*
 * Builds a tabbed pane that lists a meta node's component nodes, with one tab per component
 * nodeset id. For each id, the constructor has getComponentTableByEntity build a one-column table
 * of that nodeset's nodes as text, wraps it with buildScrollPane, and adds it as a tab titled with
 * the id.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;

import java.awt.Color;
import java.awt.Component;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;

/**
 * Tabbed view listing the component nodes of a meta node, one tab per component nodeset id.
 */
public class TabbedEntityContainerComponent extends JTabbedPane {


    /**
     * Leaves the pane with no tabs.
     */
    public TabbedEntityContainerComponent() {
    }

    public TabbedEntityContainerComponent(MetaNode metaNode, int i) {
        JScrollPane theScrollPane;
        // Tabs follow the order in which the ids are returned.
        for (String id : metaNode.getComponentNodesetIds()) {
            theScrollPane = buildScrollPane(getComponentTableByEntity(metaNode, id,i));
            this.addTab(id, theScrollPane);
        }

    }

    private JScrollPane buildScrollPane(JTable inTable) {
        JScrollPane myScroll = new JScrollPane(inTable);
        // Left alignment matters when the scroll pane sits in a BoxLayout container.
        myScroll.setAlignmentX(Component.LEFT_ALIGNMENT);
        myScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        myScroll.setBorder(new LineBorder(Color.gray));
        return myScroll;
    }

    public JTable getComponentTableByEntity(MetaNode metaNode,String nodeSet,int i) {

        Set<? extends DrawableNode> components = metaNode.getComponentsFromNodeset(nodeSet);
        Object[][] theTableValues = null;

        // An empty nodeset shows one "none" row, not an empty table.
        if (components.size() == 0) {
            theTableValues = new Object[1][1];
            theTableValues[0][0] = "none";
        } else {
            // Each node gets its own row, so three components fill rows 0, 1 and 2 of the single
            // column.
            theTableValues = new Object[components.size()][1];
            int j = 0;
            for (DrawableNode converter1 : components) {
                 // Rows follow the set's iteration order; the row sorter can reorder them.
                 theTableValues[j][0] = converter1.toString();
                j++;
            }
        }
        Object[] theColumnNames = {"Component"};
        JTable resultsTable = new JTable(theTableValues, theColumnNames);
        // Clicking the "Component" header sorts the rows by their text.
        resultsTable.setAutoCreateRowSorter(true);
        return resultsTable;
    }

}
