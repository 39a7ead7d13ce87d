/*
 * Lets the user pick a nodeset that has node attributes and then choose which of its attributes
 * are used to compare nodes. initialize fills the nodeset combo box from a meta-network, and each
 * selection in that box rebuilds the attribute tree below it, or resets the tree when the
 * placeholder is chosen. Callers read the choice through getSelectedNodeset and
 * getSelectedAttributes once validateControlState has confirmed both are present.
 */
package edu.cmu.casos.ora.gui.mainview.graphgeneration.similarity;

import edu.cmu.casos.gui.controls.attribute.AttributeValueExtractor;
import edu.cmu.casos.gui.controls.attribute.AttributeValueOption;
import edu.cmu.casos.gui.controls.attribute.AttributeValueTreePanel;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SimilarityInputAttributePanel extends JPanel {

    private JComboBox<Object> nodesetSelector;
    private AttributeValueTreePanel tree;

    SimilarityInputAttributePanel() {
        super(new BorderLayout(5, 5));
        nodesetSelector = new JComboBox<Object>();
        tree = new AttributeValueTreePanel(AttributeValueOption.INCLUDE_BLANK);

        nodesetSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                initializeTree();
            }
        });

        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft("<html>Select a nodeset that contains node attributes:");
        panel.strut(3);
        panel.alignLeft(nodesetSelector);
        this.add(panel, BorderLayout.NORTH);
        this.add(tree, BorderLayout.CENTER);
    }

    public void initialize(MetaMatrix metaMatrix) {
        nodesetSelector.removeAllItems();
        // The placeholder goes first so no nodeset counts as chosen until the user picks one;
        // getSelectedNodeset maps it to null.
        nodesetSelector.addItem(ComboBoxUtils.SELECT_ITEM);

        for (Nodeset nodeset : (List<Nodeset>) (List) metaMatrix.getNodesets()) {
            // Nodesets without any node properties are left out, since they offer nothing to
            // compare on.
            if (nodeset.getNodeProperties().getProperties().size() > 0) {
                nodesetSelector.addItem(nodeset);
            }
        }
    }

    public void setSelectedNodeset(Object nodeset) {
        // A null argument leaves the current selection unchanged.
        if (nodeset != null) nodesetSelector.setSelectedItem(nodeset);
    }

    public Nodeset getSelectedNodeset() {
        Object object = nodesetSelector.getSelectedItem();
        // Compared by identity with the shared placeholder object.
        if (object == ComboBoxUtils.SELECT_ITEM) return null;

        return (Nodeset) object;
    }

    protected void initializeTree() {
        Nodeset nodeset = getSelectedNodeset();
        if (nodeset == null) tree.reset();
        else tree.initialize(nodeset);
    }

    public List<AttributeValueExtractor.AttributeValue> getSelectedAttributes() {
        return tree.getSelectedAttributes();
    }

    /**
     * Checks run in order and stop at the first failure with one message: first a nodeset must be
     * chosen, then at least one attribute in the tree.
     */
    public boolean validateControlState() {
        if (getSelectedNodeset() == null) {
            JOptionPane.showMessageDialog(this, "Please select a nodeset.", "No Nodeset Selected", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        if (getSelectedAttributes().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select at least one attribute.", "No Attribute Selected", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        return true;
    }

}
