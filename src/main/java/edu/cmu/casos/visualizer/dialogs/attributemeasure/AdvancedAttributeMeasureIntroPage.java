/*
 * First page of a multi-page dialog where the user picks the domain for attribute and measure
 * changes: the whole meta-network, chosen nodesets, or chosen networks. createContentPanel builds
 * a description, a combo box of the three Domain values, and a center area. The combo box's
 * listener swaps that area between an empty panel and the nodeset or network selection panel.
 * populate fills both selection panels from a meta-matrix and keeps it for getCurrentMatrix. The
 * getters read the combo box and panels directly, so they reflect what the user has set at the
 * moment they are called.
 */
package edu.cmu.casos.visualizer.dialogs.attributemeasure;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.visualizer.dialogs.NetworkSelectionPanel;
import edu.cmu.casos.visualizer.dialogs.NodesetSelectionPanel;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class AdvancedAttributeMeasureIntroPage extends MultiplePageCasosDialog.Page {
    protected NodesetSelectionPanel nodesetSelectionPanel;
    protected NetworkSelectionPanel networkSelectionPanel;
    protected JComboBox<Domain> comboBox;

    /**
     * HTML tooltips for the two selection panels; the <br> splits each over two lines.
     */
    protected static final String nodesetSelectionTooltip = "<html>Select the nodesets you wish to <br>change the appearance of.";
    protected static final String networkSelectionTooltip = "<html>Select the networks you wish to <br>change the appearance of.";

    public MetaMatrix getCurrentMatrix() {
        return currentMatrix;
    }


    protected MetaMatrix currentMatrix;
    public AdvancedAttributeMeasureIntroPage() {
        setTitle("Domain Selection");
        // Both panels are built once here, so the listener reattaches the same instances rather
        // than new ones each time the domain changes.
        nodesetSelectionPanel = new NodesetSelectionPanel();
        networkSelectionPanel = new NetworkSelectionPanel();
    }

    /**
     * Both panels get the same matrix that getCurrentMatrix later returns, so their nodeset and
     * network lists match it.
     */
    public void populate(final MetaMatrix currentMatrix) {
        final Runnable callback = new Runnable() {
            public void run() {
            }
        };
        nodesetSelectionPanel.update(currentMatrix, callback, nodesetSelectionTooltip);
        networkSelectionPanel.update(currentMatrix, callback, networkSelectionTooltip);
        this.currentMatrix = currentMatrix;
    }

    /**
     * Each constant carries the label the combo box shows, because JComboBox renders items through
     * toString.
     */
    public enum Domain {
        ENTIRE_META_NETWORK("Entire Meta-Network"),
        SELECTED_NODESETS("Selected Nodeset(s)"),
        SELECTED_NETWORKS("Selected Network(s)");

        String toString;
        private Domain(final String toString) {
            this.toString = toString;
        }

        @Override
        public String toString() {
            return toString;
        }
    }

    /**
     * Reads the combo box, so it needs createContentPanel to have run first.
     */
    public Domain getDomain() {
        return (Domain) comboBox.getSelectedItem();
    }
    public List<Nodeset> getSelectedNodesets() {
        return nodesetSelectionPanel.getSelectedItems();
    }
    public List<Graph> getSelectedNetworks() {
        return networkSelectionPanel.getSelectedItems();
    }

    @Override
    protected JPanel createContentPanel() {
        final JPanel panel = new JPanel();

        comboBox = new JComboBox<>();
        comboBox.addItem(Domain.ENTIRE_META_NETWORK);
        comboBox.addItem(Domain.SELECTED_NODESETS);
        comboBox.addItem(Domain.SELECTED_NETWORKS);

        final JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());
        // Added after the items, so the initial selection of ENTIRE_META_NETWORK fires no event
        // and the center starts empty, matching that domain. On a change, JComboBox fires the
        // deselect event for the old item before the select event for the new one. Each event
        // clears the center and adds its own item's panel, so the new item's panel is what
        // remains.
        comboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                final JPanel panel2 = centerPanel;
                centerPanel.removeAll();
                Domain item = (Domain) event.getItem();
                if (item == Domain.ENTIRE_META_NETWORK) {
                    panel2.add(new JPanel(), BorderLayout.CENTER);
                } else if (item == Domain.SELECTED_NODESETS){
                    panel2.add(nodesetSelectionPanel);
                } else if (item == Domain.SELECTED_NETWORKS) {
                    panel2.add(networkSelectionPanel);
                }
                // updateUI resets each panel's look-and-feel delegate, which also revalidates and
                // repaints it, so the swapped child gets laid out and drawn.
                panel2.updateUI();
                panel.updateUI();
            }
        });


        WindowUtils.VerticalBoxPanel descriptionPanel = new WindowUtils.VerticalBoxPanel();
        String description = "<html>" +
                "Please select the domain upon which you'd like to execute your visualization changes. Note, the domain you select will affect the metrics available to you. <br>" +
                "<br><b>Entire Meta-Network: </b> Utilize the entire meta-network. Can be used with both attributes and measures." +
                "<br><br><b>Selected Nodeset(s): </b> Utilize only the specified nodeset(s). Can only be used with attributes present in <b>all</b> selected nodeset(s)." +
                "<br><br><b>Selected Network(s): </b> Utilize only the specified network(s). Can only be used with measures that can be computed by the sub meta-network containing the selected network(s) and the relevant nodeset(s).";
        descriptionPanel.alignLeft(description);

        descriptionPanel.strut(15);
        descriptionPanel.alignLeft(comboBox);

        panel.setLayout(new BorderLayout());
        panel.add(descriptionPanel, BorderLayout.NORTH);
        panel.add(centerPanel, BorderLayout.CENTER);


        panel.setBorder(new EmptyBorder(5,5,5,5));
        return panel;
    }
}
