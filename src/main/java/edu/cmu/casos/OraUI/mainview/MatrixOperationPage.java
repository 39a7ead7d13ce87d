/*
 * Provides a dialog page for matrix algebra: the user picks an operation, a list of input networks
 * each with a weight, and a name for the output network. Each input row (network combo, weight
 * field, two labels) is built by createParamField and recorded in parallel lists, so row i sits at
 * index i of comboBoxList, textFieldList and boxList and at indexes 2i and 2i+1 of labelList. Each
 * row after the first lists only the networks that are compatible, under the current operation,
 * with the network chosen in the row above, and is refreshed when that choice changes. Choosing a
 * single-input operation switches to scalar mode, cutting the rows to one and relabelling its
 * weight as a scalar value; choosing a multi-input operation restores two rows. createContentPanel
 * must run before pageOpened, which fills the first combo built there.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.algorithms.UnionMetaMatrix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Page of the matrix algebra dialog whose getters hand the chosen operation, input network ids,
 * weights and output name to the dialog.
 */
class MatrixOperationPage extends MultiplePageCasosDialog.ApplyPage {

    private final MatrixAlgebraDialog dialog;

    private JComboBox graph1Combo;
    private JComboBox operationCombo;
    private JComboBox graph2Combo;
    private JTextField graphIdTextField;

    private JPanel graphListPanel;

    /**
     * Parallel per-row lists that are always appended and trimmed together; labelList holds two
     * entries per row (weight label, then network label), so labelList.get(0) is the first row's
     * weight label.
     */
    private final List<JComboBox> comboBoxList = new ArrayList<JComboBox>();
    private final List<JTextField> textFieldList = new ArrayList<JTextField>();
    private final List<JLabel> labelList = new ArrayList<JLabel>();
    private final List<Box> boxList = new ArrayList<Box>();

    private JButton minusButton;
    /**
     * True while a single-input operation is selected; it starts false because createContentPanel
     * builds two rows, the multi-input layout.
     */
    private boolean scalarMode = false;

    private JButton addGraphButton;

    private UnionMetaMatrix.MetaMatrixUnionTypes metaMatrixUnionTypes;

    MatrixOperationPage(MatrixAlgebraDialog dialog) {
        this.dialog = dialog;
        setTitle("Matrix Operations");
    }

    @Override
    public void pageOpened() {
        // Reloads the union types from the dialog on every open and fills only the first combo;
        // later rows are refreshed by the listeners that createParamField puts on each preceding
        // combo.
        metaMatrixUnionTypes = dialog.getSelectedMetaMatrixTypes();

        populateGraphComboBox(graph1Combo, metaMatrixUnionTypes.getGraphs());
    }


    /**
     * Checks only the output network name; on failure the name field gets focus so the user can
     * correct it, and the weights are not checked here.
     */
    public boolean validateUserInput() {
        if (!MetaMatrixGuiUtils.checkNetworkIdNotEmpty(this, getOutputGraphId())) {
            graphIdTextField.requestFocusInWindow();
            return false;
        }

        return true;
    }

    public MatrixAlgebraDialog.Operation getOperation() {
        return (MatrixAlgebraDialog.Operation) operationCombo.getSelectedItem();
    }

    /**
     * Ids come back in row order, so index i lines up with index i of getWeights.
     */
    public List<String> getInputGraphIdList() {
        List<String> inputGraphIdList = new ArrayList<String>();
        for (JComboBox comboBox : comboBoxList) {
            inputGraphIdList.add(((Graph) comboBox.getSelectedItem()).getId());
        }
        return inputGraphIdList;
    }

    /**
     * Commas are stripped before parsing, so a field showing "1,000.5" yields 1000.5; text that
     * still is not a number makes Float.parseFloat throw NumberFormatException. In scalar mode the
     * single entry is the scalar value.
     */
    public float[] getWeights() {
        float[] weightList = new float[textFieldList.size()];
        for (int i = 0; i < textFieldList.size(); i++ ) {
            String value = textFieldList.get(i).getText().replace(",", "");
            weightList[i] = Float.parseFloat(value);
        }
        return weightList;
    }

    public String getOutputGraphId() {
        return graphIdTextField.getText();
    }


    @Override
    protected JPanel createContentPanel() {
        // Operation chooser north, input rows center and output name south, with 10 pixels between
        // them.
        JPanel contentPanel = new JPanel(new BorderLayout(0, 10));

        WindowUtils.VerticalBoxPanel operationPane = new WindowUtils.VerticalBoxPanel();
        operationCombo = new JComboBox<MatrixAlgebraDialog.Operation>(MatrixAlgebraDialog.Operation.values());
        operationCombo.setMaximumRowCount(12);
        operationPane.alignLeft("Select an operation:");
        operationPane.strut(3);
        operationPane.alignLeft(operationCombo);
        // Changing the operation first refreshes the second combo for the new compatibility rule,
        // then switches between scalar and multi-input layouts.
        operationCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                populateGraph2(graph1Combo, graph2Combo);
                hideComponents();
            }
        });

        contentPanel.add(operationPane, BorderLayout.NORTH);

        WindowUtils.VerticalBoxPanel graphChooserPanel = new WindowUtils.VerticalBoxPanel();
        graphChooserPanel.alignLeft("<html>Select the input networks. " +
                "Link values will be multiplied by Weight before the operation:");
        graphChooserPanel.strut(3);

        WindowUtils.VerticalBoxPanel rightPanelPanel = new WindowUtils.VerticalBoxPanel();
        rightPanelPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        graphListPanel = new WindowUtils.VerticalBoxPanel();
        // The first two rows are created here, before minusButton exists; createParamField touches
        // that button only once a third row is added, so this order is safe.
        graph1Combo = createParamField();
        graph2Combo = createParamField();

        minusButton = new JButton("-");
        minusButton.setToolTipText("Remove the last network from the matrix operation");
        minusButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Keeps at least two rows; scalar mode cuts to one row through hideComponents, not
                // through this button.
                if (comboBoxList.size() > 2) {
                    removeAnotherGraphButtonClicked();
                }
            }
        });
        // Hidden until a third row exists, as createParamField and removeAnotherGraphButtonClicked
        // manage its visibility.
        minusButton.setVisible(false);

        addGraphButton = new JButton("+");
        addGraphButton.setToolTipText("Add a network to the matrix operation");
        addGraphButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addAnotherGraphButtonClicked();
            }
        });

        rightPanelPanel.add(graphListPanel);
        rightPanelPanel.strut(3);
        rightPanelPanel.alignLeft(WindowUtils.wrapLeft(addGraphButton,10, minusButton));

        graphChooserPanel.alignLeft(new JScrollPane(WindowUtils.wrapTop(rightPanelPanel)));

        contentPanel.add(graphChooserPanel, BorderLayout.CENTER);


        graphIdTextField = new JTextField("");
        WindowUtils.VerticalBoxPanel outputGraphIdPanel = new WindowUtils.VerticalBoxPanel();
        outputGraphIdPanel.alignLeft("Name for the output network:");
        outputGraphIdPanel.strut(3);
        outputGraphIdPanel.alignLeft(graphIdTextField);
        graphIdTextField.setToolTipText("<html>A new network with the matrix operation<br>result will be added to each meta-network.");

        contentPanel.add(outputGraphIdPanel, BorderLayout.SOUTH);
        return contentPanel;
    }

    /**
     * Rebuilds the combo from the given graphs and then tries to reselect the item that was
     * selected before, so a refresh keeps the user's choice where possible.
     */
    private void populateGraphComboBox(JComboBox graphComboBox, Collection<Graph> graphList) {
        Graph originalSelection = (Graph) graphComboBox.getSelectedItem();
        graphComboBox.removeAllItems();
        for (Graph graph : graphList) {
            graphComboBox.addItem(graph);
        }
        if (originalSelection != null) {
            graphComboBox.setSelectedItem(originalSelection);
        }
    }

    /**
     * Nodesets match when their types are equal and their ids differ only by case, e.g. "Agent"
     * and "agent".
     */
    private boolean isEqual(Nodeset nodeset1, Nodeset nodeset2) {
        return nodeset1.getNodesetType() == nodeset2.getNodesetType() &&
                nodeset1.getId().equalsIgnoreCase(nodeset2.getId());
    }

    /**
     * For MULTIPLY, a candidate's source nodeset must equal the first graph's target, so an A-by-B
     * first network offers B-by-C networks; for ADD, SUBTRACT and DOTPRODUCT, both source and
     * target must match. Any other operation leaves the list empty, which clears the second combo.
     * Nothing changes when the first combo has no selection.
     */
    private void populateGraph2(JComboBox graph1ComboBox, JComboBox graph2ComboBox) {

        // Get selected operation from operationCombo.
        MatrixAlgebraDialog.Operation operation = getOperation();
        Graph g1 = (Graph) graph1ComboBox.getSelectedItem();
        if (g1 == null) {
            return;
        }

        List<Graph> matchedGraphs = new ArrayList<Graph>();
        if (operation == MatrixAlgebraDialog.Operation.MULTIPLY) {
            // Find graphs whose source nodeset matches the target nodeset of the first graph.
            for (Graph g : metaMatrixUnionTypes.getGraphs()) {
                if (isEqual(g1.getTargetNodeClass(), g.getSourceNodeClass())) {
                    matchedGraphs.add(g);
                }
            }
        } else if (operation == MatrixAlgebraDialog.Operation.ADD ||
                operation == MatrixAlgebraDialog.Operation.SUBTRACT ||
                operation == MatrixAlgebraDialog.Operation.DOTPRODUCT) {
            for (Graph g : metaMatrixUnionTypes.getGraphs()) {
                if (isEqual(g1.getSourceNodeClass(), g.getSourceNodeClass()) &&
                        isEqual(g1.getTargetNodeClass(), g.getTargetNodeClass())) {
                    matchedGraphs.add(g);
                }
            }
        }

        populateGraphComboBox(graph2ComboBox, matchedGraphs);
    }

    /**
     * Only a change of mode alters the rows: leaving scalar mode adds back a second row, while
     * entering it removes rows one at a time, e.g. 4 rows become 3, then 2, then 1.
     */
    private void hideComponents() {
        // Switch between scalar mode and dual mode.
        MatrixAlgebraDialog.Operation op = getOperation();
        if (!op.isSingleInput() && scalarMode) {
            addAnotherGraphButtonClicked();
            addGraphButton.setVisible(true);
            labelList.get(0).setText("Weight: ");
            scalarMode = false;
        } else if (op.isSingleInput() && !scalarMode) {
            while(comboBoxList.size() >= 2) {
                removeAnotherGraphButtonClicked();
            }
            addGraphButton.setVisible(false);
            labelList.get(0).setText("Scalar Value: ");
            scalarMode = true;
        }

        boolean visible = true;
        // These operations take neither weight nor scalar, so the first row's value field and its
        // label are hidden for them.
        if (op == MatrixAlgebraDialog.Operation.TRANSPOSE ||
                op == MatrixAlgebraDialog.Operation.FOLD_ROWS_DOT_PRODUCT ||
                op == MatrixAlgebraDialog.Operation.FOLD_COLUMNS_DOT_PRODUCT ||
                op == MatrixAlgebraDialog.Operation.FOLD_ROWS_PEARSONS ||
                op == MatrixAlgebraDialog.Operation.FOLD_COLUMNS_PEARSONS) {
            visible = false;
        }
        // Show or hide the first weight / scalar value field
        labelList.get(0).setVisible(visible);
        textFieldList.get(0).setVisible(visible);
    }

    /**
     * Appends one row and re-lays out the page so it appears at once.
     */
    private void addAnotherGraphButtonClicked() {
        createParamField();
        validate();
    }

    private void removeAnotherGraphButtonClicked() {
        // Labels are removed in reverse of the order they were added, network label first and
        // weight label second.
        labelList.remove(labelList.size() - 1).setVisible(false);              //hide and remove the last two labels
        labelList.remove(labelList.size() - 1).setVisible(false);

        comboBoxList.remove(comboBoxList.size() - 1).setVisible(false);
        textFieldList.remove(textFieldList.size() - 1).setVisible(false);
        boxList.remove(boxList.size() - 1).setVisible(false);
        // Each row added two components to graphListPanel (a strut and the wrapped row box), so
        // both are taken off the end.
        graphListPanel.remove(graphListPanel.getComponentCount() - 1); // remove last panel
        graphListPanel.remove(graphListPanel.getComponentCount() - 1); // remove last strut

        if(comboBoxList.size() == 2) {                                 // with < 2, must be in scalar mode
            minusButton.setVisible(false);
        }
        validate();
    }

    /**
     * Builds one input row: a network combo labelled with its 1-based position, and a weight field
     * that starts at 1.0. For the third row, thisCounter is 2, the label reads "Select network 3",
     * and the combo follows comboBoxList.get(1). The first row has no predecessor and is filled by
     * pageOpened.
     */
    private JComboBox createParamField() {

        int thisCounter = comboBoxList.size();
        Box comboBox = new Box(BoxLayout.Y_AXIS);
        Box paramBox = new Box(BoxLayout.Y_AXIS);

        JLabel paramLabel = new JLabel("Weight: ");
        JFormattedTextField weightTextField = new JFormattedTextField();
        weightTextField.setValue(new Float(1.0));
        JLabel comboLabel = new JLabel("Select network " + (thisCounter + 1) + ": ");
        final JComboBox graphCombo = new JComboBox();
        graphCombo.setMaximumRowCount(12);
        graphCombo.setPreferredSize(new Dimension(250, 20));
        if (thisCounter > 0) {
            // Get value from last combo dropdown
            final JComboBox previousCombo = comboBoxList.get(thisCounter - 1);

            // Each later row listens to the row above, so a change there refreshes this row's
            // compatible networks.
            previousCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    populateGraph2(previousCombo, graphCombo);
                }
            });
            // Fills the new row at once from the current selection above, rather than waiting for
            // that selection to change.
            populateGraph2(previousCombo, graphCombo);
        }
        graphCombo.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Add combobox to box

        paramBox.add(paramLabel);
        paramBox.add(weightTextField);

        comboBox.add(comboLabel);
        comboBox.add(graphCombo);
        Box wrapperBox = new Box(BoxLayout.X_AXIS);
        wrapperBox.add(comboBox);
        wrapperBox.add(Box.createHorizontalStrut(10));
        wrapperBox.add(paramBox);

        // Appended in a fixed order to keep the parallel lists aligned;
        // removeAnotherGraphButtonClicked relies on this layout when it trims from the end.
        comboBoxList.add(graphCombo);
        textFieldList.add(weightTextField);

        labelList.add(paramLabel);
        labelList.add(comboLabel);
        boxList.add(wrapperBox);

        // The minus button appears from the third row on, because two rows is the minimum outside
        // scalar mode.
        if (comboBoxList.size() > 2) {
            minusButton.setVisible(true);
        }

        // A strut followed by the row, matching the two components removed per row in
        // removeAnotherGraphButtonClicked.
        graphListPanel.add(Box.createVerticalStrut(5));
        graphListPanel.add(WindowUtils.wrapLeft(wrapperBox));

        return graphCombo;
    }

}
