/*
 * Runs a modal dialog that combines or transforms networks of a meta-network and stores the result
 * as a new network under a user-given ID. It works in one of two modes: the user picks a
 * meta-network from the dataset's keyframe series, or the data is handed in at construction (a
 * graph list, or every keyframe of a dynamic meta-network). Each input row pairs a network combo
 * box with a weight field. The operation combo decides how many rows show and, through a chain of
 * listeners, which networks each later row may offer given the row above it. Compute resolves the
 * chosen networks by ID in the target meta-network, dispatches to a library routine or a local
 * helper, and fires an add event for the new network.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.oradll.Algorithms;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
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

/**
 * Allows the user to perform math operations on graphs/networks.
 */
@SuppressWarnings("serial")
public class MatrixAlgebraWindow extends OkayCancelCasosDialog {
	/*	UI Components*/
	private JComboBox matrixBox;
	private final OraController controller;

	private JComboBox graph1Combo;
	private JComboBox operationCombo;
	private JComboBox graph2Combo;
	private JTextField graphIdTextField;

	/**
	 * Holds the input rows, each added as a vertical strut followed by the wrapped row, so
	 * removing a row pops two components from the end.
	 */
	private Box graphListBox;
	/**
	 * These four lists grow and shrink together, one step per row. labelList holds two labels per
	 * row, the weight label then the network label, so index 0 is the first row's weight label.
	 */
	private final List<JComboBox> comboBoxList = new ArrayList<JComboBox>();
	private final List<JTextField> textFieldList = new ArrayList<JTextField>();
	private final List<JLabel> labelList = new ArrayList<JLabel>();
	private final List<Box> boxList = new ArrayList<Box>();

	/**
	 * True for both constructors that receive data. In that case matrixBox is never created and
	 * activeMatrix is used instead of its selection.
	 */
	private boolean hasPipedInData = false;
	/**
	 * Set only by the dynamic-network constructor; when it is non-null, Compute repeats the
	 * operation on every keyframe.
	 */
	private DynamicMetaNetwork dynamicMetaNetwork = null;
	private List<Graph> workingGraphs;
	private MetaMatrix activeMatrix;
	private JButton minusButton;
	/**
	 * True while a single-input operation is chosen; then only one row shows and its weight label
	 * reads as a scalar.
	 */
	private boolean scalarMode = false;
	private JButton addGraphButton;


	public MatrixAlgebraWindow(final OraFrame frame) {
		super(frame, true, frame.getController().getPreferencesModel());
		this.controller = frame.getController();

		initUI();
	}

	/**
	 * Targets the meta-matrix of the first graph; with an empty list activeMatrix stays null and
	 * no networks are offered.
	 */
	public MatrixAlgebraWindow(final OraFrame frame, final List<Graph> workingGraphs) {
		super(frame, true, frame.getController().getPreferencesModel());
		this.controller = frame.getController();
		hasPipedInData = true;
		this.workingGraphs = workingGraphs;
		if (workingGraphs.size() > 0) {
			activeMatrix = workingGraphs.get(0).getMetaMatrix();
		}
		initUI();
	}

	/**
	 * Offers the networks of the first keyframe; with no keyframes initUI is skipped, so none of
	 * the window's controls are built.
	 */
	public MatrixAlgebraWindow(final OraFrame frame, final DynamicMetaNetwork dynamicMetaNetwork) {
		super(frame, true, frame.getController().getPreferencesModel());
		this.controller = frame.getController();
		hasPipedInData = true;

		this.dynamicMetaNetwork = dynamicMetaNetwork;
		if (dynamicMetaNetwork.getKeyframeCount() > 0) {
			activeMatrix = dynamicMetaNetwork.getKeyframeList().get(0);
			workingGraphs = activeMatrix.getGraphList();
			initUI();
		}
	}

	@Override
	public void setVisible(final boolean b) {
		// Refreshes the choices on every show, so networks added since the last show appear.
		populate();
		super.setVisible(b);
	}

	/**
	 * Only the standalone window rebuilds the meta-network list; it preselects the dataset's
	 * selected parent meta-network, else the first keyframe.
	 */
	private void populate() {
		if (!hasPipedInData) {
			//add the keyframe matricies as options.
			matrixBox.removeAllItems();
			for (final MetaMatrix metaMatrix : this.controller.getDatasetModel().getKeyframeSeries()) {
				matrixBox.addItem(metaMatrix);
			}
		}
		final MetaMatrix selectedParentMetaMatrix = this.controller.getDatasetController().getSelectedParentMetaMatrix();
		if (!hasPipedInData) {
			if (selectedParentMetaMatrix != null) {
				matrixBox.setSelectedItem(selectedParentMetaMatrix);
			} else {
				matrixBox.setSelectedIndex(0);
			}
		}
		populateGraphs();
	}

	/**
	 * Fills only the first row; later rows are filled by populateGraph2 from the row above. In
	 * piped mode the handed-in list is offered, but only when activeMatrix is set.
	 */
	private void populateGraphs() {
		MetaMatrix metaMatrix;
		if (!hasPipedInData) {
			metaMatrix = getMetaMatrix();
		} else {
			metaMatrix = activeMatrix;
		}
		if (hasPipedInData || metaMatrix == null) {
			if (metaMatrix != null) {
				populateGraphComboBox(graph1Combo, workingGraphs);
			}
		} else {
			populateGraphComboBox(graph1Combo, metaMatrix.getGraphList());
		}
	}

	/**
	 * Collections.sort reorders the passed list itself. Re-selecting the earlier choice keeps a
	 * row's pick across refreshes; JComboBox ignores it when that graph is no longer listed,
	 * leaving the first added graph selected.
	 */
	private void populateGraphComboBox(final JComboBox comboBox, final List<Graph> graphs) {
		Collections.sort(graphs);

		final Graph selectedItem = (Graph) comboBox.getSelectedItem();
		comboBox.removeAllItems();
		for (final Graph graph : graphs) {
			comboBox.addItem(graph);
		}
		if (selectedItem != null) {
			comboBox.setSelectedItem(selectedItem);
		}
	}

	/**
	 * Rebuilds a row's choices from the row above. MULTIPLY offers graphs whose source node class
	 * is the same object (compared with ==) as the previous graph's target class, so an A-by-B
	 * network can be followed by any B-by-C network. ADD, SUBTRACT and DOTPRODUCT offer graphs
	 * with matching node sets plus the previous graph itself. Any other operation leaves the combo
	 * empty. In piped mode the candidates come from activeMatrix's whole graph list, not the
	 * handed-in list.
	 */
	private void populateGraph2(final JComboBox comboBox1, final JComboBox graph2) {
		final Operation method = getOperation();

		MetaMatrix metaMatrix;
		if (!hasPipedInData) {
			metaMatrix = getMetaMatrix();
		} else {
			metaMatrix = activeMatrix;
		}

		if (metaMatrix == null) {
			return;
		}
		final Graph selectedItem = (Graph) comboBox1.getSelectedItem();
		if (selectedItem == null) {
			return;
		}
		List<Graph> compatibleGraphs = new ArrayList<Graph>();
		if (method == Operation.MULTIPLY) {
			for (final Graph graph : metaMatrix.getGraphList()) {
				if (selectedItem.getTargetNodeClass() == graph.getSourceNodeClass()) {
					compatibleGraphs.add(graph);
				}
			}
		} else if (method == Operation.ADD || method == Operation.SUBTRACT || method == Operation.DOTPRODUCT) {
			compatibleGraphs = metaMatrix.getGraphsWithMatchingNodesets(selectedItem);
			compatibleGraphs.add(selectedItem);
		}
		//note: I need to populate the graph2 combo box even if it is invisible
		//b/c otherwise if the user hits run without browsing the options,
		//graph2 will be null and that's bad.
		populateGraphComboBox(graph2, compatibleGraphs);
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
	 * Every row needs a selection here; run() checks each combo before calling this.
	 */
	private List<String> getInputGraphIdList() {
		final List<String> list = new ArrayList<String>();
		for (final JComboBox comboBox : comboBoxList) {
			list.add(((Graph) comboBox.getSelectedItem()).getId());
		}
		return list;
	}

	/**
	 * Commas are stripped, so grouped text such as "1,000.5" parses as 1000.5. Text that still
	 * isn't a number makes parseFloat throw NumberFormatException out of run() before any network
	 * is touched.
	 */
	private float[] getWeights() {
		final float[] weights = new float[textFieldList.size()];
		for (int i = 0; i < textFieldList.size(); i++) {
			weights[i] = Float.parseFloat(textFieldList.get(i).getText().replace(",", ""));
		}
		return weights;
	}


	/**
	 * Reshapes the rows only when the choice switches between multi-input and single-input
	 * operations, a switch tracked by scalarMode. Leaving scalar mode adds a second row back;
	 * entering it removes rows down to one and relabels the first weight field as the scalar.
	 * TRANSPOSE and the two fold operations take no number, so the first field is hidden for them.
	 */
	private void hideComponents() {
		final Operation operation = getOperation();
		if (operation.isSingleInput() == false && scalarMode == true) {
			addAnotherGraphButtonClicked();
			addGraphButton.setVisible(true);
			labelList.get(0).setText("Weight: ");
			scalarMode = false;
		} else if (operation.isSingleInput() == true && scalarMode == false) {
			// Calls the removal directly, bypassing the minus button's two-row minimum.
			while (comboBoxList.size() >= 2) {
				removeAnotherGraphButtonClicked();
			}
			addGraphButton.setVisible(false);
			labelList.get(0).setText("Scalar Value: ");
			scalarMode = true;
		}
		if (operation != Operation.TRANSPOSE && operation != Operation.FOLD_DOT_PRODUCT && operation != Operation.FOLD_PEARSONS) {
			labelList.get(0).setVisible(true);
			textFieldList.get(0).setVisible(true);
		} else {
			labelList.get(0).setVisible(false);
			textFieldList.get(0).setVisible(false);
		}
	}


	private void initUI() {
		setTitle("Matrix Algebra");

		// Build UI
		Box b = new Box(BoxLayout.Y_AXIS);

		b.add(WindowUtils.alignLeft("<html>Use this window to perform operations on networks within a meta-network." +
				"<br>The value of each link will be multiplied by the specified weight" +
				"<br>before the operation."));
		b.add(Box.createVerticalStrut(15));

		// select a meta-network; if the data was passed in, do not show the meta-network box at all
		if (!hasPipedInData) {
			final JLabel metaMatrixLabel = new JLabel("Select a meta-network: ");
			b.add(metaMatrixLabel);
			metaMatrixLabel.setAlignmentX(LEFT_ALIGNMENT);
			matrixBox = new JComboBox();
			matrixBox.setMaximumRowCount(12);
			matrixBox.setAlignmentX(LEFT_ALIGNMENT);
			/*	Wrap it in a box to make it left alligned*/
			b.add(WindowUtils.wrapLeft(matrixBox));
			matrixBox.addItemListener(new java.awt.event.ItemListener() {
				@Override
				public void itemStateChanged(final java.awt.event.ItemEvent evt) {
					populateGraphs();
				}
			});
		}

		// select an operation
		final Box operationBox = new Box(BoxLayout.Y_AXIS);
		final JLabel label1 = new JLabel("Select an operation:");
		// The combo lists the enum constants and shows their titles. ADD comes first, which
		// matches the two-row, non-scalar state built below.
		operationCombo = new JComboBox(Operation.values());
		operationCombo.setMaximumRowCount(12);
		operationCombo.setAlignmentX(LEFT_ALIGNMENT);
		operationBox.add(label1);
		operationBox.add(operationCombo);
		operationCombo.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				// hideComponents runs first so the row count fits the new operation; then each row
				// from the second on is refilled from the row above it.
				hideComponents();
				for (int i = 1; i < comboBoxList.size(); i++) {
					populateGraph2(comboBoxList.get(i - 1), comboBoxList.get(i));
				}
			}
		});
		b.add(Box.createVerticalStrut(10));
		b.add(WindowUtils.wrapLeft(operationBox));
		b.add(Box.createVerticalStrut(10));
		setNorthComponent(b);

		Box c = Box.createVerticalBox();
		graphListBox = new Box(BoxLayout.Y_AXIS);
		// minusButton must exist before the first createParamField call, which reads it to decide
		// its visibility.
		minusButton = new JButton("-");
		minusButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				// At least two rows stay while a multi-input operation is chosen.
				if (comboBoxList.size() > 2) {
					removeAnotherGraphButtonClicked();
				}
			}
		});
		minusButton.setToolTipText("Remove Network from Matrix Algebra tool");
		minusButton.setVisible(false);
		// Two rows are built up front, and the second is chained to the first.
		graph1Combo = createParamField();
		graph2Combo = createParamField();
		addGraphButton = new JButton("+");
		addGraphButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				addAnotherGraphButtonClicked();
			}
		});
		final Box plusAndMinusBox = new Box(BoxLayout.X_AXIS);
		plusAndMinusBox.add(addGraphButton);
		plusAndMinusBox.add(Box.createHorizontalStrut(10));
		plusAndMinusBox.add(minusButton);
		c.add(graphListBox);
		c.add(Box.createVerticalStrut(5));
		c.add(WindowUtils.wrapLeft(plusAndMinusBox));

		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(c, BorderLayout.NORTH);
		setCenterComponent(new JScrollPane(centerPanel));

		Box bottomPanel = Box.createVerticalBox();
		graphIdTextField = new JTextField("");
		bottomPanel.add(Box.createVerticalStrut(10));
		bottomPanel.add(WindowUtils.alignLeft("Enter an ID for the resulting network:"));
		bottomPanel.add(WindowUtils.alignLeft(graphIdTextField));
		bottomPanel.add(WindowUtils.alignLeft("<html>The new network will be added to the meta-network selected above."));
		bottomPanel.add(Box.createVerticalStrut(10));
		setCancelButtonText("Close");
		setOkayButtonText("Compute");
		addOkayButtonListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				run();
			}
		});
		setSouthComponent(bottomPanel);
		// The dialog stays open after Compute, so several results can be made in a row.
		setCloseAfterOkay(false);
		// An empty output ID fails this check, with an error message and focus moved to the ID
		// field. The ID's uniqueness is checked later against each target meta-network.
		super.setValidateListener(new ValidateListener() {
			@Override
			public boolean validate() {
				if (getOutputGraphId().isEmpty()) {
					JOptionPane.showMessageDialog(MatrixAlgebraWindow.this, "Please select an output network ID.", "No Output Network ID", JOptionPane.ERROR_MESSAGE);
					graphIdTextField.requestFocusInWindow();
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * Appends a row and lays out the dialog again.
	 */
	private void addAnotherGraphButtonClicked() {
		createParamField();
		validate();
	}

	/**
	 * Pops the last row. The labels come off in the reverse of the order createParamField adds
	 * them.
	 */
	private void removeAnotherGraphButtonClicked() {
		final JLabel jLabel2 = labelList.remove(labelList.size() - 1);
		jLabel2.setVisible(false);

		final JLabel jLabel1 = labelList.remove(labelList.size() - 1);
		jLabel1.setVisible(false);

		final JComboBox comboBox = comboBoxList.remove(comboBoxList.size() - 1);
		comboBox.setVisible(false);

		final JTextField textField = textFieldList.remove(textFieldList.size() - 1);
		textField.setVisible(false);

		final Box box = boxList.remove(boxList.size() - 1);
		box.setVisible(false);

		//remove the wrapped row and its vertical strut
		graphListBox.remove(graphListBox.getComponentCount() - 1);
		graphListBox.remove(graphListBox.getComponentCount() - 1);

		//hide the minus button once only two networks remain
		if (comboBoxList.size() == 2) {
			minusButton.setVisible(false);
		}

		validate();
	}

	/**
	 * Each row starts with a weight of 1. From the second row on, a listener on the previous row's
	 * combo refills this one whenever that combo fires, so a change in one row refills the next.
	 */
	private JComboBox createParamField() {
		final int index = comboBoxList.size();
		final Box verticalBox = new Box(BoxLayout.Y_AXIS);
		final Box horizontalBox = new Box(BoxLayout.Y_AXIS);
		final JLabel jLabel1 = new JLabel("Weight: ");
		final JFormattedTextField numberField = new JFormattedTextField();
		numberField.setValue(new Float(1f));

		// index + 1 numbers the rows from 1.
		final JLabel jLabel2 = new JLabel("Select network " + (index + 1) + ": ");
		final JComboBox jComboBox3 = new JComboBox();
		jComboBox3.setMaximumRowCount(12);
		jComboBox3.setPreferredSize(new Dimension(250, 20));

		if (index > 0) {
			final JComboBox previousCombo = comboBoxList.get(index - 1);
			previousCombo.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(final java.awt.event.ActionEvent evt) {
					populateGraph2(previousCombo, jComboBox3);
				}
			});
			populateGraph2(previousCombo, jComboBox3);
		}
		jComboBox3.setAlignmentX(LEFT_ALIGNMENT);
		horizontalBox.add(jLabel1);
		horizontalBox.add(numberField);
		verticalBox.add(jLabel2);
		verticalBox.add(jComboBox3);
		final Box box = new Box(BoxLayout.X_AXIS);
		box.add(verticalBox);
		box.add(Box.createHorizontalStrut(10));
		box.add(horizontalBox);

		comboBoxList.add(jComboBox3);
		textFieldList.add(numberField);
		labelList.add(jLabel1);
		labelList.add(jLabel2);
		boxList.add(box);


		// The minus button appears from the third row on.
		if (comboBoxList.size() > 2) {
			minusButton.setVisible(true);
		}
		graphListBox.add(Box.createVerticalStrut(5));
		graphListBox.add(WindowUtils.wrapLeft(box));
		return jComboBox3;
	}


	/**
	 * For a dynamic meta-network the same IDs are looked up in each keyframe. A keyframe lacking
	 * one of them gets a false result and is skipped, and no success message is shown.
	 */
	private void run() {
		for (final JComboBox comboBox : comboBoxList) {
			if (comboBox.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, "Please select a network for each row.", "No Network Selected", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		if (dynamicMetaNetwork == null) {
			// Without piped data the target is the meta-network chosen in matrixBox.
			final boolean success = run(hasPipedInData ? activeMatrix : getMetaMatrix(), getInputGraphIdList(), getWeights(), getOperation(), getOutputGraphId());
			if (success) {
				JOptionPane.showMessageDialog(this, "The operation completed successfully.", "Complete", JOptionPane.INFORMATION_MESSAGE);
			}
		} else {
			for (final MetaMatrix matrix : dynamicMetaNetwork.getKeyframeList()) {
				run(matrix, getInputGraphIdList(), getWeights(), getOperation(), getOutputGraphId());
			}
		}

	}

	/**
	 * Returns false when the ID check fails, when any input ID is not in metaMatrix, or when the
	 * operation throws. Events are off during the computation, so listeners see one add event for
	 * the finished output network. The finally block turns events back on even after an exception.
	 */
	private boolean run(final MetaMatrix metaMatrix, final List<String> graphIds, final float[] weights, final Operation operation, final String outputId) {
		boolean success = validateUserInput(metaMatrix, outputId);
		if (!success) {
			return success;
		}
		final Graph[] graphs = new Graph[graphIds.size()];
		for (int i = 0; i < graphIds.size(); i++) {
			graphs[i] = metaMatrix.getGraph(graphIds.get(i));
			if (graphs[i] == null) {
				return false;
			}
		}

		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			metaMatrix.setEnableEvents(false);

			if (operation == Operation.ADD || operation == Operation.SUBTRACT || operation == Operation.MULTIPLY) {

				// operation.name() passes the constant name, e.g. "SUBTRACT", not the display
				// title.
				Algorithms.matrixAlgebra(metaMatrix, graphs, weights, operation.name(), outputId);

			} else if (operation == Operation.DOTPRODUCT) {
				dotProduct(metaMatrix, graphs, weights, outputId);

			} else if (operation == Operation.SETDIAGONAL) {
				// Single-input operations use only the first row, whose weight field holds the
				// scalar.
				setDiagonal(metaMatrix, graphs[0], weights[0], outputId);

			} else if (operation == Operation.TRANSPOSE) {
				try {
					Measures.transposeGraph(metaMatrix, graphs[0], outputId);
				} catch (final DuplicateGraphException e) {
					success = false;
				}

			} else if (operation == Operation.FOLD_DOT_PRODUCT) {
				this.controller.foldGraph(graphs[0], outputId, Algorithms.FoldMethod.DOT_PRODUCT);

			} else if (operation == Operation.FOLD_PEARSONS) {
				this.controller.foldGraph(graphs[0], outputId, Algorithms.FoldMethod.PEARSON_CORRELATION);

			} else {
				scalarMath(metaMatrix, graphs, weights, operation, outputId);


			}

			metaMatrix.setEnableEvents(true);
			// If no network with outputId was stored, getGraph yields null; the resulting
			// exception is caught below and reported as a failure.
			metaMatrix.getGraph(outputId).fireAddEvent();
		} catch (final Exception e) {


			success = false;

		} finally {
			setCursor(Cursor.getDefaultCursor());
			metaMatrix.setEnableEvents(true);

		}
		return success;
	}

	/**
	 * Writes the scalar at positions (i, i) for each i below the smaller node-class size; for a
	 * 5-by-3 network that is (0,0), (1,1) and (2,2). Existing diagonal links take the value and
	 * missing ones are created. Every other link is copied unchanged from the input.
	 */
	private void setDiagonal(final MetaMatrix metaMatrices, final Graph graph, final float scalar, final String outputId) {
		final int minSize = Math.min(graph.getSourceNodeClass().getSize(), graph.getTargetNodeClass().getSize());
		final Graph newGraph = graph.clone();
		newGraph.createEdges(graph.getLinks());
		for (int i = 0; i < minSize; i++) {
			final Edge edge = newGraph.getEdge(i, i);
			if (edge == null) {
				newGraph.addEdge(new Edge(newGraph, newGraph.getSourceNodeClass().getNode(i), newGraph.getTargetNodeClass().getNode(i), scalar));
			} else {
				edge.setValue(scalar);
			}
		}
		newGraph.setId(outputId);
		try {
			metaMatrices.addGraph(newGraph);
		} catch (final DuplicateGraphException e) {

		}
	}

	/**
	 * Scales each input by its own weight, then combines the scaled copies left to right with
	 * Measures.cellMultiply. Each copy is cloned from graphs[0] and filled with graphs[i]'s links;
	 * with a weight of 2, a link of value 3 becomes 6. The output is another clone of graphs[0]
	 * that receives the final result's links.
	 */
	private void dotProduct(final MetaMatrix metaMatrices, final Graph[] graphs, final float[] weights, final String outputId) {
		//clone graph[0];
		final Graph output = graphs[0].clone();
		output.setId(outputId);

		//clone each graph and scale its links by its weight
		final Graph[] clones = new Graph[graphs.length];
		for (int i = 0; i < clones.length; i++) {
			clones[i] = graphs[0].clone();
			clones[i].createEdges(graphs[i].getLinks());
			for (final Edge edge : clones[i].getLinks()) {
				edge.setValue(edge.getValue() * weights[i]);
			}
		}

		//perform cell multiply
		Graph result = clones[0];
		for (int i = 1; i < graphs.length; i++) {
			final Graph a = clones[i];
			final Graph b = a.clone();
			try {
				// The product of the running result and the next copy is written into b, which
				// then becomes the running result. If a step throws, the whole operation fails and
				// no output network is saved.
				Measures.cellMultiply(result, a, b);
				result = b;
			} catch (final Exception e) {
				throw new RuntimeException(e);
			}
		}

		// A failure to store the output is printed, not rethrown.
		try {
			output.createEdges(result.getLinks());
			metaMatrices.addGraph(output);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works on a copy of the first network, so the input keeps its values. Subtraction and
	 * division are rewritten into the addition or multiplication block that follows: subtracting 2
	 * adds -2, and dividing by 4 multiplies by 0.25. Only existing links change, so node pairs
	 * without a link stay unlinked even when a scalar is added.
	 */
	private void scalarMath(MetaMatrix metaMatrices, Graph[] graphs, float[] weights, Operation operation, String outputId) {
		float scalar = weights[0];
		final Graph graph = graphs[0];
		Graph newGraph = graph.clone();
		newGraph.createEdges(graph.getLinks());
		newGraph.setId(outputId);
		final Iterable<Edge> links = newGraph.getLinks();

		if (operation == Operation.SUBTRACTSCALAR) {
			scalar = 0 - scalar;
			operation = Operation.ADDSCALAR;
		}

		if (operation == Operation.ADDSCALAR) {
			for (final Edge edge : links) {
				edge.setValue(edge.getValue() + scalar);
			}
		}

		// This rewrite must stay after the addition block and before the multiplication block, so
		// a rewritten division runs exactly one loop.
		if (operation == Operation.DIVIDESCALAR) {
			scalar = 1 / scalar;
			operation = Operation.MULTIPLYSCALAR;
		}

		if (operation == Operation.MULTIPLYSCALAR) {
			for (final Edge edge : links) {
				edge.setValue(edge.getValue() * scalar);
			}
		}

		try {
			metaMatrices.addGraph(newGraph);
		} catch (DuplicateGraphException e) {
		}
	}


	@Override
	protected void setDefaultBounds() {
		setBounds(0, 0, 400, 500);
	}

	private boolean validateUserInput(final MetaMatrix metaMatrix, final String outputId) {
		if (MetaMatrixFactoryDialogs.validateUniqueNetworkId(MatrixAlgebraWindow.this, metaMatrix, outputId)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * The constants appear in the operation combo in declaration order, under their titles.
	 * singleInput marks operations that read only the first row; the one-argument constructor
	 * makes an operation multi-input.
	 */
	private enum Operation {
		ADD("Add Networks"),
		SUBTRACT("Subtract Networks"),
		MULTIPLY("Multiply Networks"),
		ADDSCALAR("Add by a Scalar", true),
		SUBTRACTSCALAR("Subtract by a Scalar", true),
		MULTIPLYSCALAR("Multiply by a Scalar", true),
		DIVIDESCALAR("Divide by a Scalar", true),
		DOTPRODUCT("Dot Product Networks"),
		SETDIAGONAL("Set the Diagonal", true),
		TRANSPOSE("Transpose", true),
		FOLD_DOT_PRODUCT("Fold - Dot Product", true),
		FOLD_PEARSONS("Fold - Pearson's Correlation", true);

		private String title;
		boolean singleInput;

		Operation(final String s) {
			this(s, false);
		}

		Operation(final String s, final boolean singleInput) {
			this.title = s;
			this.singleInput = singleInput;
		}

		@Override
		public String toString() {
			return this.title;
		}

		public boolean isSingleInput() {
			return singleInput;
		}
	}
}
