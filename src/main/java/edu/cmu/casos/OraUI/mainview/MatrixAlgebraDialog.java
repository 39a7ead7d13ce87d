/*
 * Applies matrix algebra to networks inside one or more meta-networks and stores each result as a
 * new network under a user-chosen id. The dialog holds two pages: one picks the meta-networks, the
 * other picks an operation, its input network ids, weights and an output id. On apply, run is
 * called once per selected meta-network. It resolves the ids to graphs and dispatches on the
 * Operation: to the native Algorithms call, to the fold or transpose helpers, or to the local
 * dotProduct, setDiagonal and scalarMath methods, which each write a clone of their input under
 * the output id.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.Utils.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.algorithms.UnionMetaMatrix;
import edu.cmu.casos.oradll.Algorithms;

import java.awt.Cursor;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Both pages are built once in the constructor and kept for the dialog's lifetime, so their
 * selections carry over between applies.
 */
public class MatrixAlgebraDialog extends MultiplePagelistCasosDialog {
	private final SelectMetaMatrixPage selectMetaMatrixPage;
	private final MatrixOperationPage matrixOperationPage;
	
	public MatrixAlgebraDialog(final OraFrame frame) {
		super(frame);
		setTitle("Matrix Algebra");
		// The selection page is given the frame's controller, and the operation page is given this
		// dialog, so it can ask which meta-network types are selected.
		selectMetaMatrixPage = new SelectMetaMatrixPage(frame.getController());
		matrixOperationPage = new MatrixOperationPage(this);
		
		addPageList("Select Meta-Networks",
				"Select the meta-networks in which to perform algebraic operations.",
				selectMetaMatrixPage);
		addPageList("Matrix Operations", 
				"Select a matrix operation to apply to each meta-network.",
				matrixOperationPage);
	}

	@Override
	protected void dialogOpened() {
		super.dialogOpened();
		// The selection page is refilled each time the dialog opens, after the superclass has done
		// its own opening work.
		selectMetaMatrixPage.populate();
	}
	
	@Override
	protected void applyClicked() {
		// Nothing runs unless the operation page accepts its input; those values are read once and
		// shared by every selected meta-network.
		if (matrixOperationPage.validateUserInput()) {
			final List<String> inputGraphIdList = matrixOperationPage.getInputGraphIdList();
			final float[] weights = matrixOperationPage.getWeights();
			final Operation operation = matrixOperationPage.getOperation();
			final String outputGraphId = matrixOperationPage.getOutputGraphId();
			boolean success = false;
			// The success flag is overwritten on each pass, so the message depends only on the
			// last meta-network run; an empty selection leaves it false and shows nothing.
			for (MetaMatrix matrix : selectMetaMatrixPage.getSelectedMetaMatrixList()) {
				success = run(matrix, inputGraphIdList, weights, operation, outputGraphId);
			}
			if (success) {
				JOptionPane.showMessageDialog(this,
						"The operation completed successfully.",
						"Complete",
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	@Override
	protected void closeClicked() {
		
	}
	
	/**
	 * @return if operation was successful
	 */
	private boolean run(MetaMatrix matrix, List<String> graphIds, float[] weights, Operation operation, String outputId) {
		// The output id is checked against this meta-network before any work, and the helpers
		// below rely on that check when they ignore duplicate-id exceptions.
		boolean valid = validateUserInput(matrix, outputId);

		if (valid) {
			final Graph[] graphs = new Graph[graphIds.size()];
			for (int i=0; i<graphIds.size(); i++) {
				graphs[i] = matrix.getGraph(graphIds.get(i));
				// A single id that cannot be resolved in this meta-network ends the run with false
				// before the cursor or event state is touched.
				if (graphs[i] == null) {
					return false;
				}
			}

			try {

				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Events stay off while the graph is computed and stored, and the add event is
				// fired once at the end; finally turns them back on even when the operation
				// throws.
				matrix.setEnableEvents(false);
				
				if (operation == Operation.ADD || 
					operation == Operation.SUBTRACT ||
					operation == Operation.MULTIPLY) {
					// The constant's name itself (ADD, SUBTRACT or MULTIPLY) is the operation
					// string passed on, so renaming these constants changes what Algorithms
					// receives.
					Algorithms.matrixAlgebra(matrix, graphs, weights, operation.name(), outputId);
				
				} else if (operation == Operation.DOTPRODUCT) {
					dotProduct(matrix, graphs, weights, outputId);
				
				} else if (operation == Operation.SETDIAGONAL) {
					// Single-input operations read only graphs[0] and weights[0]; any further ids
					// or weights are ignored.
					setDiagonal(matrix, graphs[0], weights[0], outputId);
				
				} else if (operation == Operation.TRANSPOSE) {
					try {
						Measures.transposeGraph(matrix, graphs[0], outputId);
					} catch (DuplicateGraphException e) {
						valid = false;
					}

				} else if (operation == Operation.FOLD_ROWS_DOT_PRODUCT) {
					FoldNetworkDialog.foldGraph(graphs[0], outputId, true, Algorithms.FoldMethod.DOT_PRODUCT);

				} else if (operation == Operation.FOLD_COLUMNS_DOT_PRODUCT) {
					FoldNetworkDialog.foldGraph(graphs[0], outputId, false, Algorithms.FoldMethod.DOT_PRODUCT);

				} else if (operation == Operation.FOLD_ROWS_PEARSONS) {
					FoldNetworkDialog.foldGraph(graphs[0], outputId, true, Algorithms.FoldMethod.PEARSON_CORRELATION);

				} else if (operation == Operation.FOLD_COLUMNS_PEARSONS) {
					FoldNetworkDialog.foldGraph(graphs[0], outputId, false, Algorithms.FoldMethod.PEARSON_CORRELATION);
				
				} else {
					scalarMath(matrix, graphs, weights, operation, outputId);
				}

				matrix.setEnableEvents(true);
				matrix.getGraph(outputId).fireAddEvent();
			} catch (Exception e) {
				valid = false;
			} finally {
				setCursor(Cursor.getDefaultCursor());	
				matrix.setEnableEvents(true);
			}
		}
		
		return valid;
	}
	
	private void setDiagonal(final MetaMatrix matrix, final Graph graph, float value, final String id) {
		// Only the square part is visited, for example a 3 by 5 graph gets cells (0,0), (1,1) and
		// (2,2).
		int min = Math.min(graph.getSourceNodeClass().getSize(), graph.getTargetNodeClass().getSize());
		
		// The clone carries the source links, so the original graph is never modified, and cells
		// off the diagonal keep their values.
		Graph result = graph.clone();
		
		for (int i=0; i<min; i++) {
			Edge edge = result.getEdge(i, i);
			// A missing diagonal cell is created with the value, and an existing one is
			// overwritten, so every visited diagonal cell ends equal to value.
			if (edge == null) {
				result.createEdge(result.getSourceNodeClass().getNode(i), result.getTargetNodeClass().getNode(i), value);
			} else {
				edge.setValue(value);
			}
		}
		
		try {
			matrix.copyGraph(result, id);
		} catch (DuplicateGraphException | DuplicateNodesetException e) {
			// the id is checked prior to calling this function
		}
	}
	
	private void dotProduct(final MetaMatrix matrix, final Graph[] graphs, float[] weights, final String id) {
		Graph[] weightedGraphs = new Graph[graphs.length];
		
		for (int i=0; i<weightedGraphs.length; i++) {
			// Each weighted copy is a clone of its input, which has the first graph's node
			// classes and shape.
			weightedGraphs[i] = graphs[i].clone();
			
			// Each clone's links are scaled by that graph's own weight, so weights must have at
			// least as many entries as graphs.
			for (Edge edge : weightedGraphs[i].getLinks()) {
		    	edge.setValue(edge.getValue() * weights[i]);
		    }
		}

		Graph product = weightedGraphs[0];

		for (int i=1; i<graphs.length; i++) {
			Graph weightedGraph = weightedGraphs[i];
			// The running product is written into a fresh clone, next, which then becomes product,
			// so weightedGraphs keeps its own scaled copy.
			Graph next = weightedGraph.clone();
			try {
				// If one multiplication fails, the whole dot product fails and no graph is stored.
				Measures.cellMultiply(1f, product, 1f, next);
				product = next;
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		
		try {
			matrix.copyGraph(product, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void scalarMath(final MetaMatrix matrix, final Graph[] graphs, float[] weights, Operation operation, final String id) {
		
		// add or subtract scalar
		float scalar = weights[0];

		final Graph graph = graphs[0];
		Graph result = graph.clone();
		
		if (operation == Operation.SUBTRACT_SCALAR || operation == Operation.ADD_SCALAR) {
			// Subtracting is adding the negated scalar, for example scalar 2 subtracted turns a
			// cell of 5 into 3 and an empty cell into -2.
			float delta = (operation == Operation.SUBTRACT_SCALAR) ? -scalar : scalar;
			Nodeset sourceNodeClass = graph.getSourceNodeClass();
			Nodeset targetNodeClass = graph.getTargetNodeClass();
			for (int i=0; i<result.getRowCount(); i++) {
				for (int j=0; j<result.getColumnCount(); j++) {
					// Values are read from the original graph and written into the clone, so each
					// cell is set from its unchanged input value.
					Edge edge = graph.getEdge(i, j);
					float newValue = (edge == null) ? delta : edge.getValue() + delta;
					// Cells that come out to exactly zero are left without a link.
					result.setLinkValue(sourceNodeClass.getNode(i), targetNodeClass.getNode(j), newValue);
				}
			}
		}	
		else {
			// The same link view of the clone serves both the add and the multiply branch below.
			Iterable<Edge> links = result.getLinks();
			
			if (operation == Operation.SUBTRACT_SCALAR_EXISTING) {
				// Subtracting from existing links is rewritten as adding the negative, for example
				// scalar 2 makes a link of 5 into 3, while absent links stay absent.
				scalar = 0-scalar;
				operation = Operation.ADD_SCALAR_EXISTING;
			}
			if (operation == Operation.ADD_SCALAR_EXISTING) {
				for (Edge edge : links) {
					edge.setValue(edge.getValue() + scalar);
				}
			}

			// divide or multiply scalar
			if (operation == Operation.DIVIDESCALAR) {
				// Division becomes multiplication by the reciprocal, for example scalar 4 gives a
				// factor of 0.25; a scalar of 0 gives a factor of Infinity under float arithmetic.
				scalar = 1/scalar;
				operation = Operation.MULTIPLYSCALAR;
			}
			if (operation == Operation.MULTIPLYSCALAR) {
				for (Edge edge : links) {
					edge.setValue(edge.getValue() * scalar);
				}
			}
		}
		
		try {
			matrix.copyGraph(result, id);
		} catch (DuplicateGraphException | DuplicateNodesetException e) {
			// no error since duplicate names are already checked
		}
	}
	
	@Override
	protected void setDefaultBounds() {
		setBounds(0, 0, 450, 550);
	}
	
	private boolean validateUserInput(MetaMatrix matrix, String id) {	
		// The shared utility receives this dialog as well as the meta-network and id.
		return MetaMatrixGuiUtils.validateNetworkId(this, matrix, id);
	}

	public UnionMetaMatrix.MetaMatrixUnionTypes getSelectedMetaMatrixTypes() {
		// This delegates to the selection page, which gives the operation page access to the
		// selected meta-network types.
		return selectMetaMatrixPage.getSelectedMetaMatrixTypes();
	}

	enum Operation {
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
		/**
		 * The one-argument constructor marks ADD, SUBTRACT, MULTIPLY and DOTPRODUCT as
		 * multi-input; the others use only the first graph and first weight.
		 */
		FOLD_COLUMNS_PEARSONS("Fold Columns- Pearson's Correlation", true);
		
		private String title;
		boolean singleInput;
		
		Operation(String title) { 
			this(title, false);
		}
		
		Operation(String title, boolean singleInput) {
			this.title = title;
			this.singleInput = singleInput;
		}
		
		@Override
		public String toString() {
			// The readable title, not the constant name, is what string conversion yields.
			return title;
		}

		public boolean isSingleInput() {
			return singleInput;
		}
	}
}
