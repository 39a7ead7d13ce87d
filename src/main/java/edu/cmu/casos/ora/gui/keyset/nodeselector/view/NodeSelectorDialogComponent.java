package edu.cmu.casos.ora.gui.keyset.nodeselector.view;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

/**
 * A tabbed node selector that adds a close button to the bottom of its owner dialog.
 *
 */
public class NodeSelectorDialogComponent extends NodeSelectorTabbedComponent  {

	/**
	 * Creates a node selector with all nodesets in the actively-selected network.
	 * @param controller controller
	 */
	public static NodeSelectorTabbedComponent createBasicNodeSelectorComponent(final OraController controller, CasosDialog owner) {
		// This fails if no parent MetaMatrix is selected, because getNodesets is then called on
		// null.
		return createBasicNodeSelectorComponent(controller, owner, controller.getDatasetController().getSelectedParentMetaMatrix().getNodesets());
	}

	/**
	 * Creates a node selector with all nodesets in the specified MetaMatrix.
	 * @param controller controller
	 */
	public static NodeSelectorTabbedComponent createBasicNodeSelectorComponent(MetaMatrix metamatrix, final OraController controller, CasosDialog owner) {
		if (metamatrix == null) {
			// A null MetaMatrix produces a panel with no nodesets, so initialize will show no
			// tabs.
			return createBasicNodeSelectorComponent(controller, owner, null);
		}
		
		return createBasicNodeSelectorComponent(controller, owner, metamatrix.getNodesets());
	}

	/**
	 * Creates a panel that displays the specified nodesets.
	 * @param preferencesModel This should get removed
	 * @param owner owner casos dialog
	 * @param nodesets nodesets to be displayed
	 */
	public static NodeSelectorDialogComponent createBasicNodeSelectorComponent(PreferencesModel preferencesModel, CasosDialog owner, List<Nodeset> nodesets) {
		NodeSelectorDialogComponent panel = new NodeSelectorDialogComponent(preferencesModel, owner);
		panel.setNodesets(nodesets);
		return panel;
	}

	/**
	 * Creates a panel that displays the specified nodesets.
	 * @param controller This should get removed
	 * @param owner owner casos dialog
	 * @param nodesets nodesets to be displayed
	 */
	public static NodeSelectorTabbedComponent createBasicNodeSelectorComponent(final OraController controller, CasosDialog owner, List<Nodeset> nodesets) {
		NodeSelectorDialogComponent panel = new NodeSelectorDialogComponent(controller.getPreferencesModel(), owner);
		panel.setNodesets(nodesets);
		return panel;
	}

	// The component does not have its own owner. Instead it should be constructed with an owner
	private CasosDialog owner;

	private JButton closeButton;

	private Box buttonPanel;
	
	public NodeSelectorDialogComponent(PreferencesModel preferencesModel, CasosDialog owner) {
		this.owner = owner;
		// The Close button is added to the owner's content pane rather than to this panel, so the
		// owner must already have a content pane.
		createSouthPanel(owner.getContentPane());
	}

	private void createSouthPanel(Container contentPane) {
		buttonPanel = Box.createHorizontalBox();
		buttonPanel.setBorder(new EmptyBorder(5,5,5,5));
		closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The Close button hides the owner dialog through toggle(false). It does not
				// dispose of the dialog.
				owner.toggle(false);
			}			
		});
		buttonPanel.add(closeButton);
		contentPane.add(WindowUtils.wrapRight(buttonPanel),BorderLayout.SOUTH);
	}

	/**
	 * Removes panels at the bottom of the panel.
	 */
	public void removeSouthPanel() {
		buttonPanel.remove(closeButton);	
		// The button box was added to the owner's content pane, not to this panel, so removing it
		// from this panel leaves it in the dialog.
		remove(buttonPanel);
	}

}
