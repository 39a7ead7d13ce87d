/*
 * Builds the shared connection form: a database-type combo box, text fields for database name,
 * location and username, a password field, and a Connect button. The constructor fills the fields
 * from stored preferences, and every Connect click writes them back. Preference keys are the
 * owning object's class name plus a suffix, so each dialog that embeds this panel remembers its
 * own values. Other classes add their own Connect listeners and read the entered values through
 * the getters. The password is never stored.
 */
package edu.cmu.casos.ora.gui.mainview.database.view;

import edu.cmu.casos.ora.gui.mainview.database.controller.ConnectionManager;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ConnectPanel extends AbstractFormPanel {

 /**
  * Each suffix starts with a space, so a key reads like "<owner class name> Type".
  */
 static final String PREFERENCES_DATABASE_TYPE = " Type";
 static final String PREFERENCES_DATABASE_NAME = " Name";
 static final String PREFERENCES_DATABASE_LOCATION = " Location";
 static final String PREFERENCES_DATABASE_USERNAME = " UserName";
 /**
  * Used only for its class name, which prefixes every preference key.
  */
 private Object parent;
 private PreferencesModel preferencesModel;
 private JComboBox databaseTypeComboBox;
 private JTextField databaseLocationTextField;
 private JTextField databaseNameTextField;
 private JTextField usernameTextField;
 private JPasswordField passwordTextField;
 /**
  * Left package-visible so a dialog in this package can recognise this button as the source of an
  * action event.
  */
 JButton connectButton;

 public ConnectPanel(Object parent, PreferencesModel preferencesModel) {
  this.parent = parent;
  this.preferencesModel = preferencesModel;

  // The components must exist before they are filled, so init() has to run before
  // initializeFromPreferences().
  init();
  initializeFromPreferences();
 }

 private void init() {
  final ConnectPanel connectPanel = this;
  // The combo box offers only the types that getInstalledTypes() reports.
  databaseTypeComboBox = addComboBox(connectPanel, "Database type:", ConnectionManager.DatabaseType.getInstalledTypes().toArray());
  databaseNameTextField = addTextField(connectPanel, "Database name:");
  databaseLocationTextField = addTextField(connectPanel, "Database location:");
  usernameTextField = addTextField(connectPanel, "Username:");
  passwordTextField = new JPasswordField();
  addLabeledComponent(connectPanel, "Password:", passwordTextField);

  connectButton = addButton(connectPanel, "Connect");
  connectButton.setMnemonic('c');

  connectButton.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent e) {
    // Saves the form on every click, before any connection attempt and whether or not it succeeds.
    storeConnectPreferences();
   }
  });
 }

 public void addConnectButtonActionListener(ActionListener listener) {
  connectButton.addActionListener(listener);
 }

 public void removeConnectButtonActionListener(ActionListener listener) {
  connectButton.removeActionListener(listener);
 }

 /**
  * A key with no stored value yields the default, but a stored empty string is returned as it is.
  */
 String getPreference(String preferenceKey, String defaultValue) {
  String result = preferencesModel.getStringValue(preferenceKey);
  if (result == null) {
   result = defaultValue;
  }
  return result;
 }

 private void initializeFromPreferences() {
  String parentClassName = parent.getClass().getName();

  // Defaults apply on first use: type "Generic", location "localhost", a placeholder database name
  // and an empty username.
  setDatabaseType(getPreference(parentClassName + PREFERENCES_DATABASE_TYPE, "Generic"));
  setDatabaseLocation(getPreference(parentClassName + PREFERENCES_DATABASE_LOCATION, "localhost"));
  setDatabaseName(getPreference(parentClassName + PREFERENCES_DATABASE_NAME, "<enter database name>"));
  setUsername(getPreference(parentClassName + PREFERENCES_DATABASE_USERNAME, ""));
 }

 private void storeConnectPreferences() {
  String parentClassName = parent.getClass().getName();

  // Stores the enum constant's name, which is the form setDatabaseType() hands to valueOf() when
  // reading it back.
  preferencesModel.setStringValue(parentClassName + PREFERENCES_DATABASE_TYPE, getDatabaseType().name());
  preferencesModel.setStringValue(parentClassName + PREFERENCES_DATABASE_LOCATION, getDatabaseLocation());
  preferencesModel.setStringValue(parentClassName + PREFERENCES_DATABASE_NAME, getDatabaseName());
  preferencesModel.setStringValue(parentClassName + PREFERENCES_DATABASE_USERNAME, getUsername());
 }

 public ConnectionManager.DatabaseType getDatabaseType() {
  return (ConnectionManager.DatabaseType) databaseTypeComboBox.getModel().getSelectedItem();
 }

 /**
  * An unknown or null name makes valueOf() throw, and the current selection is then left as it
  * was.
  */
 public void setDatabaseType(String databaseTypeName) {
  try {
   ConnectionManager.DatabaseType databaseType = ConnectionManager.DatabaseType.valueOf(databaseTypeName);
   databaseTypeComboBox.setSelectedItem(databaseType);
  } catch (Exception e) {
   // it's no big deal
  }
 }

 public String getDatabaseName() {
  return databaseNameTextField.getText();
 }

 public void setDatabaseName(String databaseName) {
  databaseNameTextField.setText(databaseName);
 }

 public String getDatabaseLocation() {
  return databaseLocationTextField.getText();
 }

 public void setDatabaseLocation(String databaseLocation) {
  databaseLocationTextField.setText(databaseLocation);
 }

 public String getUsername() {
  return usernameTextField.getText();
 }

 public void setUsername(String username) {
  usernameTextField.setText(username);
 }

 public String getPassword() {
  // Turns the password field's char array into a String.
  return new String(passwordTextField.getPassword());
 }

 public void setPassword(String password) {
  passwordTextField.setText(password);
 }
}
