/*
 * Runs edge transformations on a Graph from the editor: removing self-loops, asking before a
 * transform breaks symmetry, and carrying out the chosen transform method. Work runs under a busy
 * cursor through a local Runnable interface whose run returns a value, so results such as the
 * self-loop count can come back to the caller. Each action ends by repainting the parent and
 * reporting success or failure in a message dialog.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.controller;

import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.measures.EdgeTransformations;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.measures.GraphTreatAsPropertyFactory;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.ora.gui.mainview.recode.MatrixRecodeDialog;
import edu.cmu.casos.ora.gui.mainview.recode.RecodeController;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JOptionPane;

public class GraphEditorController {

	/**
	 * Records the transform in the meta matrix before running it. The returned Object is cast to
	 * Integer, so removeSelfLoops must return a boxed integer count.
	 */
	public static void removeSelfLoops(Component displayParent, final Graph graph) {
		GraphMeasures.documentTransform(graph.getMetaMatrix(), "removed self-loops for network " + graph.getId());
		int selfLoopCount = (Integer) GraphEditorController.runWithBusyCursor(displayParent, new Runnable() {
			public Object run() {
				return EdgeTransformations.removeSelfLoops(graph);
			}
		});
		displayParent.revalidate();
		displayParent.repaint();

		String title = "Remove Self-Loops Completed";
		// A count of 0 gets its own message, not a success message with zero in it.
		if (selfLoopCount > 0) {
			JOptionPane.showMessageDialog(displayParent, 
					"Successfully removed " + selfLoopCount + " self-loop(s).", 
					title, JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(displayParent, 
					"The network did not contain any self-links.", 
					title, JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Returns true without asking when the method keeps symmetry or the graph is already directed.
	 * Only an explicit No returns false, so closing the dialog counts as continuing.
	 */
	public static boolean promptEdgeSymmetry(Component displayParent, EdgeTransformations.Method method, Graph graph) {
		if (!method.isDestroysSymmetry()) return true;
		if (graph.isDirected()) return true; // already directed = already assumed-asymmetric
		int choice = JOptionPane.showConfirmDialog(displayParent, 
				"<html>The network is currently marked as symmetric." +
				"<br>This transform can make the network assymetric." +
				"<br><br>Do you want to continue with the transform?",
				"Network Symmetry Change",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		return choice != JOptionPane.NO_OPTION;
	}

	/**
	 * When the method can break symmetry on an undirected graph and the user agrees, the graph is
	 * marked directed and its symmetric treat-as property is set to auto-detect before any edges
	 * change. Declining leaves the graph untouched.
	 */
	public static void transformEdges(final Window displayParent, final Graph graph, final EdgeTransformations.Method method) {
		if (method.isDestroysSymmetry() && graph.isUndirected()) {
			if (!promptEdgeSymmetry(displayParent, method, graph)) return;
			graph.setDirected(true);
			GraphTreatAsPropertyFactory.setPropertyValue(graph, GraphTreatAsPropertyFactory.TreatAs.SYMMETRIC, GraphTreatAsPropertyFactory.Value.AUTO_DETECT);
		}
		runWithBusyCursor(displayParent, new Runnable() {
			public Object run() {
				transformEdgesMethod(displayParent, graph, method);
				return null;
			}
		});
	}

	/**
	 * Declared here so that, inside this class, Runnable means this interface and not
	 * java.lang.Runnable; run returns a result to the caller.
	 */
	interface Runnable { Object run(); }

	/**
	 * The finally block clears the busy cursor even when the unit throws, and the exception still
	 * reaches the caller.
	 */
	private static Object runWithBusyCursor(Component component, Runnable unit) {
		try {
			BusyCursor.set(component);
			return unit.run();
		} finally {
			BusyCursor.clear(component);
		}
	}

	/**
	 * success starts true and becomes false when an input dialog or the recode dialog is
	 * cancelled, or when an exception occurs. The success message appears only if it is still
	 * true.
	 */
	private static void transformEdgesMethod(Window displayParent, Graph graph, EdgeTransformations.Method method) {
		boolean success = true;
		try {
			switch (method) {
			case BINARIZE:
				EdgeTransformations.binarize(graph);
				break;
			case RECODE:
				MatrixRecodeDialog recodeDialog = new MatrixRecodeDialog(displayParent);
				recodeDialog.initialize();
				recodeDialog.setLocationRelativeTo(displayParent);
				recodeDialog.setVisible(true);
				if (!recodeDialog.isOkay()) {
					success = false;
					break;
				}
				// Fires a meta matrix change only when the recoding moved at least one value.
				if (RecodeController.applyRecoding(graph, recodeDialog.getRecoding()).movedCount > 0) {
					graph.getMetaMatrix().fireChangeEvent();
				}
				break;
			case NEGATE:
				EdgeTransformations.negateEdgeWeights(graph);
				break;
			case INVERT:
				EdgeTransformations.invertEdgeWeights(graph);
				break;
			case LOG:
				EdgeTransformations.logarithmEdgeWeights(graph);
				break;
			case ABSOLUTE_VALUE:
				EdgeTransformations.absoluteValueEdgeWeights(graph);
				break;
			case SCALE: {
				// Passes the entered factor as the first argument with 0 as the second. Input that
				// is not a number makes Float.valueOf throw, and the catch below reports it.
				String scaleString = JOptionPane.showInputDialog(displayParent, "<html>Set a scaling factor:", new Float(2));
				if (scaleString != null)
					EdgeTransformations.linearTransformEdgeWeights(graph, Float.valueOf(scaleString), 0);
				else
					success = false;
				break; }
			case ROW_NORMALIZE:
				EdgeTransformations.rowNormalizeEdgeWeights(graph);
				break;
			case COLUMN_NORMALIZE:
				EdgeTransformations.columnNormalizeEdgeWeights(graph);
				break;
			case SUM_NORMALIZE:
				EdgeTransformations.sumNormalizeEdgeWeights(graph);
				break;
			case INCREMENT: {
				// The increment goes through the same linear call with 1 as the first argument and
				// the entered value as the second.
				String scaleString = JOptionPane.showInputDialog(displayParent, "<html>Set an increment:", new Float(1));
				if (scaleString != null)
					EdgeTransformations.linearTransformEdgeWeights(graph, 1, Float.valueOf(scaleString));
				else
					success = false;
				break; }
			case SUBTRACT: {
				// Uses -1 as the first argument and the entered constant as the second.
				String scaleString = JOptionPane.showInputDialog(displayParent, "<html>Set a constant:", new Float(1));
				if (scaleString != null)
					EdgeTransformations.linearTransformEdgeWeights(graph, -1, Float.valueOf(scaleString));
				else
					success = false;
				break; }
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(displayParent, "<html>There was an error recoding the links:<br>" + e.getMessage(), "Recoding Error", JOptionPane.ERROR_MESSAGE);
			success = false;
		}
		if (success)
			JOptionPane.showMessageDialog(displayParent, "Successfully recoded the links.", "Success", JOptionPane.INFORMATION_MESSAGE);

		//Update display
		displayParent.revalidate();
		displayParent.repaint();

	}
}
