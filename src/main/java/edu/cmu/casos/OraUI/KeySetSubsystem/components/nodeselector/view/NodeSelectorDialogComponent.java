/*
 * Dialog variant of the tabbed node selector that adds a Close button to the south edge of its
 * owner dialog's content pane. The static factories resolve the nodesets from the controller's
 * selected parent meta-matrix, from a given meta-matrix, or from a given list. They then build the
 * component with the owner dialog and hand it those nodesets.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

public class NodeSelectorDialogComponent extends NodeSelectorTabbedComponent {

	public static NodeSelectorTabbedComponent createBasicNodeSelectorComponent(
			OraController controller, CasosDialog owner) {
		// Uses the meta-matrix currently selected in the dataset controller; it must not be null,
		// since its nodesets are read at once.
		MetaMatrix metaMatrix = controller.getDatasetController()
				.getSelectedParentMetaMatrix();
		return createBasicNodeSelectorComponent(controller, owner,
				metaMatrix.getNodesets());
	}
	
	public static NodeSelectorTabbedComponent createBasicNodeSelectorComponent(
			MetaMatrix metaMatrix, OraController controller,
			CasosDialog owner) {
		return createBasicNodeSelectorComponent(controller, owner, metaMatrix.getNodesets());
	}

	public static NodeSelectorTabbedComponent createBasicNodeSelectorComponent(
			OraController controller, CasosDialog owner, List<Nodeset> nodeSets) {
		// The controller supplies the preferences model passed to the constructor; the nodesets
		// are set only after construction.
		NodeSelectorDialogComponent nodeSelectorComponent = new NodeSelectorDialogComponent(
				controller.getPreferencesModel(), owner);

		nodeSelectorComponent.setNodesets(nodeSets);

		return nodeSelectorComponent;
	}

	private JButton closeButton;
	private CasosDialog owner;

	private Box buttonPanel;

	public NodeSelectorDialogComponent(PreferencesModel preferencesModel,
			CasosDialog owner) {
		super();

		this.owner = owner;

		// The button row goes into the owner's content pane, not into this component, so the owner
		// must be fully built before this constructor runs.
		createSouthPanel(owner.getContentPane());
	}

	private void createSouthPanel(Container contentPane) {
		buttonPanel = Box.createHorizontalBox();
		buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Close only calls the owner's toggle with false; nothing in this component is
				// torn down.
				owner.toggle(false);
			}
		});
		buttonPanel.add(closeButton);
		contentPane.add(WindowUtils.wrapRight(buttonPanel), BorderLayout.SOUTH);
	}
	
	public void removeSouthPanel() {
		buttonPanel.remove(closeButton);
		this.remove(buttonPanel);
	}
}
