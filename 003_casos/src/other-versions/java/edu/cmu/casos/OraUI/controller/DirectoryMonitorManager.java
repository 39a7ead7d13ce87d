/*
 * Launches an external tool chosen by Key and watches its output folder so that DynetML files
 * found there are loaded into the dataset model. run resolves the executable (remembered
 * preference, then built-in default, else a file dialog) and the output folder (preference or a
 * folder under the user home, created if absent), and stops quietly if either is unavailable.
 * launchExecutable then stores both paths as preferences, reuses or creates one DirectoryMonitor
 * per Key in monitorMap, starts the process without waiting and starts the monitor. The monitor
 * callback reads each found file and adds it to the controller's dataset model.
 */
package edu.cmu.casos.OraUI.controller;

import com.jidesoft.swing.FolderChooser;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.DirectoryMonitor;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;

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

    /**
     * Each constant carries a display title, an install directory ending in a backslash (null for
     * PILESORT) and the executable's file name.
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
            return this.defaultExecutableDirectory;
        }

        /**
         * Plain concatenation, so the directory must end with a separator; for AUTOMAP this yields
         * C:\Program Files\Automap\AutoMap.exe.
         */
        public String getDefaultPathname() {
            return this.defaultExecutableDirectory + this.filename;
        }

        public String getDefaultFilename() {
            return this.filename;
        }
    }

    /**
     * Holds at most one monitor per Key, so a later run for the same key redirects the existing
     * monitor instead of creating another.
     */
    private final Map<Key, DirectoryMonitor> monitorMap = new HashMap<DirectoryMonitorManager.Key, DirectoryMonitor>();
    private final OraController oraController;

    public DirectoryMonitorManager(OraController oraController) {
        this.oraController = oraController;
    }

    /**
     * Both lookups must succeed before anything is stored or launched; a cancelled dialog or an
     * output folder that cannot be created ends the call with no message.
     */
    public void run(Key key) {
        final File executable = promptForExecutable(key);
        if (executable == null) {
            return;
        }

        final File outputDir = getDefaultOutputDirectory(key);
        if (outputDir == null) {
            return;
        }

        try {
            launchExecutable(key, executable, outputDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back in three steps: a saved preference wins, then the key's install path, and for
     * PILESORT, whose directory is null, the working directory plus Pilesort.exe.
     */
    private String getExecutableLocation(Key key) {
        String result;
        final String existingPreference = getExecutablePreference(key);
        if (existingPreference != null) {
            result = existingPreference;
        } else if (key.getDefaultDirectory() != null) {
            result = key.getDefaultPathname();
        } else {
            result = OraConstants.WORKING_DIRECTORY + key.getDefaultFilename();
        }
        return result;
    }

    /**
     * Without a preference the folder is named from the constant name in lower case, e.g. CEMAP
     * gives ora_cemap_output under the user home directory.
     */
    private String getOutputLocation(Key key) {
        final String existingPreference = getOutputPreference(key);
        if (existingPreference != null) {
            return existingPreference;
        }

        // TODO: change default output directory based on directory monitor key
        return OraConstants.USER_HOME_DIRECTORY + OraConstants.FILE_SEPARATOR + "ora_" + key.name().toLowerCase() + "_output";
    }

    /**
     * Uses name() rather than the display title, so AUTOMAP maps to the preference key
     * ExecutableLocationAUTOMAP.
     */
    private String getExecutablePreferenceKey(Key key) {
        return EXECUTABLE_PREFERENCES_KEY + key.name();
    }

    private void setExecutablePreference(Key key, File executable) {
        oraController.getPreferencesModel().setStringValue(getExecutablePreferenceKey(key), executable.getAbsolutePath());
    }

    private String getExecutablePreference(Key key) {
        return oraController.getPreferencesModel().getStringValue(getExecutablePreferenceKey(key));
    }

    private String getOutputPreferenceKey(Key key) {
        return OUTPUT_PREFERENCES_KEY + key.name();
    }

    private void setOutputPreference(Key key, File executable) {
        oraController.getPreferencesModel().setStringValue(getOutputPreferenceKey(key), executable.getAbsolutePath());
    }

    private String getOutputPreference(Key key) {
        return oraController.getPreferencesModel().getStringValue(getOutputPreferenceKey(key));
    }

    /**
     * Prompts the user for the executable to open. Retrieves the potential
     * default location from preferences.
     *
     * @return selected file or {@code null} if canceled
     */
    private File promptForExecutable(Key key) {
        File result = null;
        // The dialog is shown only when the resolved path does not exist; an existing file is used
        // without asking.
        final File defaultFile = new File(getExecutableLocation(key));
        if (!defaultFile.exists()) {
            CasosFileChooser fc = new CasosFileChooser(oraController.getPreferencesModel());
            fc.setAcceptAllFileFilterUsed(false);
            fc.setFileFilter(new javax.swing.filechooser.FileFilter() {

                @Override
                public String getDescription() {
                    return key.title + " Executable (*.exe)";
                }

                @Override
                public boolean accept(File f) {
                    // Directories are accepted so the user can navigate; the .exe test is
                    // case-sensitive.
                    return f.isDirectory() || f.getName().endsWith(".exe");
                }
            });

            fc.setDialogTitle("Locate " + key.title + " Executable");
            if (fc.showOpenDialog(oraController.getOraFrame()) != JFileChooser.APPROVE_OPTION) {
                return null;
            }

            result = fc.getSelectedFile();
        } else {
            result = defaultFile;
        }
        return result;
    }

    private File promptForOutputDirectory(Key key) {
        final FolderChooser fileChooser = new FolderChooser();
        fileChooser.setRecentListVisible(false);
        fileChooser.setDialogTitle("Select " + key.title + " Output Directory");
        fileChooser.setCurrentDirectory(new File(getOutputLocation(key)));

        if (fileChooser.showOpenDialog(oraController.getOraFrame()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }

        return fileChooser.getSelectedFolder();
    }

    /**
     * mkdir creates only the last path element, so if the parent folder is missing this returns
     * null and run stops.
     */
    private File getDefaultOutputDirectory(Key key) {
        File result = null;
        final String filename = getOutputLocation(key);
        result = new File(filename);
        if (!result.exists()) {
            if (!result.mkdir()) {
                result = null;
            }
        }
        return result;
    }

    private void launchExecutable(Key key, File executable, File outputDir) throws IOException {
        // Preferences are written before the process starts, so the chosen paths are remembered
        // even when exec throws.
        setExecutablePreference(key, executable);
        setOutputPreference(key, outputDir);

        // Create a DirectoryMonitor, and associate it with the specified key.
        DirectoryMonitor monitor = monitorMap.get(key);
        if (monitor == null) {
            monitor = createDirectoryMonitor(executable, outputDir);
            monitorMap.put(key, monitor);
        } else {
            monitor.setDirectory(outputDir.getAbsolutePath());
        }

        // Run the selected executable without waiting for the process.
        @SuppressWarnings("unused")
        final Process process = Runtime.getRuntime().exec(executable.getAbsolutePath() + "  \"" + outputDir + "\"");

        // Start the directory monitor for the chosen output directory.
        monitor.start();
    }

    /**
     * Wraps the Swing DynetML filter in a java.io.FileFilter so the monitor only reports files
     * that filter accepts.
     */
    private DirectoryMonitor createDirectoryMonitor(File executable, File outputDir) throws IOException {
        final java.io.FileFilter fileFilter = new java.io.FileFilter() {
            private final FileFilter filter = OraFileFormats.DYNETML_FORMAT.getFileFilter();

            @Override
            public boolean accept(File file) {
                return filter.accept(file);
            }
        };
        final DirectoryMonitor monitor =
            new DirectoryMonitor(outputDir.getAbsolutePath(), fileFilter) {
                @Override
                public void fileFound(List<File> fileList) {
                    // Load the new files into the Dataset Manager.
                    try {
                        // A single try surrounds the loop, so a file that fails to read also skips
                        // the remaining files in the list.
                        for (File file : fileList) {
                            MetaMatrix mm = MetaMatrixFactory.readFile(file.getAbsolutePath());
                            oraController.getDatasetModel().add(mm);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
        return monitor;
    }
}
