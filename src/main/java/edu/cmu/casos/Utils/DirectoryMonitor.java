/*
 * Polls a directory tree on a SwingWorker background thread and reports files modified since the
 * last start that have not been reported yet. start records the start time and launches the scan
 * loop. Each readable file that passes the filter and testFile is remembered in filesFound and
 * published, and the published batches reach the subclass's fileFound on the Swing event thread.
 * stop cancels the worker and forgets the found files.
 */
package edu.cmu.casos.Utils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingWorker;

/**
 * Monitors changes to a directory and executes actions when there are changes.
 */
public abstract class DirectoryMonitor {

	// Set of files already found
	private Set<File> filesFound = new HashSet<File>();
	private File directory;
	private FileFilter fileFilter;
	// Search for files after this start time
	private long startDate;

	private ScanWorker worker;

	public DirectoryMonitor(final String directoryName) throws IOException {
		this(directoryName, null);
	}

	public DirectoryMonitor(final String directoryName, FileFilter fileFilter) throws IOException {
		this.fileFilter = fileFilter;
		setDirectory(directoryName);
	}

	/**
	 * Stops any running scan first; the new directory takes effect at the next start, and a path
	 * that is not an existing directory throws IOException.
	 */
	public void setDirectory(final String directoryName) throws IOException {
		stop();
		this.directory = new File(directoryName);
		if(! this.directory.isDirectory()) {
			throw new IOException("The specified directory does not exist: " +
					directoryName);
		}
	}

	public void start() {
		stop();
		// Files last modified before this moment are skipped, so the directory's existing contents
		// are never reported.
		this.startDate = System.currentTimeMillis();
		// The second argument goes to Thread.sleep, so scans repeat about every 1000 milliseconds.
		this.worker = new ScanWorker(directory, 1000);
		worker.execute();
	}

	public void stop() {
		if (this.worker != null) {
			// cancel(true) interrupts the sleeping worker, which ends its loop.
			this.worker.cancel(true);
			clear();
		}
	}

	public abstract void fileFound(final List<File> fileList);

	private void clear() {
		filesFound.clear();
	}

	private class ScanWorker extends SwingWorker<Void, File> {

		final File root;
		final int delaySeconds;

		public ScanWorker(final File root, final int delaySeconds) {
			this.root = root;
			this.delaySeconds = delaySeconds;
		}

		private void scan(final File root) {
			// The filter is applied to subdirectories as well, so a directory it rejects is not
			// searched.
			for(final File child : root.listFiles(fileFilter)) {
				if(this.isCancelled()) {
					return;
				}
				if(child.canRead()) {
					if(child.isDirectory()) {
						scan(child);
					} else if(testFile(child)) {
						filesFound.add(child);
						this.publish(child);
					}
				}
			}
		}
		
		private boolean testFile(final File child) {
			// Already processed file?
			if(filesFound.contains(child)) {
				return false;
			}
			// Skip files before the start date
			if(child.lastModified() < startDate) {
				return false;
			}

			return true;
		}

		@Override
		protected Void doInBackground() throws Exception {
			while(! this.isCancelled()) {
				scan(root);
				try {
					Thread.sleep(delaySeconds);
				} catch (InterruptedException e) {
					// An interrupt from cancel(true) ends the loop at once instead of waiting for
					// the next check.
					break;
				}
			}
			return null;
		}

		@Override
		protected void process(final List<File> fileList) {
			// Batches still queued when the worker is cancelled are dropped.
			if(this.isCancelled()) {
				return;
			}
			fileFound(fileList);
		}
	}

}
