/*
 * Each test drives a menu handler of the main window that MainWindow opens on small.xml in a fresh
 * home folder. A handler that shows a modal dialog is started with run(), its dialog is answered
 * from the test thread, and await() then waits for the handler to return, while call() is used for
 * handlers that do not block.
 */
package edu.cmu.casos.ora.gui.controller;

import static edu.cmu.casos.ora.gui.controller.MainWindow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.ora.OraPreference;

import java.io.File;
import java.util.concurrent.FutureTask;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

import org.junit.Test;

/**
 * Settings, about, event log and batch console of the main window, through OraController's
 * handlers and the dialogs they open.
 */
public class OraControllerSettingsTest extends MainWindow {

    @Test
    public void settingsAndPreferences() throws Exception {
        // run() rather than call(), since the modal Preferences dialog keeps the handler from
        // returning until Apply and Close is pressed.
        FutureTask<Void> handler = run(controller::preferencesMenu);
        JDialog preferences = dialog("Preferences");
        JCheckBox toolTips = Gui.find(preferences, JCheckBox.class, c -> c.getText().equals(OraPreference.ENABLE_TOOL_TIPS.getName()));
        assertTrue(toolTips.isSelected());
        Gui.edt(() -> toolTips.setSelected(false));
        click(preferences, "Apply and Close");
        await(handler);
        assertFalse(ToolTipManager.sharedInstance().isEnabled());
        assertEquals(Boolean.FALSE, controller.getPreferenceValue(OraPreference.ENABLE_TOOL_TIPS));
        // The tool tip manager is shared by the whole JVM, so it is turned back on for later
        // tests.
        ToolTipManager.sharedInstance().setEnabled(true);

        call(controller::measuresOnlyFastMenu);
        assertEquals(Boolean.TRUE, controller.getPreferenceValue(OraPreference.MEASURES_ONLY_FAST));
        assertTrue(frame.getMenuManager().getMenuActionMap().getAction("measuresOnlyFast").isSelected());
        // The menu toggles the preference, so a second call sets it back to FALSE.
        call(controller::measuresOnlyFastMenu);
        assertEquals(Boolean.FALSE, controller.getPreferenceValue(OraPreference.MEASURES_ONLY_FAST));

        handler = run(controller::changeFontMenu);
        click(dialog("Font Chooser"), "OK");
        // Gui.answer presses No on the question shown after OK and returns its message for the
        // comparison.
        assertEquals("Would you like to make this your default font?", Gui.answer(JOptionPane.NO_OPTION));
        await(handler);
    }

    @Test
    public void about() throws Exception {
        // call() is enough here: the handler returns while the About dialog stays open to be
        // searched.
        call(controller::aboutMenu);
        JLabel text = Gui.find(dialog("About ORA..."), JLabel.class);
        assertTrue(text.getText().contains("Version: dev"));
        assertTrue(text.getText().contains("JFreeChart"));
    }

    @Test
    public void eventLog() throws Exception {
        // Creating a meta-network gives the event log an entry to look for.
        call(controller::addNewMetaNetworkMenu);
        call(controller::eventLogMenu);
        JTextArea log = Gui.find(frame, JTextArea.class, a -> a.getText().contains("Create a new meta-network."));

        File saved = new File(home, "events.txt");
        click(frame, "Save Log");
        Gui.choose(saved);
        // The file appears only after the chooser closes, so the test waits before comparing it
        // with the log text read on the event thread.
        Gui.waitFor(saved::exists);
        assertEquals(Gui.onEdt(log::getText), Gui.read(saved));
    }

    @Test
    public void batchModeConsole() throws Exception {
        // The script reads a password from standard input and echoes its first, third and fifth
        // arguments, so the output "ran -s -m -l with secret" shows both the flags passed and the
        // password fed in.
        File executable = Gui.write(home, "batch.sh", "#!/bin/sh\nread password\necho \"ran $1 $3 $5 with $password\"\n");
        assertTrue(executable.setExecutable(true));

        call(controller::batchModeConsoleMenu);
        JDialog console = dialog("Batch Mode Console");
        click(console, "Configure...");
        JDialog configure = dialog("Configure Batch Mode");
        click(configure, "Browse");
        Gui.choose(executable);
        JTextField password = Gui.find(configure, JTextField.class, f -> f.getText().isEmpty());
        Gui.edt(() -> password.setText("secret"));
        click(configure, "OK");
        Gui.gone(configure);

        click(console, "Run");
        JTextArea log = Gui.find(console, JTextArea.class, a -> a.getText().startsWith("ran -s -m -l with secret"));
        assertFalse(log.isEditable());
    }
}
