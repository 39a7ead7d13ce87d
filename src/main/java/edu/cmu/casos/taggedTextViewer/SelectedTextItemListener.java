package edu.cmu.casos.taggedTextViewer;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * The SelectedTextItemListener interface is used when a node is selected
 * in one part of the tagged text viewer, and another part of the viewer
 * must be notified about the selection.
 */
public interface SelectedTextItemListener extends EventListener {
	
	/**
	 * Sets the selected text item.
	 * @param metaMatrixNodeID - the id of the newly selected node.
	 */
	public void selectedTextItem(String metaMatrixNodeID, ArrayList<SummaryFileToken> selectedWords);
	
	/**
	 * Getter for the currently highlighted words.
	 * @return - An ArrayList of all the currently highlighted words.
	 */
	public ArrayList<String> getSelectedWords();
	
}
