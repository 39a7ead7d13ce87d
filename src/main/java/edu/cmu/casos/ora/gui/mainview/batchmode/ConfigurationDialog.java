/*
 * Modal dialog that collects the path of a batch-mode executable and a password and hands them to
 * a BatchModeController. The inner form panel owns the two fields and checks that neither is
 * empty. The dialog's validate listener runs that check first and calls the controller's
 * setConfiguration only when it passes, so an incomplete form never reaches the controller.
 * Callers read the entered values back through the two getters.
 */
package edu.cmu.casos.ora.gui.mainview.batchmode;

import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ConfigurationDialog extends OkayCancelDialog {
    private final MainPanel mainPanel;
    /**
     * Preferences key under which the file chooser remembers its last directory. The field
     * initializer runs before the constructor body, which matters because the MainPanel built
     * there already reads this key.
     */
    private final String DIRECTORY_PREFERENCE_KEY = ConfigurationDialog.class.getCanonicalName() + "-directory-key";

    public ConfigurationDialog(Window owner, final BatchModeController controller) {
        super(owner, Dialog.ModalityType.APPLICATION_MODAL);
        mainPanel = new MainPanel(controller.getOraController());
        super.setTitle("Configure Batch Mode");
        layoutControls();
        // Returns true only when both fields are filled and the controller answers SUCCESS; any
        // other return code is shown to the user through its toString text before false is
        // returned.
        super.setValidateListener(new ValidateListener() {
            @Override
            public boolean validate() {
                if (! mainPanel.validateControls()) {
                    return false;
                }
                BatchModeController.ExecutableReturnCode rtnCode = controller.setConfiguration(
                        mainPanel.getExecutableFilename(), mainPanel.getPassword());
                if (BatchModeController.ExecutableReturnCode.SUCCESS != rtnCode) {
                    JOptionPane.showMessageDialog(ConfigurationDialog.this, rtnCode.toString(), "Could Not Configure",
                            JOptionPane.ERROR_MESSAGE);
                }
                return rtnCode == BatchModeController.ExecutableReturnCode.SUCCESS;
            }
        });
        super.pack();
    }

    /**
     * Both getters read the current field contents at the time of the call, not a copy saved when
     * validation passed.
     */
    public String getExecutableFilename() {
        return mainPanel.getExecutableFilename();
    }

    public String getPassword() {
        return mainPanel.getPassword();
    }

    private void layoutControls() {
        super.setNorthComponent(WindowUtils.alignLeft("Select a batch-mode executable and enter the password."));
        super.setCenterComponent(WindowUtils.alignLeft(mainPanel));
    }

    class MainPanel extends AbstractFormPanel {
        private final CasosFileChooserTextField filenameControl;
        private final JTextField passwordField;

        /**
         * The file field starts on OraConstants.ORA_BATCHMODE_EXE, and its own label is blanked
         * because the form row already supplies the Executable: label.
         */
        public MainPanel(OraController oraController) {
            filenameControl = new CasosFileChooserTextField(
                    oraController.getPreferencesModel(), DIRECTORY_PREFERENCE_KEY, true);
            filenameControl.setCurrentFile(new File(OraConstants.ORA_BATCHMODE_EXE));
            filenameControl.setLabel("");
            super.addLabeledComponent(this, "Executable:", filenameControl);
            passwordField = super.addTextField(this, "Password:");
        }

        String getExecutableFilename() {
            return filenameControl.getFilename();
        }

        String getPassword() {
            return passwordField.getText();
        }

        /**
         * Checks the executable first and the password second and stops at the first empty one: it
         * shows a message, moves focus to that field and returns false. Only isEmpty is tested, so
         * text made only of spaces counts as filled.
         */
        boolean validateControls() {
            if (getExecutableFilename().isEmpty()) {
                JOptionPane.showMessageDialog(this, "Please select an executable.", "No Executable Selected",
                        JOptionPane.ERROR_MESSAGE);
                filenameControl.requestFocus();
                return false;
            }
            if (getPassword().isEmpty()) {
                JOptionPane.showMessageDialog(this, "Please specify a password.", "No Password",
                        JOptionPane.ERROR_MESSAGE);
                passwordField.requestFocus();
                return false;
            }
            return true;
        }
    }
}
