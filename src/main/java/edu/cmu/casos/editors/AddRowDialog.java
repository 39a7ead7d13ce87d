/*
 * Shows a modal dialog with one labelled text field per column name and collects what the user
 * types as a new row. The constructor builds the form, sizes and centers the dialog, and then
 * blocks on setVisible(true) until the dialog is disposed. Done copies each field's text into
 * rowData in column order. Cancel or closing the window leaves rowData null. Callers read
 * getRowValues() once the constructor has returned.
 */
package edu.cmu.casos.editors;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class AddRowDialog extends JDialog implements ActionListener{

	/**
	 * Stays null until Done is pressed, so null tells the caller the row was cancelled or the
	 * window was closed.
	 */
	private String[] rowData = null;
	/**
	 * Fields are kept in colNames order, so index i of the result is the value for column i.
	 */
	private ArrayList<JTextField> fields;
	
	public AddRowDialog(JFrame parent, String[] colNames){

		super(parent, "Add New Row", true);

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing from the window frame counts as Cancel, and rowData is reset in case it
				// was set before.
				rowData = null;
				dispose();
			}
		});
		
		JButton done = null;
		JButton cancel = null;
		fields = new ArrayList<JTextField>();
		ArrayList<JLabel> labels = new ArrayList<JLabel>();			

		// Done button
		done = new JButton("Done");
		done.setActionCommand("Done");
		done.addActionListener(this);

		// Cancel button
		cancel = new JButton("Cancel");
		cancel.setActionCommand("Cancel");
		cancel.addActionListener(this);

		// Create text fields for each column in the table
		for (int i = 0; i < colNames.length; i++) {
			JTextField field = new JTextField();
			// Each field is named by its column index, for example JTextField_0 for the first
			// column.
			field.setName("JTextField" + "_" + i);
			fields.add(field);
			labels.add(new JLabel(colNames[i] + ":"));
		}

		// Create a panel for the text labels and fields
		JPanel panel = new JPanel();
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout); 
		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps(true);

		// Create a horizontal arrangement of labels and text fields
		ParallelGroup hGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
		for (int i = 0; i < colNames.length; i++) {
			SequentialGroup tmpGroup = layout.createSequentialGroup();
			tmpGroup.addComponent(labels.get(i));
			// Min, preferred and max are all 220, so every field keeps that width.
			tmpGroup.addComponent(fields.get(i), 220, 220, 220);
			hGroup.addGroup(GroupLayout.Alignment.CENTER, tmpGroup);
		}

		// Create a vertical arrangement of text labels and text fields
		SequentialGroup vGroup = layout.createSequentialGroup();
		for(int i = 0; i < colNames.length; i++){
			ParallelGroup tmpGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
			tmpGroup.addComponent(labels.get(i));
			tmpGroup.addComponent(fields.get(i));
			vGroup.addGroup(tmpGroup);
		}
		
		Component[] labelArray = new Component[labels.size()];
		Component[] textArray = new Component[fields.size()];
		labelArray = labels.toArray(labelArray);
		textArray = fields.toArray(textArray);

		// Linking sizes gives all labels one width and all fields one width, so the rows line up.
		layout.linkSize(labelArray);
		layout.linkSize(textArray);

		layout.setHorizontalGroup(hGroup);
		layout.setVerticalGroup(vGroup);
		
		JScrollPane jsp = new JScrollPane(panel);
		TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
				"Row Values", TitledBorder.CENTER, TitledBorder.TOP);
		jsp.setBorder(border);

		// Create the GUI
		GroupLayout layout_frame = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(layout_frame);
		layout_frame.setAutoCreateContainerGaps(true);
		layout_frame.setAutoCreateGaps(true);

		ParallelGroup horizontalGroup = layout_frame.createParallelGroup();
		horizontalGroup.addComponent(jsp);
		horizontalGroup.addGroup(GroupLayout.Alignment.CENTER, layout_frame.createSequentialGroup().addComponent(done).addComponent(cancel));

		SequentialGroup verticalGroup = layout_frame.createSequentialGroup();
		verticalGroup.addComponent(jsp);
		verticalGroup.addGroup(layout_frame.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(done).addComponent(cancel));

		layout_frame.linkSize(new Component[] {done, cancel});

		layout_frame.setHorizontalGroup(horizontalGroup);
		layout_frame.setVerticalGroup(verticalGroup);

		
		this.pack();
		// This runs after pack, so the fixed 350 by 350 size wins; with many columns the scroll
		// pane takes the overflow.
		this.setSize(350, 350);
		this.setResizable(false);
		
		int parentCenterX = parent.getX() + parent.getWidth()/2;
		int parentCenterY = parent.getY() + parent.getHeight()/2;
		// 175 is half of 350, which centers the dialog on the parent; a parent at x=100 and width
		// 800 gives center 500 and childX 325.
		int childX = parentCenterX - 175;
		int childY = parentCenterY - 175;
		this.setLocation(childX, childY);
		// Because the dialog is modal, this call returns only after Done, Cancel or a window close
		// disposes it.
		this.setVisible(true);
	}

	/**
	 * Handles button press events
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Cancel")) {
			rowData = null;
			dispose();
		}

		else if (e.getActionCommand().equals("Done")) {
			// With no columns this yields an empty array rather than null; an untouched field
			// gives an empty string.
			rowData = new String[fields.size()];
			for (int i = 0; i < rowData.length; i++){
				rowData[i] = fields.get(i).getText();
			}
			dispose();
		}
	}
	
	public String[] getRowValues(){
		return rowData;
	}
}
