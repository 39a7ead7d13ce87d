/*
 * Puts an AttributeValueTree in a scroll pane, with an AttributeValueOptionPanel above it when
 * options are given. Any change to the options calls updateTree, which copies the blank-category
 * flag and bin count into the tree and has it rebuild from its stored nodeset. The remaining
 * methods pass straight through to the tree.
 */
package edu.cmu.casos.gui.controls.attribute;

import edu.cmu.casos.gui.controls.attribute.AttributeValueExtractor.AttributeValue;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AttributeValueTreePanel extends JPanel {
    private AttributeValueTree tree;
    private AttributeValueOptionPanel options;

    public AttributeValueTreePanel(AttributeValueOption... optionsList) {
        super();
        setLayout(new BorderLayout(5, 5));

        tree = new AttributeValueTree();
        // Always created, even with no options, so updateTree can read it; its controls start
        // unchecked, giving no blank category and a bin count of 0.
        options = new AttributeValueOptionPanel(optionsList);


        add(new JScrollPane(tree), BorderLayout.CENTER);
        // With null or no options, the panel is not shown and no listener is added, so the tree
        // keeps its starting settings.
        if (optionsList != null && optionsList.length > 0) {
            // Calls layoutControls again after the constructor did; it removes and re-adds the
            // same controls.
            options.layoutControls(optionsList);
            options.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // Each checkbox toggle or spinner step rebuilds the tree's model.
                    updateTree();
                }
            });
            add(options, BorderLayout.NORTH);
        }

    }

    public void initialize(Nodeset nodeset) {
        // Uses the tree's current settings, which start as false and 0, matching the unchecked
        // option controls.
        this.tree.initialize(nodeset);
    }

    public void updateTree() {
        // Settings are copied before updateTree because the tree reads them while extracting
        // values.
        tree.setIncludeBlankAsCategory(options.isIncludeBlankAsCategory());
        tree.setContinuousBinCount(options.getBinCount());
        tree.updateTree();

    }

    public void clear() {
        this.tree.clear();
    }

    public void reset() {
        this.tree.reset();
    }


    public List<AttributeValue> getSelectedAttributes() {
        return tree.getSelectedAttributes();
    }

    public boolean validateControlState() {
        if (getSelectedAttributes().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select at least one attribute.", "No Attributes", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Show a demo of the tree.
     */
    public static void main(String[] args) throws Exception {
        final OkayCancelDialog dialog = new OkayCancelDialog(null, true/*modal?*/);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setBounds(0, 0, 400, 600);
        // Demo showing every option constant above the tree.
        final AttributeValueTreePanel tree = new AttributeValueTreePanel(AttributeValueOption.values());

        Nodeset agents = DynetmlImporter.readFileAsMetaMatrix("d:/embassy/data/embassy.xml").getNodeset("agent");
        tree.initialize(agents);


        dialog.setCenterComponent(tree);
        dialog.setVisible(true);
    }
}
