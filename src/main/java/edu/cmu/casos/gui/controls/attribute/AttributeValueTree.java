/*
 * Shows a nodeset's attributes in a checkbox tree and turns the checked nodes back into
 * attribute-to-value selections. initialize stores the nodeset, and updateTree asks
 * AttributeValueExtractor for a map from attribute identity to values using the current bin count
 * and blank-category flag. It then rebuilds the model: a root, one node per attribute, and child
 * nodes for its values when there is not exactly one. The setters for the bin count and blank flag
 * take effect only at the next updateTree. Selections are read by mapping checked user objects
 * back through the stored map.
 */
package edu.cmu.casos.gui.controls.attribute;

import com.jidesoft.swing.CheckBoxTree;

import edu.cmu.casos.gui.controls.attribute.AttributeValueExtractor.AttributeValue;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.CheckBoxTreeUtils;
import edu.cmu.casos.gui.util.TreeUtils;
import edu.cmu.casos.metamatrix.MapList;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * A JTree with checkboxes that displays all possible attributes and metavalue
 * categories.
 *
 */
public class AttributeValueTree extends CheckBoxTree {
    /**
     * Null until initialize is called; while null, updateTree resets the tree instead of building
     * it.
     */
    private Nodeset nodeset;
    private boolean includeBlankAsCategory;
    /**
     * Passed to the extractor; 0, the value setContinuousDirect restores, means no binning.
     */
    private int continuousBinCount = 0;

    // Store attribute-to-values map from nodeset metadata.
    private MapList<IPropertyIdentity, AttributeValue> attributeMap;

    public AttributeValueTree() {
        this.includeBlankAsCategory = false;
        TreeUtils.setRowHeightWhenFontChanges(this);
    }

    /**
     * Stores the value only; the tree changes at the next updateTree.
     */
    public void setContinuousBinCount(int continuousBinCount) {
        this.continuousBinCount = continuousBinCount;
    }

    public void setContinuousDirect() {
        this.continuousBinCount = 0;
    }

    public int getContinuousBinCount() {
        return this.continuousBinCount;
    }

    public boolean isIncludeBlankAsCategory() {
        return this.includeBlankAsCategory;
    }

    public void setIncludeBlankAsCategory(boolean includeBlankAsCategory) {
        this.includeBlankAsCategory = includeBlankAsCategory;
    }

    /**
     * Set a nodeset and populate the tree with attribute nodes.
     */
    public void initialize(Nodeset n) {
        // The nodeset must be stored before updateTree, which reads it.
        nodeset = n;
        updateTree();
    }

    public void updateTree() {
        // Get attribute-values map from metadata.
        if (nodeset == null) {
            reset();
        } else {
            // This calls the private map overload, which replaces the model.
            this.initialize(AttributeValueExtractor.getMap(nodeset, getContinuousBinCount(), isIncludeBlankAsCategory()));
        }
    }

    public void clear() {
        // Unlike reset, this keeps a model with only the root and keeps the nodeset, so a later
        // updateTree fills it again.
        this.initialize(new MapList<IPropertyIdentity, AttributeValue>());
    }

    private void initialize(MapList<IPropertyIdentity, AttributeValue> metaMap) {
        // Kept alongside the model so getSelectedAttributesMapList can look up every value of a
        // checked attribute node.
        this.attributeMap = metaMap;

        final DefaultMutableTreeNode root = new DefaultMutableTreeNode("Select attributes:");
        DefaultTreeModel model = new DefaultTreeModel(root);

        // Add property values to root tree node.
        for (Map.Entry<IPropertyIdentity, List<AttributeValue>> entry : metaMap.entrySet()) {
            List<AttributeValue> values = entry.getValue();
            // Values [a] give a single leaf holding the identity; [a, b, c] give a parent with
            // three value children; an empty list gives a parent with no children.
            if (values.size() == 1) {
                // Attributes with a single value are shown as one leaf
                root.add(new DefaultMutableTreeNode(entry.getKey()));
            } else {

                final DefaultMutableTreeNode parent = new DefaultMutableTreeNode(entry.getKey());
                root.add(parent);
                for (int i = 0; i < values.size(); i++) {
                    parent.add(new DefaultMutableTreeNode(values.get(i)));
                }
            }
        }

        setModel(model);
    }

    public void reset() {
        // Checks are cleared before the model is dropped, and the tree shows nothing until
        // initialize or updateTree builds a model.
        CheckBoxTreeUtils.clearSelection(this);
        setModel(null);
    }

    public List<Object> getSelectedUserObjects() {
        return CheckBoxTreeUtils.getSelectedUserObjects(this);
    }

    /**
     * An identity user object, from a parent or a single-value leaf, adds that attribute's values
     * from attributeMap; a value user object adds just that value under its own identity; the
     * root's String label matches neither and is skipped.
     */
    public MapList<IPropertyIdentity, AttributeValue> getSelectedAttributesMapList() {
        MapList<IPropertyIdentity, AttributeValue> selected = new MapList<IPropertyIdentity, AttributeValue>();

        final List<Object> objs = CheckBoxTreeUtils.getSelectedUserObjects(this);

        for (Object o : objs) {
            if (o instanceof IPropertyIdentity) {
                final IPropertyIdentity identity = (IPropertyIdentity) o;
                selected.put(identity, attributeMap.get(identity));
            } else if (o instanceof AttributeValue) {
                final AttributeValue aval = (AttributeValue) o;
                selected.put(aval.getIdentity(), aval);
            }
        }
        return selected;
    }

    public List<AttributeValue> getSelectedAttributes() {
        // Flattens the selection into one list of values over all selected attributes.
        return getSelectedAttributesMapList().values();
    }


    /**
     * Shows a message and returns false when nothing is selected, so callers can stop before using
     * an empty selection.
     */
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
        // Demo: a modal dialog holds the tree built from a DyNetML file's "agent" nodeset, and the
        // Run button lists the checked user objects.
        final OkayCancelDialog dialog = new OkayCancelDialog(null, true/*modal?*/);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setBounds(0, 0, 400, 600);
        final AttributeValueTree tree = new AttributeValueTree();

        Nodeset agents = DynetmlImporter.readFileAsMetaMatrix("d:/embassy/data/embassy.xml").getNodeset("agent");
        tree.initialize(agents);

        JButton runButton = new JButton("Run");
        runButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionEvevnt) {
                String s = "<html>";
                List<Object> objs = tree.getSelectedUserObjects();
                for (Object o : objs) {
                    // Each checked node's user object goes on its own HTML line in the message.
                    s += "<br>" + o.toString();
                }
                JOptionPane.showMessageDialog(null, s);
            }
        });

        dialog.setCenterComponent(tree);
        dialog.setSouthComponent(runButton);
        dialog.setVisible(true);
    }
}
