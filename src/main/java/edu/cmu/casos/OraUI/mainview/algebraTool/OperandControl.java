/*
 * Builds a Swing panel where the user picks one network for a matrix operation, can mark it as
 * transposed, and can enter a numeric weight. The initialize methods store optional source and
 * target node-class ids. They then refill the combo box with only the graphs that fit those ids,
 * either as they are or after transposing, and keep the earlier selection if it is still offered.
 * Choosing a graph, toggling the transpose box or editing the weight text all end in
 * fireGraphSelection, which passes this control to each registered SelectionListener. The two
 * visibility setters rebuild the TableLayout grid so that a hidden control takes no column.
 */
package edu.cmu.casos.OraUI.mainview.algebraTool;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.EventListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This is a widget to select a network, optionally transpose it and give it a weight.
 */
class OperandControl extends JPanel {
    /**
     * Listeners receive the control itself so they can read its selected graph, transpose flag and
     * weight; registrations live in the listenerList inherited from JPanel.
     */
    public static interface SelectionListener extends EventListener {
        public void graphSelected(OperandControl operand);
    }

    /**
     * Placeholder placed at index 0 of the combo box by populate; getSelectedGraph maps it to
     * null, so callers never see it as a real graph.
     */
    private final Graph SELECT_GRAPH = Graph.create("Select a network...");

    private final JLabel graphLabel = new JLabel("Input network:");

    /**
     * Weight text; getScalar treats an empty field as 1.0, and any other text must parse as a
     * float.
     */
    private final JTextField scalar = new JTextField("1.0");

    private final JComboBox<Graph> graphSelector = new JComboBox<Graph>();
    private final JCheckBox transposed = new JCheckBox();
    /**
     * Node-class ids that filter which graphs are offered, compared ignoring case; null means that
     * end has no constraint.
     */
    private String sourceId;
    private String targetId;
    /**
     * Created in configureControls and detached while populate refills the list, so refilling does
     * not run the transpose setup or notify listeners for each item added or removed.
     */
    private ItemListener graphSelectionListener;
    /**
     * Read by layoutControls to pick one of four grid shapes.
     */
    private boolean transposeControlVisible = true;
    private boolean scalarControlVisible = true;


    /**
     * configureControls creates graphSelectionListener, which populate later removes and re-adds
     * around each refill.
     */
    public OperandControl() {
        layoutControls();

        configureControls();
    }

    public void setGraphLabel(String s) {
        graphLabel.setText(s);
    }

    /**
     * With no ids, accept returns true for every non-null graph, so the whole list is offered.
     */
    public void initialize(Collection<Graph> graphList) {
        this.sourceId = null;
        this.targetId = null;
        populate(graphList);
    }

    /**
     * Offers graphs whose source class matches, and also graphs whose target class matches,
     * because those fit once transposed.
     */
    public void initialize(String sourceId, Collection<Graph> graphList) {
        this.sourceId = sourceId;
        this.targetId = null;
        populate(graphList);
    }

    /**
     * Offers graphs shaped sourceId x targetId, and also targetId x sourceId because those fit
     * once transposed; for example, with "agent" and "task", both an agent x task graph and a task
     * x agent graph appear.
     */
    public void initialize(String sourceId, String targetId, Collection<Graph> graphList) {
        this.sourceId = sourceId;
        this.targetId = targetId;
        populate(graphList);
    }

    public void setTransposeControlVisible(boolean visible) {
        transposeControlVisible = visible;

        // Specialize layout to this case.
        layoutControls();
    }

    public void setScalarControlVisible(boolean visible) {
        scalarControlVisible = visible;

        // Specialize layout to this case.
        layoutControls();
    }

    public void addSelectionListener(SelectionListener listener) {
        listenerList.add(SelectionListener.class, listener);
    }

    public void removeSelectionListener(SelectionListener listener) {
        listenerList.remove(SelectionListener.class, listener);
    }

    /**
     * Index 0 is the placeholder only after populate has run; on an empty combo box there is no
     * index 0.
     */
    public void clearSelection() {
        graphSelector.setSelectedIndex(0);
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setEnabledGraphSelector(boolean enabled) {
        graphSelector.setEnabled(enabled);
    }

    /**
     * Refills the combo box with the placeholder first, then each graph that fits the current ids
     * either directly or transposed. The earlier selection is restored only if the same object is
     * in the new list; otherwise the placeholder is selected and the transpose box is cleared and
     * disabled.
     */
    private void populate(Collection<Graph> graphList) {
        // Preserve the current graph selection.
        Graph currentSelection = getSelectedGraph();
        // Set by identity comparison, so an equal but different Graph object does not count as the
        // earlier selection.
        boolean found = false;

        // Avoid unnecessary graph selection events.
        graphSelector.removeItemListener(graphSelectionListener);

        // The listener is detached at this point, so the deselection caused by clearing reaches no
        // one.
        graphSelector.removeAllItems();

        int count = 0;
        graphSelector.addItem(SELECT_GRAPH);

        for (Graph graph : graphList) {
            if (accept(graph) || acceptTranspose(graph)) {
                graphSelector.addItem(graph);
                found |= (graph == currentSelection);
                ++count;
            }
        }

        // When nothing matches, the box holds only the placeholder and is disabled.
        graphSelector.setEnabled(count > 0);

        // Reattach listener after populating the control.
        graphSelector.addItemListener(graphSelectionListener);

        // Restore the previous selection.
        if (found) {
            // The placeholder became selected automatically when it was the first item added, so
            // this is a real change of selection; with the listener back, it reruns the transpose
            // setup and notifies listeners.
            graphSelector.setSelectedItem(currentSelection);
        } else {
            // Default to 'Select a network...' option.
            graphSelector.setSelectedIndex(0);

            transposed.setSelected(false);
            transposed.setEnabled(false);
        }
    }

    /**
     * Calls each listener in the order that getListeners returns.
     */
    private void fireGraphSelection() {
        SelectionListener[] listeners = listenerList.getListeners(SelectionListener.class);

        for (SelectionListener listener : listeners) {
            listener.graphSelected(this);
        }
    }

    /**
     * True when the graph fits as it is. Either there is no source constraint, or the source class
     * matches and the target class also matches or is unconstrained. A null sourceId accepts the
     * graph whatever targetId holds.
     */
    private boolean accept(Graph graph) {
        if (graph == null) {
            return false;
        }

        return ((sourceId == null) ||
                (sourceId.equalsIgnoreCase(graph.getSourceNodeClass().getId()) &&
                        ((targetId == null) || targetId.equalsIgnoreCase(graph.getTargetNodeClass().getId())))
        );
    }

    /**
     * True when the graph fits after transposing. Its target class must match sourceId and its
     * source class must match targetId, and each check passes when that id is null. With both ids
     * null, both accept and acceptTranspose are true.
     */
    private boolean acceptTranspose(Graph graph) {
        if (graph == null) {
            return false;
        }

        return ((sourceId == null) || sourceId.equalsIgnoreCase(graph.getTargetNodeClass().getId()))
                && ((targetId == null) || targetId.equalsIgnoreCase(graph.getSourceNodeClass().getId()));
    }

    private void configureControls() {
        // Reacts only to SELECTED events, so the DESELECTED event that goes with each change does
        // not cause a second setup.
        graphSelectionListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    configureTransposeAfterGraphSelection();
                }
            }
        };

        // Toggling the box also notifies listeners. When configureTransposeAfterGraphSelection
        // itself changes the box, this listener runs it once more. That second pass sets the same
        // state, so the box does not change again and the calls stop, but listeners are notified
        // twice.
        transposed.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                configureTransposeAfterGraphSelection();
            }
        });

        // Every edit to the weight text notifies listeners, even while the text is not yet a valid
        // number, so getScalar may throw during that call.
        scalar.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                fireGraphSelection();
            }

            public void removeUpdate(DocumentEvent e) {
                fireGraphSelection();
            }

            public void changedUpdate(DocumentEvent e) {
                fireGraphSelection();
            }
        });
    }

    /**
     * Sets the transpose box from how the selected graph fits. If it fits both ways, the user may
     * choose. If it fits only transposed, the box is forced on and disabled. If it fits only as
     * is, or no graph is selected, the box is forced off and disabled. For example, with ids agent
     * and agent, an agent x agent graph fits both ways and the box stays editable.
     */
    private void configureTransposeAfterGraphSelection() {
        Graph graph = getSelectedGraph();

        boolean accept = accept(graph);
        boolean acceptTranspose = acceptTranspose(graph);

        if (accept && acceptTranspose) {
            transposed.setEnabled(true);
            transposed.setToolTipText("Click to transpose the network before applying the operation.");
        } else {
            transposed.setEnabled(false);

            if (acceptTranspose) {
                transposed.setToolTipText("<html>This network must be transposed for this operation.");
                transposed.setSelected(true);
            } else {
                transposed.setToolTipText("<html>This network cannot be transposed for this operation.");
                transposed.setSelected(false);
            }
        }

        if (graph != null) {
            // The tooltip shows the graph's shape as source class x target class.
            graphSelector.setToolTipText(graph.getSourceNodeClass().getId() + " x " + graph.getTargetNodeClass().getId());
        } else {
            graphSelector.setToolTipText(null);
        }

        fireGraphSelection();
    }

    /**
     * Returns null for the placeholder and for an empty combo box.
     */
    public Graph getSelectedGraph() {
        Graph graph = (Graph) graphSelector.getSelectedItem();
        return graph == SELECT_GRAPH ? null : graph;
    }

    public boolean isTransposed() {
        return transposed.isSelected();
    }

    /**
     * Empty text gives 1. Any other text that Float.parseFloat rejects throws, including text made
     * only of spaces, since that is not empty.
     */
    public float getScalar() throws NumberFormatException {
        return scalar.getText().isEmpty() ? 1f : Float.parseFloat(scalar.getText());
    }

    /**
     * Checks the weight before the graph and shows a dialog only for the first problem found. The
     * weight is checked even when its field is hidden.
     */
    public boolean validateControls() {
        try {
            this.getScalar();   // Validation test
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this,
                    "The scalar is not a valid number.",
                    "Invalid Scalar",
                    JOptionPane.OK_OPTION
            );
            return false;
        }

        if (getSelectedGraph() == null) {
            JOptionPane.showMessageDialog(this,
                    "Please select a network.",
                    "No Network Selected",
                    JOptionPane.OK_OPTION
            );
            return false;
        }

        return true;
    }

    /**
     * Removes all children and builds a two-row TableLayout, with labels on row 0 and controls on
     * row 1. Column 0 uses FILL so the graph selector takes the spare width, and the -2.0 columns
     * take their preferred size. The weight and transpose labels are made anew on each call, while
     * graphLabel and the controls are reused.
     */
    private void layoutControls() {
        super.removeAll();

        final JLabel weightLabel = new JLabel("Weight:");
        final JLabel transposeLabel = new JLabel("Transpose?");

        if (transposeControlVisible && scalarControlVisible) {
            double border = TableLayout.FILL;
            double[][] size =
                    {
                            {border, -2.0, -2.0},
                            {-2.0, -2.0},
                    };
            TableLayout layout = new TableLayout(size);
            layout.setHGap(10);
            layout.setVGap(3);
            setLayout(layout);

            this.add(graphLabel, "0,0");
            this.add(weightLabel, "1,0");
            this.add(transposeLabel, "2,0");
            this.add(graphSelector, "0,1");
            this.add(scalar, "1,1");
            // The alignment "c,t" centres the checkbox across its cell and aligns it to the top.
            this.add(transposed, "2,1,c,t");
        } else if (transposeControlVisible) {
            double border = TableLayout.FILL;
            double[][] size =
                    {
                            {border, -2.0},
                            {-2.0, -2.0},
                    };
            TableLayout layout = new TableLayout(size);
            layout.setHGap(10);
            layout.setVGap(3);
            setLayout(layout);

            this.add(graphLabel, "0,0");
            this.add(transposeLabel, "1,0");
            this.add(graphSelector, "0,1");
            this.add(transposed, "1,1,c,t");
        } else if (scalarControlVisible) {
            double border = TableLayout.FILL;
            double[][] size =
                    {
                            {border, -2.0},
                            {-2.0, -2.0},
                    };
            TableLayout layout = new TableLayout(size);
            layout.setHGap(10);
            layout.setVGap(3);
            setLayout(layout);

            this.add(graphLabel, "0,0");
            this.add(weightLabel, "1,0");
            this.add(graphSelector, "0,1");
            this.add(scalar, "1,1");
        } else {
            double border = TableLayout.FILL;
            double[][] size =
                    {
                            {border},
                            {-2.0, -2.0},
                    };
            TableLayout layout = new TableLayout(size);
            layout.setHGap(10);
            layout.setVGap(3);
            setLayout(layout);

            this.add(graphLabel, "0,0");
            this.add(graphSelector, "0,1");
        }
    }

    /**
     * Manual test window showing three controls, one with no ids, one with a source id and one
     * with both ids, all over graphs read from a meta-network file.
     */
    public static void main(String[] args) throws Exception {
        JFrame frame = new JFrame("OperandControl Test");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        WindowUtils.setNativeLookAndFeel();

        MetaMatrix mmX = MetaMatrixFactory.readFile("d:/embassy/data/embassy.xml");

        final OperandControl c1 = new OperandControl();
        c1.initialize(mmX.getGraphList());

        final OperandControl c2 = new OperandControl();
        c2.initialize("agent", mmX.getGraphList());

        final OperandControl c3 = new OperandControl();
        c3.initialize("agent", "agent", mmX.getGraphList());

        final WindowUtils.VerticalBoxPanel vbp = new WindowUtils.VerticalBoxPanel();
        vbp.add(c1);
        vbp.add(c2);
        vbp.add(c3);

        frame.add(WindowUtils.createNorthPanel(vbp), BorderLayout.CENTER);
        frame.setSize(300, 200);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
