/*
 * Static helpers that run merge and move operations on a Nodeset's nodes through their dialogs,
 * plus an iterator over the lines of a UTF-8 file. Each overload that takes a parent component
 * builds and initializes the dialog, then hands off to the overload that takes the dialog. That
 * overload checks for cancellation and an empty selection before changing the nodeset. A move
 * turns off events on the source nodeset while it works, then restores them and fires change
 * events in a finally block.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.controller;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeAlgorithm;
import edu.cmu.casos.algorithms.metamatrix.merge.MergeNodes;
import edu.cmu.casos.automap.ChangeListManager;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.merge.MergeNodesDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.merge.MoveNodesDialog;

import java.awt.Component;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class EditorController {
	public static final IPropertyIdentity NODE_ID = KeySetNodeModel.ENTITY_ID;

	/**
	 * Returns false for an empty selection, a cancelled dialog, or an exception, which is printed
	 * and shown in an error dialog. Otherwise it returns the result of mergeNodes.run for the
	 * chosen merge node id.
	 */
	public static boolean mergeSelectedNodes(MergeNodesDialog mergeNodesDialog, Nodeset nodeset, List<String> selectedNodes, MergeNodes mergeNodes) {
		if (selectedNodes.isEmpty()) return false;
		mergeNodesDialog.setVisible(selectedNodes);
		if (mergeNodesDialog.isCancelled()) return false;

		mergeNodesDialog.setChangelistManager(mergeNodesDialog.getChangelistManager());
		mergeNodes.setMergeParameters(mergeNodesDialog.getMergeParameters());
		try {
			return mergeNodes.run(nodeset, selectedNodes, mergeNodesDialog.getMergeNodeId());
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(mergeNodesDialog,
					"<html>There was an unexpected merge error:<br>" + ex.getMessage(),
					"Merge Error", JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}


	/**
	 * The MergeNodes is bound to the controller's change list manager. Both initialize calls run
	 * before the dialog is shown by the delegate.
	 */
	public static boolean mergeSelectedNodes(Component parent, OraController oraController, Nodeset nodeset, List<String> nodesToMerge) {
		if (nodesToMerge.isEmpty()) 
			return false;
		MergeNodes mergeNodes = new MergeNodes(oraController.getChangeListManager());
		MergeNodesDialog mergeNodesDialog = new MergeNodesDialog(parent);
		mergeNodesDialog.initialize();
		mergeNodesDialog.initialize(nodeset);
		return mergeSelectedNodes(mergeNodesDialog, nodeset, nodesToMerge, mergeNodes);
	}
	
	/**
	 * Expects the dialog to have already been shown and closed, because it reads cancellation and
	 * choices from it straight away.
	 */
	public static boolean moveSelectedNodes(MoveNodesDialog moveNodesDialog, Nodeset sourceNodeset, Collection<String> selectedNodes) {
		if (moveNodesDialog.isCancelled()) return false;
		if (selectedNodes.isEmpty()) return false;
		
		// Keeps the previous event setting so the finally block can put it back as it was, not
		// just switch events on.
		boolean wasEventsEnabled = sourceNodeset.setEnableEvents(false);
		Nodeset targetNodeset = null;
		try {
			ChangeListManager changeListManager = moveNodesDialog.getChangelistManager();
			BusyCursor.set(moveNodesDialog);

			// An existing target chosen in the dialog takes priority. Otherwise the new target is
			// looked up or created in the source's meta matrix.
			targetNodeset = moveNodesDialog.getExistingTargetNodeset();
			if (targetNodeset == null)
				targetNodeset = moveNodesDialog.getNewTargetNodesetInfo().getOrCreate(sourceNodeset.getMetaMatrix());
			
			MergeAlgorithm mergeAlgorithm = new MergeAlgorithm();
			mergeAlgorithm.setMergeParameters(moveNodesDialog.getMergeParameters());
			// Each node is merged into the target under its own id and recorded in the change list
			// when a manager is set. The nodes are removed from the source only after every merge
			// succeeds, so an exception leaves them in the source.
			for (String selectedNode : selectedNodes) {
				mergeAlgorithm.run(sourceNodeset, selectedNode, 
						targetNodeset, selectedNode, 
						false);
				if (changeListManager != null)
					changeListManager.addMerge(sourceNodeset, selectedNode, 
							targetNodeset, selectedNode);
			}
			sourceNodeset.removeNodes(selectedNodes);

			return true;
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(moveNodesDialog, ex.getMessage(), "Move Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			// Runs on both success and failure: the cursor is cleared, events are restored, and
			// the container is notified. A newly created target notifies the container a second
			// time; otherwise the source and any target each fire their own change event.
			BusyCursor.clear(moveNodesDialog);
			sourceNodeset.setEnableEvents(wasEventsEnabled);
			sourceNodeset.getContainer().fireChangeEvent();
			if (moveNodesDialog.isCreateTargetNodeset()) 
				sourceNodeset.getContainer().fireChangeEvent();
			else {
				sourceNodeset.fireChangeEvent();
				if (targetNodeset != null)
					targetNodeset.fireChangeEvent();
			}
		}
		// Reached only when an exception was caught and reported.
		return false;
	}



	/**
	 * Shows the dialog before delegating, so the delegate sees the user's cancel or choices.
	 */
	public static boolean moveSelectedNodes(Window parentWindow, Nodeset nodeset, Collection<String> nodesToMove, ChangeListManager changeListManager) {
		if (nodesToMove.isEmpty()) 
			return false;
		final MoveNodesDialog moveNodesDialog = new MoveNodesDialog(parentWindow);
		moveNodesDialog.setChangelistManager(changeListManager);
		moveNodesDialog.initialize();
		moveNodesDialog.initializeSourceNodeset(nodeset);

		moveNodesDialog.setVisible();
		return moveSelectedNodes(moveNodesDialog, nodeset, nodesToMove);
	}

	/**
	 * Iterates over a file's lines using one line of lookahead: hasNext reads and caches a line,
	 * and next returns it and clears the cache. Calling next without hasNext returns null. An
	 * IOException during reading ends the iteration instead of throwing.
	 */
	public static class FileLineIterator implements Iterator<String> {

		private final BufferedReader reader;
		private String next = null;
		public FileLineIterator(String path) throws FileNotFoundException {
			reader = new BufferedReader(new UnicodeReader(new FileInputStream(new File(path)), "UTF-8"));
		}
		public boolean hasNext() {
			if (next == null) {
				try {
					next = reader.readLine();
				} catch (IOException e) {
					// return false (silently, no exception will be thrown)
				}
			}
			return next != null;
		}
		public String next() {
			String rv = next;
			next = null;
			return rv;
		}
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
