/*
 * Wraps a node selector table in a panel. initialize loads a nodeset with every item preselected,
 * getSelectedColAttributeNodes returns the chosen items as strings, and isAllSelected reports
 * whether nothing was unchecked. A main method shows the panel inside a dialog for trying it by
 * hand.
 */
package edu.cmu.casos.scm;

import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorComponent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Lets the user select the column attribute nodes of a nodeset.
 *
 */
public class SCMAttributeNetworkColumnSelector extends JPanel {
	
	private final NodeSelectorComponent table = new NodeSelectorComponent();
	
	public SCMAttributeNetworkColumnSelector() {
		super(new BorderLayout());
		add(table, BorderLayout.CENTER);
	}
	
	public void initialize(final Nodeset nodeset) {
		table.setNodeset(nodeset);
		 // Every item starts selected, so a caller that keeps the defaults gets the whole nodeset.
		 table.getKeySetModel().setAllItemsSelected(true);
		table.initialize();
	}
	
	public List<String> getSelectedColAttributeNodes () {
		return table.getSelectedItems();
	}
	
	public boolean isAllSelected () {
		// Compares the model's item count with its selected count. A nodeset with no nodes gives 0
		// == 0 and counts as all selected.
		return (table.getKeySetModel().getSize() == table.getKeySetModel().getSelectedCount());
	}

	public static void main(String[] args) throws Exception {
		final OkayCancelDialog dialog = new OkayCancelDialog(null, true);
		dialog.setBounds(0, 0, 400, 600);
		
		final SCMAttributeNetworkColumnSelector table = new SCMAttributeNetworkColumnSelector();
		final MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix("d:/embassy/data/embassy.xml");
		// The demo lists the target nodeset of the loaded network's communication graph.
		final Nodeset nodeset = metaMatrix.getGraph("communication").getTargetNodeset();
		table.initialize(nodeset);
		
		JButton button = new JButton("Run");
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Builds an HTML string so that the message dialog shows one selected item per
				// line through br tags.
				String out = "<html>";
				List<String> rowAttributes = table.getSelectedColAttributeNodes();
				out += "Column attributes:";
				for (Object columnAttribute: rowAttributes) {
					out += "<br>" + columnAttribute;
				}
				JOptionPane.showMessageDialog(null, out);
			}
			
		});
		
		dialog.setCenterComponent(table);
		dialog.setSouthComponent(button);
		
		dialog.setVisible(true);
	}
}
