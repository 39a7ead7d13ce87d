/*
 * Non-modal dialog that connects to a database through a ConnectPanel and a ConnectionManager,
 * then runs an XML query script against it. Execute first checks that a script filename was
 * entered, parses the file with QueryScriptParser into a QueryExecuteSQL bound to the connection
 * manager, and starts a QueryExecuteThread whose updateStatus override writes progress into the
 * dialog's status area. The dialog itself is the ActionListener for Connect and Execute and tells
 * them apart by event source in actionPerformed.
 */
package edu.cmu.casos.OraUI.mainview.DatabaseTool.view;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.controller.ConnectionManager;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.QueryExecuteSQL;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.QueryExecuteThread;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.QueryScriptParser;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.UIelements.UI_FilePathTextField;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ImportDatabaseDialog extends CasosDialog implements ActionListener 
{

      
  private ConnectionManager connectionManager;
  private OraController oraController = null;
  
  private ConnectPanel connectPanel;
  private StatusComponent statusComponent;
  private UI_FilePathTextField xmlScriptFileBrowser;
  private JTextField xmlScriptLocation;
  private JButton xmlScriptExecute;
  private JButton closeButton;

  /**
   * Instantiates a new import database dialog.
   *
   * @param parent the parent
   * @param preferencesModel the preferences model
   */
  public ImportDatabaseDialog(OraFrame parent, PreferencesModel preferencesModel) {
    super(parent, /*modal=*/false, preferencesModel);
    this.oraController = parent.getController();
    this.createControls();
    this.layoutControls();
    this.setTitle("Import Database");
    setStatus("Not connected to any database.");
  }

  private void createControls() {
    this.connectionManager = new ConnectionManager();
    // Passing this dialog as the parent makes the panel's saved preferences use this class's name
    // as key prefix, separate from ImportCasosDatabaseDialog's.
    this.connectPanel = new ConnectPanel(this, this.oraController.getPreferencesModel());
    // ConnectPanel also has its own listener on this button, which stores the connection fields in
    // the preferences.
    this.connectPanel.addConnectButtonActionListener(this);
    this.xmlScriptFileBrowser = new UI_FilePathTextField(this.oraController);
    this.xmlScriptFileBrowser.Add("Enter a filename for the XML script file:","" ,"This is the File that contains the queries and result set interpretations","Active");
    // The field is the browser's own TxtVal, so reading it gives whatever path the user typed or
    // browsed to.
    this.xmlScriptLocation = this.xmlScriptFileBrowser.TxtVal;
    this.xmlScriptExecute = new JButton("Execute");
    this.xmlScriptExecute.addActionListener(this);
    this.statusComponent = new StatusComponent();
    this.closeButton = new JButton("Close");
    this.closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeButtonClicked();
      }});
  }
  
  private void layoutControls() {
    Box children = new Box(BoxLayout.Y_AXIS);
    children.setBorder(new EmptyBorder(10, 10, 10, 10));
    children.add(WindowUtils.alignLeft("<html>Specify the name and type of an ODBC configured database and type and then supply a username and password:"));
    children.add(Box.createVerticalStrut(5));
    children.add(WindowUtils.alignLeft(this.connectPanel));
    children.add(Box.createVerticalStrut(10));

    children.add(WindowUtils.alignLeft(this.xmlScriptFileBrowser));
    children.add(WindowUtils.alignLeft(this.xmlScriptExecute));
    
    Box bottom = Box.createVerticalBox();
    bottom.add(WindowUtils.alignLeft(this.statusComponent));
    bottom.add(Box.createVerticalStrut(5));
    bottom.add(WindowUtils.alignLeft(this.closeButton));
    bottom.setBorder(new EmptyBorder(10, 10, 10, 10));

    this.getContentPane().setLayout(new BorderLayout());
    // Placing the form at NORTH keeps it at its natural height, and the bottom box at CENTER takes
    // the remaining space.
    this.getContentPane().add(children, BorderLayout.NORTH);
    this.getContentPane().add(bottom, BorderLayout.CENTER);
    }

  /**
   * Populate controls.
   */
  public void populateControls() {
   
  }

  /**
   * Connect button clicked.
   */
  protected void connectButtonClicked() {
    // Open a connection.
    if (this.connectionManager.connect(
        this, 
        this.connectPanel.getDatabaseType(),
        this.connectPanel.getDatabaseLocation(),
        this.connectPanel.getDatabaseName(),
        this.connectPanel.getUsername(),
        this.connectPanel.getPassword().toString())) {
     
      // Success or failure is reported only in the status area; Execute can still be pressed
      // without a connection.
      setStatus("Connected successfully.");
    } 
    else {
      setStatus("Error: could not connect.");
    }
  }

  /**
   * Close button clicked.
   */
  protected void closeButtonClicked() {
    this.setVisible(false);
  }

  private void executeScriptClicked()
  {
    // An invalid input has already been reported to the user, so the method just returns.
    if (!validateUserInputs())
      return;
    
    try {
          QueryExecuteSQL sql = new QueryExecuteSQL();
          sql.setConnectionManager(this.connectionManager);
          // Reads and parses the script at the entered path. Any exception here jumps to the catch
          // below before the thread is created.
          sql.setTableScript(new QueryScriptParser().read(this.xmlScriptLocation.getText())); 
          setStatus("Successfully parsed the XML script.");
    
          // Anonymous subclass whose updateStatus override routes the thread's progress messages
          // into this dialog's status area.
          QueryExecuteThread thread = new QueryExecuteThread (ImportDatabaseDialog.this, oraController,"Import Database",sql) 
          {
            public void updateStatus (String status)
            {
              ImportDatabaseDialog.this.setStatus(status);
            }
          };
          thread.execute();
      
       
        } catch (Exception e)
        {
          // Shows the exception's toString(), i.e. its class name followed by its message.
          setStatus("Import error: "+e);
        }
 }
  

 
  /**
   * Sets the status.
   *
   * @param status the new status
   */
  private void setStatus(String status) {
    this.statusComponent.setStatus(status);
  }
  
  /**
   * Action performed.
   *
   * @param event the event
   */
  public void actionPerformed(ActionEvent event) {
    // Compares against ConnectPanel's package-private connectButton field, so the panel's button
    // is matched by identity.
    if (event.getSource() == this.connectPanel.connectButton) {
      connectButtonClicked();
    } 
    else if (event.getSource() == this.closeButton) {
      closeButtonClicked();
    }
    else if (event.getSource() == xmlScriptExecute) {
      executeScriptClicked();
      }
  }

  private boolean validateUserInputs() {
    boolean all_validations_passed = true;
    // Only an empty string fails: "" shows the message and returns false, while a path of just
    // spaces passes and the parser then handles it.
    if (this.xmlScriptLocation.getText().isEmpty()) {
               JOptionPane.showMessageDialog(this, "Please enter a filename for the Query Script.");
               all_validations_passed = false;
    }
    
    if (!all_validations_passed) {
      return false;
    }
    
    return true;
  }

  /* (non-Javadoc)
   * @see edu.cmu.casos.Utils.CasosDialog#setDefaultBounds()
   */
  protected void setDefaultBounds() {
    // Default bounds for CasosDialog: 400 by 500 at the screen origin.
    this.setBounds(0, 0, 400, 500);
  }}
