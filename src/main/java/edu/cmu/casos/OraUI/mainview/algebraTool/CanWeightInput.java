/*
 * Two-valued flag that MatrixOperation uses for whether operands take weights.
 */
package edu.cmu.casos.OraUI.mainview.algebraTool;

enum CanWeightInput {
  TRUE,
  FALSE
}
