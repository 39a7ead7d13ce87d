/*
 * Listener notified with the file picked as a new source.
 */
package edu.cmu.casos.taggedTextViewer;

import java.io.File;
import java.util.EventListener;

public interface NewSourceSelectedListener extends EventListener {
	public void newSourceSelected(File selectedFile);
}
