/*
 * Holds the batch-mode console and the configuration it runs with. setConfiguration checks and
 * stores the executable and password. setScript and setLog fill the two text areas, and
 * showConsole builds the dialog once and shows it again on later calls. run reads the script on
 * the event thread, runs the process on a SwingWorker background thread, and shows the combined
 * output in the log area when the worker finishes.
 */
package edu.cmu.casos.OraUI.mainview.batchmode;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.controller.OraController;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

/**
 * The batch-mode console: shows the script of the last report that was generated and its log, and
 * runs the script with a batch-mode executable. The executable is started as
 * {@code <executable> -s <script> -m <measures file> -l <log file>}, the parameters of the headless
 * script runner, and is given the password on its standard input.
 */
public class BatchModeController {

    /**
     * The result of setConfiguration; toString gives the message for the user.
     */
    public enum ExecutableReturnCode {
        SUCCESS("The executable was accepted."),
        NOT_FOUND("The executable does not exist."),
        NOT_EXECUTABLE("The file cannot be executed.");

        private final String message;

        ExecutableReturnCode(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }
    }

    private final OraController oraController;
    private final JTextArea scriptArea = new JTextArea();
    private final JTextArea logArea = new JTextArea();
    private JDialog console;
    private String executableFilename;
    private String password;

    public BatchModeController(OraController oraController) {
        this.oraController = oraController;
        logArea.setEditable(false);
    }

    public OraController getOraController() {
        return oraController;
    }

    /**
     * The checks run in order: a path that is not a regular file, such as a directory, gives
     * NOT_FOUND before any execute check. Only SUCCESS replaces the stored executable and
     * password, so a rejected path keeps the earlier configuration.
     */
    public ExecutableReturnCode setConfiguration(String executableFilename, String password) {
        File executable = new File(executableFilename);
        if (!executable.isFile()) {
            return ExecutableReturnCode.NOT_FOUND;
        }
        if (!executable.canExecute()) {
            return ExecutableReturnCode.NOT_EXECUTABLE;
        }
        this.executableFilename = executableFilename;
        this.password = password;
        return ExecutableReturnCode.SUCCESS;
    }

    public void setScript(String script) {
        scriptArea.setText(script);
        // Moves the caret to the start so the view shows the top of the script.
        scriptArea.setCaretPosition(0);
    }

    public void setLog(String log) {
        // A null log is shown as empty text.
        logArea.setText(log == null ? "" : log);
        logArea.setCaretPosition(0);
    }

    public void showConsole() {
        // The dialog is built on the first call only. The text areas are fields, so their text
        // survives between showings.
        if (console == null) {
            console = new JDialog(oraController.getOraFrame(), "Batch Mode Console");
            JButton configureButton = new JButton("Configure...");
            configureButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    new ConfigurationDialog(console, BatchModeController.this).setVisible(true);
                }
            });
            JButton runButton = new JButton("Run");
            runButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    run();
                }
            });
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(configureButton);
            buttons.add(runButton);
            JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(scriptArea), new JScrollPane(logArea));
            // The script pane gets 60% of any extra height.
            split.setResizeWeight(0.6);
            console.getContentPane().add(split, BorderLayout.CENTER);
            console.getContentPane().add(buttons, BorderLayout.SOUTH);
            console.setSize(700, 600);
            console.setLocationRelativeTo(oraController.getOraFrame());
        }
        console.setVisible(true);
    }

    /**
     * Runs the script shown in the console; asks for the executable first when none is set.
     */
    private void run() {
        // With no executable set, the configuration dialog is shown. The check is repeated
        // afterwards, and if an executable still has not been set, nothing runs.
        if (executableFilename == null) {
            new ConfigurationDialog(console, this).setVisible(true);
            if (executableFilename == null) {
                return;
            }
        }
        // The script text is read here on the event thread, because Swing components should not be
        // read from the worker thread.
        final String script = scriptArea.getText();
        new SwingWorker<String, Void>() {
            @Override
            protected String doInBackground() throws Exception {
                // Each run writes the script to new temporary files.
                File scriptFile = File.createTempFile("batchmode", ".xml");
                File logFile = File.createTempFile("batchmode", ".log");
                Files.write(scriptFile.toPath(), script.getBytes(StandardCharsets.UTF_8));
                // Error output is merged into standard output, so the single stream read below
                // carries both.
                Process process = new ProcessBuilder(executableFilename, "-s", scriptFile.getPath(),
                        "-m", OraConstants.getMeasuresFileLocation(), "-l", logFile.getPath())
                        .redirectErrorStream(true).start();
                // Closing the stream after the password and line separator gives the process end
                // of input.
                try (OutputStream in = process.getOutputStream()) {
                    in.write((password + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
                }
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                try (InputStream out = process.getInputStream()) {
                    // The output is read to its end before waitFor, so the process cannot stall on
                    // a full output pipe.
                    out.transferTo(output);
                }
                process.waitFor();
                // The log file is read only after the process has exited.
                String log = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
                scriptFile.delete();
                logFile.delete();
                // The result is the console output followed by the log file text, both decoded as
                // UTF-8.
                return output.toString(StandardCharsets.UTF_8.name()) + log;
            }

            @Override
            protected void done() {
                try {
                    // done runs on the event thread. get rethrows any failure from the background
                    // work, and the exception's text is then shown in the log area.
                    setLog(get());
                } catch (Exception e) {
                    setLog(e.toString());
                }
            }
        }.execute();
    }
}
