/*
 * Runs a modal dialog for moving datasets between the loaded meta-matrices and a database. A
 * connection form sits above three tabs (Import, Export, Administer), with a status line and a
 * Close button at the bottom. A successful connect loads the database's dataset list through
 * Importer, and populateControls() spreads it over the tabs. Each tab action hands the connection
 * manager's current connection to Importer, Exporter or Administrator before using it. Each action
 * then refreshes all three tabs through populateControls(), except when rename or table deletion
 * fails.
 */
package edu.cmu.casos.ora.gui.mainview.database.view;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.database.controller.Administrator;
import edu.cmu.casos.ora.gui.mainview.database.controller.ConnectionManager;
import edu.cmu.casos.ora.gui.mainview.database.model.Exporter;
import edu.cmu.casos.ora.gui.mainview.database.model.Importer;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

@SuppressWarnings({"unused", "PackageAccessibility"})
public class ImportCasosDatabaseDialog extends CasosDialog {

 static final String PREFERENCES_DATABASE_TYPE = "importCasosDatabaseType";
 static final String PREFERENCES_DATABASE_NAME = "importCasosDatabaseName";
 static final String PREFERENCES_DATABASE_LOCATION = "importCasosDatabaseLocation";
 static final String PREFERENCES_DATABASE_USERNAME = "importCasosDatabaseUserName";
 static final int WIDTH = 400;
 static final int HEIGHT = 500;
 static final int LINE_HEIGHT = 20;
 ConnectionManager connectionManager;
 Importer importer;
 Exporter exporter;
 Administrator administrator;
 OraController oraController = null;
 ConnectPanel connectPanel;
 ImportPanel importPanel;
 ExportPanel exportPanel;
 AdminPanel adminPanel;
 StatusComponent statusComponent;

 // oraController must be set before init(), which reads its preferences and dataset models.
 // setStatus() comes after init() because init() creates the status component. Importer, Exporter
 // and the connection manager are created after init(), which does not use them.
 public ImportCasosDatabaseDialog(OraFrame parent, PreferencesModel preferencesModel) {
  super(parent, false, preferencesModel);
  this.administrator = new Administrator();
  setModal(true);
  oraController = parent.getController();

  init();
  setResizable(true);
  importer = new Importer(oraController);
  exporter = new Exporter(oraController);
  connectionManager = new ConnectionManager();
  setTitle("Import Database");
  setStatus("Not connected to any database.");
 }

 private void init() {
  JPanel contentPanel = new JPanel();
  contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
  contentPanel.setBorder(new EmptyBorder(5, 10, 10, 10));

  contentPanel.add(WindowUtils.alignCenter(new JLabel("<html>Select a database and supply a username and password:")));
  contentPanel.add(Box.createVerticalStrut(5));

  // Passing this dialog makes its class name the prefix of the stored connection preferences.
  connectPanel = new ConnectPanel(this, oraController.getPreferencesModel());
  connectPanel.addConnectButtonActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent e) {
    connectButtonClicked();
   }
  });
  connectPanel.setPreferredSize(new Dimension(WIDTH, 200));
  contentPanel.add(connectPanel);

  JTabbedPane tabbedPane = new JTabbedPane();

  importPanel = new ImportPanel();
  exportPanel = new ExportPanel();
  adminPanel = new AdminPanel();

  // Before any connection the Export tab lists every loaded meta-matrix, while Import and
  // Administer start empty.
  exportPanel.populate(oraController.getDatasetModel().getMetaMatrixSeries().asList());
  tabbedPane.setPreferredSize(new Dimension(WIDTH, 300));
  tabbedPane.addTab("Import", importPanel);
  tabbedPane.addTab("Export", exportPanel);
  tabbedPane.addTab("Administer", adminPanel);

  contentPanel.add(tabbedPane);
  contentPanel.add(Box.createVerticalStrut(10));

  statusComponent = new StatusComponent();
  statusComponent.setPreferredSize(new Dimension(WIDTH, LINE_HEIGHT));
  contentPanel.add(statusComponent);
  this.getContentPane().add(contentPanel);
 }

 // Does nothing until a connection exists. Otherwise it fetches the dataset list afresh on each
 // call, so every tab shows the database's current contents after an action.
 public void populateControls() {
  if (connectionManager.getConnection() != null) {
   List dataSets = importer.getDatasetList(connectionManager.getConnection());
   importPanel.populate(dataSets);
   adminPanel.populate(dataSets);

   // Each loaded meta-matrix goes into the Export list unless the inner loop marks it as found
   // among the database datasets.
   List localNetworks = new ArrayList();
   for (Iterator iterator = oraController.getDatasetModel().getMetaMatrixSeries().iterator(); iterator.hasNext();) {
    MetaMatrix sheet = (MetaMatrix) iterator.next();
    boolean found = false;
    for (int i = 0; i < dataSets.size(); i++) {
     Importer.DatasetInfo dataSet = (Importer.DatasetInfo) dataSets.get(i);
     if (dataSet.toString().equals(sheet)) {
      found = true;
      break;
     }
    }
    if (!found) {
     localNetworks.add(sheet);
    }
   }
   exportPanel.populate(localNetworks);
  }
 }


 // If the connection fails, the status line keeps its previous text.
 protected void connectButtonClicked() {
  boolean result = connectionManager.connect(this,
    connectPanel.getDatabaseType(),
    connectPanel.getDatabaseLocation(),
    connectPanel.getDatabaseName(),
    connectPanel.getUsername(),
    connectPanel.getPassword());
  if (result) { // successful connection
   // This list is fetched only for the count shown below; populateControls() fetches its own. For
   // example, three datasets give "Connected successfully. Found 3 dataset(s)."
   List dataSets = importer.getDatasetList(connectionManager.getConnection());

   setStatus("Connected successfully. Found " + dataSets.size() + " dataset(s).");

   populateControls();
  }
 }


 protected void closeButtonClicked() {
  setVisible(false);
 }

 // An empty selection does nothing. Otherwise the importer gets the current connection before
 // every import, so a reconnect in between is picked up.
 protected void importDatasetButtonClicked() {
  List datasetsToImport = importPanel.getSelectedObjects();
  if (datasetsToImport.size() > 0) {
   importer.setConnection(connectionManager.getConnection());
   importer.importMetaMatrices(datasetsToImport);
   setStatus("Successfully imported the dataset(s).");
   populateControls();
  }
 }

 // Same pattern as import: nothing happens on an empty selection, and the exporter gets the
 // current connection first.
 protected void exportDatasetButtonClicked() {
  List sheetsToExport = exportPanel.getSelectedObjects();
  if (sheetsToExport.size() > 0) {
   exporter.setConnection(connectionManager.getConnection());
   exporter.exportMetaMatrices(sheetsToExport);
   setStatus("Successfully exported the dataset(s).");
   populateControls();
  }
 }

 protected void deleteDatasetButtonClicked() {
  List datasetsToAdmin = adminPanel.getSelectedObjects();
  if (datasetsToAdmin.size() > 0) {
   administrator.setConnection(connectionManager.getConnection());
   try {
    // Deletes the datasets in turn; an SQLException stops the loop, so earlier deletions stay done,
    // and the status then reports the failure and the tabs are refreshed.
    for (int i = 0; i < datasetsToAdmin.size(); i++) {
     Importer.DatasetInfo dataSet = (Importer.DatasetInfo) datasetsToAdmin.get(i);
     administrator.deleteDataset(dataSet.name);
    }
    setStatus("Successfully deleted the dataset(s).");
    populateControls();
   } catch (SQLException e) {
    e.printStackTrace();
    setStatus("Failed to delete the dataset(s): " + e.getMessage());
    populateControls();
   }
  }
 }

 // Prompts once for each selected dataset. Cancelling returns null and skips only that dataset. An
 // SQLException ends the loop, and then only the stack trace is printed: the status and tabs are
 // not updated.
 protected void renameDatasetButtonClicked() {
  List datasetsToAdmin = adminPanel.getSelectedObjects();
  if (datasetsToAdmin.size() > 0) {
   administrator.setConnection(connectionManager.getConnection());
   try {
    for (int i = 0; i < datasetsToAdmin.size(); i++) {
     Importer.DatasetInfo dataSet = (Importer.DatasetInfo) datasetsToAdmin.get(i);

     // The prompt is pre-filled with the current name, and any text entered, even an empty string,
     // is passed to renameDataset().
     String result = (String) JOptionPane.showInputDialog(null,
       "<html>Select a new name for the dataset:",
       "Rename dataset " + dataSet.name,
       JOptionPane.QUESTION_MESSAGE,
       null,
       null,
       dataSet.name);
     if (result != null) {
      administrator.renameDataset(dataSet.name, result);
     }

    }
    setStatus("Successfully renamed the dataset(s).");
    populateControls();
   } catch (SQLException e) {
    e.printStackTrace();
   }
  }
 }

 // Applies to the whole database regardless of the tab's selection. On failure only the stack
 // trace is printed.
 protected void deleteTablesButtonClicked() {
  administrator.setConnection(connectionManager.getConnection());
  try {
   administrator.deleteTables();
   setStatus("Successfully deleted all database tables.");
   populateControls();
  } catch (SQLException e) {
   e.printStackTrace();
  }
 }

 private void setStatus(String status) {
  statusComponent.setStatus(status);
 }

 // Places the dialog at the screen origin with the class's WIDTH × HEIGHT of 400 × 500.
 protected void setDefaultBounds() {
  setBounds(0, 0, WIDTH, HEIGHT);
 }

 // Inside this dialog this member class shadows the top-level StatusComponent of the same package.
 // Here it is a single-line read-only field beside the Close button.
 @SuppressWarnings("serial")
 private class StatusComponent extends JComponent {

  LabeledComponent<JTextField> statusComponent;
  JButton closeButton;

  StatusComponent() {
   this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
   init();
  }

  private void init() {
   statusComponent = new LabeledComponent<JTextField>("Status: ", new JTextField());
   // The maximum size equals the preferred size, so the horizontal BoxLayout cannot stretch the
   // field taller than LINE_HEIGHT.
   statusComponent.setPreferredSize(new Dimension(ImportCasosDatabaseDialog.WIDTH, LINE_HEIGHT));
   statusComponent.setMaximumSize(new Dimension(ImportCasosDatabaseDialog.WIDTH, LINE_HEIGHT));
   statusComponent.getComponent().setEditable(false);
   add(WindowUtils.alignLeft(statusComponent));

   add(Box.createHorizontalStrut(5));

   closeButton = new JButton("Close");
   closeButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
     closeButtonClicked();
    }
   });

   add(WindowUtils.alignLeft(closeButton));
  }

  public void setStatus(String message) {
   statusComponent.getComponent().setText(message);
  }
 }

 @SuppressWarnings("serial")
 private class ImportPanel extends TabPanel {

  public ImportPanel() {
   super();
   setTitle("Select the datasets to import:");
   setActionButtonText("Import Dataset");
   setActionButtonListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
     importDatasetButtonClicked();
    }
   });
  }
 }

 @SuppressWarnings("serial")
 private class ExportPanel extends TabPanel {

  public ExportPanel() {
   super();
   setTitle("Select the datasets to export:");
   setActionButtonText("Export Dataset");
   setActionButtonListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
     exportDatasetButtonClicked();
    }
   });
  }
 }

 @SuppressWarnings("serial")
 private class AdminPanel extends TabPanel {

  /**
   * These fields are set from createControls() while the TabPanel constructor runs. They must stay
   * without initialisers, because an initialiser would run afterwards and overwrite them.
   */
  JButton deleteDatasetButton;
  JButton renameDatasetButton;

  public AdminPanel() {
   super();
   setTitle("Select the datasets to administer:");
  }

  protected void createControls() {
   super.createControls();

   deleteDatasetButton = new JButton("Delete");
   deleteDatasetButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
     deleteDatasetButtonClicked();
    }
   });
   setButtonSize(deleteDatasetButton, buttonSize);

   renameDatasetButton = new JButton("Rename");
   renameDatasetButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
     renameDatasetButtonClicked();
    }
   });

   setButtonSize(renameDatasetButton, buttonSize);
  }

  protected void layoutButtons() {
   Box box = new Box(BoxLayout.Y_AXIS);
   box.add(WindowUtils.alignLeft(deleteDatasetButton));
   box.add(WindowUtils.alignLeft(renameDatasetButton));
   add(WindowUtils.alignLeft(box));
  }

  /**
   * Both buttons are enabled only when the list holds at least one dataset; an empty list disables
   * them.
   */
  public void populate(List objects) {
   super.populate(objects);
   deleteDatasetButton.setEnabled(objects.size() > 0);
   renameDatasetButton.setEnabled(objects.size() > 0);
  }
 }

 @SuppressWarnings("serial")
 private class TabPanel extends JPanel {

  JLabel titleLabel;
  CheckboxItemSelector selector;
  JButton actionButton;
  /**
   * A field initialiser, so it is already set when createControls() runs from the constructor.
   * Subclasses reuse it for their buttons.
   */
  protected final Dimension buttonSize = new Dimension(110, 23);

  public TabPanel() {
   this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
   this.setBorder(new EmptyBorder(10, 10, 10, 10));
   init();
  }

  private void init() {
   createControls();
   layoutControls();
   List items = new ArrayList();
   // Starts the selector with an empty list; populate() replaces it later.
   selector.initialize(items);
  }

  protected void createControls() {
   titleLabel = new JLabel("<put your title here>");
   selector = new CheckboxItemSelector(BorderLayout.SOUTH);
   actionButton = new JButton("<set your button text>");

   setButtonSize(actionButton, buttonSize);
  }

  /**
   * Setting minimum, maximum and preferred sizes to the same value keeps BoxLayout from resizing
   * the button.
   */
  protected void setButtonSize(JButton button, Dimension size) {
   button.setMinimumSize(size);
   button.setMaximumSize(size);
   button.setPreferredSize(size);
  }

  protected void layoutControls() {
   layoutSelector();
   layoutButtons();
  }

  protected void layoutSelector() {
   Box selectorBox = new Box(BoxLayout.Y_AXIS);
   // create a box to hold the label and selector
   selectorBox.add(WindowUtils.alignLeft(titleLabel));
   selector.setPreferredSize(new Dimension(200, 200));
   selectorBox.add(WindowUtils.alignLeft(selector));
   // add selector box to the content panel
   add(WindowUtils.alignLeft(selectorBox));
   add(Box.createVerticalStrut(5));
  }

  protected void layoutButtons() {
   // create a box to hold the buttons
   Box buttonBox = new Box(BoxLayout.Y_AXIS);
   buttonBox.add(WindowUtils.alignLeft(actionButton));
   // add button box to the content panel
   add(WindowUtils.alignLeft(buttonBox));
  }

  public void setTitle(String text) {
   titleLabel.setText(text);
  }

  public void setActionButtonText(String text) {
   actionButton.setText(text);
  }

  public void setActionButtonListener(ActionListener listener) {
   actionButton.addActionListener(listener);
  }

  /**
   * Replaces the selector's items completely, then calls updateUI() on the panel.
   */
  public void populate(List objects) {
   selector.initialize(objects);
   this.updateUI();
  }

  /**
   * Returns the selector's list unchecked as List<Object>; the callers cast each element to the
   * type they expect.
   */
  @SuppressWarnings("unchecked")
  public List<Object> getSelectedObjects() {
   return selector.getSelectedItems();
  }
 }
}
