/*
 * Launches an external program chosen by Key, passing it an output directory, and then watches
 * that directory so that DyNetML files it writes are imported into the dataset model. run takes
 * the steps in order: it resolves or asks for the executable, makes sure the output directory
 * exists, stores both paths in preferences, gets or creates the monitor, launches the program and
 * starts the monitor. A cancelled prompt or a directory that can't be made ends run without
 * launching anything. Each Key keeps one DirectoryMonitor in monitorMap, which is reused on later
 * runs with its directory updated.
 */
package edu.cmu.casos.ora.gui.controller;

import com.jidesoft.swing.FolderChooser;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.util.DirectoryMonitor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class DirectoryMonitorManager {
    private static final String EXECUTABLE_PREFERENCES_KEY = "ExecutableLocation";
    private static final String OUTPUT_PREFERENCES_KEY = "OutputLocation";
    private final OraController oraController;

    /**
     * Created on the first launch for a key and reused after that.
     */
    private final Map<Key, DirectoryMonitor> monitorMap = new HashMap<>();

    /**
     * Provides access to executable location stored in preferences.
     *
     * @param oraController Used to access Preferences via oraController.getPreferencesModel().
     */
    public DirectoryMonitorManager(OraController oraController) {
        this.oraController = oraController;
    }

    /**
     * Prompts for executable, if not set, locates output directory and launches executable.
     *
     * @param key Allows for one instance of {@link DirectoryMonitor} for each unique key.
     */
    public void run(Key key) {
        File executable = promptForExecutable(key);
        if (executable == null) {
            return;
        }

        File outputDirectory = getDefaultOutputDirectory(key);
        if (outputDirectory == null) {
            return;
        }

        try {
            launchExecutable(key, executable, outputDirectory);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored preference wins. Next comes the key's default directory plus file name, and last
     * the working directory plus file name. For example, PILESORT has no default directory, so it
     * gives WORKING_DIRECTORY + "Pilesort.exe".
     */
    private String getExecutableLocation(Key key) {
        String executableLocation;
        String executableLocationPreference = getExecutablePreference(key);
        if (executableLocationPreference != null) {
            executableLocation = executableLocationPreference;
        } else if (key.getDefaultDirectory() != null) {
            executableLocation = key.getDefaultPathname();
        } else {
            executableLocation = OraConstants.WORKING_DIRECTORY + key.getDefaultFilename();
        }
        return executableLocation;
    }

    /**
     * Falls back to a folder in the user's home directory. For example, AUTOMAP gives
     * USER_HOME_DIRECTORY + separator + "ora_automap_output".
     */
    private String getOutputLocation(Key key) {
        String outputLocation;
        String outputLocationPreference = getOutputPreference(key);
        if (outputLocationPreference != null) {
            outputLocation = outputLocationPreference;
        } else {
            outputLocation = OraConstants.USER_HOME_DIRECTORY + OraConstants.FILE_SEPARATOR + "ora_" + key.name().toLowerCase() + "_output";
        }
        return outputLocation;
    }

    // Executables

    private String getExecutablePreferenceKey(Key key) {
        // Keys the preference per enum constant, so CEMAP is stored under
        // "ExecutableLocationCEMAP".
        return EXECUTABLE_PREFERENCES_KEY + key.name();
    }

    private void setExecutablePreference(Key key, File executable) {
        oraController.getPreferencesModel().setStringValue(getExecutablePreferenceKey(key), executable.getAbsolutePath());
    }

    private String getExecutablePreference(Key key) {
        return oraController.getPreferencesModel().getStringValue(getExecutablePreferenceKey(key));
    }

    // Output

    private String getOutputPreferenceKey(Key key) {
        return OUTPUT_PREFERENCES_KEY + key.name();
    }

    private void setOutputPreference(Key key, File outputDirectory) {
        oraController.getPreferencesModel().setStringValue(getOutputPreferenceKey(key), outputDirectory.getAbsolutePath());
    }

    private String getOutputPreference(Key key) {
        return oraController.getPreferencesModel().getStringValue(getOutputPreferenceKey(key));
    }


    /**
     * The chooser appears only when no file exists at the resolved location. Cancelling returns
     * null, which ends run.
     */
    private File promptForExecutable(Key key) {
        File executable = null;

        String executableLocation = getExecutableLocation(key);

        executable = new File(executableLocation);
        if (!executable.exists()) {
            // File selector (and test for executable)
            final CasosFileChooser fileChooser = new CasosFileChooser(oraController.getPreferencesModel());
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
                @Override
                public String getDescription() {
                    return key.title + " Executable (*.exe)";
                }

                @Override
                public boolean accept(File f) {
                    // Directories are accepted so the user can browse into them. The ".exe" test
                    // is case-sensitive.
                    return f.isDirectory() || f.getName().endsWith(".exe");
                }
            });
            fileChooser.setDialogTitle("Locate " + key.title + " Executable");
            if (fileChooser.showOpenDialog(oraController.getOraFrame()) != JFileChooser.APPROVE_OPTION) {
                executable = null;
            } else {
                executable = fileChooser.getSelectedFile();
            }
        }
        return executable;
    }

    /**
     * Opens a folder chooser at the current output location and returns null on cancel.
     */
    private File promptForOutputDirectory(Key key) {
        File outputDirectory = null;

        FolderChooser folderChooser = new FolderChooser();
        folderChooser.setRecentListVisible(false);
        folderChooser.setDialogTitle("Select " + key.title + " Output Directory");
        folderChooser.setCurrentDirectory(new File(getOutputLocation(key)));
        if (folderChooser.showOpenDialog(oraController.getOraFrame()) != JFileChooser.APPROVE_OPTION) {
            outputDirectory = null;
        } else {
            outputDirectory = folderChooser.getSelectedFolder();
        }
        return outputDirectory;
    }

    private File getDefaultOutputDirectory(Key key) {
        File outputDirectory = null;
        String outputLocation = getOutputLocation(key);

        // Make directory if needed
        outputDirectory = new File(outputLocation);
        if (!outputDirectory.exists()) {
            // mkdir creates only the last part of the path, so a missing parent makes it fail and
            // run stops.
            if (!outputDirectory.mkdir()) {
                outputDirectory = null;
            }
        }
        return outputDirectory;
    }

    private void launchExecutable(Key key, File executable, File outputDirectory) throws IOException {

        // Keep track of locations
        setExecutablePreference(key, executable);
        // Both paths are stored before the launch, so the next run finds them even if exec throws.
        setOutputPreference(key, outputDirectory);

        DirectoryMonitor directoryMonitor = monitorMap.get(key);
        if (directoryMonitor == null) {
            directoryMonitor = createDirectoryMonitor(executable, outputDirectory);
            monitorMap.put(key, directoryMonitor);
        } else {
            // A reused monitor is pointed at the directory chosen for this run.
            directoryMonitor.setDirectory(outputDirectory.getAbsolutePath());
        }

        // Launch the executable
        Runtime.getRuntime().exec(new String[]{executable.getAbsolutePath(), outputDirectory.getAbsolutePath()});
        // Start directory listener for callback
        directoryMonitor.start();
    }

    private DirectoryMonitor createDirectoryMonitor(File executable, File outputDirectory) throws IOException {

        java.io.FileFilter dirFilter = new java.io.FileFilter() {
            // Accepts only files that the DyNetML file format's filter accepts.
            private final FileFilter filter = OraFileFormat.DYNETML.getFileFilter();

            @Override
            public boolean accept(File file) {
                return filter.accept(file);
            }
        };


        return new DirectoryMonitor(outputDirectory.getAbsolutePath(), dirFilter) {
            /**
             * Loads each found DyNetML file and adds it to the dataset model.
             */
            @Override
            public void fileFound(List<File> files) {
                // The try encloses the loop, so an import failure skips the remaining files in
                // that batch.
                try {
                    for (File file : files) {
                        MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(file.getAbsolutePath());
                        oraController.getDatasetModel().add(metaMatrix);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        };
    }

    /**
     * Each external program ORA can launch, with its display title, default install directory
     * (null when there is none) and executable file name.
     */
    public enum Key {
        AUTOMAP("AutoMap", "C:\\Program Files\\Automap\\", "AutoMap.exe"),
        CEMAP("CEMap", "C:\\Program Files\\CEMap3\\", "CEMap3.exe"),
        PILESORT("Pile Sort", null, "Pilesort.exe");
        String title;
        String defaultExecutableDirectory;
        String defaultOutputDirectory;
        String filename;

        Key(String title, String defaultExecutableDirectory, String filename) {
            this.title = title;
            this.defaultExecutableDirectory = defaultExecutableDirectory;
            this.filename = filename;
        }

        @Override
        public String toString() {
            return title;
        }

        public String getDefaultDirectory() {
            return defaultExecutableDirectory;
        }

        public String getDefaultPathname() {
            // The default directories end with a path separator, so joining the two strings
            // directly forms a full path.
            return defaultExecutableDirectory + filename;
        }

        public String getDefaultFilename() {
            return filename;
        }
    }
}
