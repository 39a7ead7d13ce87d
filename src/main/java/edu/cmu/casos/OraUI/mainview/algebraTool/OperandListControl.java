/*
 * Manages a vertical list of OperandControl rows for one MatrixOperation, with + and - buttons
 * limited by how many inputs the operation takes. The graphs offered in each row come from the row
 * above it. For ADD, SUBTRACT and DOT_MULTIPLY the next input must have the same shape (transposed
 * if the row above is transposed). For MULTIPLY, its source class must equal the previous row's
 * target class. A selection in any row re-filters every row below it and is then passed on to this
 * panel's own listeners. setMatrixOperation must be called before rows are added, because adding,
 * laying out and re-filtering rows all read matrixOperation.
 */
package edu.cmu.casos.OraUI.mainview.algebraTool;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;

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

class OperandListControl extends JPanel {
    /**
     * Receives the OperandControl row that changed, not this list.
     */
    public interface SelectionListener extends EventListener {
        public void graphSelected(OperandControl operand);
    }

    private MatrixOperation matrixOperation;

    /**
     * Full set of graphs; every row gets the whole set together with its own filter ids.
     */
    private final List<Graph> allGraphList = new ArrayList<Graph>();
    private final List<OperandControl> operandList = new ArrayList<OperandControl>();

    /**
     * Reset from matrixOperation.inputGraphCount; they decide the row count and whether the
     * buttons are enabled.
     */
    private int minimumControlCount = 1;
    private int maximumControlCount = 25;

    private final WindowUtils.VerticalBoxPanel listPanel = new WindowUtils.VerticalBoxPanel();

    private final JButton addNewOperandButton = new JButton("+");
    private final JButton removeLastOperandButton = new JButton("-");
    private JComponent buttonPanel;

    /**
     * Shared by every row; it is removed and re-added around each re-initialization so that
     * refilling a row does not feed back through this listener.
     */
    private OperandControl.SelectionListener operandSelectionListener;

    public OperandListControl() {
        super(new BorderLayout());

        buttonPanel = WindowUtils.wrapLeft(addNewOperandButton, 5, removeLastOperandButton);

        addNewOperandButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNewOperand();
            }
        });

        removeLastOperandButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeLastOperand();
            }
        });

        // A change in a row first re-filters the rows after it, then tells outside listeners.
        operandSelectionListener = new OperandControl.SelectionListener() {
            public void graphSelected(OperandControl operand) {
                updateOperandControlGraphChoices(operand);

                fireGraphSelection(operand);
            }
        };

        add(listPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public void setAllGraphs(Collection<Graph> graphs) {
        allGraphList.clear();
        allGraphList.addAll(graphs);

        // Re-filters every row from the top using the new graphs.
        updateOperandControlGraphChoices(null);
    }

    public MatrixOperation getMatrixOperation() {
        return matrixOperation;
    }

    public void setMatrixOperation(MatrixOperation matrixOperation) {
        this.matrixOperation = matrixOperation;

        // The row count is fixed first so that the re-filter covers the final set of rows.
        makeControlCountWithinMinimumAndMaximum();
        updateOperandControlGraphChoices(null);
    }

    public void addSelectionListener(SelectionListener listener) {
        listenerList.add(SelectionListener.class, listener);
    }

    public void removeSelectionListener(SelectionListener listener) {
        listenerList.remove(SelectionListener.class, listener);
    }

    /**
     * Stops at the first failing row, so at most one dialog is shown.
     */
    public boolean validateControls() {
        for (OperandControl oc : operandList) {
            if (!oc.validateControls()) {
                return false;
            }
        }

        return true;
    }

    /**
     * The three list getters return lists in row order, one entry per row; a row with no selection
     * gives null here.
     */
    public List<Graph> getSelectedGraphList() {
        List<Graph> graphList = new ArrayList<Graph>();

        for (OperandControl oc : operandList) {
            graphList.add(oc.getSelectedGraph());
        }

        return graphList;
    }

    public List<Boolean> getTransposeList() {
        List<Boolean> transposeList = new ArrayList<Boolean>();

        for (OperandControl oc : operandList) {
            transposeList.add(oc.isTransposed());
        }

        return transposeList;
    }

    public List<Float> getScalarList() {
        List<Float> scalarList = new ArrayList<Float>();

        for (OperandControl oc : operandList) {
            // Throws NumberFormatException if a weight is invalid; validateControls checks this
            // first.
            scalarList.add(oc.getScalar());
        }

        return scalarList;
    }

    /**
     * Returns the internal list itself, so changes to it change the rows.
     */
    public List<OperandControl> getOperandControls() {
        return operandList;
    }

    private OperandControl getLastOperand() {
        return operandList.isEmpty() ? null : operandList.get(getOperandListSize() - 1);
    }

    /**
     * The new row is filtered by the row that was last before it; the first row has no row above
     * it, so it gets no constraints.
     */
    public void addNewOperand() {
        OperandControl lastOperand = getLastOperand();

        final OperandControl oc = new OperandControl();
        // Numbered from 1; with two rows already present, the new row is labelled "Input 3:".
        oc.setGraphLabel("Input " + (getOperandListSize() + 1) + ":");
        oc.addSelectionListener(operandSelectionListener);

        operandList.add(oc);

        updateOperandControlGraphChoices(lastOperand, oc);

        layoutOperandControls();
    }

    private void fireGraphSelection(OperandControl operand) {
        SelectionListener[] listeners = listenerList.getListeners(SelectionListener.class);

        for (SelectionListener listener : listeners) {
            listener.graphSelected(operand);
        }
    }

    /**
     * Each call starts from the bounds 1 to 25. UNARY allows at most one row and TWO_OR_MORE needs
     * at least two; any other count keeps the starting bounds. For example, going from ADD with
     * four rows to a UNARY operation removes three rows.
     */
    private void makeControlCountWithinMinimumAndMaximum() {
        minimumControlCount = 1;
        maximumControlCount = 25;

        switch (matrixOperation.inputGraphCount) {
            case UNARY:
                maximumControlCount = 1;
                break;
            case ONE_OR_MORE:
                minimumControlCount = 1;
                break;
            case TWO_OR_MORE:
                minimumControlCount = 2;
                break;
        }

        int size = getOperandListSize();

        // Not enough controls.
        while (size < minimumControlCount) {
            addNewOperand();
            ++size;
        }

        // Too many controls.
        while (size > maximumControlCount) {
            removeLastOperand();
            --size;
        }

        layoutOperandControls();
    }

    /**
     * With null, row 0 is re-initialized with no constraints and then each later row is filtered
     * by the one above it. Given a row, only the rows after it are updated, in order, so the
     * change moves down the list; for example, with rows 0 to 3 and row 1 given, the pairs (1,2)
     * and (2,3) are updated.
     */
    private void updateOperandControlGraphChoices(Object startItem) {
        if (startItem == null && getOperandListSize() > 0) {
            updateOperandControlGraphChoices(null, operandList.get(0));
        }

        for (int i = startItem == null ? 1 : operandList.indexOf(startItem) + 1; i < getOperandListSize(); ++i) {
            updateOperandControlGraphChoices(operandList.get(i - 1), operandList.get(i));
        }
    }

    /**
     * Works out the ids that constrain oc2 from oc1's selected graph, swapping source and target
     * when oc1 is transposed. For example, under MULTIPLY, an agent x task graph that is not
     * transposed gives s1 = task, so oc2 offers task x anything graphs and graphs with target
     * task. Operations not listed leave both ids null.
     */
    private void updateOperandControlGraphChoices(OperandControl oc1, OperandControl oc2) {
        String s1 = null;
        String s2 = null;

        if (oc1 != null) {
            // The row above gets its selector enabled again even if its own populate had disabled
            // it.
            oc1.setEnabledGraphSelector(true);

            Graph g1 = oc1.getSelectedGraph();

            String s3 = g1 == null ? null : g1.getSourceNodeClass().getId();
            String s4 = g1 == null ? null : g1.getTargetNodeClass().getId();

            if (oc1.isTransposed()) {
                String s = s3;
                s3 = s4;
                s4 = s;
            }

            // Needs matrixOperation to be set; a null value would throw here.
            switch (matrixOperation) {
                case ADD:
                case SUBTRACT:
                case DOT_MULTIPLY:
                    s1 = s3;
                    s2 = s4;
                    break;

                case MULTIPLY:
                    if (g1 != null) {
                        s1 = s4;
                    }
                    break;
            }
        }

        oc2.removeSelectionListener(operandSelectionListener);
        // initialize may restore a selection and fire events, which reach no one because the
        // shared listener is detached.
        oc2.initialize(s1, s2, allGraphList);
        oc2.addSelectionListener(operandSelectionListener);
    }

    /**
     * Removes the last row, if there is one, and always lays out again. Bounds are not checked
     * here; the enabled state of the buttons and makeControlCountWithinMinimumAndMaximum keep the
     * count in range.
     */
    public void removeLastOperand() {
        int count = getOperandListSize();

        if (count > 0) {
            operandList.remove(count - 1);
        }

        layoutOperandControls();
    }

    public int getOperandListSize() {
        return operandList.size();
    }

    /**
     * Rebuilds the column from operandList and sets each row's transpose and weight visibility for
     * the operation. For UNARY both buttons are hidden; otherwise + is enabled below the maximum
     * and - above the minimum. revalidate makes Swing lay out the changed children again.
     */
    private void layoutOperandControls() {
        listPanel.removeAll();

        for (OperandControl oc : operandList) {
            oc.setTransposeControlVisible(matrixOperation.canTranspose());
            oc.setScalarControlVisible(matrixOperation.canWeight());

            listPanel.alignLeft(oc);
            listPanel.strut(5);
        }

        if (matrixOperation.inputGraphCount == InputGraphCount.UNARY) {
            addNewOperandButton.setVisible(false);
            removeLastOperandButton.setVisible(false);
        } else {
            addNewOperandButton.setEnabled(getOperandListSize() < maximumControlCount);
            removeLastOperandButton.setEnabled(getOperandListSize() > minimumControlCount);

            addNewOperandButton.setVisible(true);
            removeLastOperandButton.setVisible(true);
        }

        this.revalidate();
    }

    /**
     * Test window where an operation is chosen from a combo box and the State button prints each
     * row's graph, transpose flag and weight.
     */
    public static void main(String[] args) throws Exception {
        JFrame frame = new JFrame("OperandControl Test");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        WindowUtils.setNativeLookAndFeel();

        MetaMatrix mmData = MetaMatrixFactory.readFile("d:/embassy/data/embassy.xml");

        final OperandListControl control = new OperandListControl();
        control.setAllGraphs(mmData.getGraphList());
        control.setMatrixOperation(MatrixOperation.ADD);

        final JComboBox matrixOperationCombobox = new JComboBox(MatrixOperation.values());
        matrixOperationCombobox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    control.setMatrixOperation((MatrixOperation) matrixOperationCombobox.getSelectedItem());
                }
            }
        });

        final JButton button = new JButton("State");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (control.validateControls()) {
                    List<Graph> graphList = control.getSelectedGraphList();
                    List<Boolean> transposeList = control.getTransposeList();
                    List<Float> scalarList = control.getScalarList();

                    for (int i = 0; i < control.getOperandListSize(); ++i) {
                        System.out.println("-----------------------------------------");
                        System.out.println(graphList.get(i) + ", transpose = " + transposeList.get(i) + ", scalar = " + scalarList.get(i));
                    }
                }
            }
        });

        JPanel p = new JPanel(new BorderLayout(10, 10));
        p.add(matrixOperationCombobox, BorderLayout.NORTH);
        p.add(control, BorderLayout.CENTER);
        p.add(button, BorderLayout.SOUTH);
        p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        frame.add(p, BorderLayout.NORTH);
        frame.setSize(400, 300);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
