/*
 * Builds the wizard page: a label over a scrolling list with one checkable entry per nodeset,
 * taken from the manager. Each click on a row flips that entry's check and then calls the
 * manager's run method. The manager reads the checked nodesets back through getSelectedNodesets.
 */
package edu.cmu.casos.visualizer.drilldownwizard;

import edu.cmu.casos.Utils.trace;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class OldDrillDownPage extends JComponent {

	private OldDrillDownManager manager;

	private JList nodesetJList;


	public OldDrillDownPage(OldDrillDownManager dm) {
		// The manager must be assigned before setup, because setup asks it for the nodesets that
		// fill the list.
		manager = dm;
		setup();
	}


	private void setup() {
		Box box = new Box(BoxLayout.PAGE_AXIS);
		JLabel label = new JLabel("Select one or more entity classes below: ");
		label.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		Object []objarray;

		objarray = manager.getAllNodesets().toArray();



		nodesetJList = new JList(CheckListExample2.createData(objarray));
		nodesetJList.setOpaque(false);
		nodesetJList.setCellRenderer(new CheckListExample2.CheckListRenderer());
		// Single selection only limits the highlighted row; the checked state lives in each item,
		// so several nodesets can be checked at once.
		nodesetJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		nodesetJList.addMouseListener(new MouseAdapter() {
			@Override
            public void mouseClicked(MouseEvent e) {
				listBoxClicked(nodesetJList, e);
			}
		});

		JScrollPane scrollPane = new JScrollPane(nodesetJList);
		scrollPane.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		nodesetJList.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		box.add(label);
		box.add(Box.createVerticalStrut(5));
		box.add(scrollPane);


		setLayout(new BorderLayout());
		add(box, BorderLayout.CENTER);

	}


	/**
	 * Listener method that is invoked whenever the user clicks on the node list.
	 * Toggles the clicked item and reruns the drill down.
	 *
	 * @param list Reference to list.
	 * @param e Mouse event.
	 */
	private void listBoxClicked(JList list, MouseEvent e) {
		// locationToIndex picks the closest cell, so a click below the last row still toggles the
		// last item.
		int index = list.locationToIndex(e.getPoint());

		CheckListExample2.CheckableItem item =
			(CheckListExample2.CheckableItem)list.getModel().getElementAt(index);

		// selection deselection
		item.setSelected(!item.isSelected());

		// Only the clicked cell is redrawn, so the renderer shows its new check state.
		list.repaint(list.getCellBounds(index, index));
		this.repaint();
		trace.out("repaint");

		// Notify the manager of the change.
		manager.run();
	}




	/**
	 * Returns the user objects of the checked items in list order, or an empty list when none are
	 * checked.
	 */
	public List getSelectedNodesets() {

		ListModel model = nodesetJList.getModel();
		int count = model.getSize();
		List objectList = new ArrayList(); //record each selected node set.
		for (int i = 0; i < count; i++) {
			CheckListExample2.CheckableItem item = (CheckListExample2.CheckableItem)model.getElementAt(i);
			if (item.isSelected()) {
				objectList.add(item.getUserObject());

			}
		}
		return objectList;
	}

}
