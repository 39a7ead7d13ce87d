/*
 * Lets the user pick a network from a meta-network and whether its rows or its columns are the
 * nodes to compare. initialize refills the network list with a placeholder entry, getSelectedGraph
 * turns that placeholder into null, and validateControlState refuses to continue until a real
 * network is picked. The orientation choice is read back through isTranspose, and each option's
 * tooltip explains which nodeset the output network will use.
 */
package edu.cmu.casos.ora.gui.mainview.graphgeneration.similarity;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.IToolTipProvider;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SimilarityInputFeatureMatrixPanel extends JPanel {

    private JComboBox<Object> graphSelector;
    private JComboBox<Orientation> transposeComboBox;

    SimilarityInputFeatureMatrixPanel() {
        super(new BorderLayout());

        graphSelector = new JComboBox<Object>();
        transposeComboBox = ComboBoxUtils.createToolTipComboBox(Orientation.values());

        // The form uses 3-pixel gaps and FILL and PREFERRED column sizes, as the helper expects.
        WindowUtils.VerticalFormPanel panel = new WindowUtils.VerticalFormPanel(3, 3, TableLayout.FILL, TableLayout.PREFERRED);
        panel.addRow("<html>Select a network:", "Compare?");
        panel.addRow(graphSelector, transposeComboBox);
        this.add(panel, BorderLayout.NORTH);
    }

    public void initialize(MetaMatrix metaMatrix) {
        ComboBoxUtils.populateWithSelect(graphSelector, metaMatrix.getGraphs());
    }

    public void setSelectedGraph(Object graph) {
        // A null argument leaves the current selection unchanged.
        if (graph != null) graphSelector.setSelectedItem(graph);
    }

    public Graph getSelectedGraph() {
        Object selected = graphSelector.getSelectedItem();
        // The placeholder is matched by identity and means no network has been chosen.
        if (selected == ComboBoxUtils.SELECT_ITEM) return null;

        return (Graph) selected;
    }

    // Returns true when the columns of the network are compared.
    public boolean isTranspose() {
        return transposeComboBox.getSelectedItem() == Orientation.COMPARE_COLS;
    }

    public boolean validateControlState() {
        if (getSelectedGraph() == null) {
            JOptionPane.showMessageDialog(this, "Please select a network.", "No Network Selected", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Fills transposeComboBox; toString supplies the visible label and getToolTipText the hover
     * text.
     */
    static enum Orientation implements IToolTipProvider {

        COMPARE_ROWS("Compare rows", "<html>This creates an output network of dimension Row x Row,<br>where the nodes are the row nodeset of the input network.<br>For example, an Agent x Knowledge input network would create an Agent x Agent output."),
        COMPARE_COLS("Compare columns", "<html>This creates an output network of dimension Column x Column,<br>where the nodes are the column nodeset of the input network.<br>For example, an Agent x Knowledge input network would create a Knowledge x Knowledge output.");

        final String label;
        final String tooltip;

        private Orientation(String label, String tooltip) {
            this.label = label;
            this.tooltip = tooltip;
        }

        @Override
        public String toString() {
            return label;
        }

        @Override
        public String getToolTipText() {
            return tooltip;
        }

    }

}
