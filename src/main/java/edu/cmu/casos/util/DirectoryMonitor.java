package edu.cmu.casos.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingWorker;

/**
 * A utility class for running background threads and notifying a GUI about
 * changes in a watched directory.
 */
public abstract class DirectoryMonitor {

    /**
     * Files already reported in this run. Every pass rescans the whole tree, and this set makes
     * sure each file is published only once.
     */
    private Set<File> filesFound = new HashSet<File>();
    private File directory;
    private long startDate;   // record the start date; any files modified after this date time are counted
    private FileFilter fileFilter;

    private ScanWorker worker;

    public DirectoryMonitor(String _directory) throws IOException {
        this(_directory, null);
    }

    public DirectoryMonitor(String _directory, FileFilter fileFilter) throws IOException {
        this.fileFilter = fileFilter;
        setDirectory(_directory);
    }

    /**
     * A running scan is cancelled first. Scanning does not resume on its own; start() must be
     * called again.
     */
    public void setDirectory(String directory) throws IOException {
        //clear old scan
        stop();
        this.directory = new File(directory);
        if (!this.directory.isDirectory()) {
            throw new IOException("The specified directory does not exist: " + directory);
        }

    }

    public void start() {
        stop();

        // Reset on every start, so files last modified before this call are never reported.
        startDate = System.currentTimeMillis();
        // The delay goes to Thread.sleep in milliseconds, so 1000 gives one second between passes.
        worker = new ScanWorker(directory, 1000);
        worker.execute();
    }

    /**
     * cancel(true) interrupts the sleeping worker and ends its loop. The set is emptied so a later
     * start can report the same files again.
     */
    public void stop() {
        if (worker != null) {
            worker.cancel(true);
            clear();
        }
    }

    /**
     * Called on the Swing event thread. One call may carry several files gathered from separate
     * publish calls.
     */
    public abstract void fileFound(List<File> files);

    private void clear() {
        filesFound.clear();
    }

    private class ScanWorker extends SwingWorker<Void, File> {

        final int delaySeconds;
        final File root;

        public ScanWorker(File _root, int _delaySeconds) {
            root = _root;
            delaySeconds = _delaySeconds;
        }

        private void scan(File root) {
            // The filter applies to directories too, so a rejected directory is never descended
            // into.
            for (File file : root.listFiles(fileFilter)) {

                // Checked on every entry so that cancelling stops a pass partway through the tree.
                if (isCancelled()) {
                    break;
                }

                if (file.canRead()) {
                    if (file.isDirectory()) {
                        scan(file);
                    } else {
                        if (testFile(file)) {
                            filesFound.add(file);
                            publish(file);
                        }
                    }
                }
            }
        }

        /**
         * Returns true if the given <code>file</code> meets the following criteria:
         *
         * Previously had not been discovered by the scan process
         * Its last modified time is not before this scan process started
         *
         * @param file
         * @return true if the given <code>file</code> meets the following criteria:
         * Previously had not been discovered by the scan process
         * Its last modified time is not before this scan process started
         */
        private boolean testFile(File file) {
            // Once a file has been reported, later modifications to it are not reported again.
            if (filesFound.contains(file)) {
                return false;
            }

            if (file.lastModified() < startDate) {
                return false;
            }

            return true;
        }

        @Override
        protected Void doInBackground() throws Exception {
            while (!isCancelled()) {
                scan(root);
                try {
                    Thread.sleep(delaySeconds);
                } catch (InterruptedException ex) {
                    break;
                }
            }
            return null;
        }

        @Override
        protected void process(List<File> files) {
            // Batches published before cancelling can still arrive. They are dropped so that no
            // callback fires after stop.
            if (isCancelled()) {
                return;
            }

            DirectoryMonitor.this.fileFound(files);
        }
    }

}
