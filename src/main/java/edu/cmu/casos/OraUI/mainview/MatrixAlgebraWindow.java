/*
 * Shows a dialog that builds a new network inside a meta-network from one or more chosen networks.
 * It can add, subtract, multiply or cell-multiply networks, apply scalar math, set the diagonal,
 * transpose or fold. Each constructor fixes where the data comes from: the keyframe series picked
 * in a combo box, a given list of graphs, or every keyframe of a dynamic meta-network. setVisible
 * refills the combos, each row's network combo refills the next row, and the operation combo
 * switches between one scalar row and several weighted rows. Compute validates the rows and the
 * output name, then hands off to library routines or local helpers while meta-network events are
 * held off.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.oradll.Algorithms;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class MatrixAlgebraWindow extends OkayCancelCasosDialog {

    /**
     * Created only when no data is piped in; every read of it sits behind a check of
     * hasPipedInData.
     */
    private JComboBox matrixBox;
    private final OraController controller;
    /**
     * First row's network combo; populateGraphs fills it directly, while later rows get their
     * items through the populateGraph2 listener chain.
     */
    private JComboBox graph1Combo;
    private JComboBox operationCombo;
    private JTextField graphIdTextField;
    private Box graphListBox;
    /**
     * Parallel per-row lists: comboBoxList, textFieldList and boxList hold one entry per row, and
     * labelList holds two (the weight label, then the network label), so labelList index 0 is
     * always the first row's weight label.
     */
    private final List<JComboBox> comboBoxList = new ArrayList<>();
    private final List<JTextField> textFieldList = new ArrayList<>();
    private final List<JLabel> labelList = new ArrayList<>();
    private final List<Box> boxList = new ArrayList<>();

    /**
     * True for both the graph-list and dynamic constructors; activeMatrix then takes the place of
     * matrixBox as the meta-network source.
     */
    private boolean hasPipedInData = false;
    /**
     * Set only by the dynamic constructor; when non-null, Compute repeats the operation on every
     * keyframe.
     */
    private DynamicMetaNetwork dynamicMetaNetwork = null;
    private List<Graph> workingGraphs;

    /**
     * Stays null when the given list or keyframe list is empty, in which case populateGraphs fills
     * nothing.
     */
    private MetaMatrix activeMatrix;


    /**
     * Constants appear in the combo in declaration order, so ADD is the initial selection, which
     * matches the two weighted rows initUI builds with scalarMode false. toString supplies the
     * shown title, and singleInput marks operations that use one network and read the field as a
     * scalar rather than a per-row weight.
     */
    private static enum Operation {
        ADD("Add Networks"),
        SUBTRACT("Subtract Networks"),
        MULTIPLY("Multiply Networks"),
        ADD_SCALAR_EXISTING("Add a Scalar to existing links", true),
        ADD_SCALAR("Add a Scalar (dense matrix operation)", true),
        SUBTRACT_SCALAR_EXISTING("Subtract a Scalar from existing links", true),
        SUBTRACT_SCALAR("Subtract a Scalar (dense matrix operation)", true),
        MULTIPLYSCALAR("Multiply by a Scalar", true),
        DIVIDESCALAR("Divide by a Scalar", true),
        DOTPRODUCT("Dot Product Networks"),
        SETDIAGONAL("Set the Diagonal", true),
        TRANSPOSE("Transpose", true),
        FOLD_ROWS_DOT_PRODUCT("Fold Rows - Dot Product", true),
        FOLD_COLUMNS_DOT_PRODUCT("Fold Columns - Dot Product", true),
        FOLD_ROWS_PEARSONS("Fold Rows - Pearson's Correlation", true),
        FOLD_COLUMNS_PEARSONS("Fold Columns- Pearson's Correlation", true);

        private String title;
        boolean singleInput;

        private Operation(String title, boolean singleInput) {
            this.title = title;
            this.singleInput = singleInput;
        }

        private Operation(String title) {
            this(title, false);
        }

        public String toString() {
            return title;
        }

        public boolean isSingleInput() {
            return singleInput;
        }
    }

    /**
     * Standalone mode: the user picks the meta-network from the dataset's keyframe series.
     */
    public MatrixAlgebraWindow(OraFrame sna) {
        super(sna, true, sna.getController().getPreferencesModel());
        this.controller = sna.getController();
        initUI();
    }

    /**
     * The meta-network is the one owning the first graph; the list itself feeds the first row and
     * is sorted in place when the combo is filled.
     */
    public MatrixAlgebraWindow(OraFrame sna, List<Graph> workingGraphs) {
        super(sna, true, sna.getController().getPreferencesModel());
        this.controller = sna.getController();

        hasPipedInData = true;
        this.workingGraphs = workingGraphs;

        if (workingGraphs.size() > 0) {
            //activeMatrix is needed so ActionListeners have access to the active matrix
            activeMatrix = workingGraphs.get(0).getMetaMatrix();
        }

        initUI();
    }

    /**
     * The first keyframe supplies the choices; at compute time the chosen ids are looked up again
     * in each keyframe. With no keyframes, initUI is not run.
     */
    public MatrixAlgebraWindow(OraFrame oraFrame, DynamicMetaNetwork dynamicMetaNetwork) {
        super(oraFrame, true, oraFrame.getController().getPreferencesModel());
        this.controller = oraFrame.getController();

        //We'll be "adding" one graph to 3 different keyframes pretty much, instead
        //of adding 3 graphs to 1 keyframe.
        //
        // eg
        //  G1+G2->G3 F1
        //  G1+G2->G3 F2
        //  G1+G2->G3 F3
        //  . . .
        //  G1+G2->G3 Fn
        //
        hasPipedInData = true;
        this.dynamicMetaNetwork = dynamicMetaNetwork;

        if (dynamicMetaNetwork.getKeyframeCount() > 0) {
            //activeMatrix is needed so ActionListeners have access to the active matrix
            activeMatrix = dynamicMetaNetwork.getKeyframeList().get(0);
            workingGraphs = activeMatrix.getGraphList();
            initUI();
        }


    }

    @Override
    public void setVisible(boolean visible) {
        // Lists are refreshed on every call, including when the dialog is being hidden.
        populate();
        super.setVisible(visible);
    }

    /**
     * Fills the meta-network combo (standalone mode only), picks a default, then reloads the first
     * row.
     */
    private void populate() {
        if (!hasPipedInData) {
            //set matrix combo box
            matrixBox.removeAllItems();
            // Changing the items or the selection here triggers the item listener from initUI,
            // which reloads the first row.
            for (MetaMatrix mm : controller.getDatasetModel().getKeyframeSeries()) {
                matrixBox.addItem(mm);
            }
        }

        // The dataset's selected parent meta-network is the preferred default; without one, the
        // first keyframe is chosen.
        MetaMatrix parentMatrix = this.controller.getDatasetController().getSelectedParentMetaMatrix();
        if (!hasPipedInData) {
            if (parentMatrix != null) {
                matrixBox.setSelectedItem(parentMatrix);
            } else {
                matrixBox.setSelectedIndex(0);
            }
        }

        populateGraphs();
    }

    /**
     * Row one gets every graph of the selected meta-network, or workingGraphs when data is piped
     * in; later rows refill through their listeners when row one's selection changes.
     */
    private void populateGraphs() {
        MetaMatrix mm = null;
        if (!hasPipedInData) {
            mm = getMetaMatrix();
        } else {
            mm = activeMatrix;
        }

        if (!hasPipedInData && mm != null) {
            populateGraphComboBox(graph1Combo, mm.getGraphList());
        } else if (mm != null) {
            populateGraphComboBox(graph1Combo, workingGraphs);
        }
    }

    /**
     * Sorts the given list in place by Graph's natural order and re-adds every item. The earlier
     * selection is restored only if it is still among the items; otherwise the first added graph
     * stays selected, and an empty list leaves the combo empty.
     */
    private void populateGraphComboBox(JComboBox combo, List<Graph> graphs) {
        Collections.sort(graphs);
        Graph graph = (Graph) combo.getSelectedItem();
        combo.removeAllItems();
        for (Graph g : graphs) {
            combo.addItem(g);
        }
        if (graph != null) {
            combo.setSelectedItem(graph);
        }
    }

    /**
     * Works out which graphs may pair with the graph chosen in graphCombo1 under the current
     * operation. It returns without touching graphCombo2 when there is no meta-network or no
     * selection. In piped mode the partners come from activeMatrix's graphs, not from
     * workingGraphs.
     */
    private void populateGraph2(JComboBox graphCombo1, JComboBox graphCombo2) {
        Operation op = getOperation();
        MetaMatrix mm = null;
        if (!hasPipedInData) {
            mm = getMetaMatrix();
        } else {
            mm = activeMatrix;
        }

        if (mm == null) {
            return;
        }

        Graph g1 = (Graph) graphCombo1.getSelectedItem();
        if (g1 == null) {
            return;
        }
        List<Graph> graphList = new ArrayList<>();
        // Multiply needs g1's target nodeset to be the same object as g2's source nodeset (for
        // example, agent x task times task x resource). Add, subtract and dot product need
        // matching nodesets; that list includes g1 itself, so an operation with itself can be
        // chosen. For any other operation the list stays empty.
        if (op == Operation.MULTIPLY) {
            for (Graph g2 : mm.getGraphList()) {
                if (g1.getTargetNodeClass() == g2.getSourceNodeClass()) {
                    graphList.add(g2);
                }
            }
        } else if (op == Operation.ADD || op == Operation.SUBTRACT || op == Operation.DOTPRODUCT) {
            graphList = mm.getIncidentGraphs(g1.getSourceNodeClass(), g1.getTargetNodeClass());
        }
        populateGraphComboBox(graphCombo2, graphList);
    }

    private MetaMatrix getMetaMatrix() {
        return (MetaMatrix) matrixBox.getSelectedItem();
    }

    private Operation getOperation() {
        return (Operation) operationCombo.getSelectedItem();
    }

    private String getOutputGraphId() {
        return graphIdTextField.getText();
    }

    /**
     * One id per row, in row order; run checks first that every row has a selection.
     */
    private List<String> getInputGraphIdList() {
        List<String> inputIdList = new ArrayList<>();
        for (JComboBox comboBox : this.comboBoxList) {
            Graph graph = (Graph) comboBox.getSelectedItem();
            inputIdList.add(graph.getId());
        }
        return inputIdList;
    }

    /**
     * weights[i] belongs to row i. Commas are stripped first, so "1,250.5" parses as 1250.5; text
     * that is still not a number makes parseFloat throw NumberFormatException.
     */
    private float[] getWeights() {
        float[] weights = new float[textFieldList.size()];
        for (int i = 0; i < textFieldList.size(); ++i) {
            JTextField textField = textFieldList.get(i);
            weights[i] = Float.parseFloat(textField.getText().replace(",", ""));
        }
        return weights;
    }

    /**
     * scalarMode records which layout is showing, so rows are added or removed only when the
     * operation crosses between single-input and multi-input, not on every pick.
     */
    private void hideComponents() {
        Operation operation = getOperation();

        if (!operation.isSingleInput() && scalarMode) {
            // The single-input layout has exactly one row, so adding one restores the minimum of
            // two weighted rows.
            addAnotherGraphButtonClicked();
            addGraphButton.setVisible(true);
            labelList.get(0).setText("Weight: ");
            scalarMode = false;
        } else if (operation.isSingleInput() && !scalarMode) {
            // Strips rows until only the first remains.
            while (comboBoxList.size() >= 2) {
                removeAnotherGraphButtonClicked();
            }
            addGraphButton.setVisible(false);
            labelList.get(0).setText("Scalar Value: ");
            scalarMode = true;
        }

        // Transpose and the four folds take no number, so the field is hidden; it keeps its text,
        // and getWeights still parses it.
        boolean showWeight = (operation != Operation.TRANSPOSE
                && operation != Operation.FOLD_ROWS_DOT_PRODUCT
                && operation != Operation.FOLD_COLUMNS_DOT_PRODUCT
                && operation != Operation.FOLD_ROWS_PEARSONS
                && operation != Operation.FOLD_COLUMNS_PEARSONS);
        labelList.get(0).setVisible(showWeight);
        textFieldList.get(0).setVisible(showWeight);
    }

    /**
     * Builds the north area (help text, meta-network combo in standalone mode, operation combo),
     * the scrollable rows with the + and - buttons, and the south area for the output name.
     */
    private void initUI() {

        setTitle("Matrix Algebra");
        Box matrixCombo = new Box(BoxLayout.Y_AXIS);

        //add informational text at top-left of window
        Component topText = WindowUtils.alignLeft("<html>Use this window to perform operations on "
                + "networks within a meta-network.<br>The value of each link will be multiplied by "
                + "the specified weight<br>before the operation.");
        matrixCombo.add(topText);
        matrixCombo.add(Box.createVerticalStrut(15));

        if (!hasPipedInData) {
            JLabel matrixLabel = new JLabel("Select a meta-network: ");
            matrixCombo.add(matrixLabel);
            matrixLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

            matrixBox = new JComboBox();
            matrixBox.setMaximumRowCount(12);
            matrixBox.setAlignmentX(Component.LEFT_ALIGNMENT);

            Component top = WindowUtils.wrapLeft(matrixBox);
            matrixCombo.add(top);

            // Picking another meta-network reloads the first row, which cascades to later rows.
            matrixBox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    populateGraphs();
                }

            });
        }

        //Operation combo box
        Box operationLabelPanel = new Box(BoxLayout.Y_AXIS);
        JLabel operationLabel = new JLabel("Select an operation:");
        this.operationCombo = new JComboBox(Operation.values());
        operationCombo.setMaximumRowCount(12);
        operationCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
        operationLabelPanel.add(operationLabel);
        operationLabelPanel.add(operationCombo);
        // Row two is refilled first because its eligible partners depend on the operation; the
        // layout switch follows.
        operationCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (comboBoxList.size() > 1) {
                    populateGraph2(comboBoxList.get(0), comboBoxList.get(1));
                }
                hideComponents();
            }
        });

        matrixCombo.add(Box.createVerticalStrut(10));
        matrixCombo.add(WindowUtils.wrapLeft(operationLabelPanel));
        matrixCombo.add(Box.createVerticalStrut(10));

        setNorthComponent(matrixCombo);

        //Network selection rows in the center section
        Box fourBoxes = Box.createVerticalBox();
        graphListBox = new Box(BoxLayout.Y_AXIS);

        //add buttons that allow you to select more than two graphs to perform an operation on
        minusButton = new JButton("-");
        minusButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Keeps at least two rows for multi-input operations.
                if (comboBoxList.size() > 2) {
                    removeAnotherGraphButtonClicked();
                }
            }

        });
        minusButton.setToolTipText("Remove Network from Matrix Algebra tool");
        minusButton.setVisible(false);

        // Builds rows one and two; the second registers a listener on the first and is filled
        // right away.
        graph1Combo = createParamField();
        createParamField();

        addGraphButton = new JButton("+");
        addGraphButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addAnotherGraphButtonClicked();
            }
        });

        Box buttons = new Box(BoxLayout.X_AXIS);
        buttons.add(addGraphButton);
        buttons.add(Box.createHorizontalStrut(10));
        buttons.add(minusButton);

        //graphListBox and the buttons go at the top of the scrolled panel
        fourBoxes.add(graphListBox);
        fourBoxes.add(Box.createVerticalStrut(5));
        fourBoxes.add(WindowUtils.wrapLeft(buttons));

        JPanel nestedPanel = new JPanel(new BorderLayout());
        nestedPanel.add(fourBoxes, BorderLayout.NORTH);

        JScrollPane graphList = new JScrollPane(nestedPanel);
        setCenterComponent(graphList);

        //Bottom panel
        Box bottom = Box.createVerticalBox();

        graphIdTextField = new JTextField("");
        bottom.add(Box.createVerticalStrut(10));
        bottom.add(WindowUtils.alignLeft("Enter a name for the resulting network:"));
        bottom.add(WindowUtils.alignLeft(graphIdTextField));
        bottom.add(WindowUtils.alignLeft("<html>The new network will be added to the "
                + "meta-network selected above."));
        bottom.add(Box.createVerticalStrut(10));

        setCancelButtonText("Close");
        setOkayButtonText("Compute");
        addOkayButtonListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                run();
            }
        });
        setSouthComponent(bottom);
        setCloseAfterOkay(false);

        // Only checks that the output name is not empty, and returns focus to the name field if it
        // is; name clashes are checked later, per meta-network, by validateUserInput.
        super.setValidateListener(new ValidateListener() {
            @Override
            public boolean validate() {
                if (MetaMatrixGuiUtils.checkNetworkIdNotEmpty(MatrixAlgebraWindow.this, getOutputGraphId()) == false) {
                    graphIdTextField.requestFocusInWindow();
                    return false;
                }
                return true;
            }
        });

    }


    private JButton minusButton;
    private JButton addGraphButton;
    /**
     * Starts false because the initially selected operation, ADD, takes several weighted rows.
     */
    private boolean scalarMode = false;

    private void addAnotherGraphButtonClicked() {
        createParamField();
        // Lays the dialog out again so the new row shows.
        validate();
    }

    /**
     * Undoes one createParamField call: the last row's two labels, combo, field and box leave the
     * lists, and graphListBox loses the row wrapper and the strut added before it.
     */
    private void removeAnotherGraphButtonClicked() {
        //remove UI components in reverse order that they were added
        labelList.remove(labelList.size() - 1).setVisible(false);
        labelList.remove(labelList.size() - 1).setVisible(false);
        comboBoxList.remove(comboBoxList.size() - 1).setVisible(false);
        textFieldList.remove(textFieldList.size() - 1).setVisible(false);
        boxList.remove(boxList.size() - 1).setVisible(false);
        graphListBox.remove(graphListBox.getComponentCount() - 1);
        graphListBox.remove(graphListBox.getComponentCount() - 1);

        if (comboBoxList.size() == 2) {
            minusButton.setVisible(false);
        }
        validate();
    }

    /**
     * Builds one network row with a weight field and appends it to every per-row list and to
     * graphListBox; returns the row's network combo.
     */
    private JComboBox createParamField() {

        // Zero-based index of the row being built; the label shows it counted from 1.
        final int nextComboBoxIndex = comboBoxList.size();

        Box selectGraph = new Box(BoxLayout.Y_AXIS);
        Box paramBox = new Box(BoxLayout.Y_AXIS);
        final JLabel paramTextLabel = new JLabel("Weight: ");
        final JFormattedTextField paramValue = new JFormattedTextField();
        // Default weight 1 leaves link values unchanged.
        paramValue.setValue(new Float(1.0f));

        JLabel selectGraphLabel = new JLabel("Select network " + (nextComboBoxIndex + 1) + ": ");
        final JComboBox graphCombo = new JComboBox();
        graphCombo.setMaximumRowCount(12);
        graphCombo.setPreferredSize(new Dimension(250, 20));

        // Chains rows: row n's combo is refilled whenever row n-1 fires an action event, such as a
        // selection change. For example, picking in row one refills row two, which in turn refills
        // row three. It is also filled at once here.
        if (nextComboBoxIndex > 0) {
            final JComboBox previousCombo = comboBoxList.get(nextComboBoxIndex - 1);
            previousCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    populateGraph2(previousCombo, graphCombo);
                }
            });
            populateGraph2(previousCombo, graphCombo);
        }

        graphCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
        paramBox.add(paramTextLabel);
        paramBox.add(paramValue);
        selectGraph.add(selectGraphLabel);
        selectGraph.add(graphCombo);
        Box newLineWithGraph = new Box(BoxLayout.X_AXIS);
        newLineWithGraph.add(selectGraph);
        newLineWithGraph.add(Box.createHorizontalStrut(10));
        newLineWithGraph.add(paramBox);

        comboBoxList.add(graphCombo);
        textFieldList.add(paramValue);
        labelList.add(paramTextLabel);
        labelList.add(selectGraphLabel);
        boxList.add(newLineWithGraph);

        // The minus button appears once a third row exists.
        if (comboBoxList.size() > 2) {
            minusButton.setVisible(true);
        }

        graphListBox.add(Box.createVerticalStrut(5));
        graphListBox.add(WindowUtils.wrapLeft(newLineWithGraph));
        return graphCombo;
    }

    /**
     * Refuses to run unless every row has a network, then either runs once on the chosen
     * meta-network or once per keyframe.
     */
    private void run() {
        for (JComboBox comboBox : this.comboBoxList) {
            if (comboBox.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, "Select a network in every row.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        if (dynamicMetaNetwork == null) {
            // Only this single-meta-network path reports success.
            boolean success = run(hasPipedInData ? activeMatrix : getMetaMatrix(), getInputGraphIdList(),
                    getWeights(), getOperation(), getOutputGraphId());
            if (success) {
                JOptionPane.showMessageDialog(this, "The operation completed successfully.", "Complete", JOptionPane.INFORMATION_MESSAGE);
            }
        } else {
            // Ids and weights are re-read from the dialog for each keyframe, and each result is
            // ignored, so a keyframe lacking one of the ids or failing simply leaves no output
            // there while the loop goes on.
            for (MetaMatrix mm : dynamicMetaNetwork.getKeyframeList()) {
                run(mm, getInputGraphIdList(), getWeights(), getOperation(), getOutputGraphId());
            }
        }
    }

    /**
     * Validates the output id for this meta-network, resolves ids to graphs, runs the chosen
     * operation, then fires an add event for the output network. Returns false on invalid input, a
     * missing input graph, or any exception.
     */
    private boolean run(MetaMatrix metaMatrix, List<String> inputGraphList, float[] weights, Operation operation, String outputGraphId) {
        boolean success = validateUserInput(metaMatrix, outputGraphId);

        if (success) {
            //get selected graphs
            Graph[] graphs = new Graph[inputGraphList.size()];
            // A missing id returns false before the cursor or event state is changed.
            for (int i = 0; i < inputGraphList.size(); ++i) {
                graphs[i] = metaMatrix.getGraph(inputGraphList.get(i));
                if (graphs[i] == null) {
                    return false;
                }
            }

            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Events are held off while the output network is built. They are switched back on
                // before the add event fires, and the finally block switches them on again if
                // something threw.
                metaMatrix.setEnableEvents(false);
                if (operation == Operation.ADD
                        || operation == Operation.SUBTRACT
                        || operation == Operation.MULTIPLY) {
                    // operation.name() passes the constant name, "ADD", "SUBTRACT" or "MULTIPLY",
                    // with one weight per graph.
                    Algorithms.matrixAlgebra(metaMatrix, graphs, weights, operation.name(), outputGraphId);
                } else if (operation == Operation.DOTPRODUCT) {
                    dotProduct(metaMatrix, graphs, weights, outputGraphId);
                } else if (operation == Operation.SETDIAGONAL) {
                    setDiagonal(metaMatrix, graphs[0], weights[0], outputGraphId);
                } else if (operation == Operation.TRANSPOSE) {
                    try {
                        Measures.transposeGraph(metaMatrix, graphs[0], outputGraphId);
                    } catch (DuplicateGraphException e) {
                        success = false;
                    }
                } else if (operation == Operation.FOLD_ROWS_DOT_PRODUCT) {
                    // true folds over rows and false over columns; these calls get the graph and
                    // output id but not metaMatrix.
                    FoldNetworkDialog.foldGraph(graphs[0], outputGraphId, true, Algorithms.FoldMethod.DOT_PRODUCT);
                } else if (operation == Operation.FOLD_COLUMNS_DOT_PRODUCT) {
                    FoldNetworkDialog.foldGraph(graphs[0], outputGraphId, false, Algorithms.FoldMethod.DOT_PRODUCT);
                } else if (operation == Operation.FOLD_ROWS_PEARSONS) {
                    FoldNetworkDialog.foldGraph(graphs[0], outputGraphId, true, Algorithms.FoldMethod.PEARSON_CORRELATION);
                } else if (operation == Operation.FOLD_COLUMNS_PEARSONS) {
                    FoldNetworkDialog.foldGraph(graphs[0], outputGraphId, false, Algorithms.FoldMethod.PEARSON_CORRELATION);
                } else { //The rest of the operations are different flavors of scalar math
                    scalarMath(metaMatrix, graphs, weights, operation, outputGraphId);
                }

                metaMatrix.setEnableEvents(true);
                //fire add event for the new network
                metaMatrix.getGraph(outputGraphId).fireAddEvent();
            } catch (Exception e) {
                success = false;
            } finally {
                setCursor(Cursor.getDefaultCursor());
                metaMatrix.setEnableEvents(true);
            }
        }
        return success;
    }

    /**
     * Clones the graph and sets every diagonal cell, up to the shorter side, to weight. For a 5x3
     * graph that is cells (0,0), (1,1) and (2,2): missing links are created and existing ones
     * overwritten. The clone is copied in under the output id.
     */
    private void setDiagonal(MetaMatrix metaMatrix, Graph graph, float weight,
                             String outputGraphId) {
        int size = Math.min(graph.getSourceNodeClass().getSize(),
                graph.getTargetNodeClass().getSize());
        Graph newGraph = graph.clone();
        for (int i = 0; i < size; ++i) {
            Edge edge = newGraph.getEdge(i, i);
            if (edge == null) {
                newGraph.createEdge(newGraph.getSourceNodeClass().getNode(i), newGraph.getTargetNodeClass().getNode(i), weight);
            } else {
                edge.setValue(weight);
            }
        }
        try {
            metaMatrix.copyGraph(newGraph, outputGraphId);
        } catch (DuplicateGraphException | DuplicateNodesetException e) {
            //already handled in UI since there is already a check valid output id
        }
    }

    /**
     * Multiplies all rows' networks cell by cell after scaling each by its weight, then copies the
     * result in under id.
     */
    private void dotProduct(MetaMatrix metaMatrix, Graph[] graphs, float[] weights, String id) {
        Graph[] scaledGraphs = new Graph[graphs.length];
        // Every scaled copy is a clone of graphs[i], which has the first graph's nodesets. Each
        // link value is multiplied by that row's weight before the product.
        for (int i = 0; i < scaledGraphs.length; ++i) {
            scaledGraphs[i] = graphs[i].clone();
            for (Edge edge : scaledGraphs[i].getLinks()) {
                edge.setValue(edge.getValue() * weights[i]);
            }
        }

        Graph scaledProduct = scaledGraphs[0];

        // Cells are multiplied one after another: with weights 2 and 3 and cell values 4 and 5,
        // the output cell is (4*2)*(5*3) = 120. If one step fails, the whole operation fails and
        // no output network is saved.
        for (int i = 1; i < graphs.length; ++i) {
            Graph scaledGraph = scaledGraphs[i];
            Graph product = scaledGraph.clone();

            try {
                // After cellMultiply the code treats product, the clone of the current row, as the
                // running result. A failure is rethrown so run reports it.
                Measures.cellMultiply(1f, scaledProduct, 1f, product);
                scaledProduct = product;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        try {
            metaMatrix.copyGraph(scaledProduct, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the first row's scalar to its network and stores a modified clone under
     * outputGraphId.
     */
    private void scalarMath(
            MetaMatrix metaMatrix,
            Graph[] graphs,
            float weights[],
            Operation operation,
            String outputGraphId) {
        // In single-input mode the first row's field is the only one shown, and it holds the
        // scalar.
        float value = weights[0];
        Graph oldGraph = graphs[0];
        Graph newGraph = oldGraph.clone();

        // Dense variants visit every cell and read from the untouched graph, treating a missing
        // link as 0. Adding 2 to a 3x2 graph turns an empty cell into 2 and a cell of 5 into 7,
        // filling all six cells.
        if (operation == Operation.SUBTRACT_SCALAR
                || operation == Operation.ADD_SCALAR) {
            float additive = (operation == Operation.SUBTRACT_SCALAR) ? -value : value;
            Nodeset sourceClass = oldGraph.getSourceNodeClass();
            Nodeset targetClass = oldGraph.getTargetNodeClass();
            for (int i = 0; i < newGraph.getRowCount(); ++i) {
                for (int j = 0; j < newGraph.getColumnCount(); ++j) {
                    Edge oldEdge = oldGraph.getEdge(i, j);
                    float newValue = ((oldEdge == null) ? 0 : oldEdge.getValue()) + additive;
                    newGraph.setLinkValue(sourceClass.getNode(i), targetClass.getNode(j), newValue);
                }
            }
        } else {
            Iterable<Edge> edgeList = newGraph.getLinks();
            // Subtracting from existing links becomes adding the negated value, for example
            // subtract 3 becomes add -3; only present links change.
            if (operation == Operation.SUBTRACT_SCALAR_EXISTING) {
                value = -value;
                operation = Operation.ADD_SCALAR_EXISTING;
            }
            if (operation == Operation.ADD_SCALAR_EXISTING) {
                for (Edge e : edgeList) {
                    float v = e.getValue();
                    e.setValue(v + value);
                }
            }
            // Division becomes multiplication by the reciprocal: divide by 4 becomes multiply by
            // 0.25. Dividing by 0 gives a float reciprocal of Infinity, so links become infinite,
            // or NaN where a value is 0.
            if (operation == Operation.DIVIDESCALAR) {
                value = 1.0f / value;
                operation = Operation.MULTIPLYSCALAR;
            }
            if (operation == Operation.MULTIPLYSCALAR) {
                for (Edge e : edgeList) {
                    float v = e.getValue();
                    e.setValue(v * value);
                }
            }
        }

        try {
            metaMatrix.copyGraph(newGraph, outputGraphId);
        } catch (DuplicateGraphException | DuplicateNodesetException e) {
            //already handled in UI since there is already a check valid output id
        }
    }

    @Override
    protected void setDefaultBounds() {
        // Places the dialog at the screen origin, 400 wide and 500 high.
        setBounds(0, 0, 400, 500);
    }

    /**
     * Runs against the given meta-network, so in dynamic mode each keyframe checks the output id
     * on its own.
     */
    private boolean validateUserInput(MetaMatrix metaMatrix, String outputGraphId) {
        return MetaMatrixGuiUtils.validateNetworkId(MatrixAlgebraWindow.this, metaMatrix, outputGraphId);
    }
}
