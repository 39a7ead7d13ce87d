/*
 * Swing-facing edits on one network. removeSelfLoops deletes the self-loops of a square network
 * and reports how many were removed in a message box. convertLinkWeights picks a weight transform
 * from the given conversion, first asking the user for a number or range where one is needed and
 * doing nothing on cancel. The arithmetic itself is done by Measures.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.controller;

import edu.cmu.casos.ora.gui.matrixeditor.panel.components.CollapseEdgeDialog;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Controller Logic for Graph Editor Actions
 */
public class GraphEditorController {

    /**
     * For a non-square network nothing is removed and no message is shown.
     */
    public static void removeSelfLoops(Component comp, Graph network) {

        if(network.isSquare()) {
            // The list is taken before removal, and its size is the count reported afterwards.
            List<Edge> selfEdges = network.getSelfLoops();
            for(Edge e : selfEdges) {
                    network.removeEdge(e);
            }

            String title = "Remove Self-Loops Completed";
            if(selfEdges.isEmpty()) {
                    JOptionPane.showMessageDialog(comp,
                                    "The network did not contain any self-links.",
                                    title, JOptionPane.INFORMATION_MESSAGE);

            } else {
                    JOptionPane.showMessageDialog(comp,
                                    "Successfully removed " + selfEdges.size() + " self-loop(s).",
                                    title, JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    public static void convertLinkWeights(Component comp, Graph network, Measures.LinkWeightConversion operation) {
        // Conversions without a case here have no effect.
        switch(operation) {
            case SCALE:
                // A cancelled prompt returns null and is skipped. Non-numeric input makes
                // Float.valueOf throw NumberFormatException, which is not caught here. The three
                // prompts differ only in the arguments passed: scale uses (value, 0), increment
                // (1, value) and subtract (-1, value).
                String number = JOptionPane.showInputDialog(comp, "<html>Set a scaling factor:", new Float(2.0));
                if (number != null) {
                    Measures.linearTransformEdgeWeights(network, Float.valueOf(number), 0);
                }
                break;

            case INCREMENT:
                number = JOptionPane.showInputDialog(comp, "<html>Set an increment:", new Float(1.0));
                if (number != null) {
                    Measures.linearTransformEdgeWeights(network, 1, Float.valueOf(number));
                }
                break;

            case SUBTRACT:
                number = JOptionPane.showInputDialog(comp, "<html>Set a constant:", new Float(1.0));
                if (number != null) {
                    Measures.linearTransformEdgeWeights(network, -1, Float.valueOf(number));
                }
                break;

            case LOG:
                Measures.logorithmEdgeWeights(network);
                break;

            case NEGATE:
                Measures.negateEdgeWeights(network);
                break;

            case INVERT:
                Measures.invertEdgeWeights(network);
                break;

            case ABSOLUTE_VALUE:
                Measures.absoluteValueEdgeWeights(network);
                break;

            case BINARIZE:
                Measures.binarize(network);
                break;

            case COLLAPSE:
                CollapseEdgeDialog dialog = new CollapseEdgeDialog();
                dialog.setLocationRelativeTo(comp);
                dialog.setVisible(true);
                // The collapse runs only if the dialog reports okay, using its lower and upper
                // bounds.
                if (dialog.isOkay()) {
                    Measures.collapseEdgeWeights(network, dialog.getLowerBound(), dialog.getUpperBound());
                }
                break;

            case ROW_NORMALIZE:
                Measures.rowNormalizeEdgeWeights(network);
                break;
        }
    }
}
