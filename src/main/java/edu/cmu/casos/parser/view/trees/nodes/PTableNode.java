/*
 * Tree node for one table. It records column names taken from the configuration, turns them into a
 * field array through a comma-joined string, and shows them in a one-row drag-and-drop table
 * inside the shared tablesets edit panel. loadTreeData fills columns and calls addFieldsStr;
 * getEditPanel then reads fieldArr, the node's Table and its parent Tableset.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.configuration.Table;
import edu.cmu.casos.parser.configuration.Tableset;
import edu.cmu.casos.parser.view.DndTableTable;
import edu.cmu.casos.parser.view.PMainFrame;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class PTableNode extends ParserNode {
	/**
	 * Field names shown by getEditPanel; empty until addFieldsStr runs, which gives a table with
	 * no columns.
	 */
	String fieldArr[] = new String[]{};
	/**
	 * Column ids in the order addColumn receives them.
	 */
	List<String> columns = new ArrayList<String>();
	Table partnerTableNode = null;
	Tableset parentTablesetNode = null;
	
	public PTableNode(String id) {
		super(id, "PTable.gif");
		
		this.setVal("PTableNode.id", id);
		rightClickMenu = new JPopupMenu("TableNode");
		
		JMenuItem menuItem;
		rightClickMenu.add(menuItem=new JMenuItem("Delete This"));
		menuItem.addActionListener(deleteThisListener);
		
		rightClickMenu.add(manageFieldsMenu);
	}
	
	public void setPartnerTableNode(Table t) {
		partnerTableNode = t;
	}
	
	public Table getPartnerTableNode() {
		return partnerTableNode;
	}
	
	public void setParentTablesetNode(Tableset t) {
		parentTablesetNode = t;
	}
	
	public Tableset getParentTablesetNode() {
		return parentTablesetNode;
	}	

	@Override
	public void getEditPanel(JPanel ePanel) {
		System.out.println("aaaaaaaaaaaaaaaaaa"+editPanel);
		editPanel.removeAll();
		editPanel.setLayout(new BoxLayout(editPanel, BoxLayout.PAGE_AXIS));
		editPanel.setBackground(Color.gray);
		editPanel.setBorder(BorderFactory.createLineBorder(Color.yellow));

		System.out.println("bbbbbbbbbbbbbbbbbbbbbb");
		// Needs both the partner Table and the parent Tableset set; the prefix is
		// tablesetId.tableId., e.g. ts1.people. for table people in tableset ts1.
		DndTableTable dndTable = new DndTableTable(this.getParentTablesetNode().getId() + "." + this.getPartnerTableNode().getId() + ".");
	    JScrollPane scrollPane = new JScrollPane(dndTable);
	

		dndTable.setFillsViewportHeight(true);
		
		System.out.println("AAAAAAAAAAAA");
		
		System.out.println("BBBBBBB"+fieldArr.length);
		
		// One row holding the field names, one column per field.
		String row[][] = new String[][]{new String[fieldArr.length]};
		for (int i=0;i<fieldArr.length;i++) {
			
			TableColumn tc = dndTable.addColumnHeader(fieldArr[i]);
			tc.setPreferredWidth(50);
			row[0][i] = fieldArr[i];
		}
		
		// The model takes the same single row and uses fieldArr as its column names, so n fields
		// give 1 row by n columns.
		DefaultTableModel model = new DefaultTableModel(row, fieldArr);
		dndTable.setModel(model);
		
		editPanel.add(scrollPane);
		// editPanel is reused between calls, so it is removed and re-added under the card name
		// PTableNode before being shown; ePanel must use CardLayout or the cast fails.
		ePanel.remove(editPanel);
		ePanel.setPreferredSize(new Dimension(380, 200));
		ePanel.add("PTableNode", editPanel);
		((CardLayout) ePanel.getLayout()).show(ePanel, "PTableNode");
	}
	
	public void getEditPanelXXXX(JPanel ePanel) {
		editPanel.removeAll();
		editPanel.setLayout(new BoxLayout(editPanel, BoxLayout.PAGE_AXIS));
		editPanel.setBackground(Color.gray);
		editPanel.setBorder(BorderFactory.createLineBorder(Color.yellow));

		for (int i=0;i<fieldArr.length;i++) {}
		ePanel.remove(editPanel);
		ePanel.setPreferredSize(new Dimension(380, 200));
		ePanel.add("PTableNode", editPanel);
		((CardLayout) ePanel.getLayout()).show(ePanel, "PTableNode");

	}


	@Override
	public Color getTreeFontDisplayColor() {
		// Assumes the partner AnyNode is a Table; active tables show in green, others use the
		// inherited color.
		if (((Table)partnerAnyNode).isActive()) {
			return Color.green;
		} else {
			return super.getTreeFontDisplayColor();
		}
	}

	public void addFieldsStr(String s) {
		// Splitting on commas means an id containing a comma becomes two fields, and an empty
		// string yields one empty field.
		fieldArr = s.split(",");		
	}

	public void addColumn(String s) {
		columns.add(s);		
	}	
	
	/**
	 * Joins with commas and no trailing separator, e.g. a,b,c; no columns give an empty string.
	 */
	public String getColumnsComaList() {
		String str = "";
		for (int p=0;p<columns.size();p++) {
			String s = columns.get(p);
			if (p > 0) str += ","; 
			str += s;
		}
		return str;
	}	
	
	@Override
	public JPanel getHostEditPanel() {
		return PMainFrame.tablesetsPanel;
	}
}
