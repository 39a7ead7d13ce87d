/*
 * Categories that MatrixOperation uses for how many input graphs each operation takes.
 */
package edu.cmu.casos.OraUI.mainview.algebraTool;

enum InputGraphCount {
  UNARY,
  ONE_OR_MORE,
  TWO_OR_MORE
}
