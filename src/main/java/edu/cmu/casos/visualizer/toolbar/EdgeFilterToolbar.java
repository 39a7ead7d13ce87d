/*
 * Filters the links on a touchgraph canvas by numeric weight, either hiding them or drawing them
 * dotted, from a floatable Swing toolbar that starts hidden. The spinners and combo boxes write
 * into shared fields: two thresholds, two comparison modes and the chosen operation. Each listener
 * then calls refreshPanel, which applies the current state. In hide mode only the first comparison
 * reaches the view model's edge-visibility rule. In dotted mode every edge is tested against both
 * comparisons joined by And or Or, its dotted flag is set directly, and each refresh logs an event
 * string, jiggles the canvas and repaints it.
 */
package edu.cmu.casos.visualizer.toolbar;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperLinkRule;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSet;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EdgeFilterToolbar extends JToolBar {
    private JSpinner theSpinnerA;
    private JSpinner theSpinnerB;
    private JFormattedTextField ftfA;
    private JFormattedTextField ftfB;
    private JComboBox greatThanLessThan_comboA;
    private JComboBox greatThanLessThan_comboB;
    private JComboBox operationSelector;
    private JComboBox andOr;

    /**
     * Starting threshold for comparison A, matching spinner A's initial value; with the default
     * Less Than test it matches only weights below -99.
     */
    private double edgeWeightA = -99; // default
    private double edgeWeightB = 0;

    /**
     * Filter state read by refreshPanel and operateOnEdge; each control's listener updates one of
     * these fields before reapplying the filter.
     */
    private Operation command = Operation.LinkCull;
    private EdgeCull cullerA = EdgeCull.LessThan;
    private EdgeCull cullerB = EdgeCull.LessThan;
    private TouchgraphCanvas tgPanel;
    private static final String INSTRUCTIONS = "<html>&nbsp;Use the Link Filter toolbar to show or <br>&nbsp;hide links based on their weight.";

    public EdgeFilterToolbar(TouchgraphCanvas parentCanvas) {
        super("Link Filter", JToolBar.HORIZONTAL);

        tgPanel = parentCanvas;
        setVisible(false);
        // Spinner A ranges over plus or minus 1e10 in steps of 0.05 and shows two decimals; its
        // listener copies each committed value into edgeWeightA and reapplies the filter.
        SpinnerNumberModel model = new SpinnerNumberModel(-99.0, -1.0E10, 1.0E10, 0.05D);

        theSpinnerA = new JSpinner(model);
        theSpinnerA.setEditor(new JSpinner.NumberEditor(theSpinnerA, "0.00"));
        JComponent theEditor = theSpinnerA.getEditor();

        // The editor's text field is kept so the comparison combo can read and rewrite the typed
        // text directly.
        ftfA = ((DefaultEditor) theEditor).getTextField();
        ftfA.setColumns(3);
        theSpinnerA.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                edgeWeightA = (Double) theSpinnerA.getModel().getValue();
                refreshPanel();
            }
        });


        // Spinner B feeds edgeWeightB, which only dotted mode uses; it steps by 0.1 and shows one
        // decimal.
        SpinnerNumberModel modelB = new SpinnerNumberModel(0.0, -1.0E10, 1.0E10, 0.1D);

        theSpinnerB = new JSpinner(modelB);
        theSpinnerB.setEditor(new JSpinner.NumberEditor(theSpinnerB, "0.0"));
        theEditor = theSpinnerB.getEditor();

        ftfB = ((DefaultEditor) theEditor).getTextField();
        ftfB.setColumns(3);
        theSpinnerB.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                edgeWeightB = (Double) theSpinnerB.getModel().getValue();
                refreshPanel();
            }
        });


        Vector operations = new Vector();
        operations.add("Hide links with value:");
        operations.add("Change to dotted-line links:");

        operationSelector = new JComboBox(operations);
        operationSelector.setMaximumSize(new Dimension(200, 25));

        operationSelector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Matches the selected label case-insensitively against the first entry; any other
                // selection means dotted mode, which also reveals the And/Or combo and the second
                // comparison's combo and spinner.
                if (operationSelector.getSelectedItem().toString().compareToIgnoreCase((String) operations.get(0)) == 0) {
                    command = Operation.LinkCull;
                    andOr.setVisible(false);
                    greatThanLessThan_comboB.setVisible(false);
                    theSpinnerB.setVisible(false);
                    // Only the hide branch repaints. Both branches reapply the filter below.
                    repaint();
                } else {
                    command = Operation.LinkDotted;
                    andOr.setVisible(true);
                    greatThanLessThan_comboB.setVisible(true);
                    theSpinnerB.setVisible(true);
                }
                refreshPanel();

            }

        });
        Vector vector1 = new Vector();
        vector1.add("And");
        vector1.add("Or");

        andOr = new JComboBox(vector1);
        andOr.setMaximumSize(new Dimension(200, 25));
        andOr.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refreshPanel();
            }

        });
        // This later call is the size limit in effect, so the combo is capped at 50 by 25.
        andOr.setMaximumSize(new Dimension(50, 25));


        Vector vector = new Vector();
        vector.add("Less Than");
        vector.add("Equal To");
        vector.add("Greater Than");

        // Changing the comparison re-reads spinner A's text field, so a typed value is picked up
        // here even if the spinner has not committed it; the text is then rewritten in the
        // two-decimal format, e.g. typed 1.5 shows as 1.50.
        greatThanLessThan_comboA = new JComboBox(vector);
        greatThanLessThan_comboA.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String type = greatThanLessThan_comboA.getSelectedItem().toString();
                String weight_str = ftfA.getText().toString();

                // An empty text field is treated as threshold 0. Non-numeric text keeps the last
                // committed threshold.
                if (weight_str.equals("")) {
                    edgeWeightA = 0.0D;
                    ftfA.setText(Double.toString(edgeWeightA));
                } else {
                    edgeWeightA = parseWeight(theSpinnerA, weight_str);
                    ftfA.setText(((JSpinner.NumberEditor) theSpinnerA.getEditor()).getFormat().format(edgeWeightA));
                }

                if (type.trim().equalsIgnoreCase("Greater Than")) {
                    cullerA = EdgeCull.GreaterThan;
                    refreshPanel();
                } else if (type.trim().equalsIgnoreCase("Equal To")) {
                    cullerA = EdgeCull.EqualTo;
                    refreshPanel();
                } else {
                    cullerA = EdgeCull.LessThan;
                    refreshPanel();
                }
            }
        });

        greatThanLessThan_comboA.setMaximumSize(new Dimension(100, 25));

        // Built from the same three labels and works like combo A, but writes cullerB and
        // edgeWeightB from spinner B, and its rewritten text uses one decimal.
        greatThanLessThan_comboB = new JComboBox(vector);
        greatThanLessThan_comboB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String type = greatThanLessThan_comboB.getSelectedItem().toString();
                String weight_str = ftfB.getText().toString();

                if (weight_str.equals("")) {
                    edgeWeightB = 0.0D;
                    ftfB.setText(Double.toString(edgeWeightB));
                } else {
                    edgeWeightB = parseWeight(theSpinnerB, weight_str);
                    ftfB.setText(((JSpinner.NumberEditor) theSpinnerB.getEditor()).getFormat().format(edgeWeightB));
                }

                if (type.trim().equalsIgnoreCase("Greater Than")) {
                    cullerB = EdgeCull.GreaterThan;
                    refreshPanel();
                } else if (type.trim().equalsIgnoreCase("Equal To")) {
                    cullerB = EdgeCull.EqualTo;
                    refreshPanel();
                } else {
                    cullerB = EdgeCull.LessThan;
                    refreshPanel();
                }
            }
        });

        greatThanLessThan_comboB.setMaximumSize(new Dimension(100, 25));

        theSpinnerA.setMaximumSize(new Dimension(60, 25));
        theSpinnerB.setMaximumSize(new Dimension(60, 25));

        add(operationSelector);
        add(Box.createRigidArea(new Dimension(5, 0)));
        add(greatThanLessThan_comboA);
        add(Box.createRigidArea(new Dimension(5, 0)));
        add(theSpinnerA);
        add(Box.createRigidArea(new Dimension(5, 0)));
        add(andOr);
        add(Box.createRigidArea(new Dimension(5, 0)));
        add(greatThanLessThan_comboB);
        add(Box.createRigidArea(new Dimension(5, 0)));
        add(theSpinnerB);

        // The second comparison's controls start hidden to match the default hide mode, which uses
        // comparison A alone.
        andOr.setVisible(false);
        greatThanLessThan_comboB.setVisible(false);
        theSpinnerB.setVisible(false);

        setFloatable(true);
        setRollover(true);
        setToolTipText(INSTRUCTIONS);
    }

    public void setUseGreaterThan(boolean useGreaterThan) {
        this.refreshPanel();
    }

    public static enum Operation {
        LinkCull, LinkDotted;
    }

    public static enum EdgeCull {
        GreaterThan, LessThan, EqualTo;
    }

    /**
     * Sets or clears the dotted flag on each edge from the canvas's edge iterator, so raising or
     * lowering a threshold undoes earlier marks; a null iterator leaves all edges unchanged.
     */
    private void dottedLineOperation() {
        GraphEltSet set = tgPanel.getAllNodes();
        tgPanel.getVisibleLocality();
        Iterator iter = set.getEdges();
        if (iter == null) return;

        while (iter.hasNext()) {
            TGEdge edge = (TGEdge) iter.next();

            if (operateOnEdge(edge)) edge.setDotted(true);
            else edge.setDotted(false);
        }
    }

    /**
     * Returns whether an edge matches: comparison A alone in hide mode, or A combined with B in
     * dotted mode. Equal To uses exact double equality. Example in dotted mode: an edge value of
     * 0.5 with A as Greater Than 0.3 gives true, and with B as Less Than 0.2 gives false; And then
     * returns false, Or returns true.
     */
    private boolean operateOnEdge(TGEdge edge) {
        boolean flagA = false;
        int useAnd = 0;

        if (cullerA == EdgeCull.GreaterThan) {
            if (edge.getEdgeValue() > edgeWeightA) flagA = true;
        } else if (cullerA == EdgeCull.EqualTo) {
            if (edge.getEdgeValue() == edgeWeightA) flagA = true;
        } else {
            if (edge.getEdgeValue() < edgeWeightA) flagA = true;
        }

        if (command == Operation.LinkCull) {
            return flagA;
        }

        if (command == Operation.LinkDotted) {
            if (andOr.getSelectedItem().toString().compareToIgnoreCase("And") == 0) {
                useAnd = 1;
            } else {
                useAnd = 0;
            }

            boolean flagB = false;

            if (cullerB == EdgeCull.GreaterThan) {
                if (edge.getEdgeValue() > edgeWeightB) flagB = true;
            } else if (cullerB == EdgeCull.EqualTo) {
                if (edge.getEdgeValue() == edgeWeightB) flagB = true;
            } else {
                if (edge.getEdgeValue() < edgeWeightB) flagB = true;
            }

            if (useAnd != 0) {
                return (flagA & flagB);
            } else {
                return (flagA | flagB);
            }
        }
        return flagA;
    }

    /**
     * Hide mode does not touch edges itself: it passes comparison A and its threshold to the view
     * model's edge-visibility rule and stores the rule back so the view model applies it.
     */
    private void hideLineOperation() {
        SuperLinkRule superRule = (SuperLinkRule) tgPanel.getController().getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);
        superRule.updateLinkFilter(cullerA, edgeWeightA);
        //the supperRules in the view model need updating
        tgPanel.getController().getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, superRule);
    }

    /**
     * Applies the current operation, records it in the controller's event log, then jiggles and
     * repaints the canvas. The message names only comparison A and its threshold, even in dotted
     * mode where B also applies.
     */
    public void refreshPanel() {
        if (command == Operation.LinkCull) {
            hideLineOperation();
        } else {
            dottedLineOperation();
        }

        String type = greatThanLessThan_comboA.getSelectedItem().toString();

        if (command == Operation.LinkDotted) {
            tgPanel.getController().getFrame().usedDottedLinks();
            tgPanel.getController().getOraController().addEventString("<Visualizer:Toolbar>Edges with weight " + type.trim() + " " + edgeWeightA + " made into Dotted Links.");
        } else {
            tgPanel.getController().getOraController().addEventString("<Visualizer:Toolbar>Edges with weight " + type.trim() + " " + edgeWeightA + " hidden.");
        }

        tgPanel.jiggle();
        tgPanel.repaint();
    }

    /**
     * Parses with the spinner's own number format, so text is read the same way it is displayed.
     * DecimalFormat parses from the start and stops at the first unusable character, so "2.5abc"
     * yields 2.5. Text with no leading number throws ParseException, and the spinner's current
     * value is returned instead.
     */
    private static double parseWeight(JSpinner spinner, String text) {
        try {
            return ((JSpinner.NumberEditor) spinner.getEditor()).getFormat().parse(text).doubleValue();
        } catch (ParseException ex) {
            return ((Number) spinner.getValue()).doubleValue();
        }
    }
}
