package edu.cmu.casos.OraUI.importcsvtable.view;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.ColumnListModel;
import edu.cmu.casos.Utils.TableUtils;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * Controls for nodeset creation.
 * 
 */
public abstract class CreatePanel<Type> extends JPanel {
 /**
  * Placeholder shown first in every column combo box; validate treats a nodeset type equal to it,
  * ignoring case, as unset.
  */
 public final static String SELECT_ITEM = "<Select...>";
 /** List of nodesets. */
 protected List<Type> objects;
 /** Table of nodeset components. */
 protected JTable table;
 /** Button for creating a new nodeset. */
 protected JButton newButton;
 /** Button for clearing all nodesets. */
 protected JButton clearButton;
 /** Model of columns from file. */
 protected ColumnListModel columnListModel;

 /**
  * Construct the panel.
  * 
  * @param columnListModel
  *          model of columns from file
  */
 public CreatePanel(ColumnListModel columnListModel) {
  this.columnListModel = columnListModel;
  // createControls runs before layoutControls because layout places the table and buttons built
  // here. Both run inside the constructor, so subclass overrides of createTableModel see subclass
  // fields still unset.
  createControls();
  layoutControls();
 }

 /**
  * Create controls.
  */
 protected void createControls() {
	 // objects must exist before the table model is built, since the model reads its size.
	 objects = new ArrayList<Type>();
	 table = new JTable(createTableModel());
	 // Commits a pending cell edit when focus leaves, so values typed before pressing a button are
	 // stored.
	 table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

	 table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // With row selection off, the delete button finds its row through the editing row.
    table.setRowSelectionAllowed(false);
    table.setColumnSelectionAllowed(false);

  newButton = new JButton("New");
  newButton.addActionListener(new ActionListener(){
   @Override
   public void actionPerformed(ActionEvent ev) {
	    addObject(createObject());
	    table.revalidate();
	    table.repaint();
   }
  });

  clearButton = new JButton("Clear");
  clearButton.addActionListener(new ActionListener(){
   @Override
   public void actionPerformed(ActionEvent ev) {
    clear();
   }
  });
 }


 
 /**
  * Only drops the rows; column editors set by populate are kept.
  */
 public void clear() {
  objects.clear();
  table.revalidate();
  table.repaint();
 }
 
 /**
  * Layout controls.
  */
 protected void layoutControls() {
  table.setRowHeight(24);
  setLayout(new BorderLayout());
  JScrollPane scrollPane = new JScrollPane(table);
  table.setFillsViewportHeight(true);
  WindowUtils.setOpaqueRecursive(scrollPane, false);
  
  add(WindowUtils.alignLeft(scrollPane), BorderLayout.CENTER);
  
  // Add buttons.
  Box buttonBox = Box.createHorizontalBox();
  populateButtonBox(buttonBox);
  
  add(WindowUtils.wrapLeft(buttonBox), BorderLayout.SOUTH);
 }
 
 /**
  * Populate button box.
  * 
  * @param buttonBox buttons
  */
 protected void populateButtonBox(Box buttonBox) {
  buttonBox.add(newButton);
  buttonBox.add(clearButton);
 }

 /**
  * Create table model for nodesets.
  * 
  * @return table model
  */
 public abstract TableModel createTableModel();
 
 
 /**
  * Create a nodeset object.
  * 
  * @return a new nodeset object
  */
 public abstract Type createObject();


 /**
  * Out-of-range rows, including -1 when nothing is editing, are ignored.
  */
 public void removeObject(int row) {
  if ((row >= 0) && (row < objects.size())) {
   objects.remove(row);
   table.revalidate();
   table.repaint();
  }
 }

 /**
  * Implement the interface to populate the table.
  * 
  * @param inputCols the input columns
  */
 public abstract void populate(List<Column> inputCols);

 /**
  * Get nodesets.
  * 
  * @return nodesets
  */
 public List<Type> getObjects() {
  // Returns the live list, not a copy; changes made by callers show up in the table.
  return objects;
 }

 /**
  * Add the given nodeset to the list.
  * 
  * @param o nodeset object
  */
 public void addObject(Type o) {
	 // A row is added only if the current columns pass validation; otherwise the error dialog is
	 // shown and nothing is added.
	 if (update()) {
		 objects.add(o);
	 }  
 }

 /**
  * Update list of nodesets.
  */
 public boolean update() {
	 // Validation must come before populate so editors are never built from an incomplete column
	 // setup.
	 try {
	  List<Column> inputCols = columnListModel.getColumnList();
	  validate(inputCols);
	  populate(inputCols);
	  return true;
	 } catch (Exception e) {
	  JOptionPane.showMessageDialog(this, e.getMessage(), "Incomplete Nodeset Information", JOptionPane.ERROR_MESSAGE);
	  // Any exception, including one thrown by populate, is shown to the user and makes update
	  // return false.
	  e.printStackTrace();
	 }
	 return false;
 }
 
 /**
  * Validate the current configuration.
  * 
  * @param inputCols list of columns with column header information.
  *  
  * @throws Exception validation exception
  */
 protected void validate(List<Column> inputCols) throws Exception {
   int nodesetCount = 0;
   for (Column col: inputCols) {
    if (col.isNode()) {
     nodesetCount++;
     if ((col.getNodesetName() == null) || (col.getNodesetName().isEmpty())) {
      throw new Exception("Please specify a nodeset name for the column: " + col.getHeader().getName());
     }
     if ((col.getNodesetType() == null) || (col.getNodesetType().equalsIgnoreCase(SELECT_ITEM))) {
      throw new Exception("Please specify a nodeset class for the column: " + col.getHeader().getName());
     }
    }
   }
   // Checked after the loop so a missing name or class on a node column is reported first.
   if (nodesetCount == 0) {
    throw new Exception("Please specify at least one Node column.");
   }
 }
 

 /**
  * Create a list of nodeset columns from the input list.
  * 
  * @param inputCols the input column list
  */
 protected List<Column> getNodesetColumns(List<Column> inputCols) {
     List<Column> nodesetCols = new ArrayList<Column>();
     for (Column col : inputCols) {
         if (col.isNode()) {
             nodesetCols.add(col);
         }
     }
     return nodesetCols;
 }
 
 
 /**
  * Create a list of values columns for the attributes.
  */
 protected List<Column> getValuesColumns(List<Column> columns) {
	 // Every column may supply values; subclasses can narrow this.
	 return columns;
 }
 
 
 /**
  * Create a list of weight value columns.
  */
 protected List<Column> getWeightColumns(List<Column> columns) {
	 return columns;
 }

 
 /**
  * Create column combobox.
  */
 protected JComboBox createColumnComboBox(List<Column> cols) {
  JComboBox cb = new JComboBox();
  // The placeholder takes index 0, so column names start at index 1.
  cb.addItem(SELECT_ITEM);
  for (Column col : cols) {
   cb.addItem(col.getHeader().getName());
  }
  return cb;
 }
 
 /**
  * Table column combo box renderer.
  */
 public static class ColumnComboboxRenderer extends TableUtils.ColumnComboboxRenderer {
   /**
    * Construct the nodeset type renderer.
    */
   public ColumnComboboxRenderer(List<Column> cols) {
	// Items are added in the same order as createColumnComboBox so renderer and editor show
	// matching entries.
	addItem(SELECT_ITEM);
	for (Column col : cols) {
	 addItem(col.getHeader().getName());
    }
   }
   public ColumnComboboxRenderer(Object[] objs) {
		super(objs);		 
	}
 }




}
