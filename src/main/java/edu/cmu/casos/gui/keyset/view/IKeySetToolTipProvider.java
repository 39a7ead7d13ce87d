/*
 * Supplies tooltip text for one grid cell, addressed by row and column.
 */
package edu.cmu.casos.gui.keyset.view;

public interface IKeySetToolTipProvider {

	String getToolTipText(int row, int col);

}
