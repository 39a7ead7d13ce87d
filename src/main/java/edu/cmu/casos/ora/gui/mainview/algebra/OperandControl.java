/*
 * Provides one operand row for the matrix operation page: a combo box of networks, a scalar field,
 * and transpose and binarize check boxes. The initialize overloads set optional source and target
 * nodeset ids that filter the listed networks. A network is accepted either as it is or when its
 * transpose would match. The transpose box is enabled, forced on or forced off to suit the chosen
 * network. Graph selection, transpose toggles and every scalar text edit notify the registered
 * SelectionListeners. The visibility flags decide which controls are placed, but only when
 * layoutControls runs, as the constructor does before configureControls wires the listeners.
 */
package edu.cmu.casos.ora.gui.mainview.algebra;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.EventListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class OperandControl extends JPanel {
    /**
     * Placeholder kept at index 0 of the combo. getSelectedGraph compares against it by identity
     * and reports it as null, so each control has its own instance.
     */
    private final Graph SELECT_GRAPH = Graph.create("Select a network...");

    private final JLabel graphLabel = new JLabel("Input network:");
    private final JLabel scalarLabel = new JLabel("Scalar:");
    private final JFormattedTextField scalar = CasosNumberFormat.createFormattedTextField(1f);
    private final JComboBox<Graph> graphSelector = new JComboBox<>();
    private final JCheckBox transposed = new JCheckBox("transpose?");
    private final JCheckBox binarized = new JCheckBox("binarize?");
    private String sourceId; // If non-null then only networks matching this source, directly or transposed, are shown
    private String targetId; // If non-null then only networks matching this target, directly or transposed, are shown
    /**
     * Kept in a field so populate can detach it while rebuilding the combo and attach it again
     * afterwards.
     */
    private ItemListener graphSelectionListener;
    /**
     * These flags take effect only in the next layoutControls call; all start true, matching the
     * layout built by the constructor.
     */
    private boolean transposeControlVisible = true;
    private boolean binarizeControlVisible = true;
    private boolean scalarControlVisible = true;

    public OperandControl() {
        layoutControls();
        configureControls();
    }

    public void reset() {
        ComboBoxUtils.reset(graphSelector);
    }

    public interface SelectionListener extends EventListener {
        void graphSelected(OperandControl oc);
    }

    public void setGraphLabel(String label) {
        graphLabel.setText(label);
    }

    /**
     * Drops any filter, so every non-null network is listed. Because both accept tests pass, the
     * transpose box stays under the user's control.
     */
    public void initialize(Collection<Graph> graphs) {
        sourceId = null;
        targetId = null;
        populate(graphs);
    }

    /**
     * Example: with source "agent", agent x task is listed as it is and task x agent is listed for
     * use as its transpose.
     */
    public void initialize(String sourceId, Collection<Graph> graphs) {
        this.sourceId = sourceId;
        targetId = null;
        populate(graphs);
    }

    public void initialize(String sourceId, String targetId, Collection<Graph> graphs) {
        this.sourceId = sourceId;
        this.targetId = targetId;
        populate(graphs);
    }

    void setTransposeControlVisible(boolean b) {
        transposeControlVisible = b;
    }

    void setBinarizeControlVisible(boolean b) {
        binarizeControlVisible = b;
    }

    void setScalarControlVisible(boolean b) {
        scalarControlVisible = b;
    }

    public void addSelectionListener(SelectionListener l) {
        listenerList.add(SelectionListener.class, l);
    }

    public void removeSelectionListener(SelectionListener l) {
        listenerList.remove(SelectionListener.class, l);
    }

    /**
     * Index 0 is the placeholder, so this leaves no network selected.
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

    public void setEnabledGraphSelector(boolean b) {
        graphSelector.setEnabled(b);
    }

    /**
     * Rebuilds the list and keeps the previous selection when that same graph object is still
     * accepted. The listener is removed first, so clearing and refilling trigger no selection
     * handling. The first item added, the placeholder, becomes selected without an event.
     */
    private void populate(Collection<Graph> graphs) {
        Graph selectedGraph = getSelectedGraph();
        boolean found = false;

        graphSelector.removeItemListener(graphSelectionListener);
        graphSelector.removeAllItems();

        int count = 0;
        graphSelector.addItem(SELECT_GRAPH);
        for (Graph g : graphs) {
            if (accept(g) || acceptTranspose(g)) {
                graphSelector.addItem(g);
                if (g == selectedGraph) {
                    found = true;
                }
                ++count;
            }
        }

        // Disabled when no real network passed the filter; count leaves out the placeholder.
        graphSelector.setEnabled(count > 0);
        graphSelector.addItemListener(graphSelectionListener);

        // Reselecting the old graph is a real change away from the placeholder, so the reattached
        // listener sets up the transpose box and notifies listeners. Index 0 is already selected
        // and raises no event, so the check boxes are reset by hand.
        if (found) {
            graphSelector.setSelectedItem(selectedGraph);
        } else {
            graphSelector.setSelectedIndex(0);
            transposed.setSelected(false);
            transposed.setEnabled(false);
            binarized.setSelected(false);
        }
    }

    private void fireGraphSelection() {
        for (SelectionListener l : listenerList.getListeners(SelectionListener.class)) {
            l.graphSelected(this);
        }
    }

    /**
     * Direct match: with no source every network passes. Otherwise the source nodeset must equal
     * sourceId, ignoring case, and when targetId is set the target nodeset must equal it as well.
     */
    private boolean accept(Graph g) {
        if (g == null) {
            return false;
        } else {
            return  sourceId == null ||
                    (sourceId.equalsIgnoreCase(g.getSourceNodeset().getId()) &&
                     (targetId == null || targetId.equalsIgnoreCase(g.getTargetNodeset().getId())));
        }
    }

    /**
     * Transposed match: the network's target must equal sourceId and its source must equal
     * targetId, each test skipped when its id is null. Example: source "agent" with target "task"
     * accepts task x agent here, but not agent x task.
     */
    private boolean acceptTranspose(Graph g) {
        if (g == null) {
            return false;
        } else {
            return  (sourceId == null || sourceId.equalsIgnoreCase(g.getTargetNodeset().getId())) &&
                    (targetId == null || targetId.equalsIgnoreCase(g.getSourceNodeset().getId()));
        }
    }

    private void configureControls() {
        graphSelectionListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    configureTransposeAfterGraphSelection();
                }
            }
        };
        // Toggling transpose reruns the setup, which also notifies listeners so the suggested
        // output id follows. When the setup itself flips the box, the rerun computes the same
        // state and sets the same value, so no further toggle event follows.
        transposed.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                configureTransposeAfterGraphSelection();
            }
        });

        binarized.setToolTipText("<html>Click to binarize the network before applying the operation");

        // Fire our event whenever the scalar text changes, just like we do for combo box selection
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
     * Three cases apply. When both orientations fit, the user chooses. When only the transpose
     * fits, the box is forced on and locked. Otherwise, including when no network is selected, it
     * is forced off and locked. Example: source "agent" with no target and network agent x agent
     * fits both ways.
     */
    private void configureTransposeAfterGraphSelection() {
        Graph g = getSelectedGraph();
        boolean accept = accept(g);
        boolean acceptTranspose = acceptTranspose(g);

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

        // The tooltip shows the selected network's dimensions as "source x target".
        if (g != null) {
            graphSelector.setToolTipText(g.getSourceNodeset().getId() + " x " + g.getTargetNodeset().getId());
        } else {
            graphSelector.setToolTipText(null);
        }

        fireGraphSelection();
    }

    public Graph getSelectedGraph() {
        Graph g = (Graph)graphSelector.getSelectedItem();
        return (g == SELECT_GRAPH) ? null : g;
    }

    public boolean isTransposed() {
        return transposed.isSelected();
    }

    public boolean isBinarized() {
        return binarized.isSelected();
    }

    /**
     * An empty field gives a null value and so the neutral scalar 1.
     */
    public float getScalar() throws NumberFormatException {
        Number n = (Number)scalar.getValue();
        return (n == null) ? 1f : n.floatValue();
    }

    /**
     * The scalar is checked before the network, so only the first failure is reported.
     */
    public boolean validateControls() {
        try {
            getScalar();
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "The scalar is not a valid number.",
                            "Invalid Scalar", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (getSelectedGraph() == null) {
            JOptionPane.showMessageDialog(this, "Please select a network.",
                                        "No Network Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Returns an empty panel when neither check box is visible.
     */
    WindowUtils.VerticalBoxPanel createTransposeBinarizeControl() {
        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();

        if (transposeControlVisible && binarizeControlVisible) {
            panel.alignLeft(transposed, binarized);
        } else if (transposeControlVisible) {
            panel.alignLeft(transposed);
        } else if (binarizeControlVisible) {
            panel.alignLeft(binarized);
        }

        return panel;
    }

    /**
     * Picks one of four table layouts from the visibility flags. Column 0 fills the width with the
     * network label and selector, column 1 takes its preferred width for the scalar, and a third
     * row holds the check boxes. removeAll comes first so that repeated calls don't stack
     * components.
     */
    void layoutControls() {
        super.removeAll();
        if (binarizeControlVisible || transposeControlVisible) {
            if (scalarControlVisible) {

                double p = TableLayout.PREFERRED;
                double f = TableLayout.FILL;
                double[][] size = new double[][] {
                    { f, p },
                    { p, p, p }
                };

                TableLayout layout = new TableLayout(size);
                layout.setHGap(5);
                layout.setVGap(3);
                setLayout(layout);

                add(graphLabel, "0,0");
                add(scalarLabel, "1,0");

                add(graphSelector, "0,1");

                add(scalar, "1,1");

                add(createTransposeBinarizeControl(), "0,2");
            } else {
                double p = TableLayout.PREFERRED;
                double f = TableLayout.FILL;
                double[][] size = new double[][] {
                    { f },
                    { p, p, p }
                };

                TableLayout layout = new TableLayout(size);
                layout.setHGap(5);
                layout.setVGap(3);
                setLayout(layout);

                add(graphLabel, "0,0");
                add(graphSelector, "0,1");
                add(createTransposeBinarizeControl(), "0,2");
            }
        } else if (scalarControlVisible) {
            double p = TableLayout.PREFERRED;
            double f = TableLayout.FILL;
            double[][] size = new double[][] {
                { f, p },
                { p, p }
            };

            TableLayout layout = new TableLayout(size);
            layout.setHGap(5);
            layout.setVGap(3);
            setLayout(layout);

            add(graphLabel, "0,0");
            add(scalarLabel, "1,0");

            add(graphSelector, "0,1");

            add(scalar, "1,1");
        } else {
            double p = TableLayout.PREFERRED;
            double f = TableLayout.FILL;
            double[][] size = new double[][] {
                { f, p },
                { p, p }
            };

            TableLayout layout = new TableLayout(size);
            layout.setHGap(5);
            layout.setVGap(3);
            setLayout(layout);

            add(graphLabel, "0,0");
            add(graphSelector, "0,1");
        }

    }

    /**
     * Demo frame that stacks three controls: one unfiltered, one filtered by source "agent", and
     * one filtered by source and target "agent".
     */
    public static void main(String[] args) throws Exception {
        JFrame app = new JFrame("OperandControl Test");
        app.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        WindowUtils.setNativeLookAndFeel();

        MetaMatrix m = DynetmlImporter.readFileAsMetaMatrix("d:/embassy/data/embassy.xml");

        OperandControl k1 = new OperandControl();
        k1.initialize(m.getGraphs());

        OperandControl k2 = new OperandControl();
        k2.initialize("agent", m.getGraphs());

        OperandControl k3 = new OperandControl();
        k3.initialize("agent", "agent", m.getGraphs());

        WindowUtils.VerticalBoxPanel vpanel = new WindowUtils.VerticalBoxPanel();
        vpanel.add(k1);
        vpanel.add(k2);
        vpanel.add(k3);
        app.add(WindowUtils.createNorthPanel(vpanel), BorderLayout.CENTER);

        app.setSize(300, 200);
        app.setLocationRelativeTo(null);
        app.setVisible(true);
    }
}
