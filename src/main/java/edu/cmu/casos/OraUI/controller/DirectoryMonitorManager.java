/*
 * Launches an external Windows executable, chosen per Key, and watches its output directory so
 * that new DyNetML files are loaded into the application's dataset model. run asks for the
 * executable, skipping the dialog when the saved or default path exists, and then always asks for
 * an output directory. Cancelling either prompt ends it without changes. Both chosen paths are
 * saved as preferences under per-key names before the process starts. One DirectoryMonitor per key
 * is kept in monitorMap and repointed at the latest output directory on later runs.
 */
package edu.cmu.casos.OraUI.controller;

import com.jidesoft.swing.FolderChooser;

import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.DirectoryMonitor;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.OraUI.OraConstants;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class DirectoryMonitorManager
{
    private static final String EXECUTABLE_PREFERENCES_KEY = "ExecutableLocation";

    private static final String OUTPUT_PREFERENCES_KEY = "OutputLocation";

    private final OraController oraController;

    /**
     * At most one monitor per key; it is created on the first launch and reused afterwards.
     */
    private final Map<Key, DirectoryMonitor> monitorMap;

    public DirectoryMonitorManager(OraController oraController)
    {
        this.oraController = oraController;

        monitorMap = new HashMap<Key, DirectoryMonitor>();
    }

    /**
     * Both prompts run before anything is saved or started, so cancelling leaves the preferences
     * and monitors untouched.
     */
    public void run(final Key key)
    {
        final File executableFile= promptForExecutable(key);
        if (executableFile == null)
        {
            return;
        }

        final File outputDirectory = promptForOutputDirectory(key);
        if (outputDirectory == null)
        {
            return;
        }

        try
        {
            launchExecutable(key, executableFile, outputDirectory);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A saved preference wins; otherwise the key's built-in default path is used.
     */
    private String getExecutableLocation(Key key)
    {
        String executablePreference = getExecutablePreference(key);
        return executablePreference != null ? executablePreference :
                key.getDefaultPathname();
    }

    /**
     * Falls back to the user's home directory when no output directory has been saved yet.
     */
    private String getOutputLocation(Key key)
    {
        String outputLocation = getOutputPreference(key);
        return outputLocation != null ? outputLocation :
                OraConstants.USER_HOME_DIRECTORY;
    }

    /**
     * The constant's name is appended, so a key named X is stored as "ExecutableLocationX",
     * keeping each key's entries separate.
     */
    private String getExecutablePreferenceKey(Key key)
    {
        return EXECUTABLE_PREFERENCES_KEY + key.name();
    }

    private void setExecutablePreference(Key key, File executableFile)
    {
        oraController.getPreferencesModel().setStringValue(
            getExecutablePreferenceKey(key),
            executableFile.getAbsolutePath());
    }

    private String getExecutablePreference(Key key)
    {
        return oraController.getPreferencesModel().getStringValue(
            getExecutablePreferenceKey(key));
    }

    private String getOutputPreferenceKey(Key key)
    {
        return OUTPUT_PREFERENCES_KEY + key.name();
    }

    private void setOutputPreference(Key key, File outputDirectory)
    {
        oraController.getPreferencesModel().setStringValue(
                getOutputPreferenceKey(key),
                outputDirectory.getAbsolutePath());
    }

    private String getOutputPreference(Key key)
    {
        return oraController.getPreferencesModel().getStringValue(
                getOutputPreferenceKey(key));
    }

    private File promptForExecutable(final Key key)
    {
        File executableFile = null;
        // A saved path that no longer exists on disk is treated as missing, and the user is asked
        // again.
        final File executableLocation = new File(getExecutableLocation(key));
        if (executableLocation.exists())
        {
            executableFile = executableLocation;
        }
        else
        {
            final CasosFileChooser fileChooser = new CasosFileChooser(oraController.getPreferencesModel());
            fileChooser.setAcceptAllFileFilterUsed(false);

            final FileFilter fileFilter = new FileFilter()
            {
                @Override
                public String getDescription()
                {
                    return key.title + " Executable (*.exe)";
                }

                @Override
                public boolean accept(final File f)
                {
                    // Directories are accepted so the user can browse into them; among files, only
                    // the key's exact executable name matches, ignoring case.
                    boolean b = f.isDirectory() ||
                            f.getName().equalsIgnoreCase(key.filename);

                    return b;
                }
            };

            fileChooser.setFileFilter(fileFilter);
            fileChooser.setDialogTitle("Locate " + key.title + " Executable");
            final int result = fileChooser.showOpenDialog(oraController.getOraFrame());
            if (result == JFileChooser.APPROVE_OPTION)
            {
                executableFile = fileChooser.getSelectedFile();
            }
        }

        return executableFile;
    }

    private File promptForOutputDirectory(Key key)
    {
        File outputDirectory = null;
        FolderChooser fileChooser = new FolderChooser();

        fileChooser.setRecentListVisible(false);
        fileChooser.setDialogTitle("Select " + key.title + " Output Directory");
        // The folder chooser opens at the saved output directory, or at the user's home directory
        // if none is saved.
        fileChooser.setCurrentDirectory(new File(getOutputLocation(key)));

        int result = fileChooser.showOpenDialog(oraController.getOraFrame());
        if (result == JFileChooser.APPROVE_OPTION)
        {
            outputDirectory = fileChooser.getSelectedFolder();
        }

        return outputDirectory;
    }

    private void launchExecutable(Key key, File executableFile, File outputDirectory)
        throws IOException
    {
        // Saving before launching means the next run reuses these paths even if the launch fails.
        setExecutablePreference(key, executableFile);
        setOutputPreference(key, outputDirectory);

        DirectoryMonitor directoryMonitor = monitorMap.get(key);
        if (directoryMonitor == null)
        {
            directoryMonitor = createDirectoryMonitor(executableFile, outputDirectory);
            monitorMap.put(key, directoryMonitor);
        }
        else
        {
            // A reused monitor is pointed at the newly chosen directory rather than replaced.
            directoryMonitor.setDirectory(outputDirectory.getAbsolutePath());
        }

        // Pass the paths as separate arguments so spaces in them are kept intact
        Runtime runtime = Runtime.getRuntime();
        runtime.exec(new String[] { executableFile.getAbsolutePath(), outputDirectory.toString() });

        // Started after the process is spawned, on each run, whether the monitor is new or reused.
        directoryMonitor.start();
    }

    private DirectoryMonitor createDirectoryMonitor(File executableFile,
                                                    File outputDirectory)
        throws IOException
    {
        // Adapts the Swing file filter for DyNetML files to the java.io.FileFilter interface that
        // DirectoryMonitor takes.
        java.io.FileFilter fileFilter = new java.io.FileFilter()
        {
            private final FileFilter fileFilter = OraFileFormats.DYNETML_FORMAT.getFileFilter();

            @Override
            public boolean accept(File file)
            {
                return fileFilter.accept(file);
            }
        };
        DirectoryMonitor monitor = new DirectoryMonitor(
                outputDirectory.getAbsolutePath(),
                fileFilter
        )
        {
            @Override
            public void fileFound(List<File> files)
            {
                // The try wraps the whole loop, so an exception while reading one file skips the
                // remaining files of that batch.
                try
                {
                    for (File file : files)
                    {
                        MetaMatrix metaMatrix = MetaMatrixFactory.readFile(file.getAbsolutePath());
                        oraController.getDatasetModel().add(metaMatrix);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        return monitor;
    }

    public enum Key
    {
        /**
         * Each constant supplies a display title, a default install directory ending in a
         * backslash, and the executable's file name.
         */
        AUTOMAP("AutoMap", "C:\\Program Files\\Automap3\\", "AutoMap.exe"),
        CEMAP("CEMap", "C:\\Program Files\\CEMap3\\", "CEMap3.exe"),
        PILESORT("Pile Sort", "C:\\Program Files\\Pile Sort\\", "Pile Sort.exe");

        String title;
        String defaultExecutableDirectory;
        String filename;

        Key(String title, String defaultExecutableDirectory, String filename)
        {
            this.title = title;
            this.defaultExecutableDirectory = defaultExecutableDirectory;
            this.filename = filename;
        }

        @Override
        public String toString()
        {
            return title;
        }

        /**
         * Plain concatenation gives a full path because each default directory already ends with a
         * separator.
         */
        public String getDefaultPathname()
        {
            return (defaultExecutableDirectory + filename);
        }
    }
}
