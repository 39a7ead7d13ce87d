/*
 * Lists every matrix algebra operation with the metadata the dialog needs to show it. For each
 * operation this covers a display title, how many input graphs it takes, whether operands may be
 * transposed or weighted, and whether an output graph must be created. Declaration order is the
 * order of the operation combo box, where index 0 (ADD) is selected when the page opens. ADD,
 * SUBTRACT and MULTIPLY are passed to the native routine by name.
 */
package edu.cmu.casos.OraUI.mainview.algebraTool;

/**
 * Specifies each operation that will be available for the Matrix Algebra.
 */
public enum MatrixOperation {
  // binary operations
  ADD("Add Networks", InputGraphCount.TWO_OR_MORE, CanTransposeInput.TRUE, CanWeightInput.TRUE, OutputType.MUST_CREATE),
  SUBTRACT("Subtract Networks", InputGraphCount.TWO_OR_MORE, CanTransposeInput.TRUE, CanWeightInput.TRUE, OutputType.MUST_CREATE),
  MULTIPLY("Multiply Networks", InputGraphCount.TWO_OR_MORE, CanTransposeInput.TRUE, CanWeightInput.TRUE, OutputType.MUST_CREATE),

  // scalar operations
  ADD_SCALAR_EXISTING("Add a Scalar to existing links", InputGraphCount.UNARY, CanTransposeInput.FALSE, CanWeightInput.TRUE, OutputType.MUST_CREATE),
  ADD_SCALAR("Add a Scalar (dense matrix operation)", InputGraphCount.UNARY, CanTransposeInput.FALSE, CanWeightInput.TRUE, OutputType.MUST_CREATE),
  SUBTRACT_SCALAR_EXISTING("Subtract a Scalar from existing links", InputGraphCount.UNARY, CanTransposeInput.FALSE, CanWeightInput.TRUE, OutputType.MUST_CREATE),
  SUBTRACT_SCALAR("Subtract a Scalar (dense matrix operation)", InputGraphCount.UNARY, CanTransposeInput.FALSE, CanWeightInput.TRUE, OutputType.MUST_CREATE),
  MULTIPLY_SCALAR("Multiply by a Scalar", InputGraphCount.UNARY, CanTransposeInput.FALSE, CanWeightInput.TRUE, OutputType.MUST_CREATE),
  DIVIDE_SCALAR("Divide by a Scalar", InputGraphCount.UNARY, CanTransposeInput.FALSE, CanWeightInput.TRUE, OutputType.MUST_CREATE),

  DOT_MULTIPLY("Dot Multiply Networks", InputGraphCount.ONE_OR_MORE, CanTransposeInput.FALSE, CanWeightInput.TRUE, OutputType.MUST_CREATE),
  SET_DIAGONAL("Set the Diagonal", InputGraphCount.UNARY, CanTransposeInput.FALSE, CanWeightInput.TRUE, OutputType.OPTIONAL_CREATE),
  TRANSPOSE("Transpose", InputGraphCount.UNARY, CanTransposeInput.FALSE, CanWeightInput.FALSE, OutputType.MUST_CREATE),
  FOLD_ROWS_DOT_PRODUCT("Fold Rows - Dot Product", InputGraphCount.UNARY, CanTransposeInput.FALSE, CanWeightInput.FALSE, OutputType.MUST_CREATE),
  FOLD_COLUMNS_DOT_PRODUCT("Fold Columns - Dot Product", InputGraphCount.UNARY, CanTransposeInput.FALSE, CanWeightInput.FALSE, OutputType.MUST_CREATE),
  FOLD_ROWS_PEARSONS("Fold Rows - Pearson's Correlation", InputGraphCount.UNARY, CanTransposeInput.FALSE, CanWeightInput.FALSE, OutputType.MUST_CREATE),
  FOLD_COLUMNS_PEARSONS("Fold Columns- Pearson's Correlation", InputGraphCount.UNARY, CanTransposeInput.FALSE, CanWeightInput.FALSE, OutputType.MUST_CREATE);

  /** A description of the matrix operation to be displayed in the dialog */
  public final String title;
  /**
   * Operand-count category for this operation; it is stored here but not read anywhere in this
   * code.
   */
  public final InputGraphCount inputGraphCount;
  public final CanTransposeInput canTranspose;
  public final CanWeightInput canWeight;

  /**
   * SET_DIAGONAL is the only OPTIONAL_CREATE operation; every other operation is MUST_CREATE.
   */
  public final OutputType outputType;

  MatrixOperation(String title, InputGraphCount inputGraphCount, CanTransposeInput canTranspose,
                  CanWeightInput canWeight, OutputType outputType) {
    this.title = title;
    this.inputGraphCount = inputGraphCount;
    this.canTranspose = canTranspose;
    this.canWeight = canWeight;
    this.outputType = outputType;
  }

  @Override
  public String toString() {
    // Returns the title, so a JComboBox showing these constants lists the titles rather than the
    // constant names.
    return title;
  }

  public boolean canTranspose() {
    // Converts the two-valued enum flag to a boolean for callers.
    return canTranspose == CanTransposeInput.TRUE;
  }

  public boolean canWeight() {
    return canWeight == CanWeightInput.TRUE;
  }
}
