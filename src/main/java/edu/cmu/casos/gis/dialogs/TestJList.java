/*
 * Shows a panel that pairs a checkbox with a label whose background turns light gray or white on
 * each click, and a main that shows four such rows in a dialog.
 */
package edu.cmu.casos.gis.dialogs;

import edu.cmu.casos.gui.dialogs.CasosDialog;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class TestJList extends JPanel implements MouseListener {

	/**
	 * Flipped only by clicks on the label; the checkbox keeps its own separate state.
	 */
	boolean isSelected;
	JCheckBox checkBox = new JCheckBox("Check");
	JLabel label;

	public TestJList(String s) {
		label = new JLabel(s);
		// The label must be opaque for its background color to paint.
		label.setOpaque(true);
		label.addMouseListener(this);
		isSelected = false;
		this.add(checkBox);
		this.add(label);
	}

	public void mouseClicked(MouseEvent e) {

		// Prints the state from before this click, then flips it.
		System.out.println("selected? " + isSelected);
		isSelected = !isSelected;

		if (isSelected) {
			label.setBackground(Color.lightGray);
			label.setForeground(Color.black);
		} else {
			label.setBackground(Color.white);
			label.setForeground(Color.black);
		}
	}

	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {
	}

	public void mousePressed(MouseEvent arg0) {
	}

	public void mouseReleased(MouseEvent arg0) {
	}

	public static void main(String[] args) {

		// An anonymous CasosDialog built with null arguments, sized 400 by 500 by its
		// setDefaultBounds override.
		CasosDialog f = new CasosDialog(null, null) {

			@Override
			protected void setDefaultBounds() {
				this.setBounds(0, 0, 400, 500);
			}

		};
		f.setTitle("Network Resolution Dialog");

		JPanel content = new JPanel();
		JPanel checkBoxList = new JPanel();
		JPanel panel = new JPanel();

		Vector<String> listItems = new Vector<String>();

		listItems.add("Number 1");
		listItems.add("Number 2");
		listItems.add("Number 3");
		listItems.add("Number 4");

		JList jlist = new JList(listItems);
		// Four rows in one column, one for each TestJList.
		checkBoxList.setLayout(new GridLayout(4, 1));

		checkBoxList.add(new TestJList("Number 1"));
		checkBoxList.add(new TestJList("Number 2"));
		checkBoxList.add(new TestJList("Number 3"));
		checkBoxList.add(new TestJList("Number 4"));

		panel.add(jlist);
		content.add(checkBoxList);
		f.add(content);
		f.pack();
		// Replaces the size that pack just computed.
		f.setSize(300, 400);
		f.setVisible(true);
	}

}
