/*
 * Builds and drives the dialog page where the user picks a matrix operation, chooses its operands
 * and parameters, and names the output network. createContentPanel creates every control and wires
 * the listeners, so it must run before pageOpened. pageOpened loads the graphs and nodesets of the
 * selected meta-matrices into the operand list and reapplies the current operation. Changing the
 * operation or an operand recomputes the suggested output network id. validateUserInput checks the
 * inputs the chosen operation needs, the getters expose the selections to the caller, and release
 * drops operand selections and the shared union data.
 */
package edu.cmu.casos.ora.gui.mainview.algebra;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.util.ParametersMap;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

class MatrixOperationPage extends  MultiplePageCasosDialog.ApplyPage {
    private final MatrixAlgebraDialog dialog;

    private JComboBox<MatrixOperation> operationSelector;
    private OperandListControl operandListControl;
    private ParametersPanel parametersControl;
    private OutputGraphIdControl outputGraphIdControl;
    /**
     * Union of the meta-matrices chosen in the dialog; refilled on each pageOpened, cleared in
     * release, and null before the first open.
     */
    private UnionMetaMatrix.MetaMatrixUnionTypes metaMatrixUnionTypes;

    MatrixOperationPage(MatrixAlgebraDialog dialog) {
        this.dialog = dialog;
        setTitle("Matrix Operations");
    }
   
   public ParametersMap<Object> getParameters() {
       return parametersControl.getParametersMap();
    }

   /**
    * The null checks cover a page whose controls were never built or which was never opened.
    */
   public void release() {
        if (operandListControl != null) {
           operandListControl.reset();
       }
       if (metaMatrixUnionTypes != null) {
           metaMatrixUnionTypes.clear();
       }
   }

    public void pageOpened() {
        metaMatrixUnionTypes = dialog.getSelectedMetaMatrixTypes();
        operandListControl.setAllGraphs(metaMatrixUnionTypes.getGraphs());
        operandListControl.setAllNodesets(metaMatrixUnionTypes.getNodesets());

        // Keeps the user's previous operation across reopenings, and falls back to the first
        // operation when nothing is selected yet.
        int selectedIndex = operationSelector.getSelectedIndex();
        operationSelector.setSelectedIndex(selectedIndex == -1 ? 0 : selectedIndex);

        // Called directly because reselecting the index that is already selected raises no
        // SELECTED item event, so the combo listener would not reconfigure the operands for the
        // newly loaded graphs.
        updateControlsAfterMatrixOperationSelection();

        WindowUtils.setOpaqueRecursive(outputGraphIdControl, true);
    }

    public boolean validateUserInput() {
        // Operations that take only a nodeset need a nodeset to be chosen; all other operations
        // defer to the operand list's own validation.
        if (getOperation().inputGraphCount == InputGraphCount.NONE_ONLY_NODESET) {
            if (null == getInputNodeset()) {
                JOptionPane.showMessageDialog(this, "Please select a nodeset.",
                        "No Nodeset Selected", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            if (!operandListControl.validateControls()) {
                return false;
            }
        }

        // An output id is needed only when a new network will be created; on failure focus moves
        // to the id field so the user can type one.
        if (outputGraphIdControl.isCreateOutputGraph()) {
            if (!MetaMatrixGuiUtils.checkNetworkIdNotEmpty(this, getOutputGraphId())) {
                outputGraphIdControl.requestFocusInWindow();
                return false;
            }
        }

        return true;      
    }

    public MatrixOperation getOperation() {
        return (MatrixOperation)operationSelector.getSelectedItem();
    }

    @SuppressWarnings("unchecked")
    public Nodeset getInputNodeset() {
        return operandListControl.getSelectedNodeset();
    }
    
    @SuppressWarnings("unchecked")
    public List<String> getInputGraphIdList() {
    	// Maps the selected graphs to their ids, keeping the order in which the operand list
    	// returns them.
    	List<String> inputGraphIdList = new ArrayList<String>();
    	for (Graph graph: operandListControl.getSelectedGraphList()) {
    		inputGraphIdList.add(graph.getId());
    	}
        return inputGraphIdList;
    }

    @SuppressWarnings("unchecked")
    public List<Boolean> getTransposes() {
        return operandListControl.getTransposeList();
    }

    @SuppressWarnings("unchecked")
    public List<Boolean> getBinarized() {
        return operandListControl.getBinarizeList();
    }

    @SuppressWarnings("unchecked")
    public List<Float> getWeights() {
        return operandListControl.getScalarList();
    }

    public String getOutputGraphId() {
    	return outputGraphIdControl.getOutputGraphId();
    }

    protected JPanel createContentPanel() {
        operationSelector = new JComboBox<>(MatrixOperation.values());
        operationSelector.setMaximumRowCount(10);
        // Reacts only to SELECTED, because the combo also sends DESELECTED for the old item and
        // the refresh would otherwise run twice per change. The controls are reconfigured before
        // the default id is computed, since the id reads the reconfigured operands.
        operationSelector.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    updateControlsAfterMatrixOperationSelection();

                    setDefaultOuputGraphId();
                }
            }
        });

        operandListControl = new OperandListControl();

        parametersControl = new ParametersPanel();

        // Any change of an operand's network or of the nodeset refreshes the suggested output id.
        operandListControl.addSelectionListener(new OperandListControl.SelectionListener() {
            public void graphSelected(OperandControl c) {
                setDefaultOuputGraphId();
            }

            public void nodesetSelected() {
                setDefaultOuputGraphId();
            }
        });

        outputGraphIdControl = new OutputGraphIdControl();

        JPanel panel = new JPanel(new BorderLayout(0, 0));

        WindowUtils.VerticalBoxPanel north = new WindowUtils.VerticalBoxPanel();
        north.alignLeft("Select an operation:");
        north.strut(3);
        north.alignLeft(operationSelector);
        north.strut(10);
        north.alignLeft(new JPopupMenu.Separator());
        panel.add(north, BorderLayout.NORTH);

        // The operand list sits in a scroll pane in the center, so a long list scrolls while the
        // operation selector and output controls stay in view.
        JScrollPane scroll = new JScrollPane(WindowUtils.wrapTop(operandListControl));
        scroll.setBorder(null);
        panel.add(scroll, BorderLayout.CENTER);

        WindowUtils.VerticalBoxPanel south = new WindowUtils.VerticalBoxPanel();
        south.alignLeft(parametersControl);
        south.alignLeft(new JPopupMenu.Separator());
        south.alignLeft(outputGraphIdControl);
        panel.add(south, BorderLayout.SOUTH);

        return panel;
    }

    /**
     * Joins the operand ids with the delimiter, prefixes a scalar other than 1 as "scalar*", and
     * marks transposed operands with a quote. Example with " + ": operand A with scalar 2 and
     * operand B transposed with scalar 1 give "2.0*A + B'".
     */
    private String createConcatenatedInputGraphIds(String delimiter) {
        StringBuilder sb = new StringBuilder(500);
		for(int index = 0; index < operandListControl.getOperandListSize(); index++) {
        	OperandControl operandControl = operandListControl.getOperandControls().get(index);
			Graph graph = operandControl.getSelectedGraph();
			if (graph == null) {
				// One operand without a network empties the whole result, so no partial expression
				// is suggested.
				sb.setLength(0);
				break;
			}
			if (index > 0) {
				sb.append(delimiter);
			}  // Append Weight
			if (operandControl.getScalar() != 1.0f) {
				sb.append(operandControl.getScalar());
				sb.append('*');
			}
			sb.append(graph.getId());
			if (operandControl.isTransposed()) {
				sb.append('\'');
			}
		}
		return sb.toString();
    }

    /**
     * Suggests an output network id from the current operation and its operands, or clears the
     * field when the inputs are incomplete. Single-input operations use the first operand's id,
     * its formatted scalar and its source and target nodeset ids. Multi-input operations build the
     * id from all operands.
     */
    private void setDefaultOuputGraphId() {
        String output = null;

        // If any operand is unspecified then the default output graph id will be empty
        for (OperandControl operand : operandListControl.getOperandControls()) {
            Graph g = operand.getSelectedGraph();
            if (g == null) {
                outputGraphIdControl.setOutputGraphId("");
                return;
            }
        }

        String inputGraphId = "";
        String scalar = "";
        String nodesetId = "";
        String nodesetId2 = "";

        // Nodeset-only operations name the output after the chosen nodeset; with no nodeset chosen
        // the field is cleared.
        if (getOperation().inputGraphCount == InputGraphCount.NONE_ONLY_NODESET) {
            if (getInputNodeset() == null) {
                outputGraphIdControl.setOutputGraphId("");
                return;
            }
            nodesetId = getInputNodeset().getId();
        } else if (operandListControl.getOperandControls().size() > 0) {
            OperandControl operand = operandListControl.getOperandControls().get(0);
            Graph g = operand.getSelectedGraph();

            // hack: Since we've already checked that all inputs are fully specified and graph naming is not affected
            // by transpose/binarize, using only the first input is sufficient.
            inputGraphId = g.getId();
            scalar = CasosNumberFormat.format(operand.getScalar());
            nodesetId = g.getSourceNodeset().getId();
            nodesetId2 = g.getTargetNodeset().getId();
        }
        switch (getOperation()) {
            case SUBTRACT:
                output = createConcatenatedInputGraphIds(" - ");
                break;
            case ADD:
                output = createConcatenatedInputGraphIds(" + ");
                break;
            case MULTIPLY:
				// Chains the row nodeset of the first operand with the column nodeset of each
				// operand, swapping the sides of transposed ones. Example: agent x task then task
				// x resource give "agent x task x resource". A transposed first operand task x
				// agent starts the chain from agent.
				for (OperandControl operand : operandListControl.getOperandControls()) {
		            Graph g = operand.getSelectedGraph();
		            if (output == null) {
		            	output = operand.isTransposed() ?g.getTargetNodeset().getId() :
		            			g.getSourceNodeset().getId();
		            }
		            output = output + " x " + ( operand.isTransposed() ?g.getSourceNodeset().getId()
		            		: g.getTargetNodeset().getId());
				}
				break;
            case TRANSPOSE:
                output = inputGraphId + " transposed";
                break;
            case ADD_SCALAR:
                output = inputGraphId + " + " + scalar;
                break;
            case ADD_SCALAR_EXISTING:
                output = inputGraphId + " + " + scalar + " (existing links)";
                break;
            case SUBTRACT_SCALAR_EXISTING:
                output = inputGraphId + " - " + scalar + " (existing links)";
                break;
            case SUBTRACT_SCALAR:
                output = inputGraphId + " - " + scalar;
                break;
            case MULTIPLY_SCALAR:
                output = inputGraphId + " * " + scalar;
                break;
            case SET_DIAGONAL:
                output = inputGraphId + " with diagonal = " + scalar;
                break;
            case EXTRACT_DIAGONAL:
                output = inputGraphId + " - diagonal";
                break;
            case CREATE_IDENTITY:
                // The identity matrix is square over the chosen nodeset, for example "agent x
                // agent - identity".
                output = nodesetId + " x " + nodesetId + " - identity";
                break;
            case DOT_MULTIPLY:
                output = createConcatenatedInputGraphIds(" .* ");
                break;
            case FOLD_ROWS_DOT_PRODUCT:
                // Correlation across the shared column dimension. That creates A x A-Transposed correlation.
                output =  nodesetId + " x " + nodesetId + " - Shared " + nodesetId2;
                break;
            case FOLD_COLUMNS_DOT_PRODUCT:
                // Correlation across the shared row dimension. That creates B x B-Transposed correlation.
                output =  nodesetId2 + " x " + nodesetId2 + " - Shared " + nodesetId;
                break;
            case FOLD_ROWS_PEARSONS:
                // Correlation across the shared column dimension. That creates A x A-Transposed correlation.
                output =  nodesetId + " x " + nodesetId + " - Correlated " + nodesetId2;
                break;
            case FOLD_COLUMNS_PEARSONS:
                // Correlation across the shared row dimension. That creates B x B-Transposed correlation.
                output =  nodesetId2 + " x " + nodesetId2 + " - Correlated " + nodesetId;
                break;
            case ROW_NORMALIZE:
                output = inputGraphId + " row sum normalized";
                break;
            case COLUMN_NORMALIZE:
                output = inputGraphId + " column sum normalized";
                break;
            case SUM_NORMALIZE:
                output = inputGraphId + " sum normalized";
                break;
        }

        // Operations not handled by the switch leave output null and get an empty id.
        if (output != null) {
            outputGraphIdControl.setOutputGraphId(output);
        } else {
            outputGraphIdControl.setOutputGraphId("");
        }
    }

    /**
     * The operand list is reconfigured for the operation first, then the parameters panel and the
     * output controls. validate() lays the page out again because these controls may have changed
     * their contents.
     */
    private void updateControlsAfterMatrixOperationSelection() {
        MatrixOperation oper = getOperation();

        operandListControl.setMatrixOperation(oper);

        parametersControl.initialize(oper);

        // MUST_CREATE operations get the layout for a network that must be created; all others get
        // the optional-create layout.
        if (oper.outputType == OutputType.MUST_CREATE) {
            outputGraphIdControl.layoutMustCreate();
        } else {
            outputGraphIdControl.layoutOptionalCreate(true);
        }
        validate();
    }

}
