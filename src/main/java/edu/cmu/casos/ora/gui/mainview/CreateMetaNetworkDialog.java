/*
 * A dialog for building an empty meta-network: the user names it, fills a nodeset table, and
 * defines networks that link those nodesets. Panel holds all controls. Its CreateNodesetTablePanel
 * serves two roles: it supplies the node columns that createMetaMatrix turns into nodesets, and it
 * is the ColumnListModel from which CreateGraphPanel fills its source and target combo boxes.
 * Pressing Create runs Panel.validateUserSelections, which checks nodesets, then networks, then
 * the name. createMetaMatrix adds every nodeset before any graph, because each graph looks up its
 * endpoints by id in the new matrix.
 */
package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.AsciiLowercase;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.model.ColumnListModel;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.AbstractCreateGraphPanel;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.AbstractCreatePanel;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.CreateNodesetPanel;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class CreateMetaNetworkDialog extends OkayCancelCasosDialog {

  private static final String INSTRUCTIONS = "<html>Use this dialog to create a new meta-network. It can be blank, " +
          "or select the nodesets and networks to create. The new meta-network will be added to the manager.";

  //===================================================================================================================
  // IVARs
  private Panel panel;

  //===================================================================================================================
  // CTOR

  /**
   * Constructs the dialog.
   * @param parent  Parent frame.
   * @param preferencesModel    Global preferences.
   */
  public CreateMetaNetworkDialog(JFrame parent, PreferencesModel preferencesModel) {
    super(parent, true, preferencesModel);

    // dialog window prefs
    setTitle("Create New Meta-Network");

    // create/layout dialog controls
    createControls();
    // Must follow createControls, because layoutControls places the panel that createControls
    // assigns; reversing them would add a null component.
    layoutControls();
  }

  public Panel getControlPanel() {
    return panel;
  }

  //===================================================================================================================
  // METHODS

  // create dialog controls
  private void createControls() {

    // create dialog controls
    panel = new Panel(this);

    // "okay" button execution
    setOkayButtonText("Create");
    // The listener returns Panel's combined check, which shows its own error box before returning
    // false.
    setValidateListener(new OkayCancelCasosDialog.ValidateListener() {
      @Override
      public boolean validate() {
        return panel.validateUserSelections();
      }
    });
  }

  // layout dialog controls
  private void layoutControls() {

// instructions
    WindowUtils.VerticalBoxPanel instructions = new WindowUtils.VerticalBoxPanel();
    instructions.alignLeft(INSTRUCTIONS);
    instructions.strut(20);


    // set layout of the dialog
    setNorthComponent(instructions);
    setCenterComponent(panel);
  }


  //===================================================================================================================
  // OVERRIDES

  @Override
  protected void setDefaultBounds() {
    // A fixed 450 by 600 size anchored at the screen origin.
    setBounds(0, 0, 450, 600);
  }

  @Override
  public void setVisible(boolean isVisible) {

    super.setVisible(isVisible);
    // The focus request runs after the superclass call and on both show and hide, so on showing,
    // the name field gets focus once the window is visible.
    panel.idField.requestFocusInWindow();
  }

  //===================================================================================================================
  // HELPERCLASSES
  public static class Panel extends JPanel {

    /**
     * Owner for the error message boxes shown by createMetaMatrix and validateUserSelections.
     */
    private final Component parent;
    private JTextField idField;

    private CreateNodesetTablePanel createNodesetPanel;
    private CreateGraphPanel createGraphPanel;

    private JCheckBox launchVisualizerCheckbox;

    //=================================================================================================================
    // CTORS
    public Panel(Component parent) {
      this.parent = parent;

      createControls();
      layoutControls();
    }

    //=================================================================================================================
    // GETTERS

    public String getId() {
      return idField.getText();
    }

    public List<TableImportScript.Column> getNodesetList() {
      return createNodesetPanel.getColumnList();
    }

    public List<GraphInfo> getGraphList() {
      return createGraphPanel.getObjects();
    }

    public boolean isVisualize() {
      return launchVisualizerCheckbox.isSelected();
    }


    //=================================================================================================================
    // METHODS

    public MetaMatrix createMetaMatrix() {

      // The matrix takes the raw text of the name field; only validateUserSelections rejects an
      // empty name.
      MetaMatrix metamatrix = new MetaMatrix(getId());

      // create nodesets
      for (TableImportScript.Column column : getNodesetList()) {
        // The cast holds because getColumnList builds nothing but NodeColumn entries.
        TableImportScript.NodeColumn nodesetInfo = (TableImportScript.NodeColumn)column;

        try {
          // Any exception here is reported as a repeated nodeset ID, and the method returns null,
          // discarding the partly built matrix.
          metamatrix.createNodeset(nodesetInfo.nodesetId, nodesetInfo.nodesetType, nodesetInfo.nodesetSize);
        } catch (Exception exception) {
          JOptionPane.showMessageDialog(parent, "The following nodeset was specified twice: " + nodesetInfo.nodesetId,
                  "Create Error", JOptionPane.ERROR_MESSAGE);
          return null;
        }
      }

      // create graphs
      for (GraphInfo graphInfo : getGraphList()) {

        try {
          // Endpoints are resolved by id against the matrix just filled, so each graph must name
          // ids present in the nodeset table.
          metamatrix.createGraph(graphInfo.id, metamatrix.getNodeset(graphInfo.sourceNodeset.id),
                  metamatrix.getNodeset(graphInfo.targetNodeset.id));
        } catch (Exception exception) {
          JOptionPane.showMessageDialog(parent, "The following network could not be created: " + graphInfo.id,
                          "Create Error", JOptionPane.ERROR_MESSAGE);

          return null;
        }
      }

      return metamatrix;
    }

    public boolean validateUserSelections() {

      // Checks run in a fixed order and stop at the first failure, so only one error box appears
      // per attempt.
      if (!createNodesetPanel.validateUserSelections())
        return false;

      if (!createGraphPanel.validateUserSelections())
        return false;

      // Only the empty string is rejected; a name made of spaces passes.
      if (getId().isEmpty()) {
        JOptionPane.showMessageDialog(parent, "The meta-network name cannot be blank.", "Input Error",
                JOptionPane.ERROR_MESSAGE);
        idField.requestFocusInWindow();

        return false;
      }

      return true;
    }


    // create controls
    private void createControls() {

      // Default name shown when the dialog opens.
      idField = new JTextField("Meta Network");

      launchVisualizerCheckbox = new JCheckBox("<html><b>Check</b> to visualize the meta-network");

      createNodesetPanel = new CreateNodesetTablePanel();
      // Initialized before it is handed to CreateGraphPanel as that panel's ColumnListModel.
      createNodesetPanel.initialize();

      createGraphPanel = new CreateGraphPanel(createNodesetPanel);
      javax.swing.table.TableModel tableModel = createGraphPanel.getTableModel();
      // The fully qualified CreateGraphPanel is the wizard's class, not the nested one of the same
      // name. It receives this table's source, target and id column indexes.
      tableModel.addTableModelListener(
              edu.cmu.casos.ora.gui.dataimport.wizard.table.view.CreateGraphPanel.createDefaultGraphIdListener(
                      tableModel, CreateGraphPanel.SOURCE_COLUMN,
                      CreateGraphPanel.TARGET_COLUMN, CreateGraphPanel.ID_COLUMN,
                      new edu.cmu.casos.ora.gui.dataimport.wizard.table.view.CreateGraphPanel.GraphIdGenerator()));
    }

    // layout controls
    private void layoutControls() {
      setLayout(new BorderLayout());

      // meta-network name
      WindowUtils.VerticalBoxPanel metatNetworkPanel = new WindowUtils.VerticalBoxPanel();
      metatNetworkPanel.alignLeft("<html><b>Step 1:</b> Specify a meta-network name:");
      metatNetworkPanel.strut(3);
      metatNetworkPanel.alignLeft(idField);
      metatNetworkPanel.strut(10);

      WindowUtils.VerticalBoxPanel centerPanel = new WindowUtils.VerticalBoxPanel();
      centerPanel.alignLeft("<html><b>Step 2:</b> Specify the nodesets to create:");
      centerPanel.strut(3);
      centerPanel.alignLeft(createNodesetPanel);
      centerPanel.strut(10);

      centerPanel.alignLeft("<html><b>Step 3:</b> Define networks that link nodesets:");
      centerPanel.strut(3);
      centerPanel.alignLeft(createGraphPanel);
      centerPanel.alignLeft(launchVisualizerCheckbox);

      // layout components
      add(metatNetworkPanel, BorderLayout.NORTH);
      add(centerPanel, BorderLayout.CENTER);
    }
  }

  static class CreateGraphPanel extends AbstractCreateGraphPanel<GraphInfo> {

    /**
     * These indexes fix the column order used by the TableModel and populate. Index 3 holds the
     * delete button, has an empty header and returns null as its value.
     */
    private static int SOURCE_COLUMN = 0;
    private static int TARGET_COLUMN = 1;
    private static int ID_COLUMN = 2;
    private static int REMOVE_COLUMN = 3;

    public CreateGraphPanel(ColumnListModel columnListModel) {
      super(columnListModel);
    }

    public TableModel getTableModel() {
      return (TableModel)table.getModel();
    }

    boolean validateUserSelections() {

      // Ids are compared ignoring ASCII case, so "Net" and "net" count as a repeat.
      Set<String> ids = new TreeSet<String>(AsciiLowercase.STRING_COMPARATOR);
      for (GraphInfo graphInfo : getObjects()) {

        String id = graphInfo.id;
        if (id == null || id.isEmpty()) {
          JOptionPane.showMessageDialog(this, "Each network must have a name.", "Network Error",
                  JOptionPane.INFORMATION_MESSAGE);
          return false;
        } else if (ids.contains(id)) {
          JOptionPane.showMessageDialog(this, "<html>Each network must have a unique name.<br>This name is repeated: " +
                  id, "Network Error", JOptionPane.INFORMATION_MESSAGE);
          return false;
        }

        ids.add(id);

        // A null endpoint comes from a fresh row made by createObject or from choosing the
        // placeholder entry, which setValueAt stores as null.
        if (graphInfo.sourceNodeset.id == null || graphInfo.targetNodeset.id == null) {
          JOptionPane.showMessageDialog(this, "Each network must have a source and target nodeset.", "Network Error",
                  JOptionPane.INFORMATION_MESSAGE);
          return false;
        }
      }

      return true;
    }

    @Override
    public void populate(List<TableImportScript.Column> columnList) {
      // The same nodeset list feeds both the editor combo boxes and the renderers, so shown and
      // editable choices match.
      List nodesetList = getNodesetColumns(columnList);

      // set graph table editors
      TableColumn column = table.getColumnModel().getColumn(SOURCE_COLUMN);
      column.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodesetList)));
      column.setCellRenderer(new AbstractCreatePanel.ColumnComboboxRenderer(nodesetList));

      column = table.getColumnModel().getColumn(TARGET_COLUMN);
      column.setCellEditor(new DefaultCellEditor(createColumnComboBox(nodesetList)));
      column.setCellRenderer(new AbstractCreatePanel.ColumnComboboxRenderer(nodesetList));

      // set remove network listener
      new TableUtils.ButtonDeleteColumn(table, REMOVE_COLUMN).addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {

          // The row removed is whatever row the table reports as editing when the button fires.
          removeObject(table.getEditingRow());
        }
      });
    }

    @Override
    public GraphInfo createObject() {
      // Both endpoint objects are created up front so getValueAt and setValueAt can read and write
      // their ids without null checks.
      GraphInfo graphInfo = new GraphInfo();
      graphInfo.sourceNodeset = new NodesetInfo();
      graphInfo.targetNodeset = new NodesetInfo();
      return graphInfo;
    }

    @Override
    public javax.swing.table.TableModel createTableModel() {
      return new TableModel();
    }

    class TableModel extends AbstractTableModel {
      public String getColumnName(int column) {
        // Any column other than the three named ones, such as the remove column, gets an empty
        // header.
        String name = "";
        if (column == SOURCE_COLUMN)
          name = "Source Nodeset ID";
        if (column == TARGET_COLUMN)
          name = "Target Nodeset ID";
        if (column == ID_COLUMN)
          name = "Network ID";

        return name;
      }

      @Override
      public int getRowCount() {
        return objects.size();
      }

      @Override
      public int getColumnCount() {
        // Four columns: source, target, id, plus the remove button column.
        return 4;
      }

      @Override
      public Object getValueAt(int row, int column) {
        GraphInfo graphInfo = objects.get(row);
        if (column == SOURCE_COLUMN)
          return graphInfo.sourceNodeset.id;
        if (column == TARGET_COLUMN)
          return graphInfo.targetNodeset.id;
        if (column == ID_COLUMN)
          return graphInfo.id;

        return null;
      }

      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every cell is editable, including the remove column, which lets its button cell receive
        // the click.
        return true;
      }

      @Override
      public void setValueAt(Object value, int row, int column) {
        // Writes aimed at a row index past the end of the list are ignored.
        if (row >= objects.size())
          return;

        // The combo box placeholder is stored as null so validation treats it as unselected. The
        // test compares references, so it matches only that same string instance.
        if (value == "<Select...>")
          value = null;

        GraphInfo graphInfo = objects.get(row);
        if (column == SOURCE_COLUMN)
          graphInfo.sourceNodeset.id = (String)value;
        if (column == TARGET_COLUMN)
          graphInfo.targetNodeset.id = (String)value;
        if (column == ID_COLUMN)
          graphInfo.id = (String)value;

        // Notifies table model listeners, including the default-id listener added in
        // Panel.createControls, of this one cell.
        fireTableCellUpdated(row, column);
      }
    }
  }

  /**
   * The nodeset table used by Panel. Through ColumnListModel it also supplies nodeset choices to
   * the network table.
   */
  static class CreateNodesetTablePanel extends CreateNodesetPanel implements ColumnListModel {

    //===================================================================================================================
    // METHODS

    boolean validateUserSelections() {
      // validate nodesets

      Set<String> nodesets = new TreeSet<String>(AsciiLowercase.STRING_COMPARATOR);

      // Counts rows so the focus call can move to the row that failed.
      int row = 0;
      for (NodesetInfo nodesetInfo : getObjects()) {
        // The class is checked before the id, so a row missing both reports the missing class.
        if (nodesetInfo.type == null) {
          JOptionPane.showMessageDialog(this, "Each nodeset must have a Nodeset Class.", "Nodeset Error",
                  JOptionPane.INFORMATION_MESSAGE);
          super.requestTypeFocus(row);
          return false;
        }

        String nodesetId = nodesetInfo.id;
        // A null, empty or case-insensitive repeated id fails, and the cursor moves to that row's
        // id cell.
        if (nodesetId == null || nodesetId.isEmpty() || nodesets.contains(nodesetId)) {
          JOptionPane.showMessageDialog(this, "Each nodeset must have a unique Nodeset ID.", "Nodeset Error",
                  JOptionPane.INFORMATION_MESSAGE);
          super.requestIdFocus(row);
          return false;
        }
        nodesets.add(nodesetId);
        row++;
      }

      return true;
    }

    //===================================================================================================================
    // ColumnListModel implementation

    public List<TableImportScript.Column> getColumnList() {
      // Returns null when validation fails, after the validation has shown its message.
      if (!validateUserSelections())
        return null;

      List<TableImportScript.Column> columnList = new ArrayList<TableImportScript.Column>();

      // add nodesets
      int index = 0;
      for (NodesetInfo nodesetInfo : getObjects()) {
        TableImportScript.NodeColumn nodeColumn = new TableImportScript.NodeColumn(
                new Header(index++, nodesetInfo.id));
        // A missing size becomes 0.
        nodeColumn.nodesetSize = nodesetInfo.size == null ? 0 : nodesetInfo.size.intValue();
        nodeColumn.nodesetId = nodesetInfo.id;
        // The class is kept as its string form, and null stays null.
        nodeColumn.nodesetType = nodesetInfo.type == null ? null : nodesetInfo.type.toString();

        columnList.add(nodeColumn);
      }

      return columnList;
    }
  }
}
