/*
 * Collects a user-built list of column header names in a modal dialog and hands it back through
 * getCustomizedHeaders. The text field and the Add button both fire the Add command, which appends
 * the trimmed entry to the list; Remove drops the selected entry; Done copies the list into
 * columnHeaders and closes. Because the constructor ends by showing the modal dialog, it returns
 * only after the dialog is disposed, so a caller reads the result right after construction: an
 * array of at least one header after Done, or null after Cancel or closing the window.
 */
package edu.cmu.casos.editors;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class ColumnHeaderDialog extends JDialog implements ActionListener {
	/**
	 * Stays null until Done succeeds; Cancel and window closing reset it to null so callers can
	 * tell an aborted dialog apart.
	 */
	private String[] columnHeaders;
	private JTextField columnHeaderField;
	private JList colHeaders;
	
	public ColumnHeaderDialog(JFrame parent) {
		super(parent, "Customize Column Headers", true);
		// Closing the window is treated exactly like Cancel, so no partial list is returned.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				columnHeaders = null;
				dispose();
			}
		});
		
		columnHeaders = null;
		columnHeaderField = new JTextField();
		// Giving the field the same command as the Add button lets pressing Enter add the typed
		// header.
		columnHeaderField.setActionCommand("Add");
		columnHeaderField.addActionListener(this);
		JButton add = new JButton("Add");
		add.setActionCommand("Add");
		add.addActionListener(this);
		colHeaders = new JList();
		JScrollPane colHeadersScroll = new JScrollPane(colHeaders);
		JButton remove = new JButton("Remove Selected Header");
		remove.setActionCommand("Remove");
		remove.addActionListener(this);
		JButton done = new JButton("Done");
		done.setActionCommand("Done");
		done.addActionListener(this);
		JButton cancel = new JButton("Cancel");
		cancel.setActionCommand("Cancel");
		cancel.addActionListener(this);
		
		JPanel col = new JPanel();
		col.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Customize Column Header", TitledBorder.CENTER, TitledBorder.TOP));
		GroupLayout colLayout = new GroupLayout(col);
		colLayout.setAutoCreateContainerGaps(true);
		colLayout.setAutoCreateGaps(true);
		col.setLayout(colLayout);
		GroupLayout.ParallelGroup colHorizontal = colLayout.createParallelGroup();
		colHorizontal.addComponent(columnHeaderField, GroupLayout.Alignment.LEADING);
		colHorizontal.addComponent(add, GroupLayout.Alignment.TRAILING);
		GroupLayout.SequentialGroup colVertical = colLayout.createSequentialGroup();
		colVertical.addComponent(columnHeaderField);
		colVertical.addComponent(add);
		colLayout.setHorizontalGroup(colHorizontal);
		colLayout.setVerticalGroup(colVertical);
		
		JPanel headers = new JPanel();
		headers.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Column Header List", TitledBorder.CENTER, TitledBorder.TOP));
		GroupLayout headerLayout = new GroupLayout(headers);
		headerLayout.setAutoCreateContainerGaps(true);
		headerLayout.setAutoCreateGaps(true);
		headers.setLayout(headerLayout);
		GroupLayout.ParallelGroup headerHorizontal = headerLayout.createParallelGroup(GroupLayout.Alignment.CENTER);
		headerHorizontal.addComponent(colHeadersScroll);
		headerHorizontal.addComponent(remove);
		GroupLayout.SequentialGroup headerVertical = headerLayout.createSequentialGroup();
		headerVertical.addComponent(colHeadersScroll);
		headerVertical.addComponent(remove);
		headerLayout.setHorizontalGroup(headerHorizontal);
		headerLayout.setVerticalGroup(headerVertical);
		
		Container contentPane = getContentPane();
		GroupLayout poperties = new GroupLayout(contentPane);
		poperties.setAutoCreateContainerGaps(true);
		poperties.setAutoCreateGaps(true);
		contentPane.setLayout(poperties);
		GroupLayout.ParallelGroup propertiesHorizontal = poperties.createParallelGroup(GroupLayout.Alignment.CENTER);
		propertiesHorizontal.addComponent(col);
		propertiesHorizontal.addComponent(headers);
		propertiesHorizontal.addGroup(GroupLayout.Alignment.CENTER, poperties.createSequentialGroup().addComponent(done).addComponent(cancel));
		GroupLayout.SequentialGroup propertiesVertical = poperties.createSequentialGroup();
		propertiesVertical.addComponent(col);
		propertiesVertical.addComponent(headers);
		propertiesVertical.addGroup(poperties.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(done).addComponent(cancel));
		// Keeps Done and Cancel the same size.
		poperties.linkSize(done, cancel);
		poperties.setHorizontalGroup(propertiesHorizontal);
		poperties.setVerticalGroup(propertiesVertical);
		
		pack();
		// The fixed size set after pack overrides the packed size, and the centering math below
		// depends on these same 250 by 350 values.
		setSize(250, 350);
		setResizable(false);		
		int x = parent.getX()+parent.getWidth()/2;
		int y = parent.getY()+parent.getHeight()/2;
		// Centers the dialog over the parent: a parent at x 100 with width 800 has its middle at
		// 500, so the dialog's left edge goes to 500 - 125 = 375.
		x = x - (250 / 2);
		y = y - (350 / 2);
		setLocation(x,y);
		// On a modal dialog this call blocks until dispose, which is why all setup must come
		// before it.
		setVisible(true);
	}//end of ColumnHeaderDialog()
	
	public void actionPerformed(ActionEvent ae) {
		if(ae.getActionCommand().equals("Cancel")) {
			columnHeaders = null;
			dispose();
		} else if(ae.getActionCommand().equals("Add")) {
			String temp = columnHeaderField.getText().trim();
			// Whitespace-only input trims to empty and is refused; focus and selection return to
			// the field so the user can retype.
			if(temp.isEmpty()) {
				JOptionPane.showMessageDialog(this, "Please enter a customized column header.", "NOTICE", JOptionPane.INFORMATION_MESSAGE);
				columnHeaderField.requestFocus();
				columnHeaderField.selectAll();
				return;
			}
			// The list's data lives in a model that setListData replaces, so the current entries
			// are copied into a new Vector with the new one appended; duplicate headers are
			// accepted.
			ListModel lm = colHeaders.getModel();
			Vector<String>modified = new Vector<String>();
			for(int i=0; i<lm.getSize(); i++) {
				modified.add(lm.getElementAt(i).toString());
			}
			modified.add(temp);
			colHeaders.setListData(modified);
			columnHeaderField.setText("");
		} else if(ae.getActionCommand().equals("Remove")) {
			int index = colHeaders.getSelectedIndex();
			// An index of -1 means nothing is selected.
			if(index == -1) {
				JOptionPane.showMessageDialog(this, "Please select a column header to remove.", "NOTICE", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Rebuilds the list without the selected position; only that one entry is dropped even
			// if the same text appears elsewhere.
			Vector<String>reduced = new Vector<String>();
			for(int i=0; i<colHeaders.getModel().getSize(); i++) {
				if(i != index) {
					reduced.add(colHeaders.getModel().getElementAt(i).toString());
				}
			}
			colHeaders.setListData(reduced);
		} else if(ae.getActionCommand().equals("Done")) {
			Vector<String>temp = new Vector<String>();
			for(int i=0; i<colHeaders.getModel().getSize(); i++) temp.add(colHeaders.getModel().getElementAt(i).toString());
			// An empty list keeps the dialog open, so a non-null result always holds at least one
			// header.
			if(temp.size() == 0) {
				JOptionPane.showMessageDialog(this, "You must have at least one column header to proceed.", "NOTICE", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			columnHeaders = new String[temp.size()];
			// toArray fills the pre-sized array and returns it.
			columnHeaders = temp.toArray(columnHeaders);
			dispose();
		}
	}//end of actionPerformed()
	
	public String[] getCustomizedHeaders() {
		return this.columnHeaders;
	}//end of getCustomizedHeaders()
	
}//end of ColumnHeaderDialog
