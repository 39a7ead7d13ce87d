/*
 * Builds the dialog page where a user picks a matrix operation, its operand graphs and an output
 * graph name. createContentPanel creates the operation combo box, the operand list and the output
 * name control, and wires their listeners; pageOpened needs these controls to exist already.
 * Choosing an operation updates the operand list and the output layout, then proposes a default
 * output name; choosing an operand graph proposes the name again. validateUserInput checks the
 * entries before they are used. The getters return operation, graph ids, transposes and weights in
 * the shapes that MatrixAlgebraController.run takes.
 */
package edu.cmu.casos.OraUI.mainview.algebraTool;

import edu.cmu.casos.OraUI.mainview.MatrixAlgebraDialog;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.algorithms.UnionMetaMatrix;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * Builds the <code>JPanel</code> for the main dialog controls common to all matrix operations.
 */
class MatrixOperationPage extends MultiplePageCasosDialog.ApplyPage {
  /**
   * Source of the selected MetaMatrix types each time the page opens.
   */
  private final MatrixAlgebraDialog dialog;
  private JComboBox<MatrixOperation> operationSelector;  // user selects a MatrixOperation to be performed
  private OperandListControl operandListControl;       // the list of graph operands (0 to n) to be used in the operation
  private OutputGraphIdControl outputGraphIdControl;      // when set, identifies a new graph ID to receive the matrix algebra results
  /**
   * Refreshed in every pageOpened call; its graphs fill the operand list.
   */
  private UnionMetaMatrix.MetaMatrixUnionTypes metaMatrixUnionTypes;

  MatrixOperationPage(MatrixAlgebraDialog dialog) {
    this.dialog = dialog;
    setTitle("Matrix Operations");
  }

  @Override
  public void pageOpened() {
    // Uses controls assigned in createContentPanel, so calling this first would throw a
    // NullPointerException.
    metaMatrixUnionTypes = dialog.getSelectedMetaMatrixTypes();

    operandListControl.setAllGraphs(metaMatrixUnionTypes.getGraphs());
    operationSelector.setSelectedIndex(0);
    // Selecting index 0 when it is already selected fires no ItemEvent in Swing, so the controls
    // are updated directly here as well.
    updateControlsAfterMatrixOperationSelection();
    WindowUtils.setOpaqueRecursive(outputGraphIdControl, true);
  }


  /**
   * Validates the operands and, when an output graph is to be created, its name.
   * The focus is moved to the output graph name field when that name is rejected.
   *
   * @return false to abort the process
   */
  public boolean validateUserInput() {

    // The OperandListControl knows what type of operation is being performed,
    // so it checks its own controls.
    if (!operandListControl.validateControls()) {
      // The operand list checks its own controls for the current operation, and the page stops at
      // the first failure.
      return false;
    }

    // Check if the output graph name is valid
    if (outputGraphIdControl.isCreateOutputGraph()) {
      // The name is checked only when an output graph will be created; on rejection, focus goes to
      // the name field.
      if (!MetaMatrixGuiUtils.checkNetworkIdNotEmpty(this, getOutputGraphId())) {
        outputGraphIdControl.requestFocusInWindow();
        return false;
      }
    }

    return true;
  }

  public MatrixOperation getOperation() {
    return (MatrixOperation) operationSelector.getSelectedItem();
  }

  public List<String> getInputGraphIdList() {
    List<String> graphIdList = new ArrayList<String>();
    // Ids follow the order of getSelectedGraphList, which the transpose and weight lists are
    // matched to by index.
    for (Graph graph : operandListControl.getSelectedGraphList()) {
      graphIdList.add(graph.getId());
    }

    return graphIdList;
  }

  public List<Boolean> getTransposes() {
    return operandListControl.getTransposeList();
  }

  public List<Float> getWeights() {
    return operandListControl.getScalarList();
  }

  /**
   * @return the output graph name field
   */
  public String getOutputGraphId() {
    return outputGraphIdControl.getOutputGraphId();
  }

  @Override
  protected JPanel createContentPanel() {
    operationSelector = new JComboBox<MatrixOperation>(MatrixOperation.values());
    operationSelector.setMaximumRowCount(10);
    operationSelector.addItemListener(
      new ItemListener() {
        public void itemStateChanged(ItemEvent itemEvent) {
          // A selection change also fires DESELECTED for the old item; reacting only to SELECTED
          // avoids running the update twice.
          if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
            // The operand controls are reconfigured first because the default name is then built
            // from them.
            updateControlsAfterMatrixOperationSelection();
            setDefaultOuputGraphId();
          }
        }
      }
    );
    operandListControl = new OperandListControl();
    operandListControl.addSelectionListener(new OperandListControl.SelectionListener() {
      public void graphSelected(OperandControl operandControl) {
        setDefaultOuputGraphId();
      }
    });

    outputGraphIdControl = new OutputGraphIdControl();
    
    JPanel panel = new JPanel(new BorderLayout(0, 0));
    WindowUtils.VerticalBoxPanel vertical = new WindowUtils.VerticalBoxPanel();
    vertical.alignLeft("Select an operation:");
    vertical.strut(3);
    vertical.alignLeft(operationSelector);
    vertical.strut(10);
    vertical.alignLeft(new JPopupMenu.Separator());
    panel.add(vertical, BorderLayout.NORTH);
    JScrollPane scrollPane = new JScrollPane(WindowUtils.wrapTop(operandListControl));
    scrollPane.setBorder(null);
    panel.add(scrollPane, BorderLayout.CENTER);
    vertical = new WindowUtils.VerticalBoxPanel();
    vertical.alignLeft(new JPopupMenu.Separator());
    vertical.alignLeft(outputGraphIdControl);
    panel.add(vertical, BorderLayout.SOUTH);
    return panel;
  }

  /**
   * Joins each operand as an optional weight prefix, the graph id and a quote mark if transposed.
   * For example, A weighted 2.0 and transposed, then B at 1.0 with " + ", gives "2.0*A' + B". If
   * any operand has no graph, the result is an empty string.
   */
  private String createConcatenatedInputGraphIds(String separator) {
    StringBuilder inputGraphIDString = new StringBuilder(500);

    for (int i = 0; i < operandListControl.getOperandListSize(); i++) {
      OperandControl opCon = operandListControl.getOperandControls().get(i);
      Graph graph = opCon.getSelectedGraph();
      if (graph == null)
      {
        inputGraphIDString.setLength(0);
        break;
      }

      if (i > 0) {
        inputGraphIDString.append(separator);
      }

      // A weight of exactly 1.0 is left out of the name.
      if (opCon.getScalar() != 1.0f) {
         inputGraphIDString.append(opCon.getScalar()).append('*');
      }
      inputGraphIDString.append(graph.getId());

      if (opCon.isTransposed()) {
        inputGraphIDString.append('\'');
      }
    }
    return inputGraphIDString.toString();

  }

  /**
   * With no operands the field is left unchanged. If any operand still lacks a graph, the field is
   * cleared instead.
   */
  private void setDefaultOuputGraphId() {
    String outputGraphId = null;


    if (operandListControl.getOperandListSize() == 0) {
      return;
    }

    for (OperandControl opCon : operandListControl.getOperandControls())
    {
      if (opCon.getSelectedGraph() == null)
      {
        outputGraphIdControl.setOutputGraphId("");
        return;
      }
    }

    OperandControl opCon0 = operandListControl.getOperandControls().get(0);
    Graph graph0 = opCon0.getSelectedGraph();
    final String graphId0 = graph0.getId();
    // String.valueOf on a float keeps the decimal; for example, 3 becomes "3.0", so ADD_SCALAR on
    // G proposes "G + 3.0".
    final String wght0 = String.valueOf(opCon0.getScalar());

    switch(getOperation()) {
      case SUBTRACT:
        outputGraphId = createConcatenatedInputGraphIds(" - ");
        break;
      case ADD:
        outputGraphId = createConcatenatedInputGraphIds(" + ");
        break;
      case MULTIPLY:
        for (OperandControl opCon : operandListControl.getOperandControls()) {
          Graph thisGraph = opCon.getSelectedGraph();
          // Chains the nodeset ids along the product, swapping source and target for transposed
          // operands. For example, A (agent by task) times B (task by resource) gives "agent x
          // task" after A and "agent x task x resource" after B.
          if (outputGraphId == null)
          {
             outputGraphId = opCon.isTransposed() ? thisGraph.getTargetNodeClass().getId() :
                                                    thisGraph.getSourceNodeClass().getId();
          }

          outputGraphId += " x ";
          outputGraphId += (opCon.isTransposed() ? thisGraph.getSourceNodeClass().getId() :
                                                   thisGraph.getTargetNodeClass().getId());
        }
        break;
      case TRANSPOSE:
        outputGraphId = graphId0 + " transposed";
        break;
      case ADD_SCALAR:
        outputGraphId = graphId0 + " + " + wght0;
        break;
      case ADD_SCALAR_EXISTING:
        outputGraphId = graphId0 + " + " + wght0 + " (existing links)";
        break;
      case SUBTRACT_SCALAR_EXISTING:
        outputGraphId = graphId0 + " - " + wght0 + " (existing links)";
        break;
      case SUBTRACT_SCALAR:
        outputGraphId = graphId0 + " - " + wght0;
        break;
      case MULTIPLY_SCALAR:
        outputGraphId = graphId0 + " * " + wght0;
        break;
      case SET_DIAGONAL:
        outputGraphId = graphId0 + " with diagonal = " + wght0;
        break;
      case DOT_MULTIPLY:
        outputGraphId = createConcatenatedInputGraphIds(" .* ");
        break;
      case FOLD_ROWS_DOT_PRODUCT:
        // For example, a graph from agent to task gives "agent x agent - Shared task"; the column
        // versions swap the roles of the two nodesets.
        outputGraphId = graph0.getSourceNodeClass().getId() + " x " +
                        graph0.getSourceNodeClass().getId() + " - Shared " +
                        graph0.getTargetNodeClass().getId();
        break;
      case FOLD_COLUMNS_DOT_PRODUCT:
        outputGraphId = graph0.getTargetNodeClass().getId() + " x " +
                        graph0.getTargetNodeClass().getId() + " - Shared " +
                        graph0.getSourceNodeClass().getId();
        break;
      case FOLD_ROWS_PEARSONS:
        outputGraphId = graph0.getSourceNodeClass().getId() + " x " +
                        graph0.getSourceNodeClass().getId() + " - Correlated " +
                        graph0.getTargetNodeClass().getId();
        break;
      case FOLD_COLUMNS_PEARSONS:
        outputGraphId = graph0.getTargetNodeClass().getId() + " x " +
                        graph0.getTargetNodeClass().getId() + " - Correlated " +
                        graph0.getSourceNodeClass().getId();
        break;
      }

      // Any operation without a case above leaves the id null, and the field is then cleared.
      if (outputGraphId != null) {
        outputGraphIdControl.setOutputGraphId(outputGraphId);
      } else {
        outputGraphIdControl.setOutputGraphId("");
      }

  }

  /**
   * Called when a matrix operation has been selected from the combo box.
   *
   */
  private void updateControlsAfterMatrixOperationSelection() {
    MatrixOperation operation = getOperation();

    // The operand list gets the operation first, so it can adjust its operand controls for that
    // operation.
    operandListControl.setMatrixOperation(operation);

    // The layout of the output graph ID panel depends on whether the operation must create a new graph.
    if (operation.outputType == OutputType.MUST_CREATE) {
      outputGraphIdControl.layoutMustCreate();
    } else {
      outputGraphIdControl.layoutOptionalCreate(true);
    }

    // Lays the panel out again after its children changed.
    validate();
  }

}
