/*
 * Builds a hidden toolbar for filtering graph links by weight, applied to the edges of a
 * TouchgraphCanvas. The first combo box picks one of two modes. In hide mode, one comparison
 * against weight A decides which links are matched. In dotted mode, a second comparison against
 * weight B can be joined to the first with And/Or. Each spinner, comparator or And/Or change
 * updates the shared fields command, cullerA/B and edgeWeightA/B and then calls refreshPanel.
 * refreshPanel asks operateOnEdge about every edge whose two endpoints are in the visible
 * locality, applies the result as visibility rules or dotted styling, logs an event string and
 * repaints.
 */
package edu.cmu.casos.visualizer.toolbar;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSet;
import edu.cmu.casos.visualizer.touchgraph.graphelements.VisibleLocality;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class EdgeFilterToolbar extends JToolBar {

    /**
     * Selects what refreshPanel does with matching edges: LinkCull feeds them into edge-visibility
     * rules, while LinkDotted toggles their dotted flag.
     */
    public enum Operation {LinkCull, LinkDotted}

    ;
    /**
     * Comparison applied between an edge's value and a threshold in operateOnEdge; EqualTo uses
     * exact double equality.
     */
    public enum EdgeCull {GreaterThan, LessThan, EqualTo}

    ;
    private JSpinner theSpinnerA;
    private JSpinner theSpinnerB;
    private JFormattedTextField ftfA;
    private JFormattedTextField ftfB;

    /**
     * Thresholds read by operateOnEdge; both start at 0 to match the spinners' initial value.
     */
    private double edgeWeightA = 0, edgeWeightB = 0;
    private JComboBox greatThanLessThan_comboA, greatThanLessThan_comboB, operationSelector, andOr;
    private Operation command = Operation.LinkCull;
    /**
     * Both comparators default to LessThan, matching the first entry, "Less Than", of the
     * comparator combo boxes.
     */
    private EdgeCull cullerA = EdgeCull.LessThan, cullerB = EdgeCull.LessThan;

    private TouchgraphCanvas tgPanel;

    private static final String INSTRUCTIONS =
            "<html>&nbsp;Use the Link Filter toolbar to show or <br>" +
                    "&nbsp;hide links based on their weight.";


    /**
     * Adds the controls in a fixed order and hides the second condition (andOr, comparator B,
     * spinner B), because the default mode is LinkCull, which reads only condition A.
     */
    public EdgeFilterToolbar(final TouchgraphCanvas tgPanel) {
        super("Link Filter", SwingConstants.HORIZONTAL);
        this.tgPanel = tgPanel;

        this.setVisible(false);

        // Spinner starts at 0.0, allows values from -1e10 to 1e10 and steps by 0.1; the "0.0"
        // editor pattern shows one decimal place.
        SpinnerNumberModel modelA = new SpinnerNumberModel(0.0, -10000000000.0, 10000000000.0, .1);
        theSpinnerA = new JSpinner(modelA);
        theSpinnerA.setEditor(new JSpinner.NumberEditor(theSpinnerA, "0.0"));
        // Keeps the spinner's own text field so the comparator handler can read and rewrite
        // exactly what the user typed.
        ftfA = ((JSpinner.DefaultEditor) theSpinnerA.getEditor()).getTextField();
        ftfA.setColumns(3);

        theSpinnerA.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Reads the committed model value rather than the text field, so only values the
                // spinner has accepted reach the filter.
                edgeWeightA = (Double) theSpinnerA.getModel().getValue();
                refreshPanel();
            }
        });

        SpinnerNumberModel modelB = new SpinnerNumberModel(0.0, -10000000000.0, 10000000000.0, .1);
        theSpinnerB = new JSpinner(modelB);
        theSpinnerB.setEditor(new JSpinner.NumberEditor(theSpinnerB, "0.0"));
        ftfB = ((JSpinner.DefaultEditor) theSpinnerB.getEditor()).getTextField();
        ftfB.setColumns(3);

        theSpinnerB.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                edgeWeightB = (Double) theSpinnerB.getModel().getValue();
                refreshPanel();
            }
        });

        //choice of what kind of command we want to run
        Vector operations = new Vector();
        operations.add("Hide links with weight:");
        operations.add("Change to dotted-line links:");
        operationSelector = new JComboBox(operations);
        operationSelector.setMaximumSize(new Dimension(200, 25));
        operationSelector.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // Compares the selection with the first list entry, "Hide links with weight:"; any
                // other choice is treated as the dotted-line mode.
                if (operationSelector.getSelectedItem().toString().compareToIgnoreCase((String) operations.get(0)) == 0) {
                    command = Operation.LinkCull;
                    // Hide mode never consults condition B in operateOnEdge, so its controls are
                    // hidden; the dotted branch shows them again.
                    andOr.setVisible(false);
                    greatThanLessThan_comboB.setVisible(false);
                    theSpinnerB.setVisible(false);
                    repaint();
                } else {
                    command = Operation.LinkDotted;
                    andOr.setVisible(true);
                    greatThanLessThan_comboB.setVisible(true);
                    theSpinnerB.setVisible(true);
                }
            }

        });

        Vector andOrItems = new Vector();
        andOrItems.add("And");
        andOrItems.add("Or");
        andOr = new JComboBox(andOrItems);
        andOr.setMaximumSize(new Dimension(200, 25));
        // Choosing And or Or only changes how operateOnEdge joins the two conditions, so the
        // filter is simply reapplied.
        andOr.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                refreshPanel();
            }

        });
        andOr.setMaximumSize(new Dimension(50, 25));

        // Create combo box for choice of less than/equal to/greater than
        Vector greatThanLessThanItem = new Vector();
        // The order matters: the first entry, "Less Than", must match the default value of cullerA
        // and cullerB.
        greatThanLessThanItem.add("Less Than");
        greatThanLessThanItem.add("Equal To");
        greatThanLessThanItem.add("Greater Than");
        greatThanLessThan_comboA = new JComboBox(greatThanLessThanItem);
        greatThanLessThan_comboA.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String selected = greatThanLessThan_comboA.getSelectedItem().toString();

                // Pulls the weight straight from the editor text, so a typed but uncommitted value
                // is used too. Empty text becomes 0. Other text is parsed with the spinner's own
                // format and written back in that format; for example, "2.35" is shown as "2.4"
                // while edgeWeightA keeps 2.35.
                String text = ftfA.getText().toString();
                if (text.equals("")) {
                    edgeWeightA = 0;
                    ftfA.setText(Double.toString(edgeWeightA));
                } else {
                    edgeWeightA = parseWeight(theSpinnerA, text);
                    ftfA.setText(((JSpinner.NumberEditor) theSpinnerA.getEditor()).getFormat().format(edgeWeightA));
                }

                // The label is matched to the enum and refreshPanel is called in every branch; any
                // unmatched text falls through to LessThan.
                if (selected.trim().equalsIgnoreCase("Greater Than")) {
                    cullerA = EdgeCull.GreaterThan;
                    refreshPanel();
                } else if (selected.trim().equalsIgnoreCase("Equal To")) {
                    cullerA = EdgeCull.EqualTo;
                    refreshPanel();
                } else {
                    cullerA = EdgeCull.LessThan;
                    refreshPanel();
                }
            }
        });
        greatThanLessThan_comboA.setMaximumSize(new Dimension(100, 25));

        // Shares the same item Vector as combo A, so the two boxes offer identical choices.
        greatThanLessThan_comboB = new JComboBox(greatThanLessThanItem);
        greatThanLessThan_comboB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String selected = greatThanLessThan_comboB.getSelectedItem().toString();

                String text = ftfB.getText().toString();
                if (text.equals("")) {
                    edgeWeightB = 0;
                    ftfB.setText(Double.toString(edgeWeightB));
                } else {
                    // Same handling as combo A but for condition B: empty text gives 0, otherwise
                    // the text is parsed with spinner B's format.
                    edgeWeightB = parseWeight(theSpinnerB, text);
                    ftfB.setText(((JSpinner.NumberEditor) theSpinnerB.getEditor()).getFormat().format(edgeWeightB));
                }

                if (selected.trim().equalsIgnoreCase("Greater Than")) {
                    cullerB = EdgeCull.GreaterThan;
                    refreshPanel();
                } else if (selected.trim().equalsIgnoreCase("Equal To")) {
                    cullerB = EdgeCull.EqualTo;
                    refreshPanel();
                } else {
                    cullerB = EdgeCull.LessThan;
                    refreshPanel();
                }
            }
        });
        greatThanLessThan_comboB.setMaximumSize(new Dimension(100, 25));

        //force the size of the spinners to prevent jittery behavior
        theSpinnerA.setMaximumSize(new Dimension(60, 25));
        theSpinnerB.setMaximumSize(new Dimension(60, 25));
        
        add(operationSelector);
        add(Box.createRigidArea(new Dimension(5, 0)));

        add(greatThanLessThan_comboA);
        add(Box.createRigidArea(new Dimension(5, 0)));//buffer
        add(theSpinnerA);
        add(Box.createRigidArea(new Dimension(5, 0)));//buffer

        add(andOr);
        add(Box.createRigidArea(new Dimension(5, 0)));//buffer
        
        add(greatThanLessThan_comboB);
        add(Box.createRigidArea(new Dimension(5, 0)));//buffer
        add(theSpinnerB);

        andOr.setVisible(false);
        greatThanLessThan_comboB.setVisible(false);
        theSpinnerB.setVisible(false);
        
        setFloatable(true);
        setRollover(true);
        this.setToolTipText(INSTRUCTIONS);
    }

    /**
     * The argument is not read; calling this only reapplies the current filter.
     */
    public void setUseGreaterThan(boolean b) {
        refreshPanel();
    }

    /**
     * Applies the current link filter to the visible edges and repaints the panel
     */
    public void refreshPanel() {
        // All edges are iterated, but only those with both endpoints in the visible locality are
        // changed. Edges outside the locality keep whatever dotted state or visibility rule they
        // had before.
        GraphEltSet rootNodes = tgPanel.getAllNodes();
        VisibleLocality vl = tgPanel.getVisibleLocality();

        Iterator edges = rootNodes.getEdges();

        // With no edge iterator there is nothing to filter, so the method returns before logging
        // or repainting.
        if (edges == null) return;
        boolean operateOnEdge;
        List notMatchingEdges = new ArrayList();
        List matchingEdges = new ArrayList();

        while (edges.hasNext()) {
            TGEdge curEdge = (TGEdge) edges.next();
            DrawableNode f = curEdge.getFrom();
            DrawableNode t = curEdge.getTo();
            if (vl.containsNode(f) && vl.containsNode(t)) {
                operateOnEdge = operateOnEdge(curEdge);
                // Dotted mode sets the flag on every visible edge, both to true and back to false,
                // so a looser threshold also restores solid lines that an earlier call made
                // dotted.
                if (command == Operation.LinkDotted) {
                    if (operateOnEdge) {
                        curEdge.setDotted(true);
                    } else {
                        curEdge.setDotted(false);
                    }
                } else {
                    if (operateOnEdge) {
                        // In hide mode the edges are only collected here; both lists are turned
                        // into visibility rules after the loop.
                        matchingEdges.add(curEdge.getAsEdge());
                    } else {
                        notMatchingEdges.add(curEdge.getAsEdge());
                    }
                }
            }
        }
        if (command == Operation.LinkCull) {
            GenericRules.createByElementListRule(notMatchingEdges, true);
            // Non-matching edges go into a rule built with true and matching edges into one built
            // with false, so the edges that meet the condition are the ones given the false
            // visibility value.
            tgPanel.getController().getViewModel().addRule(GenericRules.createByElementListRule(notMatchingEdges, true), ViewProperty.EDGE_VISIBILITY);
            tgPanel.getController().getViewModel().addRule(GenericRules.createByElementListRule(matchingEdges, false), ViewProperty.EDGE_VISIBILITY);
        }

        // The logged text describes only the first condition (comparator A and edgeWeightA), even
        // when dotted mode also uses condition B.
        String text = greatThanLessThan_comboA.getSelectedItem().toString();
        if (command == Operation.LinkDotted) {
            tgPanel.getController().getFrame().usedDottedLinks();
            tgPanel.getController().getOraController().addEventString("<Visualizer:Toolbar>Edges with weight " + text.trim() + " " + edgeWeightA + " made into Dotted Links.");
        } else {
            tgPanel.getController().getOraController().addEventString("<Visualizer:Toolbar>Edges with weight " + text.trim() + " " + edgeWeightA + " hidden.");
        }

        // Jiggles the layout before repainting so the canvas redraws with the changed visibility
        // or styling.
        tgPanel.jiggle();
        tgPanel.repaint();
    }

    /**
     * Returns whether an edge meets the filter. Example in dotted mode: A is Less Than 2.0, B is
     * Greater Than 1.0 and And is chosen, so an edge of 1.5 gives true & true = true and is drawn
     * dotted. An edge of 0.5 gives true & false = false, but with Or it would give true.
     */
    private boolean operateOnEdge(TGEdge curEdge) {
        boolean culledPartA = false;
        boolean culledPartB = false;

        if (cullerA == EdgeCull.GreaterThan) {
            if (curEdge.getEdgeValue() > edgeWeightA)
                culledPartA = true;
        } else if (cullerA == EdgeCull.EqualTo) {
            if (curEdge.getEdgeValue() == edgeWeightA) {
                culledPartA = true;
            }
        } else {
            if (curEdge.getEdgeValue() < edgeWeightA)
                culledPartA = true;
        }

        // In hide mode the result depends only on condition A; andOr and condition B are read only
        // in dotted mode.
        if (command == Operation.LinkCull || command != Operation.LinkDotted) {
            return culledPartA;
        }

        boolean useAnd = false;
        // Any selection other than "And" (compared ignoring case) means Or.
        if (andOr.getSelectedItem().toString().compareToIgnoreCase("And") == 0) {
            useAnd = true;
        }

        if (cullerB == EdgeCull.GreaterThan) {
            if (curEdge.getEdgeValue() > edgeWeightB)
                culledPartB = true;
        } else if (cullerB == EdgeCull.EqualTo) {
            if (curEdge.getEdgeValue() == edgeWeightB) {
                culledPartB = true;
            }
        } else {
            if (curEdge.getEdgeValue() < edgeWeightB)
                culledPartB = true;
        }

        if (useAnd) {
            // The non-short-circuit operators are used on booleans already computed, so they give
            // the same result as && and ||.
            return culledPartA & culledPartB;
        }
        return culledPartA | culledPartB;
    }

    /**
     * Parses with the spinner's own NumberFormat so the text is read in the editor's format. A
     * ParseException is rethrown as an unchecked NumberFormatException carrying the bad text; it
     * is not caught in the combo handlers that call this.
     */
    private static double parseWeight(JSpinner spinner, String text) {
        try {
            return ((JSpinner.NumberEditor) spinner.getEditor()).getFormat().parse(text).doubleValue();
        } catch (ParseException ex) {
            throw new NumberFormatException(text);
        }
    }
}
