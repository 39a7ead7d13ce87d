/*
 * Shows SCM attributes as a checkbox tree grouped by the property each belongs to, and turns the
 * user's ticks back into a flat attribute list. initialize keeps the property-to-attributes map
 * and builds the tree from it. getSelectedAttributes uses that same map to expand ticked property
 * nodes, so initialize must run before it. reset clears the ticks and removes the model. main is a
 * demo that feeds the chosen attributes into a single-list frequency-data run.
 */
package edu.cmu.casos.scm;

import com.jidesoft.swing.CheckBoxTree;

import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.CheckBoxTreeUtils;
import edu.cmu.casos.gui.util.TreeUtils;
import edu.cmu.casos.metamatrix.MapList;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/** Special CheckBoxTree that displays a tree of
 *  SCM attributes that can be chosen by the user.
 */
public class SCMAttributeTree extends CheckBoxTree {

	/**
	 * Property key to its attributes, kept from initialize so a ticked property node can be
	 * expanded into its attributes.
	 */
	private MapList<IPropertyIdentity, SCMAttributeFactory.SCMAttribute> attributeMap;

	public SCMAttributeTree() {
		super();
        TreeUtils.setRowHeightWhenFontChanges(this);
	}

    public void initialize(MapList<IPropertyIdentity, SCMAttributeFactory.SCMAttribute> attributeMap) {
        this.attributeMap = attributeMap;

        // create the tree model; properties with several attributes get a group node
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Select attributes:");
        DefaultTreeModel model = new DefaultTreeModel(root);
        // Top-level nodes appear in the order the map's entry set yields its keys.
        for (Map.Entry entry : attributeMap.entrySet()) {
            List list = (List)entry.getValue();
            // With exactly one attribute, the leaf's user object is the property key itself.
            // Otherwise a group node holds the key and its children hold the individual attributes
            // in list order, so a key with an empty list gets a childless group node.
            if (list.size() == 1)
                root.add(new DefaultMutableTreeNode(entry.getKey()));
            else {
                DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(entry.getKey());
                root.add(groupNode);
                for (int i=0; i<list.size(); i++) {
                    groupNode.add(new DefaultMutableTreeNode(list.get(i)));
                }
            }
        }
        setModel(model);
    }

	/**
	 * Ticks are cleared while the model is still attached, then the model is removed; attributeMap
	 * is kept until the next initialize.
	 */
	public void reset() {
		// deselect all nodes
		CheckBoxTreeUtils.clearSelection(this);
		setModel(null);
	}

    /**
     * Returns the raw ticked user objects, which may be property keys, attributes or other node
     * objects, without the expansion done by getSelectedAttributes.
     */
    public List<Object> getSelectedUserObjects() {
        return CheckBoxTreeUtils.getSelectedUserObjects(this);
    }

    public List<SCMAttributeFactory.SCMAttribute> getSelectedAttributes() {
        List<SCMAttributeFactory.SCMAttribute> attributes = new ArrayList<SCMAttributeFactory.SCMAttribute>();
        // A property key expands to every attribute listed for it in attributeMap, while an
        // attribute object adds just itself. Ticking a single-attribute property and one child of
        // a group gives two attributes. Other user objects, such as the root's label string, are
        // skipped.
        for (Object userObject : CheckBoxTreeUtils.getSelectedUserObjects(this)) {
            if (userObject instanceof IPropertyIdentity)
                attributes.addAll(attributeMap.get((IPropertyIdentity) userObject));
            else if (userObject instanceof SCMAttributeFactory.SCMAttribute)
                attributes.add((SCMAttributeFactory.SCMAttribute)userObject);
        }
        return attributes;
    }

    /**
     * Demo entry point: shows the tree in a modal dialog; Run lists the ticked user objects, then
     * builds frequency data from the expanded attributes.
     */
    public static void main(String[] args) throws Exception {

        OkayCancelDialog dlg = new OkayCancelDialog(null, true);
        dlg.setBounds(0, 0, 400, 600);

        final SCMAttributeTree tree = new SCMAttributeTree();
        final SCMController controller = new SCMController();
        final Nodeset nodeset = DynetmlImporter.readFileAsMetaMatrix("d:/embassy/data/embassy.xml").getNodeset("agent");
        tree.initialize(SCMAttributeFactory.getAttributeMap(nodeset, 5));

        JButton button = new JButton("Run");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String selectedAttrsMsg = "<html>";
                java.util.List<Object> selUserObjects = tree.getSelectedUserObjects();
                for (Object item : selUserObjects)
                    selectedAttrsMsg += "<br>" + item.toString();

                JOptionPane.showMessageDialog(null, selectedAttrsMsg);

                try {
                    java.util.List<SCMAttributeFactory.SCMAttribute> attributes = tree.getSelectedAttributes();
                    SCMInputParameters parameters = new SCMInputParameters();
                    parameters.modelType = ModelType.STANDARD;
                    FrequencyDataParameters data = parameters.frequencyDataParameters = new FrequencyDataParameters();
                    // The single-list input type uses one featureAttributes list, unlike the
                    // separate row and column lists of the joint type.
                    data.scmType = InputDataType.FEATURE_NODESET;
                    data.featureNodeset = nodeset;
                    data.featureAttributes = SCMAttributeFactory.getAttributeValues(nodeset, 5, attributes);
                    controller.createFrequencyData(nodeset.getMetaMatrix(), parameters);
                    controller.getMetaMatrix().writeToFile(new File("d:/test/scm-frequency-unimodal.xml"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        dlg.setCenterComponent(tree);
        dlg.setSouthComponent(button);
        dlg.setVisible(true);
    }
}
