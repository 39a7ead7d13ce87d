package edu.cmu.casos.ora.gui.mainview.recode;

/**
 * Types of operations associated with an interval.
 */
public enum RecodeOperation {
  /**
   * MOVE copies the value into another network.
   */
  CHANGE, DELETE, MOVE
}
