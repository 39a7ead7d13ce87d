/*
 * Adds "Load configuration" and "Save configuration" buttons to a button panel. Callers attach a
 * listener to each button. Inside those listeners they call promptLoad or promptSave, which show a
 * file dialog built from the controller's preferences model and return the chosen file, or null.
 */
package edu.cmu.casos.ora.gui.dataimport;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;

public class LoadSaveConfigurationButtonPanel extends ButtonPanel
{
    private final OraController oraController;
    private JButton loadButton;
    private JButton saveButton;

    public LoadSaveConfigurationButtonPanel(final OraController oraController)
    {
        this.oraController = oraController;
        initializeButtons();
    }

    /**
     * Runs from the constructor, so both button fields are set before any listener setter can be
     * called.
     */
    public void initializeButtons()
    {
        loadButton = new JButton("Load configuration");
        loadButton.setMnemonic('l');
        super.addButton(loadButton);

        saveButton = new JButton("Save configuration");
        saveButton.setMnemonic('s');
        super.addButton(saveButton);
    }
    /**
     * Builds a fresh chooser on every call, parented to this panel. Any result other than
     * approval, such as cancel or a dialog error, returns null.
     */
    public File promptLoad()
    {
        CasosFileChooser fileChooser = new CasosFileChooser(oraController.getPreferencesModel());
        if (JFileChooser.APPROVE_OPTION != fileChooser.showOpenDialog(this)) {
            return null;
        }
        return fileChooser.getSelectedFile();
    }
    /**
     * Same as promptLoad but shows a save dialog. Nothing is written here, and the returned file
     * need not exist.
     */
    public File promptSave()
    {
        CasosFileChooser fileChooser = new CasosFileChooser(oraController.getPreferencesModel());
        if (JFileChooser.APPROVE_OPTION != fileChooser.showSaveDialog(this)) {
            return null;
        }
        return fileChooser.getSelectedFile();
    }
    /**
     * Adds rather than replaces, so two calls leave both listeners running on each click.
     */
    public void setLoadActionListener(final ActionListener actionListener)
    {
        loadButton.addActionListener(actionListener);
    }
    public void setSaveActionListener(final ActionListener actionListener)
    {
        saveButton.addActionListener(actionListener);
    }
}
