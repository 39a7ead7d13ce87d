/*
 * Connects to a database through the shared connection form, then runs an XML table-import script
 * against that connection in a background task. A single actionPerformed() serves both the Connect
 * and Execute buttons and tells them apart by event source. The status area reports the connect
 * result and script parsing, and the running task sends its messages there through updateStatus.
 * The Close button only hides the dialog.
 */
package edu.cmu.casos.ora.gui.mainview.database.view;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.table.data.TableImportReaderSQL;
import edu.cmu.casos.dataimport.table.execute.TableImporter;
import edu.cmu.casos.dataimport.table.script.TableImportScriptParser;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.TableImportThread;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.database.controller.ConnectionManager;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("unused")
public class ImportDatabaseDialog extends OkayCancelCasosDialog implements ActionListener {

 private final ConnectionManager connectionManager;
 private final OraController oraController;
 private ConnectPanel connectPanel;
 private StatusComponent statusComponent;

 private CasosFileChooserTextField xmlScriptFileBrowser;
 private JButton xmlScriptExecute;

 /**
  * The controller and connection manager are assigned before createControls(), which needs the
  * controller's preferences and file chooser. The status component it creates must exist before
  * setStatus() is called.
  */
 public ImportDatabaseDialog(OraFrame parent, PreferencesModel preferencesModel) {
  super(parent, false, preferencesModel);
  oraController = parent.getController();
  connectionManager = new ConnectionManager();
  createControls();
  layoutControls();
  setTitle("Import Database");
  setStatus("Not connected to any database.");
 }

 private void createControls() {
  connectPanel = new ConnectPanel(this, oraController.getPreferencesModel());
  // The dialog itself is the listener. ConnectPanel's own listener on the same button still stores
  // the form's preferences.
  connectPanel.addConnectButtonActionListener(this);

  xmlScriptFileBrowser = new CasosFileChooserTextField(oraController);
  xmlScriptFileBrowser.setLabel("");
  xmlScriptFileBrowser.setToolTipText("<thml>This is the File that contains the queries and result set interpretations");

  xmlScriptExecute = new JButton("Execute");
  xmlScriptExecute.addActionListener(this);

  statusComponent = new StatusComponent();

  setCancelButtonText("Close");
  super.addCancelButtonListener(new ActionListener() {
   public void actionPerformed(ActionEvent e) {
    closeButtonClicked();
   }
  });
 }

 private void layoutControls() {
  WindowUtils.VerticalBoxPanel middlePanel = new WindowUtils.VerticalBoxPanel();
  middlePanel.setBorder(new EmptyBorder(10, 10, 10, 10));

  middlePanel.alignLeft("<html>Specify the name and type of an ODBC configured database " +
    "and type and then supply a username and password:");
  middlePanel.strut(5);
  middlePanel.alignLeft(connectPanel);

  middlePanel.strut(10);
  middlePanel.alignLeft("<html>Enter a filename for the XML script file:");
  middlePanel.alignLeft(xmlScriptFileBrowser);
  middlePanel.alignLeft(xmlScriptExecute);

  Box bottomPanel = Box.createVerticalBox();
  bottomPanel.add(WindowUtils.alignLeft(statusComponent));
  bottomPanel.add(Box.createVerticalStrut(5));
  bottomPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

  getContentPane().setLayout(new BorderLayout());
  getContentPane().add(middlePanel, BorderLayout.NORTH);
  getContentPane().add(bottomPanel, BorderLayout.CENTER);
 }

 public void populateControls() {
 }

 /**
  * Unlike the Casos dialog, this one reports failure in the status area too.
  */
 protected void connectButtonClicked() {
  boolean result = connectionManager.connect(this,
    connectPanel.getDatabaseType(),
    connectPanel.getDatabaseLocation(),
    connectPanel.getDatabaseName(),
    connectPanel.getUsername(),
    connectPanel.getPassword().toString());

  if (result) { // successful connection
   setStatus("Connected successfully.");
  } else {
   setStatus("Error: could not connect.");
  }
 }

 protected void closeButtonClicked() {
  setVisible(false);
 }



 /**
  * Stops early when the filename check fails. An exception while building the reader or parsing
  * the script ends in the catch and appears in the status area.
  */
 private void executeScriptClicked() {
  /** Make sure the script filename was entered
   */
  if (!validateUserInputs()) {
   return;
  }

  try {
   // The reader is given the connection manager rather than a connection, and execute() is called
   // on a connection that may not exist yet.
   TableImportReaderSQL dataReader = new TableImportReaderSQL(connectionManager);

   /** Specify the application's data objects
    */
   TableImporter mainController = new TableImporter();
   TableImportScriptParser scriptReader = new TableImportScriptParser();
   mainController.setTableScript(scriptReader.read(xmlScriptFileBrowser.getFilename()));
   setStatus("Successfully parsed the XML script.");

   /** Run the import as a background task.
    */
   TableImportThread task = new TableImportThread(this, oraController, "Import Database", mainController, dataReader) {
    @Override
    public void updateStatus(String message) {
     // Qualified with the outer instance so the call explicitly reaches the dialog's status area.
     ImportDatabaseDialog.this.setStatus(message);
    }
   };
   task.execute();

  } catch (Exception e) {
   setStatus("Import error: " + e);
  }
 }



 private void setStatus(String status) {
  statusComponent.setStatus(status);
 }

 /**
  * Compares sources by identity. Events from any other source are ignored.
  */
 public void actionPerformed(ActionEvent e) {

  if (e.getSource() == connectPanel.connectButton) {
   connectButtonClicked();
  } else if (e.getSource() == xmlScriptExecute) {
   executeScriptClicked();
  }
 }

 /** Validate the script filename
  * @return boolean True for valid, False for invalid
  */
 private boolean validateUserInputs() {
  /** Make sure the script filename was entered
   */
  if (StringUtils.isEmpty(xmlScriptFileBrowser.getFilename())) {

   // Show a message dialog
   JOptionPane.showMessageDialog(
     this,
     "Please enter a filename for the Query Script." );

   // invalid script file
   return false;
  }

  // valid user inputs
  return true;
 }

 /**
  * Fixed 400 × 500 bounds at the screen origin.
  */
 protected void setDefaultBounds() {
  setBounds(0, 0, 400, 500);
 }
}
