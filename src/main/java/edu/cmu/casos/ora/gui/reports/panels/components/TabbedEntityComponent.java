/*
 * Builds a tabbed view of one node's neighbors. The constructor collects the node's incident
 * edges, groups the alter nodes by nodeset, and adds one tab per nodeset, skipping those of type
 * FOG Groups. Each tab holds a read-only, sortable table with one row per edge into that nodeset,
 * listing the neighbor, the network id, the direction relative to the node and the formatted edge
 * value. The value column sorts numerically by parsing its text back into numbers.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;
import java.awt.Component;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class TabbedEntityComponent extends JTabbedPane {
    public TabbedEntityComponent() {
    }

    public TabbedEntityComponent(OrgNode node, int networkCount) {
        JScrollPane theScrollPane;
        // visitedEdges holds every incident edge and is passed whole to each table, which keeps
        // only the edges whose alter lies in its own nodeset.
        HashSet<Edge> visitedEdges = new HashSet<Edge>();
        HashSet<Nodeset> containerSet = new HashSet<Nodeset>();
        for (Edge e : (Collection<Edge>) (Collection) node.getIncidentEdges()) {
            visitedEdges.add(e);
            containerSet.add(e.getAlter(node).getContainer());
        }
        // Tabs follow HashSet iteration order, so their order is not fixed.
        for (Nodeset ns : containerSet) {
            if (ns.getType().equals("FOG Groups")) {
                continue;
            }
            theScrollPane = buildScrollPane(getNeighborTableByEntity(node, visitedEdges, ns));
            this.addTab(ns.getId(), theScrollPane);
        }
    }

    private JScrollPane buildScrollPane(JTable inTable) {
        JScrollPane myScroll = new JScrollPane(inTable);
        myScroll.setAlignmentX(Component.LEFT_ALIGNMENT);
        myScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        myScroll.setBorder(new LineBorder(Color.gray));
        return myScroll;
    }

    /**
     * Compares nodeset ids and node ids while ignoring case, so nodes match by id rather than by
     * object identity.
     */
    private boolean isSameNode(OrgNode src, OrgNode targ) {
        return (src.getContainer().getId().equalsIgnoreCase(targ.getContainer().getId())
                && src.getId().equalsIgnoreCase(targ.getId()));

    }

    /**
     * Sizes the row array for all edges, fills rows only for edges whose alter's container is ns
     * (compared by reference), then cuts the array to the filled count i. For example, 5 edges
     * with 2 matching give a 2-row table.
     */
    public JTable getNeighborTableByEntity(OrgNode node, Collection<Edge> edges, Nodeset ns) {
        Object[][] theTableValues = null;
        Object[][] newTableValues = new Object[edges.size()][4];
        int i = 0;
        for (Edge e : edges) {
            if (e.getAlter(node).getContainer() == ns) {
                newTableValues[i][0] = e.getAlter(node);
                newTableValues[i][1] = e.getGraph().getId();
                String direction = "";
                // Self-loops are checked first because their source is also the node, and they
                // would otherwise be labelled as out-links.
                if (e.isSelfLoop()) {
                    direction = "Self-loop";
                } else {
                    if (isSameNode(e.getSourceNode(), node)) {
                        direction = "Out-link";
                    } else {
                        direction = "In-link";
                    }
                }
                newTableValues[i][2] = direction;
                newTableValues[i][3] = CasosNumberFormat.format(e.getValue());
                i++;
            }
        }
        theTableValues = Arrays.copyOf(newTableValues, i);
        Object[] theColumnNames = {"Neighbor", "Network", "Direction", "Value"};
        JTable resultsTable = new JTable(theTableValues, theColumnNames);
        resultsTable.setAutoCreateRowSorter(true);
        // Disabling the table keeps its cells from being edited or selected.
        resultsTable.setEnabled(false);
        TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) resultsTable.getRowSorter();
        // sort the value column numerically, falling back to text order
        Comparator comparator = new Comparator<String>() {
            public int compare(String first, String second) {
                try {
                    Float number1 = CasosNumberFormat.floatValue(first);
                    Float number2 = CasosNumberFormat.floatValue(second);
                    return number1.compareTo(number2);
                } catch (ParseException e1) {
                    return first.compareTo(second);
                }
            }
        };

        // The last column is Value, whose cells hold strings from CasosNumberFormat.format. The
        // comparator parses them back into numbers, and if either string fails to parse, the pair
        // is compared as text.
        sorter.setComparator(resultsTable.getColumnCount() - 1, comparator);
        return resultsTable;
    }
}
