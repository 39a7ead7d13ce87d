/*
 * Joins the dataset editor and grid editor contracts, adding panel access and a diagonal setter
 * that prompts the user.
 */
package edu.cmu.casos.OraUI.MatrixEditor;

import edu.cmu.casos.OraUI.mainview.datasets.view.IDatasetEditorPanel;

import javax.swing.JPanel;

public interface IMatrixEditorView extends IDatasetEditorPanel, IEditorPanel
{
	public JPanel getPanel();
	public void setDiagonalWithUserPrompt();
}
