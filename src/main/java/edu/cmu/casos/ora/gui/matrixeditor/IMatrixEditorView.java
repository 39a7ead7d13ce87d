/*
 * Joins the dataset editor and grid editor contracts, and adds access to the Swing panel and
 * setDiagonalWithUserPrompt.
 */
package edu.cmu.casos.ora.gui.matrixeditor;

import edu.cmu.casos.ora.gui.mainview.datasets.view.IDatasetEditorPanel;

import javax.swing.JPanel;

public interface IMatrixEditorView extends IDatasetEditorPanel, IEditorPanel {

    JPanel getPanel();

    void setDiagonalWithUserPrompt();
}
