package edu.cmu.casos.textToNetworkWizard;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;

import java.awt.GraphicsEnvironment;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Reports the errors of a failed NetMapper run: printed, and shown in a dialog when there is a
 * screen.
 */
public class T2NErrorReport {

    public T2NErrorReport(NetMapperSettings settings, List<String> errors) {
        // Puts each error on its own line, followed by the log file path.
        String message = String.join("\n", errors) + "\nSee " + settings.getLogFilePath() + " for more details.";
        System.err.println(message);
        // The dialog shows only when a display exists, and it blocks until dismissed. Headless
        // runs get just the stderr copy.
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(null, message, "NetMapper Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
