package edu.cmu.casos.ora.gui.mainview.algebra;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Powerful GUI control for an ordered list of operand inputs; one input per
 * {@link OperandControl} line.
 *
 * <p>
 * Primary Methods:
 * <ul>
 *
 * <li> {@code addNewOperand()} to add a new line for a graph input.
 *
 * <li> {@code setMatrixOperation(operation)} to set up the control for a
 * specific matrix operation (e.g. one or more Graphs for addition or
 * subtraction, one nodeset for a permutation group generator.
 *
 * <li> {@code validateControls()} to verify the form.
 *
 * <li> {@code getSelectedGraphList()} to return the final ordered list of net
 * Graph inputs.
 *
 * <li> {@code getTransposeList()} to return a list of Booleans indicating
 * which lines use the Graph transpose.
 *
 * <li> {@code getScalarList()} to return the scalar multiplier of each input.
 *
 * <li> {@code addSelectionListener(listener)} to listen for online updates to
 * user's choice of graphs (e.g. for dynamic graph explorer of output preview).
 *
 * </ul>
 *
 * <p> Usage Notes:
 * <ul>
 *
 * <li> When the user selects a particular graph in an operand line, the
 * selectable graphs in later lines are pared down.
 *
 * </ul>
 */
class OperandListControl extends JPanel {

    /*
     * Current state.
     */
    private MatrixOperation matrixOperation;
    private final List<Nodeset> allNodesetList = new ArrayList<Nodeset>();
    private final List<Graph> allGraphList = new ArrayList<Graph>();
    private final List<OperandControl> operandList = new ArrayList<OperandControl>();

    /*
     * Minimum and maximum is based on matrix operation.
     */
    private int minimumControlCount = 1;
    private int maximumControlCount = 25;

    /*
     * User-interface gizmos.
     */
    private final WindowUtils.VerticalBoxPanel listPanel = new WindowUtils.VerticalBoxPanel();
    private final JComboBox<Nodeset> nodesetSelector = new JComboBox<Nodeset>();
    private final JButton addNewOperandButton = new JButton("+");
    private final JButton removeLastOperandButton = new JButton("-");
    private JComponent buttonPanel;

    /*
     * Used to update selectable operand control graphs when user clicks on an
     * operand control comboboxes.
     */
    private OperandControl.SelectionListener operandSelectionListener;

    public OperandListControl() {
        setLayout(new BorderLayout());

        // Add/remove buttons for multiple operands.
        buttonPanel = WindowUtils.wrapLeft(addNewOperandButton, 5, removeLastOperandButton);

        // Add listener for user events.
        addNewOperandButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                addNewOperand();
            }
        });
        removeLastOperandButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                removeLastOperand();
            }
        });
        operandSelectionListener = new OperandControl.SelectionListener() {
            @Override
            public void graphSelected(final OperandControl oc) {
                updateOperandControlGraphChoices(oc);
                fireGraphSelection(oc);
            }
        };
        // Fires on both deselection and selection, so listeners may be told twice per change.
        nodesetSelector.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                fireNodesetSelection();
            }
        });

        // Layout panel.
        this.add(listPanel, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);
    }

    //
    // Getters and setters.
    //
    /**
     * Resets the control to a consistent initial state.
     */
    public void reset() {
        ComboBoxUtils.reset(nodesetSelector);
        allNodesetList.clear();
        allGraphList.clear();
        for (OperandControl oc : operandList) {
            oc.reset();
        }
    }

    public void setAllGraphs(final Collection<Graph> allGraphCollection) {
        // Should refactor graph lists and graph comboboxes into an object data
        // structure.
        allGraphList.clear();
        allGraphList.addAll(allGraphCollection);
        // Null refreshes every line from the first, since all choices depend on the graph list.
        updateOperandControlGraphChoices(null);
    }

    public void setAllNodesets(final Collection<Nodeset> allNodesetCollection) {
        allNodesetList.clear();
        allNodesetList.addAll(allNodesetCollection);
        nodesetSelector.removeAllItems();
        for (Nodeset ns : allNodesetList) {
            nodesetSelector.addItem(ns);
        }
    }

    public MatrixOperation getMatrixOperation() {
        return matrixOperation;
    }

    public void setMatrixOperation(final MatrixOperation newMatrixOperation) {
        matrixOperation = newMatrixOperation;
        // The line count is fixed before refreshing choices so newly added lines are initialized
        // with the new operation's rules.
        makeControlCountWithinMinimumAndMaximum();
        updateOperandControlGraphChoices(null);
    }

    public void addSelectionListener(final SelectionListener listener) {
        listenerList.add(SelectionListener.class, listener);
    }

    public void removeSelectionListener(final SelectionListener listener) {
        listenerList.remove(SelectionListener.class, listener);
    }

    public boolean validateControls() {
        for (OperandControl oc : operandList) {
            if (!oc.validateControls()) {
                return false;
            }
        }
        return true;
    }

    public Nodeset getSelectedNodeset() {
        return (Nodeset) nodesetSelector.getSelectedItem();
    }

    public List<Graph> getSelectedGraphList() {
        List<Graph> selectedGraphList = new ArrayList<Graph>();
        for (OperandControl oc : operandList) {
            selectedGraphList.add(oc.getSelectedGraph());
        }
        return selectedGraphList;
    }

    public List<Boolean> getTransposeList() {
        List<Boolean> transposeList = new ArrayList<Boolean>();
        for (OperandControl oc : operandList) {
            transposeList.add(oc.isTransposed());
        }
        return transposeList;
    }

    public List<Boolean> getBinarizeList() {
        List<Boolean> binarizeList = new ArrayList<Boolean>();
        for (OperandControl oc : operandList) {
            binarizeList.add(oc.isBinarized());
        }
        return binarizeList;
    }

    public List<Float> getScalarList() {
        List<Float> scalarList = new ArrayList<Float>();
        for (OperandControl oc : operandList) {
            scalarList.add(oc.getScalar());
        }
        return scalarList;
    }

    /**
     * @return the current operand controls.
     */
    public List<OperandControl> getOperandControls() {
        // The live internal list is returned; changes to it bypass layout and choice updates.
        return operandList;
    }

    //
    // Helper methods.
    //
    private OperandControl getLastOperand() {
        // Returns null when no lines exist, which addNewOperand passes on as "no previous
        // operand", leaving the new line unconstrained.
        return operandList.isEmpty() ? null : operandList.get(getOperandListSize() - 1);
    }

    public void addNewOperand() {
        OperandControl previousOperand = getLastOperand();
        // Add a new operand control.
        OperandControl newOperand = new OperandControl();
        // Labels are 1-based, so the third line added reads "Input 3:".
        newOperand.setGraphLabel("Input " + (getOperandListSize() + 1) + ":");
        newOperand.addSelectionListener(operandSelectionListener);
        operandList.add(newOperand);

        // Restrict newOperand's choices to graphs compatible with the previous
        // operand.
        updateOperandControlGraphChoices(previousOperand, newOperand);

        // Sets visible as per the number of operands.
        layoutOperandControls();
    }

    //
    // Event propagation.
    //
    /**
     * Event call-out to repopulate any output preview graph explorer.
     */
    public interface SelectionListener extends EventListener {

        public void nodesetSelected();

        public void graphSelected(final OperandControl oc);

    }

    private void fireGraphSelection(final OperandControl oc) {
        for (SelectionListener sl : listenerList.getListeners(SelectionListener.class)) {
            sl.graphSelected(oc);
        }
    }

    private void fireNodesetSelection() {
        for (SelectionListener sl : listenerList.getListeners(SelectionListener.class)) {
            sl.nodesetSelected();
        }
    }

    //
    // Consistency of operand controls.
    //
    private void makeControlCountWithinMinimumAndMaximum() {
        // Get minimum and maximum counts.
        minimumControlCount = 0;
        maximumControlCount = 25;
        switch (matrixOperation.inputGraphCount) {
            case NONE_ONLY_NODESET:
                minimumControlCount = 0;
                maximumControlCount = 0;
                break;
            case UNARY:
                minimumControlCount = 1;
                maximumControlCount = 1;
                break;
            case ONE_OR_MORE:
                minimumControlCount = 1;
                break;
            case TWO_OR_MORE:
                minimumControlCount = 2;
                break;
        }

        // Add or remove controls to be within the minimum and maximum count.
        int operandCount = getOperandListSize();
        // Lines are added before any are removed; with the bounds above at most one of these loops
        // runs.
        while (operandCount < minimumControlCount) {
            addNewOperand();
            operandCount++;
        }
        while (operandCount > maximumControlCount) {
            removeLastOperand();
            operandCount--;
        }

        // Reset visibility of buttons.
        layoutOperandControls();
    }

    private void updateOperandControlGraphChoices(Object o) {
        if (o == null && getOperandListSize() > 0) {
            updateOperandControlGraphChoices(null, operandList.get(0));
        }

        // A null argument means every line is rechecked: line 0 is reset to the unrestricted
        // choices above, then each line from index 1 is constrained by its predecessor. Otherwise
        // only the lines after the given control are updated, since earlier lines cannot depend on
        // a later selection.
        int firstIndex = (o == null ? 1 : operandList.indexOf(o) + 1);
        for (int i = firstIndex; i < getOperandListSize(); i++) {
            updateOperandControlGraphChoices(operandList.get(i - 1), operandList.get(i));
        }
    }

    /**
     * Narrows the current line's graph choices to those whose source and target nodesets fit the
     * previous line's selection; a null id leaves that side unconstrained.
     */
    private void updateOperandControlGraphChoices(final OperandControl previousOperand, final OperandControl currentOperand) {
        String sourceNodesetId = null, targetNodesetId = null;

        // Get the source and target of a previous operand.
        if (previousOperand != null) {
            previousOperand.setEnabledGraphSelector(true);
            Graph g = previousOperand.getSelectedGraph();
            String previousSourceId = (g == null ? null : g.getSourceNodeset().getId());
            String previousTargetId = (g == null ? null : g.getTargetNodeset().getId());
            // A transposed operand swaps its rows and columns, so the constraint passed on must
            // use the swapped nodesets.
            if (previousOperand.isTransposed()) {
                String s = previousSourceId;
                previousSourceId = previousTargetId;
                previousTargetId = s;
            }

            // Set the operator as appropriate.
            switch (matrixOperation) {
                case ADD:
                case SUBTRACT:
                case DOT_MULTIPLY:
                    sourceNodesetId = previousSourceId;
                    targetNodesetId = previousTargetId;
                    break;
                // For a 2x3 previous matrix with rows A and columns B, the next operand must have
                // rows B; its columns are left free.
                case MULTIPLY:
                    // The next operand's rows must match the previous operand's columns.
                    if (g != null) {
                        sourceNodesetId = previousTargetId;
                    }
                    break;
                default:
                    break;
            }
        }

        // Update drop-down options for this graph.
        currentOperand.removeSelectionListener(operandSelectionListener);
        currentOperand.initialize(sourceNodesetId, targetNodesetId, allGraphList);
        currentOperand.addSelectionListener(operandSelectionListener);
    }

    /**
     * Does nothing on an empty list apart from relaying out; the removed line keeps its selection
     * listener.
     */
    public void removeLastOperand() {
        int currentCount = getOperandListSize();
        if (currentCount > 0) {
            operandList.remove(currentCount - 1);
        }
        layoutOperandControls();
    }

    public int getOperandListSize() {
        return operandList.size();
    }

    //
    // Layout.
    //
    private void layoutOperandControls() {
        // Updates components of the listControl to correspond with latest change in data.
        listPanel.removeAll();

        // Nodeset-only operations show the nodeset selector instead of any operand lines.
        if (matrixOperation.inputGraphCount == InputGraphCount.NONE_ONLY_NODESET) {
            listPanel.alignLeft("Select a nodeset:");
            listPanel.strut(3);
            listPanel.alignLeft(nodesetSelector);

        } else { // NODESET_ONLY vs. something with graph operands.

            for (OperandControl oc : operandList) {
                // Make sure transposition appears (or not).
                oc.setTransposeControlVisible(matrixOperation.canTranspose());
                oc.setBinarizeControlVisible(matrixOperation.canBinarize());
                // Add scalar control.
                oc.setScalarControlVisible(matrixOperation.canWeight());
                // Re-arrange sub-components (for correct layout).
                oc.layoutControls();
                // Add the operand control to the panel.
                listPanel.alignLeft(oc);
                listPanel.strut(5);
            }
        }

        // Hide add/remove buttons only as required.
        if (matrixOperation.inputGraphCount == InputGraphCount.UNARY
                || matrixOperation.inputGraphCount == InputGraphCount.NONE_ONLY_NODESET) {
            addNewOperandButton.setVisible(false);
            removeLastOperandButton.setVisible(false);
        } else {
            // Buttons are disabled at the bounds rather than hidden, so the count cannot be pushed
            // past the operation's limits.
            addNewOperandButton.setEnabled(getOperandListSize() < maximumControlCount);
            removeLastOperandButton.setEnabled(getOperandListSize() > minimumControlCount);
            addNewOperandButton.setVisible(true);
            removeLastOperandButton.setVisible(true);
        }
        // Needed because components were removed and re-added after the panel was shown.
        revalidate();
    }

    public static void main(String[] args) throws Exception {
        JFrame frame = new JFrame("OperandControl Test");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        WindowUtils.setNativeLookAndFeel();

        MetaMatrix pajekMetaMatrix = DynetmlImporter.readFileAsMetaMatrix("d:/embassy/data/embassy.xml");
        final OperandListControl control = new OperandListControl();
        control.setAllGraphs(pajekMetaMatrix.getGraphs());
        control.setAllNodesets(pajekMetaMatrix.getNodesets());
        control.setMatrixOperation(MatrixOperation.ADD);

        final JComboBox operationSelector = new JComboBox(MatrixOperation.values());
        operationSelector.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    control.setMatrixOperation((MatrixOperation) operationSelector.getSelectedItem());
                }
            }
        });

        JButton stateButton = new JButton("State");
        stateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (control.validateControls()) {
                    List<Graph> selectedGraphList = control.getSelectedGraphList();
                    List<Boolean> transposeList = control.getTransposeList();
                    List<Float> scalarList = control.getScalarList();
                    for (int i = 0; i < control.getOperandListSize(); i++) {
                        System.out.println("-----------------------------------------");
                        System.out.println(selectedGraphList.get(i) + ", transpose = " + transposeList.get(i) + ", scalar = " + scalarList.get(i));
                    }
                }
            }
        });

        JPanel testPanel = new JPanel(new BorderLayout(10, 10));
        testPanel.add(operationSelector, BorderLayout.NORTH);
        testPanel.add(control, BorderLayout.CENTER);
        testPanel.add(stateButton, BorderLayout.SOUTH);
        testPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        frame.add(testPanel, BorderLayout.NORTH);

        frame.setSize(400, 300);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);

    }

}
