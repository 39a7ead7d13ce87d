/*
 * Runs a modal dialog that collects a batch-mode executable path and a password and passes them to
 * the batch controller when the user confirms. The inner form panel owns both input controls. The
 * validate listener first checks the form, and only if that passes calls setConfiguration. It
 * returns true only when the controller reports SUCCESS. The public getters read the form controls
 * directly, so they return whatever is currently entered.
 */
package edu.cmu.casos.OraUI.mainview.batchmode;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.batchmode.BatchModeController.ExecutableReturnCode;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.CasosFileChooserTextField;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Provides a means for the user to set the batch-mode executable needed to
 * perform batch-mode functions.
 * 
 */
public class ConfigurationDialog extends OkayCancelDialog {
  /**
   * Instance field read by the inner MainPanel; field initializers run before the constructor
   * body, so it is already set when MainPanel is built.
   */
  private final String DIRECTORY_PREFERENCE_KEY = ConfigurationDialog.class.getCanonicalName()
  + "-directory-key";
  
  private final MainPanel mainPanel;

  public ConfigurationDialog(Window owner, final BatchModeController batchController) {
    super(owner, Dialog.ModalityType.APPLICATION_MODAL);

    // Built before layoutControls, which places this panel in the dialog's center.
    this.mainPanel = new MainPanel(batchController.getOraController());

    setTitle("Configure Batch Mode");

    layoutControls();

    // The returned boolean combines the form check and the controller's result; an error dialog is
    // shown for each failing case.
    setValidateListener(new ValidateListener() {
      @Override
      public boolean validate() {
        if(!mainPanel.validateControls())
          return false;

        // Reached only after both fields are non-empty, so the controller never receives an empty
        // path or password from this dialog.
        ExecutableReturnCode result = batchController
            .setConfiguration(mainPanel.getExecutableFilename(), mainPanel.getPassword());
        // Any code other than SUCCESS is reported by its toString text, so the message shown
        // depends on how the enum renders itself.
        if(ExecutableReturnCode.SUCCESS != result)
          JOptionPane.showMessageDialog(ConfigurationDialog.this, result.toString(),
              "Could Not Configure", JOptionPane.ERROR_MESSAGE);

        return result == ExecutableReturnCode.SUCCESS;
      }
    });

    // Packs after the controls are laid out, so the dialog takes their preferred size.
    pack();
  }

  public String getExecutableFilename() {
    return this.mainPanel.getExecutableFilename();
  }

  public String getPassword() {
    return this.mainPanel.getPassword();
  }

  private void layoutControls() {
    super.setNorthComponent(WindowUtils.alignLeft("Select a batch-mode executable and enter the password."));
    super.setCenterComponent(WindowUtils.alignLeft(this.mainPanel));
  }

  class MainPanel extends AbstractFormPanel {
    private final CasosFileChooserTextField filenameControl;
    private final JTextField passwordField;

    public MainPanel(OraController oraController) {
      this.filenameControl = new CasosFileChooserTextField(oraController.getPreferencesModel(),
          DIRECTORY_PREFERENCE_KEY, true);
      // The chooser starts at the program's binary directory rather than at the last remembered
      // one.
      filenameControl.setCurrentFile(new File(OraConstants.ORA_BIN_DIRECTORY));
      filenameControl.setLabel("");
      super.addLabeledComponent(this, "Executable:", filenameControl);

      this.passwordField = super.addTextField(this, "Password:");
    }

    String getExecutableFilename() {
      return this.filenameControl.getFilename();
    }

    String getPassword() {
      return this.passwordField.getText();
    }

    /**
     * Checks run in order and stop at the first empty field, which gets the message and the focus;
     * with both empty, only the executable message appears.
     */
    boolean validateControls() {
      if(getExecutableFilename().isEmpty()) {
        JOptionPane.showMessageDialog(this, "Please select an executable.",
            "No Executable Selected", JOptionPane.ERROR_MESSAGE);
        filenameControl.requestFocus();
        return false;
      }

      if(getPassword().isEmpty()) {
        JOptionPane.showMessageDialog(this, "Please specify a password.", "No Password",
            JOptionPane.ERROR_MESSAGE);
        passwordField.requestFocus();
        return false;
      }

      return true;
    }
  }
}
