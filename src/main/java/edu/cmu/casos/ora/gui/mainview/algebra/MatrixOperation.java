package edu.cmu.casos.ora.gui.mainview.algebra;

/**
 * Each constant carries the title shown to the user and flags for the options panel: input graph
 * count, whether transpose, binarize and weighting are offered, and whether output must go to a
 * new graph. The controller's switch chooses behaviour by constant. Any constant without its own
 * case runs as scalar math using the first weight.
 */
public enum MatrixOperation {

	/**
	 * Adds two or more networks.
	 */
	ADD (
			"Add Networks",
			InputGraphCount.TWO_OR_MORE, CanTransposeInput.TRUE,
			CanBinarizeInput.TRUE, CanWeightInput.TRUE, OutputType.MUST_CREATE),
	
	/**
	 * Subtracts two or more networks.
	 */
	SUBTRACT(
			"Subtract Networks", 
			InputGraphCount.TWO_OR_MORE, CanTransposeInput.TRUE,
			CanBinarizeInput.TRUE, CanWeightInput.TRUE, OutputType.MUST_CREATE),
	
	/**
	 * Multiplies two or more networks.
	 */
	MULTIPLY(
			"Multiply Networks", 
			InputGraphCount.TWO_OR_MORE, CanTransposeInput.TRUE,
			CanBinarizeInput.TRUE, CanWeightInput.TRUE, OutputType.MUST_CREATE),
	
	/**
	 * Adds a scalar to existing links.
	 */
	ADD_SCALAR_EXISTING(
			"Add a Scalar to existing links", 
			InputGraphCount.UNARY,	CanTransposeInput.FALSE,
			CanBinarizeInput.FALSE, CanWeightInput.TRUE, OutputType.MUST_CREATE),
	
	/**
	 * Full matrix (creates links) adding a scalar to the full matrix.
	 */
	ADD_SCALAR (
			"Add a Scalar (dense matrix operation)", 
			InputGraphCount.UNARY, CanTransposeInput.FALSE,
			CanBinarizeInput.FALSE, CanWeightInput.TRUE, OutputType.MUST_CREATE),
	
	/**
	 * Subtracts a scalar from existing links.
	 */
	SUBTRACT_SCALAR_EXISTING(
			"Subtract a Scalar from existing links", 
			InputGraphCount.UNARY, CanTransposeInput.FALSE,
			CanBinarizeInput.FALSE, CanWeightInput.TRUE, OutputType.MUST_CREATE),
	
	/**
	 * Full matrix (creates links): subtract a scalar from the full matrix.
	 */
	SUBTRACT_SCALAR(
			"Subtract a Scalar (dense matrix operation)", 
			InputGraphCount.UNARY, CanTransposeInput.FALSE,
			CanBinarizeInput.FALSE, CanWeightInput.TRUE, OutputType.MUST_CREATE),
	
	/**
	 * Multiply by a scalar.
	 */
	MULTIPLY_SCALAR(
			"Multiply by a Scalar", 
			InputGraphCount.UNARY, CanTransposeInput.FALSE,
			CanBinarizeInput.FALSE, CanWeightInput.TRUE, OutputType.MUST_CREATE),
	
	/**
	 * Divide by a scalar.
	 */
	DIVIDE_SCALAR (
			"Divide by a Scalar", 
			InputGraphCount.UNARY,
			CanTransposeInput.FALSE, CanBinarizeInput.FALSE,
			CanWeightInput.TRUE, OutputType.MUST_CREATE),
	
	/**
	 * Multiply the graphs cell by cell into a new graph.
	 */
	DOT_MULTIPLY(
			"Outer Product", 
			InputGraphCount.ONE_OR_MORE, CanTransposeInput.FALSE,
			CanBinarizeInput.FALSE, CanWeightInput.TRUE, OutputType.MUST_CREATE),
	
	/**
	 * Replaces the diagonal with a single scalar value.
	 */
	SET_DIAGONAL(
			"Set the Diagonal", 
			InputGraphCount.UNARY,
			CanTransposeInput.FALSE, CanBinarizeInput.FALSE,
			CanWeightInput.TRUE, OutputType.OPTIONAL_CREATE),
	
	/**
	 * Extracts the diagonal out into a new matrix.
	 */
	EXTRACT_DIAGONAL(
			"Extract the Diagonal", 
			InputGraphCount.UNARY,
			CanTransposeInput.FALSE, CanBinarizeInput.FALSE,
			CanWeightInput.FALSE, OutputType.MUST_CREATE),
	
	/**
	 * Transposes the source matrix into a new transposed matrix.
	 */
	TRANSPOSE(
			"Transpose", 
			InputGraphCount.UNARY,
			CanTransposeInput.FALSE, CanBinarizeInput.FALSE,
			CanWeightInput.FALSE, OutputType.MUST_CREATE),
	
	/**
	 * Creates an identity matrix from a single NodeSet - diagonal set to 1.0 and the rest 0.0.
	 * Uses the same NodeSet for columns and rows.
	 */
	CREATE_IDENTITY(
			"Create Identity Matrix",
			InputGraphCount.NONE_ONLY_NODESET,
			CanTransposeInput.FALSE, CanBinarizeInput.FALSE,
			CanWeightInput.FALSE, OutputType.MUST_CREATE),

	/**
	 * Use the dot product of the source rows to create a symmetrical graph.
	 */
	FOLD_ROWS_DOT_PRODUCT (
			"Fold Rows", 
			InputGraphCount.UNARY,
			CanTransposeInput.FALSE, CanBinarizeInput.TRUE,
			CanWeightInput.FALSE, OutputType.MUST_CREATE),

	/**
	 * Use the dot product of the source columns to create a symmetrical graph.
	 */
	FOLD_COLUMNS_DOT_PRODUCT (
			"Fold Columns", 
			InputGraphCount.UNARY, CanTransposeInput.FALSE,
			CanBinarizeInput.TRUE, CanWeightInput.FALSE, OutputType.MUST_CREATE),

	/**
	 * Use Pearson's correlation of the source column or row dyads to create a symmetrical graph.
	 */
	FOLD_ROWS_PEARSONS (
			"Pearson's Correlation Rows", 
			InputGraphCount.UNARY, CanTransposeInput.FALSE, 
			CanBinarizeInput.TRUE, CanWeightInput.FALSE, OutputType.MUST_CREATE),

	/**
	 * Use Pearson's correlation of the source column or row dyads to create a symmetrical graph.
	 */
	FOLD_COLUMNS_PEARSONS (
			"Pearson's Correlation Columns", 
			InputGraphCount.UNARY, CanTransposeInput.FALSE, 
			CanBinarizeInput.TRUE, CanWeightInput.FALSE, OutputType.MUST_CREATE),

	/**
	 * Divide each link value by the sum of the row weights.
	 */
	ROW_NORMALIZE(
			"Row Sum Normalize the link values (x_ij/(sum of row i))",
			InputGraphCount.UNARY,
			CanTransposeInput.FALSE, CanBinarizeInput.FALSE, 
			CanWeightInput.FALSE, OutputType.OPTIONAL_CREATE),

	/**
	 * Divide each link value by the sum of the column weights.
	 */
	COLUMN_NORMALIZE(
			"Column Sum Normalize the link values (x_ij/(sum of column j))",
			InputGraphCount.UNARY,
			CanTransposeInput.FALSE, CanBinarizeInput.FALSE, 
			CanWeightInput.FALSE, OutputType.OPTIONAL_CREATE),

	/**
	 * Divide each link value by the sum of the network weight.
	 */
	SUM_NORMALIZE(
			"Sum Normalize the link values (x_ij/(sum of all values))",
			InputGraphCount.UNARY,
			CanTransposeInput.FALSE, CanBinarizeInput.FALSE, CanWeightInput.FALSE, OutputType.OPTIONAL_CREATE);

	/**
	 * Returned by toString, so UI lists show the title instead of the constant name.
	 */
	public final String title;
	public final InputGraphCount inputGraphCount;
	public final CanTransposeInput canTranspose;
	public final CanBinarizeInput canBinarize;
	public final CanWeightInput canWeight;
	public final OutputType outputType;

	/**
	 * Argument order is title, input count, transpose, binarize, weight, output type; every
	 * constant above must follow it.
	 */
	MatrixOperation(
			String title,
			InputGraphCount iGC, CanTransposeInput cT, CanBinarizeInput cBinarize,
			CanWeightInput cW, OutputType outputOption) {
		this.title = title;
		inputGraphCount = iGC;
		canTranspose = cT;
		canBinarize = cBinarize;
		canWeight = cW;
		outputType = outputOption;
	}

	@Override
	public String toString() {
		return this.title;
	}
	
	/**
	 * Can the input of the selected operation be transposed?
	 * 
	 * @return <code>true</code> if the input can be transposed by the options panel,
	 *          <code>false</code> otherwise.
	 */
	public boolean canTranspose() {
		// The options panel offers transposing only when this is true; the controller still
		// applies whatever the transpose list holds.
		return this.canTranspose == CanTransposeInput.TRUE;
	}

	/**
	 * Can the input of the selected operation be weighted?
	 * 
	 * @return <code>true</code> if the input can be weighted by the options panel,
	 *          <code>false</code> otherwise.
	 */
	public boolean canWeight() {
		// For the scalar and diagonal operations, the weight field carries the scalar value, so
		// these must stay weightable.
		return this.canWeight == CanWeightInput.TRUE;
	}
	
	/**
	 * Can the input of the selected operation be binarized?
	 * 
	 * @return <code>true</code> if the input can be binarized by the options panel,
	 *          <code>false</code> otherwise.
	 */
	public boolean canBinarize() {
		// Binarizing is offered only for network algebra and the fold and Pearson operations.
		return this.canBinarize == CanBinarizeInput.TRUE;
	}
}
