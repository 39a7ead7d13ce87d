package edu.cmu.casos.OraUI.MatrixEditor;

import net.sf.jeppers.grid.AbstractGridModel;
import net.sf.jeppers.grid.JGrid;

/**
 * The functions that the netmatrix and metamatrix editors have in common.
 *
 */
public interface IEditorPanel 
{
  public JGrid getGrid();

  public AbstractGridModel getGridModel();

  /**
   * Throws for clipboard text that is not numeric or not shaped as a grid.
   */
  public ClipboardDataArray parseClipboardData(String data) throws NumberFormatException, ClipboardDataArray.FormatException;
  
  public boolean expand( int startRow, int startCol, int totalRows, int totalCols);

  // updates the UI (can be called after edits are processed);
  public void update();
  
  public Object getNewValue();

}
