/*
 * Lists every node of the concept map in a key-set view and offers bulk operations on the user's
 * selection. refresh rebuilds the view from the dialog's concept map, node statistics, visualizer
 * components and duplicate ids. The Compute menu recomputes each of those on the dialog and pushes
 * the result into the view without a full rebuild. Combining merges the nodes of the selected
 * components into a sink the user picks, using a new ConceptMapValidator. It then recomputes the
 * dialog's node info and merge components. Deleting removes nodes from both the concept map and
 * the view's model, so the two stay in step.
 */
package edu.cmu.casos.automap.conceptmap.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.automap.conceptmap.ConceptMapValidator;
import edu.cmu.casos.automap.conceptmap.ConceptMapValidator.MergeProblemType;
import edu.cmu.casos.automap.conceptmap.gui.keyset.ConceptMapKeySetNodeView;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.SplitButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ViewAllNodesPanel extends JPanel {
	final private ConceptMapDialog dialog;
    private ConceptMapKeySetNodeView keySetView;
	private CommandPanel commandPanel;

	ViewAllNodesPanel(ConceptMapDialog dialog) {
    	super(new BorderLayout());
		this.dialog = dialog;
		keySetView = new ConceptMapKeySetNodeView();
		commandPanel = new CommandPanel();
		add(keySetView, BorderLayout.CENTER);
		add(commandPanel, BorderLayout.SOUTH);
    }

	public void populate() {
		refresh();
	}

	/**
	 * The busy cursor is set before rebuilding, and the finally block clears it even if
	 * initialization throws.
	 */
	public void refresh() {
		try {
			BusyCursor.set(dialog);
			// Uses the statistics the dialog last computed; the Compute actions refresh degrees,
			// duplicates and components.
			keySetView.initialize(
				dialog.getConceptMap().getAllNodes(),
				dialog.getAllNodeInfo(),
				dialog.getVisualizerComponents(),
				dialog.getDuplicatesNodeIds());
		} finally {
			BusyCursor.clear(dialog);
		}
	}

	protected void visualizeSelectedComponents() {
		dialog.visualizeInducedNetwork(getSelectedComponentNodes());
	}

	/**
	 * Hands the selected keys to the dialog and returns its node set, which both visualizing and
	 * combining work on.
	 */
	private Set<OrgNode> getSelectedComponentNodes() {
		List selectedKeys = keySetView.getSelectedItems();
		return dialog.getAllComponentNodes(selectedKeys);
	}

	/**
	 * Combine all components of the selected components.
	 * In particular, merge all the nodes in the selected components
	 * to the sink specified by the user.
	 *
	 * We use a ConceptMapValidator in this process
	 */
	protected void combineSelectedComponents() {
		Set<OrgNode> componentNodes = getSelectedComponentNodes();
		// Node info is refreshed before the sink prompt and again after the merge attempt.
		dialog.computeAllNodeInfo();
		OrgNode sinkNode = dialog.promptUserForSinkNode();
		// A null sink means the prompt was cancelled; nothing is merged, but the recomputation
		// below still runs.
		if (sinkNode != null) {
			ConceptMapValidator validator = new ConceptMapValidator();
			try {
				MergeProblemType problem = validator.resolveComponent(dialog.getConceptMap(), componentNodes, sinkNode);
				// Any result other than NONE is shown using the problem's string form, while
				// exceptions are reported separately with their message.
				if (problem != MergeProblemType.NONE) {
					JOptionPane.showMessageDialog(this, "<html>There was an error merging the nodes:<br>" + problem, "Merge Error", JOptionPane.ERROR_MESSAGE);
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, "<html>There was an unexpected error:<br>" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		// Reached after a cancel, a merge problem or an exception alike, so the dialog's
		// statistics and merge components are always rebuilt before the repaint.
		dialog.computeAllNodeInfo();
		dialog.computeMergeComponents(false);
		keySetView.repaint();
	}

	/**
	 * Removes the selection from the concept map first and then from the view's model, so both
	 * hold the same nodes; an empty selection passes an empty list to both.
	 */
	protected void deleteSelectedNodes() {
		List selected = keySetView.getSelectedItems();
		dialog.getConceptMap().removeNodes(selected);
		keySetView.getKeySetModel().removeItems(selected);
		keySetView.repaint();
	}

	/**
	 * Offers every NodesetType with Unknown preselected, and returns early on an empty selection
	 * or when the input dialog is cancelled and yields null.
	 */
	protected void setSelectedNodeClass() {
		final List selected = keySetView.getSelectedItems();
		if (selected.isEmpty()) return;
		Object result = JOptionPane.showInputDialog(this,
				"Select a class for the nodes:",
				"Select Node Class",
				JOptionPane.INFORMATION_MESSAGE,
				null,
				NodesetType.values(),
				NodesetType.Unknown);

		if (result == null) return;
		NodesetType selectedClass = (NodesetType) result;
		
		// The chosen class is not applied to the nodes
		for (Object item : selected) {
			OrgNode node = (OrgNode) item;
		}
		
		keySetView.repaint();
	}
	
	
    class CommandPanel extends ButtonPanel {
    	CommandPanel() {
			JButton button;
			SplitButton splitButton;

			// Refresh
			button = new JButton("Refresh");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					refresh();
				}
			});
			addButton(button);

			// Compute
			splitButton = new SplitButton("Compute");
			splitButton.setAlwaysDropdown(true);
			@SuppressWarnings("serial")
			Action actionComputeDegrees = new AbstractAction("Node degrees") {
				public void actionPerformed(ActionEvent evt) {
					// Recomputes degree statistics on the dialog, then passes the new object to
					// the view so its display uses it.
					dialog.computeAllNodeInfo();
					NodeStats nodeStats = dialog.getAllNodeInfo();
					keySetView.setNodeInfo(nodeStats);
				}
			};
			splitButton.addMenuItem(actionComputeDegrees);

			@SuppressWarnings("serial")
			Action actionComputeDuplicates = new AbstractAction("Node ID duplicates") {
				public void actionPerformed(ActionEvent evt) {
					dialog.computeDuplicateNodeIds();
					keySetView.setNodeDuplicates(dialog.getDuplicatesNodeIds());
				}
			};
			splitButton.addMenuItem(actionComputeDuplicates);

			@SuppressWarnings("serial")
			Action actionComputeComponents = new AbstractAction("Node components") {
				public void actionPerformed(ActionEvent evt) {
					dialog.computeVisualizerComponents();
					keySetView.setNodeComponents(dialog.getVisualizerComponents());
				}
			};
			splitButton.addMenuItem(actionComputeComponents);

			splitButton.addSeparator();

			@SuppressWarnings("serial")
			AbstractAction actionComputeAll = new AbstractAction("All of the above") {
				public void actionPerformed(ActionEvent evt) {
					try {
						BusyCursor.set(dialog);
						actionComputeDegrees.actionPerformed(null);
						actionComputeDuplicates.actionPerformed(null);
						actionComputeComponents.actionPerformed(null);
					} finally {
						BusyCursor.clear(dialog);
					}
				}
			};
			splitButton.addMenuItem(actionComputeAll);
			addButton(splitButton);

			// Visualize Component Nodes
			button = new JButton("Visualize Components");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					visualizeSelectedComponents();
				}
			});
			addButton(button);

			// Combine Component Nodes
			button = new JButton("Combine Components");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					combineSelectedComponents();
				}
			});
			addButton(button);

			// Selected Nodes
			splitButton = new SplitButton("Selected Nodes");
			splitButton.setAlwaysDropdown(true);
			splitButton.addMenuItem(new AbstractAction("Set Node Class") {
				public void actionPerformed(ActionEvent e) {
					setSelectedNodeClass();
				}
			});
			splitButton.addMenuItem(new AbstractAction("Save Node Ids") {
				public void actionPerformed(ActionEvent e) {
					File saveFile = dialog.promptForSaveFile("Save Node Ids");
					// A null file means the save prompt was cancelled, and nothing is written.
					if (saveFile != null) {
						String fileName = saveFile.getAbsolutePath();
						try {
							// Writes only the currently selected items; any exception is shown
							// with the file's absolute path and the exception's message.
							SavePanel.saveNodes(keySetView.getSelectedItems(), fileName, true);
						} catch (Exception ex) {
							JOptionPane.showMessageDialog(ViewAllNodesPanel.this, "<html>There was an error writing the file: " + fileName + "<br>" + ex.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
			splitButton.addMenuItem(new AbstractAction("Delete Nodes") {
				public void actionPerformed(ActionEvent e) {
					deleteSelectedNodes();
				}
			});
			splitButton.setMaximumSize(new Dimension(100, 30));
			addButton(splitButton);
		}
    }
}
