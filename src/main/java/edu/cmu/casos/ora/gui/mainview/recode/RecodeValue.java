package edu.cmu.casos.ora.gui.mainview.recode;

/**
 * The recoding for an interval.
 */
public class RecodeValue {

  private final RecodeOperation operation;
  private String graphId;
  private Float value;
  private boolean deleteOriginEdge = false;

  /**
   * Creates a delete RecodeValue.
   */
  public RecodeValue(boolean delete) {
    this.operation = RecodeOperation.DELETE;
  }

  /**
   * Creates a change RecodeValue. If the value is zero, a delete operation is
   * used.
   */
  public RecodeValue(Float value) {
    // A null value or a value of 0 becomes DELETE, so getValue then returns null. For example,
    // passing 0f gives DELETE with no value.
    if (value == null || value == 0) {
      this.operation = RecodeOperation.DELETE;
    } else {
      this.operation = RecodeOperation.CHANGE;
      this.value = value;
    }
  }

  /**
   * Creates a move RecodeValue.
   */
  public RecodeValue(String graphId, Float value) {
    this.operation = RecodeOperation.MOVE;
    this.graphId = graphId;
    this.value = value;
  }

  public RecodeOperation getOperation() {
    return this.operation;
  }

  public String getGraphId() {
    return graphId;
  }

  public Float getValue() {
    return this.value;
  }

  public boolean isDeleteOriginEdge() {
    return deleteOriginEdge;
  }

  public void setDeleteOriginEdge(boolean deleteOriginEdge) {
    this.deleteOriginEdge = deleteOriginEdge;
  }
}
