/*
 * Modal dialog that moves ORA datasets between the open dataset series and a database. A
 * ConnectPanel collects the connection settings, and three tabs list datasets for import, export
 * and administration (delete, rename, drop all tables). Each tab's button calls back into the
 * dialog, which hands the ConnectionManager's current connection to the Importer, Exporter or
 * Administrator just before the operation and then calls populateControls to refresh the lists.
 * populateControls does nothing until a connection exists, so the tabs keep their initial contents
 * until Connect succeeds. Outcomes are reported in a one-line status field placed next to the
 * Close button.
 */
package edu.cmu.casos.OraUI.mainview.DatabaseTool.view;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.controller.Administrator;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.controller.ConnectionManager;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.Exporter;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.Importer;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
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

public class ImportCasosDatabaseDialog extends CasosDialog {
  static final String PREFERENCES_DATABASE_TYPE = "importCasosDatabaseType";
  static final String PREFERENCES_DATABASE_NAME = "importCasosDatabaseName";
  static final String PREFERENCES_DATABASE_LOCATION = "importCasosDatabaseLocation";
  static final String PREFERENCES_DATABASE_USERNAME = "importCasosDatabaseUserName";
  
  /**
   * WIDTH and HEIGHT are the default dialog bounds used by setDefaultBounds; LINE_HEIGHT fixes the
   * height of the status row.
   */
  static final int WIDTH = 400;
  static final int HEIGHT = 500;
  static final int LINE_HEIGHT = 20;
  
 
  /**
   * These three are created in the constructor after init(); this order works because the
   * listeners wired in init only touch them when a button is clicked.
   */
  ConnectionManager connectionManager;
  Importer importer;
  Exporter exporter;
  Administrator administrator = new Administrator();
  OraController oraController = null;
  
  ConnectPanel connectPanel;
  ImportPanel importPanel;
  ExportPanel exportPanel;
  AdminPanel adminPanel;
  /**
   * Resolves to the private inner StatusComponent declared below, which shadows the package-level
   * StatusComponent class of the same name, so this dialog gets a one-line text field with a Close
   * button.
   */
  StatusComponent statusComponent;

  /**
   * Instantiates a new import casos database dialog.
   *
   * @param parent the parent
   * @param preferencesModel the preferences model
   */
  public ImportCasosDatabaseDialog(OraFrame parent, PreferencesModel preferencesModel) {
    // The superclass is built non-modal and setModal(true) then makes the dialog modal, so showing
    // it blocks input to the parent frame.
    super(parent, /*modal=*/false, preferencesModel);
    setModal(true);
    // Must run before init(), because init reads the preferences model and the dataset model
    // through oraController.
    this.oraController = parent.getController();
    init();
    this.setResizable(true);
    this.importer = new Importer(oraController);
    this.exporter = new Exporter(oraController);
    this.connectionManager = new ConnectionManager();
    this.setTitle("Import Database");
    // Relies on statusComponent, which init() created.
    setStatus("Not connected to any database.");
  }
  
  private void init() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.setBorder(new EmptyBorder(5, 10, 10, 10));

    // Connect panel.
    panel.add(WindowUtils.alignCenter(new JLabel("<html>Select a database and supply a username and password:")));
    panel.add(Box.createVerticalStrut(5));
    // Passing this dialog as the parent makes ConnectPanel prefix its preference keys with this
    // class's name, e.g. "edu.cmu.casos.OraUI.mainview.DatabaseTool.view.ImportCasosDatabaseDialog
    // Type", so these saved settings stay separate from ImportDatabaseDialog's.
    this.connectPanel = new ConnectPanel(this, this.oraController.getPreferencesModel());
    this.connectPanel.addConnectButtonActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            connectButtonClicked();
          }
        });
    // 200 pixels for the form plus the 300-pixel tab pane below roughly fill the 500-pixel default
    // height.
    this.connectPanel.setPreferredSize(new Dimension(400, 200));
    panel.add(this.connectPanel);

    // Tab pane.
    JTabbedPane tabPane = new JTabbedPane();
    this.importPanel = new ImportPanel();
    this.exportPanel = new ExportPanel();
    this.adminPanel = new AdminPanel();
    // Before any connection the export tab lists every dataset in the local series;
    // populateControls replaces this list after a successful connect.
    exportPanel.populate(this.oraController.getDatasetModel().getMetaMatrixSeries().asList());
    tabPane.setPreferredSize(new Dimension(400, 300));
    tabPane.addTab("Import", this.importPanel);
    tabPane.addTab("Export", this.exportPanel);
    tabPane.addTab("Administer", this.adminPanel);
    panel.add(tabPane);

    panel.add(Box.createVerticalStrut(10));
    this.statusComponent = new StatusComponent();
    this.statusComponent.setPreferredSize(new Dimension(400, LINE_HEIGHT));
    panel.add(this.statusComponent);
    this.getContentPane().add(panel);
  }

  /**
   * Populate controls.
   */
  public void populateControls() {
    // With no connection the method returns without touching any tab.
    if (this.connectionManager.getConnection() != null) {
      // Populate the selectors.
      List importDatasets = this.importer.getDatasetList(this.connectionManager.getConnection());
      this.importPanel.populate(importDatasets);
      this.adminPanel.populate(importDatasets);
      List<MetaMatrix> datasets = new ArrayList<MetaMatrix>();
      // Builds the export list from the local series, keeping each model for which no database
      // entry's toString() value equals it.
      for (MetaMatrix model: this.oraController.getDatasetModel().getMetaMatrixSeries()) {
        boolean found = false;
        for (int i = 0; i < importDatasets.size(); i++) {
          if (((Importer.DatasetInfo)importDatasets.get(i)).toString().equals(model)) {
            found = true;
            break;
          }
        }
        if (!found) {
          datasets.add(model);
        }
      }
      this.exportPanel.populate(datasets);
    }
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
        this.connectPanel.getPassword())) {
      // Populate the selectors.
      List datasets = this.importer.getDatasetList(this.connectionManager.getConnection());
      // The count comes from this first query; populateControls then fetches the dataset list
      // again to fill the tabs.
      setStatus("Connected successfully. Found " + datasets.size() + " dataset(s).");
      this.populateControls();
    }
  }

  /**
   * Close button clicked.
   */
  protected void closeButtonClicked() {
    setVisible(false);
  }

  /**
   * Import dataset button clicked.
   */
  protected void importDatasetButtonClicked() {
    // Only checked items are returned; with none checked the method does nothing.
    List selected = this.importPanel.getSelectedObjects();
    if (selected.size() > 0) {
      // The connection is handed over on every click, so a later reconnect is picked up by the
      // next import.
      this.importer.setConnection(this.connectionManager.getConnection());
      this.importer.importMetaMatrices(selected);
      setStatus("Successfully imported the dataset(s).");
      this.populateControls();
    }
  }

  /**
   * Export dataset button clicked.
   */
  protected void exportDatasetButtonClicked() {
    List selected = this.exportPanel.getSelectedObjects();
    if (selected.size() > 0) {
      // Same pattern as import: the current connection is passed to the Exporter before the export
      // runs.
      this.exporter.setConnection(this.connectionManager.getConnection());
      this.exporter.exportMetaMatrices(selected);
      setStatus("Successfully exported the dataset(s).");
      this.populateControls();
    }
  }

  /**
   * Delete dataset button clicked.
   */
  protected void deleteDatasetButtonClicked() {
    // The administer tab's checked entries are Importer.DatasetInfo objects, cast below to reach
    // their name.
    List selected = this.adminPanel.getSelectedObjects();
    if (selected.size() > 0) {
      this.administrator.setConnection(this.connectionManager.getConnection());
      try {
        // Datasets are deleted one at a time. If a SQLException occurs partway through, the
        // earlier deletions stay; the status then reports the failure and the lists are refreshed.
        for (int i = 0; i < selected.size(); i++) {
          Importer.DatasetInfo info = (Importer.DatasetInfo)selected.get(i);
          // Deletion is by the dataset's stored name, not by the displayed string.
          this.administrator.deleteDataset(info.name);     
        }
        setStatus("Successfully deleted the dataset(s).");
        populateControls();
      } catch (SQLException error) {
        error.printStackTrace();
        setStatus("Failed to delete the dataset(s): " + error.getMessage());
        populateControls();
      }
    }
  }

  /**
   * Rename dataset button clicked.
   */
  protected void renameDatasetButtonClicked() {
    List selected = this.adminPanel.getSelectedObjects();
    if (selected.size() > 0) {
      this.administrator.setConnection(this.connectionManager.getConnection());
      try {
        for (int i = 0; i < selected.size(); i++) {
          Importer.DatasetInfo info = (Importer.DatasetInfo)selected.get(i);
          // The prompt is prefilled with the current name; Cancel returns null and that dataset is
          // skipped. A null parent component centres the prompt on the default frame rather than
          // on this dialog.
          String newName = (String)JOptionPane.showInputDialog(null,
              "<html>Select a new name for the dataset:",
              "Rename dataset " + info.name,
              JOptionPane.QUESTION_MESSAGE, null, null, info.name);
          if (newName != null) {
            this.administrator.renameDataset(info.name, newName);
          }
        }
        setStatus("Successfully renamed the dataset(s).");
        populateControls();
      } catch (SQLException error) {
        // On SQLException only the stack trace is printed: the status text and lists are left as
        // they were, and renames already done remain.
        error.printStackTrace();
      }
    }
  }

  /**
   * Delete tables button clicked.
   */
  protected void deleteTablesButtonClicked() {
    // Needs no selection; it acts on the whole database through the current connection.
    this.administrator.setConnection(this.connectionManager.getConnection());
    try {
      this.administrator.deleteTables();
      setStatus("Successfully deleted all database tables.");
      populateControls();
    } catch (SQLException error) {
      // As with rename, a failure here only prints the stack trace and leaves the status and lists
      // unchanged.
      error.printStackTrace();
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
   * Import tab: a checkbox list plus one action button that routes to importDatasetButtonClicked.
   */
  private class ImportPanel extends TabPanel {
    public ImportPanel() {
      super();
      this.setTitle("Select the datasets to import:");
      this.setActionButtonText("Import Dataset");
      this.setActionButtonListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
              importDatasetButtonClicked();
            }
          });
    }
  }

  private class ExportPanel extends TabPanel {
    public ExportPanel() {
      super();
      this.setTitle("Select the datasets to export:");
      this.setActionButtonText("Export Dataset");
      this.setActionButtonListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
              exportDatasetButtonClicked();
            }
          });
    }
  }

  /**
   * Administer tab: swaps the single action button for Delete and Rename. super.createControls
   * still creates actionButton, but the overridden layoutButtons never adds it to the panel.
   */
  private class AdminPanel extends TabPanel {
    /**
     * These fields must stay without initializers: TabPanel's constructor calls createControls
     * before AdminPanel's field initializers run, so an initializer would overwrite the buttons
     * created there.
     */
    JButton deleteDatasetButton;
    JButton renameDatasetButton;

    public AdminPanel() {
      super();
      this.setTitle("Select the datasets to administer:");
    }

    protected void createControls() {
      super.createControls();

      this.deleteDatasetButton = new JButton("Delete");
      this.deleteDatasetButton.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
              deleteDatasetButtonClicked();
            }});
      // buttonSize is already set when this runs, because TabPanel's field initializers run before
      // its constructor body calls init().
      this.setButtonSize(this.deleteDatasetButton, buttonSize);

      this.renameDatasetButton = new JButton("Rename");
      this.renameDatasetButton.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
              renameDatasetButtonClicked();
            }});
      this.setButtonSize(this.renameDatasetButton, buttonSize);
    }

    protected void layoutButtons() {
      Box buttons = new Box(BoxLayout.Y_AXIS);
      buttons.add(WindowUtils.alignLeft(this.deleteDatasetButton));
      buttons.add(WindowUtils.alignLeft(this.renameDatasetButton));
      this.add(WindowUtils.alignLeft(buttons));
    }

    public void populate(List elements) {
      super.populate(elements);
      // The buttons are enabled only when there is something to act on: an empty list of 0 entries
      // disables both, and a list of 3 enables them.
      this.deleteDatasetButton.setEnabled(elements.size() > 0);
      this.renameDatasetButton.setEnabled(elements.size() > 0);
    }
  }

  /**
   * Base for the three tabs: init() calls the overridable createControls and then layoutControls
   * (selector first, then buttons), so subclasses change controls or button layout by overriding
   * those steps.
   */
  private class TabPanel extends JPanel {
    JLabel titleLabel;
    CheckboxItemSelector selector;
    JButton actionButton;

    /**
     * Shared fixed size for action buttons, 110 by 23 pixels.
     */
    protected final Dimension buttonSize = new Dimension(110, 23);

    /**
     * Instantiates a new tab panel.
     */
    public TabPanel() {
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      this.setBorder(new EmptyBorder(10, 10, 10, 10));
      init();
    }

    private void init() {
      this.createControls();
      this.layoutControls();
      // Starts the selector with an empty list. It calls the selector directly, not populate, so
      // AdminPanel's button enabling is not applied and its buttons start enabled.
      this.selector.initialize(new ArrayList());
    }

    protected void createControls() {
      this.titleLabel = new JLabel("<put your title here>");
      this.selector = new CheckboxItemSelector("South");
      this.actionButton = new JButton("<set your button text>");
      this.setButtonSize(this.actionButton, buttonSize);
    }

    /**
     * Setting minimum, maximum and preferred sizes to the same value keeps BoxLayout from
     * stretching or shrinking the button.
     */
    protected void setButtonSize(JButton button, Dimension size) {
      button.setMinimumSize(size);
      button.setMaximumSize(size);
      button.setPreferredSize(size);
    }

    protected void layoutControls() {
      this.layoutSelector();
      this.layoutButtons();
    }

    protected void layoutSelector() {
      Box buttons = new Box(BoxLayout.Y_AXIS);
      buttons.add(WindowUtils.alignLeft(this.titleLabel));
      this.selector.setPreferredSize(new Dimension(200, 200));
      buttons.add(WindowUtils.alignLeft(this.selector));
      this.add(WindowUtils.alignLeft(buttons));
      this.add(Box.createVerticalStrut(5));
    }

    protected void layoutButtons() {
      Box buttons = new Box(BoxLayout.Y_AXIS);
      buttons.add(WindowUtils.alignLeft(this.actionButton));
      this.add(WindowUtils.alignLeft(buttons));
    }

    public void setTitle(String title) {
      this.titleLabel.setText(title);
    }

    public void setActionButtonText(String title) {
      this.actionButton.setText(title);
    }

    public void setActionButtonListener(ActionListener actionListener) {
      this.actionButton.addActionListener(actionListener);
    }

    /**
     * Replaces the whole selector contents with the given list, then calls updateUI on the panel.
     */
    public void populate(List elements) {
      this.selector.initialize(elements);
      updateUI();
    }

    /**
     * Returns the items whose checkboxes are ticked.
     */
    public List<Object> getSelectedObjects() {
      return selector.getSelectedItems();
    }
  }

  /**
   * This class implements a status component.
   */
  private class StatusComponent extends JComponent {
    LabeledComponent<JTextField> statusComponent;
    JButton closeButton;

    StatusComponent() {
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      init();
    }

    private void init() {
      this.statusComponent = new LabeledComponent<JTextField>("Status: ", new JTextField());
      this.statusComponent.setPreferredSize(new Dimension(400, LINE_HEIGHT));
      // Capping the maximum size at 400 by LINE_HEIGHT keeps the field one line high inside the
      // horizontal BoxLayout.
      this.statusComponent.setMaximumSize(new Dimension(400, LINE_HEIGHT));
      // Read-only so that only setStatus changes the text.
      this.statusComponent.getComponent().setEditable(false);
      this.add(WindowUtils.alignLeft(this.statusComponent));

      this.add(Box.createHorizontalStrut(5));

      this.closeButton = new JButton("Close");
      this.closeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
          closeButtonClicked();
        }
      });
      this.add(WindowUtils.alignLeft(this.closeButton));
    }

    /**
     * Replaces the previous message; there is no history.
     */
    public void setStatus(String status) {
      this.statusComponent.getComponent().setText(status);
    }
  }

  /* (non-Javadoc)
   * @see edu.cmu.casos.Utils.CasosDialog#setDefaultBounds()
   */
  protected void setDefaultBounds() {
    // Default bounds for CasosDialog: WIDTH by HEIGHT (400 by 500) at the screen origin.
    this.setBounds(0, 0, WIDTH, HEIGHT);
  }}
