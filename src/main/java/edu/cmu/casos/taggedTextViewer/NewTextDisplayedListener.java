/*
 * Listener told which file the viewer now displays as text.
 */
package edu.cmu.casos.taggedTextViewer;

import java.io.File;
import java.util.EventListener;

public interface NewTextDisplayedListener extends EventListener {
	public void newTextDisplayed(File currentFile);
}
