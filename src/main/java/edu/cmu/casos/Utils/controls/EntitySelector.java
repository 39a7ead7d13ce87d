/*
 * Horizontal control for picking one node: a combo of the meta-matrix's nodesets, a filterable
 * combo of the nodes in the chosen nodeset, and a Go button. populate fills the nodeset combo and
 * then the node combo. After that, changing the nodeset rebuilds the node list through this
 * component's own actionPerformed. Pressing Go forwards the event to the registered listeners,
 * which then read getSelectedEntity and getSelectedEntityClass.
 */
package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class EntitySelector extends JComponent implements ActionListener {
	JComboBox nodesetSelector;
	FilterComboBox<OrgNode> nodeSelector;
	JButton goButton;

	/**
	 * Notified only when Go is pressed, not when either combo changes.
	 */
	List<ActionListener> nodeSelectionActionListeners = new ArrayList<ActionListener>();

	public EntitySelector() {
		createControls();
		layoutControls();
	}

	public void populate(MetaMatrix metaMatrix) {
		// Detached while the items are replaced, so the selection events from filling the combo do
		// not each rebuild the node list; it is rebuilt once below. Removing before adding also
		// stops the listener being registered twice across repeated populate calls.
		nodesetSelector.removeActionListener(this);

		populateNodesetSelector(metaMatrix);

		nodesetSelector.addActionListener(this);

		populateNodeSelector();
	}

	public OrgNode getSelectedEntity() {
		return nodeSelector.getSelectedItem();
	}

	public Nodeset getSelectedEntityClass() {
		return (Nodeset) nodesetSelector.getSelectedItem();
	}

	public void addActionListener(ActionListener l) {
		nodeSelectionActionListeners.add(l);
	}

	public void removeActionListener(ActionListener l) {
		nodeSelectionActionListeners.remove(l);
	}

	protected void createControls() {
		nodesetSelector = new JComboBox();
		nodeSelector = new FilterComboBox<OrgNode>();
		goButton = new JButton("Go");
		goButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Walks from last to first, so listeners added later run first; each gets the
                // unchanged Go event.
                for (int i = nodeSelectionActionListeners.size() - 1; i >= 0; i--) {
                    nodeSelectionActionListeners.get(i).actionPerformed(e);
                }
            }
        });
	}

	protected void layoutControls() {
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		this.add(WindowUtils.alignLeft(new LabeledComponent("Node class:", nodesetSelector)));
		this.add(Box.createHorizontalStrut(8));
		this.add(new LabeledComponent("name:", nodeSelector));
		this.add(Box.createHorizontalStrut(8));
		this.add(goButton);
	}

	protected void populateNodesetSelector(MetaMatrix metaMatrix) {
		nodesetSelector.removeAllItems();

		for (Nodeset entityClass : metaMatrix.getNodesets()) {
			nodesetSelector.addItem(entityClass);
		}

		// Selecting index 0 explicitly lets populateNodeSelector see the first nodeset. With no
		// nodesets the selection stays null and the node combo stays empty.
		if (nodesetSelector.getItemCount() > 0) {
			nodesetSelector.setSelectedIndex(0);
		}
	}

	protected void populateNodeSelector() {
		nodeSelector.removeAllItems();

		Nodeset entityClass = getSelectedEntityClass();
		if (entityClass != null) {
			nodeSelector.addItems(entityClass.getNodeList());
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Checks the source before rebuilding, so only nodeset changes reload the node list.
		if (e.getSource() == nodesetSelector) {
			populateNodeSelector();
		}
	}
}
