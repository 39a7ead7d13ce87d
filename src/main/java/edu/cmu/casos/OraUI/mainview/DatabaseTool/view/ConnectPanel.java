package edu.cmu.casos.OraUI.mainview.DatabaseTool.view;

import edu.cmu.casos.OraUI.mainview.DatabaseTool.controller.ConnectionManager;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.PreferencesModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Form that collects the database type, location, name, username and password, and remembers all
 * but the password in the preferences model under keys prefixed by the owning class name.
 */
public class ConnectPanel extends AbstractFormPanel {
  /**
   * Each suffix begins with a space and is appended to the parent's fully qualified class name,
   * e.g. "a.b.Dialog Type". Dialogs of different classes therefore keep separate settings, while
   * instances of one class share them.
   */
  static final String PREFERENCES_DATABASE_TYPE = " Type";
  static final String PREFERENCES_DATABASE_NAME = " Name";
  static final String PREFERENCES_DATABASE_LOCATION = " Location";
  static final String PREFERENCES_DATABASE_USERNAME = " UserName";

  private Object parent;
  private PreferencesModel preferencesModel;

  private JComboBox databaseTypeComboBox;
  private JTextField databaseLocationTextField;
  private JTextField databaseNameTextField;
  private JTextField usernameTextField;
  private JPasswordField passwordTextField;
  JButton connectButton;

  /**
   * Instantiates a new connect panel.
   *
   * @param parent the parent
   * @param preferencesModel the preferences model
   */
  public ConnectPanel(Object parent, PreferencesModel preferencesModel) {
    this.parent = parent;
    this.preferencesModel = preferencesModel;

    // init must run first, because initializeFromPreferences writes into the fields it creates.
    init();
    initializeFromPreferences();
  }

  private void init() {
    // The combo box holds the DatabaseType constants themselves, so getDatabaseType can cast the
    // selected item back to that type.
    databaseTypeComboBox = addComboBox(this, "Database type:", ConnectionManager.DatabaseType.getInstalledTypes().toArray());
    databaseNameTextField = addTextField(this, "Database name:");
    databaseLocationTextField = addTextField(this, "Database location:");
    usernameTextField = addTextField(this, "Username:");
    passwordTextField = new JPasswordField();
    addLabeledComponent(this, "Password:", passwordTextField);
    connectButton = addButton(this, "Connect");
    connectButton.setMnemonic('c');
    // This listener is registered before any added through addConnectButtonActionListener. Swing
    // does not promise an order for notifying listeners, so a connect handler should not depend on
    // the preferences already being saved.
    connectButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        storeConnectPreferences();
      }
    });
  }

  /**
   * Adds the connect button action listener.
   *
   * @param listener the listener
   */
  public void addConnectButtonActionListener(ActionListener listener) {
    connectButton.addActionListener(listener);
  }

  /**
   * Removes the connect button action listener.
   *
   * @param listener the listener
   */
  public void removeConnectButtonActionListener(ActionListener listener) {
    connectButton.removeActionListener(listener);
  }

  /**
   * Gets the preference.
   *
   * @param preferenceName the preference name
   * @param defaultValue the default value
   * @return the preference
   */
  String getPreference(String preferenceName, String defaultValue) {
    // A missing key falls back to the default, but a stored empty string is returned as it is.
    String result = this.preferencesModel.getStringValue(preferenceName);
    if (result == null) {
      result = defaultValue;
    }
    return result;
  }

  
  /**
   * Initialize from preferences.
   */
  private void initializeFromPreferences() {
    // The key prefix depends only on the runtime class of parent, so a subclass of the dialog
    // reads a different set of keys.
    String className = parent.getClass().getName();
    // "Generic" is passed through valueOf; if no constant has that name, setDatabaseType ignores
    // it and the combo box keeps its first entry.
    this.setDatabaseType(this.getPreference(className + PREFERENCES_DATABASE_TYPE, "Generic"));
    this.setDatabaseLocation(this.getPreference(className + PREFERENCES_DATABASE_LOCATION, "localhost"));
    this.setDatabaseName(this.getPreference(className + PREFERENCES_DATABASE_NAME, "<enter database name>"));
    // The password is never read from or written to preferences.
    this.setUsername(this.getPreference(className + PREFERENCES_DATABASE_USERNAME, "")); 
  }

  /**
   * Store connect preferences.
   */
  private void storeConnectPreferences() {
    String className = parent.getClass().getName();
    // This calls name() on the selected type, so an empty type list would throw a
    // NullPointerException here.
    this.preferencesModel.setStringValue(className + PREFERENCES_DATABASE_TYPE, this.getDatabaseType().name());
    this.preferencesModel.setStringValue(className + PREFERENCES_DATABASE_LOCATION, this.getDatabaseLocation());
    this.preferencesModel.setStringValue(className + PREFERENCES_DATABASE_NAME, this.getDatabaseName());
    this.preferencesModel.setStringValue(className + PREFERENCES_DATABASE_USERNAME, this.getUsername());
  }

  /**
   * Gets the database type.
   *
   * @return the database type
   */
  public ConnectionManager.DatabaseType getDatabaseType() {
    // Returns null when the combo box has no items.
    return (ConnectionManager.DatabaseType)this.databaseTypeComboBox.getModel().getSelectedItem();
  }

  /**
   * Sets the database type.
   *
   * @param databaseType the new database type
   */
  public void setDatabaseType(String databaseType) {
    // Any failure, such as an unknown name, a null argument or a value not in the list, leaves the
    // current selection unchanged and is ignored.
    try {
      ConnectionManager.DatabaseType type = ConnectionManager.DatabaseType.valueOf(databaseType);
      this.databaseTypeComboBox.setSelectedItem(type);
    } catch (Exception exception) {
      // do nothing
    }
  }

  /**
   * Gets the database name.
   *
   * @return the database name
   */
  public String getDatabaseName() {
    return this.databaseNameTextField.getText();
  }

  /**
   * Sets the database name.
   *
   * @param databaseName the new database name
   */
  public void setDatabaseName(String  databaseName) {
    this.databaseNameTextField.setText(databaseName);
  }

  /**
   * Gets the database location.
   *
   * @return the database location
   */
  public String getDatabaseLocation() {
    return this.databaseLocationTextField.getText();
  }

  /**
   * Sets the database location.
   *
   * @param databaseLocation the new database location
   */
  public void setDatabaseLocation(String databaseLocation) {
    this.databaseLocationTextField.setText(databaseLocation);
  }

  /**
   * Gets the username.
   *
   * @return the username
   */
  public String getUsername() {
    return this.usernameTextField.getText();
  }

  /**
   * Sets the username.
   *
   * @param username the new username
   */
  public void setUsername(String username) {
    this.usernameTextField.setText(username);
  }

  /**
   * Gets the password.
   *
   * @return the password
   */
  public String getPassword() {
    // This copies the password characters into an immutable String that stays in memory until it
    // is garbage collected.
    return new String(this.passwordTextField.getPassword());
  }

  /**
   * Sets the password.
   *
   * @param password the new password
   */
  public void setPassword(String password) {
    this.passwordTextField.setText(password);
  }
}
